/*
 * Builds the list of video player labels shown to the user and maps the saved choice back to a
 * position in it. GetPlayers starts with a fixed ask-every-time entry, adds the built-in player on
 * ARMv7 devices, then probes PackageManager for each known player package in a fixed order.
 * MXPLAYER_PACKAGE chooses which MX Player package to probe.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;

public class PlayerHelper {
	public static ArrayList<String> GetPlayers(Context c) {
		ArrayList<String> players = new ArrayList<String>();
		try {
			players.add("Всегда спрашивать");
			// Positions of later entries depend on this check: with only VLC installed the list is
			// [ask, built-in, VLC Player] on ARMv7 and [ask, VLC Player] otherwise.
			if (ProcessorHelper.isARMV7()) {
				players.add("Встроенный плеер");
			}
			
			PackageManager pm = c.getPackageManager();

			try {
				// When no MX package is found, MXPLAYER_PACKAGE returns "0", the lookup throws and
				// no MX Player entry is added.
				PackageInfo info = pm
						.getPackageInfo(MXPLAYER_PACKAGE(c), 0);
				if (info != null) {
					players.add("MX Player");
				}
			} catch (Exception e) {
			}
			
			try {
				PackageInfo info = pm.getPackageInfo("org.videolan.vlc", 0);
				if (info != null) {
					players.add("VLC Player");
				}
			} catch (Exception e) {
			}

			try {
				PackageInfo info = pm
						.getPackageInfo("net.gtvbox.videoplayer", 0);
				if (info != null) {
					players.add("ViMu Player");
				}
			} catch (Exception e) {
			}

			try {
				PackageInfo info = pm.getPackageInfo("com.kmplayer", 0);
				if (info != null) {
					players.add("KMPlayer");
				}
			} catch (Exception e) {
			}
			
			try {
				PackageInfo info = pm.getPackageInfo("my.bhul.video.player", 0);
				if (info != null) {
					players.add("321 Player");
				}
			} catch (Exception e) {
			}
			
			try {
				PackageInfo info = pm.getPackageInfo("com.bsplayer.bspandroid.free", 0);
				if (info != null) {
					players.add("BSPlayer");
				}
			} catch (Exception e) {
			}
			
			try {
				PackageInfo info = pm.getPackageInfo("com.clov4r.android.nil.noplug", 0);
				if (info != null) {
					players.add("MoboPlayer");
				}
			} catch (Exception e) {
			}
			
			try {
				PackageInfo info = pm.getPackageInfo("com.gretech.gomplayerko", 0);
				if (info != null) {
					players.add("GOM Player");
				}
			} catch (Exception e) {
			}
			
			try {
				PackageInfo info = pm.getPackageInfo("com.google.android.apps.photos", 0);
				if (info != null) {
					players.add("Google Фото");
				}
			} catch (Exception e) {
			}
			
			try {
				PackageInfo info = pm.getPackageInfo("com.miui.videoplayer", 0);
				if (info != null) {
					players.add("Mi Видео");
				}
			} catch (Exception e) {
			}
			
			try {
				PackageInfo info = pm.getPackageInfo("com.wiseplay", 0);
				if (info != null) {
					players.add("Wiseplay");
				}
			} catch (Exception e) {
			}
			
		} catch (Exception e) {
			Log.e("brrr", e.getMessage());
		}
		return players;
	}

	/**
	 * indexOf gives -1 when the saved label is absent, such as a player removed since it was
	 * chosen; the fallback 1 applies only if reading the setting throws. E.g. saved "VLC Player"
	 * in [ask, built-in, VLC Player] gives 2.
	 */
	public static Integer GetSelectedItem(ArrayList<String> players, Context c) {
		Integer index = 1;
		try{
			 index = players.indexOf(Settings.Player.Get(c));
		} catch(Exception e) {
			index = 1;
		}
		return index;
	}
	
	/**
	 * The ad package is checked last, so it wins when both are installed; "0" is returned when
	 * neither is found.
	 */
	public static String MXPLAYER_PACKAGE(Context c){
		String mx = "0";
		try {
			PackageManager pm = c.getPackageManager();
			
			try {
				PackageInfo info = pm.getPackageInfo(
						"com.mxtech.videoplayer.pro", 0);
				if (info != null) {
					mx = "com.mxtech.videoplayer.pro";
				}
			} catch (Exception e) {
			}
			
			try {
				PackageInfo info = pm
						.getPackageInfo("com.mxtech.videoplayer.ad", 0);
				if (info != null) {
					mx = "com.mxtech.videoplayer.ad";
				}
			} catch (Exception e) {
			}
		} catch(Exception e) {
			Log.e("PLEX", e.getMessage());
		}
		return mx;
	}	
}
