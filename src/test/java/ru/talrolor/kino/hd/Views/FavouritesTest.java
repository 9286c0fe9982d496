/*
 * Opens the account list screens with a logged-in account, stored by logIn before each test. It
 * checks the rows, the end-of-list message, the empty state and the error panel. Favourites takes
 * the list path as "u" and the title as "t". Its rows come from the site, so each check waits. The
 * last test logs out and drives Offline_Favourites from entries written through Datas.Favs
 * instead.
 */
package ru.talrolor.kino.hd.Views;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.talrolor.kino.hd.Helpers.Datas;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.ListsHelp;
import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;

import standin.Catalogue;

import static org.junit.Assert.assertEquals;

/** The account lists: the site's lists of the logged-in user, and the local ones when logged out. */
public class FavouritesTest extends SiteTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        // Stored before every test, so Favourites asks the site for the user's lists; the offline
        // test clears the flag itself.
        Settings.Account.SetHasAccount(ctx, true);
        Settings.Account.SetName(ctx, "tester");
        Settings.Account.SetUserID(ctx, "7");
        // The stored password is Catalogue's hash of the plain one, not the plain text.
        Settings.Account.SetPass(ctx, Catalogue.passwordHash("secret1"));
    }

    private Favourites start(String u) {
        return Robolectric.buildActivity(Favourites.class, new Intent(ctx, Favourites.class).putExtra("u", u).putExtra("t", "Избранное")).setup().get();
    }

    /** MainPage's favourites of a logged-in user: the user's films, then the end of the list. */
    @Test
    public void favouritesOfTheUser() throws Exception {
        Favourites f = start("/favorites/");
        ListView rows = f.findViewById(R.id.favourites_list_view);
        // The end_of_list snackbar shows the last page has loaded, so the row count of 2 is final.
        waitFor(() -> ListsHelp.snack(f).equals(f.getString(R.string.end_of_list)));
        assertEquals(2, rows.getCount());
        assertEquals("http://kinokong.cc/104-tetrad-smerti.html", ListsHelp.open(f, rows, 1));
    }

    @Test
    public void emptyBookmarks() throws Exception {
        // This user's bookmarks are empty, which the not-found view shows.
        Favourites f = start("/bookmark/");
        waitFor(() -> f.findViewById(R.id.favourites_not_found).getVisibility() == View.VISIBLE);
    }

    @Test
    public void retryHidesTheErrorPanel() throws Exception {
        ListsHelp.Link link = new ListsHelp.Link();
        // The viewed list's first request fails until up() is called. The retry control, child 1
        // of the panel, then loads its one row.
        Favourites f = start("/viewed/");
        View error = f.findViewById(R.id.favourites_error_1);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        link.up();
        ((ViewGroup) error).getChildAt(1).performClick();
        ListView rows = f.findViewById(R.id.favourites_list_view);
        waitFor(() -> rows.getCount() == 1);
        assertEquals(View.GONE, error.getVisibility());
        link.close();
    }

    /** The site asked over https links its films with https: the page is not read, and the error panel says so. */
    @Test
    public void aPageThatCannotBeReadShowsTheErrorPanel() throws Exception {
        // With an https domain the film links come back with https and the page is not read. The
        // spinner must still be hidden under the error panel.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("domain", "https://kinokong.cc").commit();
        Favourites f = start("/favorites/");
        waitFor(() -> f.findViewById(R.id.favourites_error_1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, f.findViewById(R.id.favourites_loading).getVisibility());
    }

    /** Logged out, MainPage opens the local lists that Profile writes (Datas files), or their empty state. */
    @Test
    public void offlineListsFromDatasFiles() throws Exception {
        Settings.Account.SetHasAccount(ctx, false);
        // Two favourites are written through Datas.Favs as id, title, page and poster. The offline
        // screen lists them with no request, so no wait is needed.
        Datas.Favs.set("101", "Звёздный путь", "http://kinokong.cc/101-zvezdnyy-put.html", "/uploads/posts/101.jpg");
        Datas.Favs.set("104", "Тетрадь смерти", "http://kinokong.cc/104-tetrad-smerti.html", "/uploads/posts/104.jpg");
        Offline_Favourites o = Robolectric.buildActivity(Offline_Favourites.class, new Intent(ctx, Offline_Favourites.class).putExtra("t", "f")).setup().get();
        ListView rows = o.findViewById(R.id.off_favourites_list_view);
        assertEquals(2, rows.getCount());
        // Row 1 holds 101, the first entry written, so the entry written later is listed first.
        assertEquals("http://kinokong.cc/101-zvezdnyy-put.html", ListsHelp.open(o, rows, 1));

        // Nothing was written for type "o", so the not-found view shows.
        o = Robolectric.buildActivity(Offline_Favourites.class, new Intent(ctx, Offline_Favourites.class).putExtra("t", "o")).setup().get();
        assertEquals(View.VISIBLE, o.findViewById(R.id.off_favourites_not_found).getVisibility());
    }
}
