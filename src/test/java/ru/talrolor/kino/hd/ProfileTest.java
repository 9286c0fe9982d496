/*
 * Tests Profile, the film page, through FilmTest's helpers: opening a film or serial link, reading
 * the filled views, and driving its menus, buttons and the dialogs they raise. Play paths are
 * followed through the KinoKong screen to the Intent a video player or cast app would receive.
 * What gets stored afterwards is then read back: the resume position in Sql, history in Storage,
 * and marks in Datas or on the site. Tests that stop or cut StandIn restore it in finally. The
 * static helpers offersWriting and assertRow check the Comments screen.
 */
package ru.talrolor.kino.hd;

import net.pellato.Helpers.DateTime;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import ru.talrolor.kino.hd.Helpers.Datas;
import ru.talrolor.kino.hd.Helpers.FileExt;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.Helpers.Sql;
import ru.talrolor.kino.hd.Helpers.Storage;
import ru.talrolor.kino.hd.Services.KinoKong;
import standin.Catalogue;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The film page (Profile) and its KinoKong, cast and trailer plays; the sources have SourcesTest. */
public class ProfileTest extends FilmTest {
    private static String text(Profile p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialog() {
        // The most recent dialog, cast to MaterialDialog, so it is only meaningful right after an
        // action that raised one.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pageShowsEverySectionWithRatingsImagesAndMenus() throws Exception {
        Profile p = open(STAR);
        assertEquals("Звёздный путь / Star Path (2016)", text(p, R.id.Title));
        assertEquals("HDRip", text(p, R.id.Quality));
        assertEquals("США", text(p, R.id.Country));
        assertEquals("95 мин.", text(p, R.id.Duration));
        assertEquals("2016", text(p, R.id.Year));
        assertEquals("Дублированный", text(p, R.id.Sound));
        assertEquals("фантастика, боевик", text(p, R.id.Genres));
        assertEquals("Пётр Иванов, Мария Кузнецова", text(p, R.id.Actors));
        assertEquals("Иван Петров", text(p, R.id.Director));
        // Compared with DateTime.ISO8601 of the raw date, so the test does not fix the shown
        // format itself.
        assertEquals(DateTime.ISO8601("2018-01-03"), text(p, R.id.Date));
        // The description must come out with the site's host stripped from it.
        assertFalse(text(p, R.id.Description).contains("kinokong.cc"));
        assertEquals("7.4", text(p, R.id.kp_rating));
        assertEquals("7.2", text(p, R.id.imdb_rating));
        // SERVICES holds the seven source names in alphabetical order.
        assertEquals(Arrays.asList("Filmix", "HDGO", "KinoKong", "Moonwalk", "VideoFrame", "Yadoma", "Zona"), p.SERVICES);
        // A film has no episode dates, so that panel stays hidden.
        assertEquals(View.GONE, p.findViewById(R.id.episode_dates_panel).getVisibility());

        // Poster (tag 0) and the full-size screenshots open in the image viewer at the tapped one.
        p.findViewById(R.id.screen2).performClick();
        // The viewer is a ViewPager, the first child of the dialog's content view.
        ViewPager pager = (ViewPager) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getCurrentItem());
        // Four pages: the poster at index 0 and the screenshots after it, so screen2 opens at
        // index 2.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("http://kinokong.cc/uploads/screens/101/2.jpg", p.ALL_SCREENS.get(2));

        // Facts and reviews are on this page, mistakes and episode dates are not.
        Menu menu = menu(p);
        assertTrue(menu.findItem(R.id.action_facts).isVisible());
        assertTrue(menu.findItem(R.id.action_reviews).isVisible());
        assertFalse(menu.findItem(R.id.action_fails).isVisible());
        assertFalse(menu.findItem(R.id.action_dates).isVisible());
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_facts));
        // Facts arrive as dialog items, one sentence each.
        assertEquals(Arrays.asList("Режиссёр фильма — Иван Петров.", "Фильм снят в стране США в 2016 году."), dialog().getItems());
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_reviews));
        // Reviews are listed as "user: text".
        assertTrue(dialog().getItems().get(0).toString().startsWith("tester: "));
    }

    @Test
    public void serialShowsItsDatesAndPlaysItsEpisodesThroughKinoKong() throws Exception {
        set("video_source", "Kinokong (рекомендуем)");
        Profile p = open(SERIAL);
        assertTrue(menu(p).findItem(R.id.action_dates).isVisible());
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_dates));
        // Index 2 is the first episode of season 2, shown with its date.
        assertEquals("2 сезон, 1 серия — 21.05.2018", dialog().getItems().get(2));

        // With the video source set above, play goes to the KinoKong screen with the serial's
        // playlist instead of straight to a player.
        p.on_play_click(null);
        Intent serial = next();
        assertEquals(KinoKong.class.getName(), serial.getComponent().getClassName());
        assertEquals("http://kinokong.cc/playlist/105.txt", serial.getStringExtra("uri"));
        KinoKong kk = follow(serial);
        ListView list = (ListView) kk.findViewById(R.id.kk_list_view);
        tap(list, 0);
        // Opening row 0 replaces the rows with two Map entries, the episodes that can be played.
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItem(0) instanceof java.util.Map);
        tap(list, 1);
        Intent play = next();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://kinokong.cc/video/105/1/2.mp4", play.getDataString());
        // Only one video is handed to the player in video_list.
        assertEquals(1, play.getParcelableArrayExtra("video_list").length);
    }

    @Test
    public void kinokongFilmPlaysByQualityAndPlayerAndResumesWhereThePlayerStopped() throws Exception {
        set("video_source", "Kinokong (рекомендуем)");
        set("quality", "0");
        Profile p = open(STAR);
        p.on_play_click(null);
        // With quality 0 the page asks which quality to play, and high quality gives the full-size
        // file.
        pick(p.getString(R.string.high_quality));
        Intent play = next();
        assertEquals("http://kinokong.cc/video/101.mp4", play.getDataString());
        // A first play starts from position 0.
        assertEquals(0, play.getIntExtra("position", -1));
        // The player's result carries the stop point. It is saved under the film id, and the film
        // goes into history.
        shadowOf(p).receiveResult(play, android.app.Activity.RESULT_OK, new Intent().putExtra("position", 4200));
        assertEquals(4200, Sql.Get("101"));
        assertTrue(Storage.CheckHistory(app(), STAR));

        set("quality", "1");
        set("player", "MX Player");
        install("com.mxtech.videoplayer.ad");
        // Quality 1 skips the question and plays the _360 file in the chosen player's package,
        // from the saved 4200.
        p.on_play_click(null);
        play = next();
        assertEquals("http://kinokong.cc/video/101_360.mp4", play.getDataString());
        assertEquals("com.mxtech.videoplayer.ad", play.getPackage());
        assertEquals(4200, play.getIntExtra("position", -1));
        // The page opened again shows the film as seen.
        assertEquals(View.VISIBLE, open(STAR).findViewById(R.id.viewed).getVisibility());
    }

    /** Watched marks of other videos and pages whose ids only contain the film's ids leave it unmarked. */
    @Test
    public void longerIdsInTheWatchedMarksDoNotMarkTheFilm() throws Exception {
        // These marks are for id 2101, which contains 101. Whole ids must match, so film 101 stays
        // unmarked.
        FileExt.Set(app(), "http://kinokong.cc/video/2101.mp4");
        FileExt.Profile.Set(app(), "http://kinokong.cc/2101-zvezdnyy-put.html");
        assertEquals(View.GONE, open(STAR).findViewById(R.id.viewed).getVisibility());
    }

    @Test
    public void castAsksForACastAppThenCastsThroughIt() throws Exception {
        set("video_source", "Kinokong (рекомендуем)");
        Profile p = open(STAR);
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_cast));
        // With no cast app installed, the dialog's title says none was found.
        assertEquals(p.getString(R.string.cast_app_not_found), dialog().getTitleView().getText().toString());

        install("com.bubblesoft.android.bubbleupnp");
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_cast));
        // Once one is installed it is offered by name, and the cast Intent targets its package
        // with the _360 file.
        pick("BubbleUPnP");
        Intent cast = next();
        assertEquals("com.bubblesoft.android.bubbleupnp", cast.getPackage());
        assertEquals("http://kinokong.cc/video/101_360.mp4", cast.getDataString());
        // The play button plays on the phone again.
        p.on_play_click(null);
        // A null package means the play Intent is no longer aimed at the cast app.
        assertEquals(null, next().getPackage());
    }

    @Test
    public void trailerPlaysTheYoutubeCodeOrTheTrailerFile() throws Exception {
        open(STAR).findViewById(R.id.play_trailer_button).performClick();
        // The film's trailer is a YouTube code and plays as a watch link, while the serial plays
        // its trailer file.
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", next().getDataString());
        open(SERIAL).findViewById(R.id.play_trailer_button).performClick();
        assertEquals("http://kinokong.cc/trailers/105.mp4", next().getDataString());
    }

    @Test
    public void marksGoThroughTheSiteWhenLoggedIn() throws Exception {
        Catalogue.User tester = login();
        Profile p = open(STAR);
        // The catalogue's user object is read directly, so site-side changes show without a
        // request.
        assertTrue(tester.favorites.contains(101));
        p.findViewById(R.id.fav_button).performClick();
        // Each click toggles the mark on the site. The page's flag is true while the mark is
        // absent; for example, FavType turns true once 101 leaves the favourites.
        waitFor(() -> !tester.favorites.contains(101) && p.FavType);
        p.findViewById(R.id.fav_button).performClick();
        waitFor(() -> tester.favorites.contains(101) && !p.FavType);
        p.findViewById(R.id.eye_btn).performClick();
        waitFor(() -> tester.bookmark.contains(101) && !p.EyeType);
        p.findViewById(R.id.eye_btn).performClick();
        waitFor(() -> !tester.bookmark.contains(101) && p.EyeType);
        p.findViewById(R.id.check_btn).performClick();
        waitFor(() -> tester.viewed.contains(101) && !p.CheckType);
        p.findViewById(R.id.check_btn).performClick();
        waitFor(() -> !tester.viewed.contains(101) && p.CheckType);
    }

    @Test
    public void marksGoToTheDatasFilesWhenLoggedOut() throws Exception {
        Profile p = open(STAR);
        // Logged out, each button writes to its local Datas list instead: Favs, Orders and
        // History.
        p.findViewById(R.id.fav_button).performClick();
        p.findViewById(R.id.eye_btn).performClick();
        p.findViewById(R.id.check_btn).performClick();
        assertTrue(Datas.Favs.check("101") && Datas.Orders.check("101") && Datas.History.check("101"));
        p.findViewById(R.id.fav_button).performClick();
        // A second click removes the mark again.
        assertFalse(Datas.Favs.check("101"));
        // Reading the lists leaves none of their files open.
        try (java.util.stream.Stream<java.nio.file.Path> fds = java.nio.file.Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
            // Lists the JVM's own open descriptors through /proc, which exists only on Linux, and
            // counts any still pointing at a .khd file.
            assertEquals(0, fds.map(ProfileTest::link).filter(file -> file.endsWith(".khd")).count());
        }
    }

    /**
     * A descriptor can close between listing and reading its link. That gives "", which the filter
     * drops.
     */
    private static String link(java.nio.file.Path fd) {
        try {
            return java.nio.file.Files.readSymbolicLink(fd).toString();
        } catch (java.io.IOException closed) {
            return "";
        }
    }

    /** A page the site answers with an error status: the progress dialog goes and the error panel shows, as when the site is
     *  unreachable. A page whose source lookup (yohoho) fails closes the dialog too, with the fallback sources. */
    @Test
    public void pageAnsweredWithAnErrorShowsTheErrorPanel() throws Exception {
        // Built directly, then waited on for both the error panel and the closed progress dialog.
        Profile p = Robolectric.buildActivity(Profile.class, new Intent(app(), Profile.class).putExtra("uri", "http://kinokong.cc/199-net.html")).setup().get();
        waitFor(() -> p.errorLayout.getVisibility() == View.VISIBLE && !p.prog.isShowing());
        // Only the lookup host is stopped. The film page itself still loads, so its error panel
        // must stay hidden while the progress dialog closes.
        StandIn.down("4h0y.yohoho.cc");
        try {
            Profile film = open(STAR);
            waitFor(() -> !film.prog.isShowing());
            assertEquals(View.GONE, film.errorLayout.getVisibility());
        } finally {
            StandIn.start();
        }
    }

    @Test
    public void likeRaisesTheFilmsCount() throws Exception {
        Profile p = open("http://kinokong.cc/106-planeta-zemlya.html");
        // Counts are read from the catalogue before the click, so the expected text is the like
        // count plus one.
        int likes = StandIn.catalogue.film(106).likes, dislikes = StandIn.catalogue.film(106).dislikes;
        p.findViewById(R.id.rating_up).performClick();
        waitFor(() -> text(p, R.id.rating_up).equals(String.valueOf(likes + 1)));
        assertEquals(String.valueOf(dislikes), text(p, R.id.rating_down));
    }

    @Test
    public void actorsAndDirectorsOpenTheirFilmLists() throws Exception {
        Profile p = open(STAR);
        p.findViewById(R.id.actors_panel).performClick();
        // Picking a name starts an ItemsList for that person: the query carries the name
        // CP1251-encoded and c is 6.
        pick("Мария Кузнецова");
        Intent actor = next();
        assertEquals(ItemsList.class.getName(), actor.getComponent().getClassName());
        assertEquals("http://kinokong.cc/index.php?do=actors&actor=%CC%E0%F0%E8%FF+%CA%F3%E7%ED%E5%F6%EE%E2%E0", actor.getStringExtra("uri"));
        assertEquals(6, actor.getIntExtra("c", 0));
        p.findViewById(R.id.director_panel).performClick();
        pick("Иван Петров");
        // A director's list uses category 8.
        assertEquals(8, next().getIntExtra("c", 0));
    }

    /** The comments' menu as the action bar prepares it: whether it offers writing. */
    public static boolean offersWriting(Comments c) {
        // Inflates and prepares the comments menu as the action bar would, without showing it, so
        // the visibility set in onPrepareOptionsMenu can be read.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(c);
        c.getMenuInflater().inflate(R.menu.comments, menu);
        c.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_comment_write).isVisible();
    }

    /** Row i of the comments list shows the catalogue comment's name, date and text. */
    public static void assertRow(ListView list, int i, Catalogue.Comment cm) {
        // A null convertView makes the adapter build a fresh row for position i.
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(cm.user, ((TextView) row.findViewById(R.id.comment_user_name)).getText().toString());
        assertEquals(cm.date, ((TextView) row.findViewById(R.id.comment_date)).getText().toString());
        assertEquals(cm.text, ((TextView) row.findViewById(R.id.comment_text)).getText().toString());
    }

    @Test
    public void commentsShowTheFilmsCommentsOrTheEmptyTextAndOfferWritingToOldAccountsOnly() throws Exception {
        open(STAR).on_comment_button_click(null);
        Comments c = follow(next());
        ListView list = (ListView) c.findViewById(R.id.comment_list);
        waitFor(() -> list.getAdapter() != null);
        // The expected comments come from the catalogue's list for film 101, so the count and each
        // row must match it in order.
        java.util.List<Catalogue.Comment> all = standin.Film.comments(StandIn.catalogue.film(101));
        assertEquals(all.size(), list.getAdapter().getCount());
        for (int i = 0; i < all.size(); i++) assertRow(list, i, all.get(i));
        assertEquals(View.GONE, c.findViewById(R.id.comment_empty).getVisibility());
        assertFalse(offersWriting(c));

        Profile other = open("http://kinokong.cc/102-nochnoy-dozor.html");
        // Film 102 offers the mistakes item that film 101 hides.
        assertTrue(menu(other).findItem(R.id.action_fails).isVisible());
        other.onOptionsItemSelected(new RoboMenuItem(R.id.action_comments));
        Comments none = follow(next());
        waitFor(() -> none.findViewById(R.id.comment_empty).getVisibility() == View.VISIBLE);

        // An account registered today may not comment yet: no write item, the site's five-day rule instead.
        Catalogue.User fresh = new Catalogue.User();
        // A user registered just now is added to the catalogue under its monitor. It is then
        // written into Settings as the logged-in account, without going through the login dialog.
        fresh.id = 70;
        fresh.name = "newbie";
        fresh.password = "secret2";
        fresh.registered = System.currentTimeMillis();
        synchronized (StandIn.catalogue) { StandIn.catalogue.users.add(fresh); }
        Settings.Account.SetUserID(app(), "70");
        Settings.Account.SetPass(app(), Catalogue.passwordHash("secret2"));
        Settings.Account.SetHasAccount(app(), true);
        Comments early = follow(new Intent(app(), Comments.class).putExtra("uri", STAR));
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        waitFor(() -> {
            // findViewsWithText matches any text containing this phrase, so the wait ends once the
            // rule message appears anywhere in the window.
            early.getWindow().getDecorView().findViewsWithText(shown, "через 5 дней после регистрации", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        assertFalse(offersWriting(early));

        // An answer cut off halfway: the loading dialog closes with the not-loaded message.
        StandIn.cutOff();
        try {
            // With the answer cut off the load fails, and the wait ends when its loading dialog
            // closes.
            Comments cut = follow(new Intent(app(), Comments.class).putExtra("uri", STAR));
            waitFor(() -> !cut.dialog.isShowing());
        } finally {
            StandIn.start();
        }
        // The toast was shown during the cut-off load, so it can be checked after StandIn is
        // restarted.
        assertEquals(app().getString(R.string.comments_not_loaded), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
