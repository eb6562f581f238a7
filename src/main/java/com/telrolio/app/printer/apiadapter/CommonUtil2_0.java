/*
 * Holds a Context and a Star printer connected flag; the flag starts false and changes only
 * through setStarPrinterConnected.
 */
package com.telrolio.app.printer.apiadapter;

import android.content.Context;

/**
 * CommonUtil2_0
 * utility class for common data storage
 */
class CommonUtil2_0 {

    private Context context;
    private boolean isStarPrinterConnected;


    CommonUtil2_0(Context context) {

        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    boolean isStarPrinterConnected() {

        return isStarPrinterConnected;
    }

    void setStarPrinterConnected(boolean isStarPrinterConnected) {

        this.isStarPrinterConnected = isStarPrinterConnected;
    }
}
