/*
 * Shows one film's detail screen, built by scraping a site page. onCreate reads the "uri" extra
 * and calls GetIt, which fetches the page with the saved login cookie and hands the HTML to Parse
 * on the UI thread. Parse fills views and shared fields (_FILE, isSerial, FILM_ID, the lists and
 * the menu flags), then calls GetYoho, whose reply goes through ParseYoho to fill SERVICES and,
 * when an id is found, WorkKP for external ratings. Click handlers and menu items only read that
 * state, so they show or do nothing until Parse has run. The shared progress dialog prog is
 * created by GetIt and dismissed by whichever later step ends the lookup.
 */
package ru.talrolor.kino.hd;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fedorvlasov.lazylist.MemoryCache;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.pellato.filmix.Services.Onlainfilm;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.IOException;
import java.util.ArrayList;

import net.pellato.Helpers.DateTime;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.talrolor.kino.hd.Extensions.VideoLauncher;
import ru.talrolor.kino.hd.Helpers.AnyHelper;
import ru.talrolor.kino.hd.Helpers.Arrays;
import ru.talrolor.kino.hd.Helpers.AsyncResponse;
import ru.talrolor.kino.hd.Helpers.Auth;
import ru.talrolor.kino.hd.Helpers.CP1251;
import ru.talrolor.kino.hd.Helpers.Cast;
import ru.talrolor.kino.hd.Helpers.Datas;
import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.Helpers.Download;
import ru.talrolor.kino.hd.Helpers.FileExt;
import ru.talrolor.kino.hd.Helpers.Launchers;
import ru.talrolor.kino.hd.Helpers.Rating;
import ru.talrolor.kino.hd.Helpers.Storage;
import ru.talrolor.kino.hd.Helpers.TrailerHelper;
import ru.talrolor.kino.hd.Services.HDGO;
import ru.talrolor.kino.hd.Services.KinoKong;
import ru.talrolor.kino.hd.Services.UAKino;
import ru.talrolor.kino.hd.Services.VideoFrame;
import ru.talrolor.kino.hd.Services.Zona;

/**
 * Implements AsyncResponse so the Rating helper made in onCreate can report back through
 * processFinish.
 */
@SuppressWarnings("RedundantCast")
public class Profile extends AppCompatActivity implements AsyncResponse {
    /**
     * A single client serves every request here: the page load, the source search, the ratings and
     * the bookmark, viewed, favourite and like calls.
     */
    private final OkHttpClient client = new OkHttpClient();

    ImageView img;
    TextView txt;
    MaterialDialog prog;
    Rating rating;
    /**
     * LIKES and DISLIKES hold the raw count text that was scraped, and the rating bar is computed
     * from both. FILM_ID comes from the page's "id=\"full_" attribute and goes into every ajax
     * URL. It stays null until Parse reaches that step.
     */
    String LIKES, DISLIKES, FILM_ID, FILM_IMAGE;
    /**
     * a_facts, a_fails and a_reviews are built only when Parse finds their sections. Otherwise
     * they stay null and their menu items stay hidden.
     */
    String[] a_facts;
    String[] a_fails;
    String[] a_reviews;
    /**
     * Episode date lines for the dates menu. Parse creates a new list each run.
     */
    ArrayList<String> dates;
    RelativeLayout errorLayout;

    private Menu menu;

    /**
     * Source names offered by the chooser in on_play_checked. The list is created empty in
     * onCreate and appended to by ParseYoho, the GetYoho fallbacks and GetMoonwalk. Nothing clears
     * it, so every reload appends another set.
     */
    ArrayList<String> SERVICES;

    /**
     * Either a direct video string or, when isSerial is true, a playlist address. A direct string
     * may hold two qualities joined as "x.mp4,http:y" and may end with a comma. It is null when
     * the page had neither.
     */
    String _FILE;

    /**
     * An empty string means "not found". ParseYoho treats a value of one character or less as
     * absent, and on_play_checked checks for a length above zero.
     */
    public String MOONWALK_URI = "";
    private String HDGO_URI = "";
    public String KPID = "";

    /**
     * FilmName is the trimmed page title. R_FilmName is its form after
     * AnyHelper.ZonaHelper.RightFilmName and is the one sent to the source activities.
     * TorrentFileName is derived from the URI in onCreate.
     */
    String FilmName = "";
    String R_FilmName = "";
    String FilmURI = "";
    String FilmYear = "";
    String TorrentFileName;

    /**
     * 0 means the trailer button's tag holds a short video code for TrailerHelper. 1 means it
     * holds a direct file address for VideoLauncher.
     */
    int TRAILER_TYPE = 0;
    /**
     * The search title sent by GetYoho: R_FilmName, followed by " (year)" when Parse finds a year.
     */
    String YOHO_NAME;

    @SuppressWarnings("FieldCanBeLocal")
    InterstitialAd mInterstitialAd;

    /**
     * FavType, EyeType and CheckType are true when the page offers the "add"/"plus" action,
     * meaning the film is not yet in that list. The on_* handlers send exactly that action. The
     * is* flags only switch menu items on in onPrepareOptionsMenu.
     */
    boolean hasMoonwalk = false;
    boolean isSerial = false;
    boolean haveComments = true;
    boolean haveTorrent = false;
    boolean isFacts = false;
    boolean isFails = false;
    boolean isReviews = false;
    boolean isDates = false;
    boolean FavType = false;
    boolean EyeType = false;
    boolean CheckType = false;

    /**
     * Full-size images for the image viewer. The poster comes first (when found), then up to three
     * screenshots with "thumbs/" removed. on_image_click uses a view's tag as the index into this
     * list.
     */
    ArrayList<String> ALL_SCREENS = new ArrayList<String>();
    /**
     * Raw HTML fragments, each beginning at a torrent marker. They are handed unparsed to the
     * Torrent activity.
     */
    ArrayList<String> TORRENTS = new ArrayList<String>();
    /**
     * Names split from the actors and director lines. Tapping one runs a site search for it.
     */
    ArrayList<String> actors_array = new ArrayList<String>();
    ArrayList<String> directors_array = new ArrayList<String>();

    /**
     * Hands the address to the shared download helper. Both branches of DownloadFilm end here.
     */
    private void DownloadData(Uri uri) {
        Download.Film.Get(this, uri.toString());
    }

    /**
     * Reads the like and dislike counts from a rating reply using the same markers and offsets as
     * the like block in Parse, so the two must change together. Each count is the text after a
     * marker, skipping a fixed offset, up to the next '<'. The bar value is
     * 5·likes/(likes+dislikes): 30 and 10 give 150/40 = 3.75 stars.
     */
    private void ParseLikes(String data) {
        try {
            // substring(9) skips the nine-character marker, then six more characters after a trim.
            // If the marker is missing, indexOf gives -1, substring(-1) throws, and the view is
            // left as it was.
            String working = data.substring(data.indexOf("222.3z\"/>")).substring(9).trim().substring(6).trim();
            int ix = working.indexOf("<");
            String endix = working.substring(ix);
            LIKES = working.substring(0, ix).trim();
            TextView tv1 = (TextView) findViewById(R.id.rating_up);
            tv1.setText(LIKES);
        } catch (Exception ignored) {
        }
        try {
            // This marker is eleven characters long, hence substring(11).
            String working = data.substring(data.indexOf("9V183.6z\"/>")).substring(11).trim().substring(6).trim();
            int ix = working.indexOf("<");
            String endix = working.substring(ix);
            DISLIKES = working.substring(0, ix).trim();
            TextView tv1 = (TextView) findViewById(R.id.rating_down);
            tv1.setText(DISLIKES);
            // Uses LIKES from the block above. If that block failed and LIKES is still null,
            // parseDouble throws here and the bar keeps its old value. With 0 likes and 0 dislikes
            // the division gives NaN, which Float.parseFloat accepts without throwing.
            double v1 = Double.parseDouble(LIKES);
            double v2 = Double.parseDouble(DISLIKES);
            double v3 = (5 * v1) / (v1 + v2);
            RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            ratingBar.setRating(Float.parseFloat(Double.toString(v3)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Expects a JSON object with three string keys. All three are read before anything is
     * appended, so a missing key adds nothing and falls to the catch. The order of the add calls
     * is the order shown in the chooser dialog.
     */
    private void ParseYoho(String json) {
        try {
            JSONObject data = new JSONObject(json);
            String mw = data.getString("moonwalk");
            String hdgo = data.getString("hdgo");
            String iframe = data.getString("iframe");
            SERVICES.add("Filmix");
            // A value of one character or less counts as absent, so only longer values add the
            // entry and keep the address.
            if (hdgo.length() > 1) {
                Log.e("hdgo", hdgo);
                SERVICES.add("HDGO");
                HDGO_URI = hdgo;
            }
            SERVICES.add("KinoKong");
            if (mw.length() > 1) {
                SERVICES.add("Moonwalk");
                MOONWALK_URI = mw;
            }
            if (iframe.length() > 1) {
                // Takes the path segment after "kp/" up to the next slash as KPID. For example,
                // ".../kp/12345/..." gives "12345".
                String working = iframe.substring(iframe.indexOf("kp/") + 3);
                KPID = working.substring(0, working.indexOf("/"));
                if (KPID.length() > 0) {
                    // WorkKP dismisses prog itself. The three names that need KPID are added only
                    // on this branch.
                    WorkKP();
                    SERVICES.add("VideoFrame");
                    SERVICES.add("Yadoma");
                    SERVICES.add("Zona");
                } else {
                    SERVICES.add("Yadoma");
                    // prog is dismissed here because WorkKP, which would otherwise close it, is
                    // not called on this branch.
                    prog.dismiss();
                }
            } else {
                SERVICES.add("Yadoma");
                prog.dismiss();
            }
        } catch (Exception ex) {
            Log.e("ex", ex.getMessage());
            prog.dismiss();
            // The fallback list is added only if nothing was appended before the failure, so a
            // partly filled list is kept as it is.
            if (SERVICES.size() < 1) {
                SERVICES.add("Filmix");
                SERVICES.add("KinoKong");
                SERVICES.add("Yadoma");
            }
        }
    }

    /**
     * true means the film is not in the viewed list, and the icon then offers to add it. on_check
     * and Parse pass true after a removal or when the page offers "add".
     */
    private void UpdateCheckBtn(boolean type) {
        ImageView imageView = (ImageView) findViewById(R.id.check_btn);
        if (type) imageView.setImageResource(R.drawable.a_check);
        else imageView.setImageResource(R.drawable.check_all);
    }

    /**
     * true means the film is not bookmarked. The same convention is used by on_eye, SetBookmark
     * and Parse.
     */
    private void UpdateEyeBtn(boolean type) {
        ImageView imageView = (ImageView) findViewById(R.id.eye_btn);
        if (type) imageView.setImageResource(R.drawable.eye_outline);
        else imageView.setImageResource(R.drawable.eye_light);
    }

    /**
     * true (outline heart) means the film is not a favourite. It follows the same convention as
     * the other two buttons.
     */
    private void UpdateFavBtn(boolean type) {
        ImageView imageView = (ImageView) findViewById(R.id.fav_button);
        if (type) imageView.setImageResource(R.drawable.a_heart_outline);
        else imageView.setImageResource(R.drawable.a_heart);
    }

    /**
     * Chooses what to download from _FILE. Null shows a toast. A serial opens DownloadEpisodes
     * with the playlist. A two-quality string is split and resolved by the Quality setting: "0"
     * asks, "1" takes the default and "2" takes the high one. Any other setting value downloads
     * nothing. A single address is downloaded after a trailing comma is removed.
     */
    public void DownloadFilm() {
        if (_FILE == null) {
            Toast.makeText(this, R.string.file_is_not_found, Toast.LENGTH_LONG).show();
        } else if (isSerial) {
            Intent i = new Intent(this, DownloadEpisodes.class);
            i.putExtra("uri", _FILE);
            startActivity(i);
        } else if (_FILE.contains("mp4,http:")) {
            // Splits at the comma that starts the second address. "x.mp4,http:y" gives "x.mp4" as
            // the default and, after substring(1) drops the comma, "http:y" as the high quality.
            final int split = _FILE.indexOf(",http:");
            final String highQuality = _FILE.substring(split).substring(1);
            final String defaultQuality = _FILE.substring(0, split);
            if (ru.talrolor.kino.hd.Helpers.Settings.Quality.GetQuality(this).equals("0")) {
                final CharSequence[] items = {getBaseContext().getResources().getString(R.string.qualty_default), getBaseContext().getResources().getString(R.string.high_quality)};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.change_quality);
                // A checked item of -1 means nothing is preselected. Picking an entry closes the
                // dialog and starts the download straight away.
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String uri = "";
                        uri = item == 0 ? defaultQuality : uri;
                        uri = item == 1 ? highQuality : uri;
                        dialog.dismiss();
                        Uri URI = Uri.parse(uri);
                        DownloadData(URI);
                    }
                });
                builder.show();
            } else if (ru.talrolor.kino.hd.Helpers.Settings.Quality.GetQuality(this).equals("1")) DownloadData(Uri.parse(defaultQuality));
            else if (ru.talrolor.kino.hd.Helpers.Settings.Quality.GetQuality(this).equals("2")) DownloadData(Uri.parse(highQuality));
        } else {
            // This rewrites the field itself, so a later Play also sees the address without the
            // trailing comma.
            if (_FILE.endsWith(",")) _FILE = _FILE.substring(0, _FILE.length() - 1);
            DownloadData(Uri.parse(_FILE));
        }
    }

    /**
     * Loads the film page and must run after errorLayout is set in onCreate. Each call creates a
     * new prog, which the search, ratings and failure paths later dismiss. The cookie carries the
     * saved user id and password, so the page's bookmark, viewed and favourite links reflect the
     * account's state.
     */
    public void GetIt() throws Exception {
        MemoryCache.checkCache(this);
        errorLayout.setVisibility(View.GONE);
        prog = new MaterialDialog.Builder(this).content(R.string.downloading).progress(true, 0).show();
        Request request = new Request.Builder().url(FilmURI).addHeader("Cookie", "dle_user_id=" + Auth.UserID(this) + "; dle_password=" + Auth.UserPASS(this) + ";").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                });
                prog.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-success reply is routed through onFailure so that it gets the same error
                // layout and dismissal.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // Parse touches views, so it runs on the UI thread. The body is read there too,
                // and any exception thrown out of Parse shows the error layout.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Parse(response.body().string());
                        } catch (Exception ex) {
                            Log.e("ex", ex.getMessage());
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks the title up by YOHO_NAME and, on a match, fills the source list and the ratings. It
     * first re-shows the prog created by GetIt. It runs entirely on the client's callback thread.
     * A non-success reply or a parse exception adds nothing.
     */
    public void GetMoonwalk() {
        prog.show();
        Request request = new Request.Builder().url("http://visearch.info/get-film?title=" + YOHO_NAME).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                prog.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response r) {
                prog.dismiss();
                try {
                    if (r.isSuccessful()) {
                        Gson gson = new Gson();
                        Arrays.MoonwalkSearch.Founded founded = gson.fromJson(r.body().string(), Arrays.MoonwalkSearch.Founded.class);
                        if (founded.founded) {
                            hasMoonwalk = true;
                            MOONWALK_URI = founded.result.iframe_url;
                            KPID = founded.result.kinopoisk_id;
                            // Each insert goes to the next index, so the seven names end up first
                            // and in this order, ahead of any entries already in the list.
                            SERVICES.add(0, "Filmix");
                            SERVICES.add(1, "HDGO");
                            SERVICES.add(2, "KinoKong");
                            SERVICES.add(3, "Moonwalk");
                            SERVICES.add(4, "VideoFrame");
                            SERVICES.add(5, "Yadoma");
                            SERVICES.add(6, "Zona");
                            WorkKP();
                        } else {
                            SERVICES.add("Filmix");
                            SERVICES.add("KinoKong");
                            SERVICES.add("Yadoma");
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Posts the search title and the player list as a form, then hands the JSON reply to
     * ParseYoho. HDGO_URI is cleared first so that a value from an earlier load cannot survive a
     * reply without one. Every failure path appends the same three fallback names, so the chooser
     * never opens empty.
     */
    public void GetYoho(String f_name) {
        HDGO_URI = "";
        RequestBody formBody;
        formBody = new FormBody.Builder()
                .add("title", f_name)
                .add("player", "moonwalk,hdgo,iframe")
                .build();
        // The later post(formBody) call replaces the method and the empty body set by method(...),
        // so the form body is what is sent.
        Request r = new Request.Builder()
                .url("http://4h0y.yohoho.cc/")
                .addHeader("Host", "4h0y.yohoho.cc")
                .addHeader("Origin", "http://yohoho.cc")
                .addHeader("X-Compress", "null")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:53.0) Gecko/20100101 Firefox/53.0")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", "ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4,kk;q=0.2")
                .addHeader("Referer", "http://yohoho.cc/").method("POST", RequestBody.create(null, new byte[0]))
                .post(formBody)
                .build();

        client.newCall(r).enqueue(new Callback() {

            // A network failure falls back to the three names that do not need an id from the
            // search.
            @Override
            public void onFailure(Call call, IOException e) {
                prog.dismiss();
                SERVICES.add("Filmix");
                SERVICES.add("KinoKong");
                SERVICES.add("Yadoma");
            }

            @Override
            public void onResponse(Call call, final Response r) {
                // ParseYoho catches its own errors, so this catch only covers failures in reading
                // the body.
                if (r.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ParseYoho(r.body().string());
                            } catch (Exception e) {
                                prog.dismiss();
                                SERVICES.add("Filmix");
                                SERVICES.add("KinoKong");
                                SERVICES.add("Yadoma");
                            }
                        }
                    });
                } else {
                    prog.dismiss();
                    SERVICES.add("Filmix");
                    SERVICES.add("KinoKong");
                    SERVICES.add("Yadoma");
                }
            }
        });
    }

    /**
     * Scrapes the page by fixed markers and offsets, one try block per field, so a missing marker
     * usually hides that field's panel instead of stopping the parse. The order matters. The title
     * sets YOHO_NAME before the year is appended and before GetYoho runs. _FILE is set from a
     * direct file and then possibly replaced by a playlist. FILM_ID and the menu refresh come
     * last.
     */
    public void Parse(String html) {
        try {
            // Reads the second quoted argument of the viewed handler. From "doViewed('12',
            // 'add')", the text after "', '" is "add')", which is cut at the quote to give "add".
            String working = html.substring(html.indexOf("onclick=\"doViewed('"));
            String ids = working.substring(working.indexOf("', '") + 4);
            String type = ids.substring(0, ids.indexOf("'"));
            if (type.equals("add")) {
                CheckType = true;
                UpdateCheckBtn(CheckType);
            } else if (type.equals("del")) {
                CheckType = false;
                UpdateCheckBtn(CheckType);
            }
        } catch (Exception ignored) {
        }
        try {
            // Same extraction for the bookmark handler, which drives EyeType.
            String working = html.substring(html.indexOf("onclick=\"doBookmark('"));
            String ids = working.substring(working.indexOf("', '") + 4);
            String type = ids.substring(0, ids.indexOf("'"));
            if (type.equals("add")) {
                EyeType = true;
                UpdateEyeBtn(EyeType);
            } else if (type.equals("del")) {
                EyeType = false;
                UpdateEyeBtn(EyeType);
            }
        } catch (Exception ignored) {
        }
        try {
            // The favourites handler uses "plus" and "minus" instead of "add" and "del".
            String working = html.substring(html.indexOf("onclick=\"doFavorites('"));
            String uri = working.substring(working.indexOf("', '") + 4);
            String type = uri.substring(0, uri.indexOf("'"));
            if (type.equals("plus")) {
                FavType = true;
                UpdateFavBtn(FavType);
            } else if (type.equals("minus")) {
                FavType = false;
                UpdateFavBtn(FavType);
            }
        } catch (Exception ignored) {
        }
        try {
            // substring(19) skips the marker and the fixed run of characters up to the attribute
            // value, which is then read up to the closing quote.
            String working = html.substring(html.indexOf("og:title")).substring(19);
            int ix = working.indexOf("\"");
            String endix = working.substring(ix);
            String Title = working.substring(0, ix);
            txt = (TextView) findViewById(R.id.Title);
            txt.setText(Title.trim());
            FilmName = Title.trim();
            R_FilmName = AnyHelper.ZonaHelper.RightFilmName(FilmName);
            YOHO_NAME = R_FilmName;
        } catch (Exception ignored) {
        }
        try {
            // A poster path starting with "/" is made absolute with the current domain. It becomes
            // the first entry of ALL_SCREENS and the image saved with local list entries.
            String working = html.substring(html.indexOf("full-poster"));
            working = working.substring(working.indexOf("src=")).substring(5);
            int ix = working.indexOf("\"");
            String endix = working.substring(ix);
            String d = working.substring(0, ix);
            if (d.startsWith("/")) d = Domen.GET(getBaseContext()) + d;
            img = (ImageView) findViewById(R.id.Poster);
            Picasso.with(this).load(d).error(R.drawable.null_poster).into(img);
            ALL_SCREENS.add(d);
            FILM_IMAGE = d;
        } catch (Exception ignored) {
        }
        try {
            // An offset of 14 passes the marker and its tag ending, and the text up to the next
            // '<' is the quality. A failure hides the quality panel.
            String working = html.substring(html.indexOf("full-quality")).substring(14);
            int ix = working.indexOf("<");
            String endix = working.substring(ix);
            String Quality = working.substring(0, ix);
            txt = (TextView) findViewById(R.id.Quality);
            txt.setText(Quality.trim());
        } catch (Exception ext) {
            LinearLayout q = (LinearLayout) findViewById(R.id.quality_panel);
            q.setVisibility(View.GONE);
        }
        try {
            // This duplicates ParseLikes. The markers and offsets here and there must stay the
            // same.
            String working = html.substring(html.indexOf("222.3z\"/>")).substring(9).trim().substring(6).trim();
            int ix = working.indexOf("<");
            String endix = working.substring(ix);
            LIKES = working.substring(0, ix).trim();
            TextView tv1 = (TextView) findViewById(R.id.rating_up);
            tv1.setText(LIKES);
        } catch (Exception ignored) {
        }
        try {
            String working = html.substring(html.indexOf("9V183.6z\"/>")).substring(11).trim().substring(6).trim();
            int ix = working.indexOf("<");
            String endix = working.substring(ix);
            DISLIKES = working.substring(0, ix).trim();
            TextView tv1 = (TextView) findViewById(R.id.rating_down);
            tv1.setText(DISLIKES);
            double v1 = Double.parseDouble(LIKES);
            double v2 = Double.parseDouble(DISLIKES);
            double v3 = (5 * v1) / (v1 + v2);
            RatingBar r = (RatingBar) findViewById(R.id.ratingBar);
            r.setRating(Float.parseFloat(Double.toString(v3)));
        } catch (Exception ex) {
        }
        try {
            // Here and in the labelled fields below, the offset equals the marker's length, so
            // reading starts right after the label's opening tag and stops at the next '<'. For
            // example, this marker is 18 characters, hence substring(18).
            String working = html.substring(html.indexOf("Страна:</span> <b>")).substring(18);
            int ix = working.indexOf("<");
            String endix = working.substring(ix);
            String country = working.substring(0, ix);
            txt = (TextView) findViewById(R.id.Country);
            txt.setText(country.trim());
        } catch (Exception ext) {
            LinearLayout q = (LinearLayout) findViewById(R.id.country_panel);
            q.setVisibility(View.GONE);
        }
        try {
            String working = html.substring(html.indexOf("Время:</span> <b>")).substring(17);
            int ix = working.indexOf("<");
            String endix = working.substring(ix);
            String duration = working.substring(0, ix);
            txt = (TextView) findViewById(R.id.Duration);
            txt.setText(duration.trim());
        } catch (Exception ext) {
            LinearLayout q = (LinearLayout) findViewById(R.id.duration_panel);
            q.setVisibility(View.GONE);
        }
        try {
            String working = html.substring(html.indexOf("Год:</span> <b>")).substring(15);
            int ix = working.indexOf("<");
            String endix = working.substring(ix);
            String year = working.substring(0, ix);
            txt = (TextView) findViewById(R.id.Year);
            txt.setText(year.trim());
            FilmYear = year.trim();
            // If the title step failed, YOHO_NAME is still null, and the concatenation produces
            // the text "null" followed by the year.
            YOHO_NAME = YOHO_NAME + " (" + FilmYear + ")";
        } catch (Exception ext) {
            LinearLayout q = (LinearLayout) findViewById(R.id.year_panel);
            q.setVisibility(View.GONE);
        }
        // Called mid-parse, as soon as the title and year are known. The request is asynchronous,
        // so the rest of the parse carries on while it runs.
        GetYoho(YOHO_NAME);
        try {
            String working = html.substring(html.indexOf("Звук:</span> <b><em>")).substring(20);
            int ix = working.indexOf("<");
            String endix = working.substring(ix);
            String sound = working.substring(0, ix);
            txt = (TextView) findViewById(R.id.Sound);
            txt.setText(sound.trim());
        } catch (Exception ext) {
            LinearLayout q = (LinearLayout) findViewById(R.id.sound_panel);
            q.setVisibility(View.GONE);
        }
        try {
            String working = html.substring(html.indexOf(">Жанр:</span> <b>")).substring(17);
            int ix = working.indexOf("<");
            String endix = working.substring(ix);
            String genres = working.substring(0, ix);
            txt = (TextView) findViewById(R.id.Genres);
            txt.setText(genres.trim());
        } catch (Exception ext) {
            LinearLayout q = (LinearLayout) findViewById(R.id.genres_panel);
            q.setVisibility(View.GONE);
        }
        try {
            // Takes everything up to the closing div, strips the tags, and splits the names on
            // commas. "A, B" becomes "A, B,", which gives "A" and then "B", and the loop stops
            // once no comma is left. An empty line hides the panel but still adds one empty name.
            String working = html.substring(html.indexOf("В ролях:</span>")).substring(15);
            int ix = working.indexOf("</div>");
            String endix = working.substring(ix);
            String Actors = working.substring(0, ix);
            Actors = Actors.replaceAll("<[^>]+>", "").trim();
            txt = (TextView) findViewById(R.id.Actors);
            txt.setText(Actors.trim());
            if (Actors.trim().length() == 0) {
                LinearLayout aa_panel = (LinearLayout) findViewById(R.id.actors_panel);
                aa_panel.setVisibility(View.GONE);
            }
            if (!Actors.endsWith(",")) Actors += ",";
            while (Actors.contains(",")) {
                int c_ix = Actors.indexOf(",");
                String endsub = Actors.substring(c_ix).substring(1);
                String actor = Actors.substring(0, c_ix).trim();
                actors_array.add(actor);
                Actors = endsub;
            }
        } catch (Exception ext) {
            LinearLayout q = (LinearLayout) findViewById(R.id.actors_panel);
            q.setVisibility(View.GONE);
        }
        try {
            // This tries one spelling of the director label. The catch below retries with the
            // other spelling, which has the same 16-character length, and re-shows the panel. Only
            // when both fail is the panel hidden.
            String working = html.substring(html.indexOf("Режиссер:</span>")).substring(16);
            int ix = working.indexOf("</div>");
            String endix = working.substring(ix);
            String Director = working.substring(0, ix);
            Director = Director.replaceAll("<[^>]+>", "");
            txt = (TextView) findViewById(R.id.Director);
            txt.setText(Director.trim());
            if (!Director.endsWith(",")) Director += ",";
            while (Director.contains(",")) {
                int c_ix = Director.indexOf(",");
                String endsub = Director.substring(c_ix).substring(1);
                String director = Director.substring(0, c_ix).trim();
                directors_array.add(director);
                Director = endsub;
            }
        } catch (Exception ext) {
            try {
                String working = html.substring(html.indexOf("Режиссёр:</span>")).substring(16);
                int ix = working.indexOf("</div>");
                String endix = working.substring(ix);
                String Director = working.substring(0, ix);
                Director = Director.replaceAll("<[^>]+>", "");
                txt = (TextView) findViewById(R.id.Director);
                txt.setText(Director.trim());
                LinearLayout d_pan = (LinearLayout) findViewById(R.id.director_panel);
                d_pan.setVisibility(View.VISIBLE);
                if (!Director.endsWith(",")) Director += ",";
                while (Director.contains(",")) {
                    int c_ix = Director.indexOf(",");
                    String endsub = Director.substring(c_ix).substring(1);
                    String director = Director.substring(0, c_ix).trim();
                    directors_array.add(director);
                    Director = endsub;
                }
            } catch (Exception ex) {
                LinearLayout q = (LinearLayout) findViewById(R.id.director_panel);
                q.setVisibility(View.GONE);
            }
        }
        try {
            // Reads the raw date up to the next tag and passes it through the DateTime.ISO8601
            // helper. On failure the date view is left as it was.
            String working = html.substring(html.indexOf("full-kino-date\">")).substring(16);
            int ix = working.indexOf("<");
            String endix = working.substring(ix);
            working = working.substring(0, ix);
            working = working.replaceAll("<[^>]+>", "");
            txt = (TextView) findViewById(R.id.Date);
            txt.setText(DateTime.ISO8601(working.trim()));
        } catch (Exception ext) {
        }
        // Description, first try: the text up to a double line break followed by a tag. Breaks
        // become newlines, tags are stripped, a leftover '<' and a site name are removed. If this
        // throws, the catch hides the panel, and that hidden state is what triggers the second
        // attempt below.
        LinearLayout descp = (LinearLayout) findViewById(R.id.description_panel);
        try {
            String working = html.substring(html.indexOf("full-kino-story disable_select")).substring(32);
            int ix = working.indexOf("<br /><br /><");
            String endix = working.substring(ix);
            working = "<" + working.substring(0, ix).replace("<br />", "\n");
            working = working.replaceAll("<[^>]+>", "");
            working = working.replace("&#8210;", " ");
            txt = (TextView) findViewById(R.id.Description);
            txt.setText(working.trim().replace("<", "").trim().replace("kinokong.cc", "").trim());
        } catch (Exception ext) {
            descp.setVisibility(View.GONE);
        }
        // Second attempt: the same cleanup, cut at the closing div instead. It shows the panel
        // again on success.
        if (descp.getVisibility() == View.GONE) {
            try {
                String working = html.substring(html.indexOf("full-kino-story disable_select")).substring(32);
                int ix = working.indexOf("</div>");
                String endix = working.substring(ix);
                working = "<" + working.substring(0, ix).replace("<br />", "\n");
                working = working.replaceAll("<[^>]+>", "");
                working = working.replace("&#8210;", " ");
                txt = (TextView) findViewById(R.id.Description);
                txt.setText(working.trim().replace("<", "").trim().replace("kinokong.cc", "").trim());
                descp.setVisibility(View.VISIBLE);
            } catch (Exception ext) {
                descp.setVisibility(View.GONE);
            }
        }
        // Up to three screenshots. The offset of 34 is the marker's length. Each step keeps the
        // remainder after its quote in image, so the next search starts past the previous
        // thumbnail. If the first fails, image stays empty, the next two throw and are ignored,
        // and the strip is hidden.
        String image = "";
        try {
            String working = html.substring(html.indexOf("return hs.expand(this)\"><img src=\""));
            working = working.substring(34);
            int ix = working.indexOf("\"");
            String endix = working.substring(ix);
            String d = Domen.GET(this) + working.substring(0, ix);
            img = (ImageView) findViewById(R.id.screen1);
            Picasso.with(this).load(d).error(R.drawable.null_poster).into(img);
            image = endix;
            // The viewer gets the full-size address, which is the thumbnail address with "thumbs/"
            // removed.
            ALL_SCREENS.add(d.replace("thumbs/", ""));
        } catch (Exception ext) {
            HorizontalScrollView p = (HorizontalScrollView) findViewById(R.id.screens_panel);
            p.setVisibility(View.GONE);
        }

        try {
            String working = image.substring(image.indexOf("return hs.expand(this)\"><img src=\""));
            working = working.substring(34);
            int ix = working.indexOf("\"");
            String endix = working.substring(ix);
            String d = Domen.GET(this) + working.substring(0, ix);
            img = (ImageView) findViewById(R.id.screen2);
            Picasso.with(this).load(d).error(R.drawable.null_poster).into(img);
            image = endix;
            ALL_SCREENS.add(d.replace("thumbs/", ""));
        } catch (Exception ext) {
        }
        try {
            String working = image.substring(image.indexOf("return hs.expand(this)\"><img src=\""));
            working = working.substring(34);
            int ix = working.indexOf("\"");
            String endix = working.substring(ix);
            String d = Domen.GET(this) + working.substring(0, ix);
            img = (ImageView) findViewById(R.id.screen3);
            Picasso.with(this).load(d).error(R.drawable.null_poster).into(img);
            ALL_SCREENS.add(d.replace("thumbs/", ""));
        } catch (Exception ext) {
        }
        try {
            // Reads the player's file value; the eight-character marker is skipped. A saved
            // FileExt entry for this value shows the viewed badge.
            String working = html.substring(html.indexOf("\"file\":\"")).substring(8);
            int ix = working.indexOf("\"");
            String endix = working.substring(ix);
            working = working.substring(0, ix);
            _FILE = working;
            isSerial = false;
            if (FileExt.Get(this, _FILE)) {
                ImageView vv = (ImageView) findViewById(R.id.viewed);
                vv.setVisibility(View.VISIBLE);
            }
        } catch (Exception ext) {
        }
        try {
            // Runs after the direct-file step, so when a page has both, the playlist wins and
            // isSerial becomes true. The text is cut at ",st:" first, which limits the ",pl:\""
            // search to the player setup.
            String playlist = html.substring(html.indexOf("this.videoplayer"));
            playlist = playlist.substring(0, playlist.indexOf(",st:"));
            playlist = playlist.substring(playlist.indexOf(",pl:\"")).substring(5);
            int ix = playlist.indexOf("\"");
            String endix = playlist.substring(ix);
            playlist = playlist.substring(0, ix);
            _FILE = playlist;
            isSerial = true;
        } catch (Exception ext) {
        }
        try {
            dates = new ArrayList<String>();
            // Skips the style marker and the two characters after it, and reads to the closing
            // div. Double breaks are collapsed and a final break is appended, so "a<br />b"
            // becomes "a<br />b<br />" and splits into "a" and "b" without empty lines.
            String working = html.substring(html.indexOf("color:white;padding:10px;font-size: 14px;")).substring(43);
            int ix = working.indexOf("</div>");
            String endix = working.substring(ix);
            String dend = working.substring(0, ix);
            dend = dend.replace("<br /><br />", "<br />") + "<br />";
            while (dend.contains("<br />")) {
                int cc_ix = dend.indexOf("<br />");
                String endsub = dend.substring(cc_ix).substring(6);
                String date = dend.substring(0, cc_ix);
                dates.add(date.trim());
                dend = endsub;
            }
            isDates = true;
        } catch (Exception ext) {
            LinearLayout lp = (LinearLayout) findViewById(R.id.episode_dates_panel);
            lp.setVisibility(View.GONE);
        }
        ImageButton trailer = (ImageButton) findViewById(R.id.play_trailer_button);
        try {
            // A short video link comment gives TRAILER_TYPE 0. The code is the text after the
            // 37-character prefix up to "-->". Otherwise, a direct file is read after the trailer
            // comment, and if neither is found the button is disabled.
            if (html.contains("<!--dle_media_begin:https://youtu.be/")) {
                String trailer_code = html.substring(html.indexOf("<!--dle_media_begin:https://youtu.be/") + 37);
                trailer_code = trailer_code.substring(0, trailer_code.indexOf("-->"));
                TRAILER_TYPE = 0;
                trailer.setTag(trailer_code);
            } else {
                String trailer_code = html.substring(html.indexOf("<!--трейлер-->"));
                trailer_code = trailer_code.substring(trailer_code.indexOf(",file:\"") + 7);
                trailer_code = trailer_code.substring(0, trailer_code.indexOf("\""));
                TRAILER_TYPE = 1;
                trailer.setTag(trailer_code);
            }
        } catch (Exception ex) {
            trailer.setEnabled(false);
        }
        // Each pass keeps the remainder from the end marker onward, so the next search starts
        // after the entry just taken. The first variant ends each entry at "</a>" and the second
        // before its target attribute. If an end marker is missing, the loop throws, haveTorrent
        // stays false, and the entries added so far remain in TORRENTS.
        if (html.contains("full-torrent2")) {
            String torrent = html;
            try {
                while (torrent.contains("full-torrent2")) {
                    torrent = torrent.substring(torrent.indexOf("full-torrent2"));
                    int ix = torrent.indexOf("</a>");
                    String endix = torrent.substring(ix);
                    String entry = torrent.substring(0, ix);
                    TORRENTS.add(entry);
                    torrent = endix;
                }
                haveTorrent = true;
            } catch (Exception ext) {
            }
        } else if (html.contains("full-torrent1")) {
            String torrent = html;
            try {
                while (torrent.contains("full-torrent1")) {
                    torrent = torrent.substring(torrent.indexOf("full-torrent1"));
                    int ix = torrent.indexOf("target=\"_blank");
                    String endix = torrent.substring(ix);
                    String entry = torrent.substring(0, ix);
                    TORRENTS.add(entry);
                    torrent = endix;
                }
                haveTorrent = true;
            } catch (Exception ext) {
            }
        }
        // The facts, mistakes and reviews blocks have no try. An exception here leaves Parse
        // early, GetIt's handler shows the error layout, and FILM_ID and the menu refresh are
        // skipped.
        if (html.contains("id=\"facts\">")) {
            ArrayList<String> facts = new ArrayList<>();
            isFacts = true;
            String working = html.substring(html.indexOf("id=\"facts\">"));
            String filtered = working.substring(0, working.indexOf("</div>"));
            while (filtered.contains("full-kino-fact\">")) {
                // Skips the 16-character marker, then the next tag's closing '>', and reads up to
                // "</span>". The remainder from "</span>" becomes the text for the next search.
                String filtering = filtered.substring(filtered.indexOf("full-kino-fact\">")).substring(16);
                filtering = filtering.substring(filtering.indexOf(">")).substring(1);
                int ix = filtering.indexOf("</span>");
                filtered = filtering.substring(ix);
                String fact = filtering.substring(0, ix).trim();
                facts.add(fact);
            }
            a_facts = new String[facts.size()];
            a_facts = facts.toArray(a_facts);
        }
        if (html.contains("id=\"mistakes\">")) {
            ArrayList<String> fails = new ArrayList<>();
            isFails = true;
            String working = html.substring(html.indexOf("id=\"mistakes\">"));
            String filtered = working.substring(0, working.indexOf("</div>"));
            while (filtered.contains("full-kino-fact\">")) {
                String filtering = filtered.substring(filtered.indexOf("full-kino-fact\">")).substring(16);
                filtering = filtering.substring(filtering.indexOf(">")).substring(1);
                int ix = filtering.indexOf("</span>");
                filtered = filtering.substring(ix);
                String fail = filtering.substring(0, ix).trim();
                fails.add(fail);
            }
            a_fails = new String[fails.size()];
            a_fails = fails.toArray(a_fails);
        }
        // Each review is the text between its box marker and the next closing div, converted to
        // plain text by Html.fromHtml.
        if (html.contains("full-review-box")) {
            isReviews = true;
            ArrayList<String> reviews = new ArrayList<>();
            String working = html;
            while (working.contains("full-review-box\">")) {
                working = working.substring(working.indexOf("full-review-box\">")).substring(17);
                int ix = working.indexOf("</div>");
                String filtered = working.substring(0, ix);
                working = working.substring(ix);
                String review = filtered.trim();
                review = Html.fromHtml(review).toString();
                reviews.add(review);
            }
            a_reviews = new String[reviews.size()];
            a_reviews = reviews.toArray(a_reviews);
        }
        try {
            // The 9-character marker is skipped, and the id runs to the next quote. When signed
            // out, the local lists decide the icons: check() being true means the film is in the
            // list, so the "remove" icon is passed as false.
            String working = html.substring(html.indexOf("id=\"full_") + 9);
            int ix = working.indexOf("\"");
            FILM_ID = working.substring(0, ix);
            if (!Auth.isAuthed(this)) {
                if (Datas.Favs.check(FILM_ID)) UpdateFavBtn(false);
                else UpdateFavBtn(true);
                if (Datas.History.check(FILM_ID)) UpdateCheckBtn(false);
                else UpdateCheckBtn(true);
                if (Datas.Orders.check(FILM_ID)) UpdateEyeBtn(false);
                else UpdateEyeBtn(true);
            }
        } catch (Exception ext) {
        }
        // The menu may have been prepared before the parse, so it is rebuilt here and
        // onPrepareOptionsMenu reads the new flags.
        this.invalidateOptionsMenu();
    }

    /**
     * Records the title in history (ReAddHistory if it is already there, WriteHistory if not) and
     * then plays _FILE. A two-quality string follows the same split and Quality setting rules as
     * DownloadFilm. Every launch calls FileExt.Profile.Set for FilmURI, which is the mark onCreate
     * checks to show the viewed badge.
     */
    public void Play() {
        if (FilmName.length() != 0) {
            if (Storage.CheckHistory(this, FilmURI)) {
                Storage.ReAddHistory(this, FilmName, FilmURI);
            } else {
                Storage.WriteHistory(this, FilmName, FilmURI);
            }
        }
        if (_FILE != null) {
            if (!isSerial) {
                if (_FILE.contains("mp4,http:")) {
                    final int split = _FILE.indexOf(",http:");
                    final String highQuality = _FILE.substring(split).substring(1);
                    final String defaultQuality = _FILE.substring(0, split);
                    if (ru.talrolor.kino.hd.Helpers.Settings.Quality.GetQuality(this).equals("0")) {
                        final CharSequence[] items = {getBaseContext().getResources().getString(R.string.qualty_default), getBaseContext().getResources().getString(R.string.high_quality)};
                        new MaterialDialog.Builder(this).title(R.string.mw_choose_quality).items(items).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                String uri = "";
                                uri = which == 0 ? defaultQuality : uri;
                                uri = which == 1 ? highQuality : uri;
                                dialog.dismiss();
                                VideoLauncher.Launch(Profile.this, uri, FilmName, null, FILM_ID);
                                FileExt.Profile.Set(Profile.this, FilmURI);
                            }
                        }).show();
                    } else if (ru.talrolor.kino.hd.Helpers.Settings.Quality.GetQuality(this).equals("1")) {
                        VideoLauncher.Launch(Profile.this, defaultQuality, FilmName, null, FILM_ID);
                        FileExt.Profile.Set(Profile.this, FilmURI);
                    } else if (ru.talrolor.kino.hd.Helpers.Settings.Quality.GetQuality(this).equals("2")) {
                        VideoLauncher.Launch(Profile.this, highQuality, FilmName, null, FILM_ID);
                        FileExt.Profile.Set(Profile.this, FilmURI);
                    }

                } else {
                    // This strips the trailing comma from the field itself, the same as in
                    // DownloadFilm.
                    if (_FILE.endsWith(",")) _FILE = _FILE.substring(0, _FILE.length() - 1);
                    VideoLauncher.Launch(Profile.this, _FILE, FilmName, null, FILM_ID);
                    FileExt.Profile.Set(Profile.this, FilmURI);
                }
            } else {
                if (isSerial) {
                    // Serials go to the episode activity with the playlist, the search title and
                    // the film id.
                    Intent i = new Intent(this, KinoKong.class);
                    i.putExtra("uri", _FILE);
                    i.putExtra("title", R_FilmName);
                    i.putExtra("id", FILM_ID);
                    startActivity(i);
                    FileExt.Profile.Set(Profile.this, FilmURI);
                }
            }
        } else {
            Toast.makeText(this, R.string.file_is_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends "add" or "del" for the bookmark. The reply is an HTML fragment whose class names the
     * action now on offer: "minus" means bookmarked (false) and "plus" means not bookmarked
     * (true). A network failure or a non-success reply leaves EyeType and the icon unchanged.
     */
    public void SetBookmark(String d) {
        Request request = new Request.Builder().url(Domen.GET(this) + "/engine/ajax/dobookmark.php?book_id=" + FILM_ID + "&action=" + d + "&skin=smartphone").addHeader("Cookie", "dle_user_id=" + Auth.UserID(this) + "; dle_password=" + Auth.UserPASS(this) + ";").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String match = response.body().string();
                            if (match.startsWith("<span class=\"minus")) {
                                UpdateEyeBtn(false);
                                EyeType = false;
                            } else if (match.startsWith("<span class=\"plus")) {
                                UpdateEyeBtn(true);
                                EyeType = true;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });

    }

    /**
     * Same exchange as SetBookmark, but for the viewed list, and it drives CheckType and its
     * button.
     */
    public void SetCheck(String d) {
        Request request = new Request.Builder().url(Domen.GET(this) + "/engine/ajax/doviewed.php?view_id=" + FILM_ID + "&action=" + d + "&skin=smartphone").addHeader("Cookie", "dle_user_id=" + Auth.UserID(this) + "; dle_password=" + Auth.UserPASS(this) + ";").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String match = response.body().string();
                            if (match.startsWith("<span class=\"minus")) {
                                UpdateCheckBtn(false);
                                CheckType = false;
                            } else if (match.startsWith("<span class=\"plus")) {
                                UpdateCheckBtn(true);
                                CheckType = true;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });

    }

    /**
     * Same exchange for favourites. on_fav sends "plus" or "minus" here instead of "add" or "del".
     */
    public void SetFav(String d) {
        Request request = new Request.Builder().url(Domen.GET(this) + "/engine/ajax/favorites.php?fav_id=" + FILM_ID + "&action=" + d + "&skin=smartphone").addHeader("Cookie", "dle_user_id=" + Auth.UserID(this) + "; dle_password=" + Auth.UserPASS(this) + ";").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String match = response.body().string();
                            if (match.startsWith("<span class=\"minus")) {
                                UpdateFavBtn(false);
                                FavType = false;
                            } else if (match.startsWith("<span class=\"plus")) {
                                UpdateFavBtn(true);
                                FavType = true;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });

    }

    /**
     * Sends a vote of "1" or "-1" without the login cookie. The reply goes through ParseLikes,
     * which looks for the same markers as the page.
     */
    public void SetLike(String d) {
        Request request = new Request.Builder().url(Domen.GET(this) + "/engine/ajax/rating.php?go_rate=" + d + "&news_id=" + FILM_ID + "&skin=smartphone").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String match = response.body().string();
                            ParseLikes(match);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });

    }

    /**
     * When torrents were found, asks whether to download the file or a torrent. The torrent choice
     * passes the raw fragments and TorrentFileName to the Torrent activity. Without torrents, it
     * downloads the file directly.
     */
    public void ShowDownload(View v) {
        if (haveTorrent) {
            final CharSequence[] items = {getString(R.string.d_file), getString(R.string.d_torrent)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.d_type);
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        DownloadFilm();
                    }
                    if (item == 1) {
                        Intent i = new Intent(Profile.this, Torrent.class);
                        i.putStringArrayListExtra("torrents", TORRENTS);
                        i.putExtra("name", TorrentFileName);
                        startActivity(i);
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        } else DownloadFilm();
    }

    /**
     * Fetches and parses the ratings XML for KPID synchronously on the calling thread, then posts
     * the values to the views. Each rating keeps at most three characters, so "7.856" shows as
     * "7.8" and "8" stays "8". A missing tag makes item(0) null, the call throws, and the catch
     * only dismisses prog.
     */
    public void WorkKP() {
        prog.dismiss();
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            try {
                // The XML comes from the network: refuse DOCTYPE declarations so no external entities are resolved
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document doc = builder.parse("https://rating.kinopoisk.ru/" + KPID + ".xml");
            Element e = doc.getDocumentElement();
            String kprating = e.getElementsByTagName("kp_rating").item(0).getTextContent();
            String irating = e.getElementsByTagName("imdb_rating").item(0).getTextContent();

            kprating = kprating.length() > 3 ? kprating.substring(0, 3) : kprating;
            irating = irating.length() > 3 ? irating.substring(0, 3) : irating;
            final String kpr = kprating;
            final String ir = irating;
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        TextView tv_kp = (TextView) findViewById(R.id.kp_rating);
                        tv_kp.setText(kpr);
                        tv_kp.invalidate();
                        TextView tv_imdb = (TextView) findViewById(R.id.imdb_rating);
                        tv_imdb.setText(ir);
                        tv_imdb.invalidate();
                    } catch (Exception ex) {
                        prog.dismiss();
                    }
                }
            });
        } catch (Exception ex) {
            prog.dismiss();
        }
    }

    //OVERRIDES

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the player's result on together with FILM_ID.
        VideoLauncher.activityResult(requestCode, resultCode, data, FILM_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        if (ru.talrolor.kino.hd.Helpers.Settings.Theme.GetTheme(this).contains("White"))
            setTheme(R.style.AppTheme);
        else if (ru.talrolor.kino.hd.Helpers.Settings.Theme.GetTheme(this).contains("Dark"))
            setTheme(R.style.AppDarkTheme_actionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
        }
        // Created before GetIt so that the network callbacks always have a list to append to.
        SERVICES = new ArrayList<>();
        errorLayout = (RelativeLayout) findViewById(R.id.profile_error);
        Bundle b = getIntent().getExtras();
        FilmURI = b.getString("uri");
        ru.talrolor.kino.hd.Helpers.Settings.Last.Set(this, FilmURI);
        try {
            // Builds a torrent name from the URI. Starting at the first '-', "123-some-film.html"
            // gives "some-film", then "some.film", then "Some.film", followed by the fixed suffix.
            // Without a '-' or ".html", the fallback name is used.
            int ix = FilmURI.indexOf("-");
            String endsub = FilmURI.substring(ix).substring(1);
            endsub = endsub.substring(0, endsub.indexOf(".html")).trim();
            endsub = endsub.replace("-", ".");
            endsub = endsub.substring(0, 1).toUpperCase() + endsub.substring(1);
            endsub = endsub + ".PellaTo";
            TorrentFileName = endsub;
        } catch (Exception ex) {
            TorrentFileName = "Torrent.PellaTo.";
        }
        // Shows the viewed badge at once when FilmURI was already marked by Play, before the page
        // loads.
        if (FileExt.Profile.Get(this, FilmURI)) {
            ImageView vv = (ImageView) findViewById(R.id.viewed);
            vv.setVisibility(View.VISIBLE);
        }
        try {
            GetIt();
        } catch (Exception ext) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        // The helper's delegate is this activity, whose processFinish does nothing with the
        // result.
        rating = new Rating();
        rating.delegate = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile, menu);
        // Kept so the menu can be reached later. onPrepareOptionsMenu works on the menu it is
        // given.
        this.menu = menu;
        return true;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each dialog shows the list Parse built. These items are visible only when the matching
        // flag is set, so their arrays are not null when the items can be chosen.
        int id = item.getItemId();
        if (id == R.id.action_dates) {
            new MaterialDialog.Builder(this).title(R.string.menu_new_episodes).items(dates).show();
        }
        if (id == R.id.action_facts) {
            new MaterialDialog.Builder(this).title(R.string.p_menu_facts).items(a_facts).show();
        }
        if (id == R.id.action_fails) {
            new MaterialDialog.Builder(this).title(R.string.p_menu_fails).items(a_fails).show();
        }
        if (id == R.id.action_reviews) {
            new MaterialDialog.Builder(this).title(R.string.p_menu_review).items(a_reviews).show();
        }
        if (id == R.id.action_comments) {
            Intent i = new Intent(this, Comments.class);
            i.putExtra("uri", FilmURI);
            startActivity(i);
        }
        // With no cast apps installed, shows a notice. If Cast.Has is true, it switches the launch
        // type to casting and plays. Otherwise it first asks for a player, saves the choice, then
        // switches and plays.
        if (id == R.id.action_cast) {
            if (Cast.Get(this).size() < 1) {
                new MaterialDialog.Builder(this).content(R.string.cast_to_tv_not_found_message_text).positiveText(R.string.ok_button).title(R.string.cast_app_not_found).show();
            } else {
                if (Cast.Has(this)) {
                    ru.talrolor.kino.hd.Helpers.Settings.DEFAULT_VIDEO_LAUNCH_TYPE.set(this, true);
                    on_play_checked();
                } else {
                    new MaterialDialog.Builder(this).items(Cast.Get(this)).title(R.string.choose_cast_player).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog t, View v, int p, CharSequence text) {
                            ru.talrolor.kino.hd.Helpers.Settings.DEFAULT_CAST_PLAYER.set(Profile.this, text.toString());
                            ru.talrolor.kino.hd.Helpers.Settings.DEFAULT_VIDEO_LAUNCH_TYPE.set(Profile.this, true);
                            on_play_checked();
                        }
                    }).show();
                }
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu items are addressed by position in R.menu.profile: 1 comments, 2 facts, 3 reviews,
        // 4 mistakes, 5 dates. Reordering that menu changes which item each flag controls. Only
        // the comments item is ever hidden here; the others are only switched on.
        if (haveComments) menu.getItem(1).setVisible(true);
        else menu.getItem(1).setVisible(false);
        if (isReviews) menu.getItem(3).setVisible(true);
        if (isFails) menu.getItem(4).setVisible(true);
        if (isFacts) menu.getItem(2).setVisible(true);
        if (isDates) menu.getItem(5).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void processFinish(String data) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up button closes the screen and returns to whatever opened it.
        finish();
        return true;
    }

    //INPUTS

    public void on_actors_view_clicked(View x) {
        // The chosen name is encoded by CP1251.GET before going into the search URI. The "c" and
        // "a" extras go to ItemsList with the name.
        new MaterialDialog.Builder(this).title(R.string.search_films_with_actors).items(actors_array).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                Intent i = new Intent(Profile.this, ItemsList.class);
                i.putExtra("uri", Domen.GET(Profile.this) + "/index.php?do=actors&actor=" + CP1251.GET(text.toString()));
                i.putExtra("c", 6);
                i.putExtra("a", text);
                startActivity(i);
            }
        }).show();
    }

    /**
     * When signed in, sends the action the page offered and lets SetCheck's reply set the icon.
     * When signed out, it toggles the local history entry and sets the icon directly: true after a
     * removal, false after an add.
     */
    public void on_check(View v) {
        if (Auth.isAuthed(this)) {
            if (CheckType) SetCheck("add");
            else SetCheck("del");
        } else {
            if (Datas.History.check(FILM_ID)) {
                Datas.History.remove(FILM_ID, FilmName, FilmURI, FILM_IMAGE);
                UpdateCheckBtn(true);
            } else {
                Datas.History.set(FILM_ID, FilmName, FilmURI, FILM_IMAGE);
                UpdateCheckBtn(false);
            }
        }
    }

    /**
     * Opens the comments screen for the same page address.
     */
    public void on_comment_button_click(View v) {
        Intent i = new Intent(this, Comments.class);
        i.putExtra("uri", FilmURI);
        startActivity(i);
    }

    /**
     * Same as the actors search, but builds a director query with a different "c" value.
     */
    public void on_directors_view_clicked(View x) {
        new MaterialDialog.Builder(this).title(R.string.search_with_directors).items(directors_array).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                Intent i = new Intent(Profile.this, ItemsList.class);
                i.putExtra("uri", Domen.GET(Profile.this) + "/index.php?do=directors&director=" + CP1251.GET(text.toString()));
                i.putExtra("c", 8);
                i.putExtra("a", text);
                startActivity(i);
            }
        }).show();
    }

    /**
     * The bookmark counterpart of on_check, using SetBookmark or the local Orders list.
     */
    public void on_eye(View v) {
        if (Auth.isAuthed(this)) {
            if (EyeType) SetBookmark("add");
            else SetBookmark("del");
        } else {
            if (Datas.Orders.check(FILM_ID)) {
                Datas.Orders.remove(FILM_ID, FilmName, FilmURI, FILM_IMAGE);
                UpdateEyeBtn(true);
            } else {
                Datas.Orders.set(FILM_ID, FilmName, FilmURI, FILM_IMAGE);
                UpdateEyeBtn(false);
            }
        }
    }

    /**
     * The favourite counterpart of on_check, using "plus" or "minus" when signed in and the local
     * Favs list when not.
     */
    public void on_fav(View v) {
        if (Auth.isAuthed(this)) {
            if (FavType) SetFav("plus");
            else SetFav("minus");
        } else {
            if (Datas.Favs.check(FILM_ID)) {
                Datas.Favs.remove(FILM_ID, FilmName, FilmURI, FILM_IMAGE);
                UpdateFavBtn(true);
            } else {
                Datas.Favs.set(FILM_ID, FilmName, FilmURI, FILM_IMAGE);
                UpdateFavBtn(false);
            }
        }
    }

    /**
     * The view's tag must be an integer string. It is the start index into ALL_SCREENS.
     */
    public void on_image_click(View v) {
        int c = Integer.parseInt(v.getTag().toString());
        new ImageViewer.Builder(this, ALL_SCREENS).setStartPosition(c).show();
    }

    /**
     * When signed in, marks the film as viewed on the server first. It then routes by the saved
     * default source. For the "ask" value, it shows SERVICES and routes the picked name. The case
     * labels must match the saved values and the list names exactly: the saved value here is
     * "HDGo", while the list uses "HDGO".
     */
    public void on_play_checked() {
        if (Auth.isAuthed(this)) SetCheck("add");
        switch (ru.talrolor.kino.hd.Helpers.Settings.VIDEO_SOURCES_DEFAULT.get(this)) {
            case "Filmix":
                Intent i = new Intent(this, Onlainfilm.class);
                i.putExtra("y", FilmYear);
                i.putExtra("t", R_FilmName);
                startActivity(i);
                break;
            case "Всегда спрашивать":
                // This dialog shows SERVICES as it stands at the moment of the click. If the
                // search has not returned yet, it may be empty or incomplete.
                new MaterialDialog.Builder(this).title(R.string.change_source).items(SERVICES).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Intent i;
                        switch (text.toString()) {
                            case "Filmix":
                                i = new Intent(Profile.this, Onlainfilm.class);
                                i.putExtra("y", FilmYear);
                                i.putExtra("t", R_FilmName);
                                startActivity(i);
                                break;
                            case "KinoKong":
                                Play();
                                break;
                            case "Moonwalk":
                                if (MOONWALK_URI.length() > 0) {
                                    if (Launchers.checkMW(Profile.this))
                                        Launchers.Moonwalk(Profile.this, MOONWALK_URI, R_FilmName);
                                    else {
                                        new MaterialDialog.Builder(Profile.this).title(R.string.profile_plugin_not_exist).content(R.string.profile_mw_plguin_not_exist_message).positiveText(R.string.profile_yes_btn).negativeText(R.string.profile_no_btn).onAny(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                if (which == DialogAction.POSITIVE) {
                                                    try {
                                                        // If no app handles the store's market scheme,
                                                        // ActivityNotFoundException is caught and the
                                                        // store's web page is opened instead.
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.veldetra.lib.mw")));
                                                    } catch (ActivityNotFoundException ex) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.veldetra.lib.mw")));
                                                    }
                                                }
                                            }
                                        }).show();
                                    }
                                } else
                                    Toast.makeText(Profile.this, R.string.mw_profile_not_found, Toast.LENGTH_SHORT).show();
                                break;
                            case "Zona":
                                if (KPID.length() > 0) {
                                    i = new Intent(Profile.this, Zona.class);
                                    i.putExtra("u", R_FilmName);
                                    i.putExtra("y", FilmYear);
                                    i.putExtra("k", KPID);
                                    startActivity(i);
                                } else
                                    Toast.makeText(Profile.this, R.string.mw_profile_not_found, Toast.LENGTH_SHORT).show();
                                break;
                            case "HDGO":
                                i = new Intent(Profile.this, HDGO.class);
                                i.putExtra("t", R_FilmName);
                                i.putExtra("hdgo", HDGO_URI);
                                i.putExtra("k", KPID);
                                startActivity(i);
                                break;
                            case "Yadoma":
                                i = new Intent(Profile.this, UAKino.class);
                                // From this dialog the query is "name (year)". The direct default
                                // case below sends "name year" without brackets.
                                i.putExtra("q", R_FilmName + " (" + FilmYear + ")");
                                startActivity(i);
                                break;
                            case "VideoFrame":
                                i = new Intent(Profile.this, VideoFrame.class);
                                i.putExtra("t", R_FilmName);
                                i.putExtra("kp", KPID);
                                startActivity(i);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
                break;
            case "Kinokong (рекомендуем)":
                Play();
                break;
            // Same plugin check and install prompt as the dialog's branch, but for when this
            // source is the saved default.
            case "Moonwalk":
                if (MOONWALK_URI.length() > 0) {
                    if (Launchers.checkMW(this))
                        Launchers.Moonwalk(this, MOONWALK_URI, R_FilmName);
                    else {
                        new MaterialDialog.Builder(this).title(R.string.profile_plugin_not_exist).content(R.string.profile_mw_plguin_not_exist_message).positiveText(R.string.profile_yes_btn).negativeText(R.string.profile_no_btn).onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (which == DialogAction.POSITIVE) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.veldetra.lib.mw")));
                                    } catch (ActivityNotFoundException ex) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.veldetra.lib.mw")));
                                    }
                                }
                            }
                        }).show();
                    }
                } else
                    Toast.makeText(this, R.string.mw_profile_not_found, Toast.LENGTH_SHORT).show();
                break;
            case "Zona":
                // Needs KPID, which only the search or GetMoonwalk sets. Without it, only a toast
                // is shown.
                if (KPID.length() > 0) {
                    Intent zona = new Intent(this, Zona.class);
                    zona.putExtra("u", R_FilmName);
                    zona.putExtra("y", FilmYear);
                    zona.putExtra("k", KPID);
                    startActivity(zona);
                } else
                    Toast.makeText(this, R.string.mw_profile_not_found, Toast.LENGTH_SHORT).show();
                break;
            case "HDGo":
                Intent hdgo = new Intent(this, HDGO.class);
                hdgo.putExtra("t", R_FilmName);
                hdgo.putExtra("hdgo", HDGO_URI);
                hdgo.putExtra("k", KPID);
                startActivity(hdgo);
                break;
            case "Yadoma":
                Intent yadoma = new Intent(this, UAKino.class);
                yadoma.putExtra("q", R_FilmName + " " + FilmYear);
                startActivity(yadoma);
                break;
            case "VideoFrame":
                Intent videoFrame = new Intent(this, VideoFrame.class);
                videoFrame.putExtra("t", R_FilmName);
                videoFrame.putExtra("kp", KPID);
                startActivity(videoFrame);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the cast flag that the cast menu sets, so this button always uses the normal launch
     * path.
     */
    public void on_play_click(View v) {
        ru.talrolor.kino.hd.Helpers.Settings.DEFAULT_VIDEO_LAUNCH_TYPE.set(this, false);
        on_play_checked();
    }

    /**
     * Reloads the page. The lists that Parse appends to (ALL_SCREENS, TORRENTS, the actor and
     * director lists, SERVICES) keep their earlier entries and receive new ones.
     */
    public void on_refresh_net_click(View v) {
        try {
            GetIt();
        } catch (Exception ext) {
        }
    }

    /**
     * The tag was set by Parse, and TRAILER_TYPE decides which launcher reads it.
     */
    public void on_trailer_click(View v) {
        String trailer_code = v.getTag().toString();
        if (TRAILER_TYPE == 0) TrailerHelper.Launch(this, trailer_code, R_FilmName);
        else if (TRAILER_TYPE == 1)
            VideoLauncher.Launch(Profile.this, trailer_code, "Трейлер к фильму " + R_FilmName, null, FILM_ID);
    }

    /**
     * A vote of "-1" goes to SetLike. The reply updates both counts and the bar.
     */
    public void rating_down_click(View v) {
        SetLike("-1");
    }

    public void rating_up_click(View v) {
        SetLike("1");
    }

    /**
     * Same reload as on_refresh_net_click, but it prints the stack trace of an exception instead
     * of ignoring it.
     */
    public void refresh_profile(View v) {
        try {
            GetIt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts an external torrent search by title, with "S" for a serial or "M" otherwise, based on
     * what Parse found.
     */
    public void torrent_finder(View v) {
        String type;
        if (isSerial) type = "S";
        else type = "M";
        Launchers.Torrent(this, R_FilmName, type);
    }


}
