package com.symevan;

import com.symevan.ttl.TTLHandler;

/**
 * Stand-in for the symevan card reader SDK's ConnectionWatcher (not served by any registry): run
 * once the reader's serial port is open, it reports the reader as connected, so the handler starts
 * sending commands and its listeners hear onConnected.
 */
public class ConnectionWatcher implements Runnable {
    private final TTLHandler handler;

    public ConnectionWatcher(TTLHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        TTLHandler.notifyConnected(handler);
    }
}
