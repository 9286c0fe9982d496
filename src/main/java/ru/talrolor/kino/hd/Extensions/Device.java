/*
 * Writes a random UUID under "device_id" in the default preferences on the first call. Later calls
 * find the key and change nothing, so the id stays the same for the installation.
 */
package ru.talrolor.kino.hd.Extensions;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Registers this installation once: it gets a random id, kept in the settings.
 */
public class Device {
    public static void Register(Activity activity) {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!prefs.contains("device_id")) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).apply();
        }
    }
}
