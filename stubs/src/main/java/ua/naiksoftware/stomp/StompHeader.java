package ua.naiksoftware.stomp;

/**
 * Stand-in for StompProtocolAndroid's StompHeader (not served by any registry): one header of a
 * STOMP frame.
 */
public class StompHeader {
    private final String key;
    private final String value;

    public StompHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
