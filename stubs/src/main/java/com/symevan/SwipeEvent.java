package com.symevan;

import java.util.EventObject;

/**
 * Stand-in for the symevan card reader SDK's SwipeEvent (not served by any registry): an event of a
 * card reader (connected, disconnected, data parsed) with its text.
 */
public class SwipeEvent extends EventObject {
    public static final int TYPE_CONNECTED = 1;
    public static final int TYPE_DISCONNECTED = 2;
    public static final int TYPE_PARSEDATA = 3;

    private final int type;
    private final String value;

    public SwipeEvent(Object source, int type, String value) {
        super(source);
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return "SwipeEvent[" + type + "] " + value;
    }
}
