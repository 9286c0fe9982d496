/*
 * Shows a list of entries fetched as HTML pages from the site prefixed by Domen.GET, with more
 * pages loaded as the user scrolls, and opens Profile for a tapped row. onCreate reads the
 * starting link and category from the intent extras, sets up the action bar spinner and the click
 * and scroll listeners, and makes the first request through GetIt. GetIt posts the saved sort
 * options with OkHttp and, back on the UI thread, passes the page to Parse, which appends entries
 * to arr and links to items_uri and rebuilds the adapter. Choosing a section, tag, genre or sort
 * order resets uri, ROOT_URI, PAGE, preLast and isNew and starts again from page one.
 */
package ru.talrolor.kino.hd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fedorvlasov.lazylist.MemoryCache;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import ru.talrolor.kino.hd.Adapters.Items;
import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.Helpers.Network;
import ru.talrolor.kino.hd.Helpers.Settings;

/**
 * Row i of the adapter shows arr entry i and opens items_uri entry i. Every request and its Parse
 * work through the shared fields below, so callers must set uri and isNew before GetIt and clear
 * arr before a new list.
 */
public class ItemsList extends AppCompatActivity {

    /**
     * Константы:
     * ROOT_URI - корневой линк текущего списка; PAGE - страница;
     */

    protected String ROOT_URI;
    /**
     * uri is the link the next GetIt request goes to. ACTOR_NAME and TAG_NAME only hold the title
     * read from extra "a" or "t".
     */
    String uri, ACTOR_NAME, TAG_NAME;
    /**
     * Raw HTML fragments, one per row, kept across pages so Parse can rebuild the adapter with
     * every entry so far. Each caller that starts a new list replaces it.
     */
    ArrayList<String> arr;
    /**
     * Detail link for each entry in arr, at the same index. The click listener reads it by row
     * position.
     */
    private ArrayList<String> items_uri;
    /**
     * Number of the last page requested. The scroll listener increments it and builds the page
     * link from ROOT_URI.
     */
    int PAGE = 1;
    /**
     * One client shared by all requests of this activity.
     */
    private final OkHttpClient client = new OkHttpClient();
    LinearLayout items_loading;
    RelativeLayout items_error_1, items_list_main_layout;
    ListView lst;
    Items adapter;
    /**
     * Values 0 to 5 are the spinner sections. 6 and 8 come with a name in extra "a" and are not
     * paged, and 7 comes with a tag name in extra "t". onPrepareOptionsMenu picks the visible menu
     * items from it.
     */
    Integer CATEGORY;
    /**
     * True while the next response starts a new list: GetIt then empties items_uri and Parse
     * leaves the list at the top. The scroll listener sets it false before loading a further page.
     */
    boolean isNew = true;
    /**
     * Row count at which the last bottom-of-list request was made, so reaching the same bottom
     * again does not request the same page twice. It is reset to 0 for each new list.
     */
    private int preLast;

    private void Parse(String str){
        while (true){
            if (str.contains("main-sliders-popup")){
                String block = str.substring(str.indexOf("main-sliders-popup"));
                int titleIndex = block.indexOf("main-sliders-title");
                str = block.substring(titleIndex);
                String entry = block.substring(0, titleIndex);
                String pre_link = entry.substring(entry.indexOf("main-sliders-bg"));
                String final_link = pre_link.substring(pre_link.indexOf("http://"));
                String url = final_link.substring(0, final_link.indexOf("\""));

                // With the CAMRip setting on, entries marked "<b>CAMRip</b>" are dropped. The link
                // and the entry are added or skipped together so that items_uri stays aligned with
                // the rows.
                if ((Settings.CAMRIP_SETTINGS.get(this))){
                    if (!entry.contains("<b>CAMRip</b>")){
                        items_uri.add(url);
                        arr.add(entry);
                    }
                }
                else {
                    items_uri.add(url);
                    arr.add(entry);
                }
            }
            else {
                break;
            }
        }
        // The adapter is built from all of arr, not just this page, so after page 2 it holds the
        // rows of both pages.
        String[] names = new String[arr.size()];

        names = arr.toArray(names);

        // setAdapter puts the ListView back at the top, so the state is saved first and restored
        // for a further page, keeping the user where they scrolled. A new list stays at the top.
        Parcelable listState = lst.onSaveInstanceState();
        adapter = new Items(this, names);
        lst.setAdapter(adapter);
        if (!isNew) {
            lst.onRestoreInstanceState(listState);
        }
    }

    /**
     * Sends one asynchronous request for uri and returns at once. It reads isNew at call time but
     * never touches arr, so callers clear arr themselves when starting a new list.
     */
    public void GetIt(){
        Log.e(" uri", uri);
        // Only a new list drops the old links; a further page appends to them.
        if (isNew) {
            items_uri = new ArrayList<>();
        }

        items_loading.setVisibility(View.VISIBLE);
        MemoryCache.checkCache(this);

        // The sort field and direction are items 0 and 1 of Settings.Sorting.Get, read at request
        // time, so every page is fetched with the sort that is saved when it is requested.
        okhttp3.RequestBody form = new okhttp3.MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("dlenewssortby", Settings.Sorting.Get(this).get(0))
                .addFormDataPart("dledirection", Settings.Sorting.Get(this).get(1))
                .addFormDataPart("set_new_sort", "dle_sort_cat")
                .addFormDataPart("set_direction_sort", "dle_direction_cat")
                .build();



        // post(form) replaces the empty body set by method(...), so the form above is what gets
        // sent.
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(uri)
                .method("POST", okhttp3.RequestBody.create(null, new byte[0]))
                .post(form)
                .build();


        // The callbacks run on an OkHttp worker thread, so every view change below is posted with
        // runOnUiThread. Because Parse runs in such a posted task, fields the caller sets on the
        // UI thread after GetIt returns are already in place when the response is handled.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Обработка провала
                ItemsList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error panel replaces the loading panel. on_refresh_clicked hides it
                        // again and retries the same uri.
                        items_loading.setVisibility(View.GONE);
                        items_error_1.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                   ItemsList.this.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           // Any exception from reading the body or from Parse is dropped by the
                           // empty catch. The list stays as it was, and the loading panel is
                           // already hidden.
                           try {
                               items_loading.setVisibility(View.GONE);
                               items_error_1.setVisibility(View.GONE);
                               Parse(response.body().string());
                           }
                           catch (Exception e){

                           }
                       }
                   });
                }
                else {
                    // Неудачный ответ означает конец списка
                    ItemsList.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items_loading.setVisibility(View.GONE);
                            // Items already shown stay in place; only the loading panel is hidden
                            // and a short message is shown.
                            Snackbar.make(items_list_main_layout, R.string.end_of_list, Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be applied before super.onCreate and setContentView for the views to
        // use it. A value containing neither "White" nor "Dark" keeps the activity's default
        // theme.
        if (Settings.Theme.GetTheme(this).contains("White")){
            setTheme(R.style.AppTheme);
        }
        else if (Settings.Theme.GetTheme(this).contains("Dark")){
            setTheme(R.style.AppDarkTheme_actionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_list);
        // ToolBar

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Spinner

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.items_topbar_list));
        // This adapter feeds the action bar list navigation registered below. Its row positions
        // are the indexes the navigation switch handles.
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // The starting link may be complete or start with "/". In the second case it is completed
        // further down with Domen.GET.
        uri = this.getIntent().getExtras().getString("uri");
        items_uri = new ArrayList<>();

        // Categories 6 and 8 take their title from extra "a" and 7 from extra "t". The others hide
        // the title and show the section spinner instead.
        if ((this.getIntent().getExtras().getInt("c") == 6) | (getIntent().getExtras().getInt("c") == 8)){
            ACTOR_NAME = this.getIntent().getExtras().getString("a");
            setTitle(ACTOR_NAME);
        }
        else if (this.getIntent().getExtras().getInt("c") == 7){
            TAG_NAME = this.getIntent().getExtras().getString("t");
            setTitle(TAG_NAME);
        }
        else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        }


        // Runs when a spinner row is chosen, with i as the row index. A section is reloaded only
        // when it differs from the current one. invalidateOptionsMenu makes onPrepareOptionsMenu
        // run again for the new CATEGORY.
        getSupportActionBar().setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int i, long l) {

                int last_cat = CATEGORY;
                CATEGORY = i;

                invalidateOptionsMenu();

                switch (CATEGORY){
                    // Each case starts a new list at the section's root link. arr is cleared
                    // before GetIt so Parse does not append to the old rows. isNew, preLast and
                    // items_uri are set after the call, which still works because the response is
                    // handled in a later UI-thread task.
                    case 0:
                        if (last_cat != CATEGORY) {
                            arr = new ArrayList<>();
                            uri = Domen.GET(ItemsList.this) + "/films/novinki-kino/";
                            ROOT_URI = uri;
                            PAGE = 1;
                            GetIt();
                            isNew = true;
                            preLast = 0;
                            items_uri = new ArrayList<>();
                        }
                        break;
                    case 1:
                        if (last_cat != CATEGORY) {
                            arr = new ArrayList<>();
                            uri = Domen.GET(ItemsList.this) + "/films/";
                            ROOT_URI = uri;
                            PAGE = 1;
                            GetIt();
                            isNew = true;
                            preLast = 0;
                            items_uri = new ArrayList<>();
                        }
                        break;

                    case 2:
                        if (last_cat != CATEGORY) {
                            arr = new ArrayList<>();
                            uri = Domen.GET(ItemsList.this) + "/serial/";
                            ROOT_URI = uri;
                            PAGE = 1;
                            GetIt();
                            isNew = true;
                            preLast = 0;
                            items_uri = new ArrayList<>();
                        }
                        break;

                    case 3:
                        if (last_cat != CATEGORY) {
                            arr = new ArrayList<>();
                            uri = Domen.GET(ItemsList.this) + "/multfilmi/";
                            ROOT_URI = uri;
                            PAGE = 1;
                            GetIt();
                            isNew = true;
                            preLast = 0;
                            items_uri = new ArrayList<>();
                        }
                        break;

                    case 4:
                        if (last_cat != CATEGORY) {
                            arr = new ArrayList<>();
                            uri = Domen.GET(ItemsList.this) + "/anime/";
                            ROOT_URI = uri;
                            PAGE = 1;
                            GetIt();
                            isNew = true;
                            preLast = 0;
                            items_uri = new ArrayList<>();
                        }
                        break;

                    case 5:
                        if (last_cat != CATEGORY) {
                            arr = new ArrayList<>();
                            uri = Domen.GET(ItemsList.this) + "/dokumentalnyy/";
                            ROOT_URI = uri;
                            PAGE = 1;
                            GetIt();
                            isNew = true;
                            preLast = 0;
                            items_uri = new ArrayList<>();
                        }
                        break;
                }

                // Returning false reports the selection as not consumed.
                return false;
            }
        });

        // Set after the listener is registered. If the selection below triggers the listener, i
        // equals CATEGORY, so last_cat matches and nothing is reloaded; the first load comes from
        // GetIt further down. A missing "c" extra reads as 0.
        CATEGORY = this.getIntent().getExtras().getInt("c");

        // Чтобы не появлялась ошибка при выборе категории "Актеры" || "Теги" Spinner'a
        if (CATEGORY < 6)
            getSupportActionBar().setSelectedNavigationItem(CATEGORY);

        // Если дан корень линка, то пополняем его до целого
        if(uri.startsWith("/"))
            uri = Domen.GET(this) + uri;
        // ROOT_URI keeps the page-one link. Paging appends /page/N/ to it, and reloads after a
        // sort change go back to it.
        ROOT_URI = uri;

        arr = new ArrayList<String>();

        lst = (ListView) findViewById(R.id.items_list_view);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into items_uri, which matches the adapter's rows as long
                // as Parse appends to both lists together. A new list empties items_uri before its
                // rows arrive, so a tap on an earlier row meanwhile has no link and opens nothing.
                if (position >= items_uri.size()) return;
                String link = items_uri.get(position);
                Intent intent = new Intent(ItemsList.this, Profile.class);
                intent.putExtra("uri", link);
                ItemsList.this.startActivity(intent);
            }
        });

        items_error_1 = (RelativeLayout) findViewById(R.id.items_error_1);
        items_loading = (LinearLayout) findViewById(R.id.items_loading);

         // Without a network the request is still queued, and the error panel is shown right away
         // rather than after the failure callback.
         if (!Network.isAvailable(this)) {
             GetIt();
             items_loading.setVisibility(View.GONE);
             items_error_1.setVisibility(View.VISIBLE);
         }
         else {
             GetIt();
         }

        // Assigned after the first GetIt call. This still works because the Snackbar that uses it
        // is shown from a later UI-thread task.
        items_list_main_layout = (RelativeLayout) findViewById(R.id.items_list_main_layout);

        ((ListView) findViewById(R.id.items_list_view)).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                switch (view.getId()){
                    case R.id.items_list_view:
                        // The bottom is reached when the visible rows end at the last row.
                        // Example: with 20 rows and 8 visible from row 12, lastItem is 20 and
                        // equals totalItemCount, so the next page is requested and preLast becomes
                        // 20. Further scroll events at that bottom are ignored until a new page
                        // makes the count larger. With an empty list, lastItem, totalItemCount and
                        // preLast are all 0, so nothing is requested.
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        if(lastItem == totalItemCount) {
                            if (preLast != lastItem) {
                                // Categories 6 and 8 are not paged, but preLast is still updated
                                // for them.
                                if ((CATEGORY != 6)&(CATEGORY != 8)) {
                                    isNew = false;
                                    items_loading.setVisibility(View.VISIBLE);
                                    PAGE = PAGE + 1;
                                    // Example: PAGE goes from 1 to 2 and uri becomes ROOT_URI
                                    // followed by /page/2/. Because isNew is false, GetIt keeps
                                    // the links and Parse restores the scroll position.
                                    uri = ROOT_URI + "/page/" + PAGE + "/";
                                    GetIt();
                                }

                                preLast = lastItem;
                            }
                        }
                }
            }
        });
    }

    public void on_item_list_click(View view) {
    }

    /**
     * Retries the current uri with isNew unchanged. A failed further page is then appended to the
     * existing rows once it succeeds.
     */
    public void on_refresh_clicked(View view) {
        items_error_1.setVisibility(View.GONE);
        items_loading.setVisibility(View.VISIBLE);
        GetIt();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.items, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The chosen title and the link at the same position in R.array.tags_links must line up.
        // The list restarts at that link, and isNew is set before GetIt so that it empties
        // items_uri. CATEGORY is left unchanged.
        if (id == R.id.action_tags){
            new MaterialDialog.Builder(this)
                    .title(R.string.items_menu_tags)
                    .items(R.array.tags_titles)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            setTitle(text);
                            String link = getResources().getStringArray(R.array.tags_links)[position];
                            uri = Domen.GET(ItemsList.this) + link;
                            ROOT_URI = uri;
                            arr = new ArrayList<String>();
                            isNew = true;
                            PAGE = 1;
                            preLast = 0;
                            GetIt();
                        }
                    }).show();
        }

        if (id == R.id.action_sorting){
            new MaterialDialog.Builder(this)
                    .title(R.string.menu_sorting)
                    .items(R.array.items_sorting)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                            // before is the sort field saved before this choice. The list is
                            // reloaded from ROOT_URI only when the field changes, and GetIt picks
                            // up the new value from Settings.Sorting.
                            String before = Settings.Sorting.Get(ItemsList.this).get(0);

                            switch (position){

                                case 0:
                                    Settings.Sorting.Set(ItemsList.this, "date");

                                    if (!before.equals("date")) {

                                        arr = new ArrayList<String>();
                                        uri = ROOT_URI;
                                        isNew = true;
                                        preLast = 0;
                                        PAGE = 1;
                                        GetIt();
                                    }
                                    break;
                                case 1:
                                    Settings.Sorting.Set(ItemsList.this, "rating");
                                    if (!before.equals("rating")) {

                                        arr = new ArrayList<String>();
                                        uri = ROOT_URI;
                                        isNew = true;
                                        preLast = 0;
                                        PAGE = 1;
                                        GetIt();
                                    }
                                    break;
                                case 2:
                                    Settings.Sorting.Set(ItemsList.this, "news_read");
                                    if (!before.equals("news_read")) {

                                        arr = new ArrayList<String>();
                                        uri = ROOT_URI;
                                        isNew = true;
                                        preLast = 0;
                                        PAGE = 1;
                                        GetIt();
                                    }
                                    break;
                                case 3:
                                    Settings.Sorting.Set(ItemsList.this, "comm_num");
                                    if (!before.equals("comm_num")) {

                                        arr = new ArrayList<String>();
                                        uri = ROOT_URI;
                                        isNew = true;
                                        preLast = 0;
                                        PAGE = 1;
                                        GetIt();
                                    }
                                    break;
                                case 4:
                                    Settings.Sorting.Set(ItemsList.this, "title");
                                    if (!before.equals("title")) {
                                        arr = new ArrayList<String>();
                                        uri = ROOT_URI;
                                        isNew = true;
                                        preLast = 0;
                                        PAGE = 1;
                                        GetIt();
                                    }
                                    break;
                            }
                        }
                    }).show();
        }


        if (id == R.id.action_genres){
            // Genres exist only for sections 1, 2 and 4, each with its own title array and a link
            // array indexed the same way. Other categories open no dialog.
            if (CATEGORY == 1){
                new MaterialDialog.Builder(this)
                        .title(R.string.menu_genres)
                        .items(R.array.film_genres)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // The genre link becomes ROOT_URI, so further pages and sort
                                // changes stay within the genre.
                                uri = Domen.GET(ItemsList.this) + getResources().getStringArray(R.array.films_genres_links)[position];
                                ROOT_URI = uri;
                                arr = new ArrayList<String>();
                                items_uri = new ArrayList<String>();
                                PAGE = 1;
                                GetIt();
                                isNew = true;
                                preLast = 0;
                            }
                        }).show();
            }

            if (CATEGORY == 2){
                new MaterialDialog.Builder(this)
                        .title(R.string.menu_genres)
                        .items(R.array.serial_genres)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                uri = Domen.GET(ItemsList.this) + getResources().getStringArray(R.array.serials_genres_links)[position];
                                ROOT_URI = uri;
                                arr = new ArrayList<String>();
                                items_uri = new ArrayList<String>();
                                PAGE = 1;
                                GetIt();
                                isNew = true;
                                preLast = 0;
                            }
                        }).show();
            }

            if (CATEGORY == 4){
                new MaterialDialog.Builder(this)
                        .title(R.string.menu_genres)
                        .items(R.array.anime_genres)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                uri = Domen.GET(ItemsList.this) + getResources().getStringArray(R.array.anime_genres_links)[position];
                                ROOT_URI = uri;
                                arr = new ArrayList<String>();
                                items_uri = new ArrayList<String>();
                                PAGE = 1;
                                GetIt();
                                isNew = true;
                                preLast = 0;
                            }
                        }).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Видимость пунктов меню в зависимости от категории
        if ((CATEGORY == 0) | (CATEGORY == 3) | (CATEGORY == 5) | (CATEGORY == 6) | (CATEGORY == 8)){
            // Menu items are addressed by their position in R.menu.items. Item 0 is hidden for
            // categories 0, 3, 5, 6 and 8, and item 1 for 6 and 8.
            menu.getItem(0).setVisible(false);
        }
        else {
            menu.getItem(0).setVisible(true);
        }


        if ((CATEGORY == 6)|((CATEGORY == 8))){
            menu.getItem(1).setVisible(false);
        }
        else {
            menu.getItem(1).setVisible(true);
        }

        // Item 2 is changed only here. For category 7 it is the only item shown; otherwise it
        // keeps the visibility given in the menu resource.
        if (CATEGORY == 7){
            menu.getItem(2).setVisible(true);
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this activity, and returning true marks the navigation as handled.
        finish();
        return true;
    }
}
