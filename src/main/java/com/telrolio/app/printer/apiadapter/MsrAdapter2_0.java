package com.telrolio.app.printer.apiadapter;

import com.elo.device.DeviceManager;
import com.elo.device.peripherals.Msr;

/**
 * Magnetic stripe reader of the device manager. In HID mode swipes come to the callback given to
 * startMSR; in keyboard mode they arrive as typed text instead.
 */
class MsrAdapter2_0 implements MsrAdapter {

    private final Msr msr;

    MsrAdapter2_0(DeviceManager deviceManager) {
        this.msr = deviceManager.getMsr();
    }

    @Override
    public void startMSR(MsrCallback callback) {
        msr.startReading(callback::onCardSwipe);
    }

    @Override
    public void stopMSR() {
        msr.stopReading();
    }

    @Override
    public void setMsrKbMode() {
        msr.setKbMode();
    }

    @Override
    public boolean isMsrInKbMode() {
        return msr.isKbMode();
    }

    @Override
    public void setMsrHidMode() {
        msr.setHidMode();
    }

    @Override
    public boolean isMsrInHidMode() {
        return msr.isHidMode();
    }
}
