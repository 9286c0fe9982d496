/*
 * Builds the local History and Favs screens straight from their intents and checks their rows,
 * order, empty states and row clicks. The files are written beforehand, through Storage or
 * directly into the app's files directory. Files are read when a screen is created, so each change
 * is followed by a new build. The last test feeds entries that are cut short and guards the main
 * thread with a timer, because a scan that never ends would otherwise hang the run.
 */
package ru.talrolor.kino.hd;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import ru.talrolor.kino.hd.Helpers.Storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local lists no menu opens any more, started with their extras (none). */
public class HistoryTest extends SiteTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The watch history Storage writes when Profile plays a film; a row opens the film. */
    @Test
    public void historyOfPlayedFilms() throws Exception {
        // Written oldest first; the list is expected to show the latest entry at row 0.
        Storage.WriteHistory(ctx, "Белый клык", "http://kinokong.cc/103-belyy-klyk.html");
        Storage.WriteHistory(ctx, "Тёмные воды", "http://kinokong.cc/105-temnye-vody.html");
        History h = Robolectric.buildActivity(History.class, new Intent(ctx, History.class)).setup().visible().get();
        ListView rows = h.findViewById(R.id.history_list);
        assertEquals(2, rows.getCount());
        View row = ListsHelp.shown(rows, 0);
        assertEquals("Тёмные воды", ((TextView) row.findViewById(R.id.fav_title)).getText().toString());
        row.performClick();
        assertEquals("http://kinokong.cc/105-temnye-vody.html", shadowOf(h).getNextStartedActivity().getStringExtra("uri"));
    }

    /** The local favourites file: its empty state when there is none, its rows when there is. */
    @Test
    public void favsOrTheirEmptyState() throws Exception {
        Favs f = Robolectric.buildActivity(Favs.class, new Intent(ctx, Favs.class)).setup().visible().get();
        assertEquals(View.GONE, f.findViewById(R.id.favs_empty).getVisibility());
        // Idling the main looper runs the posted work, so the empty message is laid out and has a
        // height.
        shadowOf(Looper.getMainLooper()).idle();
        // The empty message is the first child of favs_empty's parent.
        View empty = ((ViewGroup) f.findViewById(R.id.favs_empty).getParent()).getChildAt(0);
        assertEquals(f.getString(R.string.lists_empty), ((TextView) empty).getText().toString());
        assertTrue(empty.isShown() && empty.getHeight() > 0);
        // Written directly to the "favourites" file in the files directory, one JSON object with
        // no separator.
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "favourites"))) {
            out.write("{\"name\":\"Дом у озера\",\"uri\":\"http://kinokong.cc/108-dom-u-ozera.html\",\"date\":\"01.02.2018\"}".getBytes("UTF-8"));
        }
        f = Robolectric.buildActivity(Favs.class, new Intent(ctx, Favs.class)).setup().visible().get();
        ListView rows = f.findViewById(R.id.favs_list);
        assertEquals(View.VISIBLE, f.findViewById(R.id.favs_empty).getVisibility());
        assertEquals(1, rows.getCount());
        ListsHelp.shown(rows, 0).performClick();
        assertEquals("http://kinokong.cc/108-dom-u-ozera.html", shadowOf(f).getNextStartedActivity().getStringExtra("uri"));
    }

    /** A last entry without its date, or with its name cut short, ends the scan; the entries before it still show. */
    @Test
    @SuppressWarnings("deprecation")
    public void entriesCutShortEndTheLists() throws Exception {
        // A scan that never ends holds the main thread: after 30 s the guard stops it, failing the test.
        Thread main = Thread.currentThread();
        // A daemon timer, so it never keeps the JVM alive after the test.
        Timer guard = new Timer(true);
        // Thread.stop throws ThreadDeath in the main thread wherever it is stuck, which ends the
        // test as a failure.
        guard.schedule(new TimerTask() {
            @Override
            public void run() { main.stop(); }
        }, 30000);
        try {
            // Two objects joined back to back; the second one has no date field.
            Storage.WriteFile(ctx, "history", "{\"name\":\"Белый клык\",\"uri\":\"http://kinokong.cc/103-belyy-klyk.html\",\"date\":\"01.02.2018 10:00\"}"
                    + "{\"name\":\"Тёмные воды\",\"uri\":\"http://kinokong.cc/105-temnye-vody.html\"}");
            History h = Robolectric.buildActivity(History.class, new Intent(ctx, History.class)).setup().visible().get();
            ListView rows = h.findViewById(R.id.history_list);
            // Both rows show, the one without a date included.
            assertEquals(2, rows.getCount());
            assertEquals("Тёмные воды", ((TextView) ListsHelp.shown(rows, 1).findViewById(R.id.fav_title)).getText().toString());

            // The second object stops partway through its name, so only the first object becomes a
            // row.
            Storage.WriteFile(ctx, "favourites", "{\"name\":\"Дом у озера\",\"uri\":\"http://kinokong.cc/108-dom-u-ozera.html\",\"date\":\"01.02.2018\"}{\"name\":\"Бел");
            Favs f = Robolectric.buildActivity(Favs.class, new Intent(ctx, Favs.class)).setup().visible().get();
            rows = f.findViewById(R.id.favs_list);
            assertEquals(1, rows.getCount());
            assertEquals("Дом у озера", ((TextView) ListsHelp.shown(rows, 0).findViewById(R.id.fav_title)).getText().toString());
        } finally {
            // Cancelling the guard keeps it from stopping the thread during a later test.
            guard.cancel();
        }
    }
}
