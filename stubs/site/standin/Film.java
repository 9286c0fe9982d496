// Stand-in for the main film site's film pages (kinokong.cc, www.kinokong.cc): /<id>-<slug>.html with the film's
// facts, marks, likes, torrents and comments, the serial playlists, the DLE ajax marks and votes, and the torrent files.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes requests for the two accepted host names by path: film pages and serial playlists are
 * generated from the shared catalogue, three mark endpoints and a vote endpoint change catalogue
 * state under a lock on the catalogue, and downloads build torrent files for the ids the page's
 * torrent links carry. A torrent id is the film id times ten plus a one-based index, so the
 * download handler divides by ten to find the film, then matches the exact id against that film's
 * torrent list.
 */
public class Film implements Site {
    static final Pattern PAGE = Pattern.compile("/(\\d+)-[^/]*\\.html");
    static final Pattern PLAYLIST = Pattern.compile("/playlist/(\\d+)\\.txt");

    @Override
    public boolean handle(Request r) throws IOException {
        if (!r.host.equals("kinokong.cc") && !r.host.equals("www.kinokong.cc")) return false;
        Catalogue c = StandIn.catalogue;
        Matcher m = PAGE.matcher(r.path);
        if (m.matches()) {
            Catalogue.Film f = c.film(Integer.parseInt(m.group(1)));
            if (f == null) r.notFound();
            else r.html(200, page(f, c.loggedIn(r), "http://" + r.host), "windows-1251");
            return true;
        }
        m = PLAYLIST.matcher(r.path);
        if (m.matches()) {
            Catalogue.Film f = c.film(Integer.parseInt(m.group(1)));
            if (f == null || !f.serial()) r.notFound();
            else r.send(200, "text/plain; charset=utf-8", playlist(f).getBytes(StandardCharsets.UTF_8));
            return true;
        }
        switch (r.path) {
            case "/engine/ajax/doviewed.php": mark(r, "viewed", r.param("view_id"), "add", "del", "doViewed"); return true;
            case "/engine/ajax/dobookmark.php": mark(r, "bookmark", r.param("book_id"), "add", "del", "doBookmark"); return true;
            case "/engine/ajax/favorites.php": mark(r, "favorites", r.param("fav_id"), "plus", "minus", "doFavorites"); return true;
            case "/engine/ajax/rating.php": vote(r); return true;
            case "/engine/download.php": torrentFile(r); return true;
            default: return false;
        }
    }

    /** The film page in the site's markup (the parts Profile and Comments read). */
    static String page(Catalogue.Film f, Catalogue.User user, String root) {
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"windows-1251\">\n<meta property=\"og:title\" content=\"")
                .append(f.title).append(" / ").append(f.original).append(" (").append(f.year).append(")\" />\n</head><body>\n")
                .append("<div id=\"full_").append(f.id).append("\" class=\"full\">\n")
                .append("<div class=\"full-poster\"><img src=\"/uploads/posters/").append(f.id).append(".jpg\" alt=\"\"></div>\n")
                .append("<div class=\"full-quality\">").append(f.quality).append("</div>\n");
        if (user != null) {
            h.append("<a onclick=\"doViewed('").append(f.id).append("', '").append(user.viewed.contains(f.id) ? "del" : "add")
                    .append("'); return false;\"></a>\n<a onclick=\"doBookmark('").append(f.id).append("', '")
                    .append(user.bookmark.contains(f.id) ? "del" : "add").append("'); return false;\"></a>\n<a onclick=\"doFavorites('")
                    .append(f.id).append("', '").append(user.favorites.contains(f.id) ? "minus" : "plus").append("', 0); return false;\"></a>\n");
        }
        h.append(likes(f)).append('\n');
        info(h, "Страна", "<b>" + f.country);
        info(h, "Время", "<b>" + f.duration);
        info(h, "Год", "<b>" + f.year);
        info(h, "Звук", "<b><em>" + f.sound + "</em>");
        info(h, "Жанр", "<b>" + String.join(", ", f.genres));
        h.append("<div><span>В ролях:</span> ");
        for (int i = 0; i < f.actors.size(); i++) {
            h.append(i > 0 ? ", " : "").append("<a href=\"/index.php?do=actors&actor=").append(f.actors.get(i)).append("\">")
                    .append(f.actors.get(i)).append("</a>");
        }
        h.append("</div>\n<div><span>Режиссер:</span> <a href=\"/index.php?do=directors&director=").append(f.director).append("\">")
                .append(f.director).append("</a></div>\n<div class=\"full-kino-date\">").append(f.date).append("</div>\n")
                .append("<div class=\"full-kino-story disable_select\">").append(f.description)
                .append("<br /><br /><b>Смотреть онлайн на kinokong.cc</b></div>\n");
        for (int i = 1; i <= 3; i++) {
            h.append("<a href=\"/uploads/screens/").append(f.id).append('/').append(i).append(".jpg\" onclick=\"return hs.expand(this)\"><img src=\"/uploads/screens/thumbs/")
                    .append(f.id).append('/').append(i).append(".jpg\" alt=\"\"></a>\n");
        }
        if (f.serial()) {
            h.append("<script>this.videoplayer = new Uppod({m:\"video\",uid:\"videoplayer\",pl:\"").append(root).append("/playlist/")
                    .append(f.id).append(".txt\",st:\"uppodvideo\"});</script>\n<div style=\"color:white;padding:10px;font-size: 14px;\">")
                    .append(String.join("<br />", dates(f))).append("</div>\n<!--трейлер--><script>new Uppod({m:\"video\",file:\"")
                    .append(root).append("/trailers/").append(f.id).append(".mp4\"});</script>\n");
        } else if (f.file != null) { // a film with no file has no player on its page
            h.append("<script>this.videoplayer = new Uppod({m:\"video\",uid:\"videoplayer\",\"file\":\"").append(low(f.file)).append(',')
                    .append(f.file).append("\",st:\"uppodvideo\"});</script>\n<!--dle_media_begin:https://youtu.be/").append(f.youtube).append("-->\n");
        }
        for (String[] t : torrents(f)) {
            h.append("<div class=\"full-torrent2\"><a href=\"/engine/download.php?get=").append(t[0]).append("\" target=\"_blank\"><b>")
                    .append(t[1]).append("</b> ").append(t[2]).append("</a></div>\n");
        }
        h.append("<div id=\"facts\"><span class=\"full-kino-fact\"><span>Режиссёр фильма — ").append(f.director).append(".</span></span>")
                .append("<span class=\"full-kino-fact\"><span>Фильм снят в стране ").append(f.country).append(" в ").append(f.year)
                .append(" году.</span></span></div>\n");
        if (f.year < 2010) {
            h.append("<div id=\"mistakes\"><span class=\"full-kino-fact\"><span>В финальных титрах указан ").append(f.year + 1)
                    .append(" год.</span></span></div>\n");
        }
        List<Catalogue.Comment> comments = comments(f);
        for (Catalogue.Comment cm : comments) {
            h.append("<div class=\"full-review-box\"><b>").append(cm.user).append("</b>: ").append(cm.text).append("</div>\n");
        }
        // The site lets an account comment five days after it registered.
        if (user != null && System.currentTimeMillis() - user.registered >= 5 * 86400000L)
            h.append("<div class=\"addcomm-title\">Добавить комментарий</div>\n");
        if (!comments.isEmpty()) {
            h.append("<div id=\"dle-comments-list\">\n");
            int n = 0;
            for (Catalogue.Comment cm : comments) {
                h.append("<div class=\"comm-item\"><div class=\"comm-ava\"><img src=\"/uploads/fotos/").append(cm.user)
                        .append(".png\" alt=\"\"></div><a href=\"/user/").append(cm.user).append("/\" rel=\"nofollow\">").append(cm.user)
                        .append("</a><span class=\"comm-text\"><div id='comm-id-").append(f.id * 1000 + ++n).append("'>")
                        .append(cm.text.replace("\n", "<br />")).append("</div></span><span class=\"comm-date\">").append(cm.date)
                        .append("</span></div>\n");
            }
            h.append("</div>\n");
        }
        return h.append("</div></body></html>\n").toString();
    }

    private static void info(StringBuilder h, String name, String value) {
        h.append("<div><span>").append(name).append(":</span> ").append(value).append("</b></div>\n");
    }

    /** The like and dislike counts, as the page and the vote answer show them. */
    static String likes(Catalogue.Film f) {
        return "<span class=\"rate-plus\"><svg viewBox=\"0 0 24 24\"><path d=\"M1 21h4V9H1v12zM23 10c0-1.1-.9-2-2-2h-6.3l1 222.3z\"/></svg> "
                + f.likes + "</span> <span class=\"rate-minus\"><svg viewBox=\"0 0 24 24\"><path d=\"M15 3H6c-.8 0-1.5.5-1.8 1.2L1 9V183.6z\"/></svg> "
                + f.dislikes + "</span>";
    }

    /** The lower-quality copy of a file that the site lists before the file itself. */
    static String low(String file) {
        return file.replace(".mp4", "_360.mp4");
    }

    /** The film's torrents: id, title, size. A film gets 720p and 1080p (CAMRip none), a serial one per season. */
    static List<String[]> torrents(Catalogue.Film f) {
        List<String[]> out = new ArrayList<>();
        int minutes = Integer.parseInt(f.duration.replaceAll("\\D", ""));
        if (f.serial()) {
            for (int s = 0; s < f.seasons.size(); s++) {
                Catalogue.Season season = f.seasons.get(s);
                out.add(new String[]{String.valueOf(f.id * 10 + s + 1), f.title + " (" + season.title + ", серий: " + season.episodes.size() + ")", (minutes * 12 * season.episodes.size()) + " MB"});
            }
        } else if (!f.quality.equals("CAMRip")) {
            out.add(new String[]{String.valueOf(f.id * 10 + 1), f.title + " (" + f.year + ") 720p", (minutes * 12) + " MB"});
            out.add(new String[]{String.valueOf(f.id * 10 + 2), f.title + " (" + f.year + ") 1080p", (minutes * 25) + " MB"});
        }
        return out;
    }

    /** A serial's episode release dates: one a week from the catalogue date. */
    static List<String> dates(Catalogue.Film f) {
        List<String> out = new ArrayList<>();
        LocalDate day = LocalDate.parse(f.date.substring(0, 10));
        for (Catalogue.Season s : f.seasons) {
            for (Catalogue.Episode e : s.episodes) {
                out.add(s.title + ", " + e.title + " — " + day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
                day = day.plusWeeks(1);
            }
        }
        return out;
    }

    /** The film's comments, in catalogue order. */
    public static List<Catalogue.Comment> comments(Catalogue.Film f) {
        List<Catalogue.Comment> out = new ArrayList<>();
        synchronized (StandIn.catalogue) {
            for (Catalogue.Comment cm : StandIn.catalogue.comments) if (cm.film == f.id) out.add(cm);
        }
        return out;
    }

    /** The serial's playlist: seasons, each with its episodes ("N серия<br>title", low and high file). */
    static String playlist(Catalogue.Film f) {
        StringBuilder j = new StringBuilder("{\"playlist\":[");
        for (int s = 0; s < f.seasons.size(); s++) {
            Catalogue.Season season = f.seasons.get(s);
            j.append(s > 0 ? "," : "").append("{\"comment\":\"<b>").append(season.title).append("</b>\",\"playlist\":[");
            for (int e = 0; e < season.episodes.size(); e++) {
                Catalogue.Episode ep = season.episodes.get(e);
                j.append(e > 0 ? "," : "").append("{\"comment\":\"").append(ep.title).append("<br>").append(f.title)
                        .append("\",\"file\":\"").append(low(ep.file)).append(',').append(ep.file).append("\"}");
            }
            j.append("]}");
        }
        return j.append("]}").toString();
    }

    /** A DLE mark (viewed, bookmark, favourites) for the logged-in user: the answer is the control that undoes it. */
    private static void mark(Request r, String list, String id, String on, String off, String js) throws IOException {
        Catalogue.User user = StandIn.catalogue.loggedIn(r);
        Catalogue.Film f = id.matches("\\d+") ? StandIn.catalogue.film(Integer.parseInt(id)) : null;
        if (user == null || f == null) {
            r.html(200, "<span class=\"error\">Доступ запрещён</span>", "windows-1251");
            return;
        }
        List<Integer> ids = Catalogue.list(user, list);
        boolean marked;
        synchronized (StandIn.catalogue) {
            if (r.param("action").equals(on) && !ids.contains(f.id)) ids.add(0, f.id);
            if (r.param("action").equals(off)) ids.remove(Integer.valueOf(f.id));
            marked = ids.contains(f.id);
        }
        String next = marked ? off : on;
        r.html(200, "<span class=\"" + (marked ? "minus" : "plus") + "\"><a onclick=\"" + js + "('" + f.id + "', '" + next
                + "'); return false;\"></a></span>", "windows-1251");
    }

    /** A vote: one per film from each address; the answer shows the counts. */
    @SuppressWarnings("unchecked")
    private static void vote(Request r) throws IOException {
        Catalogue.Film f = r.param("news_id").matches("\\d+") ? StandIn.catalogue.film(Integer.parseInt(r.param("news_id"))) : null;
        if (f == null) {
            r.notFound();
            return;
        }
        Set<String> voted = (Set<String>) StandIn.catalogue.state.computeIfAbsent("film.votes", k -> ConcurrentHashMap.newKeySet());
        synchronized (StandIn.catalogue) {
            if (voted.add(r.exchange.getRemoteAddress().getAddress().getHostAddress() + "|" + f.id)) {
                if (r.param("go_rate").equals("1")) f.likes++;
                else if (r.param("go_rate").equals("-1")) f.dislikes++;
            }
        }
        r.html(200, likes(f), "windows-1251");
    }

    /** A .torrent file (bencoded) for the id of a page's torrent link; the site wants its own address as Referer. */
    private static void torrentFile(Request r) throws IOException {
        String id = r.param("id");
        Catalogue.Film f = id.length() > 1 && id.matches("\\d+") ? StandIn.catalogue.film(Integer.parseInt(id) / 10) : null;
        String[] found = null;
        if (f != null) for (String[] t : torrents(f)) if (t[0].equals(id)) found = t;
        if (found == null) {
            r.notFound();
            return;
        }
        if (r.header("Referer") == null) {
            r.html(403, "<h1>403</h1>", "UTF-8");
            return;
        }
        String name = found[1] + ".mkv";
        r.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + id + ".torrent\"");
        r.send(200, "application/x-bittorrent", Torrents.torrent(name, Long.parseLong(found[2].replaceAll("\\D", "")) * 1048576,
                java.util.Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 20)));
    }
}
