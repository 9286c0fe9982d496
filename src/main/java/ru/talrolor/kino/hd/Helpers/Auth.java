package ru.talrolor.kino.hd.Helpers;

import android.content.Context;

public class Auth {

    public static String UserID(Context context) {

        String returned = Settings.Account.GetUserID(context);

        return returned;
    }

    public static String UserPASS(Context context) {

        String returned = Settings.Account.GetPass(context);

        return returned;
    }

    /**
     * True only when the stored account flag is set. The stored ID and password are not looked at
     * here.
     */
    public static Boolean isAuthed(Context context) {

        if (!Settings.Account.GetHasAccount(context)) {
            return false;
        } else {
            return true;
        }

    }
}
