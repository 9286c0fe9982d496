/*
 * Reads and writes whole UTF-8 text files in the app's private files folder, and keeps the watch
 * history as JSON records joined into one text. ReadFile never throws: a failure comes back as
 * text starting with "err", which CheckHistory and WriteHistory test for. WriteHistory puts a new
 * record in front of the text. ReAddHistory first cuts out the existing record for a uri, found by
 * its braces, and then calls WriteHistory, so the latest record is always first. Every change
 * rewrites the whole file.
 */
package ru.talrolor.kino.hd.Helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text files in the app's files folder: the watched marks ("Seeing", "FilmHistory") and the
 * watch history ("history"), whose records History reads as {"name":"..","uri":"..","date":".."},
 * newest first. A read that fails gives a text starting with "err".
 */
public class Storage {
    private static final String HISTORY = "history";

    /** First run: creates the app's empty files. */
    public static void Start(Context context) {
        // Only missing files are written, so content from earlier runs survives each start.
        for (String name : new String[]{"Seeing", "FilmHistory", HISTORY, "favourites"}) {
            File file = new File(context.getFilesDir(), name);
            if (!file.exists()) WriteFile(context, name, "");
        }
    }

    /**
     * true when writing to external storage is allowed; from an activity it asks for the
     * permission when it is missing.
     */
    public static boolean haveStoragePermission(Context context) {
        // Below Android 6 the permission is granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            // The user's answer arrives later through the activity's permission callback with
            // request code 1; this call still returns false.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        return false;
    }

    public static String ReadString(Context context, String name) {
        return ReadFile(context, new File(context.getFilesDir(), name));
    }

    public static String ReadFile(Context context, File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized to the file's length. The loop repeats because read may return
            // fewer bytes than asked for, stops at end of stream, and only the bytes actually read
            // are decoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            in.close();
            return new String(data, 0, off, "UTF-8");
        } catch (Exception e) {
            // The error text starts with "err", which is how callers tell a failed read from file
            // content.
            return "err " + e;
        }
    }

    public static void WriteFile(Context context, String name, String text) {
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (Exception ignored) {
        }
    }

    private static String record(String uri) {
        // Records are matched on the exact quoted text, such as "uri":"u1"; the uri itself is not
        // escaped.
        return "\"uri\":\"" + uri + "\"";
    }

    /** true when the film's address is in the history. */
    public static boolean CheckHistory(Context context, String uri) {
        String history = ReadString(context, HISTORY);
        // A failed read counts as "not in the history".
        return !history.startsWith("err") && history.contains(record(uri));
    }

    /** Moves the film's record to the top of the history, with the time of now. */
    public static void ReAddHistory(Context context, String name, String uri) {
        String history = ReadString(context, HISTORY);
        int at = history.indexOf(record(uri));
        if (at >= 0) {
            // The record's bounds are the last "{" before the match and the first "}" after it.
            // For {"name":"A","uri":"u","date":"d"}{...}, start is 0 and end is the first "}", so
            // only that record is removed.
            int start = history.lastIndexOf("{", at);
            int end = history.indexOf("}", at);
            history = history.substring(0, start) + history.substring(end + 1);
            WriteFile(context, HISTORY, history);
        }
        WriteHistory(context, name, uri);
    }

    /** Puts a record of the film at the top of the history. */
    public static void WriteHistory(Context context, String name, String uri) {
        String history = ReadString(context, HISTORY);
        // A failed read starts a fresh history instead of storing the error text.
        if (history.startsWith("err")) history = "";
        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date());
        // Double quotes in the name become apostrophes so they cannot close the name's string
        // early.
        WriteFile(context, HISTORY, "{\"name\":\"" + name.replace("\"", "'") + "\"," + record(uri)
                + ",\"date\":\"" + date + "\"}" + history);
    }
}
