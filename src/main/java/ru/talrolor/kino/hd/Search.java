/*
 * Runs a site search for a query and shows the results as a list that grows by one page each time
 * the user scrolls to the bottom. Search resets the paging state and builds the first request URL,
 * GetIt sends it with OkHttp, and Parse cuts the returned HTML into result blocks, which it
 * appends to arr and items_uri. The list adapter is rebuilt from every block collected so far. A
 * flag that marks a new search versus a later page decides whether the lists are cleared and
 * whether the scroll position is kept. The two lists share one index, so a clicked position maps
 * straight to its link.
 */
package ru.talrolor.kino.hd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fedorvlasov.lazylist.MemoryCache;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.talrolor.kino.hd.Helpers.CP1251;
import ru.talrolor.kino.hd.Helpers.Domen;

public class Search extends AppCompatActivity {

    /**
     * Progress block shown while a request is running and hidden when any answer arrives.
     */
    LinearLayout search_loading;
    /**
     * Error block shown when the request fails at the network level, with a retry handled by
     * on_refresh_clicked.
     */
    RelativeLayout search_error_1;

    ListView lst;
    /**
     * Raw HTML of each kept result; it is parallel to items_uri, so index i in both lists
     * describes the same result.
     */
    ArrayList<String> arr;
    /**
     * Link of each kept result, in the same order as arr, read by the item click listener. It is
     * static, so it is shared by every instance of this screen.
     */
    private static ArrayList<String> items_uri;

    /**
     * uri is the URL of the next request; ROOT_URI is the search URL without the encoded query,
     * and page URLs are built from it.
     */
    String uri, Query, ROOT_URI;

    /**
     * PAGE is the page number of the last request. preLast is the lastItem value at which paging
     * was last checked, which keeps one bottom position from loading more than once.
     */
    int PAGE = 1, preLast;

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Set by Parse from whether the page contains a next-page link; paging happens only while this
     * is true.
     */
    boolean haveNext = false;
    /**
     * True for a fresh search: GetIt then clears both lists and Parse doesn't restore the old
     * scroll position. False while later pages are being appended.
     */
    boolean isNew = true;

    /**
     * Parse runs on the UI thread from GetIt's callback, because it touches views.
     */
    private void Parse(String input) {

        // Checked on every page, so the last page that lacks the link stops further paging.
        if (input.contains("nextlink"))
            haveNext = true;
        else
            haveNext = false;

        // Pages without this phrase are treated as having no results, and the not-found block is
        // shown.
        if (input.contains("По Вашему запросу найдено")) {

            // Each pass takes the text from one "main-sliders-bg" marker to the next
            // "main-sliders-title" marker as one result, then drops everything before that title
            // marker so the loop moves forward.
            while (input.contains("main-sliders-bg")) {
                try {
                    input = input.substring(input.indexOf("main-sliders-bg"));
                    String data = input.substring(0, input.indexOf("main-sliders-title"));
                    input = input.substring((input.indexOf("main-sliders-title")));

                    // Takes the first href after the block start as the result link; substring(9)
                    // skips the 9 characters of `<a href="`.
                    String URI = data.substring(data.indexOf("main-sliders-bg"));
                    URI = URI.substring(URI.indexOf("<a href=\"")).substring(9);
                    URI = URI.substring(0, URI.indexOf("\""));

                    // When this setting is on, results whose block contains the CAMRip label are
                    // left out of both lists. That keeps arr and items_uri the same length.
                    if (ru.talrolor.kino.hd.Helpers.Settings.CAMRIP_SETTINGS.get(Search.this)) {
                        if (!data.contains("<b>CAMRip</b>")) {
                            items_uri.add(URI);
                            arr.add(data);
                        }
                    } else {
                        items_uri.add(URI);
                        arr.add(data);
                    }
                } catch (Exception ex) {
                    // malformed entry: stop instead of looping over it forever
                    break;
                }
            }

            // Builds the adapter from everything collected so far, not only from this page,
            // because the lists carry across pages.
            String[] items = new String[arr.size()];
            items = arr.toArray(items);

            ru.talrolor.kino.hd.Adapters.Search adapt = new ru.talrolor.kino.hd.Adapters.Search(Search.this, items);

            // The list state is saved before the adapter is replaced. For a later page it is
            // restored, so the user stays at the same place instead of jumping back to the top.
            Parcelable state = lst.onSaveInstanceState();

            lst.setAdapter(adapt);

            if (!isNew) {
                lst.onRestoreInstanceState(state);
            }

        } else {
            // Parse already runs on the UI thread, so this only posts the view change to run a
            // little later.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout not_found = (RelativeLayout) findViewById(R.id.search_not_found_block);
                    not_found.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * A fresh search empties both lists here. A page load keeps them, so Parse appends to them.
     */
    public void GetIt() {
        if (isNew) {
            items_uri = new ArrayList<>();
            arr = new ArrayList<>();
        }

        search_loading.setVisibility(View.VISIBLE);


        Request request = new Request.Builder()
                .url(uri)
                .build();

        // The call runs on an OkHttp background thread, so each outcome is posted back with
        // runOnUiThread before any view is touched.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        search_loading.setVisibility(View.GONE);
                        search_error_1.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read inside the UI runnable, and any exception there is swallowed,
                // so a broken body leaves the screen unchanged.
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                search_loading.setVisibility(View.GONE);
                                search_error_1.setVisibility(View.GONE);
                                Parse(response.body().string());
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {

                    // A non-success status is shown as the end-of-list message rather than as an
                    // error, and nothing is retried.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            search_loading.setVisibility(View.GONE);
                            Snackbar snk = Snackbar.make((RelativeLayout) findViewById(R.id.search_activity), R.string.end_of_list, Snackbar.LENGTH_SHORT);
                            snk.show();
                        }
                    });

                }
            }
        });

    }


    /**
     * Queries of 2 characters or fewer only show a toast and send no request. Otherwise paging is
     * reset to page 1 with an empty list.
     */
    public void Search() {
        setTitle(Query);

        MemoryCache.checkCache(this);

        if (Query.length() <= 2) {
            Toast toast = Toast.makeText(this, R.string.minimun_query_error, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            preLast = 0;
            PAGE = 1;
            isNew = true;
            // The query is encoded by CP1251.GET before it is added to the URL.
            uri = ROOT_URI + CP1251.GET(Query);
            GetIt();

            RelativeLayout not_found_block = (RelativeLayout) findViewById(R.id.search_not_found_block);
            not_found_block.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (ru.talrolor.kino.hd.Helpers.Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (ru.talrolor.kino.hd.Helpers.Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setTitle(R.string.search);

        // onCreate calls Search before lst is assigned and before arr is set again. The response
        // reaches Parse through runOnUiThread from a background thread, which posts it to the main
        // thread after onCreate has returned, so lst exists by then.
        items_uri = new ArrayList<>();

        search_error_1 = (RelativeLayout) findViewById(R.id.search_error_1);
        search_loading = (LinearLayout) findViewById(R.id.search_loading);


        // The starting query comes from the "query" extra of the launching intent.
        Query = getIntent().getExtras().getString("query");

        uri = Domen.GET(this) + "/?do=search&subaction=search&story=" + CP1251.GET(Query);
        ROOT_URI = Domen.GET(this) + "/?do=search&subaction=search&story=";

        Search();

        arr = new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lst = (ListView) findViewById(R.id.search_list_view);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against items_uri, so a tap on a row with no stored link
                // does nothing.
                if (position >= items_uri.size()) return;
                String uri = items_uri.get(position);
                Intent ss = new Intent(Search.this, Profile.class);

                ss.putExtra("uri", uri);

                startActivity(ss);
            }
        });


        lst.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                switch (view.getId()) {
                    case R.id.search_list_view:

                        // The scroll listener loads the next page when the last visible row is the
                        // last row. For example, first=10, visible=10, total=20 gives lastItem=20,
                        // which equals total. With preLast=0, page 2 is requested and preLast
                        // becomes 20, so further callbacks at 20 are ignored until the list grows.
                        // An empty list (0+0 == 0, with preLast 0) triggers nothing.
                        final int lastItem = firstVisibleItem + visibleItemCount;

                        if (lastItem == totalItemCount) {
                            if (preLast != lastItem) { //to avoid multiple calls for last item
                                if (haveNext) {
                                    // Clearing isNew makes GetIt keep the lists and Parse restore
                                    // the scroll position, so page 2 onwards is appended.
                                    isNew = false;
                                    search_loading.setVisibility(View.VISIBLE);
                                    PAGE = PAGE + 1;
                                    // Each page URL is built again from ROOT_URI plus the encoded
                                    // query and the page number.
                                    uri = ROOT_URI + CP1251.GET(Query) + "&search_start=" + PAGE;
                                    GetIt();
                                }
                                // This is updated even when there is no next page, so reaching the
                                // bottom again at the same count is not checked again.
                                preLast = lastItem;
                            }
                        }

                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        final SearchView searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        // On submit the new query replaces the current results through Search. Typing alone
        // returns false and does nothing.
        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchViewAndroidActionBar.clearFocus();
                Query = query;
                arr = new ArrayList<>();
                Search();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();

        return true;
    }

    /**
     * Retries whatever is in uri, either the first search or the failed page, using the current
     * isNew value.
     */
    public void on_refresh_clicked(View view) {
        search_error_1.setVisibility(View.GONE);
        GetIt();
    }

    /**
     * Hides the not-found block and sends the same request again.
     */
    public void on_search_refreshed(View view) {
        findViewById(R.id.search_not_found_block).setVisibility(View.GONE);
        GetIt();
    }

    /**
     * Opens Profile with the link stored in the tapped view's content description.
     */
    public void on_searched_item_click(View view) {
        String uri = view.getContentDescription().toString();
        Intent ss = new Intent(Search.this, Profile.class);

        ss.putExtra("uri", uri);

        startActivity(ss);
    }


}
