/*
 * Shows one of three top lists (rating, views or comments), chosen from an action-bar drop-down
 * and started by the "mode" extra. The inner AsyncTask downloads the page as windows-1251 text in
 * the background. On the UI thread it cuts out one string per table row and hands them to the
 * Top_items adapter. MODE holds the list now shown, so choosing the same entry again doesn't fetch
 * it twice.
 */
package ru.talrolor.kino.hd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fedorvlasov.lazylist.MemoryCache;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import ru.talrolor.kino.hd.Adapters.Top_items;
import ru.talrolor.kino.hd.Helpers.Domen;

public class TopActivity extends AppCompatActivity {

    RelativeLayout error;
    LinearLayout loading;

    /**
     * Suffix of the list now shown. The navigation listener compares it to avoid a second fetch,
     * and refresh reuses it.
     */
    String MODE;

    ProgressDialog prg;

    /**
     * Gives back the whole page text, or the marker "err" for any exception, such as a bad URL, a
     * network failure or a decoding error.
     */
    class Start extends AsyncTask<String, Void, String> {
        private Exception exception;

        @Override
        protected String doInBackground(String... url_address) {
            try {

                URL url = new URL(url_address[0]);
                InputStreamReader isr_stream = new InputStreamReader(url.openStream(), "windows-1251");
                final BufferedReader bfr_reader = new BufferedReader(isr_stream);
                StringBuilder buffer = new StringBuilder();
                String string;

                // Reads the page line by line and adds "\n" after each line, so the text keeps its
                // line breaks.
                while ((string = bfr_reader.readLine()) != null) {
                    // Append server response in string
                    buffer.append(string + "\n");
                }

                isr_stream.close();
                bfr_reader.close();

                return buffer.toString();

            } catch (Exception e) {
                this.exception = e;

                return "err";
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // This compares with the same "err" literal that doInBackground returns, so it matches
            // only that failure path.
            if (result == "err") {
                loading.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
            } else {
                loading.setVisibility(View.GONE);
                error.setVisibility(View.GONE);

                String input = result;
                String row;

                ArrayList<String> arr = new ArrayList<>();

                // Each row starts right after the 33-character link marker, so a row string begins
                // with the link value. It ends before the next "</tr>". Cutting the input at that
                // "</tr>" moves the search to the following row.
                while (input.contains("'color:#FFFFFF!important;' href='")) {
                    input = input.substring(input.indexOf("'color:#FFFFFF!important;' href='")).substring(33);
                    row = input.substring(0, input.indexOf("</tr>"));
                    input = input.substring(input.indexOf("</tr>"));
                    arr.add(row);
                }

                String[] items = new String[arr.size()];
                items = arr.toArray(items);

                Top_items adapt = new Top_items(TopActivity.this, items);
                ListView lst = (ListView) findViewById(R.id.top_items_listview);
                lst.setAdapter(adapt);

            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (ru.talrolor.kino.hd.Helpers.Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (ru.talrolor.kino.hd.Helpers.Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);

        setTitle(R.string.top_title);

        error = (RelativeLayout) findViewById(R.id.top_error_1);
        loading = (LinearLayout) findViewById(R.id.top_loading);

        String list[] = new String[]{
                getString(R.string.top_rating),
                getString(R.string.top_views),
                getString(R.string.top_comments)
        };

        // List navigation puts the three modes in the action-bar drop-down. Its position order is
        // rating, views, comments, the same as the list array.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        MemoryCache.checkCache(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, list);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        getSupportActionBar().setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                switch (itemPosition) {
                    case 0:
                        // A fetch starts only when the chosen mode differs from MODE, and MODE is
                        // then updated to the new mode.
                        if (!MODE.endsWith("rating")) {
                            new Start().execute(Domen.GET(TopActivity.this) + "/?do=top&mode=rating");
                            MODE = "rating";
                        }
                        break;
                    case 1:
                        if (!MODE.endsWith("views")) {
                            new Start().execute(Domen.GET(TopActivity.this) + "/?do=top&mode=views");
                            MODE = "views";
                        }
                        break;
                    case 2:
                        if (!MODE.endsWith("comments")) {
                            new Start().execute(Domen.GET(TopActivity.this) + "/?do=top&mode=comments");
                            MODE = "comments";
                        }
                        loading.setVisibility(View.VISIBLE);
                        break;
                }

                return false;
            }
        });

        // MODE is set after the listener is registered. If selecting the item below calls the
        // listener, MODE already matches, so nothing is fetched there, and the single fetch
        // happens just after.
        MODE = getIntent().getExtras().getString("mode");

        switch (MODE) {
            case "rating":
                getSupportActionBar().setSelectedNavigationItem(0);
                break;
            case "views":
                getSupportActionBar().setSelectedNavigationItem(1);
                break;
            case "comments":
                getSupportActionBar().setSelectedNavigationItem(2);
                break;
        }

        new Start().execute(Domen.GET(TopActivity.this) + "/?do=top&mode=" + MODE);

    }

    /**
     * Retries the list now shown, using the current MODE.
     */
    public void on_refresh_clicked(View view) {
        error.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        new Start().execute(Domen.GET(TopActivity.this) + "/?do=top&mode=" + MODE);
    }

    public void on_top_item_click(View view) {
        String text = view.getContentDescription().toString();
        Intent intent = new Intent(TopActivity.this, Profile.class);
        intent.putExtra("uri", text);
        startActivity(intent);
    }


}
