// Stand-in for the lists of kinokong.cc (a DLE site): sections, genres, tags, actors and directors with sorting and
// paging, search, the top lists, registration with its antibot captcha, a user's favourites / viewed / bookmarks,
// and adding comments. Pages are windows-1251, as the site's; every page starts a PHP session.
package standin;

import com.sun.net.httpserver.HttpsExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.Catalogue.Film;
import standin.Catalogue.User;

public class Lists implements Site {
    static final int PER_PAGE = 3;
    static final String CP = "windows-1251";
    static final Pattern LIST = Pattern.compile("^/([a-z-]+)/(?:([^/]+)/)?(?:page/(\\d+)/)?$");
    static final Pattern ACCOUNT = Pattern.compile("^/(favorites|viewed|bookmark)/(?:page/(\\d+)/)?$");
    static final String[] SECTIONS = {"films", "serial", "multfilmi", "anime", "dokumentalnyy"};
    static final Random random = new Random();

    @Override
    public boolean handle(Request r) throws IOException {
        if (!r.host.equals("kinokong.cc") && !r.host.equals("www.kinokong.cc")) return false;
        Catalogue c = StandIn.catalogue;
        String sid = r.cookies.get("PHPSESSID");
        if (sid == null) {
            // The id is the hex form of a non-negative random long, so at most 16 hex digits,
            // shorter than the session ids PHP hands out by default.
            sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            r.setCookie("PHPSESSID", sid);
        }
        String path = r.path.replaceAll("/{2,}", "/");
        Map<String, String> q = Request.parse(r.exchange.getRequestURI().getRawQuery(), CP);
        // the site writes its links with the scheme it is asked over
        String base = (r.exchange instanceof HttpsExchange ? "https://" : "http://") + r.host, act = q.getOrDefault("do", "");
        if (path.equals("/") && act.equals("search")) return search(r, base, q);
        if (path.equals("/") && act.equals("top")) return top(r, base, q.getOrDefault("mode", ""));
        if (path.equals("/index.php") && act.equals("actors"))
            return list(r, base, sort(by(f -> f.actors.contains(q.get("actor"))), r.param("dlenewssortby"), r.param("dledirection")), 1);
        if (path.equals("/index.php") && act.equals("directors"))
            return list(r, base, sort(by(f -> q.getOrDefault("director", "").equals(f.director)), r.param("dlenewssortby"),
                    r.param("dledirection")), 1);
        if (path.equals("/index.php") && act.equals("register")) return register(r, sid);
        if (path.equals("/engine/modules/antibot/antibot.php")) return captcha(r, sid);
        if (path.equals("/engine/ajax/registration.php")) return nameCheck(r);
        if (path.equals("/engine/ajax/addcomments.php")) return comment(r, sid);
        Matcher m = ACCOUNT.matcher(path);
        if (m.matches()) {
            User u = StandIn.catalogue.loggedIn(r);
            List<Film> films = new ArrayList<>();
            if (u != null) for (int id : Catalogue.list(u, m.group(1))) if (c.film(id) != null) films.add(c.film(id));
            return list(r, base, films, page(m.group(2)));
        }
        m = LIST.matcher(path);
        if (!m.matches()) return false;
        String first = m.group(1), second = m.group(2);
        List<Film> films;
        if (first.equals("tags") && second != null) films = by(f -> f.tags.contains(second));
        else if (!java.util.Arrays.asList(SECTIONS).contains(first)) return false;
        else if (second == null) films = c.section(first);
        else if (first.equals("films") && second.equals("novinki-kino")) films = c.section(second);
        else films = by(f -> f.sections.contains(first) && f.genres.stream().anyMatch(g -> slug(g).equals(second)));
        return list(r, base, sort(films, r.param("dlenewssortby"), r.param("dledirection")), page(m.group(3)));
    }

    /** The genre menus of the home page (films, serials, anime), as the site's header holds them. */
    public static String genreMenu() {
        StringBuilder out = new StringBuilder();
        String[][] menus = {{"films", "Фильмы"}, {"serial", "Сериалы"}, {"anime", "Аниме"}};
        for (String[] menu : menus) {
            out.append("<span class=\"menu\"><a href=\"/").append(menu[0]).append("/\">").append(menu[1]).append("</a>");
            Set<String> genres = new LinkedHashSet<>();
            for (Film f : StandIn.catalogue.section(menu[0])) genres.addAll(f.genres);
            for (String g : genres) {
                long n = StandIn.catalogue.section(menu[0]).stream().filter(f -> f.genres.contains(g)).count();
                out.append(" <a href=\"/").append(menu[0]).append('/').append(slug(g)).append("/\">")
                        .append(Character.toUpperCase(g.charAt(0))).append(g.substring(1)).append(" <b>(").append(n).append(")</b></a>");
            }
            out.append(" <a href=\"/").append(menu[0]).append("/podborka.html\">Подборки</a></span>\n");
        }
        return out.toString();
    }

    /** One film in the list markup of the site's templates. */
    static String block(String base, Film f) {
        String link = base + "/" + f.id + "-" + f.slug + ".html", poster = "/uploads/posts/" + f.id + ".jpg";
        return "<div class=\"main-sliders-popup\"><div class=\"main-sliders-bg\" style=\"background-image: url('" + poster
                + "');\"><a href=\"" + link + "\"></a></div>\n<em><span>" + String.join(", ", f.genres) + "</span></em><noindex><span style=\"color: #999;font-size: 11px;line-height: 12px;\">"
                + f.description + "</span></noindex>\n<span style=\"color:#CCC;\">" + f.sound + " | <b>" + f.quality + "</b></span>\n<a href=\""
                + link + "\"><img src=\"" + poster + "\" alt=\"" + f.title + "\" /></a></div>\n<div class=\"main-sliders-title\"><a href=\""
                + link + "\">" + f.title + "</a></div>\n";
    }

    /** A page of a list; a page past the last answers 404, as the site does. */
    static boolean list(Request r, String base, List<Film> films, int page) throws IOException {
        int from = (page - 1) * PER_PAGE;
        if (page > 1 && from >= films.size()) {
            r.html(404, "<html><body>Страница не найдена</body></html>", CP);
            return true;
        }
        StringBuilder out = new StringBuilder("<html><body><div id=\"dle-content\">\n");
        for (Film f : films.subList(Math.min(from, films.size()), Math.min(from + PER_PAGE, films.size()))) out.append(block(base, f));
        r.html(200, out.append("</div></body></html>").toString(), CP);
        return true;
    }

    static boolean search(Request r, String base, Map<String, String> q) throws IOException {
        // full-text search: a film matches when any word of the query is in its title
        Set<Film> found = new LinkedHashSet<>();
        for (String word : q.getOrDefault("story", "").split("\\s+")) if (!word.isEmpty()) found.addAll(StandIn.catalogue.search(word));
        List<Film> films = new ArrayList<>(found);
        int page = page(q.get("search_start")), from = (page - 1) * PER_PAGE;
        StringBuilder out = new StringBuilder("<html><body><div id=\"dle-content\">\n");
        if (films.size() <= from) {
            out.append("К сожалению, поиск по сайту не дал никаких результатов. Попробуйте изменить или сократить Ваш запрос.");
        } else {
            out.append("По Вашему запросу найдено ").append(films.size()).append(" ответов\n");
            // Found films carry the watermark background by its full address, as the sample of the app's search adapter does.
            for (Film f : films.subList(from, Math.min(from + PER_PAGE, films.size())))
                out.append(block(base, f).replace("url('/uploads/posts/", "url('" + base + "/uploads/watermark/"));
            if (from + PER_PAGE < films.size())
                out.append("<a name=\"nextlink\" id=\"nextlink\" onclick=\"javascript:list_submit(").append(page + 1)
                        .append("); return(false)\" href=\"#\">Далее</a>");
        }
        r.html(200, out.append("</div></body></html>").toString(), CP);
        return true;
    }

    static boolean top(Request r, String base, String mode) throws IOException {
        String field = mode.equals("views") ? "news_read" : mode.equals("comments") ? "comm_num" : "rating";
        StringBuilder out = new StringBuilder("<html><body><table>\n");
        for (Film f : sort(new ArrayList<>(StandIn.catalogue.films), field, "desc")) {
            String count = mode.equals("views") ? "" + f.views : mode.equals("comments") ? "" + commentCount(f) : "" + f.rating;
            boolean hd = f.quality.contains("HD") || f.quality.contains("BD") || f.quality.contains("WEB");
            out.append("<tr><td><a style='color:#FFFFFF!important;' href='").append(base).append('/').append(f.id).append('-')
                    .append(f.slug).append(".html'>").append(f.title).append(hd ? " <img src='/templates/img/icon_720.png' alt='HD'/>" : "")
                    .append(" <span style='color:#CCC;'>").append(count).append("</span></a></td></tr>\n");
        }
        r.html(200, out.append("</table></body></html>").toString(), CP);
        return true;
    }

    static boolean register(Request r, String sid) throws IOException {
        Catalogue c = StandIn.catalogue;
        if (r.param("submit_reg").isEmpty()) {
            boolean rules = r.param("dle_rules_accept").equals("yes");
            r.html(200, "<html><body>" + (rules ? "<form method=\"post\">Логин, пароль, E-Mail, код безопасности</form>"
                    : "<form method=\"post\">Правила сайта <input name=\"dle_rules_accept\" value=\"yes\"></form>") + "</body></html>", CP);
            return true;
        }
        String name = r.param("name"), email = r.param("email"), code = (String) c.state.get("lists.captcha." + sid);
        String error = null;
        synchronized (c) {
            boolean taken = c.user(name) != null;
            for (User u : c.users) taken |= email.equalsIgnoreCase(u.email);
            if (code == null || !code.equals(r.param("sec_code"))) error = "Код безопасности не соответствует отображённому";
            else if (taken) error = "Пользователь с таким именем или E-Mail адресом уже зарегистрирован!";
            else if (!name.matches("[\\p{L}\\p{N}_-]+") || r.param("password1").length() < 6
                    || !r.param("password1").equals(r.param("password2"))) error = "Неверно заполнены поля регистрации";
            else {
                User u = new User();
                for (User other : c.users) u.id = Math.max(u.id, other.id);
                u.id++;
                u.name = name;
                u.password = r.param("password1");
                u.email = email;
                u.registered = System.currentTimeMillis();
                c.users.add(u);
                c.state.remove("lists.captcha." + sid);
                r.setCookie("dle_hash", Catalogue.passwordHash(sid + u.id));
                r.setCookie("dle_user_id", "" + u.id);
                r.setCookie("dle_password", Catalogue.passwordHash(u.password));
            }
        }
        r.html(200, "<html><body>" + (error == null ? "Ваш аккаунт был зарегистрирован на нашем сайте."
                : "<b>Ошибка регистрации</b><br>" + error) + "</body></html>", CP);
        return true;
    }

    static boolean nameCheck(Request r) throws IOException {
        String name = r.param("name");
        String answer = !name.matches("[\\p{L}\\p{N}_-]+") ? "<font color=\"red\"><li>Вы используете недопустимое имя!</li></font>"
                : StandIn.catalogue.user(name) != null ? "<font color=\"red\">Данное имя уже зарегистрировано</font>"
                : "<font color=\"green\">Вы можете использовать данное имя для регистрации</font>";
        r.html(200, answer, CP);
        return true;
    }

    /** A new code for the session, drawn as digits of bars (no fonts needed). */
    static boolean captcha(Request r, String sid) throws IOException {
        String code = String.format("%05d", random.nextInt(100000));
        StandIn.catalogue.state.put("lists.captcha." + sid, code);
        StandIn.catalogue.state.put("lists.captcha.last", code);
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        // segments a..g of each digit: top, upper right, lower right, bottom, lower left, upper left, middle
        int[] bits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] seg = {{2, 0, 12, 3}, {13, 2, 3, 14}, {13, 18, 3, 14}, {2, 31, 12, 3}, {0, 18, 3, 14}, {0, 2, 3, 14}, {2, 16, 12, 3}};
        for (int i = 0; i < code.length(); i++)
            for (int s = 0; s < 7; s++)
                if ((bits[code.charAt(i) - '0'] >> s & 1) == 1) g.fillRect(6 + i * 22 + seg[s][0], 3 + seg[s][1], seg[s][2], seg[s][3]);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        r.send(200, "image/png", png.toByteArray());
        return true;
    }

    static boolean comment(Request r, String sid) throws IOException {
        Catalogue c = StandIn.catalogue;
        User u = StandIn.catalogue.loggedIn(r);
        Film f = r.param("post_id").matches("\\d+") ? c.film(Integer.parseInt(r.param("post_id"))) : null;
        String code = (String) c.state.get("lists.captcha." + sid), text = r.param("comments").trim();
        String answer;
        if (f == null) answer = "Hacking attempt!";
        else if (code == null || !code.equals(r.param("sec_code"))) answer = "<div class=\"error\">Введен неверный код безопасности</div>";
        else if (text.length() < 10)
            answer = "<div class=\"error\">Текст вашего комментария слишком короткий и по мнению администрации сайта не несет полезной информации.</div>";
        else {
            Catalogue.Comment comment = new Catalogue.Comment();
            comment.film = f.id;
            comment.user = u != null ? u.name : r.param("name");
            comment.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            comment.text = text;
            synchronized (c) { c.comments.add(comment); }
            c.state.remove("lists.captcha." + sid);
            answer = "<div id='comment-id-" + c.comments.size() + "'><b>" + comment.user + "</b> " + text + "</div>";
        }
        r.html(200, answer, CP);
        return true;
    }

    static List<Film> by(java.util.function.Predicate<Film> test) {
        List<Film> out = new ArrayList<>();
        synchronized (StandIn.catalogue) { for (Film f : StandIn.catalogue.films) if (test.test(f)) out.add(f); }
        return out;
    }

    static List<Film> sort(List<Film> films, String field, String direction) {
        Comparator<Film> order;
        switch (field) {
            case "rating": order = Comparator.comparingDouble(f -> f.rating); break;
            case "news_read": order = Comparator.comparingInt(f -> f.views); break;
            case "comm_num": order = Comparator.comparingInt(Lists::commentCount); break;
            case "title": order = Comparator.comparing(f -> f.title.toLowerCase().replace('ё', 'е')); break;
            default: order = Comparator.comparing(f -> f.date);
        }
        films.sort(direction.equals("asc") ? order : order.reversed());
        return films;
    }

    static int commentCount(Film f) {
        synchronized (StandIn.catalogue) { return (int) StandIn.catalogue.comments.stream().filter(x -> x.film == f.id).count(); }
    }

    static int page(String n) {
        try { return Math.max(1, Integer.parseInt(n)); } catch (NumberFormatException | NullPointerException e) { return 1; }
    }

    /** A genre's address part: the name in Latin letters. */
    static String slug(String genre) {
        String[] latin = {"a", "b", "v", "g", "d", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p", "r", "s", "t", "u", "f",
                "h", "c", "ch", "sh", "sch", "", "y", "", "e", "yu", "ya"};
        StringBuilder out = new StringBuilder();
        for (char ch : genre.toLowerCase().replace('ё', 'е').toCharArray())
            out.append(ch >= 'а' && ch <= 'я' ? latin[ch - 'а'] : ch == ' ' ? "-" : String.valueOf(ch));
        return out.toString();
    }
}
