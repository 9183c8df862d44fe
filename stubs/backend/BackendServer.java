// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that answers the app's request paths from its own state (Store) and serves the files and web pages the app opens.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens on the port the app's server.xml names (8089, or the system property backend.port).
 * Params come from the query and from form-encoded POST bodies; replies are JSON objects.
 */
public class BackendServer {
    private static BackendServer running;

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final ObjectMapper json = new ObjectMapper();

    private BackendServer(int port) throws Exception {
        store = new Store("http://127.0.0.1:" + port);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server, or returns the one already running in this JVM. */
    public static synchronized BackendServer start() {
        if (running == null) {
            int port = Integer.getInteger("backend.port", 8089);
            try {
                running = new BackendServer(port);
            } catch (Exception e) {
                throw new IllegalStateException("backend: cannot start on port " + port, e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            server.stop(0);
            pool.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start();
        System.out.println("backend listening on http://127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // ---- test hooks: only a test's own call uses them ----

    /** Marks an order paid: the membership or program it buys becomes active or owned. */
    public void markPaid(long orderId) {
        store.markPaid(orderId);
    }

    /** The verification code last issued for a mobile number or e-mail, or null. */
    public String lastCode(String account) {
        return store.lastCode(account);
    }

    /** Id of the newest order, 0 when there is none. */
    public long lastOrderId() {
        return store.lastOrderId();
    }

    /** Reports a newer app version (minVersion null keeps the current minimum). */
    public void setLatestVersion(String version, String minVersion) {
        store.setLatestVersion(version, minVersion);
    }

    public void follow(long fromUserId, long toUserId) {
        store.follow(fromUserId, toUserId);
    }

    /** A new unread system notice for the user, linking to url (may be null); returns its id. */
    public long addNotice(long userId, String content, String url) {
        return store.addNotice(userId, "Notice", content, url);
    }

    /** Sets a SystemConfig entry, e.g. "adPreVideo" to "1". */
    public void setConfig(String key, String value) {
        store.setConfig(key, value);
    }

    /** An ad served for the location position (PRE_VIDEO, PAUSE_VIDEO, SUF_VIDEO); videoUrl may be null. */
    public void addAd(String position, String imageUrl, String videoUrl, String landingUrl) {
        store.addAd(position, imageUrl, videoUrl, landingUrl);
    }

    // ---- http ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                byte[] file = name.matches("[A-Za-z0-9._-]+") ? resource("files/" + name) : null;
                if (file != null) {
                    send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", file);
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            String page = store.page(path, params);
            if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            // the ad requests' own base url ends in /adv
            Map<String, Object> reply = store.handle(path.startsWith("/adv/") ? path.substring(4) : path, params);
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", json.writeValueAsBytes(Store.fail("Unknown path " + path)));
            } else {
                byte[] body;
                // the reply holds live records: write them before another request changes them
                synchronized (store) {
                    body = json.writeValueAsBytes(reply);
                }
                send(ex, 200, "application/json; charset=utf-8", body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json.writeValueAsBytes(Store.fail(String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    /** Reads k=v&k=v pairs, URL-decoded; empty keys are left out. */
    private static void parse(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!k.isEmpty()) {
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file of stubs/backend, read from the class path (stubs/ is a resource folder); null when absent. */
    static byte[] resource(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name);
        if (in == null) {
            return null;
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }
}
