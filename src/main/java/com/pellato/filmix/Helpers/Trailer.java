/*
 * Plays a film trailer from one of three sources chosen in Settings. For source 0, the Filmix
 * method picks a link from the JSON quality list passed in. The KP method looks up a trailer id on
 * Kinopoisk, first scraping the search page for a film id when none is given. The Youtube method
 * searches the YouTube Data API, then asks a converter service for a direct file link. Each
 * network path shows a progress dialog and closes it in the async callback. It then hands the URL
 * to VideoLauncher or shows a not-found toast.
 */
package com.pellato.filmix.Helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talrolor.kino.hd.Extensions.VideoLauncher;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class Trailer {

    public static void Show(Context context, String name, String kp_id, String filmix_trailers){
        // 0 - Filmix, 1 - Кинопоиск, 2 - YouTube
        switch (Settings.TRAILERS_SOURCE.get(context)){
            case 0:
                Filmix(name, filmix_trailers, context);
                break;
            case 1:
                KP(name, kp_id, context);
                break;
            case 2:
                Youtube(name, context);
                break;
        }
    }

    private static void Youtube(final String name, final Context context){
         // The dialog is cancelable, so the callback dismisses it only if it is still showing, and
         // guards that call so a failure never stops the result handling.
         final MaterialDialog md = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .content(R.string.searching_on_youtube)
                .cancelable(true)
                 .show();

        // The name is joined with a Russian phrase asking for the official trailer and
        // URL-encoded; maxResults=1 means only the top hit is used.
        String query = String.format("%s трейлер официальный", name);
        query = URLEncoder.encode(query);
        final String Url = String.format("https://content.googleapis.com/youtube/v3/search?maxResults=1&part=id&q=%s&key=YOUR_API_KEY", query);

        (Ion.with(context).load(Url).noCache().addHeader("X-Requested-With", "XMLHttpRequest")).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                try {
                    if (md.isShowing()) {
                        md.dismiss();
                    }
                } catch (Exception error){
                    error.printStackTrace();
                }
                if (e == null){
                    String json = result.getResult();
                    try{
                        JSONArray items = new JSONObject(json).getJSONArray("items");
                        // An empty items array, or a top hit with no videoId, throws here and
                        // lands in the catch that shows the toast.
                        JSONObject data = items.getJSONObject(0);
                        String ytId = data.getJSONObject("id").getString("videoId");
                        Trailer.YtAsFile(ytId, context, name);
                    } catch (Exception error){
                        Toast.makeText(context, R.string.trailer_not_founded, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, R.string.trailer_not_founded, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void YtAsFile(String ytId, final Context context, final String vname){
        // The response body is treated as the bare video URL and passed unchanged to
        // VideoLauncher.
        String yturl = String.format("https://rus.lostcut.net/youtube/g.php?v=%s&link_only=1", ytId);

        final MaterialDialog md = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .content(R.string.getting_file_from_yt)
                .cancelable(true)
                .show();

        (Ion.with(context)
                .load(yturl)
                .noCache()).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                try {
                    if (md.isShowing()) {
                        md.dismiss();
                    }
                } catch (Exception error){
                    error.printStackTrace();
                }
                if (e == null){
                    String Url = result.getResult();
                    // The cast requires that Show be called with an Activity; any other Context
                    // throws ClassCastException here.
                    VideoLauncher.Launch((Activity)context, Url, vname + " - трейлер", null,"0");
                } else {
                    Toast.makeText(context, R.string.trailer_not_founded, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void KP(final String name, String kp_id, final Context context){

        final MaterialDialog md = new MaterialDialog.Builder(context)
                .progressIndeterminateStyle(true)
                .progress(true, 0)
                .content(R.string.searching_in_kp)
                .cancelable(true)
                .show();
        // With an id the trailers endpoint is queried directly. Without one, the search page is
        // scraped for an id and KP calls itself with it, so there are at most two rounds, each
        // with its own dialog.
        if (kp_id != null){
            Ion.with(context).load("https://widgets.kinopoisk.ru/discovery/api/trailers?params=" + kp_id).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {
                    try {
                        if (md.isShowing()) {
                            md.dismiss();
                        }
                    } catch (Exception error){
                        error.printStackTrace();
                    }
                    if (e == null) {
                        try {
                            JSONObject Json = new JSONObject(result.getResult());
                            // Uses the value under the response's first key, and its "id" becomes
                            // the trailer id in the hd trailer URL; an empty object fails here and
                            // shows the toast.
                            String fname = Json.names().getString(0);
                            Json = Json.getJSONObject(fname);
                            fname = Json.getString("id");
                            fname = String.format("https://www.kinopoisk.ru/gettrailer.php?quality=hd&trailer_id=%s", fname);
                            VideoLauncher.Launch((Activity)context, fname, String.format("%s - трейлер", name), null,"0");
                        } catch (Exception j) {
                            Log.e("kp_trailer", j.getMessage() + "/");
                            Toast.makeText(context, R.string.trailer_not_founded, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.trailer_not_founded, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Ion.with(context).load(String.format("https://www.kinopoisk.ru/index.php?kp_query=%s&what=", URLEncoder.encode(name))).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {
                    try {
                        if (md.isShowing()) {
                            md.dismiss();
                        }
                    } catch (Exception error){
                        error.printStackTrace();
                    }
                    if (e == null) {
                        String k = result.getResult();
                        try {
                            // If the most_wanted marker is absent, indexOf returns -1 and
                            // substring throws, so the toast is shown.
                            k = k.substring(k.indexOf("<div class=\"element most_wanted\">"));
                            k = k.substring(k.indexOf("data-id=\"") + 9);
                            k = k.substring(0, k.indexOf("\""));
                            // The scraped id is never null, so this call takes the direct branch.
                            Trailer.KP(name, k, context);
                        } catch (Exception j) {
                            Toast.makeText(context, R.string.trailer_not_founded, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.trailer_not_founded, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private static void Filmix(String name, String qualities, Context context){
        try {
            // Takes the last entry, which in a list ordered like Decoder's output is the highest
            // quality. An empty array or an unparsable string ends in the toast.
            JSONArray jquals = new JSONArray(qualities);
            String uri = jquals.getJSONObject(jquals.length() - 1).getString("uri");
            VideoLauncher.Launch((Activity)context, uri, name + " - трейлер", null,"0");
        } catch (Exception e){
            Toast.makeText(context, R.string.trailer_not_founded, Toast.LENGTH_SHORT).show();
        }
    }
}
