/*
 * Lists the favourites read from the "favourites" file in app storage, reloading them on every
 * resume so the list matches the file whenever the screen returns. updateList pulls the name, uri
 * and date fields out of the stored text by string search, without a JSON parser, and hands three
 * index-aligned arrays to the Favs adapter. A row click reads the uri from the view's content
 * description and opens Profile with it.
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

public class Favs extends AppCompatActivity {
    /**
     * Holds the unread rest of the file during parsing; each updateList call overwrites it with
     * the file contents before any use, so its starting value is never parsed.
     */
    private static String	FAVS = "0x000000";
    RelativeLayout relativeLayout;

    private void updateList(){
        File contextPath = getFilesDir();
        FAVS = Storage.ReadFile(this, new File(contextPath, "favourites"));

        // A Storage.ReadFile result that begins with "err" counts as a read failure: the layout is
        // hidden and the list's adapter is left as it was.
        if (FAVS.startsWith("err"))
        {
            relativeLayout.setVisibility(View.GONE);


        }
        else {

            ArrayList<String> names = new ArrayList();
            ArrayList<String> uris = new ArrayList();
            ArrayList<String> dates = new ArrayList();

            // The date step moves FAVS past the current entry; an entry without a whole date moves
            // it past the fields read so far, with an empty date, so the loop always reaches the
            // end. Example: `"name":"A","uri":"/a","date":"1"` yields A, /a, 1.
            while (FAVS.contains("\"name\":"))
            {
                String rest = "";

                try
                {
                    int i = FAVS.indexOf("\"name\":");
                    // substring(8) skips the 7-character key "name": plus the opening quote, so
                    // value starts at the name; rest keeps the text from its closing quote on.
                    String value = FAVS.substring(i).substring(8);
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
                    // catch leaves FAVS past the name and uri just read.
                    rest = rest.substring(rest.indexOf("\"date\":")).substring(8);
                    int i = rest.indexOf("\"");
                    FAVS = rest.substring(i);
                    rest = rest.substring(0, i);
                    dates.add(rest);
                }
                catch (Exception e)
                {
                    FAVS = rest;
                    dates.add("");
                }
            }

            String [] items = names.toArray(new String[names.size()]);
            String [] litems = uris.toArray(new String[uris.size()]);
            String [] time = dates.toArray(new String[dates.size()]);

            // When no entries are found, the favs_empty layout is hidden, and the adapter is still
            // set with empty arrays.
            if(items.length == 0){
                relativeLayout.setVisibility(View.GONE);
            }

            ru.talrolor.kino.hd.Adapters.Favs adapter = new ru.talrolor.kino.hd.Adapters.Favs(Favs.this, items, time, litems);

            ListView lst = (ListView) findViewById(R.id.favs_list);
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
        setContentView(R.layout.activity_favs);
        setTitle(getString(R.string.favs));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView adView = (AdView) this.findViewById(R.id.favs_ads);
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Looked up in onCreate because onResume, which runs after it, calls updateList, which
        // uses this field.
        relativeLayout = (RelativeLayout) this.findViewById(R.id.favs_empty);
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

    public void on_fav_click(View v){

        // The clicked view must carry the entry's uri as its content description; it is passed to
        // Profile under "uri".
        String url = v.getContentDescription().toString();

        Intent intent = new Intent(Favs.this, Profile.class);
        intent.putExtra("uri", url);
        startActivity(intent);
    }
}
