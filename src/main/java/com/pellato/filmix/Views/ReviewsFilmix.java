/*
 * Shows the reviews of one film in a list. The screen reads a title ("t") and a page URL ("u")
 * from the launching intent, then downloads that page without using the cache while a progress
 * dialog is shown. On success, Parse scrapes each review from the HTML into a JSON string and
 * passes the array to the Reviews adapter. A failed download shows a toast and closes the screen,
 * while a page with no reviews, or one that cannot be parsed, shows the empty-state view.
 */
package com.pellato.filmix.Views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fedorvlasov.lazylist.MemoryCache;
import com.pellato.filmix.Adapters.Reviews;
import com.pellato.filmix.Helpers.Domain;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.talrolor.kino.hd.Helpers.AnyHelper;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class ReviewsFilmix extends AppCompatActivity {
    MaterialDialog dialog;
    private static String URI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(Settings.Theme.GetTheme(this).contains("White")) setTheme(R.style.AppTheme);
        else if (Settings.Theme.GetTheme(this).contains("Dark")) setTheme(R.style.AppDarkTheme_actionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews_filmix);
        setTitle(getString(R.string.filmix_reviews_for));
        getSupportActionBar().setSubtitle(getIntent().getExtras().getString("t"));
        dialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .content(R.string.comments_is_loading)
                .show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        URI = getIntent().getExtras().getString("u");
        // noCache forces a fresh download, so reviews added since the last visit appear.
        Ion.with(this).load(URI).noCache().userAgent(AnyHelper.RNDUserAgent(this)).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if(e == null) {
                    // Parse runs before the dialog is dismissed, so the list is already filled
                    // when the dialog disappears.
                    Parse(result.getResult());
                    dialog.dismiss();
                }
                else {
                    Toast.makeText(ReviewsFilmix.this, R.string.comments_not_loaded, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    finish();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        MemoryCache.checkCache(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Parses by cutting strings between fixed HTML markers. The review section runs from the first
     * avatar-block div up to the "script> var filter_data={};" text. Each review yields avatar,
     * user, count, date, title and text fields. Any marker missing inside a review makes substring
     * throw, and the catch then shows the empty view instead of any list.
     */
    private void Parse(String result){
        try {
            // A result of 0 would also fail this test, so the marker must come after the start of
            // the page to count as found.
            int start_pos = result.indexOf("<div class=\"avatar-block\">");
            if(start_pos > 0) {
                String code = result.substring(start_pos);
                String reviewsHtml = code.substring(0, code.indexOf("script> var filter_data={};"));
                ArrayList<String> arrayList = new ArrayList<>();
                // Each pass cuts reviewsHtml past at least one `<img src="`, so the loop always ends.
                // 10 is that marker's length.
                while (reviewsHtml.contains("<img src=\"")) {
                    JSONObject item = new JSONObject();
                    reviewsHtml = reviewsHtml.substring(reviewsHtml.indexOf("<img src=\"") + 10);
                    int pos = reviewsHtml.indexOf("\"");
                    String rest = reviewsHtml.substring(pos);
                    String avatar = reviewsHtml.substring(0, pos);
                    // Site-relative avatar paths are made absolute with the current domain; other
                    // URLs are kept as they are.
                    if (avatar.startsWith("/")) avatar = Domain.Get(this) + avatar;
                    item.put("ava", avatar);
                    int authorStart = rest.indexOf("<div class=\"author\">");
                    // 20 is the length of the author div marker, so rest begins at the author's
                    // name.
                    rest = rest.substring(authorStart + 20);
                    int authorEnd = rest.indexOf("</div>");
                    String next = rest.substring(authorEnd);
                    String username = rest.substring(0, authorEnd);
                    // Removes inner tags, such as a profile link, and keeps only the visible name.
                    username = username.trim().replaceAll("<.*?>", "");
                    item.put("user", username);
                    int countStart = next.indexOf("<em class=\"count\">");
                    // 18 skips the count em marker; the value is read up to the next tag.
                    next = next.substring(countStart + 18);
                    int countEnd = next.indexOf("<");
                    rest = next.substring(countEnd);
                    String rating = next.substring(0, countEnd);
                    rating = rating.trim();
                    item.put("count", rating);
                    int dateStart = rest.indexOf("itemprop=\"datePublished\" content=\"");
                    rest = rest.substring(dateStart);
                    // The date is taken from the element's text after the datePublished tag
                    // closes, not from its content attribute.
                    rest = rest.substring(rest.indexOf(">") + 1);
                    int dateEnd = rest.indexOf("<");
                    next = rest.substring(dateEnd);
                    String message_date = rest.substring(0, dateEnd);
                    message_date = message_date.trim();
                    item.put("date", message_date);
                    int headlineStart = next.indexOf("<div itemprop=\"headline\" class=\"review-title\">");
                    // 46 is the length of the headline div marker. The title read after it is
                    // stored in upper case.
                    next = next.substring(headlineStart + 46);
                    int headlineEnd = next.indexOf("<");
                    rest = next.substring(headlineEnd);
                    String title = next.substring(0, headlineEnd);
                    title = title.trim();
                    item.put("title", title.toUpperCase());
                    int textStart = rest.indexOf("<div class=\"text-full\">");
                    // 23 skips the text-full div marker. The body up to the next closing div is
                    // stored with its inner HTML kept.
                    rest = rest.substring(textStart + 23);
                    int textEnd = rest.indexOf("</div>");
                    next = rest.substring(textEnd);
                    String message_text = rest.substring(0, textEnd);

                    item.put("text", message_text);
                    arrayList.add(item.toString());
                    reviewsHtml = next;
                }

                // Each element is a review serialised as a JSON string, and the Reviews adapter
                // receives them in page order.
                String[] stringArray = arrayList.toArray(new String[arrayList.size()]);
                Reviews adapter = new Reviews(this, stringArray);
                final ListView lst = findViewById(R.id.filmix_review_list);
                lst.setAdapter(adapter);
                if(stringArray.length == 0) findViewById(R.id.filmix_review_empty).setVisibility(View.VISIBLE);
            }
            else findViewById(R.id.filmix_review_empty).setVisibility(View.VISIBLE);
        }
        catch (Exception e1) {
            findViewById(R.id.filmix_review_empty).setVisibility(View.VISIBLE);
        }
    }
}
