/*
 * Runs an asynchronous version check with Ion, but only when NewVersionSettings.Read allows it.
 * The callback compares the server's "version" field with the app's version and opens UpdaterView
 * when the server's number is larger.
 */
package ru.talrolor.kino.hd.Helpers;

import android.app.Activity;
import android.content.Intent;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

import ru.talrolor.kino.hd.Views.UpdaterView;

/**
 * The update check at start: while update checks are on, asks the update server (the one
 * UpdaterView reads) for its version and opens UpdaterView when it is newer than the app's.
 */
public class Updater {
    public static final String SERVER = "http://updates.example/api/khd/version.php?t=1";

    public static class Update {
        public static void Run(final Activity activity) {
            if (!NewVersionSettings.Read(activity)) return;
            // noCache forces a fresh request, so a stored answer cannot hide a newer version.
            Ion.with(activity).load(SERVER).noCache().asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // A network error or a finishing activity ends the check silently, so nothing
                    // starts on a closing screen.
                    if (e != null || activity.isFinishing()) return;
                    try {
                        // Both versions are compared as whole numbers, so 42 against 41 opens
                        // UpdaterView. Text that is not a number ends in the catch and nothing
                        // happens.
                        int server = Integer.parseInt(new JSONObject(result).getString("version"));
                        int app = Integer.parseInt(Settings.Version.current(activity));
                        if (server > app) activity.startActivity(new Intent(activity, UpdaterView.class));
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }
}
