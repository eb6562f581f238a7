package com.pax.poslink.connection;

/**
 * Stand-in for the PAX POSLink SDK's AbstractUsbConnection (not served by any registry): the base
 * of a USB link to the terminal. realSend returns the bytes sent or -1; realRead the bytes read, -1
 * on a lost link or -2 when nothing came within the timeout.
 */
public abstract class AbstractUsbConnection {

    public abstract int open();

    public abstract void reset();

    protected abstract int realSend(byte[] bytes, int timeout);

    protected abstract int realRead(byte[] buffer, int maxLen, int timeout);

    public abstract void close();
}
