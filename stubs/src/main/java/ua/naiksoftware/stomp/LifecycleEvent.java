package ua.naiksoftware.stomp;

/**
 * Stand-in for StompProtocolAndroid's LifecycleEvent (not served by any registry): the STOMP
 * session opened (CONNECTED received), failed (with the exception) or closed.
 */
public class LifecycleEvent {

    public enum Type {
        OPENED, CLOSED, ERROR
    }

    private final Type type;
    private final Exception exception;

    LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    public Type getType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }
}
