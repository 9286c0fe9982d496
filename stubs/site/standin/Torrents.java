// Stand-in for the torrent search service the torrent library asks (torrents.example: /api/search as JSON)
// and the .torrent files it links (/download/<film>-<n>.torrent), all from the catalogue.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Torrents implements Site {
    static final String HOST = "torrents.example";
    static final Pattern FILE = Pattern.compile("/download/(\\d+)-(\\d+)\\.torrent");
    static final long PIECE = 4 * 1024 * 1024;

    /** A film's releases: one per season for a serial, 720p and 1080p for a film. */
    static List<String> releases(Catalogue.Film f) {
        List<String> out = new ArrayList<>();
        if (f.serial()) for (Catalogue.Season s : f.seasons) out.add(f.title + " (" + f.year + ") " + s.title + " " + f.quality);
        else {
            out.add(f.title + " / " + f.original + " (" + f.year + ") " + f.quality + " 720p");
            out.add(f.title + " / " + f.original + " (" + f.year + ") " + f.quality + " 1080p");
        }
        return out;
    }

    /** The release's size in bytes, from the film's length (or episode count) and the release number. */
    static long size(Catalogue.Film f, int n) {
        long minutes = f.serial() ? 45L * f.seasons.get(n).episodes.size() : Long.parseLong(f.duration.replaceAll("\\D", ""));
        return minutes * (f.serial() ? 12 : 12 + 18L * n) * 1024 * 1024;
    }

    @Override
    public boolean handle(Request r) throws IOException {
        if (!r.host.equals(HOST)) return false;
        Matcher m = FILE.matcher(r.path);
        if (r.path.equals("/api/search")) {
            JsonArray results = new JsonArray();
            for (Catalogue.Film f : StandIn.catalogue.search(r.param("q"))) {
                if (r.param("type").equals("S") && !f.serial() || r.param("type").equals("M") && f.serial()) continue;
                List<String> names = releases(f);
                for (int n = 0; n < names.size(); n++) {
                    JsonObject t = new JsonObject();
                    t.addProperty("title", names.get(n));
                    t.addProperty("size", String.format("%.2f GB", size(f, n) / 1073741824.0));
                    t.addProperty("seeds", String.valueOf(f.views / 10 / (n + 1)));
                    t.addProperty("leachers", String.valueOf(f.likes + n));
                    t.addProperty("server", HOST);
                    t.addProperty("link", "http://" + HOST + "/download/" + f.id + "-" + n + ".torrent");
                    results.add(t);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            r.json(reply.toString());
            return true;
        }
        if (!m.matches()) return false;
        Catalogue.Film f = StandIn.catalogue.film(Integer.parseInt(m.group(1)));
        int n = Integer.parseInt(m.group(2));
        if (f == null || n >= releases(f).size()) {
            r.notFound();
            return true;
        }
        long length = size(f, n);
        byte[] pieces = new byte[(int) ((length + PIECE - 1) / PIECE) * 20];
        // Each 20-byte slot of the pieces string gets bytes computed from the film id, the release
        // number and the index, whereas a BitTorrent file carries the SHA-1 hash of each piece of
        // the real data, so no downloaded content could ever match these.
        for (int i = 0; i < pieces.length; i++) pieces[i] = (byte) (f.id * 31 + n * 7 + i);
        r.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.slug + "-" + n + ".torrent\"");
        r.send(200, "application/x-bittorrent", torrent(releases(f).get(n) + (f.serial() ? "" : ".mkv"), length, pieces));
        return true;
    }

    /** A bencoded single-file torrent: announce, info {length, name, piece length, pieces} (the main site's too). */
    static byte[] torrent(String name, long length, byte[] pieces) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bytes(out, "d8:announce" + str("http://" + HOST + "/announce") + "4:infod6:lengthi" + length + "e4:name" + str(name)
                + "12:piece lengthi" + PIECE + "e6:pieces" + pieces.length + ":");
        out.write(pieces);
        bytes(out, "ee");
        return out.toByteArray();
    }

    static String str(String s) {
        return s.getBytes(StandardCharsets.UTF_8).length + ":" + s;
    }

    static void bytes(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
