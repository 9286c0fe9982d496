/*
 * Tests the Filmix account lists screen, signed in through ProfileFilmixTest.signIn. Extra "i"
 * picks list 0 (favourites) or list 1 (watch later). Tests wait for an adapter or the empty view,
 * then check rows built by the adapter and the intent a row click starts.
 */
package com.pellato.filmix.Views.Sync;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellato.filmix.Adapters.Items;
import com.pellato.filmix.Views.ProfileFilmix;
import com.pellato.filmix.Views.ProfileFilmixTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends SiteTest {

    private Favourites start(int list) {
        ProfileFilmixTest.signIn();
        Intent intent = new Intent().putExtra("t", "Избранное").putExtra("i", list);
        return Robolectric.buildActivity(Favourites.class, intent).setup().visible().get();
    }

    /** The account's favourites (tester: 101, 104) as Items rows; a row opens its Filmix page. */
    @Test
    public void favouritesOfTheAccount() throws Exception {
        Favourites f = start(0);
        final ListView list = f.findViewById(R.id.filmix_sync_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is film 104, the second of the account's two favourites.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Тетрадь смерти", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("Год: 2006", ((TextView) row.findViewById(R.id.item_year)).getText().toString());
        // The click passes the position as the id too; the started intent carries that film's page
        // URL.
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(ProfileFilmix.class.getName(), next.getComponent().getClassName());
        assertEquals("http://filmix.me/film/104-tetrad-smerti.html", next.getStringExtra("u"));
    }

    /** A row reused from an item with only a serial count and season shows the film's own fields: no count, colour or season, and its title, genres, year and translation. */
    @Test
    public void reusedRowShowsTheNextItemsFields() throws Exception {
        Favourites f = start(0);
        final ListView list = f.findViewById(R.id.filmix_sync_list);
        waitFor(() -> list.getAdapter() != null);
        // A throwaway Items adapter builds a row from an HTML fragment holding only a serial count
        // and a season, so that row has exactly those fields filled.
        View row = new Items(f, new String[]{" line\"><span class=\"count green\">8</span><span class=\"added-info\">2 Сезон</span>"}).getView(0, null, list);
        // Passing that row as convertView makes the favourites adapter reuse it, so every field
        // checked below must be reset or set by getView.
        row = list.getAdapter().getView(0, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.items_serial_status_txt)).getText().toString());
        // A null background means the count's colour was cleared rather than left from the reused
        // row.
        assertNull(row.findViewById(R.id.items_serial_status).getBackground());
        assertEquals("", ((TextView) row.findViewById(R.id.item_serial_status)).getText().toString());
        assertEquals("Звёздный путь", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        for (int id : new int[]{R.id.item_title, R.id.item_genres, R.id.item_year, R.id.item_translate})
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
    }

    /** An empty watch-later list shows the empty view. */
    @Test
    public void emptyWatchLater() throws Exception {
        // The account's watch-later list has no entries in the fixtures, so only the empty view is
        // awaited.
        final Favourites f = start(1);
        waitFor(() -> f.findViewById(R.id.filmix_sync_empty).getVisibility() == View.VISIBLE);
    }
}
