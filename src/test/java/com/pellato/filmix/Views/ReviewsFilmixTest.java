/*
 * Tests the Filmix reviews list. start opens ReviewsFilmix with a title and a film page URL. Each
 * test waits for the list's adapter or the empty view before checking.
 */
package com.pellato.filmix.Views;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;
import standin.Catalogue;
import standin.StandIn;

import static org.junit.Assert.assertEquals;

public class ReviewsFilmixTest extends SiteTest {

    private ReviewsFilmix start(String page) {
        Intent intent = new Intent().putExtra("t", "Фильм").putExtra("u", "http://filmix.me/film/" + page);
        return Robolectric.buildActivity(ReviewsFilmix.class, intent).setup().visible().get();
    }

    /** The film page's reviews become rows (author, upper-cased title); the empty view stays hidden. */
    @Test
    public void reviewsOfAFilm() throws Exception {
        ReviewsFilmix r = start("101-zvezdnyy-put.html");
        final ListView list = r.findViewById(R.id.filmix_review_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("tester", ((TextView) row.findViewById(R.id.review_user_name)).getText().toString());
        assertEquals("ОТЛИЧНЫЙ ФИЛЬМ", ((TextView) row.findViewById(R.id.review_title)).getText().toString());
        assertEquals(View.GONE, r.findViewById(R.id.filmix_review_empty).getVisibility());
    }

    /** A film without reviews (none of the catalogue's comments, which other tests add to) shows the empty view. */
    @Test
    public void noReviewsShowsEmptyView() throws Exception {
        Catalogue.Film quiet = null;
        for (Catalogue.Film f : StandIn.catalogue.films) {
            // Keeps the last film, in catalogue order, that has no comment at that moment. At
            // least one such film must exist, or quiet stays null.
            if (StandIn.catalogue.comments.stream().noneMatch(c -> c.film == f.id)) quiet = f;
        }
        // The URL is rebuilt from the film's id and slug in the same id-slug.html form the other
        // tests use.
        final ReviewsFilmix r = start(quiet.id + "-" + quiet.slug + ".html");
        waitFor(() -> r.findViewById(R.id.filmix_review_empty).getVisibility() == View.VISIBLE);
    }
}
