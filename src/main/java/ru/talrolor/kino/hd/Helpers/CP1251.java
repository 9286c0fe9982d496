/*
 * Encodes query text for the main site's URLs, using that site's single-byte charset in place of
 * UTF-8.
 */
package ru.talrolor.kino.hd.Helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes a query in windows-1251, the main site's encoding.
 */
public class CP1251 {
    public static String GET(String text) {
        try {
            // Spaces become "+", and every non-ASCII letter the charset knows takes one byte, so
            // it becomes a single %XX.
            return URLEncoder.encode(text, "windows-1251");
        } catch (UnsupportedEncodingException e) {
            // If the charset is unsupported, the raw text is returned unencoded.
            return text;
        }
    }
}
