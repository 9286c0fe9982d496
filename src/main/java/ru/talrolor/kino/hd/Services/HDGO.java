/*
 * Loads a title's listing from a remote API, keyed by the id in the launching intent, and steps
 * through it one request at a time. onCreate builds the first address into URI and ROOT_URI and
 * calls Get. Get enqueues the request with OkHttp and passes the body to Parse on the UI thread.
 * Parse either fills the shared list or starts playback. List clicks build the next address from
 * ROOT_URI and call Get again, and the page flags decide what a click or a back press means. A
 * failed request, an unreadable body or an "error" result closes the screen with a short message.
 */
package ru.talrolor.kino.hd.Services;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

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
 * Screen that walks a title's listing by kinopoisk id: each response's "type" decides whether it
 * shows seasons, shows episodes or plays a file. All state is static, so it is shared with any
 * other instance of this screen; onCreate resets the page flags for each opening.
 */
public class HDGO extends AppCompatActivity {

    /**
     * One list view serves both the season page and the episode page; only its adapter is swapped.
     */
    ListView listView;

    //request addresses and video title
    private static String TITLE = "";
    /**
     * Address of the next request. Get reads it, so every caller sets it before calling Get.
     */
    private static String URI = "";
    /**
     * The first address, which already carries the id query. Season and episode requests append
     * "&type=..." parameters to it, so it must keep that query string.
     */
    private static String ROOT_URI = "";
    /**
     * Title passed to the player. For a series it gets a season x episode suffix before the file
     * reply arrives.
     */
    private static String VIDEO_TITLE;

    ///kinopoisk id
    private static String KPID;

    //variable for add streamurl from json to this array
    private static ArrayList<String> URIS;
    //variable for add season numbers to this array
    private static ArrayList<String> SEASONS;
    //variable for add season names to this array
    private static ArrayList<String> S_TITLES;
    //variable for add episode numbers to this array
    private static ArrayList<String> EPISODES;

    //variale for save season number
    private static String SELECTED_SEASON;

    //variable for check page
    //variable indicate that current page is episodes
    private static boolean isEpisode = false;

    //variable indicate that current page is season
    private static boolean isSeason = false;

    /**
     * True while the episode page is shown. Back and up use it to return to the season list
     * instead of closing. A played file closes the screen only when it is false.
     */
    private static boolean hasEpisodes = false;

    //loading
    private static RelativeLayout loadingLayout;

    //data download
    private OkHttpClient client = new OkHttpClient();

    /**
     * Shows the loading layer and sends URI asynchronously. OkHttp runs the callbacks on a
     * background thread, so each outcome is posted back with runOnUiThread before any view is
     * touched. A network failure or a non-2xx status shows a message and closes the screen.
     */
    public void Get() {
        loadingLayout.setVisibility(View.VISIBLE);
        Request request = new Request.Builder()
                .url(URI)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HDGO.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                        // Calling the base implementation directly skips this class's back
                        // override, so the screen closes even while episodes are listed.
                        HDGO.super.onBackPressed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // isSuccessful is true only for 2xx codes. Any other status takes the error branch
                // without reading the body.
                if (response.isSuccessful()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Parse catches its own errors; a body that fails to read closes
                                // the screen with the message, as a failed request does.
                                Parse(response.body().string());
                            }catch (Exception e){
                                Toast.makeText(HDGO.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                                HDGO.super.onBackPressed();
                            }
                        }
                    });
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //show err mess
                            Toast.makeText(HDGO.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                            HDGO.super.onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the loading layer first, so it never stays up once a reply is handled. It then checks
     * "result" and dispatches on "type". All exceptions are swallowed, so a reply that fails to
     * parse leaves the current list as it was.
     */
    public void Parse(String json) {
        //hide loading indicator
        loadingLayout.setVisibility(View.GONE);
        //check for json error
        boolean isnoerr = true;
        JSONObject object = null;
        try {
            object = new JSONObject(json);
            // A reply without a "result" key throws here into the empty catch. isnoerr then stays
            // true, so the type dispatch below still runs.
            String err = object.getString("result");
            if (err.equals("error")){
                //exit and show error mess
                isnoerr = false;
                //show err mess
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HDGO.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                        HDGO.super.onBackPressed();
                    }
                });
            }
        }
        catch (Exception e){

        }
        try {
            //start parse only if  no error
            if (isnoerr) {
                //получаем тип
                String type = object.getString("type");
                // ответ со ссылками на файл
                if (type.equals("file")) {
                    //инициализируем массив ссылок
                    URIS = new ArrayList<String>();
                    //инициализируем массив качеств
                    ArrayList<String> qualities = new ArrayList<>();
                    // Each entry pairs a "uri" with a "quality" at the same index. This lets the
                    // dialog row number pick the matching address from URIS.
                    JSONArray jsonArray = object.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        //uri
                        String uri = jsonObject.getString("uri");
                        //качества
                        String quality = jsonObject.getString("quality");
                        //add to ararys
                        URIS.add(uri);
                        qualities.add(quality);
                    }
                    //check the settings
                    switch (Settings.Quality.GetQuality(HDGO.this)){
                        case "0":
                            new MaterialDialog.Builder(HDGO.this)
                                    .items(qualities)
                                    .title(R.string.mw_choose_quality)
                                    .cancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // When the file belongs to a film there is nothing
                                            // left to show, so cancelling closes the screen. From
                                            // an episode list the screen stays, so another episode
                                            // can be picked.
                                            if (!hasEpisodes) {
                                                HDGO.super.onBackPressed();
                                            }
                                        }
                                    })
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            VideoLauncher.Launch(HDGO.this, URIS.get(which), VIDEO_TITLE, null, "0");
                                            if (!hasEpisodes) {
                                                HDGO.super.onBackPressed();
                                            }
                                        }
                                    }).show();
                            break;
                        case "1":
                            VideoLauncher.Launch(HDGO.this, URIS.get(0), VIDEO_TITLE, null, "0");
                            if (!hasEpisodes) {
                                HDGO.super.onBackPressed();
                            }
                            break;
                        case "2":
                            VideoLauncher.Launch(HDGO.this, URIS.get(URIS.size() -1), VIDEO_TITLE, null, "0");
                            if (!hasEpisodes) {
                                HDGO.super.onBackPressed();
                            }
                            break;
                    }
                }
                else {
                    // Seasons page: isSeason makes a tap request that season's episodes.
                    // hasEpisodes false makes back close the screen.
                    if (type.equals("seasons")) {
                        //define current page
                        isEpisode = false;
                        isSeason = true;
                        hasEpisodes = false;
                        try {
                            //инициализируем массив сезонов
                            SEASONS = new ArrayList<String>();
                            //инициализируем массив названий сезонов
                            S_TITLES = new ArrayList<>();
                            JSONArray jsonArray = object.getJSONArray("response");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                //сезон
                                String season = jsonObject.getString("season");
                                //название
                                String title = jsonObject.getString("title");
                                //add to arrays
                                SEASONS.add(season);
                                S_TITLES.add(title);
                            }
                            //update custom title
                            setTitle(getString(R.string.mw_choos_season));
                            // S_TITLES is what the user sees. SEASONS holds the numbers at the
                            // same indexes, and the click handler uses them to build the episodes
                            // request.
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, S_TITLES);
                            //устанавливаем адаптер
                            listView.setAdapter(arrayAdapter);
                        } catch (Exception e) {

                        }
                    }
                    else {
                        if (type.equals("episodes")) {
                            //define current page
                            isSeason = false;
                            isEpisode = true;
                            // hasEpisodes true lets back rebuild the season list from S_TITLES
                            // without a new request.
                            hasEpisodes = true;
                            try {
                                //инициализируем массив эпизодов
                                EPISODES = new ArrayList<String>();
                                //инициализируем массив названий эпизодов
                                ArrayList<String> EPISODES_Titles = new ArrayList<>();
                                JSONArray jsonArray = object.getJSONArray("response");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    //эпизод
                                    String episode = jsonObject.getString("episode");
                                    //название
                                    String title = jsonObject.getString("title");
                                    //add to arrays
                                    EPISODES.add(episode);
                                    EPISODES_Titles.add(title);
                                }
                                //update custom title
                                setTitle(getString(R.string.mw_choose_episode));
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, EPISODES_Titles);
                                //устанавливаем адаптер
                                listView.setAdapter(arrayAdapter);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        }
        catch (Exception e){

        }
    }

    //back navigation
    @Override
    public void onBackPressed() {
        // On the episode page, back redraws the seasons kept in S_TITLES and restores the season
        // flags rather than closing. This relies on a seasons reply having been parsed earlier.
        if (!hasEpisodes) {
            super.onBackPressed();
        }
        else {
            //update custom title
            setTitle(getString(R.string.mw_choos_season));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,S_TITLES);
            //устанавливаем адаптер
            listView.setAdapter(arrayAdapter);
            isSeason = true;
            isEpisode = false;
            hasEpisodes = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views inflate with it. A value
        // containing neither "White" nor "Dark" keeps the manifest theme.
        if (Settings.Theme.GetTheme(HDGO.this).contains("White")) {
            setTheme(R.style.AppTheme);
        }
        else {
            if (Settings.Theme.GetTheme(HDGO.this).contains("Dark")) {
                setTheme(R.style.AppDarkTheme_actionBar);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdgo);
        // The up arrow is routed to onSupportNavigateUp, which mirrors onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //ads
        AdView adView;
        adView = (AdView) findViewById(R.id.hdgo1_ads);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
        adView.loadAd(new AdRequest.Builder().build());
////////////init
        loadingLayout = (RelativeLayout) findViewById(R.id.hdgo12_loading);
        //главная страница
        listView = (ListView) findViewById(R.id.hdgo_list_view);
        // The page flags decide what a tap means. When neither flag is set, for example while a
        // request is loading, a tap does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //проверяем текущую страницу
                if (isSeason) {
                    //оплучаем сезон
                    String checked_season = SEASONS.get(position);
                    //save select season
                    SELECTED_SEASON = checked_season;
                    //обновляем адрес
                    URI = ROOT_URI + "&type=e&season=" + checked_season;
                    // Get is asynchronous, so isSeason is cleared right away. Further taps on the
                    // old season rows are then ignored until the episodes reply sets the page.
                    Get();
                    isSeason = false;
                }
                else {
                    if (isEpisode) {
                        //оплучаем выбранный эпизод
                        String episode = EPISODES.get(position);
                        //обновляем адрес
                        URI = ROOT_URI + "&type=f&season=" + SELECTED_SEASON + "&episodes=" + episode;
                        Get();
                        // This runs before the reply is parsed, because that work is posted to the
                        // UI thread after this handler returns. The number is the row plus one,
                        // not the episode string. Title "Show", season 2, third row gives "Show
                        // (2x3)".
                        VIDEO_TITLE = TITLE + " (" + SELECTED_SEASON + "x" + (position + 1) + ")";
                    }
                }
            }
        });
        //получаем параметры запуска
        Bundle extras = getIntent().getExtras();
        //название фильма
        TITLE = extras.getString("t");
        VIDEO_TITLE = TITLE;
        setTitle(TITLE);
        //kpid
        KPID = extras.getString("k");
        // The static page flags outlive earlier instances, so they are reset for each opening.
        isSeason = false;
        isEpisode = false;
        hasEpisodes = false;
        //запускаем парсер
        URI = "http://api.example/api/khd/hdgo.php?kpid=" + KPID;
        // Kept unchanged so that every later address is built from the base query, not from the
        // previous request's address.
        ROOT_URI = URI;
        Get();
    }

    //support back navigation
    @Override
    public boolean onSupportNavigateUp() {
        // Same steps as onBackPressed. Returning true marks the up action as handled.
        if (!hasEpisodes) {
            super.onBackPressed();
        }
        else {
            //update custom title
            setTitle(getString(R.string.mw_choos_season));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,S_TITLES);
            //устанавливаем адаптер
            listView.setAdapter(arrayAdapter);
            isSeason = true;
            isEpisode = false;
            hasEpisodes = false;
        }
        return true;
    }

}
