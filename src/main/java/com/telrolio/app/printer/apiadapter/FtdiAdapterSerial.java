/*
 * Opens serial devices under /dev by name and hands out integer handles, each mapped to an open
 * SerialPort. Reads and writes look the port up by handle, so a closed or never-issued handle
 * reads -1 and writes nothing. Open and close are synchronized on the instance, while read, write
 * and listing are not. Errors are logged and turned into return codes instead of being thrown.
 */
package com.telrolio.app.printer.apiadapter;

import android.util.Log;

import com.symevan.serialport.SerialPort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FTDI USB-serial adapters as the kernel shows them, /dev/ttyUSB0, /dev/ttyUSB1 and so on. A
 * handle is a number given out by ftdiOpen, -1 when the port cannot be opened. The ports run with
 * 8 data bits.
 */
class FtdiAdapterSerial implements FtdiAdapter {
    private static final String TAG = "FtdiAdapterSerial";

    /**
     * Handle to open port; an entry exists only between a successful ftdiOpen and its ftdiClose.
     */
    private final Map<Integer, SerialPort> ports = new HashMap<>();
    /**
     * Starts at 1 and only grows, so handles are not reused within an instance and never equal -1.
     */
    private int nextHandle = 1;

    @Override
    public synchronized int ftdiOpen(String ftdiDevice, int baudRate, int dataBit) {
        try {
            SerialPort port = new SerialPort(new File("/dev", ftdiDevice), baudRate, 0);
            // The handle is taken only after the port has opened, so a failed open uses up no
            // number.
            int handle = nextHandle++;
            ports.put(handle, port);
            return handle;
        } catch (Exception e) {
            Log.e(TAG, "ftdiOpen " + ftdiDevice + ": " + e.getMessage());
            return -1;
        }
    }

    @Override
    public synchronized void ftdiClose(int ftdiDevice) {
        SerialPort port = ports.remove(ftdiDevice);
        if (port != null) {
            port.close();
        }
    }

    @Override
    public String[] getFtdiDevicesList() {
        List<String> names = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File file : files) {
                // Only names such as ttyUSB0 are listed. They are bare names, which is what
                // ftdiOpen expects because it resolves them under /dev.
                if (file.getName().startsWith("ttyUSB")) {
                    names.add(file.getName());
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Bytes read, 0 when nothing is waiting, -1 for an unknown handle or a read error.
     */
    @Override
    public int ftdiRead(int ftdiDevice, byte[] readBuffer) {
        SerialPort port = ports.get(ftdiDevice);
        if (port == null) {
            return -1;
        }
        try {
            // Checking what is waiting first keeps the read from blocking. The count is capped at
            // the buffer size: with 300 bytes waiting and a 256-byte buffer, at most 256 are read.
            int available = port.getInputStream().available();
            if (available <= 0) {
                return 0;
            }
            return port.getInputStream().read(readBuffer, 0, Math.min(available, readBuffer.length));
        } catch (IOException e) {
            Log.e(TAG, "ftdiRead: " + e.getMessage());
            return -1;
        }
    }

    @Override
    public void ftdiWrite(int ftdiDevice, byte[] writeBuffer, int numBytesToWrite) {
        SerialPort port = ports.get(ftdiDevice);
        if (port == null) {
            // A write to an unknown handle is dropped without a log.
            return;
        }
        try {
            port.getOutputStream().write(writeBuffer, 0, numBytesToWrite);
            // The flush after each write pushes the bytes out now instead of leaving them
            // buffered.
            port.getOutputStream().flush();
        } catch (IOException e) {
            Log.e(TAG, "ftdiWrite: " + e.getMessage());
        }
    }
}
