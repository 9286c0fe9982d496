/*
 * Provides an init entry point taking an Activity; its body does nothing.
 */
package ru.talrolor.kino.hd.Helpers;

import android.app.Activity;

public class Analyzer {
    public static void init(Activity context) {
    }
}
