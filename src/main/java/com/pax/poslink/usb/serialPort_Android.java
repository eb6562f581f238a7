/*
 * Wraps a SerialChannel as an ASerialPort. open maps the port name to a channel code and opens it
 * at the given baud rate with 8 data bits, no parity and 1 stop bit, and writeData sends strings
 * as UTF-8. readData returns at most len bytes per call; bytes read beyond len are kept in the
 * inherited m_uart_buffer and m_uart_bufferLen and served first on the next call.
 */
package com.pax.poslink.usb;

import android.content.Context;

import com.pax.poslink.ASerialPort;
import com.pax.poslink.Log;
import com.pax.poslink.internal.SerialChannel;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.util.Arrays;

/**
 * Serial port communication for Android.
 */

public class serialPort_Android extends ASerialPort {
    private SerialChannel channel;
    private Context context;

    public serialPort_Android(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int open(String device, String baudrate) {
        channel = new SerialChannel(context, portCode(device));
        // Integer.parseInt throws NumberFormatException for a non-numeric rate and drops leading
        // zeros, so "09600" becomes "9600,8,n,1".
        String settings = (Integer.parseInt(baudrate) + ",8,n,1");
        int opened = channel.openPort(settings);
        LogStaticWrapper.getLog().v("Open ret=" + opened);
        return opened;
    }

    @Override
    public void close() {
        // Does nothing if open was never called; otherwise also clears the inherited port and
        // spill-over buffer.
        if (channel != null) {
            channel.close();
            mSerialPort = null;
            m_uart_buffer = null;
            channel = null;
        }
    }

    @Override
    public int writeData(String data) {
        try {
            channel.write(data.getBytes("utf-8"));
            return 0;
        } catch (IOException e) {
            Log.exceptionLog(e);
            // The channel is closed but the field still holds it, so a later close calls
            // channel.close again.
            channel.close();
            return -1;
        }
    }

    @Override
    public int readData(byte[] buffer, int len) {
        int readCount = 0;
        byte[] tmp_uart_buffer = new byte[1024];
        // Leftover bytes from an earlier read are served first, and the rest are moved to the
        // buffer start with the count reduced by what was served.
        if (m_uart_bufferLen > 0) {
            final int min;
            if (m_uart_bufferLen > len) {
                min = len;
            } else {
                min = m_uart_bufferLen;
            }
            System.arraycopy(m_uart_buffer, 0, buffer, 0, min);
            readCount += min;
            //rearrange remain data
            System.arraycopy(m_uart_buffer, min, tmp_uart_buffer, 0, m_uart_bufferLen);
            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0);
            System.arraycopy(tmp_uart_buffer, 0, m_uart_buffer, 0, m_uart_bufferLen);
            m_uart_bufferLen = m_uart_bufferLen - min;
        }

        if (readCount == len) {
            return readCount;
        }

        //read data through UART
        byte[] readData = channel.read(len, 500);
        int readData_len = readData.length;
        if (readData_len < 0) {
            return -1;
        }
        if (readCount + readData_len <= len) {
            System.arraycopy(readData, 0, buffer, readCount, readData_len);
            readCount += readData_len;
        } else {
            int remain = len - readCount;
            System.arraycopy(readData, 0, buffer, readCount, remain);
            readCount += remain;
            m_uart_bufferLen = readData_len - remain;

            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0);
            System.arraycopy(readData, remain, m_uart_buffer, 0, m_uart_bufferLen);
        }
        return readCount;
    }

    @Override
    public void reset() {
        channel.reset();
    }

    private static byte portCode(String port) {
        // Matching ignores case; any name other than COM1, COM2 or PINPAD gets the same code as
        // COM1.
        switch (port.toUpperCase()) {
            case "COM1":
                return 0x00;
            case "COM2":
                return 0x01;
            case "PINPAD":
                return (byte) 0x03;
        }
        return 0x00;
    }
}
