/*
 * Asks Zona's API by kinopoisk id, title and year, then reads the card's "serial" flag. A film's
 * single url is listed and played at once; a serial gets numbered season labels from its "seasons"
 * count. A season tap loads step 1, whose answer AnyHelper.ZonaHelper reshapes into items, and an
 * episode tap plays that episode with the rest of the season queued. hasEpisodes and
 * SELECTED_SEASON decide both what a tap does and how Play builds the title and FID.
 */
package ru.talrolor.kino.hd.Services;

import android.net.Uri;
import android.os.Bundle;

import com.pellato.filmix.Helpers.Domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talrolor.kino.hd.Extensions.VideoLauncher;
import ru.talrolor.kino.hd.Helpers.AnyHelper;
import ru.talrolor.kino.hd.R;

/**
 * Screen that finds a title on Zona by kinopoisk id (extras "u" title, "y" year, "k" kinopoisk id):
 * a film plays at once, a serial lists its seasons and then a season's episodes.
 */
public class Zona extends ServiceActivity {

    //site address, from the settings
    private String DOMAIN;
    private String TITLE;
    /**
     * Zona's own id from the card, used in season requests and in FID.
     */
    private String ID;

    private ArrayList<String> SEASONS = new ArrayList<>();
    /**
     * Playable urls in list order; a film has exactly one.
     */
    private ArrayList<String> EPISODE_URIS = new ArrayList<>();
    /**
     * One-based season number, set when a season is tapped.
     */
    private int SELECTED_SEASON;

    //true while a season's episodes are shown
    private boolean hasEpisodes = false;

    /**
     * Step 0 is the title's card, step 1 a season's episodes.
     */
    @Override
    void Loaded(String body, int step) throws Exception {
        if (step == 0) Movie(new JSONObject(body));
        else Episodes(body);
    }

    /**
     * The title's card: a film carries its "url", which is listed and played at once; a serial
     * gives its "seasons" count.
     */
    private void Movie(JSONObject movie) throws Exception {
        ID = movie.getString("id");
        if (!movie.getBoolean("serial")) {
            EPISODE_URIS = new ArrayList<>();
            EPISODE_URIS.add(movie.getString("url"));
            ArrayList<String> titles = new ArrayList<>();
            titles.add(TITLE);
            List(titles);
            // The film plays at once, and the listed title lets a later tap play it again, because
            // SEASONS is empty.
            Play(0);
            return;
        }
        SEASONS = new ArrayList<>();
        // Labels run "1 - Сезон" up to the count; a count of 0 lists nothing.
        for (int i = 1; i <= movie.getInt("seasons"); i++) SEASONS.add(i + " - Сезон");
        ShowSeasons();
    }

    /**
     * Plays the listed file at the position, with the later episodes as the player's list.
     */
    private void Play(int position) {
        ArrayList<Uri> uris = new ArrayList<>();
        // With 5 episodes, tapping index 2 queues indices 2 to 4, starting with the tapped
        // episode.
        for (int i = position; i < EPISODE_URIS.size(); i++) uris.add(Uri.parse(EPISODE_URIS.get(i)));
        String title = TITLE;
        FID = "zona_" + ID;
        if (hasEpisodes) {
            // SELECTED_SEASON is already one-based, so season 2 and episode index 0 give "(2x1)"
            // and a FID ending "s2e0".
            title = TITLE + " (" + SELECTED_SEASON + "x" + (position + 1) + ")";
            FID = FID + "s" + SELECTED_SEASON + "e" + position;
        }
        VideoLauncher.Launch(this, EPISODE_URIS.get(position), title, uris.toArray(new Uri[uris.size()]), FID);
    }

    private void ShowSeasons() {
        setTitle(getString(R.string.mw_choos_season));
        List(SEASONS);
        hasEpisodes = false;
    }

    /**
     * A season's answer lists its episodes as an object keyed by number; ZonaHelper turns it into
     * an array of {"title", "url"}.
     */
    private void Episodes(String body) throws Exception {
        JSONArray items = new JSONObject(AnyHelper.ZonaHelper.GetRightEpisodes(body)).getJSONArray("items");
        ArrayList<String> titles = new ArrayList<>();
        EPISODE_URIS = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            titles.add(items.getJSONObject(i).getString("title"));
            EPISODE_URIS.add(items.getJSONObject(i).getString("url"));
        }
        setTitle(getString(R.string.mw_choose_episode));
        List(titles);
        hasEpisodes = true;
    }

    @Override
    void Clicked(int position) {
        // SEASONS is filled only for serials, so a film's single item goes straight to Play.
        if (!hasEpisodes && SEASONS.size() > 0) {
            SELECTED_SEASON = position + 1;
            Get(DOMAIN + "/api/v1/tvseries/" + ID + "/season-" + SELECTED_SEASON, 1);
        } else Play(position);
    }

    @Override
    public void onBackPressed() {
        if (hasEpisodes) ShowSeasons();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        TITLE = extras.getString("u");
        setTitle(TITLE);
        getSupportActionBar().setSubtitle(extras.getString("y"));
        // The domain is read from the settings each time the screen opens.
        DOMAIN = Domain.Zona(this);
        // Only the title is encoded; the kinopoisk id and the year go in as given.
        Get(DOMAIN + "/api/v1/movies?kp=" + extras.getString("k") + "&title=" + Uri.encode(TITLE) + "&year=" + extras.getString("y"), 0);
    }
}
