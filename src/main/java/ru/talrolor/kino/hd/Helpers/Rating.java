/*
 * Downloads the text at the first given URL on a background thread, decoding it as windows-1251,
 * and passes it to delegate on the UI thread. Any failure yields the string "err" instead.
 */
package ru.talrolor.kino.hd.Helpers;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class Rating extends AsyncTask<String, Void, String> {

	/**
	 * Must be set before execute(), since onPostExecute calls it without a null check.
	 */
	public AsyncResponse delegate = null;

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			URL url = new URL(urls[0]);

			InputStreamReader inputStreamReader = new InputStreamReader(
					url.openStream(), "windows-1251");
			BufferedReader in = new BufferedReader(inputStreamReader);

			String inputLine;
			StringBuilder builder = new StringBuilder();
			// readLine drops line endings, so each line gets "\n" back.
			while ((inputLine = in.readLine()) != null)
				builder.append(inputLine + "\n");

			inputStreamReader.close();
			in.close();
			
			return builder.toString();
		} catch (Exception e) {
			this.exception = e;
			return "err";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		delegate.processFinish(result);
	}

	private Exception exception;

}
