/*
 * Every query returns a fixed answer and no state is kept, so any sequence of calls gives the same
 * results.
 */
package com.telrolio.app.printer.apiadapter;

import com.elo.device.peripherals.BarCodeReader;

/**
 * Barcode reader adapter that always works in keyboard mode;
 * its setters and commands do nothing.
 */
public class BarCodeReaderAdapterISeriesNuma implements BarCodeReaderAdapter {

    @Override
    public boolean isBarCodeReaderKbdMode() {
        return true;
    }

    @Override
    public void setBarCodeReaderKbdMode() {

    }

    @Override
    public void setBarCodeReaderEnabled(boolean enabled) {

    }

    /**
     * Reports enabled even after setBarCodeReaderEnabled(false), since that setter stores nothing.
     */
    @Override
    public boolean isBarCodeReaderEnabled() {
        return true;
    }

    /**
     * Returns an empty array rather than null, so callers can read its length.
     */
    @Override
    public byte[] sendCommand(byte[] barCodeSequence) {
        return new byte[0];
    }

    /**
     * The listener is discarded, so this adapter never delivers scan callbacks.
     */
    @Override
    public void setBarCodeReaderCallback(BarCodeReader.BarcodeReadCallback barCodeReadListener) {

    }
}
