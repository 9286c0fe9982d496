// Stand-in for moonwalk.cc: a film's player page /video/<token>/iframe (the tokens and keys a client posts back),
// the manifest answer to that post and the HLS manifest it names; the token picks a catalogue film.
package standin;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Moonwalk implements Site {
    static final Pattern IFRAME = Pattern.compile("/video/([0-9a-f]{16})/iframe");
    static final Pattern MANIFEST = Pattern.compile("/manifests/video/([0-9a-f]{16})/all");
    static final Pattern HLS = Pattern.compile("/video/([0-9a-f]{16})/index\\.m3u8");
    /** Text the player page leaves out (tests: a page without one of its markers); "" leaves out nothing. */
    public static volatile String without = "";

    /** A film's token: 16 hex digits whose value, modulo the catalogue's size, is the film's place in it. */
    static String token(Catalogue.Film f) {
        int n = StandIn.catalogue.films.size();
        // Shifting right by four keeps base non-negative and below 2^60. Rounding it down to a
        // multiple of n and adding the film's index therefore never overflows, and the result
        // always prints as 16 hex digits.
        long base = (f.id * 0x9E3779B97F4A7C15L) >>> 4;
        return String.format("%016x", base - base % n + StandIn.catalogue.films.indexOf(f));
    }

    static Catalogue.Film film(String token) {
        return StandIn.catalogue.films.get((int) Long.remainderUnsigned(Long.parseUnsignedLong(token, 16), StandIn.catalogue.films.size()));
    }

    static String iframe(Catalogue.Film f) {
        return "http://moonwalk.cc/video/" + token(f) + "/iframe";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> sessions() {
        return (Map<String, String>) StandIn.catalogue.state.computeIfAbsent("moonwalk.csrf", k -> new ConcurrentHashMap<String, String>());
    }

    @Override
    public boolean handle(Request r) throws IOException {
        if (!r.host.equals("moonwalk.cc")) return false;
        Matcher m;
        if ((m = IFRAME.matcher(r.path)).matches()) {
            String token = m.group(1), csrf = UUID.randomUUID().toString().replace("-", "");
            Catalogue.Film f = film(token);
            sessions().put(token, csrf);
            r.html(("<html><head><meta name=\"csrf-token\" content=\"" + csrf + "\"><title>" + f.title + "</title></head><body>\n<script>\n"
                    + "var mw_key = '" + key(token) + "';\nvar window_surl = 'manifests/video/" + token + "/all';\n"
                    + "var async_method = 'post';\nvar condition_detected = false;\n"
                    + "$.ajaxSetup({headers: {'X-CSRF-Token': $('meta[name=\"csrf-token\"]').attr('content'), 'X-Format-Token': '"
                    + format(token) + "'}});\nwindow.video_balancer_options = {\n  video_token: '" + token + "',\n  content_type: '"
                    + (f.serial() ? "serial" : "movie") + "',\n  mw_pid: " + f.id + ",\n  p_domain_id: " + f.year + ",\n"
                    + "  referer: '' || 'http://moonwalk.cc/video/" + token + "/iframe',\n};\n</script></body></html>").replace(without, ""));
            return true;
        }
        if ((m = MANIFEST.matcher(r.path)).matches() && r.method.equals("POST")) {
            String token = m.group(1);
            boolean ok = token.equals(r.param("video_token")) && key(token).equals(r.param("mw_key"))
                    && r.header("X-CSRF-Token") != null && r.header("X-CSRF-Token").equals(sessions().get(token))
                    && format(token).equals(r.header("X-Format-Token"));
            if (!ok) r.html(403, "{\"error\":\"forbidden\"}", "UTF-8");
            else r.json(Sources.GSON.toJson(Sources.obj("mans", Sources.obj(
                    "manifest_m3u8", "http://moonwalk.cc/video/" + token + "/index.m3u8?cd=0",
                    "manifest_mp4", "http://moonwalk.cc/video/" + token + "/index.mp4.json"))));
            return true;
        }
        if ((m = HLS.matcher(r.path)).matches()) {
            String t = m.group(1);
            // Every film gets the same two fixed variants, 360p at 800000 and 720p at 2000000 bits
            // per second.
            r.send(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n"
                    + "http://moonwalk.cc/video/" + t + "/360.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\n"
                    + "http://moonwalk.cc/video/" + t + "/720.m3u8\n").getBytes("UTF-8"));
            return true;
        }
        return false;
    }

    private static String key(String token) {
        return Integer.toHexString(("key" + token).hashCode());
    }

    private static String format(String token) {
        return Integer.toHexString(("format" + token).hashCode());
    }
}
