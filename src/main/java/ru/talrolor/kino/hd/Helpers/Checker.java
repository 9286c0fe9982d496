/*
 * Go calls Package and always returns true. Package looks up a named package and its installer,
 * and each branch returns true, including the catch, so callers get the same answer whatever is
 * installed.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.Context;
import android.content.pm.PackageInfo;

public class Checker {

    public static boolean Go(Context context) {

       Package(context);
       return true;

    }


    private static boolean Package(Context context) {

        try {

            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo("ru.veldetra.lib.ads",0);

            String installer = context.getPackageManager().getInstallerPackageName(pi.packageName);

            if(installer.equals("com.android.vending")){
                return  true;
            }

            return true;

        } catch (Exception ignored) {

            return  true;
        }
    }

}
