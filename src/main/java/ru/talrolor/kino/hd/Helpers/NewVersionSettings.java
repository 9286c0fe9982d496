/*
 * Stores a first-run flag and a check-for-update switch as booleans in the private "Global"
 * SharedPreferences file, with keys taken from string resources.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import ru.talrolor.kino.hd.R;

public class NewVersionSettings {
	public static Boolean IsFirstRun(Context context) {
		// A missing flag reads as false, so the first call marks the run, sets the update check to
		// true and returns true; every later call returns false.
		if (!context.getSharedPreferences("Global", context.MODE_PRIVATE)
				.getBoolean(context.getString(R.string.is_first_run), false)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"Global", context.MODE_PRIVATE).edit();
			editor.putBoolean(context.getString(R.string.is_first_run),
					true);
			editor.commit();
			
			//write def
			Write(context, true);
			return true;
		} else {
			return false;
		}
	}

	public static Boolean Read(Context context) {
		return context.getSharedPreferences("Global", context.MODE_PRIVATE)
				.getBoolean(context.getString(R.string.setting_check_for_update), true);
	}

	public static void Write(Context context, Boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"Global", context.MODE_PRIVATE).edit();
		editor.putBoolean(
				context.getString(R.string.setting_check_for_update), value);

		editor.commit();
	}
}
