/*
 * Loads one kinopoisk title from VideoFrame and branches on its "type". A movie lists its own
 * title and goes straight to Files; a serial keeps SEASONS and lists them. Taps move from seasons
 * to episodes (hasEpisodes true) and then to Files. Files picks a url by the quality setting: it
 * either asks in a dialog or launches the first or the last file. FID is set per title or per
 * episode before launching, so the player's result is saved under that key.
 */
package ru.talrolor.kino.hd.Services;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talrolor.kino.hd.Extensions.VideoLauncher;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

/**
 * Screen that asks VideoFrame for a title by kinopoisk id (extras "t" title, "kp" id): a film is
 * played in the quality the settings ask for, a serial lists its seasons and episodes.
 */
public class VideoFrame extends ServiceActivity {

    private String TITLE;
    private String KPID;
    //the serial's seasons, as the answer gives them
    private JSONArray SEASONS;
    /**
     * The episodes of SELECTED_SEASON while hasEpisodes is true; null after a movie.
     */
    private JSONArray EPISODES;
    private int SELECTED_SEASON;
    private boolean hasEpisodes = false;

    public void Get() {
        Get("http://videoframe.cc/api/kp/" + KPID, 0);
    }

    @Override
    void Loaded(String body, int step) throws Exception {
        // There is only one kind of request, so step is not used.
        Parse(new JSONObject(body));
    }

    /**
     * "movie" carries "files" (quality, url); "serial" carries "seasons", each with its "episodes".
     */
    private void Parse(JSONObject object) throws Exception {
        // The movie's FID; for an episode, Clicked replaces it before calling Files.
        FID = "vf_" + KPID;
        if (object.getString("type").equals("movie")) {
            ArrayList<String> names = new ArrayList<>();
            // Listing the title lets a tap load and play it again through Clicked's last branch.
            names.add(TITLE);
            List(names);
            EPISODES = null;
            Files(object.getJSONArray("files"), TITLE);
        } else {
            SEASONS = object.getJSONArray("seasons");
            ShowSeasons();
        }
    }

    private void ShowSeasons() {
        ArrayList<String> titles = new ArrayList<>();
        // optString gives empty text for a season without a "title", instead of failing the whole
        // list.
        for (int i = 0; i < SEASONS.length(); i++) titles.add(SEASONS.optJSONObject(i).optString("title"));
        setTitle(getString(R.string.mw_choos_season));
        List(titles);
        hasEpisodes = false;
    }

    /**
     * Quality setting "0" asks, "1" plays the first file and "2" the last, as in HDGO.
     */
    private void Files(JSONArray files, final String title) throws Exception {
        final ArrayList<String> uris = new ArrayList<>();
        ArrayList<String> qualities = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            uris.add(files.getJSONObject(i).getString("url"));
            qualities.add(files.getJSONObject(i).getString("quality"));
        }
        // With qualities ["360", "720"], "1" plays the 360 url and "2" the 720 url; any other
        // setting value launches nothing.
        switch (Settings.Quality.GetQuality(this)) {
            case "0":
                new MaterialDialog.Builder(this).items(qualities).title(R.string.mw_choose_quality)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // uris and title are final so the dialog callback can still use
                                // them after Files returns.
                                VideoLauncher.Launch(VideoFrame.this, uris.get(which), title, null, FID);
                            }
                        }).show();
                break;
            case "1":
                VideoLauncher.Launch(this, uris.get(0), title, null, FID);
                break;
            case "2":
                VideoLauncher.Launch(this, uris.get(uris.size() - 1), title, null, FID);
                break;
        }
    }

    @Override
    void Clicked(int position) {
        try {
            // SEASONS is only set by a serial's answer, so for a movie every tap falls through to
            // Get.
            if (SEASONS != null && !hasEpisodes) {
                SELECTED_SEASON = position;
                EPISODES = SEASONS.getJSONObject(position).getJSONArray("episodes");
                ArrayList<String> titles = new ArrayList<>();
                for (int i = 0; i < EPISODES.length(); i++) titles.add(EPISODES.getJSONObject(i).getString("title"));
                setTitle(getString(R.string.mw_choose_episode));
                List(titles);
                hasEpisodes = true;
            } else if (hasEpisodes) {
                // Numbers are zero-based in FID and one-based in the title: season index 0 and
                // episode index 2 give "vf_123s0e2" and "Title (1x3)".
                FID = "vf_" + KPID + "s" + SELECTED_SEASON + "e" + position;
                Files(EPISODES.getJSONObject(position).getJSONArray("files"),
                        TITLE + " (" + (SELECTED_SEASON + 1) + "x" + (position + 1) + ")");
            } else {
                // The movie case loads the title again, and Parse plays it.
                Get();
            }
        } catch (Exception e) {
            // A missing key in a season or episode shows the message but keeps the screen open,
            // unlike errors inside Loaded.
            Toast.makeText(this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
        }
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
        TITLE = extras.getString("t");
        KPID = extras.getString("kp");
        setTitle(TITLE);
        Get();
    }
}
