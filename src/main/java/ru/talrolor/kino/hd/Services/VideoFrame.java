package ru.talrolor.kino.hd.Services;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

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
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

/**
 * Screen that asks VideoFrame for a title by kinopoisk id (extras "t" title, "kp" id): a film is
 * played in the quality the settings ask for, a serial lists its seasons and episodes.
 */
public class VideoFrame extends AppCompatActivity {

    ListView listView;
    RelativeLayout loadingLayout;

    private final OkHttpClient client = new OkHttpClient();

    private String TITLE;
    private String KPID;
    private String FID;
    //the serial's seasons, as the answer gives them
    private JSONArray SEASONS;
    private JSONArray EPISODES;
    private int SELECTED_SEASON;
    private boolean hasEpisodes = false;

    public void Get() {
        loadingLayout.setVisibility(View.VISIBLE);
        client.newCall(new Request.Builder().url("http://videoframe.cc/api/kp/" + KPID).build()).enqueue(new Callback() {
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
                            Parse(new JSONObject(body));
                        } catch (Exception e) {
                            Toast.makeText(VideoFrame.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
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
                Toast.makeText(VideoFrame.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * "movie" carries "files" (quality, url); "serial" carries "seasons", each with its "episodes".
     */
    private void Parse(JSONObject object) throws Exception {
        FID = "vf_" + KPID;
        if (object.getString("type").equals("movie")) {
            ArrayList<String> names = new ArrayList<>();
            names.add(TITLE);
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            EPISODES = null;
            Files(object.getJSONArray("files"), TITLE);
        } else {
            SEASONS = object.getJSONArray("seasons");
            ShowSeasons();
        }
    }

    private void ShowSeasons() {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < SEASONS.length(); i++) titles.add(SEASONS.optJSONObject(i).optString("title"));
        setTitle(getString(R.string.mw_choos_season));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        hasEpisodes = false;
    }

    /**
     * Quality setting "0" asks, "1" plays the first file and "2" the last, as in HDGO.
     */
    private void Files(JSONArray files, final String title) throws Exception {
        final ArrayList<String> uris = new ArrayList<>();
        ArrayList<String> qualities = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            uris.add(files.getJSONObject(i).getString("url"));
            qualities.add(files.getJSONObject(i).getString("quality"));
        }
        switch (Settings.Quality.GetQuality(this)) {
            case "0":
                new MaterialDialog.Builder(this).items(qualities).title(R.string.mw_choose_quality)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                VideoLauncher.Launch(VideoFrame.this, uris.get(which), title, null, FID);
                            }
                        }).show();
                break;
            case "1":
                VideoLauncher.Launch(this, uris.get(0), title, null, FID);
                break;
            case "2":
                VideoLauncher.Launch(this, uris.get(uris.size() - 1), title, null, FID);
                break;
        }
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
                try {
                    if (SEASONS != null && !hasEpisodes) {
                        SELECTED_SEASON = position;
                        EPISODES = SEASONS.getJSONObject(position).getJSONArray("episodes");
                        ArrayList<String> titles = new ArrayList<>();
                        for (int i = 0; i < EPISODES.length(); i++) titles.add(EPISODES.getJSONObject(i).getString("title"));
                        setTitle(getString(R.string.mw_choose_episode));
                        listView.setAdapter(new ArrayAdapter<>(VideoFrame.this, android.R.layout.simple_list_item_1, titles));
                        hasEpisodes = true;
                    } else if (hasEpisodes) {
                        FID = "vf_" + KPID + "s" + SELECTED_SEASON + "e" + position;
                        Files(EPISODES.getJSONObject(position).getJSONArray("files"),
                                TITLE + " (" + (SELECTED_SEASON + 1) + "x" + (position + 1) + ")");
                    } else {
                        Get();
                    }
                } catch (Exception e) {
                    Toast.makeText(VideoFrame.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                }
            }
        });
        Bundle extras = getIntent().getExtras();
        TITLE = extras.getString("t");
        KPID = extras.getString("kp");
        setTitle(TITLE);
        Get();
    }
}
