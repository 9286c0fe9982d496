/*
 * String helper that turns HTML-escaped JSON back into plain JSON by a fixed chain of literal
 * replacements.
 */
package com.pellato.filmix.Helpers;

public class Text {

    public static class Beutifier {
        /**
         * Turns a JSON object taken from an HTML attribute back into plain JSON: the entity-escaped
         * quotes and ampersands are restored and escaped slashes dropped.
         */
        public static String JSON(String raw) {
            // &amp; is replaced last, so "&amp;quot;" ends up as the literal text "&quot;" and not
            // as a quote.
            return raw.trim()
                    .replace("&quot;", "\"")
                    .replace("&#039;", "'")
                    .replace("\\/", "/")
                    .replace("&amp;", "&");
        }
    }
}
