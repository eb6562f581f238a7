package com.zenvavia.usb.util;

import android.content.Context;

import com.zenvavia.usb.driver.UsbPrinterPort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Sam4s SDK's CommunicationManager (not served by any registry): the link to a USB
 * printer port. No hardware: each block written while open stays in {@link #printed}, where a run
 * reads what was printed.
 */
public class CommunicationManager {
    public static final List<byte[]> printed = Collections.synchronizedList(new ArrayList<byte[]>());

    private final UsbPrinterPort port;
    private boolean connected;

    public CommunicationManager(Context context, UsbPrinterPort port) {
        this.port = port;
        this.connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public void open() {
        connected = true;
    }

    public void write(byte[] data) throws IOException {
        if (!connected) {
            throw new IOException("USB printer " + port + " is not open");
        }
        printed.add(data.clone());
    }

    public void close() {
        connected = false;
    }
}
