/*
 * Tests MainPage, started as the launcher screen. It covers the home page sliders, the headers and
 * drawer that open other screens, the update dialog, the error panel with retry, and log-in and
 * log-out through its dialog. start() builds the activity, waits for the loading view to go and
 * drops the activity it requests at launch, so started() then returns only what the test itself
 * triggered. Cards are identified by their tags, which hold film links, and the login state is
 * read back through Auth and the Catalogue.
 */
package ru.talrolor.kino.hd;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import ru.talrolor.kino.hd.Helpers.Auth;
import standin.Catalogue;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the home page, and the log-in / log-out of MainPage's dialog. */
public class MainPageTest extends SiteTest {
    /**
     * Set by start() and read by the helpers, so each test must call start() first.
     */
    private MainPage page;

    private MainPage start() throws Exception {
        // Launched with the MAIN / LAUNCHER intent, as the home screen would launch it.
        page = Robolectric.buildActivity(MainPage.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
                .setup().get();
        waitFor(() -> page.findViewById(R.id.m_loading).getVisibility() == View.GONE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the storage permission request
        return page;
    }

    private Intent started() {
        // Returns the next activity the app started, or null; each call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String tag(View v) {
        // An untagged view gives null, so a slider card with no film compares as null.
        return v.getTag() == null ? null : v.getTag().toString();
    }

    @Test
    public void homePageShowsTheSlidersAndACardOpensItsFilm() throws Exception {
        start();
        // The newest of each section comes first: 107 in the new films, 103 in the cartoons (4th slider).
        View card = page.findViewById(R.id.n_1);
        assertEquals("http://kinokong.cc/107-poslednij-rubezh.html", tag(card));
        assertEquals("Последний рубеж", ((TextView) page.findViewById(R.id.t_1)).getText().toString());
        assertEquals("CAMRip", ((TextView) page.findViewById(R.id.q_1)).getText().toString());
        // c_1 and d_1 are the first cards of later sliders, while c_2 has no film tagged.
        assertEquals("http://kinokong.cc/103-belyy-klyk.html", tag(page.findViewById(R.id.c_1)));
        assertEquals("http://kinokong.cc/106-planeta-zemlya.html", tag(page.findViewById(R.id.d_1)));
        assertNull(tag(page.findViewById(R.id.c_2)));

        // Clicking the card starts Profile with the card's tag as its uri.
        card.performClick();
        Intent profile = started();
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        assertEquals("http://kinokong.cc/107-poslednij-rubezh.html", profile.getStringExtra("uri"));
    }

    @Test
    public void headersAndDrawerOpenTheirScreens() throws Exception {
        start();
        View header = new View(page);
        // The header's tag is the category number: "3" opens the cartoons list with c 3.
        header.setTag("3");
        page.on_header_click(header);
        Intent cartoons = started();
        assertEquals(ItemsList.class.getName(), cartoons.getComponent().getClassName());
        assertEquals("http://kinokong.cc/multfilmi/", cartoons.getStringExtra("uri"));
        assertEquals(3, cartoons.getIntExtra("c", -1));

        page.onNavigationItemSelected(new RoboMenuItem(R.id.about_app));
        // About opens a dialog instead of a screen, so nothing is started.
        assertNull(started());
        MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.getContentView().getText().toString().contains("1.1.6"));

        // Each drawer item is paired by index with the class name of the screen it must start.
        int[] items = {R.id.kinosha_search, R.id.kinosha_favs, R.id.randomizer};
        String[] screens = {"net.pellato.Views.new_search", "net.pellato.Views.new_favs", "com.pellato.filmix.Views.Randomizer"};
        for (int i = 0; i < items.length; i++) {
            page.onNavigationItemSelected(new RoboMenuItem(items[i]));
            assertEquals(screens[i], started().getComponent().getClassName());
        }
        // The Kinosha lists the film page's eye (1) and tick (2) fill, each under its title.
        android.view.Menu drawer = ((NavigationView) page.findViewById(R.id.nav_view)).getMenu();
        int[] lists = {R.id.kinosha_next, R.id.kinosha_history};
        String[] titles = {page.getString(R.string.next_films), page.getString(R.string.history)};
        for (int i = 0; i < lists.length; i++) {
            page.onNavigationItemSelected(drawer.findItem(lists[i]));
            Intent favs = started();
            assertEquals("net.pellato.Views.new_favs", favs.getComponent().getClassName());
            assertEquals(i + 1, favs.getIntExtra("i", -1));
            // Building the started screen from that intent shows that its "i" extra alone picks
            // the title.
            assertEquals(titles[i], Robolectric.buildActivity(net.pellato.Views.new_favs.class, favs).setup().get().getTitle());
        }
    }

    @Test
    public void aStoppedSiteShowsTheErrorPanelAndRetryLoadsThePage() throws Exception {
        // The site is stopped for the first load only. The finally restores it even if start()
        // fails, so later tests find it running.
        StandIn.down();
        try {
            start();
        } finally {
            StandIn.start();
        }
        View error = page.findViewById(R.id.m_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(tag(page.findViewById(R.id.n_1)));

        page.findViewById(R.id.m_retry).performClick();
        // Retry hides the panel at once, before the new load completes; that load is then awaited
        // through the card's tag.
        assertEquals(View.GONE, error.getVisibility());
        waitFor(() -> tag(page.findViewById(R.id.n_1)) != null);
        assertEquals(View.GONE, page.findViewById(R.id.m_loading).getVisibility());
    }

    @Test
    public void theUpdatedDialogShowsOnceForTheVersion() throws Exception {
        start();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertEquals("Версия 1.1.6", ((TextView) first.findViewById(R.id.alertTitle)).getText().toString());
        first.dismiss();
        // Reset so the second start can only show a dialog of its own. None appears, so the shown
        // version is remembered across activity instances.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void logIn(String user, String password) {
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_login));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.d_login)).setText(user);
        ((EditText) dialog.getCustomView().findViewById(R.id.d_pass)).setText(password);
        // The positive button sends the log-in, and its result arrives later, so callers wait on
        // its effect.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private boolean loginShown() {
        // The login item lives in the toolbar's menu and is hidden while someone is logged in.
        return ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_login).isVisible();
    }

    private boolean shows(View view, String text) {
        // Searches the view tree depth-first and returns true on the first shown TextView with
        // exactly this text. A group with no children gives false.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void logInShowsTheNameAndLogOutClearsIt() throws Exception {
        start();
        View header = ((NavigationView) page.findViewById(R.id.nav_view)).getHeaderView(0);
        // The drawer header with the user's name shows only while someone is logged in.
        assertEquals(View.GONE, header.getVisibility());
        assertTrue(loginShown());

        logIn("tester", "secret1");
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        assertEquals("tester", ((TextView) header.findViewById(R.id.user_name_top_bar)).getText().toString());
        waitFor(() -> !loginShown());
        // The cookies the other screens send come from here.
        assertTrue(Auth.isAuthed(page));
        // The stored password is the Catalogue.passwordHash of what was typed, not the typed text.
        assertEquals("7", Auth.UserID(page));
        assertEquals(Catalogue.passwordHash("secret1"), Auth.UserPASS(page));

        page.on_logout_click(header.findViewById(R.id.logout_button));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After log-out is confirmed, the header hides and Auth clears at once. The login item
        // comes back later, hence the wait.
        assertEquals(View.GONE, header.getVisibility());
        assertFalse(Auth.isAuthed(page));
        waitFor(this::loginShown);
    }

    @Test
    public void aWrongPasswordOrAShortOneLogsNobodyIn() throws Exception {
        start();
        logIn("tester", "wrong-one");
        String wrong = page.getString(R.string.m_wrong_username);
        waitFor(() -> shows(page.getWindow().getDecorView(), wrong));
        assertFalse(Auth.isAuthed(page));

        // A three-character password is refused with its own message, distinct from the wrong-user
        // one.
        logIn("tester", "abc");
        String tooShort = page.getString(R.string.r_pass_error_1);
        waitFor(() -> shows(page.getWindow().getDecorView(), tooShort));
        assertTrue(loginShown());
        // Neither refused attempt closes the activity.
        assertFalse(page.isFinishing());
    }
}
