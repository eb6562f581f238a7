/*
 * Operations on a barcode reader: keyboard mode, the enabled state, sending a raw byte command
 * that returns bytes, and a callback for scans.
 */
package com.telrolio.app.printer.apiadapter;

import com.elo.device.peripherals.BarCodeReader;

public interface BarCodeReaderAdapter {

    boolean isBarCodeReaderKbdMode();

    void setBarCodeReaderKbdMode();

    void setBarCodeReaderEnabled(boolean enabled);

    boolean isBarCodeReaderEnabled();

    byte[] sendCommand(byte[] barCodeSequence);

    void setBarCodeReaderCallback(BarCodeReader.BarcodeReadCallback barCodeReadListener);
}
