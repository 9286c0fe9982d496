// Stand-in for the main film site's home page (kinokong.cc, www.kinokong.cc): the five slider sections built
// from the catalogue, the poster images under /uploads/ and the DLE log-in form posted to the site root.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

public class Home implements Site {
    /** The five sliders in page order: catalogue section, header text, the header marker that ends the slider. */
    static final String[][] SLIDERS = {
            {"novinki-kino", "Новинки", "main-sliders-top2"}, {"films", "Фильмы", "main-sliders-top3"},
            {"serial", "Сериалы", "main-sliders-top1"}, {"multfilmi", "Мультфильмы", "main-sliders-top1"},
            {"dokumentalnyy", "Документальные", "main-sliders-top1"}};

    @Override
    public boolean handle(Request r) throws IOException {
        if (!r.host.equals("kinokong.cc") && !r.host.equals("www.kinokong.cc")) return false;
        // Every path under /uploads/ answers 200 with a generated PNG, even for a name ending in
        // .jpg or an id that no film has, where a real site serves its stored image file.
        if (r.path.startsWith("/uploads/")) {
            r.send(200, "image/png", poster(r.path));
            return true;
        }
        if (!r.path.equals("/") || r.query.containsKey("do") || r.query.containsKey("action")) return false;
        if (r.method.equals("POST")) {
            if (!r.form.containsKey("login_name")) return false;
            login(r);
        } else {
            r.html(200, page("http://" + r.host), "windows-1251");
        }
        return true;
    }

    /** The DLE log-in: on success the two account cookies (id first), else the site's error page. */
    private void login(Request r) throws IOException {
        Catalogue.User user = StandIn.catalogue.user(r.param("login_name"));
        if (user == null || !user.password.equals(r.param("login_password"))) {
            r.html(200, "<html><body><div class=\"berrors\"><b>Ошибка авторизации</b><br>"
                    + "Неверный логин или пароль.</div></body></html>", "windows-1251");
            return;
        }
        r.setCookie("dle_user_id", String.valueOf(user.id));
        r.setCookie("dle_password", Catalogue.passwordHash(user.password));
        r.html(200, page("http://" + r.host), "windows-1251");
    }

    /** The home page: each slider is its header then "sliders-bgN", closed by the next header's marker. */
    static String page(String root) {
        StringBuilder html = new StringBuilder("<html><head><title>KinoKong</title></head><body>\n").append(Lists.genreMenu());
        String header = "main-sliders-top1";
        for (int i = 0; i < SLIDERS.length; i++) {
            String section = SLIDERS[i][0], path = section.equals("novinki-kino") ? "films/novinki-kino" : section;
            html.append("<div class=\"").append(header).append("\"><a href=\"").append(root).append('/').append(path)
                    .append("/\">").append(SLIDERS[i][1]).append("</a></div>\n<div class=\"sliders-bg").append(i + 1).append("\">\n");
            for (Catalogue.Film f : newest(section)) {
                html.append("<div class=\"slide\"><span class=\"quality\"><i><noindex>").append(f.year)
                        .append("</noindex></i> <b>").append(f.quality).append("</b></span><a href=\"").append(root).append('/')
                        .append(f.id).append('-').append(f.slug).append(".html\"><img src=\"/uploads/posters/").append(f.id)
                        .append(".jpg\" alt=\"").append(f.title).append("\"></a></div>\n");
            }
            html.append("</div>\n");
            header = SLIDERS[i][2];
        }
        return html.append("<div class=\"").append(header).append("\"></div></body></html>\n").toString();
    }

    /** The section's films, newest first, at most the ten a slider shows. */
    private static List<Catalogue.Film> newest(String section) {
        List<Catalogue.Film> films = new ArrayList<>(StandIn.catalogue.section(section));
        films.sort(Comparator.comparing((Catalogue.Film f) -> f.date == null ? "" : f.date).reversed());
        return films.size() > 10 ? films.subList(0, 10) : films;
    }

    /** A plain poster: a solid colour picked by the path, with a lighter band (Kinosha's images too). */
    static byte[] poster(String path) throws IOException {
        BufferedImage image = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = Color.getHSBColor(((path.hashCode() * 0x9E3779B9) >>> 24) / 255f, 0.5f, 0.6f);
        g.setColor(colour);
        g.fillRect(0, 0, 120, 180);
        g.setColor(colour.brighter());
        g.fillRect(0, 130, 120, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
