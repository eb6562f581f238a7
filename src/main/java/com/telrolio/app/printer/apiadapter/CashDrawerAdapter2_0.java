/*
 * Keeps the setup and drawer opening inherited from the Star adapter, but reads the drawer state
 * from the inherited cashDrawer's isOpen.
 */
package com.telrolio.app.printer.apiadapter;

import com.elo.device.DeviceManager;

public class CashDrawerAdapter2_0 extends CashDrawerAdapterStar {


    CashDrawerAdapter2_0(DeviceManager deviceManager, CommonUtil2_0 util) {
        super(deviceManager, util);
    }

    @Override
    public boolean isCashDrawerOpen() {

        return cashDrawer.isOpen();
    }
}
