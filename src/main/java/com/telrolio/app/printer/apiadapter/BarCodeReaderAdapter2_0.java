/*
 * Passes each bar code reader call straight to the device manager's reader, keeping the last read
 * listener so that ActivityMonitor's pause and resume events can take it off the reader and put it
 * back.
 */
package com.telrolio.app.printer.apiadapter;

import com.elo.device.DeviceManager;
import com.elo.device.peripherals.BarCodeReader;

import java.util.Observable;
import java.util.Observer;

/**
 * Bar code reader of the device manager. The read callback is attached only while the activity is
 * in front: the ActivityMonitor's pause detaches it and resume attaches it again.
 */
public class BarCodeReaderAdapter2_0 implements BarCodeReaderAdapter, Observer {

    protected BarCodeReader barCodeReader;
    /**
     * Last listener given to setBarCodeReaderCallback. It is installed on the reader at once, even
     * while paused, and resume installs it again.
     */
    private BarCodeReader.BarcodeReadCallback callback;

    BarCodeReaderAdapter2_0(DeviceManager deviceManager, CommonUtil2_0 util, ActivityMonitor activityMonitor) {
        this.barCodeReader = deviceManager.getBarCodeReader();
        // From here on, update receives every event the monitor sends, for as long as the monitor
        // keeps this observer.
        activityMonitor.addObserver(this);
    }

    @Override
    public boolean isBarCodeReaderKbdMode() {
        return barCodeReader.isKbdMode();
    }

    @Override
    public void setBarCodeReaderKbdMode() {
        barCodeReader.setKbdMode();
    }

    @Override
    public void setBarCodeReaderEnabled(boolean enabled) {
        barCodeReader.setEnabled(enabled);
    }

    @Override
    public boolean isBarCodeReaderEnabled() {
        return barCodeReader.isEnabled();
    }

    @Override
    public byte[] sendCommand(byte[] barCodeSequence) {
        return barCodeReader.sendCommand(barCodeSequence);
    }

    @Override
    public void setBarCodeReaderCallback(BarCodeReader.BarcodeReadCallback barCodeReadListener) {
        callback = barCodeReadListener;
        barCodeReader.setBarcodeReadCallback(barCodeReadListener);
    }

    @Override
    public void update(Observable observable, Object event) {
        // Events are compared with equals, so a null or any other event leaves the reader as it
        // is.
        if (ActivityMonitor.EVENT_ON_PAUSE.equals(event)) {
            barCodeReader.setBarcodeReadCallback(null);
        } else if (ActivityMonitor.EVENT_ON_RESUME.equals(event)) {
            // If no listener was ever set, this installs null and reading stays detached.
            barCodeReader.setBarcodeReadCallback(callback);
        }
    }
}
