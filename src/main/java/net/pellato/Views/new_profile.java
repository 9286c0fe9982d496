/*
 * Shows one film's details page. It downloads the page at the "u" URL, cuts fields out of the raw
 * HTML with plain string searches, fills the views and keeps the key values in static fields. It
 * then asks a lookup service which playback sources exist and records their names in SERVICES. The
 * play, trailer, cast and download handlers read those fields, so they depend on Get, Parse and
 * the lookup having run first. The favourites, watch-later and history buttons store records keyed
 * by the scraped FilmID. Every network result reuses the one progress dialog, which Get creates.
 */
package net.pellato.Views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fedorvlasov.lazylist.MemoryCache;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.pellato.filmix.Services.Onlainfilm;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.pellato.Helpers.DateTime;
import net.pellato.Helpers.Domain;
import net.pellato.Services.Kinosha;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import ru.talrolor.kino.hd.Extensions.VideoLauncher;
import ru.talrolor.kino.hd.Helpers.AnyHelper;
import ru.talrolor.kino.hd.Helpers.Cast;
import ru.talrolor.kino.hd.Helpers.CommentsHelper;
import ru.talrolor.kino.hd.Helpers.Launchers;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.Helpers.Sql;
import ru.talrolor.kino.hd.Helpers.TrailerHelper;
import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.Services.HDGO;
import ru.talrolor.kino.hd.Services.UAKino;
import ru.talrolor.kino.hd.Services.VideoFrame;
import ru.talrolor.kino.hd.Services.Zona;

public class new_profile extends AppCompatActivity {
    /**
     * Static, so these values are shared by every instance of this activity and outlive any one of
     * them. Parse sets most of them and ParseYoho sets the URIs and KPID. A field that is assigned
     * only when its marker is found keeps whatever value an earlier page left there.
     */
    private static String
            GENRES,
            FilmYear,
            FilmID,
            DESC,
            FilmName,
            R_FilmName,
            KPID,
            POSTER,
            MOONWALK_URI,
            HDGO_URI,
            YOHO_NAME,
            dle_group;

    /**
     * The page address from the "u" extra. Get downloads it, and it is also stored with every
     * favourite, watch-later and history record and passed to the comments screen.
     */
    private static String BASE_URL;

    /**
     * Full-size image URLs for the viewer. The poster goes in at index 0 and the screenshots
     * follow from index 1, so a view's numeric tag in on_image_click is its position in this list.
     */
    private static ArrayList<String> IMAGES_ARRAY;
    /**
     * Person id from the data-persone-id attribute mapped to the displayed name. A repeated id
     * overwrites the earlier entry.
     */
    private static Map<String, String> DIRECTORS_LIST;
    private static Map<String, String> ACTORS_LIST;
    /**
     * Source names in the order the "always ask" dialog lists them. Each entry must match a case
     * label in the dialog callback of on_play_checked, or choosing it does nothing.
     */
    private static ArrayList<String> SERVICES;

    /**
     * One dialog shared by every request. Get creates it, and Play and on_trailer_click only
     * reshow it.
     */
    MaterialDialog prog;

    /**
     * Scraped by Parse and sent as the "session" query parameter in Play and on_trailer_click. It
     * stays empty if the page has no session_id.
     */
    private static String Session = "";

    private static int PLAY_ACTION = 0;

    /**
     * Set only by ParsePlay: true when the play response has a "pl" key. Until Play has run it
     * stays false, so torrent_finder searches with "M".
     */
    private static boolean isSerial;

    /**
     * Opens the shared progress dialog that Play and on_trailer_click later reshow, so this must
     * run before either is used. On a request error nothing is parsed and the dialog closes.
     */
    private void Get() {
        prog = new MaterialDialog.Builder(this).content(R.string.downloading).progress(true, 0).progressIndeterminateStyle(true).show();

        MemoryCache.checkCache(this);

        // Downloads the whole page as a string. Only a successful download reaches Parse, which
        // then fills the views and starts the source lookup.
        Ion.with(this)
                .load(BASE_URL)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (e == null) {
                            Parse(result.getResult());
                        } else {
                            prog.dismiss();
                        }
                    }
                });
    }

    /**
     * Runs one independent try block per field, so a missing or malformed piece of markup skips
     * only that field. Most blocks find a fixed marker, cut the text after it at the marker's
     * length, and read up to a closing token. The order is significant: the title and year build
     * YOHO_NAME before GetYoho is called, and the poster block resets IMAGES_ARRAY before the
     * screenshots append to it.
     */
    private void Parse(String body) {
        /* FILM TITLE */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("<h1 class=\"title\">");
            // Receives the raw index of the title heading, which is -1 when the heading is absent,
            // because the call comes before the position check.
            CommentsHelper.Comments(this, first_pos);
            // A marker found at index 0 fails this test just like a missing one (-1), so the field
            // is then treated as absent. Every block below uses the same check.
            if (first_pos > 0) {
                // 18 is the length of the marker, so buf starts right at the title text. first_pos
                // is reused as 0, meaning the start of buf.
                String buf = body.substring(first_pos + 18); first_pos = 0;
                last_pos = buf.indexOf("</h1>");

                // Drops newlines, then collapses runs of two or more whitespace characters. For
                // example, "Name\n   (2010)" becomes "Name   (2010)" and then "Name (2010)".
                String name = buf.substring(first_pos, last_pos)
                        .replace("\n", "")
                        .replaceAll("[\\s]{2,}", " ")
                        .trim();

                TextView textView = (TextView) findViewById(R.id.new_Title);

                // The RightFilmName result is the title shown on screen, sent to other screens and
                // used for the lookup. FilmName keeps the raw scraped text for the stored records.
                R_FilmName = AnyHelper.ZonaHelper.RightFilmName(name);
                textView.setText(R_FilmName);
                // This is the start of the lookup title. The year block appends "(year)" to it
                // before GetYoho is called.
                YOHO_NAME = R_FilmName;
                FilmName = name;
            }
        } catch (Exception ignored) {}

        /* FILM DATE */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("ya:ovs:upload_date\" content=\"");
            if (first_pos > 0) {
                // 29 is the length of the upload_date marker, so the value runs from there to the
                // closing quote and bracket of the meta tag.
                String buf = body.substring(first_pos + 29); first_pos = 0;
                last_pos = buf.indexOf("\">");

                String date = buf.substring(first_pos, last_pos)
                        .replace("\n", "")
                        .replaceAll("[\\s]{2,}", " ");

                TextView textView = (TextView) findViewById(R.id.new_Date);
                date = DateTime.ISO8601(date);
                textView.setText(date);
            }
        } catch (Exception ignored) {}

        /* FILM ORIGINAL NAME */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("<meta property=\"ya:ovs:original_name\" content=\"");
            if (first_pos > 0) {
                // 47 is the length of the original-name meta marker. The value ends at the next
                // double quote.
                String buf = body.substring(first_pos + 47); first_pos = 0;
                last_pos = buf.indexOf("\"");

                String original = buf.substring(first_pos, last_pos);

                TextView textView = (TextView) findViewById(R.id.new_OriginalName);
                textView.setText(original.trim());
            }
        } catch (Exception ignored) {}

        /* FILM QUALITY */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("<span class=\"quality\">");
            if (first_pos > 0) {
                // 22 is the length of the quality span marker. When the span is missing, the whole
                // quality row is hidden rather than left empty.
                String buf = body.substring(first_pos + 22); first_pos = 0;
                last_pos = buf.indexOf("</span>");

                String quality = buf.substring(first_pos, last_pos)
                        .replace("\n", "")
                        .replaceAll("[\\s]{2,}", " ")
                        .trim();

                TextView textView = (TextView) findViewById(R.id.new_Quality);
                textView.setText(quality);
            } else {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.new_quality_panel);
                linearLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}

        /* FILM SOUND */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("<span class=\"voice\">");
            if (first_pos > 0) {
                // 20 is the length of the voice span marker. A missing span hides the sound row.
                String buf = body.substring(first_pos + 20); first_pos = 0;
                last_pos = buf.indexOf("</span>");

                String sound = buf.substring(first_pos, last_pos)
                        .replace("\n", "")
                        .replaceAll("[\\s]{2,}", " ")
                        .trim();

                TextView textView = (TextView) findViewById(R.id.new_Sound);
                textView.setText(sound);
            } else {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.new_sound_panel);
                linearLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}

        /* FILM GENRES */
        try {
            String mGenres = "";
            String buf = body;
            // Each pass cuts buf past the link it just read, so the next search finds the
            // following genre and the loop ends once none are left. For example, two links "Drama"
            // and "Crime" give "Drama, Crime".
            while (buf.contains("class=\"catlink\" data-id")) {
                buf = buf.substring(buf.indexOf("class=\"catlink\" data-id"));
                // 10 is the length of the text that ends the opening anchor tag, so the genre name
                // starts here and runs to "</a>".
                buf = buf.substring(buf.indexOf("nofollow\">") + 10);
                int last_sep = buf.indexOf("</a>");
                String genre = buf.substring(0, last_sep);
                buf = buf.substring(last_sep);

                if (mGenres.length() == 0) {
                    mGenres = genre;
                } else {
                    mGenres += ", " + genre;
                }
            }
            // Kept for the stored favourite, watch-later and history records. It is an empty
            // string when the page has no genre links.
            GENRES = mGenres;
            TextView textView = (TextView) findViewById(R.id.new_Genres);
            textView.setText(mGenres);
        } catch (Exception ignored) {}

        /* FILM YEAR */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("<li><b>Год:</b> <span>");
            if (first_pos > 0) {
                // 22 is the length of the year marker. The year text runs to the following
                // "</span>".
                String buf = body.substring(first_pos + 22); first_pos = 0;
                last_pos = buf.indexOf("</span>");

                String year = buf.substring(first_pos, last_pos).replace("\n", "").replaceAll("[\\s]{2,}", " ").trim();

                TextView textView = (TextView) findViewById(R.id.new_Year);
                textView.setText(year);
                FilmYear = year;

                // No space is inserted, so a title "Name" and year "2010" give the lookup title
                // "Name(2010)".
                YOHO_NAME = YOHO_NAME + "(" + year + ")";
            } else {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.new_year_panel);
                linearLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}

        // Starts the asynchronous source lookup while parsing is still running. It therefore sees
        // only the title and year gathered so far.
        GetYoho(YOHO_NAME);

        /* FILM COUNTRY */
        try {
            String mCountry = "";
            String buf = body;
            // Same consuming loop as the genres. Here each name sits between the quote and bracket
            // that close the opening tag and "</span>".
            while (buf.contains("class=\"country\" data-id=")) {
                buf = buf.substring(buf.indexOf("class=\"country\" data-id="));
                buf = buf.substring(buf.indexOf("\">") + 2);
                int last_sep = buf.indexOf("</span>");
                String country = buf.substring(0, last_sep);
                buf = buf.substring(last_sep);

                if (mCountry.length() == 0) {
                    mCountry = country;
                } else {
                    mCountry += ", " + country;
                }
            }

            TextView textView = (TextView) findViewById(R.id.new_Country);

            textView.setText(mCountry);

            // The text view is still set, but with no country found the whole row is hidden.
            if (mCountry.length() == 0) {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.new_country_panel);
                linearLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}

        /* FILM DURATION */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("og:duration\" content=\"");
            if (first_pos > 0) {
                // 22 is the length of the og:duration marker. DateTime.Seconds then formats the
                // raw value for display.
                String buf = body.substring(first_pos + 22); first_pos = 0;
                last_pos = buf.indexOf("\">");

                String duration = buf.substring(first_pos, last_pos)
                        .replace("\n", "")
                        .replaceAll("[\\s]{2,}", " ")
                        .trim();

                TextView textView = (TextView) findViewById(R.id.new_Duration);
                duration = DateTime.Seconds(duration);
                textView.setText(duration);
            } else {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.new_duration_panel);
                linearLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}

        /* FILM RATING */
        try {
            // 40 is the length of the rating marker, so the substring starts at the width number
            // just before "%".
            String buf = body.substring(body.indexOf("<li class=\"current-rating\" style=\"width:") + 40);
            int f_rating = Integer.parseInt(buf.substring(0, buf.indexOf("%")));
            // Turns a percentage into whole stars with integer division. For example, 73% gives 73
            // * 5 = 365, and 365 / 100 = 3 stars; any value under 20% gives 0.
            f_rating = (f_rating * 5) / 100;
            RatingBar ratingBar = (RatingBar) findViewById(R.id.new_ratingBar);
            ratingBar.setRating(f_rating);
        } catch (Exception ignored) {}

        /* POSTER */
        try {
            // Reset here as well as in onCreate, so each parse rebuilds the viewer list with the
            // poster at index 0.
            IMAGES_ARRAY = new ArrayList<>();
            int first_pos, last_pos;
            String buf = body.substring(body.indexOf("<div class=\"side-poster\">"));
            buf = buf.substring(buf.indexOf("<img src=\"") + 10); first_pos = 0;
            last_pos = buf.indexOf("\"");
            String poster = buf.substring(first_pos, last_pos);
            // The viewer gets the URL with the "200x300/" size segment removed. The view and
            // POSTER keep the sized URL.
            IMAGES_ARRAY.add(poster.replace("200x300/", ""));
            ImageView imageView = (ImageView) findViewById(R.id.new_Poster);
            POSTER = poster;
            // Shows the null_poster drawable if the image fails to load.
            Picasso.with(this).load(poster).error(R.drawable.null_poster).into(imageView);
        } catch (Exception ignored) {}

        /* KINOPOISK RATING */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("<div class=\"name\">Кинопоиск:");
            if (first_pos > 0) {
                // Starts 7 characters past the end of the 28-character marker and reads up to
                // "</span>". The same offset of 7 applies to the IMDb block below, where 30 = 23 +
                // 7.
                String buf = body.substring(first_pos + 35); first_pos = 0;
                last_pos = buf.indexOf("</span>");
                String rating = buf.substring(first_pos, last_pos);
                TextView textView = (TextView) findViewById(R.id.new_kp_rating);
                textView.setText(rating.trim());
            }
        } catch (Exception ignored) {}

        /* IMDB RATING */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("<div class=\"name\">IMDb:");
            if (first_pos > 0) {
                String buf = body.substring(first_pos + 30); first_pos = 0;
                last_pos = buf.indexOf("</span>");
                String rating = buf.substring(first_pos, last_pos);
                TextView textView = (TextView) findViewById(R.id.new_imdb_rating);
                textView.setText(rating.trim());
            }
        } catch (Exception ignored) {}

        /* FILM DESCRIPTION */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("<div class=\"film-disciption ns\">");
            if (first_pos > 0) {
                // 32 is the length of the description marker. The text ends at the first "</div>",
                // and each "<br />" becomes a newline.
                String buf = body.substring(first_pos + 32); first_pos = 0;
                last_pos = buf.indexOf("</div>");

                String description = buf.substring(first_pos, last_pos)
                        .replace("<br />", "\n");

                // DESC, the short form used for stored records, is capped at 101 characters: for a
                // 150-character description it is the first 97 characters plus " ...". The view
                // still shows the full text.
                if (description.length() > 100) {
                    DESC = description.substring(0, 97) + " ...";
                } else {
                    DESC = description;
                }
                TextView textView = (TextView) findViewById(R.id.new_Description);
                textView.setText(description.trim());
            } else {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.new_description_panel);
                linearLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}

        /* SCREENSHOTS */
        try {
            int first_pos, last_pos;
            int index = -1;

            first_pos = body.indexOf("<div class=\"screens\">");

            if (first_pos > 0) {
                String buf = body.substring(first_pos);
                // Limits the search to the first "</div>" after the screens marker, so images
                // elsewhere on the page are not collected.
                String tbody = buf.substring(0, buf.indexOf("</div>"));

                while (tbody.contains("<img src=")) {
                    index++;
                    tbody = tbody.substring(tbody.indexOf("<img src=\"") + 10);
                    last_pos = tbody.indexOf("\"");
                    // For display, "thumbs" in the path becomes "250x152". For the viewer, that
                    // segment is then removed. For example, ".../thumbs/a.jpg" is shown as
                    // ".../250x152/a.jpg" and opened as ".../a.jpg".
                    String image = tbody.substring(0, last_pos).replace("thumbs", "250x152");
                    tbody = tbody.substring(last_pos);

                    IMAGES_ARRAY.add(image.replace("250x152/", ""));

                    // Only the first three screenshots get a view. Any further ones are reachable
                    // only through the viewer list.
                    switch (index) {
                        case 0:
                            ImageView first = (ImageView) findViewById(R.id.new_screen1);
                            Picasso.with(this).load(image).error(R.drawable.null_poster).into(first);
                            break;
                        case 1:
                            ImageView second = (ImageView) findViewById(R.id.new_screen2);
                            Picasso.with(this).load(image).error(R.drawable.null_poster).into(second);
                            break;
                        case 2:
                            ImageView third = (ImageView) findViewById(R.id.new_screen3);
                            Picasso.with(this).load(image).error(R.drawable.null_poster).into(third);
                            break;
                    }
                }
            } else {
                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.new_screens_panel);
                horizontalScrollView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.new_screens_panel);
            horizontalScrollView.setVisibility(View.GONE);
        }
        /* FILM DIRECTORS */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("<li><b>Режиссёр:</b>");
            if (first_pos > 0) {
                String tbody = body.substring(first_pos);
                // Cuts the text at the end of the director list item, so ids from the actors' list
                // are not picked up.
                tbody = tbody.substring(0, tbody.indexOf("</li>"));

                DIRECTORS_LIST = new HashMap<>();

                String list = "";

                while (tbody.contains("data-persone-id=\"")) {
                    // 17 is the length of the attribute text up to its opening quote. The id runs
                    // to the next quote, and the name runs from the end of the opening tag to the
                    // next "<".
                    tbody = tbody.substring(tbody.indexOf("data-persone-id=\"") + 17);
                    int keyEnd = tbody.indexOf("\"");
                    String key = tbody.substring(0, keyEnd);
                    tbody = tbody.substring(keyEnd);
                    tbody = tbody.substring(tbody.indexOf("\">") + 2);
                    last_pos = tbody.indexOf("<");
                    String name = tbody.substring(0, last_pos);
                    tbody = tbody.substring(last_pos);
                    DIRECTORS_LIST.put(key, name);

                    // The displayed text is built in page order and keeps repeated names, while
                    // the map keeps one name per id.
                    if (list.length() == 0) {
                        list = name;
                    } else {
                        list += ", " + name;
                    }
                }

                TextView textView = (TextView) findViewById(R.id.new_Director);
                textView.setText(list);
            } else {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.new_director_panel);
                linearLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}

        /* FILM ACTORS */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("<li><b>В ролях:</b>");
            if (first_pos > 0) {
                String tbody = body.substring(first_pos);
                // Same id-and-name extraction as the directors, restricted to the actors' list
                // item.
                tbody = tbody.substring(0, tbody.indexOf("</li>"));

                ACTORS_LIST = new HashMap<>();

                String list = "";

                while (tbody.contains("data-persone-id=\"")) {
                    tbody = tbody.substring(tbody.indexOf("data-persone-id=\"") + 17);
                    int keyEnd = tbody.indexOf("\"");
                    String key = tbody.substring(0, keyEnd);
                    tbody = tbody.substring(keyEnd);
                    tbody = tbody.substring(tbody.indexOf("\">") + 2);
                    last_pos = tbody.indexOf("<");
                    String name = tbody.substring(0, last_pos);
                    tbody = tbody.substring(last_pos);
                    ACTORS_LIST.put(key, name);

                    if (list.length() == 0) {
                        list = name;
                    } else {
                        list += ", " + name;
                    }
                }

                TextView textView = (TextView) findViewById(R.id.new_Actors);
                textView.setText(list);
            } else {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.new_actors_panel);
                linearLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}

        /* SESSION ID */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("session_id");
            if (first_pos > 0) {
                String buf = body.substring(first_pos);
                // The session value is whatever lies between the first pair of single quotes after
                // "session_id". For example, session_id = 'abc' gives "abc".
                first_pos = buf.indexOf("'") + 1;
                last_pos = buf.indexOf("'", first_pos);

                Session = buf.substring(first_pos, last_pos).trim();
            } else {
                Log.e("ss", "not");
            }
        } catch (Exception e) {
            Log.e("see", e.getMessage());
        }

        /* KINOPROPLAYER */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("class=\"kinoproplayer\"");
            if (first_pos > 0) {
                String buf = body.substring(first_pos);
                // The film id is the value of the first data-key attribute after the player
                // marker. 10 is the length of the attribute name, the equals sign and the opening
                // quote.
                first_pos = buf.indexOf("data-key=\"") + 10;
                last_pos = buf.indexOf("\"", first_pos);

                FilmID = buf.substring(first_pos, last_pos).trim();

                // The stored lists are checked only once FilmID is known. These lines only switch
                // the icons to their filled state and never back to the outline.
                if (Sql.Profile.Favourites.exists(FilmID)) {
                    _fav_btn.setImageResource(R.drawable.a_heart);
                }

                if (Sql.Profile.NextList.exists(FilmID)) {
                    _eye_btn.setImageResource(R.drawable.eye_light);
                }
            }
        } catch (Exception ignored) {}

        /* DLE GROUP */
        try {
            int first_pos, last_pos;
            first_pos = body.indexOf("var dle_group");
            if(first_pos > 0) {
                String buf = body.substring(first_pos);
                first_pos = buf.indexOf("= ") + 2;
                last_pos = buf.indexOf(";", first_pos);

                dle_group = buf.substring(first_pos, last_pos).trim();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Handles the getplay response for a movie request. A "pl" key means a series, which is handed
     * to the Kinosha screen by id and title. Otherwise sources.mp4 holds one link or two links
     * joined by a comma. The dialog is dismissed after every branch, and any exception, such as a
     * missing key, ends with an error toast.
     */
    private void ParsePlay(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);

            if (jsonObject.has("pl")) {
                isSerial = true;

                Intent s_intent = new Intent(new_profile.this, Kinosha.class);
                s_intent.putExtra("id", FilmID);
                s_intent.putExtra("title", R_FilmName);
                startActivity(s_intent);
            } else {
                isSerial = false;

                final String mp4 = jsonObject.getJSONObject("sources").getString("mp4");

                if (mp4.contains("mp4,http:")) {
                    int separator = mp4.indexOf(",http:");
                    final String first_link = mp4.substring(0, separator);
                    final String second_link = mp4.substring(separator).substring(1);

                    // The quality setting chooses the link. "0" asks the user, "1" takes the first
                    // link and "2" the second; any other value launches nothing.
                    if (Settings.Quality.GetQuality(this).equals("0")) {
                        CharSequence[] quality_items = {
                                getBaseContext().getResources().getString(R.string.qualty_default),
                                getBaseContext().getResources().getString(R.string.high_quality)
                        };

                        new MaterialDialog.Builder(this)
                                .title(R.string.mw_choose_quality)
                                .items(quality_items)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        String link = "";
                                        // Item 0 is the default-quality label and item 1 the
                                        // high-quality label, matching the order of quality_items.
                                        if (which == 0) {
                                            link = first_link;
                                        }
                                        if (which == 1) {
                                            link = second_link;
                                        }
                                        dialog.dismiss();
                                        VideoLauncher.Launch(new_profile.this, link, R_FilmName, null, FilmID);
                                    }
                                }).show();
                    } else if (Settings.Quality.GetQuality(this).equals("1")) {
                        VideoLauncher.Launch(this, first_link, R_FilmName, null, FilmID);
                    } else if (Settings.Quality.GetQuality(this).equals("2")) {
                        VideoLauncher.Launch(this, second_link, R_FilmName, null, FilmID);
                    }
                } else {
                    String movie = mp4;
                    // A single link can come with a trailing comma, which is removed before
                    // launching.
                    if (movie.endsWith(",")) {
                        movie = movie.substring(0, movie.length() - 1);
                    }

                    VideoLauncher.Launch(this, movie, R_FilmName, null, FilmID);
                }
            }

            prog.dismiss();
        } catch (Exception e) {
            prog.dismiss();
            Toast.makeText(this, R.string.error_while_launching_video_file, Toast.LENGTH_SHORT).show();
        }
    }

    private void ParseTrailer(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);

            // The trailer response must have a "file" string. Without it the exception path shows
            // the trailer-not-found toast.
            String movie = jsonObject.getString("file");

            TrailerHelper.Launch(this, movie, R_FilmName);

            prog.dismiss();
        } catch (Exception e) {
            prog.dismiss();
            Toast.makeText(this, R.string.trailer_not_founded, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds SERVICES, whose order is the order of the "always ask" dialog: Filmix, HDGO (if any),
     * Kinosha, Moonwalk (if any), then VideoFrame/Yadoma/Zona or only Yadoma. This is also where
     * the loading dialog opened in Get is closed, since Parse never dismisses it (GetYoho's
     * failure branches close it when the lookup fails).
     */
    private void ParseYoho(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);

            // getString throws if any of the three keys is missing. The catch then adds its
            // fallback list only when SERVICES is still empty.
            String moon = jsonObject.getString("moonwalk");
            String hdgo = jsonObject.getString("hdgo");
            String iframe = jsonObject.getString("iframe");

            SERVICES.add("Filmix");

            // A value of one character or less counts as absent.
            if (hdgo.length() > 1) {
                SERVICES.add("HDGO");

                HDGO_URI = hdgo;
            }

            SERVICES.add("Kinosha");

            if (moon.length() > 1) {
                SERVICES.add("Moonwalk");

                MOONWALK_URI = moon;
            }

            if (iframe.length() > 1) {
                // KPID is the text between "kp/" and the next "/". For example, ".../kp/12345/..."
                // gives "12345". If no "/" follows, the exception path runs with names already
                // added, so no fallback is appended.
                String buf = iframe.substring(iframe.indexOf("kp/") + 3);
                int last_pos = buf.indexOf("/");
                KPID = buf.substring(0, last_pos);
                if (KPID.length() > 0) {
                    SERVICES.add("VideoFrame");
                    SERVICES.add("Yadoma");
                    SERVICES.add("Zona");
                    prog.dismiss();
                } else {
                    SERVICES.add("Yadoma");
                    prog.dismiss();
                }
            } else {
                SERVICES.add("Yadoma");
                prog.dismiss();
            }
        } catch (Exception e) {
            Log.e("ex", e.getMessage());
            prog.dismiss();

            // Fallback sources that need no lookup data. They are added only when nothing was
            // added before the failure.
            if (SERVICES.size() < 1) {
                SERVICES.add("Filmix");
                SERVICES.add("Kinosha");
                SERVICES.add("Yadoma");
            }
        }
    }

    /**
     * Requests the movie stream for FilmID with the scraped session, and ParsePlay handles the
     * reply. It reshows the dialog that Get created, so it must not run before Get.
     */
    private void Play() {
        prog.show();
        Ion.with(this)
                .load("POST", "http://api.kinosha.net/getplay")
                .addQuery("key[id]", FilmID)
                .addQuery("pl_type", "movie")
                .addQuery("session", Session)
                .addQuery("is_mobile", "0")
                .addQuery("dle_group", "5")
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (e == null) {
                            ParsePlay(result.getResult());
                        } else {
                            prog.dismiss();
                            Toast.makeText(new_profile.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * One client per activity instance, used only by GetYoho.
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * Posts the title to the lookup service. Its reply, through ParseYoho or a fallback branch, is
     * what fills SERVICES and closes the loading dialog.
     */
    public void GetYoho(String name) {
        // Cleared before each lookup, so HDGO_URI is an empty string rather than an earlier value
        // when the reply has no HDGO link.
        HDGO_URI = "";
        // The "player" field names the three players whose keys ParseYoho reads from the JSON
        // reply.
        RequestBody postData = new FormBody.Builder()
                .add("title", name)
                .add("player", "moonwalk,hdgo,iframe")
                .build();
        // In OkHttp's builder the later post(postData) call replaces the empty body set by
        // method(...), so the request is sent as a form POST.
        final Request request = new Request.Builder()
                .url("http://4h0y.yohoho.cc/")
                .addHeader("Host", "4h0y.yohoho.cc")
                .addHeader("Origin", "http://yohoho.cc")
                .addHeader("X-Compress", "null")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:53.0) Gecko/20100101 Firefox/53.0")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", "ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4,kk;q=0.2")
                .addHeader("Referer", "http://yohoho.cc/")
                .method("POST", RequestBody.create(null, new byte[0]))
                .post(postData)
                .build();

        // The OkHttp callbacks run on a worker thread. Only the success path moves to the UI
        // thread before parsing, because ParseYoho dismisses the dialog. The failure branches add
        // the fallback sources directly from the worker thread, and close the dialog there too
        // (Dialog.dismiss posts itself to the UI thread).
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                prog.dismiss();
                SERVICES.add("Filmix");
                SERVICES.add("Kinosha");
                SERVICES.add("Yadoma");
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) {
                // A non-2xx reply takes the same fallback as a network failure.
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ParseYoho(response.body().string());
                            } catch (Exception e) {
                                prog.dismiss();
                                SERVICES.add("Filmix");
                                SERVICES.add("Kinosha");
                                SERVICES.add("Yadoma");
                            }
                        }
                    });
                } else {
                    prog.dismiss();
                    SERVICES.add("Filmix");
                    SERVICES.add("Kinosha");
                    SERVICES.add("Yadoma");
                }
            }

        });
    }

    /**
     * Assigned in onCreate before Get, because Parse updates their icons once FilmID is known.
     */
    ImageButton _fav_btn, _eye_btn, _check_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView to take effect. A
        // value that contains neither "White" nor "Dark" keeps the manifest theme.
        if (Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.new_profile_information_title));

        // Fresh collections for every new instance, so SERVICES starts empty before the lookup
        // fills it.
        IMAGES_ARRAY = new ArrayList<>();
        DIRECTORS_LIST = new HashMap<>();
        ACTORS_LIST = new HashMap<>();
        SERVICES = new ArrayList<>();
        _fav_btn = (ImageButton) findViewById(R.id.new_fav_button);
        _eye_btn = (ImageButton) findViewById(R.id.new_eye_btn);
        _check_btn = (ImageButton) findViewById(R.id.new_check_btn);

        // The activity must be started with extras that include "u". getExtras() returns null
        // without any extras, and this line would then throw.
        BASE_URL = getIntent().getExtras().getString("u");

        // Remembers this page as the last opened item before the download starts.
        Sql.Profile.LastItem.set(BASE_URL);

        Get();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_profile, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the comments screen for the same page URL.
            case R.id.menu_comments:
                Intent intent = new Intent(this, new_comments.class);
                intent.putExtra("uri", BASE_URL);
                startActivity(intent);
                break;

            case R.id.menu_cast_to_tv:
                // With no cast player available, it shows a notice and stops before the history
                // record is written.
                if (Cast.Get(this).size() < 1) {
                    new MaterialDialog.Builder(this)
                            .content(R.string.cast_to_tv_not_found_message_text)
                            .positiveText(R.string.ok_button)
                            .title(R.string.cast_app_not_found)
                            .show();
                    break;
                } else {
                    // With a cast player already set, it stores play action 1 and goes straight to
                    // source selection. Otherwise the chosen player's name is saved first.
                    if (Cast.Has(this)) {
                        Settings.DEFAULT_PLAY_ACTION.set(this, 1);
                        on_play_checked();
                    } else {
                        new MaterialDialog.Builder(this)
                                .items(Cast.Get(this))
                                .title(R.string.choose_cast_player)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        Settings.DEFAULT_CAST_PLAYER.set(new_profile.this, text.toString());
                                        Settings.DEFAULT_PLAY_ACTION.set(new_profile.this, 1);
                                        on_play_checked();
                                    }
                                })
                                .show();
                    }
                }
                // Runs whenever a cast player exists, right after the picker is shown and without
                // waiting for a selection. It marks the film as watched and sets the check icon.
                Sql.Profile.History.set(FilmID, BASE_URL, POSTER, GENRES, DESC, FilmName, "0", "0", "Kinosha");
                _check_btn.setImageResource(R.drawable.check_all);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result on to VideoLauncher with the current FilmID.
        VideoLauncher.activityResult(requestCode, resultCode, data, FilmID);
    }

    public void on_actors_view_clicked(View view) {
        // Lists the actor names in HashMap iteration order, which need not follow the order on the
        // page.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.search_films_with_actors)
                .items(ACTORS_LIST.values())
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                    }
                });

        builder.show();
    }

    public void on_image_click(View view) {
        // The view's tag must be a numeric string. It is the start index in IMAGES_ARRAY, where 0
        // is the poster.
        int position = Integer.parseInt(view.getTag().toString());

        new ImageViewer.Builder<>(this, IMAGES_ARRAY)
                .setStartPosition(position)
                .show();
    }

    public void on_play_click(View view) {
        // Stores play action 0 before choosing a source. Unlike ShowDownload, it then records the
        // film in history with "Kinosha" as the source, whichever source the user later picks.
        Settings.DEFAULT_PLAY_ACTION.set(this, 0);
        on_play_checked();
        Sql.Profile.History.set(FilmID, BASE_URL, POSTER, GENRES, DESC, FilmName, "0", "0", "Kinosha");
        _check_btn.setImageResource(R.drawable.check_all);
    }

    public void refresh_profile(View view) {
        Get();
    }

    /**
     * "S" is used only after ParsePlay has seen a series response. Before that the search is sent
     * as "M".
     */
    public void torrent_finder(View view) {
        String f_type = "M";
        if (isSerial) {
            f_type = "S";
        }
        Launchers.Torrent(this, R_FilmName, f_type);
    }

    public void on_directors_view_clicked(View view) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.search_with_directors)
                .items(DIRECTORS_LIST.values())
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                    }
                });

        builder.show();
    }



    /**
     * Routes playback by the stored source setting. "Всегда спрашивать" shows SERVICES in a dialog
     * whose callback matches the list names exactly. The other cases match the stored setting
     * values, which is why this switch has "HDGo" and "Kinosha (рекомендуем)" while the dialog
     * list has "HDGO" and "Kinosha". A setting that matches no case does nothing.
     */
    public void on_play_checked() {
        switch(Settings.VIDEO_SOURCES_DEFAULT.get(this)) {
            case "Всегда спрашивать":
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                        .title(R.string.change_source)
                        .items(SERVICES)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                switch (text.toString()) {
                                    case "Kinosha":
                                        Play();
                                        break;
                                    case "Zona":
                                        // KPID is not null-checked here, because "Zona" is added
                                        // to SERVICES only after a non-empty KPID was parsed.
                                        if (KPID.length() > 0) {
                                            Intent z_intent = new Intent(new_profile.this, Zona.class);
                                            z_intent.putExtra("u", R_FilmName);
                                            z_intent.putExtra("y", FilmYear);
                                            z_intent.putExtra("k", KPID);
                                            startActivity(z_intent);
                                        } else {
                                            Toast.makeText(new_profile.this, R.string.mw_profile_not_found, Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case "HDGO":
                                        Intent h_intent = new Intent(new_profile.this, HDGO.class);
                                        h_intent.putExtra("t", R_FilmName);
                                        h_intent.putExtra("hdgo", HDGO_URI);
                                        h_intent.putExtra("k", KPID);
                                        startActivity(h_intent);
                                        break;
                                    case "Moonwalk":
                                        if (MOONWALK_URI.length() > 0) {
                                            if (Launchers.checkMW(new_profile.this)) {
                                                Launchers.Moonwalk(new_profile.this, MOONWALK_URI, R_FilmName);
                                            } else {
                                                new MaterialDialog.Builder(new_profile.this)
                                                        .title(R.string.profile_plugin_not_exist)
                                                        .content(R.string.profile_mw_plguin_not_exist_message)
                                                        .positiveText(R.string.profile_yes_btn)
                                                        .negativeText(R.string.profile_no_btn)
                                                        .onAny(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                if (which == DialogAction.POSITIVE) {
                                                                    try {
                                                                        // It tries the store app first. If no activity can
                                                                        // handle the market URI, it opens the same listing
                                                                        // in a browser.
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.veldetra.lib.mw")));
                                                                    } catch (ActivityNotFoundException anfe) {
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.veldetra.lib.mw")));
                                                                    }
                                                                }
                                                            }
                                                        })
                                                        .show();
                                            }
                                        } else {
                                            Toast.makeText(new_profile.this, R.string.mw_profile_not_found, Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case "Yadoma":
                                        Intent y_intent = new Intent(new_profile.this, UAKino.class);
                                        // The dialog sends "Title (Year)", while the direct
                                        // "Yadoma" case below sends "Title Year". For example,
                                        // "Name (2010)" versus "Name 2010".
                                        y_intent.putExtra("q", R_FilmName + " (" + FilmYear + ")");
                                        startActivity(y_intent);
                                        break;
                                    case "VideoFrame":
                                        Intent v_intent = new Intent(new_profile.this, VideoFrame.class);
                                        v_intent.putExtra("t", R_FilmName);
                                        v_intent.putExtra("kp", KPID);
                                        startActivity(v_intent);
                                        break;
                                    case "Filmix":
                                        Intent f_intent = new Intent(new_profile.this, Onlainfilm.class);
                                        f_intent.putExtra("y", FilmYear);
                                        f_intent.putExtra("t", R_FilmName);
                                        startActivity(f_intent);
                                        break;
                                }
                            }
                        });

                builder.show();
                break;
            case "Filmix":
                Intent f_intent = new Intent(this, Onlainfilm.class);
                f_intent.putExtra("y", FilmYear);
                f_intent.putExtra("t", R_FilmName);
                startActivity(f_intent);
                break;
            case "Zona":
                // Checked for null here because this path does not depend on the lookup having
                // added Zona.
                if (KPID != null && KPID.length() > 0) {
                    Intent z_intent = new Intent(this, Zona.class);
                    z_intent.putExtra("u", R_FilmName);
                    z_intent.putExtra("y", FilmYear);
                    z_intent.putExtra("k", KPID);
                    startActivity(z_intent);
                } else {
                    Toast.makeText(this, R.string.mw_profile_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case "Yadoma":
                Intent y_intent = new Intent(this, UAKino.class);
                y_intent.putExtra("q", R_FilmName + " " + FilmYear);
                startActivity(y_intent);
                break;
            case "HDGo":
                Intent h_intent = new Intent(this, HDGO.class);
                h_intent.putExtra("t", R_FilmName);
                h_intent.putExtra("hdgo", HDGO_URI);
                h_intent.putExtra("k", KPID);
                startActivity(h_intent);
                break;
            case "VideoFrame":
                Intent v_intent = new Intent(this, VideoFrame.class);
                v_intent.putExtra("t", R_FilmName);
                v_intent.putExtra("kp", KPID);
                startActivity(v_intent);
                break;
            case "Moonwalk":
                // MOONWALK_URI is set only when the lookup returned a Moonwalk link, so it is null
                // until then.
                if (MOONWALK_URI != null && MOONWALK_URI.length() > 0) {
                    if (Launchers.checkMW(this)) {
                        Launchers.Moonwalk(this, MOONWALK_URI, R_FilmName);
                    } else {
                        new MaterialDialog.Builder(this)
                                .title(R.string.profile_plugin_not_exist)
                                .content(R.string.profile_mw_plguin_not_exist_message)
                                .positiveText(R.string.profile_yes_btn)
                                .negativeText(R.string.profile_no_btn)
                                .onAny(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (which == DialogAction.POSITIVE) {
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.veldetra.lib.mw")));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.veldetra.lib.mw")));
                                            }
                                        }
                                    }
                                })
                                .show();
                    }
                } else {
                    Toast.makeText(this, R.string.mw_profile_not_found, Toast.LENGTH_SHORT).show();
                }
                break;

            case "Kinosha (рекомендуем)":
                Play();
                break;
        }
    }

    public void ShowDownload(View view) {
        // Stores play action 2, then runs the same source routing as playback, but without writing
        // a history record.
        Settings.DEFAULT_PLAY_ACTION.set(this, 2);
        on_play_checked();
    }

    public void on_trailer_click(View view) {
        prog.show();
        Settings.DEFAULT_PLAY_ACTION.set(this, 0);
        Ion.with(this)
                .load("POST", "http://api." + Uri.parse(Domain.Get()).getHost() + "/getplay")
                .addQuery("key[id]", FilmID)
                .addQuery("pl_type", "trayler")
                .addQuery("session", Session)
                .addQuery("is_mobile", "0")
                .addQuery("dle_group", "5")
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (e == null) {
                            ParseTrailer(result.getResult());
                        } else {
                            prog.dismiss();
                            Toast.makeText(new_profile.this, R.string.trailer_not_founded, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Toggles the film in favourites by FilmID. Adding it stores the values scraped at that moment
     * and switches the heart icon to match.
     */
    public void on_fav(View view) {
        if (Sql.Profile.Favourites.exists(FilmID)) {
            Sql.Profile.Favourites.remove(FilmID);
            _fav_btn.setImageResource(R.drawable.a_heart_outline);
        } else {
            Sql.Profile.Favourites.set(FilmID, BASE_URL, POSTER, GENRES, DESC, FilmName);
            _fav_btn.setImageResource(R.drawable.a_heart);
        }
    }

    /**
     * Toggles the watch-later entry in the same way, with the eye icon showing the new state.
     */
    public void on_eye(View view) {
        if (Sql.Profile.NextList.exists(FilmID)) {
            Sql.Profile.NextList.remove(FilmID);
            _eye_btn.setImageResource(R.drawable.eye_outline);
        } else {
            Sql.Profile.NextList.set(FilmID, BASE_URL, POSTER, GENRES, DESC, FilmName);
            _eye_btn.setImageResource(R.drawable.eye_light);
        }
    }

    /**
     * Toggles the history entry. Adding it writes the same "0", "0", "Kinosha" values that
     * on_play_click uses.
     */
    public void on_check(View view) {
        if (Sql.Profile.History.exists(FilmID)) {
            Sql.Profile.History.remove(FilmID);
            _check_btn.setImageResource(R.drawable.a_check);
        } else {
            Sql.Profile.History.set(FilmID, BASE_URL, POSTER, GENRES, DESC, FilmName, "0", "0", "Kinosha");
            _check_btn.setImageResource(R.drawable.check_all);
        }
    }
}
