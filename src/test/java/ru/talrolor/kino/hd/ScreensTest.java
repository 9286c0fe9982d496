/*
 * Starts three screens directly with hand-built intents and checks each one against the site that
 * answers requests in these tests. Episodes is driven through its list. A tap plays a row's file,
 * and with play action 2 the same tap queues a download instead. A reply that is not a playlist
 * ends in an error toast. FUllImage is given a thumbnail address and must load the image from the
 * full-size path. TestAct is only started, then watched through log tag MOON until a manifest line
 * appears.
 */
package ru.talrolor.kino.hd;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ru.talrolor.kino.hd.Helpers.Settings;
import standin.Moonwalk;

import static org.junit.Assert.assertEquals;

/** The screens the app no longer starts, each from its own start (Episodes, FUllImage, TestAct). */
public class ScreensTest extends FilmTest {
    @Test
    public void episodesPlayAnEpisodeOrHandItToTheDownloaderByThePlayAction() throws Exception {
        set("quality", "2");
        Episodes screen = Robolectric.buildActivity(Episodes.class,
                new Intent(app(), Episodes.class).putExtra("uri", "http://kinokong.cc/playlist/105.txt")).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.episodes_list);
        // Rows come from a request answered off the main thread, so the wait holds the test until
        // both episodes are listed. Row 1 then plays file 2 (…/105/1/2.mp4), and later row 0 gives
        // file 1, so the file number is the row index plus one.
        tap(list, 0);
        waitFor(() -> list.getAdapter().getCount() == 2);
        tap(list, 1);
        Intent play = next();
        assertEquals("http://kinokong.cc/video/105/1/2.mp4", play.getDataString());

        // The download action (play action 2) hands the file to the downloader.
        Settings.DEFAULT_PLAY_ACTION.set(app(), 2);
        tap(list, 0);
        // With play action 2, row 0 starts no player; the download that is queued carries file 1
        // of season 1.
        assertEquals("http://kinokong.cc/video/105/1/1.mp4", org.robolectric.Shadows.shadowOf(lastDownload()).getUri().toString());

        // A reply that is no playlist (a film page): the error toast instead of a crash.
        follow(new Intent(app(), Episodes.class).putExtra("uri", STAR));
        // The toast is awaited rather than asserted at once, because the playlist request answers
        // on another thread.
        waitFor(() -> ShadowToast.showedToast(app().getString(R.string.download_error_text)));
    }

    @Test
    public void fullImageLoadsTheFullSizeImage() throws Exception {
        FUllImage screen = Robolectric.buildActivity(FUllImage.class,
                new Intent(app(), FUllImage.class).putExtra("uri", "http://kinokong.cc/uploads/screens/thumbs/101/1.jpg")).setup().get();
        ImageView image = (ImageView) screen.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        assertEquals("http://kinokong.cc/uploads/screens/101/1.jpg", image.getTag());
    }

    @Test
    public void testActFollowsTheMoonwalkManifestChainAndLogsTheManifest() throws Exception {
        Robolectric.buildActivity(TestAct.class).setup();
        // TestAct needs no extras. The test passes once any MOON log line begins with #EXTM3U.
        waitFor(() -> ShadowLog.getLogsForTag("MOON").stream().anyMatch(l -> l.msg.startsWith("#EXTM3U")));

        // A page without its content_type marker: the later fields keep their places, so the post still gets the manifest.
        ShadowLog.clear();
        // Moonwalk.without is a static field. The finally block puts it back, so a timeout here
        // does not leave the marker missing for later tests.
        Moonwalk.without = "content_type: '";
        try {
            Robolectric.buildActivity(TestAct.class).setup();
            // The log was cleared first; otherwise the manifest line from the first start would
            // satisfy this wait at once.
            waitFor(() -> ShadowLog.getLogsForTag("MOON").stream().anyMatch(l -> l.msg.startsWith("#EXTM3U")));
        } finally {
            Moonwalk.without = "";
        }
    }
}
