// Stand-in for the app's update server (updates.example: version JSON of the catalogue's update and the package
// file), the package's mirrors on drive.google.com and github.com, and the main site's news counter.
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;

public class Updates implements Site {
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
        Catalogue.Update update = StandIn.catalogue.update;
        if (r.host.equals("updates.example") && r.path.equals("/api/khd/version.php") && update.down) {
            r.html(503, "<html><body><h1>503 Service Unavailable</h1></body></html>", "UTF-8");
            return true;
        }
        if (r.host.equals("updates.example") && r.path.equals("/api/khd/version.php")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("version", update.version);
            reply.addProperty("whats_new", update.whats_new);
            reply.addProperty("files", update.file);
            reply.addProperty("update_size", update.size != null ? update.size : String.valueOf(PACKAGE.length));
            r.json(reply.toString());
            return true;
        }
        if (("http://" + r.host + r.path).equals(update.file)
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
