/*
 * Downloads a JSON playlist from the "uri" extra on a background thread, then shows it in one list
 * that holds either episodes or seasons. onCreate applies the saved theme before super.onCreate
 * and starts the Start task. onPreExecute shows a progress dialog that onPostExecute dismisses.
 * The parsed RootObject is kept in the root field, so the item click listener can later fill the
 * same ListView with one season's episodes. Clicking an entry whose text starts with "http" plays
 * it through VideoLauncher and records the link with FileExt; when the entry holds two links, a
 * quality is chosen first.
 */
package ru.talrolor.kino.hd;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import ru.talrolor.kino.hd.Extensions.VideoLauncher;
import ru.talrolor.kino.hd.Helpers.Arrays;
import ru.talrolor.kino.hd.Helpers.FileExt;
import ru.talrolor.kino.hd.Helpers.Settings.Quality;
import ru.talrolor.kino.hd.Helpers.Settings.Theme;

public class Episodes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for the layout to use it;
        // a value containing neither "White" nor "Dark" keeps the manifest theme.
        if(Theme.GetTheme(this).contains("White")){
            setTheme(R.style.AppTheme);
        }else if(Theme.GetTheme(this).contains("Dark")){
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episodes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MemoryCache.checkCache(this);

        // getExtras() returns null when the activity is started without extras, so this line needs
        // a "uri" extra to be present.
        String url = getIntent().getExtras().getString("uri");

        new Start().execute(url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    Gson json = new Gson();
    /**
     * Null until onPostExecute parses a reply; the click listener reads it again to build the
     * episode list for a chosen season.
     */
    Arrays.RootObject root;

    /**
     * Fetches the page text in doInBackground and builds the list on the UI thread in
     * onPostExecute; the string "err" is the failure marker passed between the two.
     */
    class Start extends AsyncTask<String, Void, String> {
        private Exception exception;

        ProgressDialog prg;

        /**
         * Reads the body of urls[0] as UTF-8 line by line and ends every line with "\n"; any
         * exception, such as a malformed URL or a network failure, returns "err" instead, and only
         * the first URL given to execute is read.
         */
        protected String doInBackground(String... urls) {
            BufferedReader in = null;
            String html;
            try {
                URL url = new URL(urls[0]);
                InputStreamReader input = new InputStreamReader(url.openStream(), "utf-8");
                in = new BufferedReader(input);
                StringBuilder sb1 = new StringBuilder();
                while ((html = in.readLine()) != null) {

                    sb1.append(html + "\n");
                }
                input.close();
                in.close();
                return sb1.toString();
            } catch (Exception ex) {
                Log.e("ex", ex.getMessage());
                this.exception = ex;
                html = "err";
                return html;
            }
        }

        /**
         * Runs on the UI thread: it dismisses the dialog, wires the click handler, then parses
         * html and fills the list; the listener is attached before the error check, so it is set
         * even when the list stays empty.
         */
        protected void onPostExecute(String html) {
            prg.dismiss();

            final ListView lst = (ListView) findViewById(R.id.episodes_list);

            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Entries whose text begins with "http" are handled as media links; any other
                    // entry is handled as a season row, and its position indexes root.playlist.
                    String entry = parent.getItemAtPosition(position).toString();
                    if(entry.startsWith("http")){
                        if(entry.contains("mp4,http:")){
                            int i = entry.indexOf(",http:");
                            final String HIGH = entry.substring(i).substring(1);
                            final String DEFAULT = entry.substring(0, i);
                            // Quality setting "0" asks on each click, "1" always plays DEFAULT and
                            // "2" always plays HIGH; any other value does nothing on click.
                            if(Quality.GetQuality(Episodes.this).equals("0")){
                                CharSequence qualities[] = new CharSequence[] {
                                        getBaseContext().getResources().getString(R.string.qualty_default),
                                        getBaseContext().getResources().getString(R.string.high_quality)};

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Episodes.this);
                                builder.setTitle(R.string.change_quality);
                                // Passing -1 leaves no option preselected; tapping an option
                                // dismisses the dialog and launches at once, with no confirm
                                // button.
                                builder.setSingleChoiceItems(qualities, -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String link = "";
                                        if(which==0){
                                            link = DEFAULT;
                                        }
                                        if(which==1){
                                            link = HIGH;
                                        }
                                        dialog.dismiss();
                                        String NAME_VIDEO = link.substring(link.lastIndexOf("/"));
                                        NAME_VIDEO = NAME_VIDEO.substring(1);
                                        // FileExt.Set receives the same link string that
                                        // FileExt.Get is asked about when the episode rows are
                                        // built.
                                        VideoLauncher.Launch(Episodes.this, link, getString(R.string.kino_hd), null, "0");
                                        FileExt.Set(Episodes.this, link);
                                    }
                                });
                                builder.show();
                            }else if(Quality.GetQuality(Episodes.this).equals("1")){
                                VideoLauncher.Launch(Episodes.this, DEFAULT, getString(R.string.kino_hd), null, "0");
                                FileExt.Set(Episodes.this, DEFAULT);
                            }else if(Quality.GetQuality(Episodes.this).equals("2")){
                                VideoLauncher.Launch(Episodes.this, HIGH, getString(R.string.kino_hd), null, "0");
                                FileExt.Set(Episodes.this, HIGH);
                            }
                        }else{
                            if(entry.endsWith(",")){
                                entry = entry.substring(0, entry.length()- 1);
                            }
                            String NAME_VIDEO = entry.substring(entry.lastIndexOf("/"));
                            NAME_VIDEO = NAME_VIDEO.substring(1);
                            VideoLauncher.Launch(Episodes.this, entry, getString(R.string.kino_hd), null, "0");
                            FileExt.Set(Episodes.this, entry);
                        }

                    }else{
                        // Replaces the season rows with that season's episodes in the same
                        // ListView; root is set by then, because season rows are only shown after
                        // a successful parse.
                        setTitle(R.string.change_episode);
                        int Count = root.playlist.get(position).playlist.size();

                        ArrayList<String> message = new ArrayList<String>();
                        ArrayList<String> link = new ArrayList<String>();
                        ArrayList<Integer> dowloaded = new ArrayList<Integer>();

                        for(int i = 0; i < Count; i++){
                            message.add(root.playlist.get(position).playlist.get(i).comment);
                            link.add(root.playlist.get(position).playlist.get(i).file);

                            // Each row gets View.VISIBLE or View.GONE depending on whether
                            // FileExt.Get reports that file, so the adapter receives one
                            // visibility value per row.
                            if(FileExt.Get(Episodes.this, root.playlist.get(position).playlist.get(i).file)){
                                dowloaded.add(View.VISIBLE);
                            }else{
                                dowloaded.add(View.GONE);
                            }
                        }

                        // The three arrays stay index-aligned: row i has title items[i], link
                        // links[i] and visibility gone[i].
                        String [] items = message.toArray(new String[message.size()]);
                        String [] links = link.toArray(new String[link.size()]);
                        Integer [] gone = dowloaded.toArray(new Integer[dowloaded.size()]);

                        Episode adapter = new Episode(Episodes.this, gone, items, links);
                        lst.setAdapter(adapter);
                    }
                }
            });

            // Matches the "err" literal that doInBackground returns on failure; a downloaded body
            // always ends with "\n", so it never equals "err".
            if(html=="err"){
                Toast toast = Toast.makeText(Episodes.this, R.string.download_error_text, Toast.LENGTH_SHORT);
                toast.show();
            }else{
                if(html.endsWith("]")){
                    html = html.substring(0,html.length()-1);
                }
                if(html.endsWith("7")){
                    html = html.substring(0,html.length()-1);
                }
                // Newlines are removed before "}{" is rewritten, so objects split across lines,
                // such as "}\n{", first become "}{" and then "},{", and parse as list elements.
                html = html.replace("\n", "");
                html = html.replace("}{", "},{");
                html = html.replace("\r", " ");

                JsonReader reader = new JsonReader(new StringReader(html));
                // Lenient mode lets Gson accept text that is not strict JSON.
                reader.setLenient(true);

                // An empty reply gives no root object and text that is no playlist throws: both show
                // the error toast, as a failed download does.
                try{
                    root = json.fromJson(reader, Arrays.RootObject.class);
                    root.playlist.size();
                }catch (Exception ex){
                    Toast.makeText(Episodes.this, R.string.download_error_text, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reading root.playlist[0].playlist[0].comment throws when the top list is empty
                // or its first item has no nested list; in that case the top level is treated as a
                // flat episode list, and an empty top list gives an empty episode list.
                boolean flat = false;
                try{
                    String names = root.playlist.get(0).playlist.get(0).comment;
                    flat = false;
                }catch (Exception ex){
                    flat = true;
                }

                // Flat layout: each top-level item is one episode, with comment as its title and
                // file as its link.
                if(flat == true){
                    setTitle(R.string.change_episode);
                    int Count = root.playlist.size();

                    ArrayList<String> message = new ArrayList<String>();
                    ArrayList<String> link = new ArrayList<String>();
                    ArrayList<Integer> dowloaded = new ArrayList<Integer>();

                    for(int i = 0; i < Count; i++){
                        message.add(root.playlist.get(i).comment);
                        link.add(root.playlist.get(i).file);

                        if(FileExt.Get(Episodes.this, root.playlist.get(i).file)){
                            dowloaded.add(View.VISIBLE);
                        }else{
                            dowloaded.add(View.GONE);
                        }
                    }

                    String [] items = message.toArray(new String[message.size()]);
                    String [] links = link.toArray(new String[link.size()]);
                    Integer [] gone = dowloaded.toArray(new Integer[dowloaded.size()]);

                    Episode adapter = new Episode(Episodes.this, gone, items, links);
                    lst.setAdapter(adapter);
                }else{
                    // Nested layout: each top-level item is a season, labelled by its 1-based
                    // number and its episode count; e.g. index 0 with 12 episodes shows "1 -
                    // Сезон" and "12 эпизодов".
                    setTitle(R.string.change_season);
                    int Count = root.playlist.size();

                    ArrayList<String> message = new ArrayList<String>();
                    ArrayList<String> SubMessage = new ArrayList<String>();


                    for(int i = 0; i < Count; i++){
                        message.add(i,Integer.toString(i+1)+" - Сезон");
                        SubMessage.add(i,Integer.toString(root.playlist.get(i).playlist.size())+" эпизодов");
                    }

                    String [] items = message.toArray(new String[message.size()]);
                    String [] subitems = SubMessage.toArray(new String[SubMessage.size()]);
                    Seasons adapter = new Seasons(Episodes.this, items, subitems);
                    lst.setAdapter(adapter);
                }
            }
        }

        /**
         * Runs on the UI thread before doInBackground; the dialog is kept in prg so onPostExecute
         * can dismiss it.
         */
        protected void onPreExecute() {
            prg = ProgressDialog.show(Episodes.this, null, getBaseContext().getResources().getString(R.string.downloading));
        }
    }
}
