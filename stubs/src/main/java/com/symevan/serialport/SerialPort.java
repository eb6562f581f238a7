package com.symevan.serialport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the symevan SDK's SerialPort (not served by any registry): a serial device file
 * (card reader, receipt printer). No hardware: what is written to a device stays in
 * {@link #written(String)}, and what a run hands a device with {@link #feed(String, byte[])} (a card
 * reader's frames, say) is what its input stream reads. A device a run takes off the machine with
 * {@link #unplug(String, boolean)} fails to open, as a missing device file does.
 */
public class SerialPort {
    private static final Map<String, ByteArrayOutputStream> sent = new HashMap<>();
    private static final Map<String, LinkedBlockingQueue<Byte>> received = new HashMap<>();
    private static final java.util.Set<String> absent = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private final String path;
    private volatile boolean closed;

    private final InputStream inputStream = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        /** Waits for the first byte, then takes what has come, up to len; -1 once closed. */
        @Override
        public int read(byte[] buffer, int off, int len) throws IOException {
            LinkedBlockingQueue<Byte> in = in(path);
            try {
                Byte b = null;
                while (b == null) {
                    if (closed) {
                        return -1;
                    }
                    b = in.poll(50, TimeUnit.MILLISECONDS);
                }
                int n = 0;
                while (b != null) {
                    buffer[off + n++] = b;
                    b = n < len ? in.poll() : null;
                }
                return n;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted");
            }
        }

        @Override
        public void close() {
            closed = true;
        }
    };

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] data, int off, int len) throws IOException {
            if (closed) {
                throw new IOException("Serial port " + path + " is closed");
            }
            ByteArrayOutputStream out = out(path);
            synchronized (out) {
                out.write(data, off, len);
            }
        }

        @Override
        public void close() {
            closed = true;
        }
    };

    public SerialPort(File device, int baudrate, int flags) {
        this.path = device.getAbsolutePath();
        if (absent.contains(path)) {
            throw new SecurityException("Cannot open " + path);
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        closed = true;
    }

    /** Takes the device off the machine (true) or puts it back (false). */
    public static void unplug(String path, boolean gone) {
        if (gone) {
            absent.add(path);
        } else {
            absent.remove(path);
        }
    }

    /** Hands the device bytes, as the device would send them to the app. */
    public static void feed(String path, byte[] data) {
        LinkedBlockingQueue<Byte> in = in(path);
        for (byte b : data) {
            in.add(b);
        }
    }

    /** All bytes written to the device so far. */
    public static byte[] written(String path) {
        ByteArrayOutputStream out = out(path);
        synchronized (out) {
            return out.toByteArray();
        }
    }

    private static synchronized ByteArrayOutputStream out(String path) {
        ByteArrayOutputStream out = sent.get(path);
        if (out == null) {
            out = new ByteArrayOutputStream();
            sent.put(path, out);
        }
        return out;
    }

    private static synchronized LinkedBlockingQueue<Byte> in(String path) {
        LinkedBlockingQueue<Byte> in = received.get(path);
        if (in == null) {
            in = new LinkedBlockingQueue<>();
            received.put(path, in);
        }
        return in;
    }
}
