package ru.talrolor.kino.hd.Helpers;

import android.content.Context;

import java.util.Random;

import ru.talrolor.kino.hd.R;

/**
 * для различных хэльперов не касающихся работы с данными
 */

public class AnyHelper {

    /**
     * генератор рандомного UA
     */
    public static String RNDUserAgent(Context context) {

        // The user_agents array must hold at least one entry, because nextInt(0) throws
        // IllegalArgumentException.
        String [] useragent = context.getResources().getStringArray(R.array.user_agents);

        final Random random = new Random();
        return useragent[random.nextInt(useragent.length)];
    }


    /**
     * помощники работы зоны
     */
    public static class ZonaHelper {

        /**
         * из строк щтбы подходили в json
         * добавляет обрамления и уивет все реламвые строки
         */
        public static String GetRightEpisodes(String input) {

            String returned = "";

            // If the input lacks the items marker, indexOf returns -1 and substring throws.
            String rest = input.substring(input.indexOf("{\"items\":{"));

            int EndOfStart = rest.indexOf(",\"count\":");

            rest.substring(EndOfStart);

            // Drops the count field and everything after it, so only the episode objects are left
            // to scan.
            rest = rest.substring(0,EndOfStart);

            // Each pass takes one object from its title key up to the first closing brace. The
            // rest restarts at that brace, so the next pass finds the next title.
            while(rest.contains("{\"title\"")) {

                //начинаем цикл, пока есть эпизод - крутимся

                String EpisodeSource = rest.substring(rest.indexOf("{\"title\""));

                int StringEnd = EpisodeSource.indexOf("}");

                rest = EpisodeSource.substring(StringEnd);

                String EpisodeString = EpisodeSource.substring(0,StringEnd) + "}";

                //вот он эпизод

                if (returned.length() == 0) {
                    returned = EpisodeString;
                } else {
                    returned = returned + ","+EpisodeString;
                }

                //добавили эпизод к другим и поплыли дальше

            }

            String ArrayStartString = "{\"items\":[";
            String ArrayStopString = "]}";

            // With no episodes found the result is {"items":[]}.
            returned = ArrayStartString + returned + ArrayStopString;

            return returned;

        }


        /**
         * для поиска по названию зоны убирает из этого названия все лишние символы и текст
         */
        public static String RightFilmName(String name) {
            // Keeps the text before the first "(" and then before the first "/", e.g. "Name (X) /
            // Y" becomes "Name". A null name is caught and returned as null.
            try {
                if (name.contains("(")) {
                    name = name.substring(0, name.indexOf("(")).trim();
                }

                if (name.contains("/")) {
                    name = name.substring(0, name.indexOf("/")).trim();
                }
            } catch (Exception ex) {

            }

            return name;
        }

    }

}
