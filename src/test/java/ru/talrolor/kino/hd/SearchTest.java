/*
 * Drives the Search screen from an intent's query extra and follows its list, not-found panel,
 * loading spinner and error panel as requests complete. start builds, creates and resumes the
 * screen for a query and returns without waiting, so every test polls with waitFor. Tests that use
 * the toolbar's SearchView also start the screen with visible(). The failure cases create a
 * ListsHelp.Link before the screen starts, then call up() before the retry or the new query.
 */
package ru.talrolor.kino.hd;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Catalogue;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends SiteTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Only creates and resumes the screen; callers wait for the rows themselves.
     */
    private Search start(String query) {
        return Robolectric.buildActivity(Search.class, new Intent(ctx, Search.class).putExtra("query", query)).setup().get();
    }

    /** A query from MainPage's search field, sent in windows-1251; the second page comes by its nextlink. */
    @Test
    public void searchPagesByNextlink() throws Exception {
        Search s = start("путь дозор клык воды");
        // Four rows with PAGE at 2 means the first page's results were followed by a second page
        // fetched through its nextlink.
        waitFor(() -> s.lst.getCount() == 4);
        assertEquals(2, s.PAGE);
        assertEquals("http://kinokong.cc/105-temnye-vody.html", ListsHelp.open(s, s.lst, 3));
        // The row's link is the film's page, not the watermark background before it.
        assertEquals("http://kinokong.cc/105-temnye-vody.html", s.lst.getAdapter().getView(3, null, s.lst).getContentDescription());
    }

    /** A query nothing matches, asked after one with hits: an earlier row tapped meanwhile opens nothing, then the not-found panel
     *  covers them; its refresh, once the site has the film, shows the rows without the panel. */
    @Test
    public void nothingFoundAndShortQuery() throws Exception {
        // Uses visible() here because the toolbar menu and its SearchView are used below.
        Search s = Robolectric.buildActivity(Search.class, new Intent(ctx, Search.class).putExtra("query", "клык")).setup().visible().get();
        waitFor(() -> s.lst.getCount() == 1);
        Menu menu = ((Toolbar) s.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("Несуществующий", true);
        // The row click comes right after the new query is submitted, while the old row 0 is still
        // listed; no screen may be started from it.
        s.lst.performItemClick(null, 0, 0);
        assertNull(shadowOf(s).getNextStartedActivity());
        waitFor(() -> s.findViewById(R.id.search_not_found_block).getVisibility() == View.VISIBLE);
        ListsHelp.covers(s, s.findViewById(R.id.search_not_found_block), s.lst);
        // Renaming film 103 makes the pending query match it on refresh. The catalogue is shared
        // by every test, so the title is put back in finally even when the wait fails.
        Catalogue.Film film = StandIn.catalogue.film(103);
        String title = film.title;
        film.title = "Несуществующий клык";
        try {
            s.on_search_refreshed(null);
            // The spinner going to GONE marks the refresh as done. Only then is the not-found
            // panel checked to be hidden.
            waitFor(() -> s.search_loading.getVisibility() == View.GONE);
        } finally {
            film.title = title;
        }
        assertEquals(View.GONE, s.findViewById(R.id.search_not_found_block).getVisibility());
        // A two-letter query is refused with the minimum-length toast, while the four-letter
        // "клык" above was searched.
        start("ab");
        assertEquals(ctx.getString(R.string.minimun_query_error), ShadowToast.getTextOfLatestToast());
    }

    /** A failed search shows the error panel; a retry that succeeds hides it again. */
    @Test
    public void retryHidesTheErrorPanel() throws Exception {
        // The Link is made before the screen, so the first request fails, as the wait for the
        // error panel shows. up() lets the retried request succeed.
        ListsHelp.Link link = new ListsHelp.Link();
        Search s = start("дозор");
        waitFor(() -> s.search_error_1.getVisibility() == View.VISIBLE);
        link.up();
        // Child 1 of the error panel is the control that retries.
        s.search_error_1.getChildAt(1).performClick();
        waitFor(() -> s.lst.getCount() == 1);
        assertEquals(View.GONE, s.search_error_1.getVisibility());
        link.close();
    }

    /** After a failed search, a new query from the search field that finds films hides the error panel. */
    @Test
    public void newQueryAfterAFailureHidesTheErrorPanel() throws Exception {
        ListsHelp.Link link = new ListsHelp.Link();
        Search s = Robolectric.buildActivity(Search.class, new Intent(ctx, Search.class).putExtra("query", "дозор")).setup().visible().get();
        waitFor(() -> s.search_error_1.getVisibility() == View.VISIBLE);
        link.up();
        Menu menu = ((Toolbar) s.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("клык", true);
        // The new query has been served once its one row arrives. The error panel from the failed
        // first query must then be gone without any retry tap.
        waitFor(() -> s.lst.getCount() == 1);
        assertEquals(View.GONE, s.search_error_1.getVisibility());
        link.close();
    }
}
