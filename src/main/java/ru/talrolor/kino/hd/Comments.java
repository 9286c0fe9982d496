/*
 * Downloads a page's comments with the stored login cookies, pulls avatar, author, text and date
 * out of the HTML by marker search, and shows them in a list. onCreate builds the progress dialog,
 * stores the "uri" extra in _URI and calls GetIt. GetIt's OkHttp callbacks hop back to the UI
 * thread, where Parse fills the list. Parse also sets hasWrite and calls invalidateOptionsMenu, so
 * onPrepareOptionsMenu shows the write action only when the page carries the add-comment form.
 * That action opens WriteComment for a result, and an OK result reloads the comments through
 * GetIt.
 */
package ru.talrolor.kino.hd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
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

import ru.talrolor.kino.hd.Helpers.Auth;
import ru.talrolor.kino.hd.Helpers.Settings.Theme;
import ru.talrolor.kino.hd.Views.WriteComment;

public class Comments extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity. onCreate sets it, GetIt loads
     * from it, and it is passed to WriteComment as "u".
     */
    protected static String _URI = "";
    private OkHttpClient client = new OkHttpClient();
    MaterialDialog dialog;
    /**
     * Read by onPrepareOptionsMenu. It stays false until the first successful Parse, so the write
     * action starts hidden.
     */
    private boolean hasWrite = false;

    /**
     * Consumes the page string front to back, cutting it past each field it reads. Each of the
     * four lists gains an entry only when its own marker step succeeds.
     */
    private void Parse(String page) {
        ArrayList<String> name = new ArrayList<String>();
        ArrayList<String> comment = new ArrayList<String>();
        ArrayList<String> img = new ArrayList<String>();
        ArrayList<String> date = new ArrayList<String>();

        // Whether the reply contains the add-comment form decides if writing is offered. Without
        // it, a logged-in user gets the snackbar instead.
        if (page.contains("addcomm-title")) {
            hasWrite = true;
        } else {
            hasWrite = false;
            if (Auth.isAuthed(this)) {
                Snackbar.make(findViewById(R.id.activity_comments), "Вы можете оставить комментарий через 5 дней после регистрации.", Snackbar.LENGTH_LONG)
                        .show();
            }
        }

        // Makes the system call onPrepareOptionsMenu again, so the new hasWrite value takes
        // effect.
        invalidateOptionsMenu();

        TextView tv = (TextView) findViewById(R.id.comment_empty);

        // Pages without the comment-list marker show the empty-state label.
        if (!(page.contains("dle-comments-list"))) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        while (page.contains("comm-ava")) {
            try {
                String marker = "comm-ava";
                // Example: with part = comm-ava"><img src="a.jpg" …, the cut after src= skips 5
                // characters, leaving a.jpg"…. Then i = 5, "a.jpg" is added, and page resumes at
                // that quote.
                String part = page.substring(page.indexOf(marker));
                marker = "src=";
                // also skip the opening quote of the attribute value
                part = part.substring(part.indexOf(marker)).substring(marker.length() + 1);
                marker = "\"";
                int i = part.indexOf(marker);
                page = part.substring(i);
                img.add(part.substring(0, i));
            } catch (Exception e) {
                // no avatar link: move past this avatar marker, so a block the later steps miss too still ends the loop
                page = page.substring(page.indexOf("comm-ava") + 8);
            }
            try {
                String marker = "nofollow";
                // also skip the closing quote and bracket of the tag
                String part = page.substring(page.indexOf(marker)).substring(marker.length() + 2);
                marker = "<";
                int i = part.indexOf(marker);
                page = part.substring(i);
                name.add(part.substring(0, i));
            } catch (Exception e) {
            }
            try {
                String marker = "comm-id-";
                String part = page.substring(page.indexOf(marker));
                marker = "'>";
                // The text runs from the "'>" after the comment id up to "</div></span>".
                part = part.substring(part.indexOf(marker)).substring(marker.length());
                marker = "</div></span>";
                int i = part.indexOf(marker);
                page = part.substring(i);
                // <br /> must become a newline before the tag-stripping regex runs, or the line
                // breaks would be removed with the other tags.
                comment.add(part.substring(0, i).replace("<br />", "\n").replaceAll("<[^>]*>", "")
                        .replace("&quot;", '"' + ""));
            } catch (Exception e) {
            }
            try {
                String marker = "comm-date";
                // also skip the closing quote and bracket of the tag
                String part = page.substring(page.indexOf(marker)).substring(marker.length() + 2);
                marker = "</span>";
                int i = part.indexOf(marker);
                page = part.substring(i);
                date.add(part.substring(0, i));
            } catch (Exception e) {
            }
        }

        // The adapter receives these in the order image, name, date, comment.
        String[] img_ = img.toArray(new String[img.size()]);
        String[] name_ = name.toArray(new String[name.size()]);
        String[] comment_ = comment.toArray(new String[comment.size()]);
        String[] date_ = date.toArray(new String[date.size()]);

        ru.talrolor.kino.hd.Adapters.Comments cm = new ru.talrolor.kino.hd.Adapters.Comments(this, img_, name_, date_, comment_);

        ListView list = (ListView) findViewById(R.id.comment_list);
        list.setAdapter(cm);
    }

    /**
     * Needs dialog built and _URI set first, which onCreate does. onActivityResult calls it again
     * to reload after a comment is written.
     */
    public void GetIt() throws Exception {
        dialog.show();
        MemoryCache.checkCache(this);
        Request request = new Request.Builder()
                .url(_URI)
                .addHeader("Cookie", "dle_user_id=" + Auth.UserID(this) + "; dle_password=" + Auth.UserPASS(this) + ";")
                .build();

        // enqueue runs the call off the main thread. Its callbacks run on an OkHttp thread, so
        // every view or dialog change is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Comments.this, R.string.comments_not_loaded, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The body is read inside the runnable. A failure in reading or in
                                // Parse gives the same toast, and the dialog is closed either way.
                                Parse(response.body().string());
                                dialog.dismiss();
                            } catch (Exception e) {
                                Toast.makeText(Comments.this, R.string.comments_not_loaded, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    });

                } else {
                    // A non-success HTTP status only closes the dialog: no toast, and the list
                    // stays as it was.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("myLogs", "requestCode = " + requestCode + ", resultCode = " + resultCode);
        // requestCode is not checked, so any OK result triggers a reload.
        if (resultCode == Activity.RESULT_OK) {
            try {
                GetIt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("result", "err");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the layout. If neither name
        // matches, the manifest theme stays.
        if (Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        setTitle(R.string.comments_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .content("Загрузка комментариев ...")
                .build();

        // The starting intent must carry a "uri" extra.
        _URI = getIntent().getExtras().getString("uri");

        try {
            GetIt();
        } catch (Exception e) {
            Log.e("ex", e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.comments, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_comment_write) {
            Intent intent = new Intent(this, WriteComment.class);
            intent.putExtra("u", _URI);
            // Request code 1. The result comes back through onActivityResult.
            startActivityForResult(intent, 1);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on the write action being the first item of R.menu.comments.
        if (hasWrite) {
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
