/*
 * Exercises the film page's download button through FilmTest's helpers. open() builds Profile,
 * ShowDownload shows the dialog and choose() picks a row. The resulting DownloadManager requests,
 * or the intents started for other apps, are then read from Robolectric's shadows. Settings stored
 * with set() before opening decide the quality and which downloader receives the file. finishAll
 * sends completion broadcasts for the most recent requests and checks that each shows one toast
 * and that no completion receiver stays registered, so it must run after the enqueues it checks.
 */
package ru.talrolor.kino.hd;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.talrolor.kino.hd.Helpers.Settings;
import standin.Catalogue;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The film file, a serial's episodes and the torrent files, from the film page's download button. */
public class DownloadsTest extends FilmTest {
    /**
     * Reads the target address from the request's shadow, since DownloadManager.Request offers no
     * getter for it.
     */
    private static String uri(DownloadManager.Request r) {
        return shadowOf(r).getUri().toString();
    }

    @Test
    public void filmFileGoesToTheDownloaderOfTheSettings() throws Exception {
        set("quality", "2");
        set("downloader", "2");
        // Quality "2" and downloader "2" were stored before opening, so the page reads them when
        // the download is chosen.
        Profile p = open(STAR);
        p.ShowDownload(null);
        choose(0);
        // ADM is not installed: back to the system's DownloadManager.
        assertEquals("0", Settings.DownloadMaster.GetDownloader(app()));
        assertEquals("http://kinokong.cc/video/101.mp4", uri(lastDownload()));
        assertEquals("101.mp4", shadowOf(lastDownload()).getTitle().toString());

        // Registering a launcher activity for this package makes downloader "1" count as installed
        // for the second run.
        ComponentName dvget = new ComponentName("com.dv.get", "com.dv.get.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(dvget);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(dvget, launcher);
        set("downloader", "1");
        int before = downloads();
        p.ShowDownload(null);
        choose(0);
        // With that downloader, the file address goes to its editor activity as EXTRA_TEXT instead
        // of being enqueued.
        Intent editor = next();
        assertEquals("com.dv.get.AEditor", editor.getComponent().getClassName());
        assertEquals("http://kinokong.cc/video/101.mp4", editor.getStringExtra(Intent.EXTRA_TEXT));
        // An unchanged request count shows that nothing was enqueued with the system
        // DownloadManager.
        assertEquals(before, downloads());
    }

    /** A page with no file link: the download button says the file is not found, as the play button does. */
    @Test
    public void pageWithoutAFileSaysSo() throws Exception {
        // The film's file is cleared in the shared catalogue only around the open call. The
        // finally block restores it, so later tests see the film intact even if opening throws.
        Catalogue.Film f = StandIn.catalogue.film(107);
        String file = f.file;
        f.file = null;
        try {
            open("http://kinokong.cc/107-poslednij-rubezh.html").ShowDownload(null);
        } finally {
            f.file = file;
        }
        assertEquals(app().getString(R.string.file_is_not_found), ShadowToast.getTextOfLatestToast());
    }

    /** Each finished download toasts once, whichever call started it, and leaves no receiver behind. */
    static void finishAll(int started, int text) {
        // The loop treats the last `started` requests as having the ids from downloads()-started
        // up to downloads()-1. For example, 2 started out of 2 in all broadcasts ids 0 and 1. With
        // started 0 the body never runs, and only the receiver check below remains.
        for (long id = downloads() - started; id < downloads(); id++) {
            int shown = ShadowToast.shownToastCount();
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Idling the main looper delivers the broadcast before the toast count is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(app().getString(text), ShadowToast.getTextOfLatestToast());
        }
        // Zero receivers means every receiver registered for these downloads has been removed.
        assertEquals(0, shadowOf(app()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
    }

    @Test
    public void filmDownloadedTwiceToastsOncePerFile() throws Exception {
        Profile p = open(STAR);
        p.ShowDownload(null);
        choose(0);
        p.ShowDownload(null);
        choose(0);
        // Two requests from the same page each get their own completion toast.
        finishAll(2, R.string.f_load_completed);
    }

    @Test
    public void serialEpisodesAreChosenBySeasonAndEpisode() throws Exception {
        set("quality", "1");
        open(SERIAL).ShowDownload(null);
        choose(0);
        DownloadEpisodes screen = follow(next());
        ListView list = (ListView) screen.findViewById(R.id.episodes_list);
        // Tapping row 1 is expected to switch the list to one episode. The enqueued address then
        // carries the season, the episode and the 360 quality chosen by setting "1".
        tap(list, 1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        tap(list, 0);
        assertEquals("http://kinokong.cc/video/105/2/1_360.mp4", uri(lastDownload()));

        // A reply that is no playlist (a film page): the error toast instead of a crash.
        follow(new Intent(app(), DownloadEpisodes.class).putExtra("uri", STAR));
        waitFor(() -> ShadowToast.showedToast(app().getString(R.string.download_error_text)));
    }

    @Test
    public void torrentFileIsDownloadedWithItsReferer() throws Exception {
        // Granted so that on_torrent_click enqueues; it is denied again further down.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(STAR).ShowDownload(null);
        choose(1);
        Intent torrents = next();
        assertEquals("Zvezdnyy.put.PellaTo", torrents.getStringExtra("name"));
        Torrent screen = follow(torrents);
        ListView list = (ListView) screen.findViewById(R.id.torrents_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Звёздный путь (2016) 1080p 2375 MB", ((TextView) row.findViewById(R.id.torrent_title)).getText().toString());
        // The row's content description ends with the torrent's id, the same 1012 that appears in
        // the request address and the file name.
        assertTrue(row.getContentDescription().toString().endsWith("get=1012"));

        screen.on_torrent_click(row);
        DownloadManager.Request r = lastDownload();
        assertEquals("http://kinokong.cc/engine/download.php?id=1012", uri(r));
        // The file name joins the intent's "name" extra, the torrent id and a .torrent suffix.
        assertEquals("Zvezdnyy.put.PellaTo.1012.torrent", shadowOf(r).getTitle().toString());
        assertTrue(shadowOf(r).getRequestHeaders().contains(new Pair<>("Referer", "http://kinokong.cc/engine/download.php?id=1012")));
        finishAll(1, R.string.t_load_completed);

        // Without the storage permission nothing is enqueued, and no receiver waits for it.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.on_torrent_click(row);
        // finishAll(0, 0) sends no broadcast and only checks that no receiver was left registered.
        finishAll(0, 0);
    }
}
