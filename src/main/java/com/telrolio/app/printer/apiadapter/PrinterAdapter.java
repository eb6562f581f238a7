/*
 * Contract for a printer that outputs raw bytes or text, barcodes and bitmaps, cuts paper and
 * checks for paper, with I/O failures raised as IOException.
 */
package com.telrolio.app.printer.apiadapter;

import android.graphics.Bitmap;

import com.elo.device.exceptions.UnsupportedPeripheralMethodException;

import java.io.IOException;

public interface PrinterAdapter {

    /**
     * Setting the baud rate or Chinese mode can throw UnsupportedPeripheralMethodException,
     * separate from the IOException of print calls.
     */
    void setBaudRate(int baudRate) throws UnsupportedPeripheralMethodException;

    void printBarcode(String barcodeString, boolean mark, int width, int height) throws IOException;

    void printBarcode(String barcodeString) throws IOException;

    void setChineseMode(boolean isChineseMode) throws UnsupportedPeripheralMethodException;

    void print(byte[] content) throws IOException;

    void print(String content) throws IOException;

    void printDemo() throws IOException;

    void cutPaper() throws IOException;

    void printImage(Bitmap bmp, int left, int right, int top, int bottom) throws IOException;

    /**
     * Even the paper check can throw IOException.
     */
    boolean hasPaper() throws IOException;
}
