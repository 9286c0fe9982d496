// Stand-in site: one HTTP exchange, with the form, query and cookie parsing every stand-in host needs.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public final HttpExchange exchange;
    public final String host, method, path;
    public final Map<String, String> query, form = new LinkedHashMap<>(), cookies = new LinkedHashMap<>();
    public final byte[] body;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String h = exchange.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getRawPath();
        String cs = charsetOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        query = parse(exchange.getRequestURI().getRawQuery(), cs);
        body = readAll(exchange.getRequestBody());
        String type = header("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) multipart(type);
        else if (body.length > 0) form.putAll(parse(new String(body, StandardCharsets.ISO_8859_1), cs));
        List<String> all = exchange.getRequestHeaders().get("Cookie");
        if (all != null) for (String line : all) for (String c : line.split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
        }
    }

    public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

    /** A query or form value, or "" when absent. */
    public String param(String name) {
        String v = form.get(name);
        if (v == null) v = query.get(name);
        return v == null ? "" : v;
    }

    public void setCookie(String name, String value) {
        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; path=/");
    }

    public void send(int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data, 0, StandIn.whole ? data.length : data.length / 2);
        // A cut answer is left to StandIn's exchange.close(), which then drops the connection.
        if (StandIn.whole) out.close();
    }

    public void html(String text) throws IOException { html(200, text, "UTF-8"); }

    public void html(int status, String text, String charset) throws IOException {
        send(status, "text/html; charset=" + charset, text.getBytes(Charset.forName(charset)));
    }

    public void json(String text) throws IOException {
        send(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void notFound() throws IOException { html(404, "<h1>404</h1>", "UTF-8"); }

    private static String charsetOf(String contentType) {
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            return contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
        }
        return "UTF-8";
    }

    static Map<String, String> parse(String raw, String charset) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
                out.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A pair that fails to decode, such as one with a stray %, is kept raw as a key
                // with an empty value, so one bad pair does not fail the request.
                out.put(pair, "");
            }
        }
        return out;
    }

    private void multipart(String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // The body is decoded as UTF-8 text, and only each part's name and value are kept. Part
        // headers and filenames are dropped, and binary uploads do not survive.
        String all = new String(body, StandardCharsets.UTF_8);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int name = part.indexOf("name=\"");
            int split = part.indexOf("\r\n\r\n");
            if (name < 0 || split < 0) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            form.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
