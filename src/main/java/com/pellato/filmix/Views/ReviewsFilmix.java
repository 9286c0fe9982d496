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

/**
 * Loads the review page given in extra "u" (extra "t" is the subtitle), scrapes each review into a
 * JSON string and lists them.
 */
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
        // noCache() forces a fresh download each time the screen opens.
        Ion.with(this).load(URI).noCache().userAgent(AnyHelper.RNDUserAgent(this)).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if(e == null) {
                    Parse(result.getResult());
                    dialog.dismiss();
                }
                else {
                    Toast.makeText(ReviewsFilmix.this, R.string.comments_not_loaded, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    // A load error closes the screen instead of showing an empty list.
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
     * Scraping is bounded to the text between the first avatar block and the filter_data script.
     * If either marker or any field marker is missing, the exception drops every review, because
     * the adapter is only set after the loop.
     */
    private void Parse(String result){
        try {
            int start_pos = result.indexOf("<div class=\"avatar-block\">");
            if(start_pos > 0) {
                String code = result.substring(start_pos);
                String code_1 = code.substring(0, code.indexOf("script> var filter_data={};"));
                ArrayList<String> arrayList = new ArrayList<>();
                // Each pass cuts code_1 past at least one `<img src="`, so the loop always ends.
                // 10 is that marker's length.
                while (code_1.contains("<img src=\"")) {
                    JSONObject item = new JSONObject();
                    code_1 = code_1.substring(code_1.indexOf("<img src=\"") + 10);
                    int pos = code_1.indexOf("\"");
                    String get_string = code_1.substring(pos);
                    String avatar = code_1.substring(0, pos);
                    // Relative avatar paths get the current domain prepended.
                    if (avatar.startsWith("/")) avatar = Domain.Get(this) + avatar;
                    item.put("ava", avatar);
                    int pos_1 = get_string.indexOf("<div class=\"author\">");
                    get_string = get_string.substring(pos_1 + 20);
                    int pos_2 = get_string.indexOf("</div>");
                    String get_string_1 = get_string.substring(pos_2);
                    String username = get_string.substring(0, pos_2);
                    // The username is the text up to the next </div>, with inner tags removed by a
                    // non-greedy match.
                    username = username.trim().replaceAll("<.*?>", "");
                    item.put("user", username);
                    int pos_3 = get_string_1.indexOf("<em class=\"count\">");
                    get_string_1 = get_string_1.substring(pos_3 + 18);
                    int pos_4 = get_string_1.indexOf("<");
                    get_string = get_string_1.substring(pos_4);
                    String rating = get_string_1.substring(0, pos_4);
                    rating = rating.trim();
                    item.put("count", rating);
                    // Skips past the closing '>' of the datePublished tag and keeps its text up to
                    // the next '<'.
                    int pos_5 = get_string.indexOf("itemprop=\"datePublished\" content=\"");
                    get_string = get_string.substring(pos_5);
                    get_string = get_string.substring(get_string.indexOf(">") + 1);
                    int pos_6 = get_string.indexOf("<");
                    get_string_1 = get_string.substring(pos_6);
                    String message_date = get_string.substring(0, pos_6);
                    message_date = message_date.trim();
                    item.put("date", message_date);
                    int pos_7 = get_string_1.indexOf("<div itemprop=\"headline\" class=\"review-title\">");
                    // 46 is the length of the headline div marker.
                    get_string_1 = get_string_1.substring(pos_7 + 46);
                    int pos_8 = get_string_1.indexOf("<");
                    get_string = get_string_1.substring(pos_8);
                    String title = get_string_1.substring(0, pos_8);
                    title = title.trim();
                    item.put("title", title.toUpperCase());
                    int pos_9 = get_string.indexOf("<div class=\"text-full\">");
                    // 23 is the length of `<div class="text-full">`. The review text is kept as
                    // raw markup up to the first </div>.
                    get_string = get_string.substring(pos_9 + 23);
                    int pos_10 = get_string.indexOf("</div>");
                    get_string_1 = get_string.substring(pos_10);
                    String message_text = get_string.substring(0, pos_10);

                    item.put("text", message_text);
                    arrayList.add(item.toString());
                    // Resume the next search after this review's text.
                    code_1 = get_string_1;
                }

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
