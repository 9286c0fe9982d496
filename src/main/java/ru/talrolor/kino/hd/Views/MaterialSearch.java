/*
 * Runs a site search for the typed query and lists the results, opening a Profile screen for the
 * tapped one. The editor action stores Query and calls Search, which checks the length, resets
 * paging and calls GetIt. GetIt fetches the results page asynchronously, and Parse extracts items
 * into arr and items_uri, kept index-aligned for the click handler. When a page reports a next
 * link, scrolling to the bottom fetches the next page and appends its items. Only the first tab
 * shows results; the others hide them and show a notice.
 */
package ru.talrolor.kino.hd.Views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fedorvlasov.lazylist.MemoryCache;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.talrolor.kino.hd.Adapters.Search;
import ru.talrolor.kino.hd.Helpers.CP1251;
import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.Profile;
import ru.talrolor.kino.hd.R;

public class MaterialSearch extends AppCompatActivity {

    private final OkHttpClient client = new OkHttpClient();
    RelativeLayout notFoundPanel, resultsPanel;
    TabLayout tabs;
    /**
     * Query is the last submitted text, uri the page being fetched, and ROOT_URI the search
     * address that the encoded query is appended to.
     */
    String Query, uri, ROOT_URI;
    MaterialDialog loadingDialog;
    ListView lst;
    ArrayList<String> arr;
    /**
     * Static, so every instance of this activity shares it; it holds the link of each listed row
     * at the row's index.
     */
    private static ArrayList<String> items_uri;
    /**
     * PAGE numbers the results page last requested; preLast is the item count at which the bottom
     * of the list last triggered a fetch.
     */
    int PAGE = 1, preLast;
    /**
     * haveNext starts false, so the scroll listener never builds a paged address before a first
     * search has set Query; isNew true makes GetIt start with fresh lists.
     */
    boolean haveNext = false, isNew = true;

    /**
     * A page without the found-results phrase shows the not-found panel and leaves the list as it
     * was. Otherwise each item runs from a main-sliders-bg marker to the next main-sliders-title,
     * and its link follows the first <a href=" inside it.
     */
    private void Parse(final String page) {
        // Recorded before parsing, so the scroll listener knows whether another page exists even
        // when this one has no results.
        if (page.contains("nextlink")) {
            haveNext = true;
        } else {
            haveNext = false;
        }
        if (page.contains("По Вашему запросу найдено")) {
            String buffer = page;
            while (buffer.contains("main-sliders-bg")) {
                try {
                    String item = buffer.substring(buffer.indexOf("main-sliders-bg"));
                    int pos = item.indexOf("main-sliders-title");
                    String rest = item.substring(pos);
                    String itemHtml = item.substring(0, pos);
                    String fromBg = itemHtml.substring(itemHtml.indexOf("main-sliders-bg"));
                    // substring(9) skips the nine characters of <a href=" itself, leaving the
                    // address up to the closing quote.
                    String fromLink = fromBg.substring(fromBg.indexOf("<a href=\"")).substring(9);
                    String Link = fromLink.substring(0,fromLink.indexOf("\""));
                    // With the CAMRip setting on, items marked <b>CAMRip</b> are left out of both
                    // lists together, so their indexes stay aligned.
                    if (Settings.CAMRIP_SETTINGS.get(this)) {
                        if (!itemHtml.contains("<b>CAMRip</b>")) {
                            items_uri.add(Link);
                            arr.add(itemHtml);
                        }
                    } else {
                        items_uri.add(Link);
                        arr.add(itemHtml);
                    }
                    buffer=rest;
                } catch (Exception ignored) {
                    // the buffer can't advance past a malformed item
                    break;
                }
            }

            Search adapter = new Search(MaterialSearch.this, arr.toArray(new String[arr.size()]));
            // The adapter is replaced for each page, so the scroll position is saved first and
            // restored only while paging; a new search starts at the top.
            Parcelable state = lst.onSaveInstanceState();
            lst.setAdapter(adapter);
            if (!isNew) {
                lst.onRestoreInstanceState(state);
            }

        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notFoundPanel.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void GetIt() {

        // A new search discards earlier results, while a next-page fetch keeps them so Parse
        // appends to them.
        if (isNew) {
            items_uri=new ArrayList<>();
            arr=new ArrayList<>();
        }

        loadingDialog.show();
        Request request = new Request.Builder()
                .url(uri)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        notFoundPanel.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed first, so a parse failure, which is ignored,
                            // still clears it and leaves the list unchanged.
                            try {
                                loadingDialog.dismiss();
                                Parse(response.body().string());
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    // An unsuccessful status is treated as the end of the results and shown with
                    // the end-of-list snackbar.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Snackbar.make((RelativeLayout) findViewById(R.id.material_search_activity),R.string.end_of_list,Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

    }

    public void Search() {

        // Queries of two characters or fewer are refused with a toast: "ab" is refused, "abc" is
        // searched.
        if (Query.length() <= 2) {
            Toast.makeText(this, R.string.minimun_query_error, Toast.LENGTH_SHORT).show();
        } else {
            // Paging is reset so the scroll listener counts from the new result list and the first
            // page is fetched without a search_start.
            preLast=0;
            PAGE = 1;
            uri = ROOT_URI + CP1251.GET(Query);
            isNew=true;
            GetIt();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_search);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().hide();

        notFoundPanel = (RelativeLayout) findViewById(R.id.search_results_not_found_material);
        resultsPanel = (RelativeLayout) findViewById(R.id.search_results);

        MemoryCache.checkCache(this);

        loadingDialog = new MaterialDialog.Builder(this)
                .progress(true, 0).progressIndeterminateStyle(true)
                .content(R.string.searching_activated)
                .build();

        // Created here as well as in GetIt, so the click handler has lists to read before any
        // search has run.
        items_uri=new ArrayList<>();
        arr = new ArrayList<>();

        lst = (ListView) findViewById(R.id.search_results_list_view);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String uri = items_uri.get(position);
                Intent intent = new Intent(MaterialSearch.this, Profile.class);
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
                    case R.id.search_results_list_view:
                        // Example: with 8 items and rows 3 to 7 on screen, lastItem is 3 + 5 = 8,
                        // the bottom. If haveNext is set and preLast differs, PAGE becomes 2 and
                        // the address is ROOT_URI, the encoded query, then &search_start=2.
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        if (lastItem == totalItemCount) {
                            if (preLast != lastItem) {
                                if (haveNext) {
                                    isNew=false;
                                    loadingDialog.show();
                                    PAGE++;
                                    uri = ROOT_URI + CP1251.GET(Query) + "&search_start=" + PAGE;
                                    GetIt();
                                }
                                // Stored even when no next page exists, so the listener does not
                                // retry at this same count.
                                preLast = lastItem;
                            }
                        }

                }
            }
        });

        // The query field searches on its keyboard's search action, as Search does from its SearchView.
        ROOT_URI = Domen.GET(this) + "/?do=search&subaction=search&story=";
        ((EditText) findViewById(R.id.material_search_query)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action submits, and returning true consumes it; the not-found panel
                // is hidden first so an earlier miss does not stay over the new search.
                Query = v.getText().toString();
                notFoundPanel.setVisibility(View.GONE);
                Search();
                return true;
            }
        });

        tabs = (TabLayout) findViewById(R.id.material_search_tabs);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only position 0 shows the results panel; positions 1 to 3 hide it and show a
                // notice without searching.
                switch (tab.getPosition()) {
                    case 0:
                        resultsPanel.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        resultsPanel.setVisibility(View.GONE);
                        Toast.makeText(MaterialSearch.this, "Поиск по актерам будет на следующих версиях", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        resultsPanel.setVisibility(View.GONE);
                        Toast.makeText(MaterialSearch.this, "Поиск по режиссерам будет на следующих версиях", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        resultsPanel.setVisibility(View.GONE);
                        Toast.makeText(MaterialSearch.this, "Поиск по КиноПоиск будет на следующих версиях", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
}
