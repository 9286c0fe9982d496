/*
 * Opens Genres for the films type and checks the first row's caption and count. It then follows
 * the second row's link into ItemsList and waits until the list reports its end, to check its row
 * count and page number.
 */
package ru.talrolor.kino.hd;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GenresTest extends SiteTest {
    /** The films' genre index from the home page; a genre opens its list, which pages from the genre's own address. */
    @Test
    public void genreOpensItsPagedList() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Genres g = Robolectric.buildActivity(Genres.class, new Intent(ctx, Genres.class).putExtra("type", "films")).setup().visible().get();
        ListView rows = g.findViewById(R.id.genres_list_view);
        waitFor(() -> rows.getCount() > 0);
        // ListsHelp.shown returns the row as displayed, so its child views can be read.
        android.view.View row = ListsHelp.shown(rows, 0);
        assertEquals("Фантастика", ((TextView) row.findViewById(R.id.genres_caption)).getText().toString());
        assertEquals("1 " + g.getString(R.string.elements), ((TextView) row.findViewById(R.id.genres_info)).getText().toString());
        row = ListsHelp.shown(rows, 1);
        // The click goes to the row's genres_uri view, which starts ItemsList with the genre's
        // relative address.
        row.findViewById(R.id.genres_uri).performClick();
        Intent next = shadowOf(g).getNextStartedActivity();
        assertEquals("/films/boevik/", next.getStringExtra("uri"));

        ItemsList list = Robolectric.buildActivity(ItemsList.class, next).setup().get();
        // The end-of-list snackbar marks that paging has stopped, so the count and PAGE are read
        // only after the last page.
        waitFor(() -> ListsHelp.snack(list).equals(list.getString(R.string.end_of_list)));
        assertEquals(2, list.lst.getCount());
        assertEquals(2, list.PAGE);
    }
}
