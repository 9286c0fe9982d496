/*
 * Searches the site by a typed query and shows the results in a list view and a grid view at once,
 * loading further pages as either view is scrolled to its end. The editor action sets Query and
 * ROOT_URI and calls Search, which resets paging and calls GetIt. GetIt fetches uri with Ion and
 * passes the html to Parse, which cuts it into item blocks and rebuilds both adapters. ITEMS_ARRAY
 * and ITEMS_URI are parallel: the adapters get the item html, and the click handlers open
 * new_profile with the link at the same position. PAGE, haveNext, isNew and preLast are shared by
 * both scroll listeners and steer the paging.
 */
package net.pellato.Views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fedorvlasov.lazylist.MemoryCache;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

import net.pellato.Adapters.Items;
import net.pellato.Adapters.ItemsGrid;
import net.pellato.Helpers.Domain;

import okhttp3.OkHttpClient;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class new_search extends AppCompatActivity {
    MaterialDialog loadingDialog;
    //--------------конфиг
    String Query;

    //--------------Линк для поиска и пагинации

    String ROOT_URI;
    /**
     * Page number of the last request. Page 1 is ROOT_URI + Query, and page N above 1 is ROOT_URI
     * + Query + "/page/N/", so query abc at page 2 loads ROOT_URI + "abc/page/2/".
     */
    int PAGE = 1;

    //--------------переменные для других настроек

    private final OkHttpClient client = new OkHttpClient();
    /**
     * The address GetIt loads. Search sets it for page 1 and the scroll listeners set it for later
     * pages.
     */
    String uri;
    /**
     * Parse sets this from the presence of the next-page div, and the scroll listeners request
     * another page only while it is true.
     */
    boolean haveNext = false;
    /**
     * True for a fresh search, which makes GetIt empty both lists and Parse skip restoring the
     * scroll position. False while a page is being appended.
     */
    boolean isNew = true;


    //--------------containers
    RelativeLayout notFoundPanel;

    //--------------Контейнер для списка
    ListView lst;
    GridView grd;
    /**
     * Item html and item link are added in pairs, so index i of one matches index i of the other
     * and the adapter row i.
     */
    private ArrayList<String> ITEMS_ARRAY;
    private ArrayList<String> ITEMS_URI;

    /**
     * The totalItemCount at which the end of the view was last checked. The scroll listeners
     * compare against it so they do not fire again while the view rests at the same end.
     */
    int preLast;

    RelativeLayout resultsPanel;
    TabLayout tabs;

    /**
     * With isNew, fresh lists are made before the request so new results do not mix with old ones.
     * The dialog is dismissed whether the request succeeds or fails; on failure only the not-found
     * panel is shown and the lists keep their contents.
     */
    private void GetIt(){
        if (isNew){
            ITEMS_URI=new ArrayList<>();
            ITEMS_ARRAY=new ArrayList<>();
        }
        loadingDialog.show();
        Ion.with(this)
                .load(uri)
                .noCache()
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (e == null){
                            Parse(result.getResult());
                        }else{
                            notFoundPanel.setVisibility(View.VISIBLE);
                        }
                        loadingDialog.dismiss();
                    }
                });
    }
    private void Parse(String html){
        // A page that carries the error title counts as no results; otherwise the panel is hidden
        // and the page is parsed.
        if (html.contains("<p class=\"title-block\">Внимание! Обнаружена ошибка</p>")){notFoundPanel.setVisibility(View.VISIBLE);}else{notFoundPanel.setVisibility(View.GONE);

            //Проверка Next
            if (html.contains("<div class=\"next\">")){
                haveNext=true;
            }else {
                haveNext=false;
            }


            // Everything up to the adapter swap sits inside this try. A throw anywhere in the loop
            // therefore leaves both views on their previous adapters, while items already added in
            // this call stay in the lists. The catch logs only the top stack frame.
            try {
                while (html.contains("<div class=\"poster\">")) {



                    //Обрезка элемента
                    String ITEM_IN = html.substring(html.indexOf("<div class=\"poster\">"));
                    // An item runs from its poster div to the next clearfix div, and html continues
                    // from there. If there is no clearfix, substring(-1) throws and parsing stops
                    // in the catch.
                    int itemEnd = ITEM_IN.indexOf("<div class=\"clearfix\">");
                    String rest = ITEM_IN.substring(itemEnd);
                    ITEM_IN = ITEM_IN.substring(0,itemEnd);
                    html = rest;


                    //Получение ссылки на страницу
                    String itemUri = ITEM_IN.substring(ITEM_IN.indexOf("<a href=\"") + 9);
                    // 9 is the length of <a href=", so itemUri is the first link in the item.
                    itemUri = itemUri.substring(0, itemUri.indexOf("\""));

                    // With the CAMRip setting on, items tagged CAMRip are skipped. The html and
                    // the link are left out together, so the lists stay parallel.
                    if (Settings.CAMRIP_SETTINGS.get(this)){

                        if (ITEM_IN.contains("<span class=\"li link-cat\">CAMRip</span>")){

                        }else {
                            ITEMS_ARRAY.add(ITEM_IN);
                            ITEMS_URI.add(itemUri);
                        }

                    }else {

                        ITEMS_ARRAY.add(ITEM_IN);
                        ITEMS_URI.add(itemUri);
                    }

                }

                // Both adapters are rebuilt from all items gathered so far, not just from this
                // page.
                final String[] itemsHtml = ITEMS_ARRAY.toArray(new String[ITEMS_ARRAY.size()]);

                // Scroll states are saved before the new adapters replace the old ones and are
                // restored only when appending. Paging therefore keeps the user's position, while
                // a new search starts at the top.
                Parcelable state = lst.onSaveInstanceState();
                Parcelable stateGrid = grd.onSaveInstanceState();

                Items items = new Items(this, itemsHtml);
                ItemsGrid itemsGrid = new ItemsGrid(this, itemsHtml);


                grd.setAdapter(itemsGrid);
                lst.setAdapter(items);
                if (!isNew){
                    lst.onRestoreInstanceState(state);
                    grd.onRestoreInstanceState(stateGrid);
                }

            }catch (Exception x){
                Log.e("EX", x.getStackTrace()[0].toString());

            }
        }
    }
    /**
     * A query of ab is refused with a toast. A query of abc resets preLast to 0 and PAGE to 1,
     * then loads ROOT_URI + "abc".
     */
    private void Search(){
        if (Query.length() <= 2){
            Toast.makeText(this, R.string.minimun_query_error, Toast.LENGTH_SHORT).show();
        }else {

            preLast = 0;
            PAGE = 1;
            uri = ROOT_URI + Query;
            isNew = true;
            GetIt();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (Settings.Theme.GetTheme(this).contains("White")){
            this.setTheme(R.style.AppTheme);
        }else if (Settings.Theme.GetTheme(this).contains("Dark")){
            this.setTheme(R.style.AppDarkTheme_actionBar);
        }



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search);
        // The title and the action bar are hidden because the screen has its own query field.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().hide();

        loadingDialog = new MaterialDialog.Builder(this)
                .progress(true,0)
                .progressIndeterminateStyle(true)
                .content(R.string.searching_activated)
                .build();

        // The lists exist before the first search, so they are never null.
        ITEMS_ARRAY = new ArrayList<>();
        ITEMS_URI = new ArrayList<>();

        notFoundPanel = (RelativeLayout) findViewById(R.id.new_search_results_not_found_material);
        resultsPanel = (RelativeLayout) findViewById(R.id.new_search_results);

        // The query field searches on the keyboard's search action: page 1 is ROOT_URI + Query.
        ((EditText) findViewById(R.id.new_search_query)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // The address needs the query encoded; a short one stays as typed, so that Search()
                // refuses it by the length the user typed.
                String text = textView.getText().toString().trim();
                Query = text.length() <= 2 ? text : Uri.encode(text);
                ROOT_URI = Domain.Get() + "/search/";
                Search();
                return true;
            }
        });

        lst = (ListView) findViewById(R.id.new_search_results_list_view);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // ITEMS_URI.get(i) matches row i because the adapters are built from ITEMS_ARRAY,
                // which is filled in step with it.
                String itemUri = ITEMS_URI.get(i);
                Intent intent = new Intent(new_search.this, new_profile.class);
                intent.putExtra("u",itemUri);
                startActivity(intent);
            }
        });
        lst.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the list's own id acts, so this listener does nothing for any other view.
                switch( view.getId() ) {

                    case R.id.new_search_results_list_view:

                        // lastItem equals totalItemCount when the last row is visible: first 10
                        // and visible 10 with total 20 give 20 == 20. onScroll fires many times at
                        // the bottom, and preLast = 20 stops further requests until the total
                        // grows. An empty view gives 0 == 0, but preLast is 0 then, so nothing is
                        // requested.
                        final int lastItem = firstVisibleItem + visibleItemCount;

                        if(lastItem == totalItemCount) {
                            if(preLast!=lastItem) {
                                if (haveNext){
                                    isNew = false;
                                    loadingDialog.show();
                                    PAGE = PAGE+1;
                                    uri = ROOT_URI + Query + "/page/" + PAGE + "/";
                                    GetIt();
                                }


                                // preLast is recorded even when there is no next page, so each end
                                // of the results is checked once per total.
                                preLast = lastItem;
                            }
                        }
                }
            }
        });
        grd = (GridView) findViewById(R.id.grid_search_view);
        grd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                String itemUri = ITEMS_URI.get(i);
                Intent intent = new Intent(new_search.this, new_profile.class);
                intent.putExtra("u",itemUri);
                startActivity(intent);
            }
        });
        // Same paging as the list listener, sharing PAGE, preLast and haveNext, so reaching the
        // end of either view loads the next page for both.
        grd.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                switch( view.getId() ) {

                    case R.id.grid_search_view:

                        final int lastItem = firstVisibleItem + visibleItemCount;

                        if(lastItem == totalItemCount) {
                            if(preLast!=lastItem) {
                                if (haveNext){
                                    isNew = false;
                                    loadingDialog.show();
                                    PAGE = PAGE+1;
                                    uri = ROOT_URI + Query + "/page/" + PAGE + "/";
                                    GetIt();
                                }

                                preLast = lastItem;
                            }
                        }
                }
            }
        });

        // One of the two stored values shows the list and the other shows the grid. Any other
        // value leaves both views as the layout sets them.
        switch (Settings.DEFAULT_NEW_LIST_TYPE.get(this)){
            case "Таблица":
                grd.setVisibility(View.GONE);
                lst.setVisibility(View.VISIBLE);
                break;
            case "Сетка":
                grd.setVisibility(View.VISIBLE);
                lst.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        //Табы
        tabs = (TabLayout) findViewById(R.id.new_material_search_tabs);
        // Only tab 0 shows the results panel. Tabs 1 to 3 hide it and show a toast instead of
        // searching.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()){
                    case 0:
                        resultsPanel.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        resultsPanel.setVisibility(View.GONE);
                        Toast.makeText(new_search.this, "Поиск по актерам будет на следующих версиях", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        resultsPanel.setVisibility(View.GONE);
                        Toast.makeText(new_search.this, "Поиск по режиссерам будет на следующих версиях", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        resultsPanel.setVisibility(View.GONE);
                        Toast.makeText(new_search.this, "Поиск по КиноПоиск будет на следующих версиях", Toast.LENGTH_SHORT).show();
                        break;
                    default:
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
    @Override
    public void onStart() {
        super.onStart();
        MemoryCache.checkCache(this);
    }
}
