/*
 * One static helper that clears the cookie middleware of the default Ion instance for the given
 * context.
 */
package com.pellato.filmix.Helpers;

import android.content.Context;

import com.koushikdutta.ion.Ion;

/**
 * Resets Ion's state between sessions on a site.
 */
public class IonReset {

    /**
     * Empties Ion's cookie store, so the next request starts without the cookies of earlier ones.
     */
    public static void RemoveCookies(Context context) {
        Ion.getDefault(context).getCookieMiddleware().clear();
    }
}
