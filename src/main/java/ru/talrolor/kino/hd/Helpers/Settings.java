/*
 * Thin static accessors over the default SharedPreferences. Five package-private helpers read and
 * write strings and booleans and parse numbers, and each nested class binds one key to its
 * default. Every write uses apply, so it is stored in the background but seen at once by reads in
 * the same process. A key here that differs from the settings screen's key makes its getter return
 * the default every time.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings, one nested class per value, kept in the default SharedPreferences
 * that the settings screen (ru.talrolor.kino.hd.Settings) writes. List values are stored as the
 * very strings the screens switch on; numbers chosen on the settings screen are stored as text.
 */
public class Settings {

    /**
     * Every accessor goes through here, so all values share one preferences file.
     */
    static SharedPreferences prefs(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * The default is returned only when the key is absent; a stored empty string comes back as it
     * is.
     */
    static String str(Context c, String key, String def) {
        return prefs(c).getString(key, def);
    }

    /**
     * apply writes in the background, and a read right after still sees the new value in memory.
     */
    static void put(Context c, String key, String value) {
        prefs(c).edit().putString(key, value).apply();
    }

    /**
     * A key stored with another type makes getBoolean throw ClassCastException rather than return
     * def.
     */
    static boolean bool(Context c, String key, boolean def) {
        return prefs(c).getBoolean(key, def);
    }

    static void put(Context c, String key, boolean value) {
        prefs(c).edit().putBoolean(key, value).apply();
    }

    /**
     * Numbers are stored as text and parsed here: "2" gives 2, an absent key parses the default's
     * own text, and text such as "" or "abc" returns def.
     */
    static int num(Context c, String key, int def) {
        try {
            return Integer.parseInt(str(c, key, Integer.toString(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "White" or "Dark". */
    public static class Theme {
        /**
         * Callers test with contains, so any value holding "White" or "Dark" works.
         */
        public static String GetTheme(Context c) { return str(c, "theme", "White"); }
    }

    /** "0" ask, "1" default quality, "2" high quality. */
    public static class Quality {
        /**
         * Kept as a string, so a comparison with a number never matches it.
         */
        public static String GetQuality(Context c) { return str(c, "quality", "1"); }
    }

    /** The main site's (DLE) account: its cookies dle_user_id and dle_password, and the name. */
    public static class Account {
        /**
         * The flag defaults to false and the name, pass and user id to "", so a fresh install
         * reads as having no account.
         */
        public static boolean GetHasAccount(Context c) { return bool(c, "account_has", false); }
        public static void SetHasAccount(Context c, boolean v) { put(c, "account_has", v); }
        public static String GetName(Context c) { return str(c, "account_name", ""); }
        public static void SetName(Context c, String v) { put(c, "account_name", v); }
        public static String GetPass(Context c) { return str(c, "account_pass", ""); }
        public static void SetPass(Context c, String v) { put(c, "account_pass", v); }
        public static String GetUserID(Context c) { return str(c, "account_user_id", ""); }
        public static void SetUserID(Context c, String v) { put(c, "account_user_id", v); }
    }

    /** true hides CAMRip items in the lists. */
    public static class CAMRIP_SETTINGS {
        public static boolean get(Context c) { return bool(c, "camrip", false); }
    }

    /** true shows no pictures in the lists. */
    public static class DISABLE_IMAGES {
        public static boolean get(Context c) { return bool(c, "disable_images", false); }
    }

    /** 0 the toolbar's SearchView, 1 the MaterialSearch screen. */
    public static class DEFAULT_SEARCH_TYPE {
        /**
         * Parsed by num, so a stored "1" gives 1 and anything unparsable gives 0.
         */
        public static int get(Context c) { return num(c, "search_type", 0); }
    }

    /** What a source does with a video link: 0 play, 1 cast, 2 download. */
    public static class DEFAULT_PLAY_ACTION {
        /**
         * Stored with putInt rather than as text, so it has to be read with getInt, as here, and
         * not through num.
         */
        public static int get(Context c) { return prefs(c).getInt("play_action", 0); }
        public static void set(Context c, int v) { prefs(c).edit().putInt("play_action", v).apply(); }
    }

    /** The same stored value as DEFAULT_PLAY_ACTION under its older name: true cast (1), false play (0). */
    public static class DEFAULT_VIDEO_LAUNCH_TYPE {
        /**
         * Writes through DEFAULT_PLAY_ACTION, so there is no separate key and the two names always
         * agree.
         */
        public static void set(Context c, boolean cast) { DEFAULT_PLAY_ACTION.set(c, cast ? 1 : 0); }
    }

    /** The display name of the cast app (see Cast.Get), "no" when none was chosen. */
    public static class DEFAULT_CAST_PLAYER {
        /**
         * "no" is the marker for no app chosen.
         */
        public static String get(Context c) { return str(c, "cast_player", "no"); }
        public static void set(Context c, String v) { put(c, "cast_player", v); }
    }

    /** One of the player names VideoLauncher switches on. */
    public static class Player {
        /**
         * Compared as text, so the stored value must match one of those names exactly; the default
         * is one of them.
         */
        public static String Get(Context c) { return str(c, "player", "Всегда спрашивать"); }
    }

    /** One of the source names Profile and new_profile switch on. */
    public static class VIDEO_SOURCES_DEFAULT {
        public static String get(Context c) { return str(c, "video_source", "Всегда спрашивать"); }
    }

    /** "Таблица" or "Сетка". */
    public static class DEFAULT_NEW_LIST_TYPE {
        /**
         * Compared as text, so only the two exact names are meaningful.
         */
        public static String get(Context c) { return str(c, "list_type", "Таблица"); }
    }

    /** 0 Filmix, 1 Кинопоиск, 2 YouTube. */
    public static class TRAILERS_SOURCE {
        /**
         * Parsed by num, so a missing or unparsable value falls back to 0.
         */
        public static int get(Context c) { return num(c, "trailers_source", 0); }
    }

    /** "0" the system's DownloadManager, "1" DVGet, "2" ADM. */
    public static class DownloadMaster {
        /**
         * Kept as text, defaulting to "0".
         */
        public static String GetDownloader(Context c) { return str(c, "downloader", "0"); }
        public static void SetDownloader(Context c, String v) { put(c, "downloader", v); }
    }

    /** The catalogue's sort field ([0]) and direction ([1]), as the site's sort form names them. */
    public static class Sorting {
        /**
         * Builds a fresh list on each call, with defaults "date" and "desc". Only the field has a
         * setter, so the direction keeps its stored or default value.
         */
        public static List<String> Get(Context c) {
            List<String> list = new ArrayList<>();
            list.add(str(c, "sort_field", "date"));
            list.add(str(c, "sort_direction", "desc"));
            return list;
        }

        public static void Set(Context c, String field) { put(c, "sort_field", field); }
    }

    /** The address of the last film opened, "0" when none. */
    public static class Last {
        /**
         * "0" is the marker for no film opened yet.
         */
        public static String Get(Context c) { return str(c, "last", "0"); }
        public static void Set(Context c, String v) { put(c, "last", v); }
    }

    /** The version (versionName without dots) whose "updated" message was shown. */
    public static class Version {
        /**
         * Compares the stored text with versionName minus its dots, so "1.1.6" becomes "116". On a
         * fresh install the stored "0" differs and isNew is true, but if the package lookup fails,
         * current also gives "0" and the answer is false.
         */
        public static boolean isNew(Context c) {
            return !str(c, "version", "0").equals(current(c));
        }

        /**
         * Only the dotless form that current returns ends isNew; any other form keeps it true.
         */
        public static void Set(Context c, String v) { put(c, "version", v); }

        static String current(Context c) {
            try {
                return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName.replace(".", "");
            } catch (Exception e) {
                return "0";
            }
        }
    }

    /** Set once Helpers.Modifier's migration has run. */
    public static class Modifier {
        /**
         * Nothing here clears the flag, so once set it stays set for the installation.
         */
        public static boolean get(Context c) { return bool(c, "modified", false); }
        public static void set(Context c) { put(c, "modified", true); }
    }

    /** true hides the drawer's donate item. */
    public static class DonateBtn {
        public static boolean get(Context c) { return bool(c, "donate_hidden", false); }
    }

    /** true shows the site's news count on the home page. */
    public static class NewsCount {
        public static boolean Get(Context c) { return bool(c, "news_count", false); }
    }

    /**
     * Root address with no trailing slash, the form the Modifier migration leaves; set stores a
     * replacement address.
     */
    public static class DEFAULT_FILMIX_DOMAIN {
        public static String get(Context c) { return str(c, "filmix_domain", "http://filmix.me"); }
        public static void set(Context c, String v) { put(c, "filmix_domain", v); }
    }

    public static class DEFAULT_ONLAINFILM_DOMAIN {
        public static String get(Context c) { return str(c, "onlainfilm_domain", "http://onlainfilm.club"); }
    }

    public static class DEFAULT_ZONA_DOMAIN {
        public static String get(Context c) { return str(c, "zona_domain", "http://zona.mobi"); }
    }

    /** true lets the Filmix domain check run at start. */
    public static class DOMAIN_CHECK {
        /**
         * Defaults to true, unlike the other flags, so a fresh install runs the check.
         */
        public static boolean get(Context c) { return bool(c, "domain_check", true); }
    }

    /** The Filmix domain the last domain check switched to. */
    public static class LAST_DOMAIN {
        public static void set(Context c, String v) { put(c, "last_domain", v); }
    }

    /** The Filmix account: three cookies ("name=value" each), given on the settings screen. */
    public static class USER_LOGIN {
        public static String get(Context c) { return str(c, "filmix_login", ""); }
    }

    public static class USER_PASS {
        public static String get(Context c) { return str(c, "filmix_pass", ""); }
    }

    public static class USER_HASH {
        public static String get(Context c) { return str(c, "filmix_hash", ""); }
    }

    /** A Filmix account is stored when its login cookie is given. */
    public static class HAS_USER {
        /**
         * Only the login cookie is checked; pass and hash may still be empty.
         */
        public static boolean get(Context c) { return USER_LOGIN.get(c).length() > 0; }
    }

    /** true keeps the local lists in sync with the Filmix account. */
    public static class FILMIX_SYNC {
        /**
         * The boxed Boolean comes from a primitive, so unboxing it never meets null.
         */
        public static Boolean get(Context c) { return bool(c, "filmix_sync", false); }
    }
}
