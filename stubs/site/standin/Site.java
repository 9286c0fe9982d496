// Stand-in site: the part of the stand-in that serves some hosts (or some paths of one host).
package standin;

import java.io.IOException;

public interface Site {
    /** Answers the request and returns true when its host and path are this site's; else false. */
    boolean handle(Request request) throws IOException;
}
