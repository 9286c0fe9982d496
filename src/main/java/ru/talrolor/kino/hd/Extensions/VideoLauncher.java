/*
 * Starts playback of a video URL in the way the user's settings choose, and stores the resume
 * position that a player reports back. Launch reads the play action setting. For the
 * external-player action it reads the chosen player name and, for a known name, sends a VIEW
 * intent aimed at that player's package; if that fails it falls back to Ask, which sends an intent
 * with no target package. The other two actions hand the URL and title to casting or downloading.
 * Each player intent carries the position stored under keyHash, read with Sql.Get, and
 * activityResult writes a returned positive position back under that same key.
 */
package ru.talrolor.kino.hd.Extensions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.pellato.filmix.Helpers.Downloaders;

import ru.talrolor.kino.hd.Helpers.Cast;
import ru.talrolor.kino.hd.Helpers.PlayerHelper;
import ru.talrolor.kino.hd.Helpers.ProcessorHelper;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.Helpers.Sql;
import ru.talrolor.kino.hd.R;

/**
 * The class has only static methods and no fields, so calls share no state except what Sql stores.
 */
public class VideoLauncher {

    //Запрашиваем плеер
    public static void Ask(String url, String title, Activity activity, Uri[] videoList, String keyHash) {
        // Builds a VIEW intent with no package set, so the system resolves any installed activity
        // that accepts this URI with a video MIME type. Each player-specific branch of Launch ends
        // up here when its own target cannot be started.
        try {
            Intent videoPlaybackIntent = new Intent(Intent.ACTION_VIEW);
            // Data and type are set in one call because setting them separately with setData or
            // setType clears whichever was set first.
            videoPlaybackIntent.setDataAndType(Uri.parse(url), "video/*");

            // The same title goes under the three standard extras and under several plain keys
            // below, so a player that reads any one of these keys can show it.
            videoPlaybackIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            videoPlaybackIntent.putExtra(Intent.EXTRA_TITLE, title);
            videoPlaybackIntent.putExtra(Intent.EXTRA_TEXT, title);
            videoPlaybackIntent.putExtra("title", title);
            videoPlaybackIntent.putExtra("filename", title);
            videoPlaybackIntent.putExtra("file", title);
            videoPlaybackIntent.putExtra("name", title);
            // The whole list of URIs travels with the intent, so a player that reads video_list
            // can move on to the next item without returning here.
            videoPlaybackIntent.putExtra("video_list", videoList);
            // from_start false is paired with position, so a player that honours both keys resumes
            // at the stored point instead of restarting.
            videoPlaybackIntent.putExtra("from_start", false);
            // The position is looked up by keyHash each time a player is launched, so the value
            // last saved by activityResult is the one sent.
            videoPlaybackIntent.putExtra("position", Sql.Get(keyHash));
            // return_result asks a player that supports the key to hand back an Intent when it
            // closes. Together with startActivityForResult, this lets activityResult receive a
            // position.
            videoPlaybackIntent.putExtra("return_result", true);

            // Request code 0 is used by every startActivityForResult call in this class, so the
            // code alone does not tell which player replied.
            activity.startActivityForResult(videoPlaybackIntent, 0);
        } catch (Exception e) {
            // Reached when no activity can handle the intent, which the start call signals by
            // throwing, or when any earlier step throws, such as the Sql lookup. The user sees a
            // short toast instead of a crash.
            Toast.makeText(activity, R.string.video_player_not_founded, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Routes one playback request by the play action setting: 0 opens an external player, 1 casts
     * and 2 downloads. Any other value matches no case and nothing happens.
     */
    public static void Launch (Activity activity, String url, String title, Uri[] videoList, String keyHash) {
        // The setting is read on every call, so a change takes effect on the next launch without
        // restarting anything.
        switch (Settings.DEFAULT_PLAY_ACTION.get(activity)){
            case 0:
                // The PackageManager is used below only to check whether a given player package is
                // installed before the intent is aimed at it.
                PackageManager pm = activity.getPackageManager();
                // The player setting is compared with equals against fixed display strings, so a
                // name that matches no label launches nothing. A null setting would throw
                // NullPointerException from the string switch, and no try surrounds it here.
                switch (Settings.Player.Get(activity)) {
                    // This label and the one below both go straight to Ask, so the system resolves
                    // the player.
                    case "Всегда спрашивать":
                    Ask(url, title, activity, videoList, keyHash);
                        break;

                    case "Встроенный плеер":
                        // Either result of isARMV7 calls Ask with the same arguments.
                        if (ProcessorHelper.isARMV7()) {
                            Ask(url, title, activity, videoList, keyHash);
                         } else {
                                Ask(url, title, activity, videoList, keyHash);
                        }
                        break;

                    // Unlike the other branches, this player's package name is not a literal. It
                    // comes from PlayerHelper with the activity as input and is read twice, once
                    // for the check and once for setPackage.
                    case "MX Player":

                        try {
                            // getPackageInfo throws NameNotFoundException when the package is not
                            // installed. So the catch, not the null test, is what sends a missing
                            // player to Ask.
                            if (pm.getPackageInfo(PlayerHelper.MXPLAYER_PACKAGE(activity), 0) != null) {
                                Intent vpIntent = new Intent(Intent.ACTION_VIEW);
                                vpIntent.setDataAndType(Uri.parse(url), "video/*");
                                vpIntent.putExtra("title", title);
                                vpIntent.putExtra("video_list", videoList);
                                // setPackage limits resolution to that one package, so the system
                                // cannot hand the video to a different app.
                                vpIntent.setPackage(PlayerHelper.MXPLAYER_PACKAGE(activity));
                                vpIntent.putExtra("return_result", true);
                                vpIntent.putExtra("position", Sql.Get(keyHash));
                                // This branch uses startActivityForResult with return_result, so
                                // the player can send a position back to activityResult.
                                activity.startActivityForResult(vpIntent, 0);
                            }
                        } catch (Exception exception) {

                            // Any exception in the try ends here, whether from the package check
                            // or from starting the activity. Either isARMV7 result falls back to
                            // the untargeted intent from Ask.
                            if (ProcessorHelper.isARMV7()) {
                                Ask(url, title, activity, videoList, keyHash);
                            } else {
                                Ask(url, title, activity, videoList, keyHash);
                            }
                        }

                        break;

                    case "VLC Player":
                        try {
                        // The explicit ComponentName set below overrides the package and sends the
                        // intent to that single activity class. If the class does not exist, the
                        // start call throws and the catch falls back to Ask.
                        if (pm.getPackageInfo("org.videolan.vlc", 0) != null) {
                            Uri videoUri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("org.videolan.vlc");
                            intent.setDataAndType(videoUri, "video/*");
                            intent.putExtra("title", title);
                            intent.putExtra("from_start", false);
                            intent.putExtra("position", Sql.Get(keyHash));
                            intent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            // Started for a result but without the return_result key, so whether a
                            // position comes back depends on the player itself.
                            activity.startActivityForResult(intent, 0);
                        }
                        } catch (Exception exception) {

                            if (ProcessorHelper.isARMV7()) {
                                Ask(url, title, activity, videoList, keyHash);
                            } else {
                                Ask(url, title, activity, videoList, keyHash);
                            }
                        }
                        break;

                    case "ViMu Player":
                        try {
                        if (pm.getPackageInfo("net.gtvbox.videoplayer", 0) != null) {
                            Intent vpIntent = new Intent(Intent.ACTION_VIEW);
                            vpIntent.setDataAndType(Uri.parse(url), "video/*");
                            // This player gets its title and resume flag under its own keys,
                            // forcename and forceresume, instead of the title and from_start keys
                            // used elsewhere.
                            vpIntent.putExtra("forcename", title);
                            vpIntent.putExtra("forceresume", true);
                            vpIntent.setPackage("net.gtvbox.videoplayer");
                            vpIntent.putExtra("position", Sql.Get(keyHash));
                            // Started with startActivity, not startActivityForResult, so no result
                            // reaches the calling activity and this branch never feeds
                            // activityResult. The same holds for every branch below.
                            activity.startActivity(vpIntent);
                        }
                        } catch (Exception exception) {

                            if (ProcessorHelper.isARMV7()) {
                                Ask(url, title, activity, videoList, keyHash);
                            } else {
                                Ask(url, title, activity, videoList, keyHash);
                            }
                        }
                        break;

                    case "KMPlayer":

                        try {
                        // The remaining branches share one pattern, and only the package name
                        // changes. Each checks that the package is installed, sends the full set
                        // of title keys plus the stored position to it, and falls back to Ask on
                        // any exception.
                        if (pm.getPackageInfo("com.kmplayer", 0) != null) {
                            Intent videoPlaybackIntent = new Intent(Intent.ACTION_VIEW);
                            videoPlaybackIntent.setDataAndType(Uri.parse(url), "video/*");

                            videoPlaybackIntent.putExtra("title", title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TITLE, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TEXT, title);
                            videoPlaybackIntent.putExtra("filename", title);
                            videoPlaybackIntent.putExtra("file", title);
                            videoPlaybackIntent.putExtra("name", title);
                            videoPlaybackIntent.setPackage("com.kmplayer");
                            videoPlaybackIntent.putExtra("position", Sql.Get(keyHash));
                            activity.startActivity(videoPlaybackIntent);
                        }
                        } catch (Exception exception) {

                            if (ProcessorHelper.isARMV7()) {
                                Ask(url, title, activity, videoList, keyHash);
                            } else {
                                Ask(url, title, activity, videoList, keyHash);
                            }
                        }
                        break;

                    case "321 Player":

                        try {
                        if (pm.getPackageInfo("my.bhul.video.player", 0) != null) {
                            Intent videoPlaybackIntent = new Intent(Intent.ACTION_VIEW);
                            videoPlaybackIntent.setDataAndType(Uri.parse(url), "video/*");

                            videoPlaybackIntent.putExtra("title", title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TITLE, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TEXT, title);
                            videoPlaybackIntent.putExtra("filename", title);
                            videoPlaybackIntent.putExtra("file", title);
                            videoPlaybackIntent.putExtra("name", title);
                            videoPlaybackIntent.setPackage("my.bhul.video.player");
                            videoPlaybackIntent.putExtra("position", Sql.Get(keyHash));
                            activity.startActivity(videoPlaybackIntent);
                        }
                        } catch (Exception exception) {

                            if (ProcessorHelper.isARMV7()) {
                                Ask(url, title, activity, videoList, keyHash);
                            } else {
                                Ask(url, title, activity, videoList, keyHash);
                            }
                        }
                        break;

                    case "BSPlayer":

                        try {

                        // As in the other branches, the literal package name is used both for the
                        // check and for setPackage, so both places must change together.
                        if (pm.getPackageInfo("com.bsplayer.bspandroid.free", 0) != null) {
                            Intent videoPlaybackIntent = new Intent(Intent.ACTION_VIEW);
                            videoPlaybackIntent.setDataAndType(Uri.parse(url), "video/*");

                            videoPlaybackIntent.putExtra("title", title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TITLE, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TEXT, title);
                            videoPlaybackIntent.putExtra("filename", title);
                            videoPlaybackIntent.putExtra("file", title);
                            videoPlaybackIntent.putExtra("name", title);
                            videoPlaybackIntent.setPackage("com.bsplayer.bspandroid.free");
                            videoPlaybackIntent.putExtra("position", Sql.Get(keyHash));
                            activity.startActivity(videoPlaybackIntent);
                        }
                        } catch (Exception exception) {

                            if (ProcessorHelper.isARMV7()) {
                                Ask(url, title, activity, videoList, keyHash);
                            } else {
                                Ask(url, title, activity, videoList, keyHash);
                            }
                        }
                        break;

                    case "MoboPlayer":

                        try {
                        if (pm.getPackageInfo("com.clov4r.android.nil.noplug", 0) != null) {
                            Intent videoPlaybackIntent = new Intent(Intent.ACTION_VIEW);
                            videoPlaybackIntent.setDataAndType(Uri.parse(url), "video/*");

                            videoPlaybackIntent.putExtra("title", title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TITLE, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TEXT, title);
                            videoPlaybackIntent.putExtra("filename", title);
                            videoPlaybackIntent.putExtra("file", title);
                            videoPlaybackIntent.putExtra("name", title);
                            videoPlaybackIntent.setPackage("com.clov4r.android.nil.noplug");
                            videoPlaybackIntent.putExtra("position", Sql.Get(keyHash));
                            activity.startActivity(videoPlaybackIntent);
                        }
                        } catch (Exception exception) {

                            if (ProcessorHelper.isARMV7()) {
                                Ask(url, title, activity, videoList, keyHash);
                            } else {
                                Ask(url, title, activity, videoList, keyHash);
                            }
                        }
                        break;

                    case "GOM Player":
                        try {
                        if (pm.getPackageInfo("com.gretech.gomplayerko", 0) != null) {
                            Intent videoPlaybackIntent = new Intent(Intent.ACTION_VIEW);
                            videoPlaybackIntent.setDataAndType(Uri.parse(url), "video/*");

                            videoPlaybackIntent.putExtra("title", title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TITLE, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TEXT, title);
                            videoPlaybackIntent.putExtra("filename", title);
                            videoPlaybackIntent.putExtra("file", title);
                            videoPlaybackIntent.putExtra("name", title);
                            videoPlaybackIntent.setPackage("com.gretech.gomplayerko");
                            videoPlaybackIntent.putExtra("position", Sql.Get(keyHash));
                            activity.startActivity(videoPlaybackIntent);
                        }
                        } catch (Exception exception) {

                            if (ProcessorHelper.isARMV7()) {
                                Ask(url, title, activity, videoList, keyHash);
                            } else {
                                Ask(url, title, activity, videoList, keyHash);
                            }
                        }
                        break;

                    case "Google Фото":
                        try {
                        if (pm.getPackageInfo("com.google.android.apps.photos", 0) != null) {
                            Intent videoPlaybackIntent = new Intent(Intent.ACTION_VIEW);
                            videoPlaybackIntent.setDataAndType(Uri.parse(url), "video/*");

                            videoPlaybackIntent.putExtra("title", title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TITLE, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TEXT, title);
                            videoPlaybackIntent.putExtra("filename", title);
                            videoPlaybackIntent.putExtra("file", title);
                            videoPlaybackIntent.putExtra("name", title);
                            videoPlaybackIntent.setPackage("com.google.android.apps.photos");
                            videoPlaybackIntent.putExtra("position", Sql.Get(keyHash));
                            activity.startActivity(videoPlaybackIntent);
                        }
                        } catch (Exception exception) {

                            if (ProcessorHelper.isARMV7()) {
                                Ask(url, title, activity, videoList, keyHash);
                            } else {
                                Ask(url, title, activity, videoList, keyHash);
                            }
                        }
                        break;

                    case "Mi Видео":
                        try {
                        if (pm.getPackageInfo("com.miui.videoplayer", 0) != null) {
                            Intent videoPlaybackIntent = new Intent(Intent.ACTION_VIEW);
                            videoPlaybackIntent.setDataAndType(Uri.parse(url), "video/*");

                            videoPlaybackIntent.putExtra("title", title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TITLE, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TEXT, title);
                            videoPlaybackIntent.putExtra("filename", title);
                            videoPlaybackIntent.putExtra("file", title);
                            videoPlaybackIntent.putExtra("name", title);
                            videoPlaybackIntent.setPackage("com.miui.videoplayer");
                            videoPlaybackIntent.putExtra("position", Sql.Get(keyHash));
                            activity.startActivity(videoPlaybackIntent);
                        }
                        } catch (Exception exception) {

                            if (ProcessorHelper.isARMV7()) {
                                Ask(url, title, activity, videoList, keyHash);
                            } else {
                                Ask(url, title, activity, videoList, keyHash);
                            }
                        }
                        break;

                    case "Wiseplay":
                        try {
                        if (pm.getPackageInfo("com.wiseplay", 0) != null) {
                            Intent videoPlaybackIntent = new Intent(Intent.ACTION_VIEW);
                            videoPlaybackIntent.setDataAndType(Uri.parse(url), "video/*");

                            videoPlaybackIntent.putExtra("title", title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TITLE, title);
                            videoPlaybackIntent.putExtra(Intent.EXTRA_TEXT, title);
                            videoPlaybackIntent.putExtra("filename", title);
                            videoPlaybackIntent.putExtra("file", title);
                            videoPlaybackIntent.putExtra("name", title);
                            videoPlaybackIntent.setPackage("com.wiseplay");
                            videoPlaybackIntent.putExtra("position", Sql.Get(keyHash));
                            activity.startActivity(videoPlaybackIntent);
                        }
                        } catch (Exception exception) {

                            if (ProcessorHelper.isARMV7()) {
                                Ask(url, title, activity, videoList, keyHash);
                            } else {
                                Ask(url, title, activity, videoList, keyHash);
                            }
                        }
                        break;
                }
                // Ends case 0 so that control does not fall through into the casting case.
                break;

            case 1:
                // Casting receives only the URL and title. The video list and the resume position
                // are not passed on.
                Cast.Launch(activity, url, title);
                break;

            case 2:
                // A download receives only the URL and title. The video list and the resume
                // position are not used.
                Downloaders.Download(activity, url, title);
                break;
        }
    }
    /**
     * Reads the Intent a player returns and saves its playback position under keyHash, the same
     * key that Ask and Launch read with Sql.Get. It must receive the keyHash of the video that was
     * launched, or the position is stored against another entry.
     */
    public static void activityResult(int requestCode, int resultCode, Intent data, String keyHash) {
        //Перезаписываем данные о положении перемотке
        try {
            // Bundle.getInt returns 0 when the key is missing or holds a value of another type, so
            // a player that sends no int position produces "0", which the check below skips. If
            // data or its extras are null, the dereference throws and the empty catch abandons
            // only this block.
            String position = Integer.toString(data.getExtras().getInt("position"));
            // Only positive values are saved. For example, a returned 125000 is stored as
            // "125000", while 0 leaves the earlier saved position in place.
            if (data.getExtras().getInt("position") > 0) {
                Sql.SavePosition(keyHash, position);
            }

        } catch (Exception ignored) {}

        // This block does not depend on the one above, so a failure there does not stop it. It
        // reads a long value under a different key name.
        try {

            // Long.toString keeps the full value. For example, 5400000 ms becomes the string
            // "5400000" before it is passed to Sql.SavePosition.
            String position = Long.toString(data.getExtras().getLong("extra_position"));
            // A missing key gives getLong's default of 0, and nothing is saved. If both keys hold
            // positive values, SavePosition runs twice for the same keyHash, and this call comes
            // second.
            if (data.getExtras().getLong("extra_position") > 0) {
                Sql.SavePosition(keyHash, position);
            }

        } catch (Exception ignored) {}
    }
}
