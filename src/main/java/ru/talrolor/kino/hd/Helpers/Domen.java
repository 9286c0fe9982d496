/*
 * Reads the stored main-site root under the key "domain" and falls back to a built-in address when
 * none is stored.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.Context;

/**
 * The main site's root address (scheme and host, no trailing slash), from the settings.
 */
public class Domen {
    public static String GET(Context context) {
        return Settings.str(context, "domain", "http://kinokong.cc");
    }
}
