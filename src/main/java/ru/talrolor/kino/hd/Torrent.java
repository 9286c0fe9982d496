/*
 * Lists the torrent entries passed in by the launching screen and downloads the one that is
 * tapped. onCreate reads the "torrents" list and a display name from the intent extras and shows
 * them through Torrents_Adapter. on_torrent_click takes the id after "get=" in the tapped view's
 * content description, builds a file name and a download URL from it, and hands both to
 * Download.Torrent.Get.
 */
package ru.talrolor.kino.hd;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.fedorvlasov.lazylist.MemoryCache;

import java.util.ArrayList;

import ru.talrolor.kino.hd.Adapters.Torrents_Adapter;
import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.Helpers.Download;

public class Torrent extends AppCompatActivity {

    /**
     * Replaced in onCreate by the "torrents" extra, so the initial empty list is only used before
     * that.
     */
    ArrayList<String> TORRENTS = new ArrayList<>();

    /**
     * Name used as the prefix of every saved file name.
     */
    String TorrentName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (ru.talrolor.kino.hd.Helpers.Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (ru.talrolor.kino.hd.Helpers.Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torrent);

        TORRENTS = getIntent().getExtras().getStringArrayList("torrents");
        TorrentName = getIntent().getExtras().getString("name");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.t_title);

        String[] torrents = new String[TORRENTS.size()];
        torrents = TORRENTS.toArray(torrents);

        Torrents_Adapter adapter = new Torrents_Adapter(Torrent.this, torrents);
        ListView list = (ListView) findViewById(R.id.torrents_list);
        list.setAdapter(adapter);

        MemoryCache.checkCache(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();

        return true;
    }

    /**
     * For example, a description ending in "get=123" with the name "Film" gives the id "123", the
     * file "Film.123.torrent" and the path "/engine/download.php?id=123". A description without
     * "get=" makes substring throw.
     */
    public void on_torrent_click(View view) {
        String text = view.getContentDescription().toString();
        String torrent = text.substring(text.indexOf("get=")).substring(4);
        String fileName = TorrentName + "." + torrent + ".torrent";

        Download.Torrent.Get(this, Uri.parse(Domen.GET(this) + "/engine/download.php?id=" + torrent), fileName);
    }

}
