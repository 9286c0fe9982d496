package ru.talrolor.kino.hd.Services;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellato.filmix.Helpers.Domain;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talrolor.kino.hd.Extensions.VideoLauncher;
import ru.talrolor.kino.hd.Helpers.AnyHelper;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

/**
 * Screen that finds a title on Zona by kinopoisk id (extras "u" title, "y" year, "k" kinopoisk id):
 * a film plays at once, a serial lists its seasons and then a season's episodes.
 */
public class Zona extends AppCompatActivity {

    ListView listView;
    RelativeLayout loadingLayout;

    private final OkHttpClient client = new OkHttpClient();

    //site address, from the settings
    private String DOMAIN;
    private String TITLE;
    private String ID;
    private String FID;

    private ArrayList<String> SEASONS = new ArrayList<>();
    private ArrayList<String> EPISODE_URIS = new ArrayList<>();
    private int SELECTED_SEASON;

    //true while a season's episodes are shown
    private boolean hasEpisodes = false;

    /**
     * Loads an address of the Zona API and hands the body to the given step on the UI thread. A
     * failure or a non-2xx answer shows the not-found message and closes the screen.
     */
    private void Get(String uri, final int step) {
        loadingLayout.setVisibility(View.VISIBLE);
        client.newCall(new Request.Builder().url(DOMAIN + uri).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NotFound();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    NotFound();
                    return;
                }
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        try {
                            if (step == 0) Movie(new JSONObject(body));
                            else Episodes(body);
                        } catch (Exception e) {
                            Toast.makeText(Zona.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }
        });
    }

    private void NotFound() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Zona.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * The title's card: a film carries its "url", which is listed and played at once; a serial
     * gives its "seasons" count.
     */
    private void Movie(JSONObject movie) throws Exception {
        ID = movie.getString("id");
        if (!movie.getBoolean("serial")) {
            EPISODE_URIS = new ArrayList<>();
            EPISODE_URIS.add(movie.getString("url"));
            ArrayList<String> titles = new ArrayList<>();
            titles.add(TITLE);
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
            Play(0);
            return;
        }
        SEASONS = new ArrayList<>();
        for (int i = 1; i <= movie.getInt("seasons"); i++) SEASONS.add(i + " - Сезон");
        ShowSeasons();
    }

    /**
     * Plays the listed file at the position, with the later episodes as the player's list.
     */
    private void Play(int position) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = position; i < EPISODE_URIS.size(); i++) uris.add(Uri.parse(EPISODE_URIS.get(i)));
        String title = TITLE;
        FID = "zona_" + ID;
        if (hasEpisodes) {
            title = TITLE + " (" + SELECTED_SEASON + "x" + (position + 1) + ")";
            FID = FID + "s" + SELECTED_SEASON + "e" + position;
        }
        VideoLauncher.Launch(this, EPISODE_URIS.get(position), title, uris.toArray(new Uri[uris.size()]), FID);
    }

    private void ShowSeasons() {
        setTitle(getString(R.string.mw_choos_season));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, SEASONS));
        hasEpisodes = false;
    }

    /**
     * A season's answer lists its episodes as an object keyed by number; ZonaHelper turns it into
     * an array of {"title", "url"}.
     */
    private void Episodes(String body) throws Exception {
        JSONArray items = new JSONObject(AnyHelper.ZonaHelper.GetRightEpisodes(body)).getJSONArray("items");
        ArrayList<String> titles = new ArrayList<>();
        EPISODE_URIS = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            titles.add(items.getJSONObject(i).getString("title"));
            EPISODE_URIS.add(items.getJSONObject(i).getString("url"));
        }
        setTitle(getString(R.string.mw_choose_episode));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        hasEpisodes = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        VideoLauncher.activityResult(requestCode, resultCode, data, FID);
    }

    @Override
    public void onBackPressed() {
        if (hasEpisodes) ShowSeasons();
        else super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadingLayout = (RelativeLayout) findViewById(R.id.service_loading);
        listView = (ListView) findViewById(R.id.service_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!hasEpisodes && SEASONS.size() > 0) {
                    SELECTED_SEASON = position + 1;
                    Get("/api/v1/tvseries/" + ID + "/season-" + SELECTED_SEASON, 1);
                } else Play(position);
            }
        });
        Bundle extras = getIntent().getExtras();
        TITLE = extras.getString("u");
        setTitle(TITLE);
        getSupportActionBar().setSubtitle(extras.getString("y"));
        DOMAIN = Domain.Zona(this);
        Get("/api/v1/movies?kp=" + extras.getString("k") + "&title=" + Uri.encode(TITLE) + "&year=" + extras.getString("y"), 0);
    }
}
