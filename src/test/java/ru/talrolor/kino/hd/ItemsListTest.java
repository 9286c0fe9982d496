/*
 * Drives the ItemsList screen through Robolectric against the site SiteTest serves, and checks
 * what the list shows. Each test builds the activity from an Intent: "uri" names the list, "c"
 * picks the category, and "t" or "a" give the title. It then waits for loading to settle before
 * asserting. Rows are compared by film id, which filmIds takes from each row's link, so only
 * membership and order matter. Menus are driven by feeding a choice straight to the latest
 * MaterialDialog, and the category spinner through the action bar's navigation item.
 */
package ru.talrolor.kino.hd;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.talrolor.kino.hd.Helpers.CP1251;
import ru.talrolor.kino.hd.Helpers.Domen;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ItemsListTest extends SiteTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private ItemsList start(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // whatever it loads in that lifecycle is already under way when the test gets it.
        return Robolectric.buildActivity(ItemsList.class, intent).setup().get();
    }

    private static List<String> filmIds(ItemsList a) {
        List<String> out = new ArrayList<>();
        // Each item is a link string. The regex keeps only the first run of digits that sits
        // between a slash and a hyphen, so a link ending /102-nochnoy-dozor.html gives "102". (?s)
        // lets an item that spans lines still collapse, and an item without that shape is returned
        // whole.
        for (int i = 0; i < a.lst.getCount(); i++) out.add(((String) a.lst.getItemAtPosition(i)).replaceAll("(?s).*?/(\\d+)-.*", "$1"));
        return out;
    }

    /** The films section from the drawer: newest first, 3 a page, pages added until the site says there are no more. */
    @Test
    public void sectionPagesToTheEndWithoutCamrip() throws Exception {
        // With camrip on, film 107 (which the home page marks CAMRip) is missing, so three films
        // remain instead of the four the other tests see.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("camrip", true).commit();
        ItemsList a = start(new Intent(ctx, ItemsList.class).putExtra("uri", Domen.GET(ctx) + "/films/").putExtra("c", 1));
        // The end_of_list snackbar is the sign that no further page will be asked for, so PAGE and
        // the rows are final from here.
        waitFor(() -> ListsHelp.snack(a).equals(a.getString(R.string.end_of_list)));
        assertEquals(3, a.PAGE);
        assertEquals(List.of("108", "102", "101"), filmIds(a));
        assertEquals("http://kinokong.cc/102-nochnoy-dozor.html", ListsHelp.open(a, a.lst, 1));
        // The row shows the title of the self-closed poster tag and the description without its span.
        View row = a.lst.getAdapter().getView(1, null, a.lst);
        assertEquals("Ночной дозор", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals(StandIn.catalogue.film(102).description, ((TextView) row.findViewById(R.id.item_description)).getText().toString());
    }

    /** Sorting from the menu reloads the list in the chosen order; a section given by its path alone (as Genres links it) pages and sorts on the site. */
    @Test
    public void sortingByTitleReloads() throws Exception {
        // A bare path with no host: the list must still fetch its four films from the site before
        // the menu is used.
        ItemsList a = start(new Intent(ctx, ItemsList.class).putExtra("uri", "/films/").putExtra("c", 1));
        waitFor(() -> a.lst.getCount() == 4);
        shadowOf(a).clickMenuItem(R.id.action_sorting);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 4 with text "title" goes straight to the dialog's selection callback, as a tap on
        // that entry would, and the list reloads in the new order.
        d.onItemSelected(d, new View(a), 4, "title", false);
        waitFor(() -> filmIds(a).equals(List.of("107", "102", "101", "108")));
    }

    /** The genres menu opens a genre of the section; the category spinner switches to another section. */
    @Test
    public void genresMenuAndCategorySpinner() throws Exception {
        ItemsList a = start(new Intent(ctx, ItemsList.class).putExtra("uri", Domen.GET(ctx) + "/films/").putExtra("c", 1));
        waitFor(() -> a.lst.getCount() == 4);
        shadowOf(a).clickMenuItem(R.id.action_genres);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picking genre 0 starts a reload, and the tap that follows lands while that reload is
        // still in flight.
        d.onItemSelected(d, new View(a), 0, "Боевик", false);
        // A tap on a row of the films before the genre's rows arrive opens nothing (and does not crash).
        a.lst.performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        waitFor(() -> filmIds(a).equals(List.of("107", "101")));
        // Navigation item 4 of the category spinner is the section holding only film 104; the
        // failure test below relies on the same section.
        a.getSupportActionBar().setSelectedNavigationItem(4);
        waitFor(() -> filmIds(a).equals(List.of("104")));
    }

    /** A list that failed to load shows the error panel; another category that loads hides it. */
    @Test
    public void anotherCategoryAfterAFailureHidesTheErrorPanel() throws Exception {
        // The Link must be built before the activity starts, because it points the domain
        // preference at its refusing port and so makes the first load fail.
        ListsHelp.Link link = new ListsHelp.Link();
        ItemsList a = start(new Intent(ctx, ItemsList.class).putExtra("uri", Domen.GET(ctx) + "/films/").putExtra("c", 1));
        waitFor(() -> a.items_error_1.getVisibility() == View.VISIBLE);
        // From here the port relays to the site, so the next load can succeed.
        link.up();
        a.getSupportActionBar().setSelectedNavigationItem(4);
        waitFor(() -> filmIds(a).equals(List.of("104")));
        assertEquals(View.GONE, a.items_error_1.getVisibility());
        link.close();
    }

    /** A tag from the drawer, titled by the tag; the tags menu opens another tag. */
    @Test
    public void tagsAndTheirMenu() throws Exception {
        ItemsList a = start(new Intent(ctx, ItemsList.class).putExtra("uri", Domen.GET(ctx) + "/tags/pro_vampirov/")
                .putExtra("c", 7).putExtra("t", "Про вампиров"));
        waitFor(() -> filmIds(a).equals(List.of("108", "105", "104", "102")));
        assertEquals("Про вампиров", a.getTitle().toString());
        shadowOf(a).clickMenuItem(R.id.action_tags);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.onItemSelected(d, new View(a), 0, "Про космос", false);
        waitFor(() -> filmIds(a).equals(List.of("107", "101")));
    }

    /** An actor's list from Profile: the whole list on one page, so no further page is asked for. */
    @Test
    public void actorListIsNotPaged() throws Exception {
        String actor = "Сергей Волков";
        // The actor's name goes into the query encoded by CP1251.GET, the same form the film page
        // produces when an actor is picked there.
        ItemsList a = start(new Intent(ctx, ItemsList.class).putExtra("c", 6).putExtra("a", actor)
                .putExtra("uri", Domen.GET(ctx) + "/index.php?do=actors&actor=" + CP1251.GET(actor)));
        // Waiting for the loading view to go, as well as for three rows, means the load has
        // finished when PAGE is read, so any further page would already have been counted.
        waitFor(() -> a.lst.getCount() == 3 && a.items_loading.getVisibility() == View.GONE);
        assertEquals(actor, a.getTitle().toString());
        assertEquals(1, a.PAGE);
        assertEquals(List.of("108", "105", "102"), filmIds(a));
    }
}
