/*
 * Stand-in for the salon's back-office server (not part of the app). The app talks to it over
 * HTTP (REST under /api and /oauth/token) and over STOMP on a WebSocket. It keeps what the POS
 * saves in memory, seeded from seed.json, and answers reads, searches and reports from that store.
 * Start: Server.start(httpPort, wsPort) (0 = any free port), or main [httpPort [wsPort [seedFile]]].
 */
package com.telrolio.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {
    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_HTTP_PORT = 8080;
    public static final int DEFAULT_WS_PORT = 8081;

    private final HttpServer http;
    private final Stomp stomp;
    private final ExecutorService pool;
    private final Api api;
    private final Store store;

    private Server(JsonObject seed, int httpPort, int wsPort) throws Exception {
        store = new Store();
        store.seed(seed.getAsJsonObject("collections"));
        Auth auth = new Auth(seed);
        stomp = new Stomp(HOST, wsPort, auth::valid);
        api = new Api(store, auth, stomp);
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        api.base = "http://" + HOST + ":" + http.getAddress().getPort();
        http.createContext("/", this::exchange);
        try {
            stomp.startAndWait();
        } catch (Exception e) {
            http.stop(0);
            pool.shutdownNow();
            throw e;
        }
        http.start();
    }

    /** Starts both endpoints on 127.0.0.1 with the bundled seed.json; a port of 0 picks a free one. */
    public static Server start(int httpPort, int wsPort) {
        try (InputStream in = Server.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path");
            }
            return start(in, httpPort, wsPort);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Server start(InputStream seedJson, int httpPort, int wsPort) {
        try (Reader r = new InputStreamReader(seedJson, StandardCharsets.UTF_8)) {
            return new Server(JsonParser.parseReader(r).getAsJsonObject(), httpPort, wsPort);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the stand-in server", e);
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getWsPort() {
        return stomp.getPort();
    }

    /** Base for ConfigUtil.REST_SERVICE_URI. */
    public String getRestUri() {
        return "http://" + HOST + ":" + getHttpPort();
    }

    /** Value for ConfigUtil.WS_END_POINT (the app prefixes "ws://"). */
    public String getWsEndPoint() {
        return HOST + ":" + getWsPort() + "/downsync_websocket/websocket";
    }

    /** How many STOMP subscriptions a topic has, e.g. "/topic/orders/1" once a station listens. */
    public int subscribers(String destination) {
        return stomp.subscriberCount(destination);
    }

    /** Copies of the records a collection of the store holds now, e.g. "bills", for tests to read. */
    public List<JsonObject> records(String collection) {
        return store.all(collection);
    }

    /** Stores a record (JSON) in a collection of the store, for tests to set what no route sets, e.g. a paid purchase. */
    public JsonObject save(String collection, String json) {
        return store.save(collection, JsonParser.parseString(json).getAsJsonObject());
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            stomp.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Api.Res res;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            Api.Req req = new Api.Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                    Stomp.query("?" + (ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery())),
                    body, ex.getRequestHeaders().getFirst("Content-Type"), basic(ex.getRequestHeaders().getFirst("Authorization")));
            res = api.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            res = new Api.Res(500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}", "application/json");
        }
        byte[] out = res.body().getBytes(res.type().startsWith("image/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.type() + ";charset=UTF-8");
        ex.sendResponseHeaders(res.status(), out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    /** client id and secret from an "Authorization: Basic" header, or null. */
    private static String[] basic(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int c = s.indexOf(':');
        return c < 0 ? null : new String[]{s.substring(0, c), s.substring(c + 1)};
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_WS_PORT;
        Server s = args.length > 2
                ? start(Files.newInputStream(Path.of(args[2])), httpPort, wsPort)
                : start(httpPort, wsPort);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("REST_SERVICE_URI=" + s.getRestUri());
        System.out.println("WS_END_POINT=" + s.getWsEndPoint());
        Thread.currentThread().join();
    }

    static Map<String, String> form(String body) {
        return Stomp.query("?" + (body == null ? "" : body.trim()));
    }
}
