/*
 * Shows a playlist, loaded from the address in the launching intent, as either a season list or an
 * episode list, and starts the player on a chosen episode. onCreate resets the static state, wires
 * list clicks and loads the playlist with Ion, then Parse builds the first page. Parse keeps the
 * top-level array, so a season tap can build that season's episodes from it without another
 * request. An episode tap gives the player the rest of the list from that row on, plus an id built
 * from ID, the season row and the episode row. onActivityResult hands that id back to
 * VideoLauncher. ISSEASON, hasSeason and hasEpisodes together steer both taps and back navigation.
 */
package ru.talrolor.kino.hd.Services;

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

import com.fedorvlasov.lazylist.MemoryCache;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talrolor.kino.hd.Extensions.VideoLauncher;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class KinoKong extends AppCompatActivity {

    //UI
    ListView listView;

    //json array save
    JSONArray EPISODES_JSON_ARRAY;

    //variable for check page
    //variable indicate that current page is season list
    private static boolean ISSEASON = false;

    //variable inditate that has season. true - has season, false - no season
    private static boolean hasSeason = false;

    //variable for add seasons name
    private static ArrayList<String> seasons;

    /**
     * True while an episode list is shown. Together with hasSeason it decides whether back returns
     * to the seasons or closes.
     */
    private static boolean hasEpisodes = false;

    //variable for check state
    private static String CHECKED_SEASON;

    //playlist
    private static String PLAYLIST;

    //kinokong id
    private static String ID;

    //video id
    private static String FID;

    //playlist parser
    private void Parse(String json) {
        // A reply that fails to parse at the top level is only logged, and the list stays empty.
        try {
            JSONObject object = new JSONObject(json);
            JSONArray playlistJSONArray = object.getJSONArray("playlist");
            //save json array to use it in nest
            EPISODES_JSON_ARRAY = playlistJSONArray;
            //check for season: nested playlist means seasons
            boolean is_Season = false;
            // If the first entry has its own "playlist" array, the reply has seasons. Otherwise
            // getJSONArray throws and is_Season stays false. An empty playlist also lands here and
            // is treated as a flat episode list.
            try {
                JSONObject searchObject = playlistJSONArray.getJSONObject(0);
                searchObject.getJSONArray("playlist");
                //change variable
                is_Season = true;
            }
            catch (Exception e) {
            }
           if (is_Season) {
               //update variable
               hasSeason = true;
               //parse for season
               //инициализируем массив сезонов
               seasons = new ArrayList<>();
               for (int i = 0; i < playlistJSONArray.length(); i++) {
                   //get season name
                   String season = playlistJSONArray.getJSONObject(i).getString("comment");
                   //clear tags
                   season = season.replace("<b>", "");
                   season = season.replace("</b>", "");
                   season = season.replace("</br>", "");
                   season = season.replace("<br>", " ");
                   season = season.trim();
                   //add to array
                   seasons.add(season);
               }
               //update variable fo back navigation
               ISSEASON = true;
               //update custom title
               setTitle(getString(R.string.mw_choos_season));
               ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, seasons);
               //устанавливаем адаптер
               listView.setAdapter(arrayAdapter);
           }
           else {
               //parsing for episode name and episodes uri
               try {
                   //инициализируем массив ссылок
                   EPISODE_URIS = new ArrayList<>();
                   List<Map<String, String>> episodes = new ArrayList<>();
                   for (int i = 0; i < playlistJSONArray.length(); i++) {
                       Map<String, String> m;
                       m = new HashMap<>(2);
                       String play_list_object_comment = playlistJSONArray.getJSONObject(i).getString("comment");
                       // The comment is split at its first "<br>": the text before it is the
                       // episode label and the rest is the title. "Episode 1<br>Pilot" gives
                       // "Episode 1" and "Pilot". A comment without "<br>" makes substring throw
                       // into the catch below, so no list is set.
                       int separator_start = play_list_object_comment.indexOf("<br>");
                       int separator_end = separator_start + 4;
                       String title = play_list_object_comment.substring(separator_end);
                       title = title.replace("<br>", " ");
                       String episode = play_list_object_comment.substring(0, separator_start);
                       episode = episode.trim();
                       m.put("episode", episode);
                       m.put("title", title.trim());
                       episodes.add(m);
                       //uri
                       String episode_uri = playlistJSONArray.getJSONObject(i).getString("file");
                       // A value ending in a comma keeps the part before the first comma.
                       // Otherwise the part after the first comma is kept, so "low.mp4,high.mp4"
                       // gives "high.mp4". With no comma, indexOf returns -1 and the whole string
                       // is kept.
                       String uri = episode_uri.endsWith(",") ? episode_uri.substring(0, episode_uri.indexOf(",")) :
                               episode_uri.substring(episode_uri.indexOf(",") + 1, episode_uri.length());
                       //add to arrays
                       EPISODE_URIS.add(uri);
                   }
                   //update custom title
                   setTitle(getString(R.string.mw_choose_episode));
                   // Two-line rows: the "episode" key fills text1 and the "title" key fills text2.
                   SimpleAdapter arrayAdapter = new SimpleAdapter(KinoKong.this, episodes,
                           android.R.layout. simple_list_item_2, new String[]{"episode", "title"},
                           new int[]{android.R.id.text1, android.R.id.text2});
                   //set adapter
                   listView.setAdapter(arrayAdapter);
                   //update variable
                   ISSEASON = false;
                   //update variable
                   hasEpisodes = true;
               }
               catch (Exception e) {
                   e.printStackTrace();
               }
           }
        } catch (Exception e) {
            Log.e("ex", e.getMessage());
        }
    }

    /**
     * Stream addresses for the episode list on screen, in row order. Each time a list is built
     * this list is replaced, so a row position indexes it directly.
     */
    private static ArrayList<String> EPISODE_URIS;

    //player result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FID is the id of the last launched episode, so the result is reported against that
        // episode.
        VideoLauncher.activityResult(requestCode, resultCode, data, FID);
    }

    //back navigation
    @Override
    public void onBackPressed() {
        // Back returns to the season list only when the playlist had seasons. A flat episode list
        // closes the screen.
        if (!hasEpisodes) {
            super.onBackPressed();
        }
        else {
            if (hasSeason) {
                //update custom title
                setTitle(getString(R.string.mw_choos_season));
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, seasons);
                //set adapter
                listView.setAdapter(arrayAdapter);
                hasEpisodes = false;
                ISSEASON = true;
            }
            else {
                //no seasons, close screen
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the layout inflates with it.
        if (Settings.Theme.GetTheme(KinoKong.this).contains("White")) {
            setTheme(R.style.AppTheme);
        }
        else {
            if (Settings.Theme.GetTheme(KinoKong.this).contains("Dark")) {
                setTheme(R.style.AppDarkTheme_actionBar);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kino_kong);
        //get iD
        Bundle extras = getIntent().getExtras();
        //KinoKong id
        ID = extras.getString("id");
        //initialize video id
        FID = "";
        PLAYLIST = "";
        //initialize checked season
        CHECKED_SEASON = "";
        //set sub title
        getSupportActionBar().setSubtitle(getIntent().getExtras().getString("title"));
        //back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Stale page flags from an earlier screen would otherwise route the first tap or back
        // press wrongly.
        ISSEASON = false;
        hasEpisodes = false;
        hasSeason = false;
////////////init
//UI init
        //главная страница
        listView = (ListView) findViewById(R.id.kk_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //если текущая страница список сезонов
                if (ISSEASON) {
                 //поготавливаем данные для показа эпизодов нужного сезона
                    try {
                        // Season rows were added in the order of EPISODES_JSON_ARRAY, so the
                        // tapped position is also that season's index in the array.
                        JSONArray play_list = EPISODES_JSON_ARRAY.getJSONObject(position).getJSONArray("playlist");
                        //инициализируем массив ссылок
                        EPISODE_URIS = new ArrayList<>();
                        List<Map<String, String>> episodes = new ArrayList<>();
                        for (int i = 0; i < play_list.length(); i++) {
                            Map<String, String> m;
                            m = new HashMap<>(2);
                            String play_list_object_comment = play_list.getJSONObject(i).getString("comment");
                            int separator_start = play_list_object_comment.indexOf("<br>");
                            int separator_end = separator_start + 4;
                            String title = play_list_object_comment.substring(separator_end);
                            title = title.replace("<br>", " ");
                            String episode = play_list_object_comment.substring(0, separator_start);
                            episode = episode.trim();
                            m.put("episode", episode);
                            m.put("title", title.trim());
                            episodes.add(m);
                            //uri
                            String episode_uri = play_list.getJSONObject(i).getString("file");
                            String uri = episode_uri.endsWith(",") ? episode_uri.substring(0, episode_uri.indexOf(",")) :
                                    episode_uri.substring(episode_uri.indexOf(",") + 1, episode_uri.length());
                            //add to arrays
                            EPISODE_URIS.add(uri);
                    }
                    //update custom title
                    setTitle(getString(R.string.mw_choose_episode));
                    SimpleAdapter arrayAdapter = new SimpleAdapter(KinoKong.this, episodes,
                            android.R.layout. simple_list_item_2, new String[]{"episode", "title"},
                            new int[]{android.R.id.text1, android.R.id.text2});
                    //set adapter
                    listView.setAdapter(arrayAdapter);
                    //update variable
                    ISSEASON = false;
                    //update variable
                    hasEpisodes = true;
                    // The zero-based row of the tapped season is stored, not its label. It becomes
                    // the season part of FID.
                    CHECKED_SEASON = Integer.toString(position);
                }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // An episode tap, both for a season's episodes and for a flat playlist.
                    String uri = EPISODE_URIS.get(position);
                    ArrayList<Uri> uris = new ArrayList<>();
                    //creates list of uri from current position to end
                    for (int i = 0; i + position < EPISODE_URIS.size(); i++) {
                        uris.add(Uri.parse(EPISODE_URIS.get(i + position)));
                    }
                    Uri[] streamUris = uris.toArray(new Uri[uris.size()]);
                    //update video id
                    FID = ID + "s" + CHECKED_SEASON + "e" + Integer.toString(position);
                    Log.e("id", FID);
                    //open player
                    VideoLauncher.Launch(KinoKong.this, uri, null, streamUris, FID);
                }
            }
        });
        //get playlist uri
        PLAYLIST = extras.getString("uri");
        //parse playlist
        MemoryCache.checkCache(this);
        // Loads the playlist as a UTF-8 string. On error the exception is only logged and the list
        // stays empty.
        Ion.with(this)
                .load(PLAYLIST)
                .asString(Charset.forName("utf-8"))
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (e == null) {
                            Parse(result.getResult());
                        } else {
                            //err
                            Log.e("error", e.toString());
                        }
                    }
                });
    }

    //support back navigation
    @Override
    public boolean onSupportNavigateUp() {
        // Same steps as onBackPressed. Returning true marks the up action as handled.
        if (!hasEpisodes) {
            super.onBackPressed();
        }
        else {
            if (hasSeason) {
                //update custom title
                setTitle(getString(R.string.mw_choos_season));
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, seasons);
                //set adapter
                listView.setAdapter(arrayAdapter);
                hasEpisodes = false;
                ISSEASON = true;
            }
            else {
                //no seasons, close screen
                super.onBackPressed();
            }
        }
        return true;
    }
}
