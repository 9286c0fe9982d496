/*
 * Shows the donate layout, under the dark action-bar theme when the stored theme name contains
 * "Dark" and the app theme otherwise. The theme is set before super.onCreate so it takes effect.
 */
package ru.talrolor.kino.hd.Views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

/**
 * A thank-you page about supporting the app; it takes no payment.
 */
public class Donate extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Settings.Theme.GetTheme(this).contains("Dark")) setTheme(R.style.AppDarkTheme_actionBar);
        else setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        setTitle(R.string.donate_title);
    }
}
