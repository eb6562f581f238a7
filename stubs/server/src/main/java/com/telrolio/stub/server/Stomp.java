/*
 * Stand-in for the salon's back-office server (not part of the app): a minimal STOMP 1.2 broker
 * over WebSocket. It answers CONNECT, keeps SUBSCRIBE/UNSUBSCRIBE, relays SEND to /topic/...
 * subscribers, takes the stations' /downsync/ping messages, and lets the REST side publish on a
 * topic. Heart-beats are answered with 0,0 and otherwise ignored.
 */
package com.telrolio.stub.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

final class Stomp extends WebSocketServer {
    private final Predicate<String> tokenCheck;
    private final Map<WebSocket, Map<String, String>> subscriptions = new ConcurrentHashMap<>();
    /** Last ping time per "posId/suffixIndex", as sent by the stations. */
    final Map<String, Long> pings = new ConcurrentHashMap<>();
    private final AtomicLong messageIds = new AtomicLong();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    Stomp(String host, int port, Predicate<String> tokenCheck) {
        super(new InetSocketAddress(host, port));
        this.tokenCheck = tokenCheck;
        setReuseAddr(true);
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("STOMP server did not start");
        }
        if (startError != null) {
            throw startError;
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String token = query(handshake.getResourceDescriptor()).get("access_token");
        if (token == null || !tokenCheck.test(token)) {
            conn.close(1008, "invalid access_token");
            return;
        }
        subscriptions.put(conn, new ConcurrentHashMap<>());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subscriptions.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String rest = message;
        while (!rest.isEmpty()) {
            // Frames are cut at the first NUL octet, and any content-length header is ignored, so
            // a body that contains a NUL is split into two frames here. STOMP 1.2 allows such a
            // body when content-length is given.
            int end = rest.indexOf('\0');
            String frame = end < 0 ? rest : rest.substring(0, end);
            rest = end < 0 ? "" : rest.substring(end + 1);
            frame = frame.replaceFirst("^[\\r\\n]+", "");
            if (!frame.isEmpty()) {
                handle(conn, frame);
            }
        }
    }

    private void handle(WebSocket conn, String raw) {
        String frame = raw.replace("\r\n", "\n");
        int split = frame.indexOf("\n\n");
        String head = split < 0 ? frame : frame.substring(0, split);
        String body = split < 0 ? "" : frame.substring(split + 2);
        String[] lines = head.split("\n");
        String command = lines[0].trim();
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int c = lines[i].indexOf(':');
            if (c > 0) {
                headers.putIfAbsent(lines[i].substring(0, c), unescape(lines[i].substring(c + 1)));
            }
        }
        Map<String, String> subs = subscriptions.get(conn);
        switch (command) {
            // The reply always says version 1.2, whatever accept-version the client offers. Under
            // STOMP 1.2 a server picks a version both sides support and sends an ERROR when there
            // is none.
            case "CONNECT", "STOMP" -> send(conn, "CONNECTED", Map.of("version", "1.2", "heart-beat", "0,0"), "");
            case "SUBSCRIBE" -> {
                if (subs != null && headers.get("destination") != null) {
                    // STOMP 1.2 requires an id header on SUBSCRIBE. This stub accepts a frame
                    // without one and keys the subscription by its destination instead.
                    subs.put(headers.getOrDefault("id", headers.get("destination")), headers.get("destination"));
                }
            }
            case "UNSUBSCRIBE" -> {
                if (subs != null) {
                    subs.remove(headers.getOrDefault("id", ""));
                }
            }
            case "SEND" -> {
                String dest = headers.getOrDefault("destination", "");
                if (dest.startsWith("/downsync/ping/")) {
                    pings.put(dest.substring("/downsync/ping/".length()), System.currentTimeMillis());
                } else if (dest.startsWith("/topic/")) {
                    publish(dest, body);
                }
            }
            case "DISCONNECT" -> {
                if (headers.containsKey("receipt")) {
                    send(conn, "RECEIPT", Map.of("receipt-id", headers.get("receipt")), "");
                }
                conn.close();
                return;
            }
            default -> {
                // Under STOMP 1.2 a server closes the connection after sending an ERROR frame.
                // This stub returns and leaves the connection open.
                send(conn, "ERROR", Map.of("message", "unknown command " + command), "");
                return;
            }
        }
        if (headers.containsKey("receipt")) {
            send(conn, "RECEIPT", Map.of("receipt-id", headers.get("receipt")), "");
        }
    }

    /** Sends body as a MESSAGE to every subscription on the destination. */
    void publish(String destination, String body) {
        subscriptions.forEach((conn, subs) -> subs.forEach((id, dest) -> {
            if (dest.equals(destination) && conn.isOpen()) {
                Map<String, String> h = new LinkedHashMap<>();
                h.put("destination", destination);
                h.put("subscription", id);
                h.put("message-id", String.valueOf(messageIds.incrementAndGet()));
                h.put("content-type", "application/json;charset=UTF-8");
                h.put("content-length", String.valueOf(body.getBytes(StandardCharsets.UTF_8).length));
                send(conn, "MESSAGE", h, body);
            }
        }));
    }

    int subscriberCount(String destination) {
        int n = 0;
        for (Map<String, String> subs : subscriptions.values()) {
            n += (int) subs.values().stream().filter(destination::equals).count();
        }
        return n;
    }

    private static void send(WebSocket conn, String command, Map<String, String> headers, String body) {
        StringBuilder sb = new StringBuilder(command).append('\n');
        headers.forEach((k, v) -> sb.append(k).append(':').append(escape(v)).append('\n'));
        sb.append('\n').append(body).append('\0');
        if (conn.isOpen()) {
            conn.send(sb.toString());
        }
    }

    private static String escape(String v) {
        return v.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String v) {
        return v.replace("\\r", "\r").replace("\\n", "\n").replace("\\c", ":").replace("\\\\", "\\");
    }

    static Map<String, String> query(String uri) {
        Map<String, String> q = new LinkedHashMap<>();
        int i = uri == null ? -1 : uri.indexOf('?');
        if (i < 0) {
            return q;
        }
        for (String kv : uri.substring(i + 1).split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e);
            String v = e < 0 ? "" : kv.substring(e + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null && started.getCount() > 0) {
            startError = ex;
            started.countDown();
        }
    }
}
