/*
 * Strips trailing slashes from the four stored site addresses in one editor pass.
 * Settings.Modifier holds the flag that marks the migration as done.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one-time settings migration of version 1.1.6: the site addresses are now kept without a
 * trailing slash (every caller appends paths that start with "/"), so stored ones lose it.
 */
public class Modifier {
    public static class Settings {
        public static void Update(Context context) {
            // Reads through Settings.prefs, the same default preferences the getters use.
            SharedPreferences prefs = ru.talrolor.kino.hd.Helpers.Settings.prefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : new String[]{"domain", "filmix_domain", "onlainfilm_domain", "zona_domain"}) {
                String value = prefs.getString(key, null);
                if (value != null && value.endsWith("/")) {
                    editor.putString(key, value.replaceAll("/+$", ""));
                }
            }
            // One apply writes all changes together; running it again changes nothing, since
            // trimmed values no longer end with "/".
            editor.apply();
        }
    }
}
