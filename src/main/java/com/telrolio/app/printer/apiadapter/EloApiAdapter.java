/*
 * Forwards every ApiAdapter call to one of six peripheral adapters given to the constructor,
 * adding no checks and no state of its own. Return values and exceptions come straight from that
 * adapter. The activity monitor is only held and handed out; this class neither observes it nor
 * sends it events.
 */
package com.telrolio.app.printer.apiadapter;

import android.graphics.Bitmap;

import com.elo.device.exceptions.UnsupportedPeripheralMethodException;
import com.elo.device.peripherals.BarCodeReader;

import java.io.IOException;

/**
 * One station's peripherals behind the single ApiAdapter: each call goes to the adapter that
 * ApiAdapterFactory chose for that peripheral on this platform.
 */
class EloApiAdapter implements ApiAdapter {

    private final CashDrawerAdapter cashDrawer;
    private final PrinterAdapter printer;
    private final CfdAdapter cfd;
    private final BarCodeReaderAdapter barCodeReader;
    private final FtdiAdapter ftdi;
    private final MsrAdapter msr;
    /**
     * Held only so getActivityMonitor can return it.
     */
    private final ActivityMonitor activityMonitor;

    /**
     * No argument is checked for null; a null adapter fails only when one of its calls is made.
     */
    EloApiAdapter(CashDrawerAdapter cashDrawer, PrinterAdapter printer, CfdAdapter cfd,
                  BarCodeReaderAdapter barCodeReader, FtdiAdapter ftdi, MsrAdapter msr,
                  ActivityMonitor activityMonitor) {
        this.cashDrawer = cashDrawer;
        this.printer = printer;
        this.cfd = cfd;
        this.barCodeReader = barCodeReader;
        this.ftdi = ftdi;
        this.msr = msr;
        this.activityMonitor = activityMonitor;
    }

    @Override
    public ActivityMonitor getActivityMonitor() {
        return activityMonitor;
    }

    @Override
    public void openCashDrawer() {
        cashDrawer.openCashDrawer();
    }

    @Override
    public boolean isCashDrawerOpen() {
        // With CashDrawerAdapterStar this is false whenever the Star printer is not marked
        // connected, even if the drawer is open.
        return cashDrawer.isCashDrawerOpen();
    }

    @Override
    public void setBaudRate(int baudRate) throws UnsupportedPeripheralMethodException {
        // UnsupportedPeripheralMethodException from the printer adapter passes through unchanged.
        printer.setBaudRate(baudRate);
    }

    @Override
    public void printBarcode(String barcodeString, boolean mark, int width, int height) throws IOException {
        // With PrinterAdapter2_0 the bar code is sent through print, so a failed send becomes an
        // IOException and marks the Star printer disconnected.
        printer.printBarcode(barcodeString, mark, width, height);
    }

    @Override
    public void printBarcode(String barcodeString) throws IOException {
        printer.printBarcode(barcodeString);
    }

    @Override
    public void setChineseMode(boolean isChineseMode) throws UnsupportedPeripheralMethodException {
        // PrinterAdapter2_0 sends this command to the device printer directly rather than through
        // print, so it does not change the printer-connected flag.
        printer.setChineseMode(isChineseMode);
    }

    @Override
    public void print(byte[] content) throws IOException {
        // With PrinterAdapter2_0, each print that succeeds marks the Star printer connected, which
        // is what lets isCashDrawerOpen report true on the Star drawer.
        printer.print(content);
    }

    @Override
    public void print(String content) throws IOException {
        printer.print(content);
    }

    @Override
    public void printDemo() throws IOException {
        printer.printDemo();
    }

    @Override
    public void cutPaper() throws IOException {
        printer.cutPaper();
    }

    @Override
    public void printImage(Bitmap bmp, int left, int right, int top, int bottom) throws IOException {
        printer.printImage(bmp, left, right, top, bottom);
    }

    @Override
    public boolean hasPaper() throws IOException {
        return printer.hasPaper();
    }

    @Override
    public void cfdSetBacklight(boolean on) {
        cfd.cfdSetBacklight(on);
    }

    @Override
    public void cfdClear() {
        cfd.cfdClear();
    }

    @Override
    public void cfdSetLine(int lineNumber, String text) {
        // What lineNumber selects is up to the CfdAdapter behind this call.
        cfd.cfdSetLine(lineNumber, text);
    }

    @Override
    public boolean isBarCodeReaderKbdMode() {
        return barCodeReader.isBarCodeReaderKbdMode();
    }

    @Override
    public void setBarCodeReaderKbdMode() {
        barCodeReader.setBarCodeReaderKbdMode();
    }

    @Override
    public void setBarCodeReaderEnabled(boolean enabled) {
        barCodeReader.setBarCodeReaderEnabled(enabled);
    }

    @Override
    public boolean isBarCodeReaderEnabled() {
        return barCodeReader.isBarCodeReaderEnabled();
    }

    @Override
    public byte[] sendCommand(byte[] barCodeSequence) {
        return barCodeReader.sendCommand(barCodeSequence);
    }

    @Override
    public void setBarCodeReaderCallback(BarCodeReader.BarcodeReadCallback barCodeReadListener) {
        // With BarCodeReaderAdapter2_0 the listener is also remembered, so it comes back after a
        // pause and resume.
        barCodeReader.setBarCodeReaderCallback(barCodeReadListener);
    }

    @Override
    public int ftdiOpen(String ftdiDevice, int baudRate, int dataBit) {
        // With FtdiAdapterSerial the result is a handle for the later read, write and close calls,
        // or -1 when the port could not be opened.
        return ftdi.ftdiOpen(ftdiDevice, baudRate, dataBit);
    }

    @Override
    public void ftdiClose(int ftdiDevice) {
        // Closing a handle that is unknown or already closed does nothing in FtdiAdapterSerial.
        ftdi.ftdiClose(ftdiDevice);
    }

    @Override
    public String[] getFtdiDevicesList() {
        return ftdi.getFtdiDevicesList();
    }

    @Override
    public int ftdiRead(int ftdiDevice, byte[] readBuffer) {
        return ftdi.ftdiRead(ftdiDevice, readBuffer);
    }

    @Override
    public void ftdiWrite(int ftdiDevice, byte[] writeBuffer, int numBytesToWrite) {
        ftdi.ftdiWrite(ftdiDevice, writeBuffer, numBytesToWrite);
    }

    @Override
    public void startMSR(MsrCallback callback) {
        msr.startMSR(callback);
    }

    @Override
    public void stopMSR() {
        // Stops delivery to the callback given to startMSR.
        msr.stopMSR();
    }

    @Override
    public void setMsrKbMode() {
        msr.setMsrKbMode();
    }

    @Override
    public boolean isMsrInKbMode() {
        return msr.isMsrInKbMode();
    }

    @Override
    public void setMsrHidMode() {
        msr.setMsrHidMode();
    }

    @Override
    public boolean isMsrInHidMode() {
        return msr.isMsrInHidMode();
    }
}
