// Stand-in for every site the app talks to: one server on :80 (http) and :443 (https) of 127.0.0.1 (or -Dstandin.address) that
// answers by the Host header, from the catalogue in stubs/site/catalogue.json. stubs/hosts points the names here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
    public static Catalogue catalogue;
    /** The sites, asked in this order; each says which hosts it serves. Lists comes before Film: it hands out PHPSESSID. */
    static final List<Site> sites = new ArrayList<>();
    private static HttpServer http;
    private static HttpsServer https;
    private static volatile boolean up = true;
    static volatile boolean whole = true;
    private static final Set<String> downHosts = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in site on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    /** Starts the servers once; later calls only make sure the site answers again. */
    public static synchronized void start() throws Exception {
        up = true;
        whole = true;
        downHosts.clear();
        // The flags above reset on every call, but the catalogue, sites and servers are built only
        // on the first call, so catalogue state such as moonwalk sessions carries over between
        // starts.
        if (http != null) return;
        catalogue = Catalogue.load();
        Collections.addAll(sites, new Home(), new Lists(), new Film(), new Sources(), new Kinosha(), new Filmix(),
                new Updates(), new Moonwalk(), new Torrents());
        String address = System.getProperty("standin.address", "127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        http.createContext("/", StandIn::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", StandIn::serve);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
    }

    /** Makes every host answer 503, as a site that is down (the servers stay bound). */
    public static void down() { up = false; }

    /** Makes only these hosts answer 503 (start() brings them back). */
    public static void down(String... hosts) { Collections.addAll(downHosts, hosts); }

    /** Makes every answer stop halfway through its body, as a connection that drops (start() ends it). */
    public static void cutOff() { whole = false; }

    private static void serve(HttpExchange exchange) {
        try {
            Request request = new Request(exchange);
            boolean handled = false;
            if (up && !downHosts.contains(request.host)) {
                for (Site site : sites) {
                    if (site.handle(request)) { handled = true; break; }
                }
            }
            if (!up || downHosts.contains(request.host)) request.html(503, "Service Unavailable", "UTF-8");
            else if (!handled) request.notFound();
        } catch (Throwable e) {
            e.printStackTrace();
            // If the headers were already sent, this second sendResponseHeaders throws. That is
            // swallowed, and close() in finally still ends the exchange.
            try { exchange.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            exchange.close();
        }
    }

    private static SSLContext tls() throws Exception {
        String file = System.getProperty("standin.keystore", "target/stand-in.p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) { store.load(in, "changeit".toCharArray()); }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        // At most TLS 1.2: Ion's AndroidAsync 2.2.1 stalls after connecting when the JDK's SSLEngine
        // (Robolectric's Conscrypt off) negotiates TLS 1.3; with 1.2 its https requests answer.
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
