/*
 * Helpers shared by the film page tests. open() builds Profile from an address and waits until its
 * SERVICES list fills. pick() and choose() act on ShadowDialog's latest dialog, so they always
 * answer the most recently shown one. next() takes started intents off the application's shadow,
 * and follow() builds the app's own activity that an intent names. lastDownload() and downloads()
 * read the DownloadManager shadow, whose request count only grows during a test.
 */
package ru.talrolor.kino.hd;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.talrolor.kino.hd.Helpers.Settings;
import standin.Catalogue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the film page tests share: opening a film as the app does, the started screens, dialogs and downloads. */
public abstract class FilmTest extends SiteTest {
    /**
     * A film page and a serial page whose addresses the catalogue serves to the tests.
     */
    static final String STAR = "http://kinokong.cc/101-zvezdnyy-put.html", SERIAL = "http://kinokong.cc/105-temnye-vody.html";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A stored setting, as the settings screen writes it. */
    static void set(String key, String value) {
        // commit writes synchronously, so a screen built right after reads the value.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
    }

    /** Profile as a list row or a home card opens it; waits for the page and its source list. */
    static Profile open(String uri) throws Exception {
        Profile p = Robolectric.buildActivity(Profile.class, new Intent(app(), Profile.class).putExtra("uri", uri)).setup().get();
        // SERVICES fills once the page has been read, so a non-empty list marks the page as
        // loaded.
        waitFor(() -> p.SERVICES.size() > 0);
        return p;
    }

    /** The next screen or app started, once it is. */
    static Intent next() throws Exception {
        Intent[] found = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        waitFor(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Starts the app's own screen that an intent names, with that intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Intent intent) throws Exception {
        // Unchecked cast: the caller's T must match the intent's component class, or a
        // ClassCastException appears at the call site.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Chooses an item of the MaterialDialog on screen. */
    static void pick(String item) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A missing item fails the assertion, with the dialog's items listed in the message.
        int i = d.getItems().indexOf(item);
        assertTrue(item + " in " + d.getItems(), i >= 0);
        // Calls the dialog's item handler directly with a throwaway view, just as a tap would.
        d.onItemSelected(d, new android.view.View(d.getContext()), i, d.getItems().get(i), false);
    }

    /** Chooses an item of the AlertDialog list on screen. */
    static void choose(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passes no view and the position as the id; the dialog's listener acts on the position.
        list.performItemClick(null, item, item);
    }

    /** The film page's menu as the action bar prepares it. */
    static android.view.Menu menu(Profile p) {
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(p);
        p.getMenuInflater().inflate(R.menu.profile, menu);
        // onPrepareOptionsMenu sets the visibility of the inflated items, which the tests then
        // read.
        p.onPrepareOptionsMenu(menu);
        return menu;
    }

    static void tap(ListView list, int position) throws Exception {
        // Lists fill asynchronously, so this waits for an adapter that already has the row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    static DownloadManager.Request lastDownload() {
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Index count-1 is the most recent request; with none enqueued, the index would be -1.
        return shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
    }

    static int downloads() {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    /** The catalogue's user "tester", logged in as MainPage's dialog leaves the account. */
    static Catalogue.User login() {
        // Stores the id, the password hash and the has-account flag together, so screens see user
        // "7" as logged in.
        Settings.Account.SetUserID(app(), "7");
        Settings.Account.SetPass(app(), Catalogue.passwordHash("secret1"));
        Settings.Account.SetHasAccount(app(), true);
        return standin.StandIn.catalogue.userById("7");
    }
}
