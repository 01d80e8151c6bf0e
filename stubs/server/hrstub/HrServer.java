// Part of the stand-in HR server for this app: the HTTP server, its Java API and the router.
package hrstub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers every call of the app on 127.0.0.1, whatever host or path prefix the app wrote: requests are
 * routed on the last path segment, case-insensitively. GET inputs are read from headers, POST inputs
 * from the url-encoded form; every API answer is HTTP 200 JSON.
 */
public final class HrServer {
    interface Handler { Object handle(Store s, Req r) throws Exception; }

    /** One request: its method, headers, form fields (keys exactly as sent) and the server's base URL. */
    static final class Req {
        final String method, body, base;
        final Headers headers;
        final Map<String, String> form = new HashMap<>();

        Req(String method, Headers headers, String body, String base) {
            this.method = method;
            this.headers = headers;
            this.body = body;
            this.base = base;
            if (!method.equals("GET") && !body.isEmpty())
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                    form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
        }

        /** A header on GET (any case), a form field on POST (exact key); "" when absent. */
        String p(String name) {
            String v = method.equals("GET") ? headers.getFirst(name) : form.get(name);
            return v == null ? "" : v;
        }
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();

    static void on(String name, Handler h) { ROUTES.put(name.toLowerCase(Locale.ROOT), h); }

    static {
        Startup.register();
        Auth.register();
        Profile.register();
        People.register();
        Jobs.register();
        Leave.register();
        Grievance.register();
        Letters.register();
        Trips.register();
    }

    private final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService pool;

    private HrServer(int port) throws IOException {
        store.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hrstub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on the port (0 = any free one). */
    public static HrServer start(int port) throws IOException { return new HrServer(port); }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Drops every change and reloads the seed. */
    public void reset() { store.load(); }

    public Store store() { return store; }

    /** The texts of every SMS the server would have sent, oldest first. */
    public List<String> sentSms() {
        List<String> l = new ArrayList<>();
        synchronized (store) {
            for (Map<String, Object> m : store.table("sms")) l.add(Store.str(m, "Text"));
        }
        return l;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] seg = ex.getRequestURI().getPath().replaceAll("/+$", "").split("/");
            String last = seg.length == 0 ? "" : seg[seg.length - 1];
            if (seg.length > 1 && seg[seg.length - 2].equalsIgnoreCase("files")) {
                byte[] pdf;
                synchronized (store) { pdf = store.files.get(last); }
                send(ex, pdf == null ? 404 : 200, "application/pdf", pdf == null ? new byte[0] : pdf);
                return;
            }
            if (last.equalsIgnoreCase("MillionMindEMSWebService.asmx")) {
                String xml;
                synchronized (store) { xml = Auth.soap(store, body); }
                send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler h = ROUTES.get(last.toLowerCase(Locale.ROOT));
            Object answer;
            int code = 200;
            if (h == null) {
                answer = Store.err("Unknown endpoint " + last);
                code = 404;
            } else {
                try {
                    Req r = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestHeaders(), body, baseUrl());
                    synchronized (store) { answer = h.handle(store, r); }
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = Store.err("Server error: " + e);
                }
            }
            send(ex, code, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(bytes); }
    }
}
