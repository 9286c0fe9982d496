/*
 * Builds the cookie string for signed-in requests and tells whether sync is active, reading both
 * from stored Settings.
 */
package com.pellato.filmix.Helpers;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.talrolor.kino.hd.Helpers.Settings;

public class Auth {

    public static String GetCookies(Context context){
        String user_login = Settings.USER_LOGIN.get(context);
        String user_pass = Settings.USER_PASS.get(context);
        String user_hash = Settings.USER_HASH.get(context);
        return String.format("%s; %s; %s; remember_me=1", user_login, user_pass, user_hash);
    }

    @NonNull
    public static Boolean SYNC_STATE(Context context){
        // Sync counts only when a user is stored; otherwise the result is false whatever
        // FILMIX_SYNC holds.
        if (Settings.HAS_USER.get(context)){
            return Settings.FILMIX_SYNC.get(context);
        }
        return false;
    }
}
