/*
 * Resolves a file name against the app's private files directory into a File object.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.Context;

import java.io.File;

public class FileManager {
	public static void CreateText(Context c, String file, String text){
		File file_v = new File(c.getFilesDir(), file);
	}
}
