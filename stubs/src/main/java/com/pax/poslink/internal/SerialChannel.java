package com.pax.poslink.internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the PAX POSLink SDK's SerialChannel (not served by any registry): a serial port of
 * the device, by port code (0 COM1, 1 COM2, 3 PINPAD). No hardware: what is written stays in
 * {@link #written}, and what a run hands the port with {@link #feed} is what read returns.
 */
public class SerialChannel {
    private static final Map<Byte, ByteArrayOutputStream> sent = new HashMap<>();
    private static final Map<Byte, LinkedBlockingQueue<Byte>> received = new HashMap<>();

    private final byte port;
    private boolean open;

    public SerialChannel(Context context, byte port) {
        this.port = port;
    }

    /** Settings as "baud,databits,parity,stopbits", e.g. "9600,8,n,1". 0 when opened, -1 if malformed. */
    public int openPort(String settings) {
        String[] parts = settings.split(",");
        if (parts.length != 4 || !parts[0].matches("\\d+") || !parts[1].matches("[5-8]")
                || !parts[2].matches("[nNeEoO]") || !parts[3].matches("[12]")) {
            return -1;
        }
        open = true;
        return 0;
    }

    public void close() {
        open = false;
    }

    public void write(byte[] data) throws IOException {
        if (!open) {
            throw new IOException("Serial port " + port + " is not open");
        }
        ByteArrayOutputStream out = out(port);
        synchronized (out) {
            out.write(data);
        }
    }

    /** Up to len bytes; waits up to timeout ms for the first one. Empty when none came. */
    public byte[] read(int len, int timeout) {
        LinkedBlockingQueue<Byte> in = in(port);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            Byte b = in.poll(timeout, TimeUnit.MILLISECONDS);
            while (b != null && data.size() < len) {
                data.write(b);
                b = data.size() < len ? in.poll() : null;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return data.toByteArray();
    }

    /** Drops the bytes waiting to be read. */
    public void reset() {
        in(port).clear();
    }

    /** Hands the port bytes, as the device on its other end would send them. */
    public static void feed(byte port, byte[] data) {
        LinkedBlockingQueue<Byte> in = in(port);
        for (byte b : data) {
            in.add(b);
        }
    }

    /** All bytes written to the port so far. */
    public static byte[] written(byte port) {
        ByteArrayOutputStream out = out(port);
        synchronized (out) {
            return out.toByteArray();
        }
    }

    private static synchronized ByteArrayOutputStream out(byte port) {
        ByteArrayOutputStream out = sent.get(port);
        if (out == null) {
            out = new ByteArrayOutputStream();
            sent.put(port, out);
        }
        return out;
    }

    private static synchronized LinkedBlockingQueue<Byte> in(byte port) {
        LinkedBlockingQueue<Byte> in = received.get(port);
        if (in == null) {
            in = new LinkedBlockingQueue<>();
            received.put(port, in);
        }
        return in;
    }
}
