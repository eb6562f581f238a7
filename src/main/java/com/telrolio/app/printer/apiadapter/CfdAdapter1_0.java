/*
 * Drives the customer display through the app's own CFD class, which is created together with the
 * adapter.
 */
package com.telrolio.app.printer.apiadapter;

import com.telrolio.app.printer.register.cfd.CFD;

public class CfdAdapter1_0 implements CfdAdapter {
    private CFD cfd = new CFD();


    CfdAdapter1_0() {
    }

    @Override
    public void cfdSetBacklight(boolean on) {

        cfd.setBacklight(on);
    }

    @Override
    public void cfdClear() {

        cfd.clearDisplay();
    }

    @Override
    public void cfdSetLine(int lineNumber, String text) {

        if (lineNumber == 1) {
            cfd.setLine1(text);
        } else {
            cfd.setLine2(text);
        }
    }
}
