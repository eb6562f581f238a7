/*
 * Runs a STOMP session over one OkHttp WebSocket at a time. When the socket opens, the client
 * sends CONNECT. On CONNECTED it marks the session open, starts a heart-beat timer if both sides
 * ask for one, sends SUBSCRIBE again for every topic registered so far and then emits OPENED.
 * MESSAGE frames go to the topic named by their subscription id, or else to every topic with that
 * destination. When the current socket closes or fails, the client clears its state and emits
 * ERROR (on failure) and then CLOSED.
 */
package ua.naiksoftware.stomp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.processors.BehaviorProcessor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stand-in for StompProtocolAndroid's StompClient (not served by any registry): a small STOMP 1.2
 * client over OkHttp's WebSocket. connect opens the socket and sends CONNECT; CONNECTED makes the
 * session open (lifecycle OPENED) and (re)sends a SUBSCRIBE for each topic Flowable subscribed to;
 * MESSAGE frames go to the topic whose subscription id they name; cancelling a topic sends
 * UNSUBSCRIBE. Heart-beats are sent as the client and server agreed.
 */
public class StompClient {
    private static final OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();

    private static final class Topic {
        final String destination;
        final FlowableEmitter<StompMessage> emitter;

        Topic(String destination, FlowableEmitter<StompMessage> emitter) {
            this.destination = destination;
            this.emitter = emitter;
        }
    }

    private final String uri;
    private final BehaviorProcessor<LifecycleEvent> lifecycle = BehaviorProcessor.create();
    private final Map<String, Topic> topics = new ConcurrentHashMap<>();
    private int clientHeartbeat;
    private int serverHeartbeat;
    private WebSocket webSocket;
    private volatile boolean connected;
    private Timer heartbeatTimer;

    StompClient(String uri) {
        this.uri = uri;
    }

    /** How often (ms) this client sends heart-beats; 0 never. */
    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    /** How often (ms) this client asks the server to send heart-beats; 0 never. */
    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = ms;
        return this;
    }

    public synchronized void connect() {
        if (webSocket == null) {
            webSocket = httpClient.newWebSocket(new Request.Builder().url(uri).build(), new Listener());
        }
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            if (connected) {
                webSocket.send(new StompMessage("DISCONNECT", new ArrayList<StompHeader>(), null).compile());
            }
            webSocket.close(1000, null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle.onBackpressureBuffer();
    }

    /** The messages sent to this destination while the Flowable is subscribed to. */
    public Flowable<StompMessage> topic(final String destination) {
        return Flowable.create(emitter -> {
            final String id = UUID.randomUUID().toString();
            topics.put(id, new Topic(destination, emitter));
            if (connected) {
                sendFrame("SUBSCRIBE", null, "id", id, "destination", destination, "ack", "auto");
            }
            emitter.setCancellable(() -> {
                if (topics.remove(id) != null && connected) {
                    sendFrame("UNSUBSCRIBE", null, "id", id);
                }
            });
        }, BackpressureStrategy.BUFFER);
    }

    /** Sends the payload to the destination; fails when the session is not open. */
    public Completable send(final String destination, final String payload) {
        // This fails with IllegalStateException as soon as it runs while the session is not open,
        // whereas StompProtocolAndroid's send first waits on the connection stream until it
        // reports connected and only then sends.
        return Completable.fromAction(() -> {
            if (!connected || !sendFrame("SEND", payload, "destination", destination, "content-type", "text/plain")) {
                throw new IllegalStateException("STOMP session is not open");
            }
        });
    }

    private boolean sendFrame(String command, String body, String... keyValues) {
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            headers.add(new StompHeader(keyValues[i], keyValues[i + 1]));
        }
        WebSocket ws;
        synchronized (this) {
            ws = webSocket;
        }
        return ws != null && ws.send(new StompMessage(command, headers, body).compile());
    }

    private synchronized void emit(LifecycleEvent.Type type, Exception exception) {
        lifecycle.onNext(new LifecycleEvent(type, exception));
    }

    private void opened(String serverHeartbeats) {
        connected = true;
        // The client beats every max(own interval, interval the server wants), if both wish it.
        String[] beats = serverHeartbeats == null ? new String[0] : serverHeartbeats.split(",");
        long wanted = beats.length == 2 ? Long.parseLong(beats[1].trim()) : 0;
        if (clientHeartbeat > 0 && wanted > 0) {
            final long interval = Math.max(clientHeartbeat, wanted);
            synchronized (this) {
                heartbeatTimer = new Timer("stomp-heartbeat", true);
                heartbeatTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        WebSocket ws;
                        synchronized (StompClient.this) {
                            ws = webSocket;
                        }
                        if (ws != null) {
                            ws.send("\n");
                        }
                    }
                }, interval, interval);
            }
        }
        for (Map.Entry<String, Topic> topic : topics.entrySet()) {
            sendFrame("SUBSCRIBE", null, "id", topic.getKey(), "destination", topic.getValue().destination, "ack", "auto");
        }
        emit(LifecycleEvent.Type.OPENED, null);
    }

    private void closed(WebSocket ws, Throwable failure) {
        synchronized (this) {
            if (ws != webSocket) {
                return;
            }
            webSocket = null;
            connected = false;
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
                heartbeatTimer = null;
            }
        }
        if (failure != null) {
            emit(LifecycleEvent.Type.ERROR, failure instanceof Exception ? (Exception) failure : new Exception(failure));
        }
        emit(LifecycleEvent.Type.CLOSED, null);
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket ws, Response response) {
            String host = ws.request().url().host();
            List<StompHeader> headers = new ArrayList<>(Arrays.asList(
                    new StompHeader("accept-version", "1.2"),
                    new StompHeader("host", host),
                    new StompHeader("heart-beat", clientHeartbeat + "," + serverHeartbeat)));
            ws.send(new StompMessage("CONNECT", headers, null).compile());
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            StompMessage message = StompMessage.parse(text);
            if (message == null) {
                return;
            }
            switch (message.getCommand()) {
                case "CONNECTED":
                    opened(message.findHeader("heart-beat"));
                    break;
                case "MESSAGE":
                    Topic topic = topics.get(String.valueOf(message.findHeader("subscription")));
                    if (topic != null) {
                        topic.emitter.onNext(message);
                    } else {
                        for (Topic t : topics.values()) {
                            if (t.destination.equals(message.findHeader("destination"))) {
                                t.emitter.onNext(message);
                            }
                        }
                    }
                    break;
                case "ERROR":
                    emit(LifecycleEvent.Type.ERROR, new Exception("STOMP error: " + message.findHeader("message")
                            + (message.getPayload().isEmpty() ? "" : " " + message.getPayload())));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            closed(ws, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            closed(ws, t);
        }
    }
}
