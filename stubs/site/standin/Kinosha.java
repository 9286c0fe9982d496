// Stand-in for the Kinosha site (kinosha.net: search pages, film pages with their comments, images) and its
// player API (api.kinosha.net/getplay: a film's links in one or two qualities, a serial's seasons and episodes, trailers).
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Kinosha implements Site {
    static final String ROOT = "http://kinosha.net";
    /** Results on one search page. */
    static final int PER_PAGE = 3;
    static final Pattern SEARCH = Pattern.compile("/search/([^/]+)/?(?:page/(\\d+)/?)?");
    static final Pattern FILM = Pattern.compile("/(\\d+)-[^/]*\\.html");
    static final String ERROR = "<div class=\"berrors\"><p class=\"title-block\">Внимание! Обнаружена ошибка</p>%s</div>";

    @Override
    public boolean handle(Request r) throws IOException {
        if (r.host.equals("api.kinosha.net") && r.path.equals("/getplay")) {
            r.json(getplay(r.param("key[id]"), r.param("pl_type")));
            return true;
        }
        if (!r.host.equals("kinosha.net")) return false;
        if (r.path.startsWith("/uploads/")) {
            r.send(200, "image/png", Home.poster(r.path));
            return true;
        }
        Matcher m = SEARCH.matcher(r.path);
        if (m.matches()) {
            r.html(search(URLDecoder.decode(m.group(1), "UTF-8"), m.group(2) == null ? 1 : Integer.parseInt(m.group(2))));
            return true;
        }
        m = FILM.matcher(r.path);
        Catalogue.Film film = m.matches() ? StandIn.catalogue.film(Integer.parseInt(m.group(1))) : null;
        if (film == null) return false;
        r.html(page(film));
        return true;
    }

    static String link(Catalogue.Film f) { return ROOT + "/" + f.id + "-" + f.slug + ".html"; }

    /** DLE's full-text search: title, original title and description; PER_PAGE results a page, "next" while more remain. */
    static String search(String words, int page) {
        String q = words.toLowerCase().trim();
        List<Catalogue.Film> found = new ArrayList<>();
        for (Catalogue.Film f : StandIn.catalogue.films) {
            String text = (f.title + " " + f.original + " " + f.description).toLowerCase();
            if (q.length() > 0 && text.contains(q)) found.add(f);
        }
        StringBuilder html = new StringBuilder("<html><head><title>Поиск</title></head><body><div id=\"dle-content\">\n");
        int from = (page - 1) * PER_PAGE;
        if (from >= found.size()) {
            html.append(String.format(ERROR, "К сожалению, поиск по сайту не дал никаких результатов."));
        } else {
            for (Catalogue.Film f : found.subList(from, Math.min(found.size(), from + PER_PAGE))) {
                html.append("<div class=\"short\"><div class=\"poster\"><a href=\"").append(link(f))
                        .append("\"><img src=\"").append(ROOT).append("/uploads/posts/200x300/").append(f.id)
                        .append(".jpg\" alt=\"\"></a><span class=\"li link-cat\">").append(f.quality)
                        .append("</span></div>\n<div class=\"title\"><span>").append(f.title).append(" (").append(f.year)
                        .append(")</span></div>\n<div class=\"discription\">").append(f.description).append("</div>\n");
                for (String g : f.genres) {
                    html.append("<a class=\"catlink\" href=\"").append(ROOT).append("/genre/").append(g)
                            .append("/\" rel=\"nofollow\">").append(g).append("</a> ");
                }
                html.append("</div><div class=\"clearfix\"></div>\n");
            }
            if (from + PER_PAGE < found.size()) {
                html.append("<div class=\"navigation\"><div class=\"next\"><a href=\"").append(ROOT).append("/search/")
                        .append(words).append("/page/").append(page + 1).append("/\">Далее</a></div></div>\n");
            }
        }
        return html.append("</div></body></html>\n").toString();
    }

    /** The film page: every block the app reads, then the film's comments. */
    static String page(Catalogue.Film f) {
        StringBuilder h = new StringBuilder("<html><head><title>").append(f.title).append("</title>\n")
                .append("<meta property=\"ya:ovs:upload_date\" content=\"").append(f.date).append("\">\n")
                .append("<meta property=\"ya:ovs:original_name\" content=\"").append(f.original).append("\">\n")
                .append("<meta property=\"og:duration\" content=\"")
                .append(Integer.parseInt(f.duration.replaceAll("\\D", "")) * 60).append("\">\n")
                .append("<script>var dle_group = 5; var session_id = '").append(UUID.randomUUID().toString().replace("-", ""))
                .append("';</script></head><body>\n<h1 class=\"title\">").append(f.title).append(" / ").append(f.original)
                .append(" (").append(f.year).append(")</h1>\n<div class=\"side-poster\"><img src=\"").append(ROOT)
                .append("/uploads/posts/200x300/").append(f.id).append(".jpg\" alt=\"\"></div>\n<ul>\n")
                .append("<li><span class=\"quality\">").append(f.quality).append("</span></li>\n")
                .append("<li><span class=\"voice\">").append(f.sound).append("</span></li>\n")
                .append("<li><b>Год:</b> <span>").append(f.year).append("</span></li>\n<li>");
        for (String g : f.genres) {
            h.append("<a class=\"catlink\" data-id=\"").append(Math.abs(g.hashCode() % 100)).append("\" href=\"")
                    .append(ROOT).append("/genre/").append(g).append("/\" rel=\"nofollow\">").append(g).append("</a> ");
        }
        h.append("</li>\n<li>");
        for (String c : f.country.split(", ")) {
            h.append("<span class=\"country\" data-id=\"").append(Math.abs(c.hashCode() % 100)).append("\">").append(c).append("</span> ");
        }
        h.append("</li>\n").append(people("Режиссёр:", java.util.Collections.singletonList(f.director)))
                .append(people("В ролях:", f.actors)).append("</ul>\n<ul class=\"unit-rating\"><li class=\"current-rating\" style=\"width:")
                .append(Math.round(f.rating * 10)).append("%;\">").append(f.rating).append("</li></ul>\n")
                .append("<div class=\"name\">Кинопоиск: <span>").append(f.rating).append("</span></div>\n")
                .append("<div class=\"name\">IMDb: <span>").append(f.rating).append("</span></div>\n")
                .append("<div class=\"film-disciption ns\">").append(f.description).append("</div>\n<div class=\"screens\">");
        for (int i = 1; i <= 3; i++) {
            h.append("<a href=\"").append(ROOT).append("/uploads/screens/").append(f.id).append('-').append(i).append(".jpg\"><img src=\"")
                    .append(ROOT).append("/uploads/screens/thumbs/").append(f.id).append('-').append(i).append(".jpg\"></a>");
        }
        h.append("</div>\n<div class=\"kinoproplayer\" data-key=\"").append(f.id).append("\"></div>\n");
        int n = 0;
        for (Catalogue.Comment c : StandIn.catalogue.comments) {
            if (c.film != f.id) continue;
            if (n++ == 0) h.append("<div id=\"dle-comments-list\">\n");
            Catalogue.User u = StandIn.catalogue.user(c.user);
            h.append("<div class=\"comment\"><div class=\"ava\"><img src=\"").append(ROOT).append("/uploads/fotos/")
                    .append(c.user).append(".png\" alt=\"\"></div>");
            // A comment without an author's name has no user link.
            if (!c.user.isEmpty()) h.append("<a href=\"").append(ROOT).append("/user/").append(c.user)
                    .append("/\" data-user-id=\"").append(u == null ? 0 : u.id).append("\">").append(c.user).append("</a>");
            h.append(" <span class=\"date\">").append(c.date).append("</span>\n<div id='comm-id-").append(n)
                    .append("'>").append(c.text.replace("\n", "<br />")).append("</div></div>\n");
        }
        if (n > 0) h.append("</div>\n");
        return h.append("</body></html>\n").toString();
    }

    private static String people(String label, List<String> names) {
        StringBuilder h = new StringBuilder("<li><b>").append(label).append("</b> ");
        for (String name : names) {
            h.append("<a href=\"").append(ROOT).append("/person/").append(name).append("/\" data-persone-id=\"")
                    .append(Math.abs(name.hashCode() % 10000)).append("\">").append(name).append("</a> ");
        }
        return h.append("</li>\n").toString();
    }

    /** getplay: a serial's seasons, a film's links (two qualities for HD, BD and WEB rips), or the trailer. */
    static String getplay(String id, String type) {
        Catalogue.Film f = id.matches("\\d+") ? StandIn.catalogue.film(Integer.parseInt(id)) : null;
        if (f == null) return "{\"error\":\"not found\"}";
        if (type.equals("trayler")) return "{\"file\":\"" + ROOT + "/uploads/trailers/" + f.youtube + ".mp4\"}";
        if (!f.serial()) {
            boolean hd = f.quality.matches(".*(HD|BD|WEB).*");
            return "{\"sources\":{\"mp4\":\"" + (hd ? qualities(f.file) : f.file + ",") + "\"}}";
        }
        StringBuilder pl = new StringBuilder("{\"pl\":{\"mp4\":{\"playlist\":[");
        for (int s = 0; s < f.seasons.size(); s++) {
            Catalogue.Season season = f.seasons.get(s);
            pl.append(s > 0 ? "," : "").append("{\"comment\":\"<b>").append(season.title).append("</b>\",\"playlist\":[");
            for (int e = 0; e < season.episodes.size(); e++) {
                Catalogue.Episode ep = season.episodes.get(e);
                pl.append(e > 0 ? "," : "").append("{\"comment\":\"<b>").append(ep.title).append("</b><br>").append(f.title)
                        .append("\",\"file\":\"").append(qualities(ep.file)).append("\"}");
            }
            pl.append("]}");
        }
        return pl.append("]}}}").toString();
    }

    /** The low and the high quality link of a file, comma-separated. */
    private static String qualities(String file) { return file.replace("/video/", "/video/480/") + "," + file; }
}
