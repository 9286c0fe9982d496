// Stand-in for the Filmix site (filmix.me: film pages, /film/<id>-<slug>.html or /<id>-<slug>.html, with reviews,
// the random-movie ajax, the account's favourites and watch-later lists and their ajax actions), the catalogue's
// domain list on raw.githubusercontent.com and the trailer services the Filmix module asks (widgets.kinopoisk.ru,
// www.kinopoisk.ru, content.googleapis.com, rus.lostcut.net).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dispatches on the request host: the film site's own paths go to filmix, which builds pages,
 * short cards, a random pick and per-user list views from the shared catalogue, while the other
 * hosts each answer one or two fixed paths with catalogue-derived JSON, HTML or bytes. Per-user
 * lists live in the catalogue's state map, seeded on first use from the user's catalogue
 * favourites or bookmarks, so page flags and list views stay in step with the ajax add and remove
 * actions.
 */
public class Filmix implements Site {
    static final String HOST = "filmix.me";
    /** A 1x1 grey PNG for posters and avatars. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");
    static final Pattern FILM = Pattern.compile("/(?:film/)?(\\d+)-[^/]*\\.html");
    final Random random = new Random();

    @Override
    public boolean handle(Request r) throws IOException {
        switch (r.host) {
            case HOST: return filmix(r);
            case "raw.githubusercontent.com":
                if (!r.path.equals("/example-user/pellato/master/api/domains.json")) return false;
                r.json(new Gson().toJson(StandIn.catalogue.domains));
                return true;
            case "widgets.kinopoisk.ru":
                if (!r.path.equals("/discovery/api/trailers")) return false;
                JsonObject trailers = new JsonObject();
                for (Catalogue.Film f : StandIn.catalogue.films) if (f.kinopoisk.equals(r.param("params"))) {
                    JsonObject t = new JsonObject();
                    t.addProperty("id", f.kinopoisk + "01");
                    trailers.add(f.kinopoisk, t);
                }
                r.json(trailers.toString());
                return true;
            case "www.kinopoisk.ru":
                if (r.path.equals("/index.php")) {
                    StringBuilder page = new StringBuilder("<html><body><div class=\"search\">");
                    for (Catalogue.Film f : StandIn.catalogue.search(r.param("kp_query")))
                        page.append("<div class=\"element most_wanted\"><a data-id=\"").append(f.kinopoisk).append("\">")
                                .append(f.title).append("</a></div>");
                    r.html(page.append("</div></body></html>").toString());
                    return true;
                }
                if (!r.path.equals("/gettrailer.php")) return false;
                // The body is the text "trailer " plus the requested id sent as video/mp4, not a
                // video file as the real trailer service returns.
                r.send(200, "video/mp4", ("trailer " + r.param("trailer_id")).getBytes(StandardCharsets.UTF_8));
                return true;
            case "content.googleapis.com":
                if (!r.path.equals("/youtube/v3/search")) return false;
                StringBuilder items = new StringBuilder("{\"items\":[");
                for (Catalogue.Film f : StandIn.catalogue.films) if (r.param("q").toLowerCase().startsWith(f.title.toLowerCase() + " ")) {
                    items.append("{\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"").append(f.youtube).append("\"}}");
                    break;
                }
                r.json(items.append("]}").toString());
                return true;
            case "rus.lostcut.net":
                if (r.path.equals("/youtube/g.php")) {
                    for (Catalogue.Film f : StandIn.catalogue.films) if (r.param("v").equals(f.youtube)) {
                        r.send(200, "text/plain", ("http://rus.lostcut.net/youtube/" + f.youtube + ".mp4").getBytes(StandardCharsets.UTF_8));
                        return true;
                    }
                    r.notFound();
                    return true;
                }
                if (!r.path.startsWith("/youtube/")) return false;
                // The body is the request path itself sent as video/mp4, not video data as the
                // real service returns.
                r.send(200, "video/mp4", r.path.getBytes(StandardCharsets.UTF_8));
                return true;
            default: return false;
        }
    }

    boolean filmix(Request r) throws IOException {
        Catalogue c = StandIn.catalogue;
        Catalogue.User user = user(r);
        Matcher m = FILM.matcher(r.path);
        if (m.matches()) {
            Catalogue.Film f = c.film(Integer.parseInt(m.group(1)));
            if (f == null) r.notFound();
            else r.html(page(f, user));
        } else if (r.path.equals("/engine/ajax/random_movie.php")) {
            // The site answers its own pages' ajax only: the Origin must name its address.
            if (!("http://" + HOST).equals(r.header("Origin"))) {
                r.html(403, "Forbidden", "UTF-8");
                return true;
            }
            List<Catalogue.Film> found = filter(r.param("filter"));
            r.html(found.isEmpty() ? "<article class=\"shortstory\" data-id=\"\"></article>"
                    : card(found.get(random.nextInt(found.size()))));
        } else if (r.path.equals("/favorites") || r.path.equals("/watch_later")) {
            StringBuilder html = new StringBuilder("<html><body><div class=\"content\">");
            if (user == null) html.append("<div class=\"login\">Войдите на сайт</div>");
            else for (int id : list(user, r.path.substring(1))) {
                Catalogue.Film f = c.film(id);
                if (f != null) html.append(card(f));
            }
            r.html(html.append("</div></body></html>").toString());
        } else if (r.path.equals("/engine/ajax/favorites.php") || r.path.equals("/engine/ajax/watch_later.php")) {
            String list = r.path.contains("favorites") ? "favorites" : "watch_later";
            String id = r.param(list.equals("favorites") ? "fav_id" : "post_id");
            if (user == null || !id.matches("\\d+") || c.film(Integer.parseInt(id)) == null) {
                r.html(403, "error", "UTF-8");
                return true;
            }
            List<Integer> ids = list(user, list);
            synchronized (ids) {
                ids.remove(Integer.valueOf(id));
                if (r.param("action").equals("plus") || r.param("action").equals("add")) ids.add(Integer.valueOf(id));
            }
            r.html("ok");
        } else if (r.path.startsWith("/poster/") || r.path.startsWith("/avatar/")) {
            r.send(200, "image/png", PNG);
        } else if (r.path.startsWith("/trailers/")) {
            // The body is the request path itself sent as video/mp4, not a video file as the real
            // site serves.
            r.send(200, "video/mp4", r.path.getBytes(StandardCharsets.UTF_8));
        } else return false;
        return true;
    }

    /** The user of the DLE cookies dle_user_id and dle_password (md5 of the password), or null. */
    static Catalogue.User user(Request r) {
        Catalogue.User u = StandIn.catalogue.userById(r.cookies.getOrDefault("dle_user_id", ""));
        return u != null && Catalogue.md5(u.password).equals(r.cookies.get("dle_password")) ? u : null;
    }

    /** The user's Filmix list, started from the catalogue's favourites (for "favorites") or bookmarks. */
    @SuppressWarnings("unchecked")
    public static List<Integer> list(Catalogue.User u, String name) {
        Map<String, Object> state = StandIn.catalogue.state;
        return (List<Integer>) state.computeIfAbsent("filmix." + name + "." + u.id,
                k -> new ArrayList<>(name.equals("favorites") ? u.favorites : u.bookmark));
    }

    /** The films the random filter "y1990;2000-c5-g3-m7" allows: years, country, genre, type (m7 serial, m14 cartoon). */
    static List<Catalogue.Film> filter(String filter) throws IOException {
        Matcher y = Pattern.compile("^y(\\d+);(\\d+)").matcher(filter);
        Matcher country = Pattern.compile("-c(\\d+)").matcher(filter);
        Matcher genre = Pattern.compile("-g(\\d+)").matcher(filter);
        Matcher type = Pattern.compile("-m(\\d+)").matcher(filter);
        String countryName = country.find() ? label("countries", country.group(1)) : null;
        String genreName = genre.find() ? label("genres", genre.group(1)) : null;
        String category = type.find() ? (type.group(1).equals("7") ? "serial" : "multfilmi") : null;
        boolean years = y.find();
        List<Catalogue.Film> out = new ArrayList<>();
        for (Catalogue.Film f : StandIn.catalogue.films) {
            if (years && (f.year < Integer.parseInt(y.group(1)) || f.year > Integer.parseInt(y.group(2)))) continue;
            if (countryName != null && !countryName.equalsIgnoreCase(f.country)) continue;
            if (genreName != null && !f.genres.contains(genreName.toLowerCase())) continue;
            if (category != null && !category.equals(f.category)) continue;
            out.add(f);
        }
        return out;
    }

    /** The label of a filter code in the app's own asset (json/countries.json, json/genres.json). */
    static String label(String asset, String code) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("src/main/assets/json/" + asset + ".json")), StandardCharsets.UTF_8);
        JsonObject codes = new Gson().fromJson(text, JsonObject.class);
        return codes.has("f" + code) ? codes.get("f" + code).getAsString() : "-";
    }

    static String link(Catalogue.Film f) {
        return "http://" + HOST + "/film/" + f.id + "-" + f.slug + ".html";
    }

    /** One film as the site's short card (lists and the random reply). */
    static String card(Catalogue.Film f) {
        StringBuilder s = new StringBuilder("<article class=\"shortstory line\" data-id=\"" + f.id + "\">");
        if (f.serial()) s.append("<span class=\"count green\">").append(f.seasons.get(f.seasons.size() - 1).episodes.size())
                .append("</span><span class=\"added-info\">").append(f.seasons.size()).append(" Сезон</span>");
        s.append("<span class=\"rateinf ratePos\">").append(f.likes).append("</span>")
                .append("<span class=\"rateinf rateNeg\">").append(f.dislikes).append("</span>")
                .append("<img src=\"http://" + HOST + "/poster/").append(f.id).append(".jpg\">")
                .append("<div class=\"quality\">").append(f.quality).append(" 720</div>")
                .append("<a itemprop=\"url\" href=\"").append(link(f)).append("\" class=\"btn-tooltip\">").append(f.title).append("</a>")
                .append("<div class=\"item\"><span class=\"label\">Жанр:</span><span class=\"item-content\">")
                .append(String.join(", ", f.genres)).append("</span></div>")
                .append("<div class=\"item\"><a itemprop=\"copyrightYear\" href=\"/year/").append(f.year).append("\">").append(f.year).append("</a></div>")
                .append("<div class=\"item\"><span class=\"label\">Перевод:</span><span class=\"item-content\">").append(f.sound).append("</span></div>");
        for (String a : f.actors) s.append("<span itemprop=\"actor\">").append(a).append("</span>");
        return s.append("</article>").toString();
    }

    /** The film page: facts, the kinopoisk id (not on a serial's page), sources, encoded trailer links, and the reviews (the catalogue's comments). */
    static String page(Catalogue.Film f, Catalogue.User user) {
        StringBuilder trailer = new StringBuilder("#");
        for (char ch : ("http://" + HOST + "/trailers/" + f.id + "_[360,480,720].mp4").toCharArray())
            trailer.append(String.format("%03x", (int) ch));
        String source = "{&quot;quality&quot;:&quot;" + f.quality + " 720p&quot;,&quot;service&quot;:&quot;Filmix&quot;,&quot;translator&quot;:&quot;"
                + f.sound + "&quot;}";
        StringBuilder s = new StringBuilder("<html><head><title>").append(f.title).append("</title></head><body>")
                .append("<article class=\"fullstory\" data-id=\"").append(f.id).append("\" data-fav=\"")
                .append(user != null && list(user, "favorites").contains(f.id) ? 1 : 0).append("\" data-wl=\"")
                .append(user != null && list(user, "watch_later").contains(f.id) ? 1 : 0).append("\">")
                .append("<h1 itemprop=\"name\">").append(f.title).append("</h1>")
                .append("<div itemprop=\"alternativeHeadline\">").append(f.original).append("</div>")
                .append("<img itemprop=\"image\" src=\"http://" + HOST + "/poster/").append(f.id).append(".jpg\">")
                .append("<div class=\"info\">Год: ").append(f.year).append("<br>Страна: ").append(f.country)
                .append("<br>Жанр: ").append(String.join(", ", f.genres)).append("<br>Режиссёр: ").append(f.director)
                .append("<br>В ролях: ").append(String.join(", ", f.actors)).append("<br>Время: ").append(f.duration).append("</div>")
                .append("<div class=\"full-story\">").append(f.description).append("</div>")
                .append(f.serial() ? "" : "<div class=\"kp\" data-kp=\"" + f.kinopoisk + "\"></div>")
                .append("<div class=\"trailer\" data-trailer=\"").append(trailer).append("\"></div>")
                .append("<ul class=\"sources\"><li data-source=\"").append(source).append("\"></li></ul></article>")
                .append("<div class=\"reviews\">");
        for (Catalogue.Comment cm : new ArrayList<>(StandIn.catalogue.comments)) {
            if (cm.film != f.id) continue;
            long count = StandIn.catalogue.comments.stream().filter(o -> o.user.equals(cm.user)).count();
            String title = cm.text.split("[,.!?]")[0];
            s.append("<div class=\"review\"><div class=\"avatar-block\"><img src=\"/avatar/").append(cm.user).append(".png\"></div>")
                    .append("<div class=\"author\"><a href=\"/user/").append(cm.user).append("\">").append(cm.user).append("</a></div>")
                    .append("<em class=\"count\">").append(count).append("</em>")
                    .append("<span itemprop=\"datePublished\" content=\"").append(cm.date.split(" ")[0]).append("\">").append(cm.date).append("</span>")
                    .append("<div itemprop=\"headline\" class=\"review-title\">").append(title).append("</div>")
                    .append("<div class=\"text-full\">").append(cm.text).append("</div></div>");
        }
        return s.append("</div><script> var filter_data={};</script></body></html>").toString();
    }
}
