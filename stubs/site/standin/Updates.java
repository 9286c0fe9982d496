// Stand-in for the app's update server (updates.example: version JSON and the package file), the
// package's mirrors on drive.google.com and github.com, and the main site's news counter.
package standin;

import java.io.IOException;
import java.util.Arrays;

public class Updates implements Site {
    /** state key: the version the update server offers (versionName without dots); the app's own, 116, unless a test sets it. */
    public static final String VERSION = "updates.version";
    static final byte[] PACKAGE = pack();

    /** A package-sized file: a zip header followed by filler, which is no signed app package. */
    private static byte[] pack() {
        byte[] data = new byte[96 * 1024];
        Arrays.fill(data, (byte) 0x5a);
        data[0] = 'P';
        data[1] = 'K';
        data[2] = 3;
        data[3] = 4;
        return data;
    }

    @Override
    public boolean handle(Request r) throws IOException {
        if (r.host.equals("updates.example") && r.path.equals("/api/khd/version.php")) {
            Object version = StandIn.catalogue.state.get(VERSION);
            r.json("{\"version\":\"" + (version == null ? "116" : version) + "\","
                    + "\"whats_new\":\"Исправления и новые источники видео\","
                    + "\"files\":\"http://updates.example/files/app-release.apk\","
                    + "\"update_size\":\"" + PACKAGE.length + "\"}");
            return true;
        }
        if ((r.host.equals("updates.example") && r.path.equals("/files/app-release.apk"))
                || (r.host.equals("drive.google.com") && r.path.equals("/uc") && "EXAMPLE_FILE_ID".equals(r.query.get("id")))
                || (r.host.equals("github.com") && r.path.equals("/example-dev/pellato/raw/master/apk/app-release.apk"))) {
            r.send(200, "application/vnd.android.package-archive", PACKAGE);
            return true;
        }
        if (r.host.endsWith("kinokong.cc") && r.path.equals("/engine/ajax/news_count.php")) {
            int count;
            synchronized (StandIn.catalogue) {
                count = StandIn.catalogue.films.size();
            }
            r.html(Integer.toString(count));
            return true;
        }
        return false;
    }
}
