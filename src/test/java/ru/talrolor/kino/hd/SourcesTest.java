/*
 * Follows a film page's play button to each playback source. It checks both the intent the page
 * sends and the file URL the source screen finally plays. source opens a film page, presses play,
 * picks the named source in the "always ask" list and returns the intent started for it. follow
 * then builds the screen from that intent, and next reads the next started intent. Where the
 * expected file depends on it, quality is fixed with set first. Tests that take the site down or
 * cut off an answer bring it back with StandIn.start before going on.
 */
package ru.talrolor.kino.hd;

import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellato.filmix.Services.Onlainfilm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.talrolor.kino.hd.Services.HDGO;
import ru.talrolor.kino.hd.Services.UAKino;
import ru.talrolor.kino.hd.Services.VideoFrame;
import ru.talrolor.kino.hd.Services.Zona;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each source of the film page, reached through the "always ask" list or the default source setting. */
public class SourcesTest extends FilmTest {
    /** Opens the film and chooses the source in the "always ask" list (the default setting). */
    private static Intent source(String uri, String name) throws Exception {
        // Play, then pick, then read: the pick needs the list dialog that play opens, and the
        // started intent exists only after the pick.
        open(uri).on_play_click(null);
        pick(name);
        return next();
    }

    @Test
    public void filmixIsOnlainfilmFoundByTitle() throws Exception {
        set("quality", "2");
        // With quality 2, the Filmix pick opens Onlainfilm, searched by the film's title in extra
        // "t", and it plays the 720p file.
        Intent filmix = source(STAR, "Filmix");
        assertEquals(Onlainfilm.class.getName(), filmix.getComponent().getClassName());
        assertEquals("Звёздный путь", filmix.getStringExtra("t"));
        follow(filmix);
        assertEquals("http://onlainfilm.club/video/101/720p.mp4", next().getDataString());
    }

    /** Always ask: a pick from a film's file list plays and leaves the screen open; a bracketed list offers its own sizes only. */
    @Test
    public void onlainfilmAsksTheQualityOfEitherFileForm() throws Exception {
        set("quality", "0");
        // Quality 0 leaves the choice to the user, so the screen shows a list; item 1 of this
        // film's list plays the 720p file.
        Onlainfilm film = follow(new Intent(app(), Onlainfilm.class).putExtra("t", "Звёздный путь"));
        pick(asked().get(1).toString());
        assertEquals("http://onlainfilm.club/video/101/720p.mp4", next().getDataString());
        // A play from the list keeps the screen open for another pick.
        assertFalse(film.isFinishing());
        follow(new Intent(app(), Onlainfilm.class).putExtra("t", "Белый клык"));
        // This film's bracketed file list yields only its own two sizes, and 720p maps to its
        // s1080 file.
        assertEquals(List.of("360p (Средний)", "720p (Высокий)"), asked());
        pick("720p (Высокий)");
        assertEquals("http://onlainfilm.club/s1080/video/103_720p.mp4", next().getDataString());
    }

    /** The items of the list dialog the screen shows, once it does. */
    private static List<CharSequence> asked() throws Exception {
        // The wait is on the items, not on the dialog, since the list dialog exists only once the
        // screen's request has answered.
        waitFor(() -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems();
    }

    @Test
    public void hdgoGetsTheKinopoiskIdAndNoStaleLink() throws Exception {
        set("quality", "2");
        Intent hdgo = source(STAR, "HDGO");
        // HDGO gets the film's id as "k" and, as "hdgo", the iframe address built from the same
        // id.
        assertEquals("840101", hdgo.getStringExtra("k"));
        assertEquals("http://api.example/hdgo/video/840101/iframe", hdgo.getStringExtra("hdgo"));
        follow(hdgo);
        assertEquals("http://api.example/video/101.mp4", next().getDataString());

        // A CAMRip has no HDGO: the default source still opens it, with no link left from the film before.
        set("video_source", "HDGo");
        Profile camrip = open("http://kinokong.cc/107-poslednij-rubezh.html");
        camrip.on_play_click(null);
        Intent none = next();
        assertEquals(HDGO.class.getName(), none.getComponent().getClassName());
        // The CAMRip page has no HDGO link, so the extra does not carry the previous film's link.
        // The screen then finishes with the not-found toast.
        assertEquals("", none.getStringExtra("hdgo"));
        HDGO screen = follow(none);
        waitFor(() -> screen.isFinishing());
        assertEquals(screen.getString(R.string.mw_file_is_not_found), ShadowToast.getTextOfLatestToast());
        // Nor from a film opened after it, back on its page.
        open(STAR);
        camrip.on_play_click(null);
        assertEquals("", next().getStringExtra("hdgo"));
    }

    /** A serial on HDGO: its seasons, then a season's episodes, each list on screen; an episode plays. */
    @Test
    public void hdgoListsASerialsSeasonsAndEpisodesOnScreen() throws Exception {
        set("quality", "2");
        // The first request lists the seasons. Clicking row 0 replaces them with that season's
        // episodes, which the title change signals.
        HDGO screen = Robolectric.buildActivity(HDGO.class, source(SERIAL, "HDGO")).setup().visible().get();
        ListView list = screen.findViewById(R.id.hdgo_list_view);
        waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
        list.performItemClick(ListsHelp.shown(list, 0), 0, 0);
        waitFor(() -> screen.getTitle().equals(screen.getString(R.string.mw_choose_episode)));
        // Row 1 of the episode list plays episode 2 of season 1.
        list.performItemClick(ListsHelp.shown(list, 1), 1, 1);
        assertEquals("http://api.example/video/105/1/2.mp4", next().getDataString());

        // A request that fails on the episode list closes the screen; HDGO opened later for a film closes once it plays.
        StandIn.down();
        list.performItemClick(ListsHelp.shown(list, 0), 0, 0);
        waitFor(() -> screen.isFinishing());
        StandIn.start();
        // For a film, HDGO finishes itself once the file is started.
        HDGO film = follow(source(STAR, "HDGO"));
        assertEquals("http://api.example/video/101.mp4", next().getDataString());
        assertTrue(film.isFinishing());

        // An answer cut off halfway closes the screen with the message, as a failed request does.
        Intent again = source(STAR, "HDGO");
        StandIn.cutOff();
        HDGO cut = follow(again);
        waitFor(() -> cut.isFinishing());
        // The site is restarted before the assertion, so a failing assertion does not leave it cut
        // off for later tests.
        StandIn.start();
        assertEquals(cut.getString(R.string.mw_file_is_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zonaListsSeasonsThenEpisodes() throws Exception {
        // Zona gets the id as "k" and the year as "y".
        Intent zona = source(SERIAL, "Zona");
        assertEquals("840105", zona.getStringExtra("k"));
        assertEquals("2017", zona.getStringExtra("y"));
        Zona screen = follow(zona);
        ListView list = (ListView) screen.findViewById(R.id.service_list_view);
        // Row 0 is season 1. Once its episodes replace the list, with "1 серия" first, row 1 plays
        // episode 2, titled "Тёмные воды (1x2)".
        tap(list, 0);
        waitFor(() -> list.getAdapter().getItem(0).equals("1 серия"));
        tap(list, 1);
        Intent play = next();
        assertEquals("http://zona.mobi/video/105/1/2.mp4", play.getDataString());
        assertEquals("Тёмные воды (1x2)", play.getStringExtra("title"));
    }

    @Test
    public void yadomaSearchesTitleAndYearOrSaysNothingFound() throws Exception {
        Intent yadoma = source(STAR, "Yadoma");
        // The search text is the title with the year in brackets.
        assertEquals("Звёздный путь (2016)", yadoma.getStringExtra("q"));
        ListView list = (ListView) follow(yadoma).findViewById(R.id.service_list_view);
        tap(list, 0);
        // Tapping row 0 lists the sizes, 360p first; row 1 then plays the film's file.
        waitFor(() -> list.getAdapter().getItem(0).equals("360p"));
        tap(list, 1);
        assertEquals("http://yadoma.cc/video/101.mp4", next().getDataString());

        // A query with no result makes the screen finish on its own.
        UAKino nothing = follow(new Intent(app(), UAKino.class).putExtra("q", "Несуществующий фильм 1999"));
        waitFor(() -> nothing.isFinishing());
    }

    @Test
    public void videoFrameFindsTheKinopoiskId() throws Exception {
        Intent vf = source(STAR, "VideoFrame");
        assertEquals(VideoFrame.class.getName(), vf.getComponent().getClassName());
        // VideoFrame gets the id under "kp" and plays the 360 file.
        assertEquals("840101", vf.getStringExtra("kp"));
        follow(vf);
        assertEquals("http://videoframe.cc/video/101_360.mp4", next().getDataString());
    }

    @Test
    public void moonwalkOffersTheMarketWithoutItsPluginAndOpensThePluginWithIt() throws Exception {
        // Without the plugin package, choosing Moonwalk shows a dialog whose positive button opens
        // the plugin's market page. After install, the same pick starts the plugin's Moonwalk
        // screen with "u" set to an iframe address holding 16 hex digits.
        Profile p = open(STAR);
        p.on_play_click(null);
        pick("Moonwalk");
        MaterialDialog market = (MaterialDialog) ShadowDialog.getLatestDialog();
        market.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=ru.veldetra.lib.mw", next().getDataString());

        install("ru.veldetra.lib.mw");
        p.on_play_click(null);
        pick("Moonwalk");
        Intent plugin = next();
        assertEquals("ru.veldetra.lib.mw.gui.Moonwalk", plugin.getComponent().getClassName());
        assertTrue(plugin.getStringExtra("u").matches("http://moonwalk.cc/video/[0-9a-f]{16}/iframe"));
    }
}
