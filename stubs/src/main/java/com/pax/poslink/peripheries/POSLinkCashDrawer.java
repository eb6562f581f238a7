package com.pax.poslink.peripheries;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the PAX POSLink SDK's POSLinkCashDrawer (not served by any registry): the cash
 * drawer on the terminal. It counts each time it is opened; a run reads the count with
 * {@link #openCount()}.
 */
public class POSLinkCashDrawer {
    private static final POSLinkCashDrawer instance = new POSLinkCashDrawer();
    private static final AtomicInteger opens = new AtomicInteger();

    public static POSLinkCashDrawer getInstance(Context context) {
        return instance;
    }

    public void open() {
        opens.incrementAndGet();
    }

    public static int openCount() {
        return opens.get();
    }
}
