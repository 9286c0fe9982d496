/*
 * Robolectric tests of the Filmix film screen. Each test opens ProfileFilmix on a film URL and
 * waits until the title has text or the screen finishes. It then clicks buttons and checks the
 * intents started, the latest toast and the account lists in StandIn.catalogue. Preferences are
 * committed before a screen opens so the screen sees them. signIn is shared with other test
 * classes.
 */
package com.pellato.filmix.Views;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pellato.filmix.Services.Onlainfilm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;
import standin.Catalogue;
import standin.Filmix;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFilmixTest extends SiteTest {

    /**
     * The wait ends on either condition, so a missing page returns instead of waiting for a title
     * that never comes.
     */
    static ProfileFilmix open(String page) throws Exception {
        Intent intent = new Intent().putExtra("u", "http://filmix.me/film/" + page);
        final ProfileFilmix p = Robolectric.buildActivity(ProfileFilmix.class, intent).setup().visible().get();
        waitFor(() -> p.isFinishing() || ((TextView) p.findViewById(R.id.filmix_profile_title)).length() > 0);
        return p;
    }

    /** The page's facts and source, then play (Onlainfilm by title), reviews (t, u) and the Filmix trailer, each played even after another page stored a download. */
    @Test
    public void filmPageAndItsActions() throws Exception {
        // Committed before the screen opens; with this stored quality, the play and trailer links
        // asserted below are the 720 ones.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("quality", "2").commit();
        ProfileFilmix p = open("101-zvezdnyy-put.html");
        assertEquals("Звёздный путь", ((TextView) p.findViewById(R.id.filmix_profile_title)).getText().toString());
        assertTrue(((TextView) p.findViewById(R.id.filmix_profile_info)).getText().toString().contains("Страна: США"));
        ListView sources = p.findViewById(R.id.filmix_profile_sources);
        TextView service = sources.getAdapter().getView(0, null, sources).findViewById(R.id.video_source_source);
        assertEquals("Filmix (ДУБ. HDRip)", service.getText().toString());
        // The play action is set before each playing click, here and again before the trailer, so
        // each click runs under the same stored action whatever the click before it stored.
        Settings.DEFAULT_PLAY_ACTION.set(p, 2);
        p.findViewById(R.id.filmix_profile_play).performClick();
        Intent play = shadowOf(p).getNextStartedActivity();
        assertEquals(Onlainfilm.class.getName(), play.getComponent().getClassName());
        assertEquals("Звёздный путь", play.getStringExtra("t"));
        // Onlainfilm is built from the very intent the play button started, and it is expected to
        // start a player with the direct file link.
        Onlainfilm film = Robolectric.buildActivity(Onlainfilm.class, play).setup().get();
        waitFor(() -> shadowOf(film).peekNextStartedActivity() != null);
        assertEquals("http://onlainfilm.club/video/101/720p.mp4", shadowOf(film).getNextStartedActivity().getDataString());
        p.findViewById(R.id.filmix_profile_reviews).performClick();
        Intent reviews = shadowOf(p).getNextStartedActivity();
        assertEquals(ReviewsFilmix.class.getName(), reviews.getComponent().getClassName());
        assertEquals("http://filmix.me/film/101-zvezdnyy-put.html", reviews.getStringExtra("u"));
        Settings.DEFAULT_PLAY_ACTION.set(p, 2);
        p.findViewById(R.id.filmix_profile_trailer).performClick();
        assertEquals("http://filmix.me/trailers/101_720.mp4", shadowOf(p).getNextStartedActivity().getDataString());
    }

    /** The trailer from Кинопоиск (by the page's kinopoisk id, or found by title on a page without one) and from YouTube (by title), as the settings store the source. */
    @Test
    public void trailerFromKinopoiskAndYoutube() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("trailers_source", "1").commit();
        final ProfileFilmix p = open("101-zvezdnyy-put.html");
        p.findViewById(R.id.filmix_profile_trailer).performClick();
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        assertEquals("https://www.kinopoisk.ru/gettrailer.php?quality=hd&trailer_id=84010101", shadowOf(p).getNextStartedActivity().getDataString());
        final ProfileFilmix serial = open("105-temnye-vody.html");
        serial.findViewById(R.id.filmix_profile_trailer).performClick();
        waitFor(() -> shadowOf(serial).peekNextStartedActivity() != null);
        assertEquals("https://www.kinopoisk.ru/gettrailer.php?quality=hd&trailer_id=84010501", shadowOf(serial).getNextStartedActivity().getDataString());
        // The activity's default preferences are the same file as the application's, so this
        // switch reaches the next screen opened.
        PreferenceManager.getDefaultSharedPreferences(p).edit().putString("trailers_source", "2").commit();
        final ProfileFilmix q = open("102-nochnoy-dozor.html");
        q.findViewById(R.id.filmix_profile_trailer).performClick();
        waitFor(() -> shadowOf(q).peekNextStartedActivity() != null);
        assertEquals("http://rus.lostcut.net/youtube/aBcDeFgHiJk.mp4", shadowOf(q).getNextStartedActivity().getDataString());
    }

    /** A page the site does not have: a toast and the screen closes. */
    @Test
    public void missingFilm() throws Exception {
        ProfileFilmix p = open("999-net-takogo.html");
        assertTrue(p.isFinishing());
        assertEquals(p.getString(R.string.filmix_film_not_found), ShadowToast.getTextOfLatestToast());
    }

    /** With sync on, favourite and watch later go to the account and the page shows them back. */
    @Test
    public void favouriteAndWatchLaterThroughSync() throws Exception {
        signIn();
        final List<Integer> favs = Filmix.list(StandIn.catalogue.userById("7"), "favorites");
        final List<Integer> later = Filmix.list(StandIn.catalogue.userById("7"), "watch_later");
        ProfileFilmix p = open("102-nochnoy-dozor.html");
        p.findViewById(R.id.filmix_profile_fav).performClick();
        p.findViewById(R.id.filmix_profile_wl).performClick();
        // favs and later are the live lists of user 7, so the wait ends once the screen's sync
        // requests have changed them.
        waitFor(() -> favs.contains(102) && later.contains(102));
        // Reopening reads the state back from the account, so the favourite button now offers
        // removal.
        p = open("102-nochnoy-dozor.html");
        assertEquals(p.getString(R.string.filmix_remove_fav), ((Button) p.findViewById(R.id.filmix_profile_fav)).getText().toString());
        p.findViewById(R.id.filmix_profile_fav).performClick();
        p.findViewById(R.id.filmix_profile_wl).performClick();
        // The second clicks toggle both lists back, leaving user 7's lists as they were for later
        // tests.
        waitFor(() -> !favs.contains(102) && !later.contains(102));
    }

    /** The account's cookies as the settings keep them (user tester of the catalogue) and sync on. */
    public static void signIn() {
        // The values are stored as cookie pairs, with the password value built with Catalogue.md5.
        // Sync is switched on in the same commit so a screen opened next sees all of them
        // together.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("filmix_login", "dle_user_id=7")
                .putString("filmix_pass", "dle_password=" + Catalogue.md5("secret1"))
                .putString("filmix_hash", "dle_hash=1")
                .putBoolean("filmix_sync", true).commit();
    }
}
