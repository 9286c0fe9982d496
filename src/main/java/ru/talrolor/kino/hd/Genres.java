/*
 * Shows the genre links of one catalogue section chosen by the "type" extra: "films", "serials" or
 * "anime". onCreate starts Start on the site address from Domen.GET. The reply is decoded as
 * windows-1251, cut to the block that begins at that section's anchor and ends at the next
 * "</span>", and scanned for links. Each link's href and text fill two aligned lists that go to
 * the Genres adapter, and tapping a row opens ItemsList with the href taken from its content
 * description.
 */
package ru.talrolor.kino.hd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.Helpers.Settings.Theme;

public class Genres extends AppCompatActivity {

    /**
     * Set in onCreate before the task starts; onPostExecute switches on it to pick the section and
     * the title.
     */
    String TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(Theme.GetTheme(this).contains("White")){
            setTheme(R.style.AppTheme);
        }else if(Theme.GetTheme(this).contains("Dark")){
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TYPE = getIntent().getExtras().getString("type");

        AdView adView = (AdView) this.findViewById(R.id.genres_ads);
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        new Start().execute(Domen.GET(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void on_genres_item_click(View v)
    {
        // Reads the href stored as the clicked view's content description and passes it to
        // ItemsList as "uri".
        String url = v.getContentDescription().toString();

        Intent intent = new Intent(Genres.this, ItemsList.class);
        intent.putExtra("uri", url);
        startActivity(intent);
    }

    class Start extends AsyncTask<String, Void, String> {
        private Exception exception;

        ProgressDialog prg;

        /**
         * Reads the whole page as windows-1251 text, adding "\n" after each line; any exception
         * returns "err", which onPostExecute compares with equals.
         */
        protected String doInBackground(String... urls) {
            BufferedReader in = null;
            String html;
            try {
                URL url = new URL(urls[0]);
                InputStreamReader input = new InputStreamReader(url.openStream(), "windows-1251");
                in = new BufferedReader(input);
                StringBuilder sb1 = new StringBuilder();
                while ((html = in.readLine()) != null) {

                    sb1.append(html + "\n");
                }
                input.close();
                in.close();
                return sb1.toString();
            } catch (Exception ex) {
                this.exception = ex;
                html = "err";
                return html;
            }
        }

        protected void onPostExecute(String html) {
            prg.dismiss();

            if(html.equals("err")){
                Toast toast = Toast.makeText(Genres.this, R.string.download_error_text, Toast.LENGTH_SHORT);
                toast.show();
            }else{

                ArrayList<String> title = new ArrayList<String>();
                ArrayList<String> url = new ArrayList<String>();

                String section = "";

                // Any other TYPE leaves section empty and the title unchanged, so the scan below
                // finds no links.
                switch (TYPE){
                    case "films":
                        setTitle(R.string.title_genres_films);
                        // The section runs from the anchor to the first "</span>" after it, so
                        // only links inside that block are scanned.
                        int i = html.indexOf("<a href=\"/films/\">");
                        String fromAnchor = html.substring(i);
                        i = fromAnchor.indexOf("</span>");
                        section = fromAnchor.substring(0, i);
                        break;
                    case "serials":
                        setTitle(R.string.title_genres_serials);
                        i = html.indexOf("<a href=\"/serial/\">");
                        fromAnchor = html.substring(i);
                        i = fromAnchor.indexOf("</span>");
                        section = fromAnchor.substring(0, i);
                        break;
                    case "anime":
                        setTitle(R.string.title_genres_anime);
                        i = html.indexOf("<a href=\"/anime/\">");
                        fromAnchor = html.substring(i);
                        i = fromAnchor.indexOf("</span>");
                        section = fromAnchor.substring(0, i);
                        break;
                }

                // Each pass reads one link: substring(9) skips <a href=" , the href ends at the
                // next quote, substring(2) skips the quote and >, and the text runs up to "</a>";
                // e.g. <a href="/films/drama/">Drama</a> gives href "/films/drama/" and title
                // "Drama".
                while (section.contains("<a href=")) {
                    int i = section.indexOf("<a href=");
                    String afterHref = section.substring(i).substring(9);
                    i = afterHref.indexOf("\"");
                    String afterLink = afterHref.substring(i).substring(2);
                    String href = afterHref.substring(0, i);
                    // Links whose href contains "podborka.html" are left out of both lists, which
                    // keeps titles and urls aligned.
                    if(!href.contains("podborka.html")) {
                        url.add(href);
                    }

                    i = afterLink.indexOf("</a>");
                    // section restarts at "</a>", which is past the link just read, so each pass
                    // moves forward and the loop ends.
                    section = afterLink.substring(i);
                    String linkTitle = afterLink.substring(0, i);
                    if(!href.contains("podborka.html")) {
                        title.add(linkTitle);
                    }
                }

                // The section starts at the section's own anchor, so the first link kept is that
                // anchor itself, e.g. "/films/", and it is dropped from both lists.
                title.remove(0);
                url.remove(0);

                String [] titles = title.toArray(new String[title.size()]);
                String [] urls = url.toArray(new String[url.size()]);

                ru.talrolor.kino.hd.Adapters.Genres adapter = new ru.talrolor.kino.hd.Adapters.Genres(Genres.this, titles, urls);

                ListView lst = (ListView) findViewById(R.id.genres_list_view);
                lst.setAdapter(adapter);
            }
        }

        /**
         * Shows the progress dialog that onPostExecute dismisses when the download finishes.
         */
        protected void onPreExecute() {
            prg = ProgressDialog.show(Genres.this, null, getBaseContext().getResources().getString(R.string.downloading));
        }
    }
}
