package ua.naiksoftware.stomp;

/**
 * Stand-in for StompProtocolAndroid's Stomp (not served by any registry): makes a STOMP 1.2 client
 * for a WebSocket URI, over the given WebSocket library.
 */
public class Stomp {

    public enum ConnectionProvider {
        OKHTTP
    }

    public static StompClient over(ConnectionProvider provider, String uri) {
        return new StompClient(uri);
    }
}
