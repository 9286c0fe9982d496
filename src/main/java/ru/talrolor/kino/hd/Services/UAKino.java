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
 * The "Yadoma" source: searches the site for the "q" extra (title and year), lists what it finds,
 * then lists the files of the chosen title and plays the one tapped.
 */
public class UAKino extends AppCompatActivity {

    ListView listView;
    RelativeLayout loadingLayout;

    private final OkHttpClient client = new OkHttpClient();

    private static final String DOMAIN = "http://yadoma.cc";
    private String QUERY;
    private String FID;
    private ArrayList<String> FOUND_TITLES = new ArrayList<>();
    private ArrayList<String> FOUND_IDS = new ArrayList<>();
    private ArrayList<String> FILES = new ArrayList<>();
    private ArrayList<String> FILE_TITLES = new ArrayList<>();
    private int SELECTED;
    //true while the files of one title are shown
    private boolean hasFiles = false;

    private void Get(String uri, final boolean files) {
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
                            if (files) Files(new JSONObject(body).getJSONArray("files"));
                            else Found(new JSONObject(body).getJSONArray("results"));
                        } catch (Exception e) {
                            Toast.makeText(UAKino.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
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
                Toast.makeText(UAKino.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Search results, {"id", "title"} each; none closes the screen with the not-found message.
     */
    private void Found(JSONArray results) throws Exception {
        if (results.length() == 0) throw new Exception("nothing found");
        FOUND_TITLES = new ArrayList<>();
        FOUND_IDS = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            FOUND_TITLES.add(results.getJSONObject(i).getString("title"));
            FOUND_IDS.add(results.getJSONObject(i).getString("id"));
        }
        ShowFound();
    }

    private void ShowFound() {
        setTitle(QUERY);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, FOUND_TITLES));
        hasFiles = false;
    }

    /**
     * A title's files, {"title", "url"} each: a film's qualities or a serial's episodes.
     */
    private void Files(JSONArray files) throws Exception {
        FILES = new ArrayList<>();
        FILE_TITLES = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            FILE_TITLES.add(files.getJSONObject(i).getString("title"));
            FILES.add(files.getJSONObject(i).getString("url"));
        }
        setTitle(FOUND_TITLES.get(SELECTED));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, FILE_TITLES));
        hasFiles = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        VideoLauncher.activityResult(requestCode, resultCode, data, FID);
    }

    @Override
    public void onBackPressed() {
        if (hasFiles) ShowFound();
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
                if (!hasFiles) {
                    SELECTED = position;
                    Get("/api/video/" + FOUND_IDS.get(position), true);
                } else {
                    FID = "yadoma_" + FOUND_IDS.get(SELECTED) + "f" + position;
                    VideoLauncher.Launch(UAKino.this, FILES.get(position),
                            FOUND_TITLES.get(SELECTED) + " " + FILE_TITLES.get(position), null, FID);
                }
            }
        });
        QUERY = getIntent().getExtras().getString("q");
        setTitle(QUERY);
        Get("/api/search?q=" + Uri.encode(QUERY), false);
    }
}
