/*
 * Static entry that passes a video address straight to the film downloader of the other package;
 * the title argument is dropped.
 */
package com.pellato.filmix.Helpers;

import android.app.Activity;

import ru.talrolor.kino.hd.Helpers.Download;

/**
 * The download action of VideoLauncher: hands the file to the downloader chosen in the settings.
 */
public class Downloaders {

    /**
     * The title is not needed: the file is named after the last segment of the address.
     */
    public static void Download(Activity activity, String url, String title) {
        Download.Film.Get(activity, url);
    }
}
