package ru.talrolor.kino.hd;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import ru.talrolor.kino.hd.Helpers.Storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The local lists no menu opens any more, started with their extras (none). */
public class HistoryTest extends SiteTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The watch history Storage writes when Profile plays a film; a row opens the film. */
    @Test
    public void historyOfPlayedFilms() throws Exception {
        Storage.WriteHistory(ctx, "Белый клык", "http://kinokong.cc/103-belyy-klyk.html");
        Storage.WriteHistory(ctx, "Тёмные воды", "http://kinokong.cc/105-temnye-vody.html");
        History h = Robolectric.buildActivity(History.class, new Intent(ctx, History.class)).setup().get();
        ListView rows = h.findViewById(R.id.history_list);
        assertEquals(2, rows.getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Тёмные воды", ((TextView) row.findViewById(R.id.fav_title)).getText().toString());
        row.performClick();
        assertEquals("http://kinokong.cc/105-temnye-vody.html", shadowOf(h).getNextStartedActivity().getStringExtra("uri"));
    }

    /** The local favourites file: its empty state when there is none, its rows when there is. */
    @Test
    public void favsOrTheirEmptyState() throws Exception {
        Favs f = Robolectric.buildActivity(Favs.class, new Intent(ctx, Favs.class)).setup().get();
        assertEquals(View.GONE, f.findViewById(R.id.favs_empty).getVisibility());
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "favourites"))) {
            out.write("{\"name\":\"Дом у озера\",\"uri\":\"http://kinokong.cc/108-dom-u-ozera.html\",\"date\":\"01.02.2018\"}".getBytes("UTF-8"));
        }
        f = Robolectric.buildActivity(Favs.class, new Intent(ctx, Favs.class)).setup().get();
        ListView rows = f.findViewById(R.id.favs_list);
        assertEquals(View.VISIBLE, f.findViewById(R.id.favs_empty).getVisibility());
        assertEquals(1, rows.getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        assertEquals("http://kinokong.cc/108-dom-u-ozera.html", shadowOf(f).getNextStartedActivity().getStringExtra("uri"));
    }
}
