package com.elo.device.peripherals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Elo device SDK's BarCodeReader (not served by any registry): the bar code
 * scanner. A run scans a code with {@link #scan(String)}; it reaches the read callback while the
 * reader is enabled and not in keyboard mode. Commands sent to it stay in {@link #commands}; it
 * answers none.
 */
public class BarCodeReader {

    public interface BarcodeReadCallback {
        void onBarcodeRead(String barcode);
    }

    public static final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());
    private static volatile BarcodeReadCallback callback;
    private static volatile boolean enabled = true;
    private static volatile boolean kbdMode;

    public boolean isKbdMode() {
        return kbdMode;
    }

    public void setKbdMode() {
        kbdMode = true;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The reader's reply; empty, as the stand-in reader answers no command. */
    public byte[] sendCommand(byte[] command) {
        commands.add(command.clone());
        return new byte[0];
    }

    /** Null detaches the callback. */
    public void setBarcodeReadCallback(BarcodeReadCallback readCallback) {
        callback = readCallback;
    }

    /** A code is scanned; true when it reached a callback. */
    public static boolean scan(String barcode) {
        BarcodeReadCallback current = callback;
        if (current == null || !enabled || kbdMode) {
            return false;
        }
        current.onBarcodeRead(barcode);
        return true;
    }
}
