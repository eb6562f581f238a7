package com.elo.device.peripherals;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Elo device SDK's Printer (not served by any registry): the receipt printer. The
 * bytes it is sent (ESC/POS) stay readable with {@link #printed()}; a run takes its paper out with
 * {@link #setPaper(boolean)}, and then it refuses to print.
 */
public class Printer {
    private static final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private static volatile boolean paper = true;
    private int baudRate = 9600;

    public void setBaudRate(int rate) {
        baudRate = rate;
    }

    public void print(byte[] bytes) {
        if (!paper) {
            throw new IllegalStateException("Printer is out of paper");
        }
        synchronized (data) {
            data.write(bytes, 0, bytes.length);
        }
    }

    public boolean hasPaper() {
        return paper;
    }

    public static byte[] printed() {
        synchronized (data) {
            return data.toByteArray();
        }
    }

    public static void setPaper(boolean loaded) {
        paper = loaded;
    }
}
