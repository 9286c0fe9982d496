/*
 * Shows a paged list of items scraped from site pages and opens a Profile screen for the one
 * tapped. onCreate reads the start path and title from the intent, and GetIt fetches the page
 * asynchronously with login cookies. Parse then runs on the UI thread, appends each item's markup
 * to arr and its link to items_uri (kept index-aligned), and rebuilds the adapter from the full
 * list. Scrolling to the bottom bumps PAGE, rewrites URI and calls GetIt again, so pages
 * accumulate.
 */
package ru.talrolor.kino.hd.Views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fedorvlasov.lazylist.MemoryCache;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.talrolor.kino.hd.Adapters.Items;
import ru.talrolor.kino.hd.Helpers.Auth;
import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.Profile;
import ru.talrolor.kino.hd.R;

public class Favourites extends AppCompatActivity {
    /* list */
    private ListView lst;
    private RelativeLayout missing;
    RelativeLayout fav_items_list_main_layout, error_1;
    LinearLayout loading;
    /**
     * Number of the last page requested; onCreate fetches the unpaged path as page 1, and the
     * scroll listener increments this before building each next path.
     */
    int PAGE =1 ;
    /**
     * Item count at which the bottom of the list last triggered a fetch; starting at 0 keeps an
     * empty list reporting 0 of 0 items from fetching page 2.
     */
    private int preLast;
    /* arrays */
    private ArrayList<String> arr, items_uri;
    /**
     * ROOT_URI keeps the start path while URI holds the page being fetched; URI is static, so
     * every instance of this activity shares it.
     */
    private String ROOT_URI; private static String URI; 
    private static boolean isNew = false;
    /* okhttp */
    private OkHttpClient client = new OkHttpClient();

    private void Parse(final String page) {
        String buffer = page;

        while (buffer.contains("main-sliders-popup")) {
            String item = buffer.substring(buffer.indexOf("main-sliders-popup"));
            int pos = item.indexOf("main-sliders-title");
            String rest = item.substring(pos);
            String itemHtml = item.substring(0, pos);
            String fromBg = itemHtml.substring(itemHtml.indexOf("main-sliders-bg"));
            String fromLink = fromBg.substring(fromBg.indexOf("http://"));
            String Link = fromLink.substring(0,fromLink.indexOf("\""));
            items_uri.add(Link);
            arr.add(itemHtml);
            buffer=rest;
        }
        // The lists still hold earlier pages, so the array and the missing check cover every item
        // loaded so far.
        String[] itemArray = arr.toArray(new String[arr.size()]);

        if (itemArray.length == 0) {
            missing.setVisibility(View.VISIBLE);
        } else {
            missing.setVisibility(View.GONE);
        }

        // The adapter is replaced, not updated, so the position is captured first and put back
        // afterwards; otherwise each appended page would jump the list to the top.
        Parcelable state = lst.onSaveInstanceState();
        Items adapter = new Items(Favourites.this, itemArray);
        lst.setAdapter(adapter);
        if (!isNew) {
            lst.onRestoreInstanceState(state);
        }

    }

    /**
     * Sends Auth's user id and password as the site's login cookies. OkHttp runs the callbacks off
     * the main thread, so every view change is posted with runOnUiThread.
     */
    public void GetIt() throws Exception {
        loading.setVisibility(View.VISIBLE);
        Request request = new Request.Builder()
                .url(Domen.GET(this)+URI)
                .addHeader("Cookie", "dle_user_id=" + Auth.UserID(this)+"; dle_password="+ Auth.UserPASS(this)+";")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        error_1.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Parse(response.body().string());
                                loading.setVisibility(View.GONE);
                            } catch (Exception e) {
                                // A page that cannot be read shows the error panel, as a failed
                                // request does.
                                error_1.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.setVisibility(View.GONE);
                            Snackbar.make(fav_items_list_main_layout,R.string.end_of_list,Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so it applies to the views
        // they inflate; a name matching neither keeps the activity's default theme.
        if (Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry extras, u for the start path and t for the title.
        URI = getIntent().getExtras().getString("u");
        ROOT_URI = URI;
        setTitle(getIntent().getExtras().getString("t"));

        fav_items_list_main_layout = (RelativeLayout) findViewById(R.id.fav_items_list_main_layout);
        loading = (LinearLayout) findViewById(R.id.favourites_loading);
        error_1 = (RelativeLayout) findViewById(R.id.favourites_error_1);
        missing = (RelativeLayout) findViewById(R.id.favourites_not_found);

        lst = (ListView) findViewById(R.id.favourites_list_view);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // items_uri is index-aligned with the adapter's array, so the row position selects
                // its link.
                String uri = items_uri.get(position);
                Intent intent = new Intent(Favourites.this, Profile.class);
                intent.putExtra("uri", uri);
                startActivity(intent);
            }
        });
        lst.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                switch (view.getId()) {
                    case R.id.favourites_list_view:
                        // Example: first visible 10, 6 visible, 16 total gives lastItem 16, the
                        // bottom. With preLast 0 this fetches ROOT_URI/page/2/ and stores 16, so
                        // later callbacks at 16 items do nothing until the new page grows the
                        // list.
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        if (lastItem == totalItemCount) {
                            if (preLast != lastItem) {
                                isNew=false;
                                loading.setVisibility(View.VISIBLE);
                                PAGE++;
                                URI = ROOT_URI + "/page/" + PAGE + "/";
                                try {
                                    GetIt();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                preLast = lastItem;
                            }
                        }
                }
            }
        });

        arr = new ArrayList<>();
        items_uri = new ArrayList<>();
        MemoryCache.checkCache(this);
        try {
            GetIt();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Retry handler for the error panel: it reloads the current URI, so after a failed next-page
     * fetch the same page number is tried again.
     */
    public void on_refresh_clicked(View v) {
        error_1.setVisibility(View.GONE);
        try {
            GetIt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
