/*
 * Configures and drives a Sam4sPrint printer over a serial port. A chain of setters fixes the port
 * name and line settings, and OpenPrinter hands them all to the library in one call. The send,
 * receive and query methods then reuse the opened printer until ClosePrinter drops it. Failures
 * are logged and turned into 0 or null results rather than thrown.
 */
package com.telrolio.app.printer.connection;

import android.content.Context;

import com.zenvavia.io.serial.sap.SerialControl.BAUD;
import com.zenvavia.io.serial.sap.SerialControl.DATABITS;
import com.zenvavia.io.serial.sap.SerialControl.FLOW_CONTROL;
import com.zenvavia.io.serial.sap.SerialControl.PARITY_CHECK;
import com.zenvavia.io.serial.sap.SerialControl.STOPBITS;
import com.zenvavia.printer.Sam4sBuilder;
import com.zenvavia.printer.Sam4sPrint;

public class SerialConnection extends PrinterConnetion {
    private String device_name;
    /**
     * These defaults give 115200 baud, 8 data bits, 1 stop bit, no parity and XON/XOFF flow
     * control, and they are used unless a setter replaces them.
     */
    private BAUD device_baudrate = BAUD.B_115200;
    private DATABITS device_databits = DATABITS.D_8;
    private STOPBITS device_stopbits = STOPBITS.S_1;
    private FLOW_CONTROL device_flowctrl = FLOW_CONTROL.XON_XOFF;
    private PARITY_CHECK device_parity = PARITY_CHECK.NONE;

	public SerialConnection(Context context) {

        super(context);
        device_type = 2;
    }

	/**
	 * Each setter returns this object typed as SerialConnection, so port name and line settings
	 * can be chained before OpenPrinter.
	 */
	public SerialConnection setDeviceName(String name) {
        device_name = name;
        return this;
    }

	public SerialConnection setBaudrate(BAUD baudrate) {
        device_baudrate = baudrate;
        return this;
    }

	public SerialConnection setDatabits(DATABITS databits) {
        device_databits = databits;
        return this;
    }

	public SerialConnection setStopbits(STOPBITS stopbits) {
        device_stopbits = stopbits;
        return this;
    }

	public SerialConnection setFlowctrl(FLOW_CONTROL flowctrl) {
        device_flowctrl = flowctrl;
        return this;
    }

	public SerialConnection setParity(PARITY_CHECK parity) {
        device_parity = parity;
        return this;
    }

    @Override
    public boolean OpenPrinter() {
        if (mSam4sPrinter == null) mSam4sPrinter = new Sam4sPrint();
        try {
            // Type 2 matches device_type from the constructor. The line settings are read only
            // here, so setter calls made after opening change nothing until the port is reopened.
            mSam4sPrinter.openPrinter(2, device_name, device_baudrate, device_databits,
                                      device_stopbits, device_flowctrl, device_parity);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // True is returned only when opening does not throw.
        return true;
    }

    @Override
    public void ClosePrinter() {
        if (mSam4sPrinter != null) {
            mSam4sPrinter.closePrinter();
            // Nulling the printer makes the other methods return 0 or null until OpenPrinter runs
            // again.
            mSam4sPrinter = null;
        }
    }

    @Override
    public int sendData(Sam4sBuilder builder) {
        if (mSam4sPrinter != null) {
            try {
                return mSam4sPrinter.sendData(builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unlike BluetoothConnection, this returns 0 rather than -1 when the port is closed or the
        // send throws.
        return 0;
    }

    @Override
    public String ReceiveData() {
        if (mSam4sPrinter != null) {
            try {
                return mSam4sPrinter.ReceiveData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getPrinterName() {
        String name = null;
        try {
            if (mSam4sPrinter != null) {
                name = mSam4sPrinter.getPrinterName();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    public String getPrinterStatus() {
        String status = null;
        try {
            if (mSam4sPrinter != null) {
                status = mSam4sPrinter.getPrinterStatus();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

}
