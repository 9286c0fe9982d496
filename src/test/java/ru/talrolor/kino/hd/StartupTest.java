package ru.talrolor.kino.hd;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ru.talrolor.kino.hd.Helpers.Domen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job A/F's start-up housekeeping in MainPage: first-run store, the one-time 1.1.6 migration, the device registration. */
public class StartupTest extends SiteTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private void start() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        waitFor(() -> page.findViewById(R.id.m_loading).getVisibility() == View.GONE);
    }

    @Test
    public void theFirstStartPreparesTheStoreAndMigratesTheSettingsOnce() throws Exception {
        // An address kept by an earlier version, with the trailing slash the callers' paths don't want.
        prefs.edit().putString("domain", "http://kinokong.cc/").commit();
        start();
        assertTrue(new File(app.getFilesDir(), "history").exists());
        assertTrue(new File(app.getFilesDir(), "Seeing").exists());
        assertEquals("http://kinokong.cc", Domen.GET(app));
        assertTrue(prefs.getString("device_id", "").length() > 0);

        prefs.edit().putString("domain", "http://kinokong.cc/").commit();
        start();
        assertEquals("http://kinokong.cc/", Domen.GET(app));
    }
}
