/*
 * Drives the new_search screen the way a user does. search() types a query into the query field
 * and fires the keyboard's search action. It builds the activity on first use and reuses it for
 * later queries, so the results of one query can be checked against the next. The tests then poll
 * with SiteTest's waitFor until the results reach the list or grid adapter. They cover paging, the
 * list-type setting, the minimum-length toast and the not-found panel. A preference written before
 * the screen is built decides its layout.
 */
package net.pellato.Views;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.talrolor.kino.hd.ListsHelp;
import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** new_search as the drawer starts it: the query field, paging by the "next" block, list or grid, not found. */
public class NewSearchTest extends SiteTest {

    /**
     * With a null screen, a fresh activity is built, set up and made visible. Passing an existing
     * screen reuses it, which the replace and not-found tests need so that they can see the old
     * rows being replaced.
     */
    static new_search search(new_search screen, String query) {
        if (screen == null) {
            screen = Robolectric.buildActivity(new_search.class,
                    new Intent(RuntimeEnvironment.getApplication(), new_search.class)).setup().visible().get();
        }
        EditText field = screen.findViewById(R.id.new_search_query);
        field.setText(query);
        // Only this editor action starts the search; setText alone runs no query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen;
    }

    /** Every film's description holds the word: three pages of three are joined; a new query replaces them; a row opens the film. */
    @Test
    public void searchPagesThenNewQueryReplacesResults() throws Exception {
        new_search screen = search(null, "стенда");
        ListView list = screen.findViewById(R.id.new_search_results_list_view);
        // The user scrolls to the end of the list, which asks for the next page while there is one.
        waitFor(() -> {
            // Each poll moves the selection to the last row, which simulates the scroll to the
            // end. Polling repeats until the list holds 8 rows.
            list.setSelection(list.getCount() - 1);
            return list.getCount() == 8;
        });

        search(screen, "Ночной дозор");
        // The new query drops the joined pages, so the adapter holds only the one match.
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        // The row click is expected to start new_profile with the film's address in the "u" extra.
        Intent film = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new_profile.class.getName(), film.getComponent().getClassName());
        assertEquals("http://kinosha.net/102-nochnoy-dozor.html", film.getStringExtra("u"));
    }

    /** With the grid setting the results are in the grid, the list hidden. */
    @Test
    public void gridSetting() throws Exception {
        // commit writes synchronously, so the setting is stored before the screen reads it at
        // creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("list_type", "Сетка").commit();
        new_search screen = search(null, "Тёмные");
        GridView grid = screen.findViewById(R.id.grid_search_view);
        // The grid adapter stays null until the first results arrive, hence the null check before
        // counting.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.new_search_results_list_view).getVisibility());
    }

    /** A short query is refused with a toast; a query nothing matches shows the not-found panel over the earlier rows. */
    @Test
    public void shortQueryAndNotFound() throws Exception {
        // A two-letter query fails the minimum-length check, so only the toast appears.
        new_search screen = search(null, "аб");
        assertEquals(screen.getString(R.string.minimun_query_error), ShadowToast.getTextOfLatestToast());

        ListView list = screen.findViewById(R.id.new_search_results_list_view);
        search(screen, "Ночной дозор");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View notFound = screen.findViewById(R.id.new_search_results_not_found_material);
        // The single row from the earlier query is still in the list, and ListsHelp.covers checks
        // that the panel lies over it.
        search(screen, "такого нет");
        waitFor(() -> notFound.getVisibility() == View.VISIBLE);
        ListsHelp.covers(screen, notFound, list);
    }
}
