package com.pellato.filmix.Helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Package {

    /***
     * ПРоверка приложения. Установлено или нет.
     * @param context Context
     * @param PackageName Id приложения
     * @return Состояние приложения
     */
    public static boolean Check(Context context, String PackageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // Flags 0 asks only for basic info. Any exception, including the one thrown for a
            // package that is not installed, yields false.
            PackageInfo info = pm.getPackageInfo(PackageName, 0);
            app_installed = info != null;
        } catch (Exception e) {
            app_installed = false;
        }
        return app_installed;
    }

}
