/*
 * Lists locally stored entries of one kind, chosen by the t extra, and opens a Profile screen for
 * the tapped one. onCreate sets the title for kind o, h or f and calls GetIt once. GetIt reads
 * that store from Datas and cuts it into records, turning each into a JSON string for the OffFavs
 * adapter and keeping its link in items_uri for the click handler.
 */
package ru.talrolor.kino.hd.Views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fedorvlasov.lazylist.MemoryCache;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.talrolor.kino.hd.Adapters.OffFavs;
import ru.talrolor.kino.hd.Helpers.Datas;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.Profile;
import ru.talrolor.kino.hd.R;

public class Offline_Favourites extends AppCompatActivity {

    private ListView lst;
    private RelativeLayout missing;
    private ArrayList<String> items_uri;

    /**
     * Any other kind leaves data empty and shows the missing panel. Each record starts after an
     * <item> marker, and id, name, link and image each end at their own closing marker. The fixed
     * offsets after id, name and link skip that marker and the text before the next field. Any
     * exception, such as a record missing a marker, is swallowed before setAdapter, so the list
     * stays empty.
     */
    public void GetIt(String TYPE){
        try {
            String data="";
            switch (TYPE){
                case "o":
                    data = Datas.Orders.read(); break;
                case "h":
                    data = Datas.History.read(); break;
                case "f":
                    data = Datas.Favs.read(); break;
            }

            if (data.length()>0){
                missing.setVisibility(View.GONE);
                ArrayList<String> rows = new ArrayList<>();

                while (data.contains("<item>")) {
                    JSONObject entry = new JSONObject();

                    String record = data.substring(data.indexOf("<item>") + 9);
                    int idEnd = record.indexOf("</i>");
                    String afterId = record.substring(idEnd + 7);
                    String id = record.substring(0, idEnd);
                    entry.put("id", id);

                    int nameEnd = afterId.indexOf("</n>");
                    String afterName = afterId.substring(nameEnd + 7);
                    String name = afterId.substring(0, nameEnd);
                    entry.put("name", name);

                    int linkEnd = afterName.indexOf("</l>");
                    String afterLink = afterName.substring(linkEnd + 7);
                    String link = afterName.substring(0, linkEnd);

                    entry.put("link", link);
                    // Added at the same position as its row in rows, so the click handler can
                    // index it.
                    items_uri.add(link);

                    int imageEnd = afterLink.indexOf("</s>");
                    // The rest keeps the </s> marker and what follows, so the loop ends once no
                    // further <item> remains.
                    data = afterLink.substring(imageEnd);
                    String image = afterLink.substring(0, imageEnd);
                    entry.put("image", image);

                    // Each row is one JSON object with id, name, link and image, handed to OffFavs
                    // as a string.
                    rows.add(entry.toString());
                }

                OffFavs adapter = new OffFavs(Offline_Favourites.this, rows.toArray(new String[rows.size()]));
                lst.setAdapter(adapter);

            } else {
                missing.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored){
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline__favourites);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        missing = (RelativeLayout) findViewById(R.id.off_favourites_not_found);
        lst = (ListView) findViewById(R.id.off_favourites_list_view);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String uri = items_uri.get(position);
                Intent intent = new Intent(Offline_Favourites.this, Profile.class);
                intent.putExtra("uri", uri);
                startActivity(intent);
            }
        });

        items_uri = new ArrayList<>();

        MemoryCache.checkCache(this);

        // The intent must carry extras with t; a kind other than o, h or f sets no title and loads
        // nothing.
        String TYPE = getIntent().getExtras().getString("t");
        assert TYPE != null;
        switch (TYPE) {
            case "o":
                setTitle(R.string.next_films);
                GetIt(TYPE);
                break;
            case "h":
                setTitle(R.string.viewed);
                GetIt(TYPE);
                break;
            case "f":
                setTitle(R.string.f_my_favs);
                GetIt(TYPE);
                break;
        }
    }
}
