/*
 * Fetches a JSON playlist from the "uri" extra in the background, parses it with Gson into
 * Arrays.RootObject, and lists either seasons or episodes for download. Start reads the text off
 * the main thread. Its onPostExecute normalises the JSON, stores the result in root and picks a
 * season or flat episode adapter for the same ListView. One click listener serves both levels. A
 * tapped link starts Download.Film.Get, possibly after a quality choice, and any other row is
 * taken as a season index into root, showing that season's episodes.
 */
package ru.talrolor.kino.hd;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.MemoryCache;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import ru.talrolor.kino.hd.Adapters.Episode;
import ru.talrolor.kino.hd.Adapters.Seasons;
import ru.talrolor.kino.hd.Helpers.Arrays;
import ru.talrolor.kino.hd.Helpers.Download;
import ru.talrolor.kino.hd.Helpers.FileExt;
import ru.talrolor.kino.hd.Helpers.Settings.Quality;
import ru.talrolor.kino.hd.Helpers.Settings.Theme;

public class DownloadEpisodes extends AppCompatActivity {
    /**
     * Set in onPostExecute and read by the click listener when a season row is tapped. It stays
     * null if parsing fails.
     */
    Arrays.RootObject root;
    Gson json = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_episodes);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MemoryCache.checkCache(this);

        // The starting intent must carry a "uri" extra with the playlist address.
        new Start().execute(getIntent().getExtras().getString("uri"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

    /**
     * doInBackground fetches the text; onPreExecute and onPostExecute run on the UI thread around
     * it.
     */
    class Start extends AsyncTask<String, Void, String> {
        ProgressDialog prg;
        private Exception exception;

        /**
         * Reads the whole reply as UTF-8, line by line, adding "\n" after each line. Any exception
         * is stored and "err" is returned as a marker for onPostExecute.
         */
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                InputStreamReader isr = new InputStreamReader(url.openStream(), "utf-8");
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                isr.close();
                br.close();
                return sb.toString();
            } catch (Exception e) {
                exception = e;
                return "err";
            }
        }

        /**
         * The dialog opens before the fetch and is closed first thing in onPostExecute.
         */
        protected void onPreExecute() {
            prg = ProgressDialog.show(DownloadEpisodes.this, null, getBaseContext().getResources().getString(R.string.downloading));
        }

        protected void onPostExecute(String json_) {
            prg.dismiss();
            final ListView lv = (ListView) findViewById(R.id.episodes_list);
            // Rows are told apart by whether the item text starts with "http". Links are
            // downloaded, and everything else is treated as a season position.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String entry = parent.getItemAtPosition(position).toString();
                    if (entry.startsWith("http")) {
                        if (entry.contains("mp4,http:")) {
                            final String highQuality = entry.substring(entry.indexOf(",http:")).substring(1);
                            final String defaultQuality = entry.substring(0, entry.indexOf(",http:"));
                            // Setting "0" asks every time, "1" always takes the default link and
                            // "2" the high one. Any other value starts no download.
                            if (Quality.GetQuality(DownloadEpisodes.this).equals("0")) {
                                CharSequence[] item = {
                                        getBaseContext().getResources().getString(R.string.qualty_default),
                                        getBaseContext().getResources().getString(R.string.high_quality)
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadEpisodes.this);
                                builder.setTitle(R.string.change_quality);
                                // -1 preselects nothing, so the first tap picks the quality and
                                // starts the download.
                                builder.setSingleChoiceItems(item, -1, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        String link = "";
                                        if (item == 0) {
                                            link = defaultQuality;
                                        }
                                        if (item == 1) {
                                            link = highQuality;
                                        }
                                        dialog.dismiss();
                                        String file = link.substring(link.lastIndexOf("/")).substring(1);
                                        Download.Film.Get(DownloadEpisodes.this, link);
                                    }
                                });
                                builder.show();
                            } else if (Quality.GetQuality(DownloadEpisodes.this).equals("1")) {
                                Download.Film.Get(DownloadEpisodes.this, defaultQuality);
                            } else if (Quality.GetQuality(DownloadEpisodes.this).equals("2")) {
                                Download.Film.Get(DownloadEpisodes.this, highQuality);
                            }
                        } else {
                            // A single link may end with a separator comma, which is cut off
                            // before downloading.
                            if (entry.endsWith(",")) {
                                entry = entry.substring(0, entry.length() - 1);
                            }
                            String file = entry.substring(entry.lastIndexOf("/")).substring(1);
                            Download.Film.Get(DownloadEpisodes.this, entry);
                        }
                    } else {
                        setTitle(R.string.change_episode);
                        // The tapped position indexes root.playlist directly, so the season rows
                        // must keep playlist order.
                        int size = root.playlist.get(position).playlist.size();
                        ArrayList<String> comment_ = new ArrayList<String>(), file_ = new ArrayList<String>();
                        ArrayList<Integer> visibility_ = new ArrayList<Integer>();
                        for (int j = 0; j < size; j++) {
                            comment_.add(root.playlist.get(position).playlist.get(j).comment);
                            file_.add(root.playlist.get(position).playlist.get(j).file);
                            if (FileExt.Get(DownloadEpisodes.this, root.playlist.get(position).playlist.get(j).file)) {
                                visibility_.add(View.VISIBLE);
                            } else {
                                visibility_.add(View.GONE);
                            }
                        }
                        String[] episode_ = comment_.toArray(new String[comment_.size()]);
                        String[] file = file_.toArray(new String[file_.size()]);
                        Integer[] visibility = visibility_.toArray(new Integer[visibility_.size()]);
                        Episode episodes = new Episode(DownloadEpisodes.this, visibility, episode_, file);
                        lv.setAdapter(episodes);
                    }
                }
            });
            // Reaching this branch means the fetch failed; the toast is shown and the list stays
            // empty.
            if (json_ == "err") {
                Toast.makeText(DownloadEpisodes.this, R.string.download_error_text, Toast.LENGTH_SHORT).show();
            } else {
                if (json_.endsWith("]")) {
                    json_ = json_.substring(0, json_.length() - 1);
                }
                if (json_.endsWith("7")) {
                    json_ = json_.substring(0, json_.length() - 1);
                }
                // Removes the newlines added while reading and puts a comma between adjacent
                // objects, so the lenient reader sees one list.
                json_ = json_.replace("\n", "").replace("}{", "},{").replace("\r", " ");

                // Lenient mode lets Gson accept JSON that strict parsing would reject.
                final JsonReader jr = new JsonReader(new StringReader(json_));
                jr.setLenient(true);

                // An empty reply (no root object) or one that is no playlist shows the error toast.
                try {
                    root = json.fromJson(jr, Arrays.RootObject.class);
                    // Calling size throws when the reply has no playlist, which sends it to the
                    // error toast.
                    root.playlist.size();
                } catch (Exception e) {
                    Toast.makeText(DownloadEpisodes.this, R.string.download_error_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean flat = false;
                // Probes the layout. If the first entry has a nested playlist, it is read as
                // seasons; otherwise it is a flat episode list. An empty top-level playlist also
                // lands in the flat case and shows zero rows.
                try {
                    String a = root.playlist.get(0).playlist.get(0).comment;
                } catch (Exception e) {
                    flat = true;
                }
                if (flat) {
                    setTitle(R.string.change_episode);
                    int size = root.playlist.size();
                    ArrayList<String> comment_ = new ArrayList<String>(), file_ = new ArrayList<String>();
                    ArrayList<Integer> visibility_ = new ArrayList<Integer>();
                    // The three lists stay index-aligned: each row gets its title, file link and
                    // marker visibility, which is VISIBLE when FileExt.Get returns true.
                    for (int j = 0; j < size; j++) {
                        comment_.add(root.playlist.get(j).comment);
                        file_.add(root.playlist.get(j).file);
                        if (FileExt.Get(DownloadEpisodes.this, root.playlist.get(j).file)) {
                            visibility_.add(View.VISIBLE);
                        } else {
                            visibility_.add(View.GONE);
                        }
                    }
                    String[] episode_ = comment_.toArray(new String[comment_.size()]);
                    String[] file = file_.toArray(new String[file_.size()]);
                    Integer[] visibility = visibility_.toArray(new Integer[visibility_.size()]);
                    Episode episodes = new Episode(DownloadEpisodes.this, visibility, episode_, file);
                    lv.setAdapter(episodes);
                } else {
                    setTitle(R.string.change_season);
                    int size = root.playlist.size();
                    ArrayList<String> season_ = new ArrayList<String>();
                    ArrayList<String> episode_ = new ArrayList<String>();
                    for (int j = 0; j < size; j++) {
                        // Seasons are labelled from 1, so j = 0 becomes "1 - Сезон". The second
                        // line shows that season's episode count.
                        season_.add(j, (j + 1) + " - Сезон");
                        episode_.add(j, Integer.toString(root.playlist.get(j).playlist.size()) + " эпизодов");
                    }
                    String[] season = season_.toArray(new String[season_.size()]);
                    String[] episode = episode_.toArray(new String[episode_.size()]);
                    Seasons seasons = new Seasons(DownloadEpisodes.this, season, episode);
                    lv.setAdapter(seasons);
                }
            }
        }
    }
}
