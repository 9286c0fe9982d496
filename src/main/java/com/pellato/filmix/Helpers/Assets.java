package com.pellato.filmix.Helpers;

import android.app.Activity;
import android.support.annotation.Nullable;

import java.io.InputStream;

public class Assets {

    public static String Countries(Activity activity){
        return GetJSON(activity, "json/countries.json");
    }

    public static String Genres(Activity activity){
        return GetJSON(activity, "json/genres.json");
    }

    /**
     * Returns null on any open, read or decode error, so Countries and Genres can return null as
     * well.
     */
    @Nullable
    private static String GetJSON(Activity activity, String path){
        String result;
        try {
            // Открываем поток для чтения
            InputStream is = activity.getAssets().open(path);

            // создаем буфер на все количество байт
            byte[] buffer = new byte[is.available()];
            // считываем поток в буфер
            is.read(buffer);
            // закрываем поток
            is.close();
            // преобразуем байты в строку
            result = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }
}
