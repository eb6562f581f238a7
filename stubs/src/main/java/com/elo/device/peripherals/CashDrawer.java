package com.elo.device.peripherals;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Elo device SDK's CashDrawer (not served by any registry): the drawer opens when
 * told and stays open until a run shuts it ({@link #shut()}); {@link #openCount()} counts the opens.
 */
public class CashDrawer {
    private static final AtomicInteger opens = new AtomicInteger();
    private static volatile boolean open;

    public void open() {
        opens.incrementAndGet();
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public static int openCount() {
        return opens.get();
    }

    /** Someone pushes the drawer shut. */
    public static void shut() {
        open = false;
    }
}
