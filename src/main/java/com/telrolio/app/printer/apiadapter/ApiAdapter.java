/*
 * Combines all peripheral adapter interfaces with access to the activity lifecycle monitor.
 */
package com.telrolio.app.printer.apiadapter;

public interface ApiAdapter
    extends CashDrawerAdapter, PrinterAdapter, CfdAdapter, BarCodeReaderAdapter, FtdiAdapter, MsrAdapter {

    ActivityMonitor getActivityMonitor();
}
