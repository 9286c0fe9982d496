/*
 * Searches torrents for a title passed in the launching intent and lists them. onCreate wires the
 * list, shows an indeterminate progress dialog and sends one asynchronous request through the
 * shared OkHttp client. Both callbacks hand the body, or null, to Show, which moves to the UI
 * thread, parses "results" into rows and binds the Torrents adapter. A row tap reads its JSON back
 * from rows by position and downloads its link.
 */
package ru.veldetra.lib.torrents.gui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.talrolor.kino.hd.R;
import ru.veldetra.lib.torrents.Adapters.Torrents;
import ru.veldetra.lib.torrents.Helpers.Download;

/**
 * Torrent search for a title: extras "q" (the title), "t" (true for the white theme) and "type"
 * ("S" serial, "M" movie). Each found torrent is a JSON row; a tap downloads its .torrent file.
 */
public class Search extends AppCompatActivity {
    private static final String API = "http://torrents.example/api/search?q=%s&type=%s";
    /**
     * One client is shared by every Search screen, so OkHttp reuses its connections and threads
     * across searches.
     */
    private static OkHttpClient client = new OkHttpClient();
    /**
     * Each element is one result object serialized to a string. It starts empty so a failed first
     * search shows the empty view and a tap has nothing to index.
     */
    private String[] rows = new String[0];
    MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra defaults to true, so a caller that sends no "t" gets the light AppTheme.
        setTheme(getIntent().getBooleanExtra("t", true) ? R.style.AppTheme : R.style.AppDarkTheme_actionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torrent_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String query = getIntent().getStringExtra("q");
        setTitle(R.string.torrent_search_title);
        getSupportActionBar().setSubtitle(query);
        ListView lst = findViewById(R.id.torrent_search_list);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject torrent = new JSONObject(rows[position]);
                    // Characters not allowed in file names become underscores; for example, the
                    // title "A/B: C" is saved as "A_B_ C.torrent".
                    String name = torrent.getString("title").replaceAll("[\\\\/:*?\"<>|]", "_");
                    Download.Torrent(torrent.getString("link"), Search.this, name + ".torrent");
                } catch (Exception ignored) {
                }
            }
        });
        dialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .content(R.string.torrent_searching)
                .show();
        String type = getIntent().getStringExtra("type");
        // The title is URL-encoded, and a missing type is sent as an empty parameter rather than
        // the text "null".
        Request request = new Request.Builder()
                .url(String.format(API, Uri.encode(query), type == null ? "" : type))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Show(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is passed on as null, so it ends in the same error toast as a
                // network failure.
                Show(response.isSuccessful() ? response.body().string() : null);
            }
        });
    }

    private void Show(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before parsing so it closes on every outcome, including
                // a parse error.
                dialog.dismiss();
                try {
                    // new JSONObject(null) throws, which is how both failure paths reach the
                    // toast; rows then keeps its previous contents.
                    JSONArray found = new JSONObject(json).getJSONArray("results");
                    rows = new String[found.length()];
                    for (int i = 0; i < rows.length; i++) rows[i] = found.getJSONObject(i).toString();
                } catch (Exception e) {
                    Toast.makeText(Search.this, R.string.torrent_search_error, Toast.LENGTH_SHORT).show();
                }
                ((ListView) findViewById(R.id.torrent_search_list)).setAdapter(new Torrents(Search.this, rows));
                // The adapter is rebound even after an error, and the empty view shows whenever
                // rows has no entries.
                findViewById(R.id.torrent_search_empty).setVisibility(rows.length == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
