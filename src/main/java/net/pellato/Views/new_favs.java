/*
 * Shows a locally stored list and opens a profile screen for a tapped entry. The "i" extra picks
 * the list (favourites, next list or history) and defaults to 0. When sync is on and i is 0 or 1,
 * the screen hands off to the Favourites screen with a title and the same index, then finishes.
 * Each stored entry is a JSON string: the adapter shows the entries and the click handler reads
 * the "link" field by position.
 */
package net.pellato.Views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fedorvlasov.lazylist.MemoryCache;
import com.pellato.filmix.Helpers.Auth;
import com.pellato.filmix.Helpers.Domain;
import com.pellato.filmix.Views.ProfileFilmix;
import com.pellato.filmix.Views.Sync.Favourites;

import net.pellato.Adapters.Favs;

import org.json.JSONObject;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.Helpers.Sql;
import ru.talrolor.kino.hd.R;

public class new_favs extends AppCompatActivity {
    /**
     * db holds the JSON strings of this screen's list, and the click handler reads it by position.
     */
    private String[] db;
    ListView lst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (Settings.Theme.GetTheme(this).contains("White")) {
            this.setTheme(R.style.AppTheme);
        } else if (Settings.Theme.GetTheme(this).contains("Dark")) {
            this.setTheme(R.style.AppDarkTheme_actionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_favs);
        // The "t" extra, when given, replaces the default title.
        if (getIntent().hasExtra("t")){
            setTitle(getIntent().getExtras().getString("t"));
        }else {
            setTitle(R.string.my_favs);
        }
        int i = 0;
        if (getIntent().hasExtra("i")){
            i = getIntent().getExtras().getInt("i");
        }

        // finish() only marks the activity to close, so onCreate keeps running below and the list
        // is still built for this instance. With sync on, index 2 stays on this screen.
        if (Auth.SYNC_STATE(this)){
            switch (i){
                case 0:
                    Intent intent = new Intent(this, Favourites.class);
                    intent.putExtra("t",getString(R.string.f_my_favs));
                    intent.putExtra("i",i);
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                    Intent intents = new Intent(this, Favourites.class);
                    intents.putExtra("t",getString(R.string.next_films));
                    intents.putExtra("i",i);
                    startActivity(intents);
                    finish();
                    break;
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lst = (ListView) findViewById(R.id.new_favs_list);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // i is the tapped row, and the Favs adapter is built from db, so it indexes the
                // same entry.
                String entry = db[i];
                try {

                    // Only the path of the stored link is kept and joined to the current domain: a
                    // link with path /film/12 becomes Domain.Get() followed by /film/12. A missing
                    // "link" field or bad JSON is swallowed, so the tap does nothing.
                    String link = new JSONObject(entry).getString("link");
                    Uri linkUri = Uri.parse(link);
                    String path = linkUri.getPath();
                    String domain = Domain.Get(new_favs.this);
                    String uri = domain + path;

                    Intent intent = new Intent(new_favs.this, ProfileFilmix.class);
                    intent.putExtra("u", uri);
                    startActivity(intent);
                }catch (Exception ignored){}
            }
        });

        switch (i){
            case 0:
                db = Sql.Profile.Favourites.json();
                break;
            case 1:
                db = Sql.Profile.NextList.json();
                break;
            case 2:
                db = Sql.Profile.History.json();
                break;
            // Any other value leaves db null.
            default:
                break;
        }


        // Only a null db shows the missing page; an empty array still gets an adapter.
        if (db == null){
            RelativeLayout rel = (RelativeLayout) findViewById(R.id.new_favs_missing_page);
            rel.setVisibility(View.VISIBLE);
        }else {
            RelativeLayout rel = (RelativeLayout) findViewById(R.id.new_favs_missing_page);
            rel.setVisibility(View.GONE);

            Favs adapter = new Favs(this, db);
            lst.setAdapter(adapter);
        }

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
}
