/*
 * Builds one ACTION_VIEW intent: an address starting with "http" is opened as a video stream, and
 * anything else is taken as a YouTube id and opened as a watch page.
 */
package ru.talrolor.kino.hd.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Plays a trailer in an outside app. It is given either a YouTube video id (Profile) or the
 * address of a video file (new_profile).
 */
public class TrailerHelper {
    public static void Launch(Activity activity, String trailer, String name) {
        Intent intent;
        if (trailer.startsWith("http")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(trailer), "video/*");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + trailer));
        }
        intent.putExtra(Intent.EXTRA_TITLE, name);
        // The title goes under both the standard extra and a plain "title" key, so players that
        // read either one show it.
        intent.putExtra("title", name);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // When no app can handle the intent, only the title is shown in a toast.
            Toast.makeText(activity, name, Toast.LENGTH_SHORT).show();
        }
    }
}
