/*
 * Tests new_profile from parsing a kinosha page through everything it starts: comments, the source
 * chooser, Kinosha's seasons, players, downloads, cast, torrent search and the screenshot viewer.
 * open stores the video source before building the screen and waits for the title. next waits for
 * and consumes the next activity the application started. Tests that change StandIn.catalogue or
 * stop the server undo it in finally blocks.
 */
package net.pellato.Views;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.pellato.filmix.Services.Onlainfilm;

import net.pellato.Helpers.DateTime;
import net.pellato.Services.Kinosha;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.talrolor.kino.hd.Helpers.Sql;
import ru.talrolor.kino.hd.ProfileTest;
import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;
import ru.talrolor.kino.hd.Services.HDGO;
import standin.Catalogue;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** new_profile as a search row starts it, and what it starts: Kinosha, new_comments, players, viewer, torrents. */
public class NewProfileTest extends SiteTest {
    static final String FILM = "http://kinosha.net/101-zvezdnyy-put.html";
    static final String SERIAL = "http://kinosha.net/105-temnye-vody.html";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * video_source is committed before the screen is built so the screen sees it from its first
     * read. Its values are labels such as "Всегда спрашивать".
     */
    new_profile open(String url, String source) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("video_source", source).commit();
        new_profile screen = Robolectric.buildActivity(new_profile.class,
                new Intent(app, new_profile.class).putExtra("u", url)).setup().get();
        TextView title = screen.findViewById(R.id.new_Title);
        waitFor(() -> title.getText().length() > 0);
        return screen;
    }

    Intent next() throws Exception {
        // The one-element array lets the lambda pass the intent out, since captured locals must be
        // effectively final. getNextStartedActivity removes what it returns, so each call consumes
        // one intent.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    static String text(new_profile screen, int id) { return ((TextView) screen.findViewById(id)).getText().toString(); }

    /** The page's sections; the heart, eye and tick keep the film in Sql.Profile's lists; the comments screen lists its comments. */
    @Test
    public void filmPageListsAndComments() throws Exception {
        new_profile screen = open(FILM, "Всегда спрашивать");
        assertEquals("Звёздный путь", text(screen, R.id.new_Title));
        // The date is compared through DateTime.ISO8601, so the check follows whatever format that
        // helper produces.
        assertEquals(DateTime.ISO8601("2018-01-03"), text(screen, R.id.new_Date));
        assertEquals("Star Path", text(screen, R.id.new_OriginalName));
        assertEquals("2016", text(screen, R.id.new_Year));
        assertEquals("фантастика, боевик", text(screen, R.id.new_Genres));
        assertEquals("США", text(screen, R.id.new_Country));
        assertEquals("HDRip", text(screen, R.id.new_Quality));
        assertEquals("Дублированный", text(screen, R.id.new_Sound));
        assertEquals("1 час 35 минут", text(screen, R.id.new_Duration));
        assertEquals("Иван Петров", text(screen, R.id.new_Director));
        assertEquals("Пётр Иванов, Мария Кузнецова", text(screen, R.id.new_Actors));
        assertEquals("7.4", text(screen, R.id.new_kp_rating));
        // The rating is truncated to an int, so the check compares whole stars.
        assertEquals(3, (int) ((RatingBar) screen.findViewById(R.id.new_ratingBar)).getRating());

        // Обновить, beside the tick, loads the page again.
        ViewGroup buttons = (ViewGroup) screen.findViewById(R.id.new_check_btn).getParent();
        // The refresh button is taken as the last child of the tick's parent. The title is then
        // cleared so that the wait below proves a reload.
        TextView refresh = (TextView) buttons.getChildAt(buttons.getChildCount() - 1);
        assertEquals(screen.getString(R.string.new_profile_refresh), refresh.getText().toString());
        ((TextView) screen.findViewById(R.id.new_Title)).setText("");
        refresh.performClick();
        waitFor(() -> text(screen, R.id.new_Title).equals("Звёздный путь"));

        screen.findViewById(R.id.new_fav_button).performClick();
        screen.findViewById(R.id.new_eye_btn).performClick();
        // Each of the three buttons stores film 101 in its own Sql.Profile list.
        screen.findViewById(R.id.new_check_btn).performClick();
        assertTrue(Sql.Profile.Favourites.exists("101") && Sql.Profile.NextList.exists("101") && Sql.Profile.History.exists("101"));
        // A second tick takes the film back out of History.
        screen.findViewById(R.id.new_check_btn).performClick();
        assertTrue(!Sql.Profile.History.exists("101"));

        shadowOf(screen).clickMenuItem(R.id.menu_comments);
        Intent comments = next();
        // The comments screen gets the page URL under "uri", not "u".
        assertEquals(FILM, comments.getStringExtra("uri"));
        new_comments list = Robolectric.buildActivity(new_comments.class, comments).setup().get();
        ListView rows = list.findViewById(R.id.new_comment_list);
        // The test waits for both the adapter and the count, because the comments arrive after the
        // screen is created.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
    }

    /** A comment without its author's link keeps its own date and text beside no name; the next one keeps its own name. */
    @Test
    public void commentWithoutAuthorLink() throws Exception {
        // Adds two comments on film 102: the first has an empty user, so it has no author link,
        // and the second is by tester. The day and the text number, 1 and 2, come from
        // added.size() + 1.
        List<Catalogue.Comment> added = new ArrayList<>();
        for (String user : new String[] {"", "tester"}) {
            Catalogue.Comment c = new Catalogue.Comment();
            c.film = 102;
            c.user = user;
            c.date = "2018-06-0" + (added.size() + 1) + " 10:00";
            c.text = "Комментарий " + (added.size() + 1);
            added.add(c);
        }
        // The shared catalogue is changed under its monitor. The finally block removes the
        // comments again, so tests that need a film without comments still find one.
        synchronized (StandIn.catalogue) { StandIn.catalogue.comments.addAll(added); }
        try {
            new_comments list = Robolectric.buildActivity(new_comments.class,
                    new Intent(app, new_comments.class).putExtra("uri", "http://kinosha.net/102-nochnoy-dozor.html")).setup().get();
            ListView rows = list.findViewById(R.id.new_comment_list);
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
            // Each row is checked against the comment at the same index, so a row showing its
            // neighbour's name or date fails.
            ProfileTest.assertRow(rows, 0, added.get(0));
            ProfileTest.assertRow(rows, 1, added.get(1));
        } finally {
            synchronized (StandIn.catalogue) { StandIn.catalogue.comments.removeAll(added); }
        }
    }

    /** The source dialog lists what yohoho found for "Title(year)"; HDGO gets the kinopoisk id and no stale link, Filmix is Onlainfilm. */
    @Test
    public void sourcesFromYohoho() throws Exception {
        new_profile screen = open(FILM, "Всегда спрашивать");
        // The play click waits for the loading dialog to close, so the source list is complete
        // when the chooser opens.
        waitFor(() -> !screen.prog.isShowing());
        screen.on_play_click(null);
        MaterialDialog sources = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Filmix", "HDGO", "Kinosha", "Moonwalk", "VideoFrame", "Yadoma", "Zona"), sources.getItems());
        // Selections are fed to the dialog's callback directly; index 1 is HDGO, which receives
        // the kinopoisk id as "k".
        sources.onItemSelected(sources, new View(app), 1, "HDGO", false);
        Intent hdgo = next();
        assertEquals(HDGO.class.getName(), hdgo.getComponent().getClassName());
        assertEquals("840101", hdgo.getStringExtra("k"));
        // The same dialog handles a second choice; index 0, Filmix, opens Onlainfilm.
        sources.onItemSelected(sources, new View(app), 0, "Filmix", false);
        assertEquals(Onlainfilm.class.getName(), next().getComponent().getClassName());

        // A CAMRip has no HDGO link: the HDGo source opens HDGO with none left from the film before.
        new_profile camrip = open("http://kinosha.net/107-poslednij-rubezh.html", "HDGo");
        waitFor(() -> !camrip.prog.isShowing());
        camrip.on_play_click(null);
        // An empty string is expected for the link, so nothing is carried over from the film
        // opened before.
        assertEquals("", next().getStringExtra("hdgo"));
    }

    /** The loading dialog closes when the page cannot be fetched, and when the sites answer 503 (yohoho's lookup fails). */
    @Test
    public void failedRequestsCloseTheDialog() throws Exception {
        int closed;
        // Binding to port 0 takes a free port, and closing the socket at once leaves a port that
        // refuses connections.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        new_profile refused = Robolectric.buildActivity(new_profile.class,
                new Intent(app, new_profile.class).putExtra("u", "http://kinosha.net:" + closed + "/101-zvezdnyy-put.html")).setup().get();
        // The dialog must close even though the page itself cannot be fetched.
        waitFor(() -> !refused.prog.isShowing());

        new_profile film = open(FILM, "Kinosha (рекомендуем)");
        waitFor(() -> !film.prog.isShowing());
        // StandIn.down makes the sites answer 503. StandIn.start in finally restores them even if
        // the wait fails, so later tests are unaffected.
        StandIn.down();
        try {
            new_profile down = Robolectric.buildActivity(new_profile.class, new Intent(app, new_profile.class).putExtra("u", FILM)).setup().get();
            waitFor(() -> !down.prog.isShowing());
        } finally {
            StandIn.start();
        }
    }

    /** Kinosha plays through getplay; with quality "ask" the dialog offers both links and plays the chosen one. */
    @Test
    public void playFilmInChosenQuality() throws Exception {
        // Quality "0" is the ask setting, so getplay's links are offered in a dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("quality", "0").commit();
        new_profile screen = open(FILM, "Kinosha (рекомендуем)");
        screen.on_play_click(null);
        // The quality dialog appears after getplay answers, so the wait needs a MaterialDialog
        // with items rather than any latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog quality = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, quality.getItems().size());
        quality.onItemSelected(quality, new View(app), 1, quality.getItems().get(1), false);
        Intent player = next();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("http://kinokong.cc/video/101.mp4", player.getDataString());
        // Playing also records the film in History.
        assertTrue(Sql.Profile.History.exists("101"));
    }

    /** A serial's getplay answer opens Kinosha: seasons, a season's episodes, the episode and those after it; Back returns to the seasons. */
    @Test
    public void serialOpensSeasonsAndEpisodes() throws Exception {
        new_profile screen = open(SERIAL, "Kinosha (рекомендуем)");
        screen.on_play_click(null);
        Intent serial = next();
        assertEquals(Kinosha.class.getName(), serial.getComponent().getClassName());
        assertEquals("105", serial.getStringExtra("id"));

        Kinosha seasons = Robolectric.buildActivity(Kinosha.class, serial).setup().get();
        ListView list = seasons.findViewById(R.id.ksh_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Clicking season 0 replaces the list's contents with that season's two episodes in the
        // same ListView.
        shadowOf(list).performItemClick(0);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent player = next();
        assertEquals("http://kinokong.cc/video/105/1/1.mp4", player.getDataString());
        // video_list holds the chosen episode and those after it: two entries for the first of two
        // episodes.
        assertEquals(2, player.getParcelableArrayExtra("video_list").length);
        assertTrue(Sql.Seasons.get("105", "0", "0"));
        // Back from the episodes shows the seasons again instead of closing the screen.
        seasons.onBackPressed();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(!seasons.isFinishing());
    }

    /** The trailer comes from getplay; download hands the film's link to the download manager; the torrent search gets the title. */
    @Test
    public void trailerDownloadAndTorrents() throws Exception {
        new_profile screen = open(FILM, "Kinosha (рекомендуем)");
        screen.on_trailer_click(null);
        assertEquals("http://kinosha.net/uploads/trailers/dQw4w9WgXcQ.mp4", next().getDataString());

        screen.ShowDownload(null);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download is queued asynchronously, so the test waits for exactly one request and
        // then checks its 480 link.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals("http://kinokong.cc/video/480/101.mp4", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // The torrent search gets the title as "q" and type "M", since this page is a film.
        screen.torrent_finder(null);
        Intent torrents = next();
        assertEquals("Звёздный путь", torrents.getStringExtra("q"));
        assertEquals("M", torrents.getStringExtra("type"));
    }

    /** Cast: the installed cast app is offered, then gets the film's link through getplay. */
    @Test
    public void castToTv() throws Exception {
        PackageInfo allCast = new PackageInfo();
        allCast.packageName = "com.koushikdutta.cast";
        // Registering the package makes it installed as far as the package manager reports, so the
        // cast chooser offers it.
        shadowOf(app.getPackageManager()).installPackage(allCast);
        new_profile screen = open(FILM, "Kinosha (рекомендуем)");
        shadowOf(screen).clickMenuItem(R.id.menu_cast_to_tv);
        MaterialDialog players = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("AllCast"), players.getItems());
        players.onItemSelected(players, new View(app), 0, "AllCast", false);
        Intent cast = next();
        // The cast intent is aimed at the app's package and carries the same link as the download.
        assertEquals("com.koushikdutta.cast", cast.getPackage());
        assertEquals("http://kinokong.cc/video/480/101.mp4", cast.getDataString());
    }

    /** A screenshot opens the viewer at its place after the poster. */
    @Test
    public void screenshotsInViewer() throws Exception {
        new_profile screen = open(FILM, "Kinosha (рекомендуем)");
        screen.findViewById(R.id.new_screen2).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // The pager holds four pages with the poster first, so new_screen2 opens at index 2.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }
}
