/*
 * Activity listing two helper apps, each with a label saying whether Launchers finds it installed
 * and a button that opens its store page. The state is refreshed in onResume rather than onCreate,
 * so coming back from the store after an install updates the labels.
 */
package ru.talrolor.kino.hd.Extensions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.talrolor.kino.hd.Helpers.Launchers;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

/**
 * The plugin apps the app can hand work to (the Moonwalk player and the torrent search), whether
 * each is installed, and its market page.
 */
public class Plugins extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Themed like the other screens: set before super.onCreate, and any value without "Dark"
        // is light.
        if (Settings.Theme.GetTheme(this).contains("Dark")) setTheme(R.style.AppDarkTheme_actionBar);
        else setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugins);
        setTitle(R.string.plugins_title);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, not only on creation.
        super.onResume();
        show(Launchers.checkMW(this), R.id.plugin_mw_state, R.id.plugin_mw_btn);
        show(Launchers.checkTorrent(this), R.id.plugin_torrent_state, R.id.plugin_torrent_btn);
    }

    /**
     * Both labels follow one check; the button opens the store page either way, and only its text
     * changes.
     */
    private void show(boolean installed, int state, int button) {
        ((TextView) findViewById(state)).setText(installed ? R.string.plugin_installed : R.string.plugin_not_installed);
        ((Button) findViewById(button)).setText(installed ? R.string.plugin_open_market : R.string.plugin_install);
    }

    private void market(String id) {
        try {
            // The market scheme opens an installed store app; when none handles it,
            // ActivityNotFoundException sends the same package id to the store's web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public void on_mw_click(View view) {
        market("ru.veldetra.lib.mw");
    }

    public void on_torrent_click(View view) {
        market("ru.veldetra.lib.torrents");
    }
}
