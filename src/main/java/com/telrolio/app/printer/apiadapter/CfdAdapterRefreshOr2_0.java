/*
 * Forwards each customer display call to the CFD peripheral taken from the DeviceManager at
 * construction.
 */
package com.telrolio.app.printer.apiadapter;

import com.elo.device.DeviceManager;
import com.elo.device.peripherals.CFD;

public class CfdAdapterRefreshOr2_0 implements CfdAdapter {

    CFD cfd;

    CfdAdapterRefreshOr2_0(DeviceManager deviceManager) {
        cfd = deviceManager.getCfd();
    }

    @Override
    public void cfdSetBacklight(boolean on) {

        cfd.setBacklight(on);
    }

    @Override
    public void cfdClear() {

        cfd.clear();
    }

    @Override
    public void cfdSetLine(int lineNumber, String text) {

        // The line number goes to the device unchanged, unlike the two-line mapping in
        // CfdAdapter1_0.
        cfd.setLine(lineNumber, text);
    }
}
