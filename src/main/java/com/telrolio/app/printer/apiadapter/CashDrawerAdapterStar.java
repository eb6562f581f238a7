package com.telrolio.app.printer.apiadapter;

import com.elo.device.DeviceManager;
import com.elo.device.peripherals.CashDrawer;

/**
 * Cash drawer of stations whose drawer hangs off the Star receipt printer: it opens through the
 * device's cash drawer, and its sensor is read only while that printer is connected.
 */
public class CashDrawerAdapterStar implements CashDrawerAdapter {

    protected CashDrawer cashDrawer;
    protected CommonUtil2_0 util;

    CashDrawerAdapterStar(DeviceManager deviceManager, CommonUtil2_0 util) {
        this.cashDrawer = deviceManager.getCashDrawer();
        this.util = util;
    }

    @Override
    public void openCashDrawer() {
        cashDrawer.open();
    }

    @Override
    public boolean isCashDrawerOpen() {
        return util.isStarPrinterConnected() && cashDrawer.isOpen();
    }
}
