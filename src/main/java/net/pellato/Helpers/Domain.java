/*
 * Fixed root address of the second site, returned as a constant with no settings lookup.
 */
package net.pellato.Helpers;

public class Domain {

    /**
     * The Kinosha site root, with its scheme and without a trailing slash. The getplay API is on
     * the "api." host of the same domain.
     */
    public static String Get() {
        return "http://kinosha.net";
    }
}
