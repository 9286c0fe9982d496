/*
 * Picks a random film on the site from user-chosen filters: optional country, genre and type from
 * three spinners, plus a year range from two text fields. The spinner listeners and text watchers
 * write their choices into static fields as the user edits. A button click through
 * on_random_clicked clamps the years, joins everything into one filter string and passes it to
 * Randomize. Randomize POSTs that string to the site's random_movie endpoint, scrapes the first
 * film link from the returned HTML and opens ProfileFilmix with it, or shows a toast when nothing
 * usable comes back.
 */
package com.pellato.filmix.Views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fedorvlasov.lazylist.MemoryCache;
import com.pellato.filmix.Helpers.Assets;
import com.pellato.filmix.Helpers.Domain;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.talrolor.kino.hd.Helpers.AnyHelper;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class Randomizer extends AppCompatActivity {
    /**
     * Set in onCreate from Domain.Get plus the endpoint path; Randomize also derives the Host and
     * Origin headers from it.
     */
    private static String AJAX_POST_URI;
    private static String TYPE;
    private static String COUNTRY;
    private static String GENRE;
    /**
     * COUNTRYS and GENRES run parallel to their spinners' label lists: index 0 is "" to match the
     * "not selected" label, then one filter fragment per label in the same order. A spinner
     * position therefore indexes straight into them, and choosing "not selected" adds nothing to
     * the filter.
     */
    private static ArrayList<String> COUNTRYS;
    private static ArrayList<String> GENRES;
    /**
     * MIN_YEAR and MAX_YEAR are updated on each edit that parses as an int; text that does not
     * parse, such as an empty field, leaves the previous value. A value of 0 means no year has
     * been entered yet, and on_random_clicked replaces it with a default.
     */
    private static int MIN_YEAR;
    private static int MAX_YEAR;
    EditText min;
    EditText max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so that the inflated layout
        // uses it.
        if(Settings.Theme.GetTheme(this).contains("White")) setTheme(R.style.AppTheme);
        else if (Settings.Theme.GetTheme(this).contains("Dark")) setTheme(R.style.AppDarkTheme_actionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_randomizer);
        setTitle(getString(R.string.randomizer_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AJAX_POST_URI = Domain.Get(this) + "/engine/ajax/random_movie.php";
        final Button btn = findViewById(R.id.randomizer_btn);
        // COUNTRYS must exist before CountryArray runs two lines below, because CountryArray
        // appends the country codes to it while it builds the labels.
        COUNTRYS = new ArrayList<>();
        COUNTRYS.add("");
        ArrayAdapter<String> countriesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, CountryArray());
        countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner country = findViewById(R.id.randomizer_countrys_spinner);
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int p, long id) {
                COUNTRY = COUNTRYS.get(p);
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        country.setAdapter(countriesAdapter);
        GENRES = new ArrayList<>();
        GENRES.add("");
        ArrayAdapter<String> genresAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, GenresArray());
        genresAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner genres_spinner = findViewById(R.id.randomizer_genres_spinner);
        genres_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int p, long id) {
                GENRE = GENRES.get(p);
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        genres_spinner.setAdapter(genresAdapter);
        Spinner spinner = findViewById(R.id.randomizer_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int p, long id) {
                // Position 0 adds no type fragment, position 1 appends "-m7" and position 2
                // appends "-m14". The same choice also renames the screen title and the button.
                switch (p) {
                    case 0: {
                        setTitle(getString(R.string.randomizer_title));
                        btn.setText(R.string.randomizer_title);
                        TYPE = "";
                        break;
                    }
                    case 1: {
                        setTitle(getString(R.string.randomizer_title_1));
                        btn.setText(R.string.randomizer_title_1);
                        TYPE = "-m7";
                        break;
                    }
                    case 2: {
                        setTitle(getString(R.string.randomizer_title_2));
                        btn.setText(R.string.randomizer_title_2);
                        TYPE = "-m14";
                        break;
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        min = findViewById(R.id.min_year_edittext);
        min.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    MIN_YEAR = Integer.parseInt(min.getText().toString());
                } catch (Exception ignored) {
                }
            }
        });
        // When the field loses focus, a year below 1902 or above 2018 is replaced with the
        // matching bound string. That setText fires the watcher above, so MIN_YEAR follows the
        // corrected text.
        min.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean focus) {
                if(!focus) {
                    try {
                        int year = Integer.parseInt(min.getText().toString());
                        if(year < 1902) min.setText(R.string.randomizer_min_year);
                        if(year > 2018) min.setText(R.string.randomizer_max_year);
                    } catch (Exception ignored) {}
                }
            }
        });
        max = findViewById(R.id.max_year_edittext);
        max.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    MAX_YEAR = Integer.parseInt(max.getText().toString());
                } catch (Exception ignored) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Applies the same focus-loss range check to the maximum-year field, whose own watcher
        // then updates MAX_YEAR.
        max.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean focus) {
                if(!focus) {
                    try {
                        int year = Integer.parseInt(max.getText().toString());
                        if(year < 1902) max.setText(R.string.randomizer_min_year);
                        if(year > 2018) max.setText(R.string.randomizer_max_year);
                    } catch (Exception ignored) {}
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Builds the spinner labels from the Countries JSON asset, one label per key, after a leading
     * "not selected" label. The same loop adds each key to COUNTRYS, so the two lists keep the
     * same order. If parsing fails partway, both lists stop at the same entry and the error is
     * logged.
     */
    private ArrayList<String> CountryArray() {
        ArrayList<String> labels = new ArrayList<>();
        labels.add(getString(R.string.randomizer_spinner_not_selected));
        try {
            JSONObject countries = new JSONObject(Assets.Countries(this));
            for (int i = 0; i < countries.names().length(); i++) {
                String name = countries.names().getString(i);
                labels.add(countries.getString(name));
                // Each "f" in the key becomes "-c" to form the filter fragment; GenresArray does
                // the same with "-g".
                COUNTRYS.add(name.replace("f", "-c"));
            }
        } catch (Exception e) {
            Log.e("ex", e.getMessage());
        }
        return labels;
    }

    private ArrayList<String> GenresArray() {
        ArrayList<String> labels = new ArrayList<>();
        labels.add(getString(R.string.randomizer_spinner_not_selected_genres));
        try {
            JSONObject genres = new JSONObject(Assets.Genres(this));
            for (int i = 0; i < genres.names().length(); i++) {
                String name = genres.names().getString(i);
                labels.add(genres.getString(name));
                GENRES.add(name.replace("f", "-g"));
            }
        } catch (Exception e) {
            Log.e("ex", e.getMessage());
        }
        return labels;
    }

    public void onStart() {
        super.onStart();
        MemoryCache.checkCache(this);
    }

    /**
     * Click handler for the button. It clamps both years into 1902..2018 and fills defaults before
     * sending: an unset MAX_YEAR (0) becomes 2018 and an unset MIN_YEAR becomes 1902. For example,
     * both fields empty gives the range 1902..2018, while a minimum of 1850 becomes 1902. Each
     * clamp also writes the bound back into its text field.
     */
    public void on_random_clicked(View view) {
        if(MAX_YEAR > 2018) {
            MAX_YEAR = 2018;
            max.setText(R.string.randomizer_max_year);
        } else if(MAX_YEAR == 0) {
            MAX_YEAR = 2018;
            max.setText(R.string.randomizer_max_year);
        } else if(MAX_YEAR < 1902) {
            MAX_YEAR = 1902;
            max.setText(R.string.randomizer_min_year);
        }

        if(MIN_YEAR > 2018) {
            MIN_YEAR = 2018;
            min.setText(R.string.randomizer_max_year);
        } else if(MIN_YEAR == 0) {
            MIN_YEAR = 1902;
            min.setText(R.string.randomizer_min_year);
        } else if(MIN_YEAR < 1902) {
            MIN_YEAR = 1902;
            min.setText(R.string.randomizer_min_year);
        }
        // An inverted range such as 2010..2000 is only reported with a toast, and no request is
        // sent.
        if(MIN_YEAR > MAX_YEAR) Toast.makeText(this, R.string.randomizer_min_error, Toast.LENGTH_SHORT).show();
        else {
            // For example, years 2000 and 2010 with no country or genre and type position 1 give
            // "y2000;2010-m7".
            Randomize("y" + MIN_YEAR + ";" + MAX_YEAR + COUNTRY + GENRE + TYPE);
        }
    }

    /**
     * Shows an indeterminate progress dialog, then sends the filter as a form field in an
     * asynchronous POST, with headers that mimic an XMLHttpRequest from the site's own page.
     */
    private void Randomize(String filter) {
        final MaterialDialog dialog = new MaterialDialog.Builder(Randomizer.this)
                .progressIndeterminateStyle(true)
                .progress(true, 0).show();
        Ion.with(Randomizer.this)
                .load("POST", AJAX_POST_URI)
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", "ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4,kk;q=0.2,tg;q=0.2")
                .addHeader("Connection", "keep-alive")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Host", Uri.parse(AJAX_POST_URI).getHost())
                .addHeader("Origin", Uri.parse(AJAX_POST_URI).getScheme() + "://" + Uri.parse(AJAX_POST_URI).getHost())
                .addHeader("Referer", Domain.Get(this))
                .addHeader("User-Agent", AnyHelper.RNDUserAgent(this))
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .setBodyParameter("filter", filter)
                .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // A network or transport failure is reported with the same "not found" toast as a
                // page without a film link.
                if (e != null) Toast.makeText(Randomizer.this, R.string.randomizer_not_found_film, Toast.LENGTH_SHORT).show();
                else {
                    try {
                        String page = result.getResult();
                        // An empty data-id attribute in the page is taken as the server's sign
                        // that no film matched the filter.
                        if(page.contains("data-id=\"\">")) Toast.makeText(Randomizer.this, R.string.randomizer_not_found_err_1, Toast.LENGTH_SHORT).show();
                        else {
                            int pos = page.indexOf("itemprop=\"url\" href=\"");
                            if(pos > 0) {
                                // 21 is the length of the itemprop="url" href=" marker, so link
                                // starts at the URL and is cut at its closing quote.
                                String link = page.substring(pos + 21);
                                link = link.substring(0, link.indexOf("\""));
                                Intent intent = new Intent(Randomizer.this, ProfileFilmix.class);
                                intent.putExtra("u", link);
                                startActivity(intent);
                            }
                            else Toast.makeText(Randomizer.this, R.string.randomizer_not_found_film, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {Toast.makeText(Randomizer.this, R.string.randomizer_not_found_film, Toast.LENGTH_SHORT).show();}
                }
                // The dialog is dismissed on every path, including failures and after the profile
                // activity is started.
                dialog.dismiss();
            }
        });
    }
}
