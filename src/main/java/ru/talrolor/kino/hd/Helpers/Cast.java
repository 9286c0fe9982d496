/*
 * Detects which known casting or video player apps are installed, checks whether the player saved
 * in Settings.DEFAULT_CAST_PLAYER is among them, and hands a video link to that player. Get builds
 * the list of display names, Has compares the saved name against that list, and Launch maps the
 * same display name back to a package for an ACTION_VIEW intent. Matching is by exact string
 * equality, so the display names in Get, the saved setting and the switch labels in Launch must
 * stay identical.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;

import ru.talrolor.kino.hd.R;

public class Cast {
    /**
     * Each probe sits in its own try. A missing package makes getPackageInfo throw
     * NameNotFoundException, so only that app is skipped. Names are added in the fixed order of
     * the probes, and the list is empty when none is installed.
     */
    public static ArrayList<String> Get(Context us) {

        ArrayList<String> Players = new ArrayList<String>();

        PackageManager pm = us.getPackageManager();
        //проверяем наличие

        try {
            if (pm.getPackageInfo("tv.airwire", 0) != null) {
                Players.add("AirWire");
            }
        } catch (Exception ignored) {}

        try {
            if (pm.getPackageInfo("com.koushikdutta.cast", 0) != null) {
                Players.add("AllCast");
            }
        } catch (Exception ignored) {}

        try {
            if (pm.getPackageInfo("com.tuxera.streambels", 0) != null) {
                Players.add("AllConnect");
            }
        } catch (Exception ignored) {}

        try {
            if (pm.getPackageInfo("com.fs.anycast", 0) != null) {
                Players.add("Any Cast");
            }
        } catch (Exception ignored) {}

        try {
            if (pm.getPackageInfo("com.toxic.apps.chrome", 0) != null) {
                Players.add("All Screen");
            }
        } catch (Exception ignored) {}

        try {
            if (pm.getPackageInfo("com.mega.cast", 0) != null) {
                Players.add("MegaCast");
            }
        } catch (Exception ignored) {}

        try {
            if (pm.getPackageInfo("dkc.video.vcast", 0) != null) {
                Players.add("VEGA Cast");
            }
        } catch (Exception ignored) {}

        try {
            if (pm.getPackageInfo("com.bubblesoft.android.bubbleupnp", 0) != null) {
                Players.add("BubbleUPnP");
            }
        } catch (Exception ignored) {}

        try {
            if (pm.getPackageInfo("de.stefanpledl.localcast", 0) != null) {
                Players.add("LocalCast");
            }
        } catch (Exception ignored) {}

        try {
            if (pm.getPackageInfo("org.videolan.vlc", 0) != null) {
                Players.add("VLC");
            }
        } catch (Exception ignored) {}

        try {
            if (pm.getPackageInfo("com.instantbits.cast.webvideo", 0) != null) {
                Players.add("Web Video Cast");
            }
        } catch (Exception ignored) {}

        return  Players;
    }

    public static boolean Has(Context us) {

        boolean returned = false;

        // The value "no" means no player is chosen, so the scan is skipped and the result stays
        // false.
        if (!Settings.DEFAULT_CAST_PLAYER.get(us).equals("no")) {
            // Get runs again in the loop bound and in each comparison, so every pass queries the
            // package manager anew. The result is true if any entry equals the saved name.
            for (int i = 0; i < Get(us).size(); i ++) {
                if (Settings.DEFAULT_CAST_PLAYER.get(us).equals(Get(us).get(i))) {
                    returned = true;
                }
            }
        }

        return returned;

    }

    public static void Launch(Context us, String Link, String title) {
        try {
            // The title goes under several extra keys so the target player finds it under
            // whichever key it reads.
            Intent cast = new Intent(Intent.ACTION_VIEW);
            cast.setDataAndType(Uri.parse(Link), "video/*");
            cast.putExtra("title", title);
            cast.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            cast.putExtra(android.content.Intent.EXTRA_TITLE, title);
            cast.putExtra(android.content.Intent.EXTRA_TEXT, title);
            cast.putExtra("filename", title);
            cast.putExtra("file", title);
            cast.putExtra("name", title);

            switch (Settings.DEFAULT_CAST_PLAYER.get(us)) {
                case "AirWire":
                    cast.setPackage("tv.airwire");
                    break;
                case "AllCast":
                    cast.setPackage("com.koushikdutta.cast");
                    break;
                case "AllConnect":
                    cast.setPackage("com.tuxera.streambels");
                    break;
                case "Any Cast":
                    cast.setPackage("com.fs.anycast");
                    break;
                case "All Screen":
                    cast.setPackage("com.toxic.apps.chrome");
                    break;
                case "MegaCast":
                    cast.setPackage("com.mega.cast");
                    break;
                case "VEGA Cast":
                    cast.setPackage("dkc.video.vcast");
                    break;
                case "LocalCast":
                    cast.setPackage("de.stefanpledl.localcast");
                    break;
                case "BubbleUPnP":
                    cast.setPackage("com.bubblesoft.android.bubbleupnp");
                    break;
                case "VLC":
                    cast.setPackage("org.videolan.vlc");
                    break;
                case"Web Video Cast":
                    cast.setPackage("com.instantbits.cast.webvideo");
                    break;
            }

            // If no app can handle the intent, startActivity throws and the catch shows the
            // not-found toast. A null saved setting makes the string switch throw and lands in the
            // same toast.
            us.startActivity(cast);
        } catch (Exception ignored) {
            Toast.makeText(us,R.string.cast_player_not_found,Toast.LENGTH_SHORT).show();
        }
    }
}
