/*
 * Activity that loads a film page from the address in its intent, with the account cookies when
 * sync is on, and scrapes it with plain string cuts. The OkHttp callbacks run off the main thread;
 * a page goes to Parse through runOnUiThread, and any failure goes to Failed, which closes the
 * screen. Parse fills ID, TITLE, KP_ID, TRAILERS and the two list flags that the click handlers
 * read later. The favourite and watch-later buttons flip their flag after asking Sync, and
 * SyncButtons relabels them.
 */
package com.pellato.filmix.Views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pellato.filmix.Adapters.VideoSources;
import com.pellato.filmix.Framework.Sync;
import com.pellato.filmix.Helpers.Auth;
import com.pellato.filmix.Helpers.Decoder;
import com.pellato.filmix.Helpers.Trailer;
import com.pellato.filmix.Services.Onlainfilm;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.talrolor.kino.hd.Helpers.AnyHelper;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

/**
 * The Filmix film page given in extra "u": poster, facts, video sources, play (Onlainfilm),
 * trailer, reviews and, with sync on, favourite and watch later on the account.
 */
public class ProfileFilmix extends AppCompatActivity {
    /**
     * One client shared by every instance, so its connection pool and dispatcher are reused across
     * screens.
     */
    private static OkHttpClient client = new OkHttpClient();
    /**
     * URI comes from the intent; the others are filled by Parse from the loaded page and read by
     * the click handlers.
     */
    private String URI, ID, TITLE, KP_ID, TRAILERS;
    /**
     * Whether the film is in the account's favourites and watch-later lists, read from the
     * data-fav and data-wl markers and toggled by the buttons.
     */
    private boolean inFavs, inWatchLater;
    MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView to reach the inflated
        // views; a value matching neither keeps the manifest theme.
        if(Settings.Theme.GetTheme(this).contains("White")) setTheme(R.style.AppTheme);
        else if (Settings.Theme.GetTheme(this).contains("Dark")) setTheme(R.style.AppDarkTheme_actionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_filmix);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same address is passed on to ReviewsFilmix in on_reviews_click.
        URI = getIntent().getExtras().getString("u");
        // The indeterminate dialog stays up until a callback dismisses it on the UI thread.
        dialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .content(R.string.getting_data)
                .show();
        // The account's cookies go along when synced, so the page tells what is in its lists.
        Request.Builder request = new Request.Builder().url(URI).addHeader("User-Agent", AnyHelper.RNDUserAgent(this));
        if (Auth.SYNC_STATE(this)) request.addHeader("Cookie", Auth.GetCookies(this));
        // enqueue runs the call on OkHttp's background threads, so neither callback may touch
        // views directly.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Failed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is handled the same way as a network failure.
                if (!response.isSuccessful()) {
                    Failed();
                    return;
                }
                // The body is read here, on the background thread, because reading it is network
                // I/O and the body can be consumed only once.
                final String page = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Parse(page);
                    }
                });
            }
        });
    }

    /**
     * Both failure paths end here; the work moves to the UI thread because OkHttp calls it from a
     * background thread, and the screen closes since there is nothing to show.
     */
    private void Failed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                Toast.makeText(ProfileFilmix.this, R.string.filmix_film_not_found, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /** The text between start and the next end after it, or null when start is absent. */
    private static String Cut(String page, String start, String end) {
        // The end marker is searched only after the start; for 'x data-id="42" y', start
        // 'data-id="' and end '"' give "42".
        int pos = page.indexOf(start);
        if (pos < 0) return null;
        String part = page.substring(pos + start.length());
        return part.substring(0, part.indexOf(end));
    }

    private void Parse(String page) {
        // The article id is what the Sync calls send; without it or the title, the page is treated
        // as not being a film page.
        ID = Cut(page, "<article class=\"fullstory\" data-id=\"", "\"");
        TITLE = Cut(page, "itemprop=\"name\">", "<");
        if (ID == null || TITLE == null) {
            Toast.makeText(this, R.string.filmix_film_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setTitle(TITLE);
        getSupportActionBar().setSubtitle(Cut(page, "itemprop=\"alternativeHeadline\">", "<"));
        // The flags are true only when the served page marks them, and it can do so only for the
        // cookies sent in onCreate.
        inFavs = page.contains("data-fav=\"1\"");
        inWatchLater = page.contains("data-wl=\"1\"");
        KP_ID = Cut(page, "data-kp=\"", "\"");
        // Reset first, so a trailer value that Decoder.Decode rejects leaves TRAILERS null and not
        // a value left from earlier.
        TRAILERS = null;
        String trailer = Cut(page, "data-trailer=\"", "\"");
        if (trailer != null) {
            try {
                TRAILERS = Decoder.Decode(trailer);
            } catch (Exception ignored) {
            }
        }
        ((TextView) findViewById(R.id.filmix_profile_title)).setText(TITLE);
        String info = Cut(page, "<div class=\"info\">", "</div>");
        if (info != null) ((TextView) findViewById(R.id.filmix_profile_info)).setText(Html.fromHtml(info));
        String story = Cut(page, "<div class=\"full-story\">", "</div>");
        if (story != null) ((TextView) findViewById(R.id.filmix_profile_description)).setText(Html.fromHtml(story));
        ImageView poster = findViewById(R.id.filmix_profile_poster);
        String img = Cut(page, "itemprop=\"image\" src=\"", "\"");
        // The poster is hidden when the page has none or pictures are turned off; if loading
        // fails, Picasso shows the placeholder drawable.
        if (img == null || Settings.DISABLE_IMAGES.get(this)) poster.setVisibility(View.GONE);
        else Picasso.with(this).load(img).error(R.drawable.null_poster).into(poster);
        ArrayList<String> sources = new ArrayList<>();
        // Each pass drops everything up to and including the next 'data-source="' (13 characters)
        // and takes the text up to the next quote. Sources keep page order and duplicates stay, so
        // 'data-source="a" data-source="b"' gives a and b.
        String rest = page;
        while (rest.contains("data-source=\"")) {
            rest = rest.substring(rest.indexOf("data-source=\"") + 13);
            sources.add(rest.substring(0, rest.indexOf("\"")));
        }
        ((ListView) findViewById(R.id.filmix_profile_sources)).setAdapter(new VideoSources(this, sources.toArray(new String[0])));
        // The sync block shows only when sync is on, the same condition under which the cookies
        // were sent.
        findViewById(R.id.filmix_profile_sync).setVisibility(Auth.SYNC_STATE(this) ? View.VISIBLE : View.GONE);
        SyncButtons();
    }

    /**
     * Each button is labelled with what a click will do, taken from the current flag.
     */
    private void SyncButtons() {
        ((Button) findViewById(R.id.filmix_profile_fav)).setText(inFavs ? R.string.filmix_remove_fav : R.string.filmix_add_fav);
        ((Button) findViewById(R.id.filmix_profile_wl)).setText(inWatchLater ? R.string.filmix_remove_wl : R.string.filmix_add_wl);
    }

    public void on_play_click(View view) {
        // Storing play action 0 first makes the next source chooser play the video, not cast or
        // download it.
        Settings.DEFAULT_PLAY_ACTION.set(this, 0);
        Intent intent = new Intent(this, Onlainfilm.class);
        intent.putExtra("t", TITLE);
        startActivity(intent);
    }

    public void on_trailer_click(View view) {
        Settings.DEFAULT_PLAY_ACTION.set(this, 0);
        Trailer.Show(this, TITLE, KP_ID, TRAILERS);
    }

    public void on_reviews_click(View view) {
        Intent intent = new Intent(this, ReviewsFilmix.class);
        intent.putExtra("t", TITLE);
        intent.putExtra("u", URI);
        startActivity(intent);
    }

    public void on_fav_click(View view) {
        // The flag flips as soon as the request is handed to Sync, without waiting for its
        // outcome, so the label shows the intended state.
        Sync.Favourites(this, inFavs ? "minus" : "plus", ID);
        inFavs = !inFavs;
        SyncButtons();
    }

    public void on_wl_click(View view) {
        // Same pattern as on_fav_click, with the watch-later verbs rm and add.
        Sync.WatchLater(this, inWatchLater ? "rm" : "add", ID);
        inWatchLater = !inWatchLater;
        SyncButtons();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just closes this screen and does not rebuild the parent.
        finish();
        return true;
    }
}
