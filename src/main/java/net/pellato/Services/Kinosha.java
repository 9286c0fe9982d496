/*
 * Lists a title's episodes and starts playback. onCreate POSTs the title id to an api subdomain of
 * the current domain's host, and Parse reads pl.mp4.playlist from the JSON reply. If the playlist
 * entries hold nested playlists, a season list is shown first, and tapping a season builds that
 * season's episode list. Otherwise the episodes are listed directly. Tapping an episode marks it
 * as watched in Sql.Seasons and hands it, together with every later episode, to VideoLauncher.
 * Static flags record which list is on screen, so that back and up can return from episodes to
 * seasons.
 */
package net.pellato.Services;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fedorvlasov.lazylist.MemoryCache;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.Helpers.Domain;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talrolor.kino.hd.Extensions.VideoLauncher;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.Helpers.Sql;
import ru.talrolor.kino.hd.R;

public class Kinosha extends AppCompatActivity {
    /**
     * These fields are static, so they outlive one activity instance. onCreate resets the flags
     * and strings, but it does not reset seasons or EPISODE_URIS.
     */
    private static ArrayList<String> seasons;
    /**
     * Playable URLs, in the same order as the rows of the episode list shown now, so a click
     * position indexes straight into this list.
     */
    private static ArrayList<String> EPISODE_URIS;
    private static String ID;
    /**
     * Identifier of the last launched episode, built as id + "s" + season + "e" + position, and
     * passed back to VideoLauncher when its result arrives.
     */
    private static String FID;
    private static String PLAYLIST;
    /**
     * Index of the chosen season as a string. It stays "" for a playlist without seasons and is
     * part of the watched-state key.
     */
    private static String CHECKED_SEASON;
    /**
     * True while the list shows seasons; the click handler uses it to decide whether a tap opens a
     * season or plays an episode.
     */
    private static boolean ISSEASON;
    private static boolean hasEpisodes;
    private static boolean hasSeason;
    ListView lst;

    /**
     * The top-level playlist is kept so a season click can fetch that season's nested playlist by
     * its position.
     */
    JSONArray EPISODES_JSON_ARRAY;


    /**
     * Picks seasons or episodes from the shape of the JSON. Any failure, including a missing
     * pl/mp4/playlist path, is only logged, so the list stays empty.
     */
    private void Parse(String Data) {
        try {
            boolean isPlainPlaylist = true;
            JSONObject jsonObj = new JSONObject(Data);

            JSONArray episodes  = jsonObj.getJSONObject("pl").getJSONObject("mp4").getJSONArray("playlist");

            EPISODES_JSON_ARRAY = episodes;

            // Is film's season?
            try {
                // A nested "playlist" array in the first entry means the entries are seasons. An
                // empty playlist makes getJSONObject(0) throw, so it is treated as a plain episode
                // list.
                episodes.getJSONObject(0).getJSONArray("playlist");
                isPlainPlaylist = false;
            } catch (Exception ignored) {}

            if (!isPlainPlaylist) {
                // Populate seasons...
                hasSeason = true;
                seasons = new ArrayList<>();
                for (int i = 0; i < episodes.length(); i++) {
                    // Season labels have bold tags and </br> removed, and <br> turned into a space
                    // before trimming.
                    String s = episodes.getJSONObject(i).getString("comment");
                    s = s
                            .replace("<b>","")
                            .replace("</b>", "")
                            .replace("</br>", "")
                            .replace("<br>", " ");
                    s = s.trim();
                    seasons.add(s);
                }
                ISSEASON = true;

                // List
                setTitle(getString(R.string.mw_choos_season));
                ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, seasons);
                lst.setAdapter(adapter);

            } else {
                try {
                    // Load playlist...
                    EPISODE_URIS = new ArrayList<>();

                    List<Map<String, String>> data = new ArrayList<>();

                    for (int i = 0; i < episodes.length(); i++) {
                        Map<String, String> datum = new HashMap<>(2);
                        String episode = episodes.getJSONObject(i).getString("comment");
                        String subtitle = "";

                        // The text before the first <br> is the episode name and the rest becomes
                        // the subtitle. For example, "<b>Ep 1</b><br>Pilot" gives the episode "Ep
                        // 1" and the subtitle "Pilot".
                        if (episode.contains("<br>")) {
                            int position = episode.indexOf("<br>");
                            subtitle = episode.substring(position + 4).replace("<br>", " ");
                            episode = episode.substring(0, position);
                        }

                        // Episodes stored as watched under this id, season and index get the eye
                        // string as a prefix. Entries are written when an episode is launched.
                        if (Sql.Seasons.get(ID, CHECKED_SEASON, Integer.toString(i)))
                            episode = getResources().getString(R.string.eye) + " " + episode;

                        episode = episode
                            .replace("<b>", "")
                            .replace("</b>", "")
                            .trim();

                        datum.put("episode", episode);
                        datum.put("title", subtitle.trim());
                        data.add(datum);

                        String uri = episodes.getJSONObject(i).getString("file");
                        // For "a.mp4,b.mp4" the part after the first comma, "b.mp4", is kept. For
                        // "a.mp4," the part before the comma, "a.mp4", is kept. With no comma,
                        // indexOf returns -1, so substring(0) keeps the whole string.
                        if (uri.endsWith(","))
                            uri = uri.substring(0, uri.indexOf(","));
                        else
                            uri = uri.substring(uri.indexOf(",") + 1, uri.length());

                        EPISODE_URIS.add(uri);
                    }
                    setTitle(getString(R.string.mw_choose_episode));
                    // Maps each row's "episode" and "title" entries onto the two text lines of the
                    // stock two-line item.
                    SimpleAdapter sca = new SimpleAdapter(this, data,
                            android.R.layout.simple_list_item_2,
                            new String[]{"episode", "title"},
                            new int[]{android.R.id.text1, android.R.id.text2});
                    lst.setAdapter(sca);

                    ISSEASON = false;
                    hasEpisodes = true;

                } catch (Exception ex) {
                    Log.e("err", ex.getMessage());
                }

            }
        } catch (Exception ex) {
            Log.e("ex", ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        VideoLauncher.activityResult(requestCode, resultCode, data, FID);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back. From the episodes of a season it rebuilds the season list from the
        // stored labels without a new request; in every other case it leaves the activity.
        if (!hasEpisodes)
            super.onBackPressed();
        else if(hasSeason) {
            // Populate seasons...
            setTitle(getString(R.string.mw_choos_season));
            ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, seasons);
            lst.setAdapter(adapter);
            hasEpisodes = false;
            ISSEASON = true;

        } else
            super.onBackPressed();

        return true;
    }

    @Override
    public void onBackPressed() {
        // Same navigation as the up button: only an episode list that came from a season returns
        // to the season list.
        if (!hasEpisodes)
            super.onBackPressed();
        else if(hasSeason) {
            // Populate seasons...
            setTitle(getString(R.string.mw_choos_season));
            ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, seasons);
            lst.setAdapter(adapter);
            hasEpisodes = false;
            ISSEASON = true;

        } else
            super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        if (Settings.Theme.GetTheme(this).contains("White"))
            setTheme(R.style.AppTheme);
        else if (Settings.Theme.GetTheme(this).contains("Dark"))
            setTheme(R.style.AppDarkTheme_actionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kinosha);

        // The launching intent must carry extras with "id" and "title"; the id keys the request,
        // the watched state and FID.
        ID = getIntent().getExtras().getString("id");
        FID = "";
        PLAYLIST = "";
        CHECKED_SEASON = "";
        getSupportActionBar().setSubtitle(getIntent().getExtras().getString("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The flags are reset because static values from an earlier instance would otherwise route
        // clicks and back presses wrongly.
        ISSEASON = false;
        hasEpisodes = false;
        hasSeason = false;
        lst = (ListView) findViewById(R.id.ksh_list_view);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the episode list the same way Parse does for a plain playlist, but from
                // the nested playlist at the clicked position. That position matches because the
                // season list keeps the playlist's order.
                if (ISSEASON) {
                    try {
                        CHECKED_SEASON = Integer.toString(position);

                        JSONArray episodes  = EPISODES_JSON_ARRAY.getJSONObject(position).getJSONArray("playlist");

                        EPISODE_URIS = new ArrayList<>();

                        List<Map<String, String>> data = new ArrayList<>();

                        for (int i = 0; i < episodes.length(); i++) {
                            Map<String, String> datum = new HashMap<>(2);
                            String episode = episodes.getJSONObject(i).getString("comment");
                            String subtitle = "";

                            if (episode.contains("<br>")) {
                                int pos = episode.indexOf("<br>");
                                subtitle = episode.substring(pos + 4).replace("<br>", " ");
                                episode = episode.substring(0, pos);
                            }

                            if (Sql.Seasons.get(ID, CHECKED_SEASON, Integer.toString(i)))
                                episode = getResources().getString(R.string.eye) + " " + episode;

                            episode = episode
                                .replace("<b>", "")
                                .replace("</b>", "")
                                .trim();

                            datum.put("episode", episode);
                            datum.put("title", subtitle.trim());
                            data.add(datum);

                            String uri = episodes.getJSONObject(i).getString("file");
                            if (uri.endsWith(","))
                                uri = uri.substring(0, uri.indexOf(","));
                            else
                                uri = uri.substring(uri.indexOf(",") + 1, uri.length());

                            EPISODE_URIS.add(uri);
                        }

                        setTitle(getString(R.string.mw_choose_episode));
                        SimpleAdapter sca = new SimpleAdapter(Kinosha.this, data,
                                android.R.layout.simple_list_item_2,
                                new String[]{"episode", "title"},
                                new int[]{android.R.id.text1, android.R.id.text2});
                        lst.setAdapter(sca);

                        ISSEASON = false;
                        hasEpisodes = true;

                    } catch (Exception ex) {
                        Log.e("as", ex.getMessage());
                    }

                } else {
                    // Queues the clicked episode and every one after it. Out of 10 URLs, a click
                    // on position 7 passes positions 7, 8 and 9.
                    String firstEpisode = EPISODE_URIS.get(position);
                    ArrayList<Uri> listOfEpisodes = new ArrayList<Uri>();

                    for (int i = 0; position + i < EPISODE_URIS.size(); i++ ) {
                        listOfEpisodes.add(Uri.parse(EPISODE_URIS.get(i + position)));
                    }

                    Uri[] list = listOfEpisodes.toArray(new Uri[listOfEpisodes.size()]);

                    // The episode is stored as watched before launch, so the eye marker appears
                    // the next time the list is built.
                    Sql.Seasons.set(ID, CHECKED_SEASON, Integer.toString(position));

                    // With id "42", season "1" and position 3, FID is "42s1e3". A playlist without
                    // seasons gives "42se3".
                    FID = ID + "s" + CHECKED_SEASON + "e" + position;
                    VideoLauncher.Launch(Kinosha.this, firstEpisode, null, list, FID);
                }
            }
        });

        String getplayLink = "http://api." + Uri.parse(Domain.Get()).getHost() + "/getplay";

        Ion.with(Kinosha.this)
                .load("POST", getplayLink)
                .addQuery("key[id]", ID)
                .addQuery("pl_type", "movie")
                .addQuery("session","")
                .addQuery("is_mobile", "0")
                .addQuery("dle_group", "5")
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // A successful response goes to Parse. A network error shows a short
                        // toast, and the list stays empty.
                        if (e == null) {
                            Parse(result.getResult());

                        } else {
                            Toast.makeText(Kinosha.this, R.string.trailer_not_founded, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onStart(){
        super.onStart();
        MemoryCache.checkCache(this);
    }
}
