/*
 * Activity that finds a film or series on a streaming site and plays it through VideoLauncher. It
 * follows a chain of requests: Search (a POST, or skipped when a "live" extra supplies the page
 * path) leads to Get, which scrapes the player iframe address. GetIframe then either hands a file
 * list straight to Files or loads a JSON playlist for Playlist. Playlist and the item click
 * listener use the shared fields array, SEASONS, EPISODE_FILES and the WITH_SEASONS, isSeason and
 * hasEpisodes flags to switch the single ListView between seasons, episodes and a flat episode
 * list. Watched episodes are stored through Sql.Seasons under "of_" plus FILM_ID and shown with an
 * eye prefix.
 */
package com.pellato.filmix.Services;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fedorvlasov.lazylist.MemoryCache;
import com.pellato.filmix.Helpers.Domain;
import com.pellato.filmix.Helpers.IonReset;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talrolor.kino.hd.Extensions.VideoLauncher;
import ru.talrolor.kino.hd.Helpers.AnyHelper;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.Helpers.Sql;
import ru.talrolor.kino.hd.R;

public class Onlainfilm extends AppCompatActivity {

    /**
     * Static default, replaced in onCreate by Domain.Onlainfilm before any request is built from
     * it.
     */
    private static String DOMAIN = "http://onlainfilm.club";
    private static String FILM_TITLE = "Железный человек 3";
    /**
     * Set only in GetIframe from the iframe's filmid query parameter, so it stays null until that
     * step runs. It keys the watched marks and is passed to VideoLauncher.activityResult.
     */
    private String FILM_ID;
    /**
     * Written on every play click as "of_<FILM_ID>s<season>e<episode>" with zero-based indexes,
     * e.g. FILM_ID "55", season 0, row 2 gives "of_55s0e2".
     */
    private static String FID;
    /**
     * Passed as the last argument of every VideoLauncher.Launch call in this class; nothing here
     * changes it from "0".
     */
    private String ID = "0";
    /**
     * Read only by the automatic launches in the bracketed-quality branch of Files; the quality
     * dialog there uses the file name, and the comma-list branch uses FILM_TITLE.
     */
    private static String PLAYER_TITLE;
    /**
     * One indeterminate progress dialog reused by every request: its text is set before show and
     * it is dismissed at the start of each callback.
     */
    MaterialDialog md;
    ListView lst;
    /**
     * Labels of the top-level list: "N - Сезон" items when the playlist has seasons, otherwise
     * episode labels, possibly eye-prefixed.
     */
    private ArrayList<String> SEASONS;
    /**
     * True when the first playlist item has its own nested "playlist", i.e. items are seasons
     * rather than episodes.
     */
    private boolean WITH_SEASONS;
    /**
     * True only while a season's episode list is on screen; back and up then return to the season
     * list instead of closing.
     */
    private boolean hasEpisodes;
    /**
     * Zero-based season index, used in watched keys and, plus one, in the player title.
     */
    private static int SELECTED_SEASON;
    /**
     * Top-level "playlist" JSON array; each item is either a season with a nested "playlist" or an
     * episode with a "file".
     */
    private JSONArray array;
    /**
     * Files of the selected season in list order, so an episode row's position indexes it
     * directly.
     */
    private static ArrayList<String> EPISODE_FILES = new ArrayList<>();
    /**
     * True while the list shows seasons, so a click opens that season's episodes instead of
     * playing.
     */
    private boolean isSeason = false;
    /**
     * Set to false when the player page carries a direct file list and to true when it carries a
     * playlist URL.
     */
    private boolean SERIAL;
    /**
     * Counter for onActivityResult, cycling 0, 1, 2 while episodes are shown.
     */
    private int CACHE_ITEMS_COUNT = 0;

    /**
     * Leaves the activity unless an episode list is shown; in that case it rebuilds the season
     * list from SEASONS and restores the season-mode flags.
     */
    @Override
    public void onBackPressed() {
        if (!hasEpisodes) {
            super.onBackPressed();
        } else {
            setTitle(getString(R.string.mw_choos_season));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, SEASONS);
            lst.setAdapter(adapter);
            hasEpisodes = false;
            isSeason = true;
        }
    }

    /**
     * Passes the result to VideoLauncher, then clears MemoryCache. In the episode list the counter
     * makes this happen once per three returns: count 0 clears and becomes 1, then 1 becomes 2,
     * then 2 resets to 0 without clearing. Outside it, every return clears with true.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        VideoLauncher.activityResult(requestCode, resultCode, data, FILM_ID);
        if (hasEpisodes){
            if (CACHE_ITEMS_COUNT==0){
                MemoryCache.ClearCache(this,false);
                CACHE_ITEMS_COUNT++;
            } else if (CACHE_ITEMS_COUNT==2){
                CACHE_ITEMS_COUNT = 0;
            } else {
                CACHE_ITEMS_COUNT++;
            }
        } else {
            MemoryCache.ClearCache(this,true);
        }
    }
    /**
     * Sets the theme from settings before super.onCreate and setContentView so the inflated views
     * use it; a theme name containing neither "White" nor "Dark" keeps the manifest theme.
     */
    protected void onCreate(Bundle savedInstanceState) {

        if (Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlainfilm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reset so the three-step cache cycle in onActivityResult starts fresh for each new
        // activity.
        CACHE_ITEMS_COUNT = 0;
        DOMAIN = Domain.Onlainfilm(this);

        md = new MaterialDialog.Builder(this)
                .progress(true,0)
                .progressIndeterminateStyle(true)
                .build();

        lst = findViewById(R.id.onlainfilm_list_view);
        SEASONS = new ArrayList<>();
        array = new JSONArray();
        WITH_SEASONS = false;
        hasEpisodes = false;
        isSeason = false;
        // The "t" extra is the title used both as the search query and as the player title.
        FILM_TITLE = getIntent().getExtras().getString("t");
        PLAYER_TITLE = FILM_TITLE;
        getSupportActionBar().setSubtitle(FILM_TITLE);
        setTitle(getString(R.string.video_from_onlainfilm));

        // One listener serves three list modes: season rows open an episode list, episode rows
        // play that episode, and rows of a flat playlist play directly from array.
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                if (WITH_SEASONS){
                    if (isSeason){

                        SELECTED_SEASON = position;
                        ArrayList<String> epis = new ArrayList<>();
                        // Replaced rather than cleared so its indexes match the rows of the new
                        // episode adapter.
                        EPISODE_FILES = new ArrayList<>();
                        try {
                            JSONArray episodes = array.getJSONObject(position).getJSONArray("playlist");
                            for (int i = 0; episodes.length()>i;i++){
                                EPISODE_FILES.add(episodes.getJSONObject(i).getString("file"));
                                // Labels are one-based while watched keys are zero-based: i = 0
                                // shows "1 - Серия" and is looked up as episode "0".
                                String label = String.format("%d - Серия",i+1);
                                if (Sql.Seasons.get("of_" + FILM_ID, Integer.toString(SELECTED_SEASON), Integer.toString(i))){
                                    label = getResources().getString(R.string.eye) + " " + label;
                                }
                                epis.add(label);
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(Onlainfilm.this,
                                    android.R.layout.simple_list_item_1, epis);
                            lst.setAdapter(adapter);
                            setTitle(R.string.mw_choose_episode);
                            isSeason = false;
                            hasEpisodes = true;
                        } catch (Exception e){
                            Toast.makeText(Onlainfilm.this,R.string.error_while_getting_episodes,Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String file = EPISODE_FILES.get(position);
                        // E.g. SELECTED_SEASON 1 and position 4 give "<title> (2x5)".
                        PLAYER_TITLE = String.format("%s (%dx%d)",FILM_TITLE,SELECTED_SEASON+1,position+1);
                        Files(file);
                        FID = String.format("of_%ss%de%d",FILM_ID,SELECTED_SEASON,position);
                        // Stores the watched mark only if not already present, avoiding duplicate
                        // rows.
                        if (!Sql.Seasons.get("of_" + FILM_ID, Integer.toString(SELECTED_SEASON), Integer.toString(position))){
                            Sql.Seasons.set("of_" + FILM_ID, Integer.toString(SELECTED_SEASON), Integer.toString(position));
                        }
                        // Marks the tapped row in place instead of rebuilding the adapter; the
                        // startsWith check keeps a second tap from adding another eye. The cast
                        // relies on AppCompat inflating simple_list_item_1 as AppCompatTextView.
                        AppCompatTextView textView = (AppCompatTextView) view;
                        String text = textView.getText().toString();
                        if (!text.startsWith(getString(R.string.eye))) {
                            text = String.format("%s %s", getString(R.string.eye), textView.getText());
                            textView.setText(text);
                        }
                    }
                } else {
                    // A flat playlist is treated as season 0, matching the keys Playlist reads
                    // when it marks watched rows.
                    try {
                        FID = String.format("of_%ss%de%d",FILM_ID,0,position);
                        if (!Sql.Seasons.get("of_" + FILM_ID, Integer.toString(0), Integer.toString(position))){
                            Sql.Seasons.set("of_" + FILM_ID, Integer.toString(0), Integer.toString(position));
                        }
                        AppCompatTextView textView = (AppCompatTextView) view;
                        String text = textView.getText().toString();
                        if (!text.startsWith(getString(R.string.eye))) {
                            text = String.format("%s %s", getString(R.string.eye), textView.getText());
                            textView.setText(text);
                        }
                        // The watched mark and row label are updated before the file is read, so
                        // they stay set even if reading "file" throws.
                        JSONObject object = array.getJSONObject(position);
                        String file = object.getString("file");
                        Files(file);
                    } catch (Exception e){
                        Toast.makeText(Onlainfilm.this,R.string.error_while_getting_file,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // With a "live" extra the search is skipped and the "u" extra is used as a page path
        // appended to DOMAIN in Get.
        if (getIntent().hasExtra("live")) { Get(getIntent().getExtras().getString("u")); }
        else { Search(); }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, including returns from the player, after onActivityResult.
        MemoryCache.checkCache(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (!hasEpisodes) {
            super.onBackPressed();
        } else {
            setTitle(getString(R.string.mw_choos_season));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, SEASONS);
            lst.setAdapter(adapter);
            hasEpisodes = false;
            isSeason = true;
        }
        return true;
    }

    /**
     * Loads DOMAIN plus the page path, cuts out the src of the first "extra-player" iframe and
     * passes it to GetIframe with the page path as referer. Every failure shows a toast and
     * finishes the activity.
     */
    private void Get(String url){
        md.setContent(R.string.getting_data);
        md.show();
        final String uri = url;
        Ion.with(this)
                .load(String.format("%s%s", DOMAIN, uri))
                .noCache()
                .asString()
                .withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, com.koushikdutta.ion.Response<String> result) {
                if (md.isShowing()) {
                    md.dismiss();
                }
                if (e==null){
                    String page = result.getResult();
                    try {
                        final String selector = "<div class=\"extra-player\"><iframe src=\"";
                        int startIndex = page.indexOf(selector);
                        // indexOf returns -1 when the block is absent, which falls to the
                        // not-found branch; a match at index 0 does too.
                        if (startIndex > 0) {
                            String tmp = page.substring(startIndex + selector.length());
                            // The first quote after the selector closes the src attribute, so the
                            // slice is exactly the attribute value.
                            int endIndex = tmp.indexOf("\"");
                            String iframe = tmp.substring(0,endIndex);
                            GetIframe(iframe, uri);
                        } else {
                            Toast.makeText(Onlainfilm.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception ee){
                        Toast.makeText(Onlainfilm.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(Onlainfilm.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
    private void GetIframe(String url,String ref){
        // The src comes from HTML, so "&amp;" must become "&" before Uri can split the query
        // parameters.
        String uri = url.replace("&amp;","&");
        Uri U = Uri.parse(uri);
        // Checked on the raw src; both "pl=1" and "pl=1" after "&amp;" match.
        String pl = url.contains("pl=1") ? "&pl=1" : "";
        String addr = String.format("%s://%s%s?filename=%s%s&filmid=%s",U.getScheme(),U.getHost(),U.getPath(),U.getQueryParameter("filename"), pl, U.getQueryParameter("filmid"));
        // Set before any list is built, since Playlist and the click handler read watched marks
        // with this id.
        FILM_ID = U.getQueryParameter("filmid");
        md.setContent(R.string.parsing_data);
        md.show();
        Ion.with(this)
                .load(addr)
                .noCache()
                .addHeader("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
                .addHeader("Accept-Language","ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4,kk;q=0.2,tg;q=0.2")
                .addHeader("Referer",ref)
                .addHeader("Upgrade-Insecure-Requests","1")
                .userAgent(AnyHelper.RNDUserAgent(this))
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (md.isShowing()) {
                            md.dismiss();
                        }
                        if (e == null) {
                            String page = result.getResult();
                            if (page.contains("var fileurl = \"")) {
                                // single film: comma-separated file list
                                SERIAL = false;
                                int startIndex = page.indexOf("var fileurl = \"");
                                // 15 is the length of the marker `var fileurl = "`, so the slice
                                // starts at the first character of the value.
                                String tmp = page.substring(startIndex + 15);
                                int endIndex = tmp.indexOf("\"");
                                String subs = tmp.substring(0, endIndex);
                                Files(subs);
                            } else if (page.contains("var pl = \"")){
                                // serial: the playlist is loaded from a separate URL
                                SERIAL=true;
                                int startIndex = page.indexOf("var pl = \"");
                                // 10 is the length of the marker `var pl = "`; the value up to the
                                // next quote is the playlist URL.
                                String tmp = page.substring(startIndex + 10);
                                int endIndex = tmp.indexOf("\"");
                                final String URL = tmp.substring(0, endIndex);

                                md.setContent(R.string.parsing_plalist);
                                md.show();

                                // Second nested request: the playlist URL is loaded without
                                // noCache or the extra headers used above, and its body goes to
                                // Playlist.
                                Ion.with(Onlainfilm.this)
                                        .load(URL)
                                        .asString()
                                        .withResponse()
                                        .setCallback(new FutureCallback<Response<String>>() {
                                            @Override
                                            public void onCompleted(Exception e, Response<String> result) {
                                                if (md.isShowing()){
                                                    md.dismiss();
                                                }
                                                if (e==null){
                                                    Playlist(result.getResult());
                                                } else {
                                                    Toast.makeText(Onlainfilm.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            }
                                        });
                            } else {
                                Toast.makeText(Onlainfilm.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            Toast.makeText(Onlainfilm.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }
    /**
     * Turns a file string into a playable URL in one of two formats. Either
     * "<server>[q1,q2,...].mp4" expands into one URL per listed quality, or a comma-separated list
     * of full URLs is filtered by their quality suffix. A quality setting of "0" asks the user,
     * "1" plays the first entry, "2" the last, and any other value plays nothing.
     */
    private void Files(String str) {
        String Text = str;
        if (Text.endsWith("].mp4")){
            // "<server>[240,360,...].mp4": qualities listed in brackets

            ArrayList<String> QUALITY = new ArrayList<>();
            final ArrayList<String> A_FILE_URI = new ArrayList<>();
            String server = Text.substring(0,Text.lastIndexOf("["));
            String quals = Text.substring(Text.lastIndexOf("["));
            String qualityList = quals.substring(0,quals.indexOf("]"));

            // Qualities are detected with contains on the bracket list only, so digits in the server
            // part add none. They are added lowest first, so index 0 is the lowest and the last
            // index is the highest.
            if (qualityList.contains("240")){
                QUALITY.add("240p (Низкий)");
                A_FILE_URI.add(server+"240p.mp4");
            }
            if (qualityList.contains("360")){
                QUALITY.add("360p (Средний)");
                A_FILE_URI.add(server+"360p.mp4");
            }
            if (qualityList.contains("480")){
                QUALITY.add("480p (Средний)");
                A_FILE_URI.add(server+"480p.mp4");
            }
            if (qualityList.contains("720")){
                QUALITY.add("720p (Высокий)");
                A_FILE_URI.add(server+"720p.mp4");
            }
            if (qualityList.contains("1080")){
                QUALITY.add("1080p (Высокий)");
                A_FILE_URI.add(server+"1080p.mp4");
            }
            if (qualityList.contains("1440")){
                QUALITY.add("1440p (Высокий)");
                A_FILE_URI.add(server+"1440p.mp4");
            }
            if (qualityList.contains("2160")){
                QUALITY.add("4K (Высокий)");
                A_FILE_URI.add(server+"2160p.mp4");
            }
            // With the list built lowest first, "1" picks the lowest quality found and "2" the
            // highest.
            switch (Settings.Quality.GetQuality(this)) {
                case "0":
                    new MaterialDialog.Builder(this)
                            .title(R.string.mw_choose_quality)
                            .negativeText(R.string.mw_cancel)
                            .items(QUALITY)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    String li = A_FILE_URI.get(which);
                                    // The dialog launch is titled with the last path segment, e.g.
                                    // ".../720p.mp4" gives "720p.mp4", not PLAYER_TITLE.
                                    String title = li.substring(li.lastIndexOf("/")).substring(1);
                                    VideoLauncher.Launch(Onlainfilm.this, li, title, null, ID);
                                }
                            })
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    // Inside an episode list, cancelling only closes the dialog so
                                    // another episode can be picked; otherwise the activity is
                                    // left.
                                    if (!hasEpisodes) {
                                        Onlainfilm.super.onBackPressed();
                                    }
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (!hasEpisodes) {
                                        Onlainfilm.super.onBackPressed();
                                    }
                                }
                            })
                            .cancelable(false)
                            .show();
                            break;
                case "1":
                    VideoLauncher.Launch(this, A_FILE_URI.get(0),PLAYER_TITLE,null, ID);
                    break;
                case "2":
                    VideoLauncher.Launch(this, A_FILE_URI.get(A_FILE_URI.size() - 1),PLAYER_TITLE,null, ID);
                    break;
                default:
                    break;
            }
        } else {
            // Trims one leading and one trailing comma, then collapses runs of two to four commas
            // into one, longest first, so empty entries between URLs disappear.
            if (Text.startsWith(",")){
                Text = Text.substring(1);
            }
            if (Text.endsWith(",")){
                Text = Text.substring(0,Text.length() - 1);
            }
            Text = Text.replace(",,,,",",");
            Text = Text.replace(",,,",",");
            Text = Text.replace(",,",",");
            final ArrayList<String> A_FILE_URI = new ArrayList<>();
            final ArrayList<String> QUALITYS = new ArrayList<>();
            // Only a string with an "mp4," entry is split; anything else is taken as one URL and
            // launched as it is.
            if (Text.contains("mp4,")){
                // The appended comma makes the last entry end with a comma too, so each loop pass
                // cuts off exactly one entry; e.g. "a/360p.mp4,a/720p.mp4" yields both in order.
                String subs = String.format("%s,",Text);
                while (subs.contains(",")) {
                    int position = subs.indexOf(",");
                    String rest = subs.substring(position + 1);
                    String li = subs.substring(0, position);
                    subs = rest;
                    // Only the listed suffixes are kept and they keep the source order, so "1" and
                    // "2" below pick the first and last as given, not sorted; 240p is not
                    // recognized here.
                    if (li.endsWith("360p.mp4")) {
                        A_FILE_URI.add(li);
                        QUALITYS.add("360p (Низкое)");
                    } else if (li.endsWith("480p.mp4")) {
                        A_FILE_URI.add(li);
                        QUALITYS.add("480p (Среднее)");
                    } else if (li.endsWith("720p.mp4")) {
                        A_FILE_URI.add(li);
                        QUALITYS.add("720р (Высокое)");
                    } else if (li.endsWith("1080p.mp4")) {
                        A_FILE_URI.add(li);
                        QUALITYS.add("1080р (Высокое)");
                    } else if (li.endsWith("1440p.mp4")) {
                        A_FILE_URI.add(li);
                        QUALITYS.add("2К (Высокое)");
                    } else if (li.endsWith("2160p.mp4")) {
                        A_FILE_URI.add(li);
                        QUALITYS.add("4К (Высокое)");
                    }
                }

                switch (Settings.Quality.GetQuality(this)) {
                    // Unlike the bracketed branch there is no Cancel button; a cancel finishes the
                    // activity unless an episode list is shown.
                    case "0":new MaterialDialog.Builder(this)
                            .items(QUALITYS)
                            .title(R.string.mw_choose_quality)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    String URL = A_FILE_URI.get(which);
                                    VideoLauncher.Launch(Onlainfilm.this, URL, FILM_TITLE, null, ID);
                                }
                            })
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    if (!hasEpisodes) {
                                        Onlainfilm.this.finish();
                                    }
                                }
                            })
                            .show();
                        break;
                    case "1" :
                        VideoLauncher.Launch(this, A_FILE_URI.get(0),FILM_TITLE,null, ID);
                        break;
                    case "2" :
                        VideoLauncher.Launch(this, A_FILE_URI.get(A_FILE_URI.size()-1),FILM_TITLE,null, ID);
                        break;
                    default: break;
                }
            } else {
                VideoLauncher.Launch(this, Text,FILM_TITLE,null, ID);
            }
        }
    }
    /**
     * Parses {"playlist":[...]} into array, chooses season or flat mode from the first item, and
     * fills SEASONS with season labels or eye-marked episode labels. An empty array makes
     * getJSONObject(0) throw, which, like any parse error, logs, shows a toast and finishes.
     */
    private void Playlist(String Playlist) {
        try {
            JSONObject object = new JSONObject(Playlist);
            array = object.getJSONArray("playlist");

            SEASONS = new ArrayList<>();

            WITH_SEASONS = array.getJSONObject(0).has("playlist");

            for (int i = 0; array.length()>i; i++){
                if (WITH_SEASONS) {
                    SEASONS.add(String.format("%d - Сезон", i+1));
                } else {
                    String label = String.format("%d - Серия",i+1);
                    // Flat episodes are looked up under season "0", the same key the click handler
                    // writes for this mode.
                    if (Sql.Seasons.get("of_" + FILM_ID, Integer.toString(0), Integer.toString(i))){
                        label = String.format("%s %s",getString(R.string.eye),label);
                    }
                    SEASONS.add(label);
                }
            }

            // Sets the mode that the click listener and the back handling read.
            if (WITH_SEASONS){
                setTitle(getString(R.string.mw_choos_season));
                isSeason = true;
            } else {
                setTitle(getString(R.string.mw_choose_episode));
                isSeason = false;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, SEASONS);
            lst.setAdapter(adapter);

        } catch (Exception e){
            Log.e("onlainfilm_playlist_err",e.getMessage() + " / " + FILM_TITLE);
            Toast.makeText(this, R.string.mw_file_is_not_found,Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Clears cookies, then POSTs query=FILM_TITLE and a=2 to DOMAIN + "/load/". It takes the href
     * of the first link after the first "film-view" block as the film page path for Get. No match,
     * or a failed request, shows a toast and finishes.
     */
    private void Search(){
        md.setContent(R.string.searching);
        md.show();
        IonReset.RemoveCookies(this);
        Ion.with(this)
                .load("POST",String.format("%s/load/", DOMAIN))
                .noCache()
                .addHeader("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
                .addHeader("Accept-Language","ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4,kk;q=0.2,tg;q=0.2")
                .addHeader("Cache-Control","max-age=0")
                .addHeader("Origin",DOMAIN)
                .addHeader("Referer",String.format("%s/load/", DOMAIN))
                .addHeader("Upgrade-Insecure-Requests","1")
                .userAgent(AnyHelper.RNDUserAgent(this))
                .setBodyParameter("query", FILM_TITLE)
                .setBodyParameter("a", "2")
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (md.isShowing()){md.dismiss();}
                        if (e==null){
                            String page = result.getResult();
                            int startIndex = page.indexOf("<div class=\"film-view\">");
                            if (startIndex > 0) {
                                String tmp = page.substring(startIndex);
                                startIndex = tmp.indexOf("<a href=\"");
                                // 9 is the length of `<a href="`, so the slice starts at the link
                                // target, which runs to the next quote.
                                tmp = tmp.substring(startIndex + 9);
                                int end = tmp.indexOf("\"");
                                String uri = tmp.substring(0, end);
                                Get(uri);
                            } else {
                                Toast.makeText(Onlainfilm.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            Toast.makeText(Onlainfilm.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }
}
