package ru.talrolor.kino.hd.Views;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.talrolor.kino.hd.Helpers.NewVersionSettings;
import ru.talrolor.kino.hd.MainPage;
import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at start (Updater.Update.Run) and UpdaterView's download and check. */
public class UpdaterTest extends SiteTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String offered = StandIn.catalogue.update.version;

    @Before
    public void storageGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void sameVersion() {
        StandIn.catalogue.update.version = offered;
        StandIn.catalogue.update.size = null;
        StandIn.catalogue.update.down = false;
    }

    /** Starts the app's main screen and returns the first screen it opens within the time, or null. */
    private Intent mainPageOpens(long millis) throws Exception {
        Robolectric.buildActivity(MainPage.class).setup();
        long end = System.currentTimeMillis() + millis;
        Intent intent = null;
        while (intent == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void aNewerVersionOpensTheUpdaterWhichDownloadsAndRejectsAFileNotSignedLikeTheApp() throws Exception {
        StandIn.catalogue.update.version = "117";
        Intent intent = mainPageOpens(20000);
        assertEquals(UpdaterView.class.getName(), intent.getComponent().getClassName());

        UpdaterView view = Robolectric.buildActivity(UpdaterView.class, intent).setup().get();
        TextView version = view.findViewById(R.id.version_name);
        waitFor(() -> version.getText().length() > 0);
        assertEquals("1.1.7", version.getText().toString());
        assertEquals("98.3 КБ", ((TextView) view.findViewById(R.id.version_size)).getText().toString().replace(',', '.'));

        view.on_btn_click(null);
        TextView status = view.findViewById(R.id.installing_text);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(100, ((ProgressBar) view.findViewById(R.id.progressBar2)).getProgress());
        assertEquals(view.getString(R.string.error_while_download_upd_file), status.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.button_panel).getVisibility());

        // The Google Drive mirror is an https address, which Ion reaches too.
        view.on_btn_g_click(null);
        assertEquals(View.GONE, view.findViewById(R.id.button_panel).getVisibility());
        waitFor(() -> view.findViewById(R.id.button_panel).getVisibility() == View.VISIBLE);
        assertEquals(view.getString(R.string.error_while_download_upd_file), status.getText().toString());
        assertEquals("98.3 КБ из 98.3 КБ", ((TextView) view.findViewById(R.id.progress_2)).getText().toString().replace(',', '.'));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A version reply with no size still downloads (and rejects the file); an error page instead of one closes the screen. */
    @Test
    public void aVersionWithNoSizeOrAnErrorPage() throws Exception {
        StandIn.catalogue.update.size = "0";
        UpdaterView view = Robolectric.buildActivity(UpdaterView.class).setup().get();
        waitFor(() -> ((TextView) view.findViewById(R.id.version_size)).getText().toString().equals("0 Б"));
        view.on_btn_g_click(null);
        waitFor(() -> view.findViewById(R.id.button_panel).getVisibility() == View.VISIBLE);
        assertEquals("98.3 КБ из 0 Б", ((TextView) view.findViewById(R.id.progress_2)).getText().toString().replace(',', '.'));
        assertEquals(view.getString(R.string.error_while_download_upd_file),
                ((TextView) view.findViewById(R.id.installing_text)).getText().toString());

        StandIn.catalogue.update.down = true;
        UpdaterView down = Robolectric.buildActivity(UpdaterView.class).setup().get();
        waitFor(down::isFinishing);
        assertEquals(down.getString(R.string.server_busy_try_again), ShadowToast.getTextOfLatestToast());
    }

    /** Without the storage permission no button downloads, and back and up still close the screen. */
    @Test
    public void withoutStoragePermissionBackAndUpStillClose() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdaterView view = Robolectric.buildActivity(UpdaterView.class).setup().get();
        waitFor(() -> ((TextView) view.findViewById(R.id.version_name)).getText().length() > 0);
        view.on_btn_click(null);
        view.onBackPressed();
        assertTrue(view.isFinishing());
        view.on_btn_g_click(null);
        assertTrue(view.onSupportNavigateUp());
        view.on_btn_h_click(null);
        assertTrue(view.onSupportNavigateUp());
    }

    @Test
    public void theSameVersionOrChecksTurnedOffOpenNothing() throws Exception {
        assertNull(mainPageOpens(1500));
        NewVersionSettings.Write(app, false);
        StandIn.catalogue.update.version = "117";
        assertNull(mainPageOpens(1500));
    }
}
