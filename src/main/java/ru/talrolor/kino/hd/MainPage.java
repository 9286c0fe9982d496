/*
 * Runs the app's home screen: it downloads the site's front page in a background task, cuts five
 * slider sections out of the raw HTML and fills ten fixed view slots per section with a label,
 * caption, poster and link tag. A navigation drawer and an action bar menu route to list,
 * favourites, search, top and settings screens. Most of these routes start an activity with the
 * base string from Domen.GET plus a path. Sign-in posts a form with OkHttp and stores the user id
 * and password cookies read from the response headers. UpdateAuthData then syncs the static isAuth
 * flag, the drawer header and the login menu item. onCreate must run first, because it binds
 * navigationView, error and loadingLayout, which the handlers and the task use later.
 */
package ru.talrolor.kino.hd;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.fedorvlasov.lazylist.MemoryCache;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Random;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.talrolor.kino.hd.Extensions.ContactUs;
import ru.talrolor.kino.hd.Extensions.Device;
import ru.talrolor.kino.hd.Extensions.Http;
import ru.talrolor.kino.hd.Extensions.Plugins;
import ru.talrolor.kino.hd.Helpers.Checker;
import ru.talrolor.kino.hd.Helpers.CommentsHelper;
import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.Helpers.Modifier;
import ru.talrolor.kino.hd.Helpers.NewVersionSettings;
import ru.talrolor.kino.hd.Helpers.Storage;
import ru.talrolor.kino.hd.Helpers.Updater;
import ru.talrolor.kino.hd.Services.KinoKong;
import ru.talrolor.kino.hd.Views.Donate;
import ru.talrolor.kino.hd.Views.Favourites;
import ru.talrolor.kino.hd.Views.MaterialSearch;
import ru.talrolor.kino.hd.Views.Offline_Favourites;
import ru.talrolor.kino.hd.Views.Registration;

/**
 * onCreate registers this activity as the drawer's item listener, so every drawer tap arrives in
 * onNavigationItemSelected below.
 */
public class MainPage extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it is shared by every instance of this activity and keeps its value between them.
     * UpdateAuthData is the only method that assigns it. onCreateOptionsMenu reads it to show or
     * hide the login item, and onNavigationItemSelected reads it to choose between the online and
     * offline favourites screens.
     */
    private static boolean isAuth = false;
    /**
     * error is shown when the front page download fails, and loadingLayout covers the page until
     * Start finishes. Both are bound in onCreate, so the refresh handlers and Start.onPostExecute
     * rely on onCreate having run.
     */
    RelativeLayout error, loadingLayout;
    NavigationView navigationView;
    /**
     * onCreate replaces this with the installed versionName. It stays "0.0" if that lookup throws,
     * and that value then appears in the about text and in the update dialog title.
     */
    String APP_VERSION = "0.0";
    /**
     * Stays true for two seconds after a back press. A second press inside that window reaches the
     * base back handling.
     */
    boolean doubleBackToExitPressedOnce = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * A single client serves this activity. Each Login call queues a new call on it, so several
     * sign-in attempts can be in flight at once.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * An open drawer takes the back press first and is only closed. Otherwise the first press
     * shows a snackbar, and a second press within 2000 ms falls through to the base handler, which
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();

            } else {
                // The snackbar is anchored to main_page_ids, the same root layout that the login
                // dialog and LoginParse use for their messages.
                RelativeLayout mainlayout = (RelativeLayout) findViewById(R.id.main_page_ids);
                Snackbar.make(mainlayout, R.string.main_exit_toast, Snackbar.LENGTH_SHORT).show();

            }

            // The flag is set on every press, including the one that exits, and each press posts
            // its own reset. Presses at t=0 and t=1500 ms exit. Presses at t=0 and t=2500 ms only
            // show the snackbar again, because the reset posted at t=0 has already cleared the
            // flag at t=2000.
            doubleBackToExitPressedOnce = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;

                }
            }, 2000);

        }
    }

    /**
     * Decides the sign-in outcome from the response that Login receives. The site's error marker
     * in the body means wrong credentials. A dle_user_id cookie in the headers means success.
     * Anything else is reported as a failed sign-in. It runs on the UI thread, and any exception
     * from the substring steps reaches the try block in Login's runnable, where it is only logged.
     */
    private void LoginParse(String body, String headers, final String user) {

        // The body check comes first, so a page that carries the error marker is rejected even if
        // its headers happen to contain the cookie name.
        if (body.contains("<b>Ошибка авторизации</b>")) {
            RelativeLayout mainlayout = (RelativeLayout) findViewById(R.id.main_page_ids);
            Snackbar.make(mainlayout, R.string.m_wrong_username, Snackbar.LENGTH_SHORT).show();
        } else {
            // headers is OkHttp's Headers.toString text, one "name: value" line per header, so the
            // Set-Cookie values are searched as plain text rather than through a cookie API.
            if (headers.contains("dle_user_id")) {
                // Pulls the user id and password cookie values out of the raw header text.
                // "dle_user_id=" is 12 characters and "dle_password=" is 13. For example,
                // "dle_user_id=512; path=/ ... dle_password=9f3a; ..." gives userId = "512" and
                // password = "9f3a". Each value ends at the first ";" after it.
                String userId = headers.substring(headers.indexOf("dle_user_id=") + 12);
                // If no ";" follows the user id, indexOf returns -1 and the next substring throws
                // before any account value is stored. The password value below behaves the same
                // way.
                int userIdEnd = userId.indexOf(";");
                String afterUserId = userId.substring(userIdEnd);
                userId = userId.substring(0, userIdEnd);
                // The password is searched for in afterUserId, which starts at the ";" that ends the
                // user id. So dle_password must come after dle_user_id in the header text.
                String password = afterUserId.substring(afterUserId.indexOf("dle_password=") + 13);
                password = password.substring(0, password.indexOf(";"));
                // The four account values are written only after both cookies have been cut out.
                // UpdateAuthData then reads HasAccount and Name back to switch the drawer header
                // and the menu to the signed-in state.
                ru.talrolor.kino.hd.Helpers.Settings.Account.SetUserID(MainPage.this, userId);
                ru.talrolor.kino.hd.Helpers.Settings.Account.SetPass(MainPage.this, password);
                ru.talrolor.kino.hd.Helpers.Settings.Account.SetHasAccount(MainPage.this, true);
                ru.talrolor.kino.hd.Helpers.Settings.Account.SetName(MainPage.this, user);

                UpdateAuthData();
            } else {
                RelativeLayout mainlayout = (RelativeLayout) findViewById(R.id.main_page_ids);
                // This is reached when the body has no error marker but the headers have no user
                // cookie either. The user gets a separate failure message.
                Snackbar.make(mainlayout, R.string.d_auth_failed, Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Makes the UI follow the stored HasAccount flag. It sets isAuth, asks for the options menu to
     * be rebuilt so that onCreateOptionsMenu can hide or show the login item, and then shows the
     * drawer header with the stored name or hides it. It is called at the end of onCreate, after a
     * successful sign-in and after logout.
     */
    private void UpdateAuthData() {
        MemoryCache.checkCache(this);
        // Header 0 is the drawer's first header view. navigationView must already be bound, so
        // this method cannot run before onCreate has reached its findViewById for nav_view.
        final View header = navigationView.getHeaderView(0);
        if (ru.talrolor.kino.hd.Helpers.Settings.Account.GetHasAccount(this)) {
            // isAuth is assigned before invalidateOptionsMenu, because the rebuilt menu reads it
            // to decide whether the login item is visible.
            isAuth = true;
            invalidateOptionsMenu();
            header.setVisibility(View.VISIBLE);
            TextView userName = (TextView) header.findViewById(R.id.user_name_top_bar);
            // The header shows whatever name was saved at sign-in. That is the username typed into
            // the dialog, not a value from the server.
            userName.setText(ru.talrolor.kino.hd.Helpers.Settings.Account.GetName(this));
        } else {
            isAuth = false;
            invalidateOptionsMenu();
            header.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the sign-in form asynchronously and hands the result to LoginParse on the UI thread,
     * while a progress dialog that cannot be cancelled covers the wait. A network failure and a
     * non-2xx response both show the same toast and call the base back handling, which leaves the
     * screen. Only a successful response is parsed.
     */
    public void Login(final String user, final String pass) {
        final MaterialDialog regdialog = new MaterialDialog.Builder(MainPage.this)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .content("Авторизация ...")
                .build();

        // FormBody form-url-encodes the three fields login_name, login_password and login=submit,
        // which matches the Content-Type header added below.
        RequestBody formBody = new FormBody.Builder()
                .add("login_name", user)
                .add("login_password", pass)
                .add("login", "submit")
                .build();
        regdialog.show();
        // The headers imitate a desktop browser request. method installs an empty body first, and
        // the later post(formBody) sets the body that is actually sent.
        Request request = new Request.Builder()
                .url("https://kinokong.cc/")
                .addHeader("Host", "kinokong.cc")
                .addHeader("Upgrade-Insecure-Requests", "1")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:53.0) Gecko/20100101 Firefox/53.0")
                .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .addHeader("Accept-Language", "en-US,en;q=0.5")
                .addHeader("Referer", "https://kinokong.cc/")
                .method("POST", RequestBody.create(null, new byte[0]))
                .post(formBody)
                .build();

        // enqueue runs the call on OkHttp's own threads, so every view change in the callbacks
        // below is posted back with runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {


                // Both the toast and the exit run on the UI thread. MainPage.super.onBackPressed
                // bypasses this class's onBackPressed, so the drawer check and the double-press
                // rule do not apply here.
                MainPage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainPage.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                        MainPage.super.onBackPressed();
                        regdialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                regdialog.dismiss();
                // isSuccessful is true only for HTTP status codes 200 to 299. Redirects and error
                // codes take the else branch.
                if (response.isSuccessful()) {

                    MainPage.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The header text and the body are read inside the UI runnable.
                                // The thread policy set in onCreate permits this read on the main
                                // thread.
                                final String headers = response.headers().toString();
                                final String body = response.body().string();
                                LoginParse(body, headers, user);
                            } catch (Exception s) {
                                // Any reading or parsing error, including those thrown inside
                                // LoginParse, ends here and is only logged. The dialog is already
                                // dismissed, so the user sees no message at all.
                                Log.e("ex", s.getMessage() + "/");
                            }
                        }
                    });

                } else {
                    MainPage.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-success status shows the same toast resource as a network
                            // failure, so the user cannot tell the two apart.
                            Toast.makeText(MainPage.this, R.string.mw_file_is_not_found, Toast.LENGTH_SHORT).show();
                            MainPage.super.onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Rewrites the new-items drawer title as the resource text plus the count in brackets. A count
     * of "12" gives the h_new_items text followed by " (12)". It is public and takes the count as
     * text, and navigationView must be bound before it is called.
     */
    public void SetNewsCount(String count) {
        navigationView.getMenu().findItem(R.id.nav_new_items).setTitle(getString(R.string.h_new_items) + " (" + count + ")");
    }

    /**
     * Sets up the screen in a fixed order: the theme, then super.onCreate, then the content view
     * and drawer, then the background page load, one-time steps tied to the stored version, the
     * update notice, auth state and device registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView so that inflated
        // views use it. A stored value containing neither White nor Dark leaves the activity's
        // default theme in place.
        if (ru.talrolor.kino.hd.Helpers.Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme_NoActionBar);
        } else if (ru.talrolor.kino.hd.Helpers.Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before any of its views are inflated, so this call comes
        // before setContentView.
        Fresco.initialize(this);
        // permitAll turns off StrictMode's main-thread checks, so network and disk work done on
        // the UI thread elsewhere in this class, such as the body read in Login, runs without
        // being flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_main_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        error = (RelativeLayout) findViewById(R.id.m_error);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // setDrawerListener lets the toggle follow drawer slides. syncState then makes the toolbar
        // icon match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // From here on, drawer taps go to onNavigationItemSelected in this class.
        navigationView.setNavigationItemSelectedListener(this);

        // When the DonateBtn setting is true the donate entry is hidden. Otherwise it keeps the
        // visibility defined in the menu resource.
        if (ru.talrolor.kino.hd.Helpers.Settings.DonateBtn.get(MainPage.this) == true) {
            navigationView.getMenu().findItem(R.id.donate).setVisible(false);
        }
        Updater.Update.Run(MainPage.this);
        com.pellato.filmix.Helpers.Domain.Check(MainPage.this);
        loadingLayout = (RelativeLayout) findViewById(R.id.m_loading);
        // Starts the front page download for the base string. The slots stay under loadingLayout
        // until onPostExecute hides it. Each refresh creates a new Start, because an AsyncTask
        // instance can be executed only once.
        Start s = new Start();
        s.execute(Domen.GET(MainPage.this));
        // Storage.Start runs only when NewVersionSettings reports a first run.
        if (NewVersionSettings.IsFirstRun(this)) {
            Storage.Start(this);
        }
        // If the package lookup throws, the exception is ignored and APP_VERSION stays "0.0". The
        // version checks below then compare against that value.
        try {
            APP_VERSION = MainPage.this.getPackageManager().getPackageInfo(MainPage.this.getPackageName(), 0).versionName;
        } catch (Exception d) {

        }


        // A one-time step tied to version 1.1.6. It runs only while the stored Modifier flag is
        // false, and Modifier.set records that it ran so later launches skip it.
        if (APP_VERSION.equals("1.1.6") && ru.talrolor.kino.hd.Helpers.Settings.Modifier.get(this) == false) {
            Modifier.Settings.Update(MainPage.this);
            ru.talrolor.kino.hd.Helpers.Settings.Modifier.set(MainPage.this);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // When Version.isNew is true, shows a notice whose title has %v replaced by APP_VERSION.
        // The version is then stored with its dots removed, so "1.1.6" is saved as "116".
        if (ru.talrolor.kino.hd.Helpers.Settings.Version.isNew(this) == true) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainPage.this);
            builder.setMessage(R.string.m_updated);
            builder.setNeutralButton(R.string.ok_button, null);
            builder.setTitle(getString(R.string.m_updated_title).replace("%v", APP_VERSION));
            builder.setCancelable(true);
            builder.create().show();

            ru.talrolor.kino.hd.Helpers.Settings.Version.Set(this, APP_VERSION.replace(".", ""));
        }

        // A stored Last value of "0" is treated as having nothing to reopen, so the last entry is
        // disabled. onStart repeats this check every time the screen becomes visible.
        if (ru.talrolor.kino.hd.Helpers.Settings.Last.Get(this).equals("0")) {
            navigationView.getMenu().findItem(R.id.last).setEnabled(false);
        }

        // Called after navigationView is bound, because UpdateAuthData changes the drawer header.
        UpdateAuthData();

        Storage.haveStoragePermission(MainPage.this);

        Device.Register(MainPage.this);


    }

    /**
     * Builds the action bar from main_page plus one search menu chosen by DEFAULT_SEARCH_TYPE. A
     * value of 0 gives an inline SearchView, 1 gives a button handled in onOptionsItemSelected,
     * and any other value adds no search item. The method runs again each time
     * invalidateOptionsMenu is called, which is how the login item keeps up with isAuth.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_page, menu);

        MenuInflater inflater = getMenuInflater();

        // The setting is read again for each rebuild, so a change made on the settings screen
        // takes effect the next time the menu is created.
        if (ru.talrolor.kino.hd.Helpers.Settings.DEFAULT_SEARCH_TYPE.get(MainPage.this) == 0) {
            inflater.inflate(R.menu.search_menu, menu);
            final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            final SearchView searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Focus leaves the field before Search starts. The query text travels in the
                    // query extra, and returning true marks the submit as handled.
                    searchViewAndroidActionBar.clearFocus();
                    Intent search = new Intent(MainPage.this, Search.class);
                    search.putExtra("query", query);
                    startActivity(search);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the SearchView's default handling. Nothing
                    // is searched until the query is submitted.
                    return false;
                }
            });
        } else if (ru.talrolor.kino.hd.Helpers.Settings.DEFAULT_SEARCH_TYPE.get(MainPage.this) == 1) {
            // This menu's button opens MaterialSearch through onOptionsItemSelected, and only
            // while the setting is still 1.
            inflater.inflate(R.menu.second_search, menu);
        }

        // The login item is visible only while isAuth is false. Logout is reached through the
        // drawer header instead.
        if (isAuth == true) {
            menu.findItem(R.id.action_login).setVisible(false);
        } else {
            menu.findItem(R.id.action_login).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each drawer id is tested by its own if, so at most one branch runs for a tap, and an unknown
     * id does nothing. Every tap ends by closing the drawer and returning true, which displays the
     * tapped entry as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        if (id == R.id.nav_films) {

            // List screens receive the base string from Domen.GET plus a section path under uri,
            // and an integer under c. The values are 0 for new items, 1 films, 2 serials, 3
            // cartoons, 4 anime, 5 documentaries and 7 for the tag list. on_header_click sends the
            // same pairs for the sections it covers.
            Intent k = new Intent(MainPage.this, ItemsList.class);
            k.putExtra("uri", Domen.GET(MainPage.this) + "/films/");
            k.putExtra("c", 1);
            startActivity(k);

        }

        if (id == R.id.nav_anime) {

            Intent k = new Intent(MainPage.this, ItemsList.class);
            k.putExtra("uri", Domen.GET(MainPage.this) + "/anime/");
            k.putExtra("c", 4);
            startActivity(k);

        }

        if (id == R.id.nav_tags) {

            Intent k = new Intent(MainPage.this, ItemsList.class);
            // Only the tag list also passes a t extra, a title taken from a string resource.
            k.putExtra("uri", Domen.GET(MainPage.this) + "/tags/pro_vampirov/");
            k.putExtra("c", 7);
            k.putExtra("t", getString(R.string.about_vampires));
            startActivity(k);

        }
        if (id == R.id.nav_serials) {

            Intent k = new Intent(MainPage.this, ItemsList.class);
            k.putExtra("uri", Domen.GET(MainPage.this) + "/serial/");
            k.putExtra("c", 2);
            startActivity(k);

        }
        if (id == R.id.nav_cartoon) {

            Intent k = new Intent(MainPage.this, ItemsList.class);
            k.putExtra("uri", Domen.GET(MainPage.this) + "/multfilmi/");
            k.putExtra("c", 3);
            startActivity(k);

        }
        if (id == R.id.nav_new_items) {

            Intent k = new Intent(MainPage.this, ItemsList.class);
            k.putExtra("uri", Domen.GET(MainPage.this) + "/films/novinki-kino/");
            k.putExtra("c", 0);
            startActivity(k);

        }
        if (id == R.id.nav_documentary) {
            Intent k = new Intent(MainPage.this, ItemsList.class);
            k.putExtra("uri", Domen.GET(MainPage.this) + "/dokumentalnyy/");
            k.putExtra("c", 5);
            startActivity(k);
        }
        // Favourites, history and next each choose their screen by isAuth. While signed in they
        // open Favourites with a site path in u and a title in t. Otherwise they open
        // Offline_Favourites with a one-letter t: f, h or o.
        if (id == R.id.favs) {
            if (isAuth == true) {

                Intent k = new Intent(MainPage.this, Favourites.class);
                k.putExtra("u", "/favorites/");
                k.putExtra("t", getString(R.string.f_my_favs));
                startActivity(k);
            } else {
                Intent k = new Intent(MainPage.this, Offline_Favourites.class);
                k.putExtra("t", "f");
                startActivity(k);
            }
        }
        if (id == R.id.history) {
            if (isAuth == true) {
                Intent k = new Intent(MainPage.this, Favourites.class);
                k.putExtra("u", "/viewed/");
                k.putExtra("t", getString(R.string.viewed));
                startActivity(k);
            } else {
                Intent k = new Intent(MainPage.this, Offline_Favourites.class);
                k.putExtra("t", "h");
                startActivity(k);
            }
        }
        if (id == R.id.next) {

            if (isAuth == true) {
                Intent k = new Intent(MainPage.this, Favourites.class);
                k.putExtra("u", "/bookmark/");
                k.putExtra("t", getString(R.string.next_films));
                startActivity(k);
            } else {
                Intent k = new Intent(MainPage.this, Offline_Favourites.class);
                k.putExtra("t", "o");
                startActivity(k);
            }

        }


        if (id == R.id.last) {

            // Settings.Last holds the last saved uri, or "0" when there is none. The value is
            // checked again here even though the entry is disabled for "0", because its enabled
            // state is only refreshed in onCreate and onStart.
            String lastUri = ru.talrolor.kino.hd.Helpers.Settings.Last.Get(MainPage.this);
            if (!lastUri.equals("0")) {
                Intent k = new Intent(MainPage.this, Profile.class);
                k.putExtra("uri", lastUri);

                startActivity(k);
            }

        }

        if (id == R.id.nav_top) {

            // Opens a chooser dialog rather than a screen. The mode the user picks decides what
            // TopActivity shows.
            on_top_click();
        }


        if (id == R.id.email_us) {
            Intent k = new Intent(MainPage.this, ContactUs.class);
            startActivity(k);
        }

        if (id == R.id.about_app) {
            on_about_click();
        }
        // The next four entries open screens from other packages. next and history share new_favs
        // and differ only in the i value (1 or 2) and in the t title.
        if (id == R.id.kinosha_search) {
            startActivity(new Intent(MainPage.this, net.pellato.Views.new_search.class));
        }
        if (id == R.id.kinosha_favs) {
            startActivity(new Intent(MainPage.this, net.pellato.Views.new_favs.class));
        }
        if (id == R.id.kinosha_next) {
            startActivity(new Intent(MainPage.this, net.pellato.Views.new_favs.class).putExtra("i", 1).putExtra("t", getString(R.string.next_films)));
        }
        if (id == R.id.kinosha_history) {
            startActivity(new Intent(MainPage.this, net.pellato.Views.new_favs.class).putExtra("i", 2).putExtra("t", getString(R.string.history)));
        }
        // Settings, plugins, donate and the randomizer open their screens with no extras.
        if (id == R.id.randomizer) {
            startActivity(new Intent(MainPage.this, com.pellato.filmix.Views.Randomizer.class));
        }
        if (id == R.id.settings) {
            startActivity(new Intent(MainPage.this, Settings.class));
        }


        if (id == R.id.plugins) {

            startActivity(new Intent(MainPage.this, Plugins.class));
        }
        if (id == R.id.donate) {
            startActivity(new Intent(MainPage.this, Donate.class));
        }

        // Tries the store app first through a market: uri. If no app handles that scheme,
        // ActivityNotFoundException is thrown and the same details page opens over https in a
        // browser instead.
        if (id == R.id.ads_off) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "ru.veldetra.lib.ads")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "ru.veldetra.lib.ads")));
            }
        }

        // The drawer is closed after startActivity, so it is already shut when the user comes back
        // to this screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Returns true for the about, settings and downloads items. The login item, the second search
     * button and unknown ids do their work, if any, and then defer to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Acts only when DEFAULT_SEARCH_TYPE is 1, the same setting that decided in
        // onCreateOptionsMenu whether this button was added.
        if (id == R.id.action_search_second) {
            if (ru.talrolor.kino.hd.Helpers.Settings.DEFAULT_SEARCH_TYPE.get(MainPage.this) == 1) {
                Intent s = new Intent(MainPage.this, MaterialSearch.class);
                startActivity(s);
            }
        }

        if (id == R.id.action_settings) {

            // The action_settings item opens the about dialog, while action_toset opens the
            // settings screen.
            on_about_click();
        } else if (id == R.id.action_toset) {

            startActivity(new Intent(MainPage.this, Settings.class));
        } else if (id == R.id.action_downloads) {
            // Opens the system's list of downloads through DownloadManager's view action.
            startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
        } else {
            if (id == R.id.action_login) {


                // The view is inflated with a null parent because the dialog hosts it as a
                // scrollable custom view.
                View view = getLayoutInflater().inflate(R.layout.dialog_login, null);
                final EditText login = (EditText) view.findViewById(R.id.d_login);
                final EditText pass = (EditText) view.findViewById(R.id.d_pass);
                MaterialDialog m = new MaterialDialog.Builder(MainPage.this)
                        .customView(view, true)
                        .title(R.string.authenticate_title)
                        .positiveText(R.string.login)
                        .negativeText(R.string.registration)

                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                RelativeLayout mainlayout = (RelativeLayout) findViewById(R.id.main_page_ids);
                                String l = login.getText().toString();
                                String p = pass.getText().toString();
                                // Usernames must be 3 to 29 characters long and passwords at least
                                // 6. "ab" fails the first check, "abc" with "12345" fails the
                                // second, and "abc" with "123456" goes on to Login. The single |
                                // evaluates both sides, and neither side has side effects.
                                if (l.length() < 3 | l.length() > 29) {
                                    Snackbar.make(mainlayout, getString(R.string.r_login_error_1), Snackbar.LENGTH_SHORT).show();
                                } else if (p.length() < 6) {
                                    Snackbar.make(mainlayout, R.string.r_pass_error_1, Snackbar.LENGTH_SHORT).show();

                                } else {
                                    // Login runs asynchronously, and its result reaches the user
                                    // through LoginParse or a toast.
                                    Login(l, p);
                                }

                            }
                        })

                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                // The negative button leads to the Registration screen instead of
                                // cancelling. The dialog closes on either button.
                                Intent i = new Intent(MainPage.this, Registration.class);
                                startActivity(i);
                            }
                        })
                        .build();

                m.show();
            }
            // Every id not handled above, including the login item after its dialog is shown,
            // returns the base class result.
            return super.onOptionsItemSelected(item);
        }

        // Reached only by the about, settings and downloads branches.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (ru.talrolor.kino.hd.Helpers.Settings.Last.Get(MainPage.this).equals("0")) {
            // The local variable shadows the navigationView field. Both refer to the same
            // nav_view.
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.getMenu().findItem(R.id.last).setEnabled(false);
        } else {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.getMenu().findItem(R.id.last).setEnabled(true);

        }
        if (Checker.Go(MainPage.this) == true) {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.getMenu().findItem(R.id.ads_off).setVisible(false);
        } else {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.getMenu().findItem(R.id.ads_off).setVisible(true);
        }
    }

    /**
     * Shows the about text with VER replaced by APP_VERSION, so the text shows "0.0" when the
     * version lookup failed. The positive button opens the forum topic in a browser, and the
     * negative one opens ContactUs.
     */
    public void on_about_click() {

        new MaterialDialog.Builder(this)
                .title(R.string.about)
                .content(getString(R.string.about_page_text).replace("VER", APP_VERSION))

                .negativeText(R.string.m_write_us)
                .positiveText(R.string.m_forum_text)


                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://4pda.ru/forum/index.php?showtopic=787648"));
                        startActivity(browserIntent);
                    }
                })

                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent i = new Intent(MainPage.this, ContactUs.class);
                        startActivity(i);
                    }
                })

                .show();
    }

    /**
     * Opens the list screen chosen by the clicked view's tag, which must hold a number: 0 new
     * items, 1 films, 2 serials, 3 cartoons, 4 documentaries. A tag of 4 sends c=5, the same value
     * the drawer sends for documentaries. A non-numeric tag makes parseInt throw
     * NumberFormatException, and numbers outside 0 to 4 do nothing.
     */
    public void on_header_click(View v) {
        String s = v.getTag().toString();
        int i = Integer.parseInt(s);

        switch (i) {
            case 0:
                Intent k = new Intent(MainPage.this, ItemsList.class);
                k.putExtra("uri", Domen.GET(MainPage.this) + "/films/novinki-kino/");
                k.putExtra("c", 0);
                startActivity(k);
                break;

            case 1:

                // k is declared in case 0 and reused here. All cases of a Java switch share one
                // scope, so later cases assign k without declaring it again.
                k = new Intent(MainPage.this, ItemsList.class);
                k.putExtra("uri", Domen.GET(MainPage.this) + "/films/");
                k.putExtra("c", 1);
                startActivity(k);
                break;

            case 2:
                k = new Intent(MainPage.this, ItemsList.class);
                k.putExtra("uri", Domen.GET(MainPage.this) + "/serial/");
                k.putExtra("c", 2);
                startActivity(k);
                break;

            case 3:

                k = new Intent(MainPage.this, ItemsList.class);
                k.putExtra("uri", Domen.GET(MainPage.this) + "/multfilmi/");
                k.putExtra("c", 3);
                startActivity(k);
                break;

            case 4:
                k = new Intent(MainPage.this, ItemsList.class);
                k.putExtra("uri", Domen.GET(MainPage.this) + "/dokumentalnyy/");
                k.putExtra("c", 5);
                startActivity(k);
                break;
        }
    }

    /**
     * Opens Profile for the uri held in the clicked view's tag. Start.onPostExecute stores each
     * slot's link as the tag of its n_, f_, s_, c_ or d_ layout. A view without a tag makes getTag
     * return null, and toString then throws NullPointerException.
     */
    public void on_item_click(View v) {
        Intent i = new Intent(MainPage.this, Profile.class);
        String url = v.getTag().toString();
        i.putExtra("uri", url);
        startActivity(i);

    }

    /**
     * Closes the drawer and then asks for confirmation. On confirm, HasAccount is cleared, the
     * stored password, user id and name are overwritten with "deleted", and UpdateAuthData hides
     * the header and shows the login item again. Dismissing the dialog changes nothing.
     */
    public void on_logout_click(View v) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        new MaterialDialog.Builder(MainPage.this)

                .content(R.string.logout_message)
                .positiveText(R.string.logout)
                .negativeText(R.string.levae)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        ru.talrolor.kino.hd.Helpers.Settings.Account.SetHasAccount(MainPage.this, false);
                        ru.talrolor.kino.hd.Helpers.Settings.Account.SetPass(MainPage.this, "deleted");
                        ru.talrolor.kino.hd.Helpers.Settings.Account.SetUserID(MainPage.this, "deleted");
                        ru.talrolor.kino.hd.Helpers.Settings.Account.SetName(MainPage.this, "deleted");
                        // UpdateAuthData reads the HasAccount flag that was just cleared, so the
                        // flag must be written before this call.
                        UpdateAuthData();
                    }
                })

                .build().show();

    }

    /**
     * Reloads the front page without showing loadingLayout, unlike on_refresh_cliked below. Both
     * hide error first, so that a new failure can show it again.
     */
    public void on_mainpage_refreshed(View v) {

        error.setVisibility(View.GONE);

        Start s = new Start();
        s.execute(Domen.GET(MainPage.this));

    }
    public void on_refresh_cliked(View v){
        error.setVisibility(View.GONE);
        // The loading cover goes up again here, and onPostExecute takes it down whether the reload
        // succeeds or fails.
        loadingLayout.setVisibility(View.VISIBLE);
        Start s = new Start();
        s.execute(Domen.GET(MainPage.this));

    }

    /**
     * Lists three top modes with no item preselected, which is what -1 means. Position 0, 1 or 2
     * opens TopActivity with mode rating, views or comments, and the dialog closes after any tap.
     */
    public void on_top_click() {
        CharSequence choice[] = {getString(R.string.top_rating), getString(R.string.top_views), getString(R.string.top_comments)};

        AlertDialog.Builder builder = new AlertDialog.Builder(MainPage.this);
        builder.setTitle(R.string.top_title);
        builder.setSingleChoiceItems(choice, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent s = new Intent(MainPage.this, TopActivity.class);
                    s.putExtra("mode", "rating");
                    startActivity(s);

                }
                if (which == 1) {
                    Intent s = new Intent(MainPage.this, TopActivity.class);
                    s.putExtra("mode", "views");
                    startActivity(s);
                }
                if (which == 2) {
                    Intent s = new Intent(MainPage.this, TopActivity.class);
                    s.putExtra("mode", "comments");
                    startActivity(s);
                }
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Downloads the front page off the UI thread and fills the home slots in onPostExecute. The
     * result is the page text, or the literal "err" when anything in the download throws. Every
     * execute call needs a fresh instance.
     */
    class Start extends AsyncTask<String, Void, String> {

        ProgressDialog prg;
        private Exception exception;

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... urls) {
            // Only the first argument is used. Every caller in this class passes the base string
            // from Domen.GET.
            String url = urls[0];
            try {
                URL pageUrl = new URL(url);
                InputStream stream = pageUrl.openStream();
                // Bytes are decoded as windows-1251, so a page sent in another encoding gives
                // wrong characters in names and captions.
                InputStreamReader isr = new InputStreamReader(stream, "windows-1251");

                BufferedReader reader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                String s;
                while ((s = reader.readLine()) != null) {
                    // readLine strips line breaks, so each line is appended with "\n". The slot
                    // parser only looks for markers and quotes, so it does not depend on where the
                    // breaks fall.
                    builder.append(s + "\n");
                }
                isr.close();
                reader.close();
                return builder.toString();

            } catch (Exception d) {
                Log.e("EROOR", d.getMessage());
                // Any failure, such as a malformed address, no network or an unsupported charset,
                // is turned into the "err" result instead of reaching the caller.
                exception = d;
                return "err";
            }


        }

        @Override
        protected void onPostExecute(String text) {


            // Runs on the UI thread after doInBackground. loadingLayout is hidden on success and
            // on failure. On "err" only the error layout is shown, and no slot is touched.
            loadingLayout.setVisibility(View.GONE);
            // The news counter request is made whether or not the page loaded, and only the
            // NewsCount setting controls it.
            if (ru.talrolor.kino.hd.Helpers.Settings.NewsCount.Get(MainPage.this)) {
                Http.NewsCount.Get(MainPage.this);
            }

            if (text.equals("err")) {
                error.setVisibility(View.VISIBLE);
            } else {
                Random rand = new Random();

                int tt = rand.nextInt(11);
                while (tt == 0) {

                    tt = rand.nextInt(11);
                }


                // Each slider section of the page is parsed from the full page text
                try {

                    // Section 1 is the text from sliders-bg1 up to main-sliders-top2. If either
                    // marker is missing, indexOf returns -1, the substring throws, and the catch
                    // below leaves all ten n_ slots as they were.
                    String block = text.substring(text.indexOf("sliders-bg1"));
                    int sectionEnd = block.indexOf("main-sliders-top2");
                    block = block.substring(0, sectionEnd);


                    int index = 0;
                    // Each pass consumes one item, because block is reassigned to the text that
                    // starts at the item's alt value. The loop stops when no further
                    // </noindex></i> marker remains. An item with a missing field makes a
                    // substring throw, which ends the section while keeping the slots already
                    // filled.
                    while (block.contains("</noindex></i>")) {
                        String tmp = block.substring(block.indexOf("</noindex></i>"));
                        // substring(14) skips the 14-character </noindex></i> marker. The label
                        // then runs up to the next </span>.
                        tmp = tmp.substring(14).trim();
                        int labelEnd = tmp.indexOf("</span>");
                        String afterLabel = tmp.substring(labelEnd);
                        tmp = tmp.substring(0, labelEnd);
                        // Bold tags are stripped and any "pan>" in the label becomes "Rip". Unlike
                        // the later sections, an empty label stays empty here.
                        String name = tmp.replace("<b>", "").replace("</b>", "");
                        name = name.replace("pan>", "Rip");
                        name = name.trim();

                        // substring(6) removes href=" (6 characters) and keeps the http. Only an
                        // href whose value starts with http is found, so relative hrefs before it
                        // are passed over. The link ends at the next quote.
                        afterLabel = afterLabel.substring(afterLabel.indexOf("href=\"http")).substring(6);
                        int linkEnd = afterLabel.indexOf("\"");
                        String afterLink = afterLabel.substring(linkEnd);
                        String link = afterLabel.substring(0, linkEnd);

                        // substring(5) removes `src="` (5 characters). The image URL is everything
                        // up to the closing quote, and afterImage keeps the rest of the text for the
                        // alt lookup.
                        String serial_image = afterLink.substring(afterLink.indexOf("src=\"")).substring(5);
                        int imageEnd = serial_image.indexOf("\"");
                        String afterImage = serial_image.substring(imageEnd);
                        serial_image = serial_image.substring(0, imageEnd);
                        // A root-relative image path is prefixed with the base string, so
                        // /img/a.jpg becomes the Domen.GET value followed by /img/a.jpg. Any other
                        // form is loaded as given.
                        if (serial_image.startsWith("/")) {
                            serial_image = Domen.GET(MainPage.this) + serial_image;
                        }

                        // After alt= the code skips 5 characters, the alt=" prefix, so the caption
                        // is expected in double quotes and ends at the next quote. The rest of
                        // block, starting with the caption, is what the loop searches next.
                        block = afterImage.substring(afterImage.indexOf("alt=")).substring(5);
                        int captionEnd = block.indexOf("\"");
                        String comment = block.substring(0, captionEnd);

                        // ++index maps items in page order to slots 1 to 10. Items after the tenth
                        // are still parsed, but they match no case and are dropped.
                        switch (++index) {
                            case 1:

                                LinearLayout n1 = (LinearLayout) findViewById(R.id.n_1);
                                ImageView p1 = (ImageView) findViewById(R.id.p_1);
                                TextView q1 = (TextView) findViewById(R.id.q_1);
                                TextView t1f = (TextView) findViewById(R.id.t_1);
                                // Each slot keeps the link as its layout's tag for on_item_click,
                                // puts the label in q_1 and the caption in t_1, and loads the
                                // poster with Picasso, which shows null_poster if that load fails.
                                n1.setTag(link);
                                q1.setText(name);
                                t1f.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(p1);
                                // Only this first section passes captions to
                                // CommentsHelper.SetComment, once for each slot it fills.
                                CommentsHelper.SetComment(MainPage.this, comment);


                                break;


                            case 2:

                                LinearLayout n2 = (LinearLayout) findViewById(R.id.n_2);
                                ImageView p2 = (ImageView) findViewById(R.id.p_2);
                                TextView q2 = (TextView) findViewById(R.id.q_2);
                                TextView t2f = (TextView) findViewById(R.id.t_2);
                                n2.setTag(link);
                                q2.setText(name);
                                t2f.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(p2);
                                CommentsHelper.SetComment(MainPage.this, comment);


                                break;


                            case 3:

                                LinearLayout n3 = (LinearLayout) findViewById(R.id.n_3);
                                ImageView p3 = (ImageView) findViewById(R.id.p_3);
                                TextView q3 = (TextView) findViewById(R.id.q_3);
                                TextView t3f = (TextView) findViewById(R.id.t_3);
                                n3.setTag(link);
                                q3.setText(name);
                                t3f.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(p3);
                                CommentsHelper.SetComment(MainPage.this, comment);


                                break;


                            case 4:

                                LinearLayout n4 = (LinearLayout) findViewById(R.id.n_4);
                                ImageView p4 = (ImageView) findViewById(R.id.p_4);
                                TextView q4 = (TextView) findViewById(R.id.q_4);
                                TextView t4 = (TextView) findViewById(R.id.t_4);

                                n4.setTag(link);
                                q4.setText(name);
                                t4.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(p4);
                                CommentsHelper.SetComment(MainPage.this, comment);


                                break;

                            case 5:
                                LinearLayout n5 = (LinearLayout) findViewById(R.id.n_5);
                                ImageView p5 = (ImageView) findViewById(R.id.p_5);
                                TextView q5 = (TextView) findViewById(R.id.q_5);
                                TextView t5 = (TextView) findViewById(R.id.t_5);

                                n5.setTag(link);
                                q5.setText(name);
                                t5.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(p5);
                                CommentsHelper.SetComment(MainPage.this, comment);

                                break;

                            case 6:
                                LinearLayout n6 = (LinearLayout) findViewById(R.id.n_6);
                                ImageView p6 = (ImageView) findViewById(R.id.p_6);
                                TextView q6 = (TextView) findViewById(R.id.q_6);
                                TextView t6 = (TextView) findViewById(R.id.t_6);

                                n6.setTag(link);
                                q6.setText(name);
                                t6.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(p6);
                                CommentsHelper.SetComment(MainPage.this, comment);

                                break;

                            case 7:
                                LinearLayout n7 = (LinearLayout) findViewById(R.id.n_7);
                                ImageView p7 = (ImageView) findViewById(R.id.p_7);
                                TextView q7 = (TextView) findViewById(R.id.q_7);
                                TextView t7 = (TextView) findViewById(R.id.t_7);

                                n7.setTag(link);
                                q7.setText(name);
                                t7.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(p7);
                                CommentsHelper.SetComment(MainPage.this, comment);

                                break;

                            case 8:
                                LinearLayout n8 = (LinearLayout) findViewById(R.id.n_8);
                                ImageView p8 = (ImageView) findViewById(R.id.p_8);
                                TextView q8 = (TextView) findViewById(R.id.q_8);
                                TextView t8 = (TextView) findViewById(R.id.t_8);

                                n8.setTag(link);
                                q8.setText(name);
                                t8.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(p8);
                                CommentsHelper.SetComment(MainPage.this, comment);

                                break;

                            case 9:
                                LinearLayout n9 = (LinearLayout) findViewById(R.id.n_9);
                                ImageView p9 = (ImageView) findViewById(R.id.p_9);
                                TextView q9 = (TextView) findViewById(R.id.q_9);
                                TextView t9 = (TextView) findViewById(R.id.t_9);

                                n9.setTag(link);
                                q9.setText(name);
                                t9.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(p9);
                                CommentsHelper.SetComment(MainPage.this, comment);

                                break;

                            case 10:
                                LinearLayout na10 = (LinearLayout) findViewById(R.id.n_10);
                                ImageView p10 = (ImageView) findViewById(R.id.p_10);
                                TextView q10 = (TextView) findViewById(R.id.q_10);
                                TextView t10 = (TextView) findViewById(R.id.t_10);

                                na10.setTag(link);
                                q10.setText(name);
                                t10.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(p10);
                                // Slot ten is the last one shown for this section. Later items
                                // leave the loop running without changing any view.
                                CommentsHelper.SetComment(MainPage.this, comment);

                                break;

                        }
                    }


                } catch (Exception w) {
                }
                try {

                    // Section 2 runs from sliders-bg2 to main-sliders-top3 and fills the f_ slots.
                    // Its failures are caught separately, so a break here neither undoes section 1
                    // nor stops sections 3 to 5.
                    String block = text.substring(text.indexOf("sliders-bg2"));
                    int sectionEnd = block.indexOf("main-sliders-top3");
                    block = block.substring(0, sectionEnd);


                    int index = 0;
                    while (block.contains("</noindex></i>")) {
                        String tmp = block.substring(block.indexOf("</noindex></i>"));
                        // Unlike section 1, the text is not trimmed before </span> is searched.
                        // The name is trimmed afterwards instead, and an empty one becomes "Rip".
                        // The "pan>" replacement is not applied in this section.
                        tmp = tmp.substring(14);
                        int labelEnd = tmp.indexOf("</span>");
                        String afterLabel = tmp.substring(labelEnd);
                        tmp = tmp.substring(0, labelEnd);
                        String name = tmp.replace("<b>", "").replace("</b>", "").trim();
                        if (name.length() == 0)
                            name = "Rip";


                        // Links, images and captions are cut the same way as in section 1: href="
                        // up to a quote, src=" up to a quote, and alt=" up to a quote.
                        afterLabel = afterLabel.substring(afterLabel.indexOf("href=\"http")).substring(6);
                        int linkEnd = afterLabel.indexOf("\"");
                        String afterLink = afterLabel.substring(linkEnd);
                        String link = afterLabel.substring(0, linkEnd);

                        String serial_image = afterLink.substring(afterLink.indexOf("src=\"")).substring(5);
                        int imageEnd = serial_image.indexOf("\"");
                        String afterImage = serial_image.substring(imageEnd);
                        serial_image = serial_image.substring(0, imageEnd);
                        if (serial_image.startsWith("/")) {
                            serial_image = Domen.GET(MainPage.this) + serial_image;
                        }

                        block = afterImage.substring(afterImage.indexOf("alt=")).substring(5);
                        int captionEnd = block.indexOf("\"");
                        String comment = block.substring(0, captionEnd);


                        // The same page-order slot mapping as section 1, without passing captions
                        // to CommentsHelper.
                        switch (++index) {
                            case 1:

                                // Section 2 writes to f_, fp_, fq_ and ft_ views. The link tag
                                // lands on f_1 and follows the same on_item_click path as the n_
                                // slots.
                                LinearLayout f1 = (LinearLayout) findViewById(R.id.f_1);
                                ImageView f1i = (ImageView) findViewById(R.id.fp_1);
                                TextView f1q = (TextView) findViewById(R.id.fq_1);
                                TextView f1q1 = (TextView) findViewById(R.id.ft_1);
                                f1.setTag(link);
                                f1q.setText(name);
                                f1q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f1i);


                                break;

                            case 2:
                                LinearLayout f2 = (LinearLayout) findViewById(R.id.f_2);
                                ImageView f2i = (ImageView) findViewById(R.id.fp_2);
                                TextView f2q = (TextView) findViewById(R.id.fq_2);
                                TextView f2q1 = (TextView) findViewById(R.id.ft_2);
                                f2.setTag(link);
                                f2q.setText(name);
                                f2q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f2i);


                                break;

                            case 3:
                                LinearLayout f3 = (LinearLayout) findViewById(R.id.f_3);
                                ImageView f3i = (ImageView) findViewById(R.id.fp_3);
                                TextView f3q = (TextView) findViewById(R.id.fq_3);
                                TextView f3q1 = (TextView) findViewById(R.id.ft_3);
                                f3.setTag(link);
                                f3q.setText(name);
                                f3q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f3i);


                                break;


                            case 4:
                                LinearLayout f4 = (LinearLayout) findViewById(R.id.f_4);
                                ImageView f4i = (ImageView) findViewById(R.id.fp_4);
                                TextView f4q = (TextView) findViewById(R.id.fq_4);
                                TextView f4q1 = (TextView) findViewById(R.id.ft_4);
                                f4.setTag(link);
                                f4q.setText(name);
                                f4q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f4i);


                                break;

                            case 5:
                                LinearLayout f5 = (LinearLayout) findViewById(R.id.f_5);
                                ImageView f5i = (ImageView) findViewById(R.id.fp_5);
                                TextView f5q = (TextView) findViewById(R.id.fq_5);
                                TextView f5q1 = (TextView) findViewById(R.id.ft_5);
                                f5.setTag(link);
                                f5q.setText(name);
                                f5q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f5i);


                                break;

                            case 6:
                                LinearLayout f6 = (LinearLayout) findViewById(R.id.f_6);
                                ImageView f6i = (ImageView) findViewById(R.id.fp_6);
                                TextView f6q = (TextView) findViewById(R.id.fq_6);
                                TextView f6q1 = (TextView) findViewById(R.id.ft_6);
                                f6.setTag(link);
                                f6q.setText(name);
                                f6q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f6i);


                                break;

                            case 7:
                                LinearLayout f7 = (LinearLayout) findViewById(R.id.f_7);
                                ImageView f7i = (ImageView) findViewById(R.id.fp_7);
                                TextView f7q = (TextView) findViewById(R.id.fq_7);
                                TextView f7q1 = (TextView) findViewById(R.id.ft_7);
                                f7.setTag(link);
                                f7q.setText(name);
                                f7q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f7i);


                                break;

                            case 8:
                                LinearLayout f8 = (LinearLayout) findViewById(R.id.f_8);
                                ImageView f8i = (ImageView) findViewById(R.id.fp_8);
                                TextView f8q = (TextView) findViewById(R.id.fq_8);
                                TextView f8q1 = (TextView) findViewById(R.id.ft_8);
                                f8.setTag(link);
                                f8q.setText(name);
                                f8q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f8i);


                                break;

                            case 9:
                                LinearLayout f9 = (LinearLayout) findViewById(R.id.f_9);
                                ImageView f9i = (ImageView) findViewById(R.id.fp_9);
                                TextView f9q = (TextView) findViewById(R.id.fq_9);
                                TextView f9q1 = (TextView) findViewById(R.id.ft_9);
                                f9.setTag(link);
                                f9q.setText(name);
                                f9q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f9i);


                                break;

                            case 10:
                                LinearLayout f10 = (LinearLayout) findViewById(R.id.f_10);
                                ImageView f10i = (ImageView) findViewById(R.id.fp_10);
                                TextView f10q = (TextView) findViewById(R.id.fq_10);
                                TextView f10q1 = (TextView) findViewById(R.id.ft_10);
                                f10.setTag(link);
                                f10q.setText(name);
                                f10q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f10i);


                                break;

                        }
                    }


                } catch (Exception g) {
                }

                try {

                    // Section 3 starts at sliders-bg3 and ends at the first main-sliders-top1
                    // after it. It fills the s_ slots. If that end marker does not follow the
                    // start, the whole section is skipped by its catch.
                    String block = text.substring(text.indexOf("sliders-bg3"));
                    int sectionEnd = block.indexOf("main-sliders-top1");
                    block = block.substring(0, sectionEnd);


                    int index = 0;
                    while (block.contains("</noindex></i>")) {
                        String tmp = block.substring(block.indexOf("</noindex></i>"));
                        // Trimmed before </span> is searched, as in section 1. Bold tags are
                        // removed, and an empty label becomes "TVRip" rather than "Rip".
                        tmp = tmp.substring(14).trim();
                        int labelEnd = tmp.indexOf("</span>");
                        String afterLabel = tmp.substring(labelEnd);
                        tmp = tmp.substring(0, labelEnd);
                        String name = tmp.replace("</b>", "").replace("<b>", "");
                        name = name.trim();
                        if (name.length() == 0)
                            name = "TVRip";

                        afterLabel = afterLabel.substring(afterLabel.indexOf("href=\"http")).substring(6);
                        int linkEnd = afterLabel.indexOf("\"");
                        String afterLink = afterLabel.substring(linkEnd);
                        String link = afterLabel.substring(0, linkEnd);

                        // A root-relative poster path gets the base string in front, just as in
                        // the earlier sections.
                        String serial_image = afterLink.substring(afterLink.indexOf("src=\"")).substring(5);
                        int imageEnd = serial_image.indexOf("\"");
                        String afterImage = serial_image.substring(imageEnd);
                        serial_image = serial_image.substring(0, imageEnd);
                        if (serial_image.startsWith("/")) {
                            serial_image = Domen.GET(MainPage.this) + serial_image;
                        }

                        block = afterImage.substring(afterImage.indexOf("alt=")).substring(5);
                        int captionEnd = block.indexOf("\"");
                        String comment = block.substring(0, captionEnd);


                        // Fills the s_, sp_, sq_ and st_ views in page order, and drops items
                        // after the tenth.
                        switch (++index) {
                            case 1:

                                LinearLayout f1 = (LinearLayout) findViewById(R.id.s_1);
                                ImageView f1i = (ImageView) findViewById(R.id.sp_1);
                                TextView f1q = (TextView) findViewById(R.id.sq_1);
                                TextView f1q1 = (TextView) findViewById(R.id.st_1);
                                f1.setTag(link);
                                f1q.setText(name);
                                f1q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f1i);


                                break;

                            case 2:
                                LinearLayout f2 = (LinearLayout) findViewById(R.id.s_2);
                                ImageView f2i = (ImageView) findViewById(R.id.sp_2);
                                TextView f2q = (TextView) findViewById(R.id.sq_2);
                                TextView f2q1 = (TextView) findViewById(R.id.st_2);
                                f2.setTag(link);
                                f2q.setText(name);
                                f2q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f2i);


                                break;

                            case 3:
                                LinearLayout f3 = (LinearLayout) findViewById(R.id.s_3);
                                ImageView f3i = (ImageView) findViewById(R.id.sp_3);
                                TextView f3q = (TextView) findViewById(R.id.sq_3);
                                TextView f3q1 = (TextView) findViewById(R.id.st_3);
                                f3.setTag(link);
                                f3q.setText(name);
                                f3q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f3i);


                                break;


                            case 4:
                                LinearLayout f4 = (LinearLayout) findViewById(R.id.s_4);
                                ImageView f4i = (ImageView) findViewById(R.id.sp_4);
                                TextView f4q = (TextView) findViewById(R.id.sq_4);
                                TextView f4q1 = (TextView) findViewById(R.id.st_4);
                                f4.setTag(link);
                                f4q.setText(name);
                                f4q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f4i);


                                break;

                            case 5:
                                LinearLayout f5 = (LinearLayout) findViewById(R.id.s_5);
                                ImageView f5i = (ImageView) findViewById(R.id.sp_5);
                                TextView f5q = (TextView) findViewById(R.id.sq_5);
                                TextView f5q1 = (TextView) findViewById(R.id.st_5);
                                f5.setTag(link);
                                f5q.setText(name);
                                f5q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f5i);


                                break;

                            case 6:
                                LinearLayout f6 = (LinearLayout) findViewById(R.id.s_6);
                                ImageView f6i = (ImageView) findViewById(R.id.sp_6);
                                TextView f6q = (TextView) findViewById(R.id.sq_6);
                                TextView f6q1 = (TextView) findViewById(R.id.st_6);
                                f6.setTag(link);
                                f6q.setText(name);
                                f6q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f6i);


                                break;

                            case 7:
                                LinearLayout f7 = (LinearLayout) findViewById(R.id.s_7);
                                ImageView f7i = (ImageView) findViewById(R.id.sp_7);
                                TextView f7q = (TextView) findViewById(R.id.sq_7);
                                TextView f7q1 = (TextView) findViewById(R.id.st_7);
                                f7.setTag(link);
                                f7q.setText(name);
                                f7q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f7i);


                                break;

                            case 8:
                                LinearLayout f8 = (LinearLayout) findViewById(R.id.s_8);
                                ImageView f8i = (ImageView) findViewById(R.id.sp_8);
                                TextView f8q = (TextView) findViewById(R.id.sq_8);
                                TextView f8q1 = (TextView) findViewById(R.id.st_8);
                                f8.setTag(link);
                                f8q.setText(name);
                                f8q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f8i);


                                break;

                            case 9:
                                LinearLayout f9 = (LinearLayout) findViewById(R.id.s_9);
                                ImageView f9i = (ImageView) findViewById(R.id.sp_9);
                                TextView f9q = (TextView) findViewById(R.id.sq_9);
                                TextView f9q1 = (TextView) findViewById(R.id.st_9);
                                f9.setTag(link);
                                f9q.setText(name);
                                f9q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f9i);


                                break;

                            case 10:
                                LinearLayout f10 = (LinearLayout) findViewById(R.id.s_10);
                                ImageView f10i = (ImageView) findViewById(R.id.sp_10);
                                TextView f10q = (TextView) findViewById(R.id.sq_10);
                                TextView f10q1 = (TextView) findViewById(R.id.st_10);
                                f10.setTag(link);
                                f10q.setText(name);
                                f10q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f10i);


                                break;

                        }
                    }


                } catch (Exception g) {
                }


                try {

                    // Section 4 starts at sliders-bg4 and also ends at the next main-sliders-top1,
                    // filling the c_ slots. A page without sliders-bg4 makes text.substring(-1)
                    // throw, so only these ten slots stay unfilled.
                    String block = text.substring(text.indexOf("sliders-bg4"));
                    int sectionEnd = block.indexOf("main-sliders-top1");
                    block = block.substring(0, sectionEnd);


                    int index = 0;
                    while (block.contains("</noindex></i>")) {
                        String tmp = block.substring(block.indexOf("</noindex></i>"));
                        // The same label rules as section 3: trim, strip bold tags, and "TVRip"
                        // for an empty label.
                        tmp = tmp.substring(14).trim();
                        int labelEnd = tmp.indexOf("</span>");
                        String afterLabel = tmp.substring(labelEnd);
                        tmp = tmp.substring(0, labelEnd);
                        String name = tmp.replace("</b>", "").replace("<b>", "");
                        name = name.trim();
                        if (name.length() == 0)
                            name = "TVRip";

                        afterLabel = afterLabel.substring(afterLabel.indexOf("href=\"http")).substring(6);
                        int linkEnd = afterLabel.indexOf("\"");
                        String afterLink = afterLabel.substring(linkEnd);
                        String link = afterLabel.substring(0, linkEnd);

                        String serial_image = afterLink.substring(afterLink.indexOf("src=\"")).substring(5);
                        int imageEnd = serial_image.indexOf("\"");
                        String afterImage = serial_image.substring(imageEnd);
                        serial_image = serial_image.substring(0, imageEnd);
                        if (serial_image.startsWith("/")) {
                            serial_image = Domen.GET(MainPage.this) + serial_image;
                        }

                        block = afterImage.substring(afterImage.indexOf("alt=")).substring(5);
                        int captionEnd = block.indexOf("\"");
                        String comment = block.substring(0, captionEnd);


                        // Items go to the c_, cp_, cq_ and ct_ views in page order.
                        switch (++index) {
                            case 1:

                                LinearLayout f1 = (LinearLayout) findViewById(R.id.c_1);
                                ImageView f1i = (ImageView) findViewById(R.id.cp_1);
                                TextView f1q = (TextView) findViewById(R.id.cq_1);
                                TextView f1q1 = (TextView) findViewById(R.id.ct_1);
                                f1.setTag(link);
                                f1q.setText(name);
                                f1q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f1i);


                                break;

                            case 2:
                                LinearLayout f2 = (LinearLayout) findViewById(R.id.c_2);
                                ImageView f2i = (ImageView) findViewById(R.id.cp_2);
                                TextView f2q = (TextView) findViewById(R.id.cq_2);
                                TextView f2q1 = (TextView) findViewById(R.id.ct_2);
                                f2.setTag(link);
                                f2q.setText(name);
                                f2q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f2i);


                                break;

                            case 3:
                                LinearLayout f3 = (LinearLayout) findViewById(R.id.c_3);
                                ImageView f3i = (ImageView) findViewById(R.id.cp_3);
                                TextView f3q = (TextView) findViewById(R.id.cq_3);
                                TextView f3q1 = (TextView) findViewById(R.id.ct_3);
                                f3.setTag(link);
                                f3q.setText(name);
                                f3q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f3i);


                                break;


                            case 4:
                                LinearLayout f4 = (LinearLayout) findViewById(R.id.c_4);
                                ImageView f4i = (ImageView) findViewById(R.id.cp_4);
                                TextView f4q = (TextView) findViewById(R.id.cq_4);
                                TextView f4q1 = (TextView) findViewById(R.id.ct_4);
                                f4.setTag(link);
                                f4q.setText(name);
                                f4q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f4i);


                                break;

                            case 5:
                                LinearLayout f5 = (LinearLayout) findViewById(R.id.c_5);
                                ImageView f5i = (ImageView) findViewById(R.id.cp_5);
                                TextView f5q = (TextView) findViewById(R.id.cq_5);
                                TextView f5q1 = (TextView) findViewById(R.id.ct_5);
                                f5.setTag(link);
                                f5q.setText(name);
                                f5q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f5i);


                                break;

                            case 6:
                                LinearLayout f6 = (LinearLayout) findViewById(R.id.c_6);
                                ImageView f6i = (ImageView) findViewById(R.id.cp_6);
                                TextView f6q = (TextView) findViewById(R.id.cq_6);
                                TextView f6q1 = (TextView) findViewById(R.id.ct_6);
                                f6.setTag(link);
                                f6q.setText(name);
                                f6q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f6i);


                                break;

                            case 7:
                                LinearLayout f7 = (LinearLayout) findViewById(R.id.c_7);
                                ImageView f7i = (ImageView) findViewById(R.id.cp_7);
                                TextView f7q = (TextView) findViewById(R.id.cq_7);
                                TextView f7q1 = (TextView) findViewById(R.id.ct_7);
                                f7.setTag(link);
                                f7q.setText(name);
                                f7q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f7i);


                                break;

                            case 8:
                                LinearLayout f8 = (LinearLayout) findViewById(R.id.c_8);
                                ImageView f8i = (ImageView) findViewById(R.id.cp_8);
                                TextView f8q = (TextView) findViewById(R.id.cq_8);
                                TextView f8q1 = (TextView) findViewById(R.id.ct_8);
                                f8.setTag(link);
                                f8q.setText(name);
                                f8q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f8i);


                                break;

                            case 9:
                                LinearLayout f9 = (LinearLayout) findViewById(R.id.c_9);
                                ImageView f9i = (ImageView) findViewById(R.id.cp_9);
                                TextView f9q = (TextView) findViewById(R.id.cq_9);
                                TextView f9q1 = (TextView) findViewById(R.id.ct_9);
                                f9.setTag(link);
                                f9q.setText(name);
                                f9q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f9i);


                                break;

                            // The tenth item is the last one shown for this section. Any further
                            // items in the block are parsed and dropped.
                            case 10:
                                LinearLayout f10 = (LinearLayout) findViewById(R.id.c_10);
                                ImageView f10i = (ImageView) findViewById(R.id.cp_10);
                                TextView f10q = (TextView) findViewById(R.id.cq_10);
                                TextView f10q1 = (TextView) findViewById(R.id.ct_10);
                                f10.setTag(link);
                                f10q.setText(name);
                                f10q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f10i);


                                break;

                        }
                    }


                } catch (Exception g) {
                }

                try {

                    // Section 5 starts at sliders-bg5, ends at the next main-sliders-top1, and
                    // fills the d_ slots with the same label, link, image and caption rules as
                    // sections 3 and 4.
                    String block = text.substring(text.indexOf("sliders-bg5"));
                    int sectionEnd = block.indexOf("main-sliders-top1");
                    block = block.substring(0, sectionEnd);


                    int index = 0;
                    while (block.contains("</noindex></i>")) {
                        String tmp = block.substring(block.indexOf("</noindex></i>"));
                        // As in the other sections, a missing </span>, href, src or alt inside an
                        // item throws, and the catch below keeps whatever d_ slots were filled
                        // before that item.
                        tmp = tmp.substring(14).trim();
                        int labelEnd = tmp.indexOf("</span>");
                        String afterLabel = tmp.substring(labelEnd);
                        tmp = tmp.substring(0, labelEnd);
                        String name = tmp.replace("</b>", "").replace("<b>", "");
                        name = name.trim();
                        if (name.length() == 0)
                            name = "TVRip";

                        afterLabel = afterLabel.substring(afterLabel.indexOf("href=\"http")).substring(6);
                        int linkEnd = afterLabel.indexOf("\"");
                        String afterLink = afterLabel.substring(linkEnd);
                        String link = afterLabel.substring(0, linkEnd);

                        String serial_image = afterLink.substring(afterLink.indexOf("src=\"")).substring(5);
                        int imageEnd = serial_image.indexOf("\"");
                        String afterImage = serial_image.substring(imageEnd);
                        serial_image = serial_image.substring(0, imageEnd);
                        if (serial_image.startsWith("/")) {
                            serial_image = Domen.GET(MainPage.this) + serial_image;
                        }

                        block = afterImage.substring(afterImage.indexOf("alt=")).substring(5);
                        int captionEnd = block.indexOf("\"");
                        String comment = block.substring(0, captionEnd);


                        // The sections are independent of each other. A page missing sliders-bg5
                        // leaves only the d_ slots unfilled.
                        switch (++index) {
                            case 1:

                                LinearLayout f1 = (LinearLayout) findViewById(R.id.d_1);
                                ImageView f1i = (ImageView) findViewById(R.id.dp_1);
                                TextView f1q = (TextView) findViewById(R.id.dq_1);
                                TextView f1q1 = (TextView) findViewById(R.id.dt_1);
                                f1.setTag(link);
                                f1q.setText(name);
                                f1q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f1i);


                                break;

                            case 2:
                                LinearLayout f2 = (LinearLayout) findViewById(R.id.d_2);
                                ImageView f2i = (ImageView) findViewById(R.id.dp_2);
                                TextView f2q = (TextView) findViewById(R.id.dq_2);
                                TextView f2q1 = (TextView) findViewById(R.id.dt_2);
                                f2.setTag(link);
                                f2q.setText(name);
                                f2q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f2i);


                                break;

                            case 3:
                                LinearLayout f3 = (LinearLayout) findViewById(R.id.d_3);
                                ImageView f3i = (ImageView) findViewById(R.id.dp_3);
                                TextView f3q = (TextView) findViewById(R.id.dq_3);
                                TextView f3q1 = (TextView) findViewById(R.id.dt_3);
                                f3.setTag(link);
                                f3q.setText(name);
                                f3q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f3i);


                                break;


                            case 4:
                                LinearLayout f4 = (LinearLayout) findViewById(R.id.d_4);
                                ImageView f4i = (ImageView) findViewById(R.id.dp_4);
                                TextView f4q = (TextView) findViewById(R.id.dq_4);
                                TextView f4q1 = (TextView) findViewById(R.id.dt_4);
                                f4.setTag(link);
                                f4q.setText(name);
                                f4q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f4i);


                                break;

                            case 5:
                                LinearLayout f5 = (LinearLayout) findViewById(R.id.d_5);
                                ImageView f5i = (ImageView) findViewById(R.id.dp_5);
                                TextView f5q = (TextView) findViewById(R.id.dq_5);
                                TextView f5q1 = (TextView) findViewById(R.id.dt_5);
                                f5.setTag(link);
                                f5q.setText(name);
                                f5q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f5i);


                                break;

                            case 6:
                                LinearLayout f6 = (LinearLayout) findViewById(R.id.d_6);
                                ImageView f6i = (ImageView) findViewById(R.id.dp_6);
                                TextView f6q = (TextView) findViewById(R.id.dq_6);
                                TextView f6q1 = (TextView) findViewById(R.id.dt_6);
                                f6.setTag(link);
                                f6q.setText(name);
                                f6q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f6i);


                                break;

                            case 7:
                                LinearLayout f7 = (LinearLayout) findViewById(R.id.d_7);
                                ImageView f7i = (ImageView) findViewById(R.id.dp_7);
                                TextView f7q = (TextView) findViewById(R.id.dq_7);
                                TextView f7q1 = (TextView) findViewById(R.id.dt_7);
                                f7.setTag(link);
                                f7q.setText(name);
                                f7q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f7i);


                                break;

                            case 8:
                                LinearLayout f8 = (LinearLayout) findViewById(R.id.d_8);
                                ImageView f8i = (ImageView) findViewById(R.id.dp_8);
                                TextView f8q = (TextView) findViewById(R.id.dq_8);
                                TextView f8q1 = (TextView) findViewById(R.id.dt_8);
                                f8.setTag(link);
                                f8q.setText(name);
                                f8q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f8i);


                                break;

                            case 9:
                                LinearLayout f9 = (LinearLayout) findViewById(R.id.d_9);
                                ImageView f9i = (ImageView) findViewById(R.id.dp_9);
                                TextView f9q = (TextView) findViewById(R.id.dq_9);
                                TextView f9q1 = (TextView) findViewById(R.id.dt_9);
                                f9.setTag(link);
                                f9q.setText(name);
                                f9q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f9i);


                                break;

                            // Slot ten ends this section's visible items. The loop keeps parsing
                            // until the block holds no further marker.
                            case 10:
                                LinearLayout f10 = (LinearLayout) findViewById(R.id.d_10);
                                ImageView f10i = (ImageView) findViewById(R.id.dp_10);
                                TextView f10q = (TextView) findViewById(R.id.dq_10);
                                TextView f10q1 = (TextView) findViewById(R.id.dt_10);
                                f10.setTag(link);
                                f10q.setText(name);
                                f10q1.setText(comment);
                                Picasso.with(MainPage.this).load(serial_image).error(R.drawable.null_poster).into(f10i);


                                break;

                        }
                    }


                } catch (Exception g) {
                }

            }

        }
    }
}
