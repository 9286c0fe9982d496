/*
 * A two-level list driven by hasFiles. Step 0 searches and fills FOUND_TITLES and FOUND_IDS in
 * matching order. A tap there records SELECTED and loads step 1, the title's files, and a tap on a
 * file launches it. Back from the files restores the search list from the kept arrays without
 * loading it again.
 */
package ru.talrolor.kino.hd.Services;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talrolor.kino.hd.Extensions.VideoLauncher;

/**
 * The "Yadoma" source: searches the site for the "q" extra (title and year), lists what it finds,
 * then lists the files of the chosen title and plays the one tapped.
 */
public class UAKino extends ServiceActivity {

    private static final String DOMAIN = "http://yadoma.cc";
    private String QUERY;
    /**
     * Parallel lists: index i of FOUND_TITLES and FOUND_IDS describe the same result, as index i
     * of FILE_TITLES and FILES describe the same file.
     */
    private ArrayList<String> FOUND_TITLES = new ArrayList<>();
    private ArrayList<String> FOUND_IDS = new ArrayList<>();
    private ArrayList<String> FILES = new ArrayList<>();
    private ArrayList<String> FILE_TITLES = new ArrayList<>();
    /**
     * Index into the FOUND lists of the title whose files are loaded or shown.
     */
    private int SELECTED;
    //true while the files of one title are shown
    private boolean hasFiles = false;

    /**
     * Step 0 is the search, step 1 a title's files.
     */
    @Override
    void Loaded(String body, int step) throws Exception {
        if (step == 1) Files(new JSONObject(body).getJSONArray("files"));
        else Found(new JSONObject(body).getJSONArray("results"));
    }

    /**
     * Search results, {"id", "title"} each; none closes the screen with the not-found message.
     */
    private void Found(JSONArray results) throws Exception {
        // Throwing here makes Get's catch close the screen with the not-found message.
        if (results.length() == 0) throw new Exception("nothing found");
        FOUND_TITLES = new ArrayList<>();
        FOUND_IDS = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            FOUND_TITLES.add(results.getJSONObject(i).getString("title"));
            FOUND_IDS.add(results.getJSONObject(i).getString("id"));
        }
        ShowFound();
    }

    private void ShowFound() {
        setTitle(QUERY);
        List(FOUND_TITLES);
        hasFiles = false;
    }

    /**
     * A title's files, {"title", "url"} each: a film's qualities or a serial's episodes.
     */
    private void Files(JSONArray files) throws Exception {
        FILES = new ArrayList<>();
        FILE_TITLES = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            FILE_TITLES.add(files.getJSONObject(i).getString("title"));
            FILES.add(files.getJSONObject(i).getString("url"));
        }
        // SELECTED was set in Clicked before the request went out.
        setTitle(FOUND_TITLES.get(SELECTED));
        List(FILE_TITLES);
        hasFiles = true;
    }

    @Override
    void Clicked(int position) {
        if (!hasFiles) {
            SELECTED = position;
            // hasFiles stays false until the answer arrives, so another tap before then loads a
            // different title instead.
            Get(DOMAIN + "/api/video/" + FOUND_IDS.get(position), 1);
        } else {
            // For id "42" and the third file this gives "yadoma_42f2", the key the player's result
            // is saved under.
            FID = "yadoma_" + FOUND_IDS.get(SELECTED) + "f" + position;
            VideoLauncher.Launch(this, FILES.get(position),
                    FOUND_TITLES.get(SELECTED) + " " + FILE_TITLES.get(position), null, FID);
        }
    }

    @Override
    public void onBackPressed() {
        if (hasFiles) ShowFound();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QUERY = getIntent().getExtras().getString("q");
        setTitle(QUERY);
        // Uri.encode escapes spaces and Cyrillic letters in the query.
        Get(DOMAIN + "/api/search?q=" + Uri.encode(QUERY), 0);
    }
}
