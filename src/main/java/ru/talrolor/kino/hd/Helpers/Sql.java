/*
 * Keeps the app's saved state in one SQLite file through a single static SQLiteOpenHelper. init
 * must run before any other call, because every method reaches the database through db(). Resume
 * positions and watched episodes live in two keyed tables. The three film lists share one column
 * layout and one FilmList implementation that differs only by table name, and a single-row table
 * holds the last opened page. Every write goes through insertWithOnConflict, so saving the same
 * key again either replaces the row or, for watched episodes, is ignored.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: resume positions of videos, watched episodes, and the local film
 * lists of the Kinosha screens. Callers pass no Context: App hands it one at start (init).
 */
public class Sql {
    /**
     * Null until init runs, so any call made earlier throws a NullPointerException inside db().
     */
    private static SQLiteOpenHelper helper;

    public static void init(Context context) {
        // The application context is used so the helper does not hold on to an activity. onCreate
        // runs only when the file does not exist yet, and with version 1 and an empty onUpgrade,
        // tables added here are not created in a file that already exists.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "kinohd.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE positions (hash TEXT PRIMARY KEY, position TEXT)");
                db.execSQL("CREATE TABLE seasons (id TEXT, season TEXT, episode TEXT, PRIMARY KEY (id, season, episode))");
                // The three lists get identical columns so one FilmList can serve any of them by
                // table name alone.
                for (String list : new String[]{"favourites", "nextlist", "history"}) {
                    db.execSQL("CREATE TABLE " + list + " (id TEXT PRIMARY KEY, link TEXT, poster TEXT, genres TEXT,"
                            + " description TEXT, name TEXT, season TEXT, episode TEXT, source TEXT, added INTEGER)");
                }
                // This table only ever holds one row, because LastItem always writes id 1.
                db.execSQL("CREATE TABLE last_item (id INTEGER PRIMARY KEY, url TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * getWritableDatabase opens or creates the file on the first call, and the helper hands back
     * the same open database after that.
     */
    private static SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * True when the query returns at least one row; the finally block closes the cursor even when
     * moveToFirst throws.
     */
    private static boolean exists(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** The saved resume position of a video (milliseconds), 0 when none. */
    public static int Get(String hash) {
        Cursor c = db().rawQuery("SELECT position FROM positions WHERE hash = ?", new String[]{hash});
        try {
            // Positions are stored as text, parsed as a long and cast to int, so "90000" gives
            // 90000. Text that is not a number ends in the catch and gives 0, the same as a
            // missing row.
            return c.moveToFirst() ? (int) Long.parseLong(c.getString(0)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        } finally {
            c.close();
        }
    }

    /** Saves the resume position of a video. */
    public static void SavePosition(String hash, String position) {
        ContentValues v = new ContentValues();
        v.put("hash", hash);
        v.put("position", position);
        // Replacing on the hash primary key keeps one position per video: the one saved last.
        db().insertWithOnConflict("positions", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Watched episodes of a serial. */
    public static class Seasons {
        public static boolean get(String id, String season, String episode) {
            return exists("SELECT 1 FROM seasons WHERE id = ? AND season = ? AND episode = ?", id, season, episode);
        }

        public static void set(String id, String season, String episode) {
            ContentValues v = new ContentValues();
            v.put("id", id);
            v.put("season", season);
            v.put("episode", episode);
            // Ignoring the conflict leaves an already marked episode untouched, so marking it
            // twice does no harm.
            db().insertWithOnConflict("seasons", null, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** A local film list: rows by film id, newest first. */
    static class FilmList {
        /**
         * The table name is spliced straight into the SQL, so it must be one of the three tables
         * onCreate makes.
         */
        final String table;

        FilmList(String table) {
            this.table = table;
        }

        /**
         * Builds one JSON text per row, newest "added" first, with the description under the key
         * "desc"; season, episode and source are never read here.
         */
        String[] json() {
            Cursor c = db().rawQuery("SELECT name, description, genres, poster, link FROM " + table
                    + " ORDER BY added DESC", null);
            List<String> rows = new ArrayList<>();
            try {
                while (c.moveToNext()) {
                    JSONObject o = new JSONObject();
                    o.put("name", c.getString(0));
                    o.put("desc", c.getString(1));
                    o.put("genres", c.getString(2));
                    o.put("poster", c.getString(3));
                    o.put("link", c.getString(4));
                    rows.add(o.toString());
                }
            } catch (Exception ignored) {
            } finally {
                c.close();
            }
            // An empty table gives null rather than an empty array, so callers must check for
            // null.
            return rows.isEmpty() ? null : rows.toArray(new String[0]);
        }

        boolean exists(String id) {
            return Sql.exists("SELECT 1 FROM " + table + " WHERE id = ?", id);
        }

        void remove(String id) {
            db().delete(table, "id = ?", new String[]{id});
        }

        void set(String id, String link, String poster, String genres, String desc, String name,
                 String season, String episode, String source) {
            ContentValues v = new ContentValues();
            v.put("id", id);
            v.put("link", link);
            v.put("poster", poster);
            v.put("genres", genres);
            v.put("description", desc);
            v.put("name", name);
            v.put("season", season);
            v.put("episode", episode);
            v.put("source", source);
            // This time orders json(), and a re-saved film moves back to the top because the
            // replaced row gets the new time.
            v.put("added", System.currentTimeMillis());
            db().insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** The local lists of the Kinosha film pages. */
    public static class Profile {
        public static class Favourites {
            static final FilmList list = new FilmList("favourites");
            public static String[] json() { return list.json(); }
            public static boolean exists(String id) { return list.exists(id); }
            public static void remove(String id) { list.remove(id); }
            /**
             * Favourites store no season, episode or source.
             */
            public static void set(String id, String link, String poster, String genres, String desc, String name) {
                list.set(id, link, poster, genres, desc, name, null, null, null);
            }
        }

        public static class NextList {
            static final FilmList list = new FilmList("nextlist");
            public static String[] json() { return list.json(); }
            public static boolean exists(String id) { return list.exists(id); }
            public static void remove(String id) { list.remove(id); }
            public static void set(String id, String link, String poster, String genres, String desc, String name) {
                list.set(id, link, poster, genres, desc, name, null, null, null);
            }
        }

        public static class History {
            static final FilmList list = new FilmList("history");
            public static String[] json() { return list.json(); }
            public static boolean exists(String id) { return list.exists(id); }
            public static void remove(String id) { list.remove(id); }
            public static void set(String id, String link, String poster, String genres, String desc, String name,
                                   String season, String episode, String source) {
                list.set(id, link, poster, genres, desc, name, season, episode, source);
            }
        }

        /** The last film page opened. */
        public static class LastItem {
            public static void set(String url) {
                ContentValues v = new ContentValues();
                // The fixed id 1, together with replace, overwrites the single row on every call.
                v.put("id", 1);
                v.put("url", url);
                db().insertWithOnConflict("last_item", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }
}
