package ru.veldetra.lib.torrents.gui;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.regex.Pattern;

import ru.talrolor.kino.hd.Helpers.Launchers;
import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends SiteTest {

    /** The screen as a film page starts it: Launchers.Torrent(ctx, title, type). */
    private Search start(String title, String type) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Launchers.Torrent(page, title, type);
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(Search.class, intent).setup().visible().get();
    }

    /** A film's torrents are listed; a row downloads its .torrent through the DownloadManager. */
    @Test
    public void searchAndDownload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Search s = start("Звёздный путь", "M");
        final ListView list = s.findViewById(R.id.torrent_search_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        String title = "Звёздный путь / Star Path (2016) HDRip 1080p";
        assertEquals(title, ((TextView) row.findViewById(R.id.torrent_title)).getText().toString());
        list.performItemClick(row, 1, 1);
        ShadowDownloadManager dm = shadowOf((DownloadManager) s.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
        assertEquals("http://torrents.example/download/101-1.torrent", request.getUri().toString());
        String file = "Звёздный путь _ Star Path (2016) HDRip 1080p.torrent";
        assertEquals(file, request.getTitle().toString());
        assertTrue(request.getDestination().getPath().matches(".*/Download/+PellaTo/Torrents/" + Pattern.quote(file)));
    }

    /** A serial search finds no film of that name: the empty view. */
    @Test
    public void nothingFound() throws Exception {
        final Search s = start("Звёздный путь", "S");
        waitFor(() -> s.findViewById(R.id.torrent_search_empty).getVisibility() == View.VISIBLE);
    }
}
