/*
 * Checks MainPage's drawer and options-menu items that lead away from the catalogue screens. Each
 * test starts MainPage with start(), fires an item, and reads the intent MainPage started from the
 * application's shadow. Where that intent names one of the app's own screens, the test builds it
 * and drives ContactUs, Plugins or Donate directly. The package manager shadow decides which
 * plugins count as installed. A preference change shows only after a fresh start(), because the
 * menu is set up when the page is created.
 */
package ru.talrolor.kino.hd;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import ru.talrolor.kino.hd.Extensions.ContactUs;
import ru.talrolor.kino.hd.Extensions.Plugins;
import ru.talrolor.kino.hd.Views.Donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's and menu's other items of MainPage (contact, plugins, donate, ads-off, downloads). */
public class DrawerExtrasTest extends SiteTest {
    /**
     * One Application shared by all helpers, so every started intent is read from the same shadow
     * queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainPage start() throws Exception {
        // Granted before building, so MainPage starts without asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        // Waits until the first load hides the loading view, so that items act on a loaded page.
        waitFor(() -> page.findViewById(R.id.m_loading).getVisibility() == View.GONE);
        return page;
    }

    private Intent drawer(MainPage page, int item) {
        page.onNavigationItemSelected(new RoboMenuItem(item));
        // Takes the started intent off the shadow's queue, so each call sees only what this item
        // started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void contactUsSendsTheMessageToTheAppsAddressThroughTheMailApp() throws Exception {
        Intent open = drawer(start(), R.id.email_us);
        ContactUs contact = Robolectric.buildActivity(ContactUs.class, open).setup().get();
        // With an empty subject and message, sending only shows a toast and starts nothing.
        contact.on_send_click(null);
        assertEquals(contact.getString(R.string.contact_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditText) contact.findViewById(R.id.contact_subject)).setText("Плеер");
        ((EditText) contact.findViewById(R.id.contact_message)).setText("Не играет серия");
        contact.on_send_click(null);
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does, so the test
        // unwraps it.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + contact.getString(R.string.contact_email), mail.getDataString());
        assertEquals("Плеер", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Не играет серия", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pluginsShowWhetherEachIsInstalledAndOpenItsMarketPage() throws Exception {
        Intent open = drawer(start(), R.id.plugins);
        PackageInfo mw = new PackageInfo();
        mw.packageName = "ru.veldetra.lib.mw";
        // Only this plugin is installed and the torrent plugin stays missing, which gives one row
        // in each state.
        shadowOf(app.getPackageManager()).installPackage(mw);
        Plugins plugins = Robolectric.buildActivity(Plugins.class, open).setup().get();
        assertEquals(plugins.getString(R.string.plugin_installed), ((TextView) plugins.findViewById(R.id.plugin_mw_state)).getText().toString());
        assertEquals(plugins.getString(R.string.plugin_not_installed), ((TextView) plugins.findViewById(R.id.plugin_torrent_state)).getText().toString());

        ((Button) plugins.findViewById(R.id.plugin_torrent_btn)).performClick();
        // The button of a missing plugin opens its store page through the market: scheme.
        assertEquals("market://details?id=ru.veldetra.lib.torrents", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given text exactly,
     * and returns false when none does.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void donateIsAPlainPageHiddenByItsSettingAndTheAdsOffItemStaysHidden() throws Exception {
        MainPage page = start();
        Menu menu = ((NavigationView) page.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.ads_off).isVisible());
        assertTrue(menu.findItem(R.id.donate).isVisible());
        Donate donate = Robolectric.buildActivity(Donate.class, drawer(page, R.id.donate)).setup().get();
        // The donate text only has to appear somewhere in the window, not in any particular view.
        assertTrue(shows(donate.getWindow().getDecorView(), donate.getString(R.string.donate_text)));

        // The setting is applied and then a new start() builds the menu again, so the new page
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("donate_hidden", true).apply();
        page = start();
        assertFalse(((NavigationView) page.findViewById(R.id.nav_view)).getMenu().findItem(R.id.donate).isVisible());
    }

    @Test
    public void theDownloadsItemOpensTheSystemDownloads() throws Exception {
        MainPage page = start();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_downloads));
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
