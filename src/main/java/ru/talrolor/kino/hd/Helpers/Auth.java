/*
 * Reads the stored account user ID and password through Settings.Account, and reports whether an
 * account exists, so callers never read Settings directly.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.Context;

public class Auth {

    public static String UserID(Context context) {

        return Settings.Account.GetUserID(context);
    }

    public static String UserPASS(Context context) {

        return Settings.Account.GetPass(context);
    }

    public static Boolean isAuthed(Context context) {

        // Returns the inverse of the no-account test, which is the same as returning
        // GetHasAccount's value.
        if (!Settings.Account.GetHasAccount(context)) {
            return false;
        } else {
            return true;
        }

    }
}
