/*
 * Opens TopActivity for a mode extra and reads its rows through the adapter. It checks the title,
 * count and HD mark, the tap that opens a film, the spinner's switch between tops, and how the
 * error panel recovers. row builds a fresh row view for a position and returns the text of one
 * field. The failure tests create a ListsHelp.Link before the screen, so the first load fails.
 * They then call up() and recover either by retry or by switching the top.
 */
package ru.talrolor.kino.hd;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TopActivityTest extends SiteTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Passing null as convertView builds a new view, so the text comes from that row's data alone.
     */
    private static String row(ListView rows, int n, int id) {
        return ((TextView) rows.getAdapter().getView(n, null, rows).findViewById(id)).getText().toString();
    }

    /** The top by views from MainPage's dialog, with the HD mark; the spinner switches to the top by rating. */
    @Test
    public void topByViewsThenRating() throws Exception {
        TopActivity t = Robolectric.buildActivity(TopActivity.class, new Intent(ctx, TopActivity.class).putExtra("mode", "views")).setup().get();
        ListView rows = t.findViewById(R.id.top_items_listview);
        // All eight films in views order: row 0 has 3100 views and the HD mark, row 7 is SD.
        waitFor(() -> rows.getCount() == 8);
        assertEquals("Тёмные воды", row(rows, 0, R.id.top_item_title));
        assertEquals("3100", row(rows, 0, R.id.top_items_count));
        assertEquals("HD", row(rows, 0, R.id.top_item_hd));
        assertEquals("SD", row(rows, 7, R.id.top_item_hd));
        // An SD row recycled for an HD film shows HD.
        View recycled = rows.getAdapter().getView(0, rows.getAdapter().getView(7, null, rows), rows);
        assertEquals("HD", ((TextView) recycled.findViewById(R.id.top_item_hd)).getText().toString());
        // Clicking a row starts the film page with its link as the "uri" extra.
        rows.getAdapter().getView(0, null, rows).performClick();
        assertEquals("http://kinokong.cc/105-temnye-vody.html", shadowOf(t).getNextStartedActivity().getStringExtra("uri"));

        // Navigation item 0 is the top by rating; its first row then shows the rating 9.0 in the
        // count field.
        t.getSupportActionBar().setSelectedNavigationItem(0);
        waitFor(() -> row(rows, 0, R.id.top_item_title).equals("Планета Земля"));
        assertEquals("9.0", row(rows, 0, R.id.top_items_count));
    }

    /** A top that fails to load shows the error panel; a retry that succeeds hides it. */
    @Test
    public void retryHidesTheErrorPanel() throws Exception {
        // The Link is created before the screen, so its first load fails and shows the panel; up()
        // lets later requests through.
        ListsHelp.Link link = new ListsHelp.Link();
        TopActivity t = Robolectric.buildActivity(TopActivity.class, new Intent(ctx, TopActivity.class).putExtra("mode", "rating")).setup().get();
        View error = t.findViewById(R.id.top_error_1);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        link.up();
        ((ViewGroup) error).getChildAt(1).performClick();
        ListView rows = t.findViewById(R.id.top_items_listview);
        waitFor(() -> rows.getCount() == 8);
        // The panel must be hidden once the retried rows arrive, not only covered.
        assertEquals(View.GONE, error.getVisibility());
        link.close();
    }

    /** After a failed load, another top from the spinner that loads hides the error panel. */
    @Test
    public void modeSwitchAfterAFailureHidesTheErrorPanel() throws Exception {
        ListsHelp.Link link = new ListsHelp.Link();
        TopActivity t = Robolectric.buildActivity(TopActivity.class, new Intent(ctx, TopActivity.class).putExtra("mode", "rating")).setup().get();
        View error = t.findViewById(R.id.top_error_1);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        link.up();
        // Choosing item 1 loads another top instead of retrying, and the panel must hide once
        // those rows arrive.
        t.getSupportActionBar().setSelectedNavigationItem(1);
        ListView rows = t.findViewById(R.id.top_items_listview);
        waitFor(() -> rows.getCount() == 8);
        assertEquals(View.GONE, error.getVisibility());
        link.close();
    }
}
