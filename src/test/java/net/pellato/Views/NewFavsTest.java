/*
 * Tests new_favs, the local lists screen. Extra "i" chooses the list: none means favourites and 2
 * is history. With Filmix sync on, lists 0 and 1 hand off to the Filmix Favourites screen. Rows
 * come from a film screen's on_fav and open ProfileFilmix.
 */
package net.pellato.Views;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellato.filmix.Views.ProfileFilmix;
import com.pellato.filmix.Views.Sync.Favourites;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** new_favs as the drawer starts it (no extras: favourites), and with the list number "i". */
public class NewFavsTest extends SiteTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and creates the screen without making it visible; the tests read its views directly.
     */
    new_favs open(Intent intent) { return Robolectric.buildActivity(new_favs.class, intent).setup().get(); }

    /** A film the page put in favourites is listed and opens in ProfileFilmix, which shows it; an empty list shows the empty page, and the favourites under it still open their own rows. */
    @Test
    public void favouritesFromFilmPage() throws Exception {
        new_profile film = Robolectric.buildActivity(new_profile.class,
                new Intent(app, new_profile.class).putExtra("u", NewProfileTest.FILM)).setup().get();
        TextView title = film.findViewById(R.id.new_Title);
        waitFor(() -> title.length() > 0);
        // on_fav is called directly after the title has loaded, so the film is stored with the
        // page's data.
        film.on_fav(null);

        new_favs favs = open(new Intent(app, new_favs.class));
        ListView list = favs.findViewById(R.id.new_favs_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileFilmix.class.getName(), profile.getComponent().getClassName());
        // The stored kinosha page becomes a filmix.me link with the same path, which ProfileFilmix
        // then loads.
        assertEquals("http://filmix.me/101-zvezdnyy-put.html", profile.getStringExtra("u"));
        ProfileFilmix shown = Robolectric.buildActivity(ProfileFilmix.class, profile).setup().get();
        TextView filmTitle = shown.findViewById(R.id.filmix_profile_title);
        waitFor(() -> shown.isFinishing() || filmTitle.length() > 0);
        assertEquals("Звёздный путь", filmTitle.getText().toString());

        new_favs history = open(new Intent(app, new_favs.class).putExtra("i", 2));
        // The history list has nothing stored here, so its screen shows the missing-page view.
        assertEquals(View.VISIBLE, history.findViewById(R.id.new_favs_missing_page).getVisibility());
        // Back on the favourites under it, the row still opens its own film.
        shadowOf(list).performItemClick(0);
        assertEquals("http://filmix.me/101-zvezdnyy-put.html", shadowOf(app).getNextStartedActivity().getStringExtra("u"));
    }

    /** With Filmix sync on, lists 0 and 1 are the Filmix account's; history stays local. */
    @Test
    public void syncOpensFilmixLists() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("filmix_login", "dle_user_id=7").putBoolean("filmix_sync", true).commit();
        new_favs next = open(new Intent(app, new_favs.class).putExtra("i", 1));
        Intent sync = shadowOf(app).getNextStartedActivity();
        assertEquals(Favourites.class.getName(), sync.getComponent().getClassName());
        assertEquals(1, sync.getIntExtra("i", -1));
        assertEquals(app.getString(R.string.next_films), sync.getStringExtra("t"));
        // The local screen finishes itself after starting Favourites.
        assertTrue(next.isFinishing());

        // History, list 2, is never handed to Filmix and stays open.
        new_favs history = open(new Intent(app, new_favs.class).putExtra("i", 2));
        assertTrue(!history.isFinishing());
    }
}
