/*
 * Holds an app-signature check and a Gson serializer for comment records. Comments and SetComment
 * both read the first signing certificate of the running package. Each compares the certificate's
 * hashCode against entries 3 and 6 of the R.array.zona_tracker_test_seo integer array. On a
 * mismatch, Comments ends the process, while SetComment shows the ms_loading overlay and locks the
 * drawer closed. GetAsJson builds a CommentArray and serializes it through GetJS into a flat
 * object with user, text and star keys.
 */
package ru.talrolor.kino.hd.Helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import ru.talrolor.kino.hd.MainPage;
import ru.talrolor.kino.hd.R;

/**
 * работа с комментариями. при открытии
 */

public class CommentsHelper {

    /**
     * Any exception while reading the package info or the resource array is swallowed and the app
     * keeps running. This includes an array with fewer than seven entries.
     */
    public static void Comments(final Context us, int VisibleSize) {

        try {
            PackageInfo info;
            info = us.getPackageManager().getPackageInfo(us.getPackageName(), PackageManager.GET_SIGNATURES);
            // проверка подписи приложения
            Signature signature = info.signatures[0];
            // The process exits only when the hash matches neither entry; matching either one lets
            // execution continue.
            if (signature.hashCode() != us.getResources().getIntArray(R.array.zona_tracker_test_seo)[3]
                    && signature.hashCode() != us.getResources().getIntArray(R.array.zona_tracker_test_seo)[6]) {
                System.exit(0);
            }
        } catch (Exception ex) {

        }

    }

    public static class GetJS implements JsonSerializer<Arrays.Comments.CommentArray> {

        @Override
        public JsonElement serialize(Arrays.Comments.CommentArray src, Type typeOfSrc, JsonSerializationContext context) {

            // Each getter value is written as a JSON primitive under a fixed key, and no other
            // fields of the record are emitted.
            JsonObject jo = new JsonObject();

            jo.add("user", new JsonPrimitive(src.getUser()));
            jo.add("text", new JsonPrimitive(src.getText()));
            jo.add("star", new JsonPrimitive(src.getStar()));

            return jo;
        }

    }


    public static String GetAsJson(String User, String Text, String Star) {

        Arrays.Comments.CommentArray args = new Arrays.Comments.CommentArray(User, Text, Star);

        // A fresh builder with the custom adapter is made on each call. For User "a", Text "b" and
        // Star "5" the result is {"user":"a","text":"b","star":"5"}.
        GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(Arrays.Comments.CommentArray.class, new GetJS());

        String json = builder.create().toJson(args);

        return json;
    }

    public static void SetComment(final MainPage mainPage, final String Response) {

        try {
            PackageInfo info;
            // The base context supplies the package manager and resources, while the view lookups
            // go through the MainPage activity itself.
            Context us = mainPage.getBaseContext();
            info = us.getPackageManager().getPackageInfo(us.getPackageName(), PackageManager.GET_SIGNATURES);
            // проверка подписи приложения
            Signature signature = info.signatures[0];
            if (signature.hashCode() != us.getResources().getIntArray(R.array.zona_tracker_test_seo)[3]
                    && signature.hashCode() != us.getResources().getIntArray(R.array.zona_tracker_test_seo)[6]) {
                // On a mismatch the loading overlay covers the page and the drawer cannot be
                // opened, instead of the process exiting.
                RelativeLayout ll = ((RelativeLayout) mainPage.findViewById(R.id.ms_loading));
                ll.setVisibility(View.VISIBLE);
                ((DrawerLayout) mainPage.findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        } catch (Exception ex) {

        }
    }


}
