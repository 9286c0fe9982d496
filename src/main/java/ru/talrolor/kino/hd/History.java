/*
 * Lists the viewing history read from the "history" file in app storage, reloading it on every
 * resume so the list matches the file whenever the screen returns. updateList extracts the name,
 * uri and date fields by string search and passes three index-aligned arrays to the History
 * adapter. A row click reads the uri from the view's content description and opens Profile with
 * it.
 */
package ru.talrolor.kino.hd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

import ru.talrolor.kino.hd.Helpers.Settings.Theme;
import ru.talrolor.kino.hd.Helpers.Storage;

public class History extends AppCompatActivity {

    /**
     * Holds the unread rest of the file during parsing; updateList overwrites it with the file
     * contents before any use, so its starting value is never parsed.
     */
    private static String	HISTORY = "0x000000";
    RelativeLayout relativeLayout;

    private void updateList(){
        File contextPath = getFilesDir();
        HISTORY = Storage.ReadFile(this, new File(contextPath, "history"));

        // A Storage.ReadFile result that begins with "err" counts as a read failure: the layout is
        // hidden and the list's adapter is left as it was.
        if (HISTORY.startsWith("err"))
        {
            relativeLayout.setVisibility(View.GONE);


        }
        else {

            ArrayList<String> names = new ArrayList();
            ArrayList<String> uris = new ArrayList();
            ArrayList<String> dates = new ArrayList();

            // HISTORY moves forward in the date step, past the current entry, or, for an entry
            // without a whole date, past the fields read so far with an empty date; so the loop
            // always finishes. Example: `"name":"A","uri":"/a","date":"1"` yields A, /a, 1.
            while (HISTORY.contains("\"name\":"))
            {
                String rest = "";

                try
                {
                    int i = HISTORY.indexOf("\"name\":");
                    // substring(8) skips the 7-character key "name": plus the opening quote; rest
                    // keeps the text from the closing quote on, for the uri search.
                    String value = HISTORY.substring(i).substring(8);
                    int end = value.indexOf("\"");
                    rest = value.substring(end);
                    value = value.substring(0, end);
                    names.add(value);
                }
                catch (Exception e) {}
                try
                {
                    // Searching in rest keeps the uri lookup after this entry's name; substring(7)
                    // skips "uri": and the opening quote.
                    String value = rest.substring(rest.indexOf("\"uri\":")).substring(7);
                    int i = value.indexOf("\"");
                    rest = value.substring(i);
                    uris.add(value.substring(0, i));
                }
                catch (Exception e) {}
                try
                {
                    // rest still starts at the uri's closing quote, so if no date follows, the
                    // catch leaves HISTORY past the name and uri just read.
                    rest = rest.substring(rest.indexOf("\"date\":")).substring(8);
                    int i = rest.indexOf("\"");
                    HISTORY = rest.substring(i);
                    rest = rest.substring(0, i);
                    dates.add(rest);
                }
                catch (Exception e)
                {
                    HISTORY = rest;
                    dates.add("");
                }
            }

            String [] items = names.toArray(new String[names.size()]);
            String [] litems = uris.toArray(new String[uris.size()]);
            String [] time = dates.toArray(new String[dates.size()]);

            // When no entries are found, the history_empty layout is hidden, and the adapter is
            // still set with empty arrays.
            if(items.length == 0){
                relativeLayout.setVisibility(View.GONE);
            }

            ru.talrolor.kino.hd.Adapters.History adapter = new ru.talrolor.kino.hd.Adapters.History(History.this, items, time, litems);

            ListView lst = (ListView) findViewById(R.id.history_list);
            lst.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(Theme.GetTheme(this).contains("White")){
            setTheme(R.style.AppTheme);
        }else if(Theme.GetTheme(this).contains("Dark")){
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setTitle(getString(R.string.history));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView adView = (AdView) this.findViewById(R.id.history_ads);
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Looked up in onCreate because onResume, which runs after it, calls updateList, which
        // uses this field.
        relativeLayout = (RelativeLayout) this.findViewById(R.id.history_empty);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateList();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void on_history_click(View v){

        // The clicked view must carry the entry's uri as its content description; it is passed to
        // Profile under "uri".
        String url = v.getContentDescription().toString();

        Intent intent = new Intent(History.this, Profile.class);
        intent.putExtra("uri", url);
        startActivity(intent);
    }
}
