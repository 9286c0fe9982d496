/*
 * Builds the preferences screen from res/xml/settings.xml, choosing a dark or light device theme
 * from the stored theme first. It fills the cast-player list at run time from Cast.Get. It also
 * keeps the update-check box in step with NewVersionSettings, reading that value into the box and
 * writing every change back to it.
 */
package ru.talrolor.kino.hd;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;
import java.util.List;

import ru.talrolor.kino.hd.Helpers.Cast;
import ru.talrolor.kino.hd.Helpers.NewVersionSettings;

/**
 * The settings screen: writes the values Helpers.Settings reads (keys in res/xml/settings.xml),
 * and the update check of NewVersionSettings. Screens read them when they open.
 */
public class Settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate for the theme to apply to the window; any
        // stored theme name containing "Dark" selects the dark one.
        if (ru.talrolor.kino.hd.Helpers.Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(android.R.style.Theme_DeviceDefault);
        } else {
            setTheme(android.R.style.Theme_DeviceDefault_Light);
        }
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        addPreferencesFromResource(R.xml.settings);

        // The cast apps are the installed ones that Cast knows, by the names Cast compares.
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        // Entry 0 is always the ask entry, with value "no", and each installed app follows with
        // its label as its value. This keeps names and values aligned index for index.
        names.add(getString(R.string.set_cast_ask));
        values.add("no");
        for (Object name : Cast.Get(this)) {
            names.add(name.toString());
            values.add(name.toString());
        }
        ListPreference cast = (ListPreference) findPreference("cast_player");
        cast.setEntries(names.toArray(new CharSequence[0]));
        cast.setEntryValues(values.toArray(new CharSequence[0]));

        CheckBoxPreference updates = (CheckBoxPreference) findPreference("check_updates");
        // The box starts from NewVersionSettings' value; returning true below lets the preference
        // also keep the new state.
        updates.setChecked(NewVersionSettings.Read(this));
        updates.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                NewVersionSettings.Write(Settings.this, (Boolean) value);
                return true;
            }
        });
    }
}
