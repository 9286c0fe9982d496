// Stand-in for the video sources a film page asks: yohoho (4h0y.yohoho.cc), visearch.info, the kinopoisk ratings XML
// (rating.kinopoisk.ru), the HDGO API (api.example), Zona (zona.mobi), Yadoma (yadoma.cc), VideoFrame (videoframe.cc)
// and onlainfilm.club; every answer is built from the catalogue.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sources implements Site {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    @Override
    public boolean handle(Request r) throws IOException {
        switch (r.host) {
            case "yohoho.cc": case "4h0y.yohoho.cc":
                if (!r.method.equals("POST") || !r.path.equals("/")) return false;
                yohoho(r);
                return true;
            case "visearch.info":
                if (!r.path.equals("/get-film")) return false;
                Catalogue.Film v = byTitle(r.param("title"));
                r.json(GSON.toJson(v == null ? obj("founded", false) : obj("founded", true, "result",
                        obj("iframe_url", Moonwalk.iframe(v), "kinopoisk_id", v.kinopoisk))));
                return true;
            case "rating.kinopoisk.ru":
                // A path not of the form /<digits>.xml is left whole by replaceAll, matches no
                // kinopoisk id and gets a 404.
                Catalogue.Film k = byKp(r.path.replaceAll("^/(\\d+)\\.xml$", "$1"));
                // The IMDb figures are derived rather than stored: the rating is the kinopoisk
                // rating less 0.2 at one decimal, and the vote count is likes plus dislikes. For
                // example, a rating of 8.0 prints 8.000 and 7.8.
                if (k == null) r.notFound();
                else r.send(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rating><kp_rating num_vote=\""
                        + k.views + "\">" + String.format(java.util.Locale.ROOT, "%.3f", k.rating) + "</kp_rating><imdb_rating num_vote=\""
                        + (k.likes + k.dislikes) + "\">" + String.format(java.util.Locale.ROOT, "%.1f", k.rating - 0.2)
                        + "</imdb_rating></rating>").getBytes("UTF-8"));
                return true;
            case "api.example":
                if (!r.path.equals("/api/khd/hdgo.php")) return false;
                r.json(GSON.toJson(hdgo(r)));
                return true;
            case "zona.mobi": return zona(r);
            case "yadoma.cc": return yadoma(r);
            case "videoframe.cc": return videoframe(r);
            case "onlainfilm.club": return onlainfilm(r);
            default: return false;
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Catalogue.Film byKp(String kp) {
        for (Catalogue.Film f : StandIn.catalogue.films) if (f.kinopoisk != null && f.kinopoisk.equals(kp)) return f;
        return null;
    }

    /** "Title (2016)" or "Title 2016": the catalogue film of that title (or original title) and year. */
    static Catalogue.Film byTitle(String query) {
        List<Catalogue.Film> found = search(query);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<Catalogue.Film> search(String query) {
        // The lazy title group leaves a trailing four-digit year, with or without brackets, to
        // group 2. "Blade Runner 2049" thus searches "Blade Runner" for the year 2049, while a
        // query with no year leaves group 2 null and keeps every match.
        Matcher m = Pattern.compile("^(.*?)\\s*\\(?(\\d{4})?\\)?\\s*$").matcher(query.trim());
        m.matches();
        List<Catalogue.Film> out = new ArrayList<>();
        for (Catalogue.Film f : StandIn.catalogue.search(m.group(1))) {
            if (m.group(2) == null || m.group(2).equals(String.valueOf(f.year))) out.add(f);
        }
        return out;
    }

    /** The copies a source keeps of a file: low (360p) then high (720p). */
    static List<Map<String, Object>> files(String file, String host) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Both copies swap kinokong.cc in the file URL for the asking source's host.
        out.add(obj("quality", "360p", "url", Film.low(file).replace("kinokong.cc", host)));
        out.add(obj("quality", "720p", "url", file.replace("kinokong.cc", host)));
        return out;
    }

    /** The players yohoho knows for a title, only those asked in "player"; an unknown title gets empty links. */
    private static void yohoho(Request r) throws IOException {
        Catalogue.Film f = byTitle(r.param("title"));
        Map<String, Object> out = new LinkedHashMap<>();
        for (String player : r.param("player").split(",")) {
            String link = "";
            if (f != null && player.equals("moonwalk")) link = Moonwalk.iframe(f);
            // CAMRip films get no hdgo link, matching hdgo(), which answers such a film with an
            // error.
            if (f != null && player.equals("hdgo") && !f.quality.equals("CAMRip")) link = "http://api.example/hdgo/video/" + f.kinopoisk + "/iframe";
            if (f != null && player.equals("iframe")) link = "http://videoframe.cc/kp/" + f.kinopoisk + "/";
            out.put(player, link);
        }
        r.json(GSON.toJson(out));
    }

    /** HDGO by kinopoisk id: a film's files; a serial's seasons, a season's episodes (type=e), an episode's files (type=f). */
    private static Object hdgo(Request r) {
        Catalogue.Film f = byKp(r.param("kpid"));
        if (f == null || f.quality.equals("CAMRip")) return obj("result", "error");
        List<Object> response = new ArrayList<>();
        if (!f.serial()) {
            for (Map<String, Object> file : files(f.file, "api.example")) response.add(obj("uri", file.get("url"), "quality", file.get("quality")));
            return obj("type", "file", "response", response);
        }
        try {
            if (r.param("type").isEmpty()) {
                for (int s = 0; s < f.seasons.size(); s++) response.add(obj("season", String.valueOf(s + 1), "title", f.seasons.get(s).title));
                return obj("type", "seasons", "response", response);
            }
            // Seasons and episodes are numbered from 1. A missing or out-of-range number throws,
            // and the catch below turns that into an error result.
            Catalogue.Season season = f.seasons.get(Integer.parseInt(r.param("season")) - 1);
            if (r.param("type").equals("e")) {
                for (int e = 0; e < season.episodes.size(); e++) response.add(obj("episode", String.valueOf(e + 1), "title", season.episodes.get(e).title));
                return obj("type", "episodes", "response", response);
            }
            for (Map<String, Object> file : files(season.episodes.get(Integer.parseInt(r.param("episodes")) - 1).file, "api.example")) {
                response.add(obj("uri", file.get("url"), "quality", file.get("quality")));
            }
            return obj("type", "file", "response", response);
        } catch (RuntimeException badSeasonOrEpisode) {
            return obj("result", "error");
        }
    }

    /** Zona: a title by kinopoisk id (else title and year); a serial's season lists its episodes keyed by number. */
    private static boolean zona(Request r) throws IOException {
        Matcher m = Pattern.compile("/api/v1/tvseries/(\\d+)/season-(\\d+)").matcher(r.path);
        if (r.path.equals("/api/v1/movies")) {
            Catalogue.Film f = byKp(r.param("kp"));
            // Without a year the trailing space is trimmed away, and search() accepts a film of
            // any year.
            if (f == null) f = byTitle(r.param("title") + " " + r.param("year"));
            if (f == null) r.send(404, "application/json", "{\"error\":\"not found\"}".getBytes("UTF-8"));
            else if (f.serial()) r.json(GSON.toJson(obj("id", String.valueOf(f.id), "name", f.title, "year", f.year, "serial", true, "seasons", f.seasons.size())));
            else r.json(GSON.toJson(obj("id", String.valueOf(f.id), "name", f.title, "year", f.year, "serial", false, "url", f.file.replace("kinokong.cc", "zona.mobi"))));
            return true;
        }
        if (!m.matches()) return false;
        Catalogue.Film f = StandIn.catalogue.film(Integer.parseInt(m.group(1)));
        int s = Integer.parseInt(m.group(2));
        if (f == null || s < 1 || s > f.seasons.size()) {
            r.send(404, "application/json", "{\"error\":\"not found\"}".getBytes("UTF-8"));
            return true;
        }
        Map<String, Object> items = new LinkedHashMap<>();
        List<Catalogue.Episode> episodes = f.seasons.get(s - 1).episodes;
        for (int e = 0; e < episodes.size(); e++) {
            items.put(String.valueOf(e + 1), obj("title", episodes.get(e).title, "url", episodes.get(e).file.replace("kinokong.cc", "zona.mobi")));
        }
        r.json(GSON.toJson(obj("episodes", obj("items", items, "count", episodes.size()))));
        return true;
    }

    /** Yadoma: search by title and year; a title's files are a film's qualities or a serial's episodes. */
    private static boolean yadoma(Request r) throws IOException {
        if (r.path.equals("/api/search")) {
            List<Object> results = new ArrayList<>();
            for (Catalogue.Film f : search(r.param("q"))) results.add(obj("id", String.valueOf(f.id), "title", f.title + " (" + f.year + ")"));
            r.json(GSON.toJson(obj("results", results)));
            return true;
        }
        if (!r.path.startsWith("/api/video/")) return false;
        // Eleven characters is the length of "/api/video/", so id is whatever follows it, and
        // anything other than digits gets a 404.
        String id = r.path.substring(11);
        Catalogue.Film f = id.matches("\\d+") ? StandIn.catalogue.film(Integer.parseInt(id)) : null;
        if (f == null) {
            r.notFound();
            return true;
        }
        List<Object> files = new ArrayList<>();
        if (f.serial()) {
            for (Catalogue.Season s : f.seasons) {
                for (Catalogue.Episode e : s.episodes) files.add(obj("title", s.title + ", " + e.title, "url", e.file.replace("kinokong.cc", "yadoma.cc")));
            }
        } else {
            for (Map<String, Object> file : files(f.file, "yadoma.cc")) files.add(obj("title", file.get("quality"), "url", file.get("url")));
        }
        r.json(GSON.toJson(obj("files", files)));
        return true;
    }

    /** VideoFrame by kinopoisk id: a movie's files, or a serial's seasons with their episodes' files. */
    private static boolean videoframe(Request r) throws IOException {
        if (!r.path.startsWith("/api/kp/")) return false;
        Catalogue.Film f = byKp(r.path.substring(8));
        if (f == null) {
            r.send(404, "application/json", "{\"error\":\"not found\"}".getBytes("UTF-8"));
            return true;
        }
        if (!f.serial()) {
            r.json(GSON.toJson(obj("type", "movie", "title", f.title, "files", files(f.file, "videoframe.cc"))));
            return true;
        }
        List<Object> seasons = new ArrayList<>();
        for (Catalogue.Season s : f.seasons) {
            List<Object> episodes = new ArrayList<>();
            for (Catalogue.Episode e : s.episodes) episodes.add(obj("title", e.title, "files", files(e.file, "videoframe.cc")));
            seasons.add(obj("title", s.title, "episodes", episodes));
        }
        r.json(GSON.toJson(obj("type", "serial", "title", f.title, "seasons", seasons)));
        return true;
    }

    /** onlainfilm.club: search (POST /load/), the film page with its player frame, the player, a serial's playlist. */
    private static boolean onlainfilm(Request r) throws IOException {
        if (r.path.equals("/load/") && r.method.equals("POST")) {
            StringBuilder h = new StringBuilder("<html><body><h1>Поиск: ").append(r.param("query")).append("</h1>\n");
            for (Catalogue.Film f : search(r.param("query"))) {
                h.append("<div class=\"film-view\"><a href=\"/film/").append(f.id).append('-').append(f.slug).append(".html\">")
                        .append(f.title).append(" (").append(f.year).append(")</a></div>\n");
            }
            r.html(h.append("</body></html>").toString());
            return true;
        }
        Matcher page = Film.PAGE.matcher(r.path.replaceFirst("^/film", ""));
        Matcher pl = Pattern.compile("/pl/(\\d+)\\.json").matcher(r.path);
        // The id comes from a film page path, a playlist path or the player's filmid parameter.
        // The path check below still runs before anything is sent, so other paths fall through to
        // the next site.
        String id = page.matches() ? page.group(1) : pl.matches() ? pl.group(1) : r.path.equals("/player/") ? r.param("filmid") : "";
        Catalogue.Film f = id.matches("\\d+") ? StandIn.catalogue.film(Integer.parseInt(id)) : null;
        if (!r.path.startsWith("/film/") && !pl.matches() && !r.path.equals("/player/")) return false;
        if (f == null) {
            r.notFound();
        } else if (page.matches()) {
            r.html("<html><body><h1>" + f.title + "</h1>\n<div class=\"extra-player\"><iframe src=\"http://onlainfilm.club/player/?filename="
                    + f.slug + "&amp;filmid=" + f.id + (f.serial() ? "&amp;pl=1" : "") + "\"></iframe></div></body></html>");
        } else if (pl.matches()) {
            List<Object> seasons = new ArrayList<>();
            for (Catalogue.Season s : f.seasons) {
                List<Object> episodes = new ArrayList<>();
                for (Catalogue.Episode e : s.episodes) episodes.add(obj("comment", e.title, "file", e.file.replace("kinokong.cc", "onlainfilm.club")));
                seasons.add(obj("comment", s.title, "playlist", episodes));
            }
            r.json(GSON.toJson(obj("playlist", seasons)));
        } else if (f.serial()) {
            r.html("<script>var pl = \"http://onlainfilm.club/pl/" + f.id + ".json\";</script>");
        } else if (f.category.equals("multfilmi")) {
            // Cartoons lie on a numbered storage server, their sizes in one bracketed list.
            r.html("<script>var fileurl = \"http://onlainfilm.club/s1080/video/" + f.id + "_[360,720].mp4\";</script>");
        } else {
            String base = "http://onlainfilm.club/video/" + f.id + "/";
            r.html("<script>var fileurl = \"" + base + "360p.mp4," + base + "720p.mp4\";</script>");
        }
        return true;
    }
}
