/*
 * Sends favourite and watch-later changes for one item to the site's AJAX endpoints, authenticated
 * by the stored cookies. Both methods build a request against the host from Domain.Get. They add
 * the cookie, a User-Agent from AnyHelper.RNDUserAgent and the X-Requested-With header, then
 * enqueue the request on one shared OkHttpClient. Calls return at once, and the outcome is only
 * written to the log from OkHttp's callback thread, so callers get no result.
 */
package com.pellato.filmix.Framework;

import android.content.Context;
import android.util.Log;

import com.pellato.filmix.Helpers.Auth;
import com.pellato.filmix.Helpers.Domain;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.talrolor.kino.hd.Helpers.AnyHelper;

public class Sync {

    private static final String FAVS_API = "%s/engine/ajax/favorites.php?fav_id=%s&action=%s&skin=Filmix&alert=0";
    private static final String WL_API = "%s/engine/ajax/watch_later.php";
    /**
     * A single client serves every call, so its connection pool and dispatcher are shared.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * action and ID are final because the asynchronous callback reads them for its log lines; they
     * fill the query string after the domain.
     */
    public static void Favourites(Context ctx, final String action, final String ID) {
        final Request request = new Request.Builder()
                .url(String.format(FAVS_API, Domain.Get(ctx), ID, action))
                .addHeader("Cookie", Auth.GetCookies(ctx))
                .addHeader("User-Agent", ru.talrolor.kino.hd.Helpers.AnyHelper.RNDUserAgent(ctx))
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("favs_error", "id: "+ID+", action: "+action+", "+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        // string() reads the body and closes it, so this path needs no explicit
                        // close.
                        Log.e("favs", "id: " + ID + ", action: " + action + ", " + response.body().string());
                    } catch (IOException ignored) {
                    }
                }
                else
                {
                    Log.e("favs_error", "id: "+ID+", action: "+action);
                    // The body is never read on this path, so closing the response releases the
                    // connection.
                    response.close();
                }
            }
        });
    }

    public static void WatchLater(Context ctx,final String action, final String ID){
        // Unlike Favourites, this endpoint takes the item ID and the action as a POST form rather
        // than in the URL.
        FormBody formBody = new FormBody.Builder()
                .add("post_id", ID)
                .add("action", action)
                .build();
        final Request request = new Request.Builder()
                .url(String.format(WL_API, Domain.Get(ctx)))
                .addHeader("Cookie", Auth.GetCookies(ctx))
                .addHeader("User-Agent", AnyHelper.RNDUserAgent(ctx))
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .method("POST", RequestBody.create(null, new byte[0]))
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("wl_error", "id: " + ID + ", action: " + action + ", " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        Log.e("wl", "id: " + ID + ", action: " + action + ", " + response.body().string());
                    } catch (IOException ignored) {
                    }
                } else {
                    Log.e("wl_error", "id: "+ID+", action: "+action);
                    response.close();
                }
            }
        });
    }
}
