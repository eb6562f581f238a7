/*
 * Wraps a Sam4sPrint printer link that is opened by a Bluetooth address string. Callers pick the
 * target with one of the setters, call OpenPrinter, then send, read or query through the same
 * printer object, and ClosePrinter releases it. The query methods log failures and return null or
 * -1 instead of throwing, both when no printer is open and when the library call fails.
 */
package com.telrolio.app.printer.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenvavia.printer.Sam4sBuilder;
import com.zenvavia.printer.Sam4sPrint;

public class BluetoothConnection extends PrinterConnetion {
    private String device_name;
    private BluetoothDevice mBluetoothDevice;

    public BluetoothConnection(Context context) {
        super(context);
        // This value is passed to IsConnected so the library checks the same link type that
        // OpenPrinter opens.
        device_type = 1;
    }

    public PrinterConnetion setName(String name) {
        device_name = name;
        return this;
    }

    /**
     * setName, setDevice and setAdress all write device_name, so the last call decides which
     * device OpenPrinter targets; a null device throws here.
     */
    public PrinterConnetion setDevice(BluetoothDevice device) {
        mBluetoothDevice = device;
        device_name = device.getAddress();
        return this;
    }

    public PrinterConnetion setAdress(String add) {
        device_name = add;
        return this;
    }

    @Override
    public boolean OpenPrinter() {
        if (mSam4sPrinter == null) {
            // ClosePrinter nulls the printer, so reopening after a close starts from a new
            // Sam4sPrint.
            mSam4sPrinter = new Sam4sPrint();
        }
        try {
            mSam4sPrinter.openPrinter(1, device_name);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Returns false when openPrinter throws; IsConnected reports the live state.
        return true;
    }

    @Override
    public void ClosePrinter() {
        if (mSam4sPrinter != null) {
            mSam4sPrinter.closePrinter();
            // Clearing the reference makes later calls return their empty results until
            // OpenPrinter runs again.
            mSam4sPrinter = null;
        }
    }

    @Override
    public boolean IsConnected() {
        if (mSam4sPrinter != null) {
            return mSam4sPrinter.IsConnected(device_type);
        }
        return false;
    }

    @Override
    public int sendData(Sam4sBuilder builder) {
        // -1 is returned both when the connection is not open and when the send throws.
        int result = -1;
        try {
            if (mSam4sPrinter != null) {
                result = mSam4sPrinter.sendData(builder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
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
