package com.telrolio.app.printer.register.cfd;

import android.util.Log;

import com.symevan.serialport.SerialPort;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The two-line, 20-column customer display of the first-generation register, on its serial port.
 * It takes the CD5220 command set: ESC @ reset, FF clear, ESC l x y cursor, ESC * n brightness.
 * The port opens on first use; a write that fails is logged and the port is opened again next time.
 */
public class CFD {
    private static final String TAG = "CFD";
    private static final String DEVICE = "/dev/ttyS1";
    private static final int BAUD_RATE = 9600;
    private static final int COLUMNS = 20;

    private SerialPort serialPort;
    private OutputStream out;

    public void setBacklight(boolean on) {
        // brightness 4 is full, 1 the dimmest the display has
        send(new byte[]{0x1B, 0x2A, (byte) (on ? 4 : 1)});
    }

    public void clearDisplay() {
        send(new byte[]{0x0C});
    }

    public void setLine1(String text) {
        setLine(1, text);
    }

    public void setLine2(String text) {
        setLine(2, text);
    }

    /**
     * Writes the whole line, cut or space-filled to 20 columns, so no old text stays behind.
     */
    private void setLine(int line, String text) {
        byte[] chars = new byte[COLUMNS];
        Arrays.fill(chars, (byte) ' ');
        byte[] value = (text == null ? "" : text).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(value, 0, chars, 0, Math.min(value.length, COLUMNS));
        byte[] command = new byte[4 + COLUMNS];
        command[0] = 0x1B;
        command[1] = 0x6C;
        command[2] = 1;
        command[3] = (byte) line;
        System.arraycopy(chars, 0, command, 4, COLUMNS);
        send(command);
    }

    private synchronized void send(byte[] command) {
        try {
            if (out == null) {
                serialPort = new SerialPort(new File(DEVICE), BAUD_RATE, 0);
                out = serialPort.getOutputStream();
                out.write(new byte[]{0x1B, 0x40});
            }
            out.write(command);
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "CFD write failed: " + e.getMessage());
            close();
        }
    }

    private void close() {
        if (serialPort != null) {
            serialPort.close();
        }
        serialPort = null;
        out = null;
    }
}
