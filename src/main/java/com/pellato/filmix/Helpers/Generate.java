/*
 * Supplies a random integer and an MD5 hex signature for a search request.
 */
package com.pellato.filmix.Helpers;

import android.support.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Generate {
    /***
     * Генератор рандомного числа.
     * @return Рандомное число
     */
    public static int INTEGER() {
        Random rand = new Random();
        // The result lies from 0 to 999999998, and a new Random is made on each call.
        return rand.nextInt(999999999);
    }

    @NonNull
    public static String MD5(String query, long time) {

        // The signed text is the search path with the query, then the time, then a fixed suffix;
        // e.g. query "a" and time 5 give "getKPSearchInFilms?keyword=a5" plus the suffix.
        String q = "getKPSearchInFilms?keyword=" + query;
        q = q + time + "YOUR_SALT";

        MessageDigest md = null;
        String md5 = "";

        try {
            md = MessageDigest.getInstance("MD5");
            md.update(q.getBytes());

            byte messageDigest[] = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops negative bytes from widening to "ffffff..". Padding
                // keeps two digits per byte, giving 32 characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }

}
