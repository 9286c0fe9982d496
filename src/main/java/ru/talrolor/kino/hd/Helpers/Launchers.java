/*
 * Opens external screens for a title. Moonwalk starts an explicit activity in the
 * ru.veldetra.lib.mw package with url, name and a theme flag, and Torrent starts the library's
 * Search activity with a query, type and the same flag. checkMW and checkTorrent report whether
 * each package is installed by asking PackageManager and treating any exception as absent.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import ru.veldetra.lib.torrents.gui.Search;

public class Launchers {
	public static void Moonwalk(Context c, String url, String name) {
		// Light is the default: only a theme name containing "Dark" but not "White" gives false,
		// since "White" is tested first.
		Boolean isWhite = true;
		if (Settings.Theme.GetTheme(c).contains("White")) {
			isWhite = true;
		} else if (Settings.Theme.GetTheme(c).contains("Dark")) {
			isWhite = false;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage("ru.veldetra.lib.mw");
		intent.setComponent(new ComponentName("ru.veldetra.lib.mw",
				"ru.veldetra.lib.mw.gui.Moonwalk"));
		intent.putExtra("u", url);
		intent.putExtra("t", isWhite);
		intent.putExtra("n", name);
		c.startActivity(intent);
	}

	public static void Torrent(Context c, String query, String type) {
		Boolean isWhite = true;
		if (Settings.Theme.GetTheme(c).contains("White")) {
			isWhite = true;
		} else if (Settings.Theme.GetTheme(c).contains("Dark")) {
			isWhite = false;
		}
		
		Intent intent = new Intent(c, Search.class);
		intent.putExtra("q", query);
		intent.putExtra("t", isWhite);
		intent.putExtra("type", type);
		c.startActivity(intent);
	}

	public static boolean checkMW(Context c) {
		boolean app_installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed; the
			// empty catch turns that into false.
			PackageInfo info = c.getPackageManager().getPackageInfo(
					"ru.veldetra.lib.mw", 0);
			if (info != null) {
				app_installed = true;
			}
		} catch (Exception e) {
		}
		return app_installed;
	}

	public static boolean checkTorrent(Context c) {
		boolean app_installed = false;
		try {
			PackageInfo info = c.getPackageManager().getPackageInfo(
					"ru.veldetra.lib.torrents", 0);
			if (info != null) {
				app_installed = true;
			}
		} catch (Exception e) {
		}
		return app_installed;
	}
}
