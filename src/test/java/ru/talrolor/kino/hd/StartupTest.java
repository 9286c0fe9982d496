/*
 * Starts MainPage against the site after preparing default preferences, then checks the work done
 * at start. That work covers the new-items count in the drawer, the offer of a changed Filmix
 * domain, the stored files, the domain cleanup and the device id. start grants the storage
 * permission, builds the screen and waits until its loading view is gone. Preferences are written
 * with commit, so they are stored before MainPage reads them.
 */
package ru.talrolor.kino.hd;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ru.talrolor.kino.hd.Helpers.Domen;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up housekeeping in MainPage: first-run store, the one-time 1.1.6 migration, the device registration. */
public class StartupTest extends SiteTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private MainPage start() throws Exception {
        // Granted before the screen is built, so the start-up work already sees the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        waitFor(() -> page.findViewById(R.id.m_loading).getVisibility() == View.GONE);
        return page;
    }

    @Test
    public void theNewsCountReachesTheDrawer() throws Exception {
        prefs.edit().putBoolean("news_count", true).commit();
        MainPage page = start();
        MenuItem item = ((NavigationView) page.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_new_items);
        // Once the count request returns, the drawer item's title ends with the number of films in
        // the catalogue, in brackets.
        waitFor(() -> item.getTitle().toString().endsWith("(" + StandIn.catalogue.films.size() + ")"));
    }

    @Test
    public void aChangedFilmixDomainIsOffered() throws Exception {
        prefs.edit().putString("filmix_domain", "http://old.filmix.example").commit();
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("http://filmix.me"));
    }

    @Test
    public void theFirstStartPreparesTheStoreAndMigratesTheSettingsOnce() throws Exception {
        // An address kept by an earlier version, with the trailing slash the callers' paths don't want.
        prefs.edit().putString("domain", "http://kinokong.cc/").commit();
        start();
        // The first start creates the history and Seeing files, drops the trailing slash from the
        // stored domain and stores a device id.
        assertTrue(new File(app.getFilesDir(), "history").exists());
        assertTrue(new File(app.getFilesDir(), "Seeing").exists());
        assertEquals("http://kinokong.cc", Domen.GET(app));
        assertTrue(prefs.getString("device_id", "").length() > 0);

        // The same slashed address is stored and MainPage started again. The migration does not
        // run a second time, so the slash stays.
        prefs.edit().putString("domain", "http://kinokong.cc/").commit();
        start();
        assertEquals("http://kinokong.cc/", Domen.GET(app));
    }
}
