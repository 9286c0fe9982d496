/*
 * Starts a torrent file download through the system DownloadManager into a folder under the public
 * Download directory, once write-storage permission is held. Without it, Torrent asks for the
 * permission, shows a toast and returns without downloading; nothing is retried, so Torrent must
 * be called again after the user accepts.
 */
package ru.veldetra.lib.torrents.Helpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import java.io.File;

import ru.talrolor.kino.hd.R;

public class Download {
    /**
     * Begins with a slash because it is appended directly to the directory path and to the
     * destination subpath.
     */
    private final static String PATH = "/PellaTo/Torrents";

    /**
     * filename is used both as the notification title and as the last segment of the saved file's
     * path.
     */
    public static void Torrent(String uri, Activity activity, String filename) {

        if (isStoragePermissionGranted(activity)) {
            // The same PATH is made under the public Download directory here and passed below, so
            // both name one folder (since Android 10 a public directory must be a standard one).
            File destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + PATH);
            // The result of mkdirs is ignored, so a folder that cannot be made only shows up when
            // the download fails.
            if (!destinationDir.exists())
                destinationDir.mkdirs();

            final DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(filename)
                    .setDescription(activity.getString(R.string.downloading_torrent))
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, PATH + "/" + filename);
            // The download id that enqueue returns is discarded, so completion is not tracked
            // here.
            dm.enqueue(request);
        }
    }

    public static boolean isStoragePermissionGranted(Activity activity) {
        // Below API 23 storage permission is granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request code 1; the user's answer arrives later in the activity's
                // onRequestPermissionsResult, while this call returns false at once.
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                Toast.makeText(activity, R.string.accept_request_and_retry, Toast.LENGTH_LONG).show();
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
}
