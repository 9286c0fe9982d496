/*
 * Checks that search_type, chosen on the Settings screen, changes MainPage's toolbar the next time
 * MainPage starts. start builds MainPage and waits until its loading view is gone. choose opens a
 * list preference's dialog by clicking its row in the root adapter, then picks an entry. The test
 * first uses the default toolbar search, opens Settings with the intent MainPage's menu starts,
 * and picks entry 1. It then starts a new MainPage and follows its second search item to
 * MaterialSearch.
 */
package ru.talrolor.kino.hd;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import ru.talrolor.kino.hd.Views.MaterialSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen opened from MainPage's menu; what it stores changes what MainPage does. */
public class SettingsScreenTest extends SiteTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainPage start() throws Exception {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        waitFor(() -> page.findViewById(R.id.m_loading).getVisibility() == View.GONE);
        return page;
    }

    /** Taps a list setting and the entry at the given position in its dialog, as a user does. */
    private static void choose(Settings screen, String key, int position) {
        // onItemClick needs the preference's adapter position, so the loop scans the root adapter
        // for the same Preference object and clicks at that index.
        PreferenceScreen root = screen.getPreferenceScreen();
        Preference preference = screen.findPreference(key);
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            if (root.getRootAdapter().getItem(i) == preference) root.onItemClick(null, null, i, i);
        }
        // The dialog the click just opened is the latest one; clickOnItem picks the entry at the
        // given position.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(position);
        // On a device the list dialog closes itself through a posted runnable of its window.
        dialog.dismiss();
    }

    @Test
    public void choosingTheSearchScreenReplacesTheToolbarSearchOfMainPage() throws Exception {
        MainPage page = start();
        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        // With the default setting only the SearchView item is in the menu.
        assertNull(menu.findItem(R.id.action_search_second));
        // Search type 0: the toolbar's SearchView sends its query to Search.
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("дозор", true);
        // Submitting the query starts the next screen with it as the "query" extra.
        assertEquals("дозор", shadowOf(app).getNextStartedActivity().getStringExtra("query"));

        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_toset));
        // The intent MainPage started from its settings item is reused to build Settings, so the
        // test opens the same screen and extras the menu does.
        Intent open = shadowOf(app).getNextStartedActivity();
        Settings screen = Robolectric.buildActivity(Settings.class, open).setup().get();
        choose(screen, "search_type", 1);
        // Settings is finished before the new MainPage starts, so only the stored value carries
        // the change.
        screen.finish();

        // A fresh MainPage builds its menu from the stored search_type: entry 1 drops
        // action_search and adds action_search_second.
        page = start();
        menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        assertNull(menu.findItem(R.id.action_search));
        page.onOptionsItemSelected(menu.findItem(R.id.action_search_second));
        assertEquals(MaterialSearch.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
