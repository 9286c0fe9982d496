/*
 * Keeps two watched lists as pipe-delimited strings in Storage: one under key "Seeing" and, in the
 * nested Profile class, one under "FilmHistory". Set prepends the last path segment of a url
 * wrapped in "|" marks. Get reads the same key and reports whether that segment is present. Each
 * call reads the whole stored string, so nothing is kept in memory.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.Context;

public class FileExt {
	public static Boolean Get(Context c, String url) {
		boolean seen = false;
		String watchedIds = Storage.ReadString(c, "Seeing");

		// Takes everything after the last "/", e.g. ".../film/123," gives "/123," then "123," and
		// finally "123"; a url with no "/" makes substring(-1) throw.
		String url_file = url.substring(url.lastIndexOf("/"));
		url_file = url_file.substring(1);
		if (url_file.endsWith(","))
			url_file = url_file.substring(0, url_file.length() - 1);

		// Set stores each id between "|" marks, as the url's last segment (a trailing comma kept),
		// so a whole id is matched with its marks, with or without that comma.
		if (watchedIds.contains("|" + url_file + "|") || watchedIds.contains("|" + url_file + ",|")) {
			seen = true;
		}
		return seen;
	}
	
	public static void Set(Context c, String url) {
		String old = Storage.ReadString(c, "Seeing");
		// An empty value or one starting with "err" is dropped, so the new entry is stored alone;
		// otherwise it goes in front, e.g. url ".../34" with old "|12|" stores "|34||12|".
		if (old.startsWith("err") || old.length() == 0){
			old = "";
			Storage.WriteFile(c, "Seeing", "|"+url.substring(url.lastIndexOf("/")).substring(1) + "|"+old);
		} else {
			Storage.WriteFile(c, "Seeing", "|"+url.substring(url.lastIndexOf("/")).substring(1) + "|"+old);
		}

	}
	
	/**
	 * Same lookup and prepend logic as the outer class, but on the separate "FilmHistory" key.
	 */
	public static class Profile {
		public static Boolean Get(Context c, String url) {
			boolean seen = false;
			String watchedIds = Storage.ReadString(c, "FilmHistory");

			String url_file = url.substring(url.lastIndexOf("/"));
			url_file = url_file.substring(1);
			if (url_file.endsWith(","))
				url_file = url_file.substring(0, url_file.length() - 1);

			if (watchedIds.contains("|" + url_file + "|") || watchedIds.contains("|" + url_file + ",|")) {
				seen = true;
			}
			return seen;
		}

		public static void Set(Context c, String url) {
			String old = Storage.ReadString(c, "FilmHistory");
			if (old.startsWith("err") || old.length() == 0){
				old = "";
				Storage.WriteFile(c, "FilmHistory", "|"+url.substring(url.lastIndexOf("/")).substring(1) + "|"+old);
			} else {
				Storage.WriteFile(c, "FilmHistory", "|"+url.substring(url.lastIndexOf("/")).substring(1) + "|"+old);
			}
		}	
	}
}
