/*
 * Holder for small Ion requests to the main site whose results are handed back to the screen that
 * asked.
 */
package ru.talrolor.kino.hd.Extensions;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.MainPage;

/**
 * Requests to the main site besides its pages.
 */
public class Http {
    /** The number of news on the main site, handed to the home page. */
    public static class NewsCount {
        public static final String PATH = "/engine/ajax/news_count.php";

        public static void Get(final MainPage page) {
            // noCache makes Ion skip its cache, so each call fetches a fresh count.
            Ion.with(page).load(Domen.GET(page) + PATH).noCache().asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // Only a body of digits, after trimming, reaches the page, so " 12\n" becomes
                    // "12"; errors, null and any other body are ignored without telling the page.
                    if (e == null && result != null && result.trim().matches("\\d+")) {
                        page.SetNewsCount(result.trim());
                    }
                }
            });
        }
    }
}
