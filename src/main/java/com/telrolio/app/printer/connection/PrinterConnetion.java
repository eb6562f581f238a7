package com.telrolio.app.printer.connection;

import android.content.Context;

import com.zenvavia.printer.Sam4sBuilder;
import com.zenvavia.printer.Sam4sPrint;

/**
 * A link to a Sam4s printer. device_type is the interface code the subclass hands to
 * Sam4sPrint.openPrinter (1 Bluetooth, 2 serial); mSam4sPrinter is null while closed.
 */
public abstract class PrinterConnetion {
    protected Context context;
    protected int device_type;
    protected Sam4sPrint mSam4sPrinter;

    public PrinterConnetion(Context context) {
        this.context = context;
    }

    public abstract boolean OpenPrinter();

    public abstract void ClosePrinter();

    /**
     * Asks the open printer whether its link of this connection's type is up; false while closed.
     */
    public boolean IsConnected() {
        if (mSam4sPrinter != null) {
            return mSam4sPrinter.IsConnected(device_type);
        }
        return false;
    }

    public abstract int sendData(Sam4sBuilder builder);

    public abstract String ReceiveData();

    public abstract String getPrinterName();

    public abstract String getPrinterStatus();
}
