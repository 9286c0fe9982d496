/*
 * Tests the random-pick screen. start fills its spinners and year fields, lets the main looper run
 * and presses the button. Each test then waits for the started intent or the latest toast.
 */
package com.pellato.filmix.Views;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RandomizerTest extends SiteTest {

    private Randomizer start(int type, int country, String min, String max) {
        Randomizer r = Robolectric.buildActivity(Randomizer.class).setup().visible().get();
        ((Spinner) r.findViewById(R.id.randomizer_spinner)).setSelection(type);
        ((Spinner) r.findViewById(R.id.randomizer_countrys_spinner)).setSelection(country);
        ((Spinner) r.findViewById(R.id.randomizer_genres_spinner)).setSelection(0);
        ((EditText) r.findViewById(R.id.min_year_edittext)).setText(min);
        ((EditText) r.findViewById(R.id.max_year_edittext)).setText(max);
        // Spinner selection callbacks are posted to the main looper, so idling it before the click
        // makes the request use these choices.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        r.findViewById(R.id.randomizer_btn).performClick();
        return r;
    }

    /** A random serial (the type spinner's "-m7") opens the film page the site's reply links. */
    @Test
    public void randomSerialOpensItsFilmixPage() throws Exception {
        final Randomizer r = start(1, 0, "2000", "2018");
        waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals(ProfileFilmix.class.getName(), next.getComponent().getClassName());
        assertEquals("http://filmix.me/film/105-temnye-vody.html", next.getStringExtra("u"));
    }

    /** No serial from Japan (country code from json/countries.json): the not-found toast; min > max: no request. */
    @Test
    public void notFoundAndWrongYears() throws Exception {
        // Type 1 with country 5 has no match in the fixtures, so the test waits for the not-found
        // toast.
        final Randomizer r = start(1, 5, "1990", "2018");
        waitFor(() -> r.getString(R.string.randomizer_not_found_err_1).equals(ShadowToast.getTextOfLatestToast()));
        // With min above max the error toast is already shown when start returns, so no wait is
        // needed.
        start(0, 0, "2010", "2001");
        assertEquals(r.getString(R.string.randomizer_min_error), ShadowToast.getTextOfLatestToast());
    }
}
