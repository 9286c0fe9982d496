/*
 * Plain field classes that Gson fills by field name, so each field name must match a key of the
 * JSON, and missing keys leave fields null or false.
 */
package ru.talrolor.kino.hd.Helpers;

import java.util.List;

/**
 * Gson models of the JSON the app reads.
 */
public class Arrays {

    /** A player playlist: items with a title ("comment") and a file, or seasons holding such items. */
    public static class RootObject {
        public List<Playlist> playlist;
    }

    /**
     * Self-nesting lets one type stand for both a season and its episodes; which fields are set
     * tells them apart.
     */
    public static class Playlist {
        public String comment;
        public String file;
        public List<Playlist> playlist;
    }

    /**
     * Only field names map to JSON keys, so the class names Mainfest and Mans do not matter to
     * Gson.
     */
    public static class Moonwalk {
        public static class Mainfest {
            public Mans mans;
        }

        public static class Mans {
            public String manifest_m3u8;
        }
    }

    public static class MoonwalkSearch {
        /**
         * When the key is absent, result stays null, so a reader has to check founded or null
         * first.
         */
        public static class Founded {
            public boolean founded;
            public Result result;
        }

        public static class Result {
            public String iframe_url;
            public String kinopoisk_id;
        }
    }

    public static class Comments {
        /**
         * Immutable row built in code, not by Gson, with the star rating kept as text.
         */
        public static class CommentArray {
            private final String user;
            private final String text;
            private final String star;

            public CommentArray(String user, String text, String star) {
                this.user = user;
                this.text = text;
                this.star = star;
            }

            public String getUser() { return user; }
            public String getText() { return text; }
            public String getStar() { return star; }
        }
    }
}
