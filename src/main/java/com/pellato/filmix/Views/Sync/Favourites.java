/*
 * Activity that fetches one of the account's two lists with the stored cookies and turns the page
 * into rows. Both callbacks lead into Show, which moves to the UI thread, splits the page into
 * film fragments and fills links in step with the adapter's items. That way a row's position is
 * also its index in links, and clicking a row opens the film page screen with that link.
 */
package com.pellato.filmix.Views.Sync;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pellato.filmix.Adapters.Items;
import com.pellato.filmix.Helpers.Auth;
import com.pellato.filmix.Helpers.Domain;
import com.pellato.filmix.Views.ProfileFilmix;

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
 * The Filmix account's list, extra "i": 0 favourites, 1 watch later; extra "t" is the title. Each
 * film of the page is one row of the Items adapter, and a row opens its page.
 */
public class Favourites extends AppCompatActivity {
    /**
     * Indexed by extra "i"; each path starts with "/" because the site root is kept without a
     * trailing slash.
     */
    private static final String[] LISTS = {"/favorites", "/watch_later"};
    private static OkHttpClient client = new OkHttpClient();
    /**
     * Filled in Show in the same order as the adapter items; the click listener reads it by
     * position.
     */
    private final ArrayList<String> links = new ArrayList<>();
    MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(Settings.Theme.GetTheme(this).contains("White")) setTheme(R.style.AppTheme);
        else if (Settings.Theme.GetTheme(this).contains("Dark")) setTheme(R.style.AppDarkTheme_actionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filmix_sync);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getExtras().getString("t"));
        ListView lst = findViewById(R.id.filmix_sync_list);
        // The listener is attached before loading, but the list has no rows until Show sets the
        // adapter, so links is never read early.
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Favourites.this, ProfileFilmix.class);
                intent.putExtra("u", links.get(position));
                startActivity(intent);
            }
        });
        dialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .content(R.string.getting_data)
                .show();
        // Cookies are always sent here, because both lists belong to the logged-in account.
        Request request = new Request.Builder()
                .url(Domain.Get(this) + LISTS[getIntent().getExtras().getInt("i")])
                .addHeader("Cookie", Auth.GetCookies(this))
                .addHeader("User-Agent", AnyHelper.RNDUserAgent(this))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Show(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An unsuccessful status is passed as null, so Show treats it like a network
                // failure.
                Show(response.isSuccessful() ? response.body().string() : null);
            }
        });
    }

    /** Lists the films of the page; a failed load ends the screen, a page without films shows the empty view. */
    private void Show(final String page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // A null page means the request failed; the screen closes instead of showing an
                // empty list.
                if (page == null) {
                    Toast.makeText(Favourites.this, R.string.filmix_list_not_loaded, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                ArrayList<String> items = new ArrayList<>();
                // parts[0] is the text before the first film and is skipped; each later part
                // begins inside one film's article tag.
                String[] parts = page.split("<article class=\"shortstory");
                for (int i = 1; i < parts.length; i++) {
                    String item = parts[i];
                    int pos = item.indexOf("itemprop=\"url\" href=\"");
                    // A fragment without the url marker is dropped from both lists, which keeps
                    // links and items aligned.
                    if (pos < 0) continue;
                    // 21 is the length of 'itemprop="url" href="', so the link starts right after
                    // the marker and runs to the next quote.
                    String link = item.substring(pos + 21);
                    links.add(link.substring(0, link.indexOf("\"")));
                    items.add(item);
                }
                ((ListView) findViewById(R.id.filmix_sync_list)).setAdapter(new Items(Favourites.this, items.toArray(new String[0])));
                // A page with no films shows the empty view instead of a blank list.
                findViewById(R.id.filmix_sync_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
