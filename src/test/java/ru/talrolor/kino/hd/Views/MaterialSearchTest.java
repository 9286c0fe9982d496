package ru.talrolor.kino.hd.Views;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.talrolor.kino.hd.ListsHelp;
import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;

import static org.junit.Assert.assertEquals;

public class MaterialSearchTest extends SiteTest {
    /** The search screen of search type 1: its query field searches, pages, and a new query starts a new list (and hides the not-found panel). */
    @Test
    public void queryFieldSearchesAndANewQueryStartsOver() throws Exception {
        MaterialSearch m = Robolectric.buildActivity(MaterialSearch.class,
                new Intent(RuntimeEnvironment.getApplication(), MaterialSearch.class)).setup().visible().get();
        EditText query = m.findViewById(R.id.material_search_query);
        query.setText("путь дозор клык воды");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> m.lst.getCount() == 4);
        assertEquals("http://kinokong.cc/105-temnye-vody.html", ListsHelp.open(m, m.lst, 3));

        query.setText("клык");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> m.lst.getCount() == 1);
        assertEquals("http://kinokong.cc/103-belyy-klyk.html", ListsHelp.open(m, m.lst, 0));

        // A query nothing matches: the not-found panel covers the rows of the one before.
        query.setText("Несуществующий");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View notFound = m.findViewById(R.id.search_results_not_found_material);
        waitFor(() -> notFound.getVisibility() == View.VISIBLE);
        ListsHelp.covers(m, notFound, m.lst);

        // A query with hits again: the panel goes.
        query.setText("дозор клык");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> m.lst.getCount() == 2);
        assertEquals(View.GONE, notFound.getVisibility());
    }
}
