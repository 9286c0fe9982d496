/*
 * Base screen for the sources. onCreate sets the theme before super, inflates the list and loading
 * views, and sends list taps to Clicked. Subclasses call Get with a step number, and the OkHttp
 * answer comes back on a background thread. It is then handed to Loaded on the UI thread, where
 * the subclass parses it and calls List. Every failure ends in Close, which toasts the not-found
 * message and finishes. Subclasses set FID before launching a file, and it is passed to
 * VideoLauncher with the player's result.
 */
package ru.talrolor.kino.hd.Services;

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

import ru.talrolor.kino.hd.Extensions.VideoLauncher;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

/**
 * What the Zona, UAKino and VideoFrame screens share: the themed activity_service screen with its
 * list and loading view, the loading of a source's answer and the player's result.
 */
abstract class ServiceActivity extends AppCompatActivity {

    ListView listView;
    RelativeLayout loadingLayout;

    /**
     * One client per screen, reused for every step.
     */
    private final OkHttpClient client = new OkHttpClient();

    //id of the file played last, handed back with the player's result
    String FID;

    /**
     * Loads the address and hands the body and the given step to Loaded on the UI thread. A
     * failure, a non-2xx answer or a body Loaded cannot read shows the not-found message and
     * closes the screen.
     */
    void Get(String uri, final int step) {
        // The loading view stays up until an answer is delivered; on a failure the screen closes
        // instead.
        loadingLayout.setVisibility(View.VISIBLE);
        client.newCall(new Request.Builder().url(uri).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NotFound();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx answer is treated as not found without reading the body.
                if (!response.isSuccessful()) {
                    NotFound();
                    return;
                }
                // The body is read here on the background thread, because string() reads from the
                // network and can be called only once.
                final String body = response.body().string();
                // Views may only be touched from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        try {
                            Loaded(body, step);
                        } catch (Exception e) {
                            // Any exception from the subclass's parsing, such as a missing JSON
                            // key, closes the screen.
                            Close();
                        }
                    }
                });
            }
        });
    }

    /**
     * The answer to Get(uri, step).
     */
    abstract void Loaded(String body, int step) throws Exception;

    /**
     * A tap on the list's item at the position.
     */
    abstract void Clicked(int position);

    private void NotFound() {
        // onFailure runs on an OkHttp thread, so Close is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Close();
            }
        });
    }

    private void Close() {
        Toast.makeText(this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
        finish();
    }

    void List(ArrayList<String> items) {
        // Each call sets a new adapter that replaces the whole list; the positions passed to
        // Clicked index into the list given here.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // The FID sent is whatever is set when the result arrives, so it must be set before each
        // launch.
        VideoLauncher.activityResult(requestCode, resultCode, data, FID);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView to take effect; a setting
        // with neither word keeps the default theme.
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
                Clicked(position);
            }
        });
    }
}
