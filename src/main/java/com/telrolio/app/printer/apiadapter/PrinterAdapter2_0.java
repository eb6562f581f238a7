package com.telrolio.app.printer.apiadapter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elo.device.DeviceManager;
import com.elo.device.exceptions.UnsupportedPeripheralMethodException;
import com.elo.device.peripherals.Printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receipt printer of the device manager. Text, bar codes, cuts and images go to it as ESC/POS
 * commands through its raw print.
 */
public class PrinterAdapter2_0 implements PrinterAdapter {

    private final Printer printer;
    private final CommonUtil2_0 util;

    PrinterAdapter2_0(DeviceManager deviceManager, CommonUtil2_0 util) {
        this.printer = deviceManager.getPrinter();
        this.util = util;
    }

    @Override
    public void setBaudRate(int baudRate) throws UnsupportedPeripheralMethodException {
        printer.setBaudRate(baudRate);
    }

    /**
     * CODE128 (subset B). width is the module width in dots (2 to 6), height in dots; mark prints
     * the text under the bars.
     */
    @Override
    public void printBarcode(String barcodeString, boolean mark, int width, int height) throws IOException {
        byte[] data = ("{B" + barcodeString).getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1B, 0x61, 0x01});
        out.write(new byte[]{0x1D, 0x77, (byte) width});
        out.write(new byte[]{0x1D, 0x68, (byte) height});
        out.write(new byte[]{0x1D, 0x48, (byte) (mark ? 2 : 0)});
        out.write(new byte[]{0x1D, 0x6B, 0x49, (byte) data.length});
        out.write(data);
        out.write(new byte[]{0x0A, 0x1B, 0x61, 0x00});
        print(out.toByteArray());
    }

    @Override
    public void printBarcode(String barcodeString) throws IOException {
        printBarcode(barcodeString, true, 2, 80);
    }

    /**
     * FS &amp; turns the printer's Chinese character mode on, FS . turns it off.
     */
    @Override
    public void setChineseMode(boolean isChineseMode) throws UnsupportedPeripheralMethodException {
        printer.print(isChineseMode ? new byte[]{0x1C, 0x26} : new byte[]{0x1C, 0x2E});
    }

    /**
     * Each print also records in util whether the printer took the data, which the Star cash
     * drawer reads as the printer being connected.
     */
    @Override
    public void print(byte[] content) throws IOException {
        try {
            printer.print(content);
            util.setStarPrinterConnected(true);
        } catch (RuntimeException e) {
            util.setStarPrinterConnected(false);
            throw new IOException("Printer not reachable", e);
        }
    }

    @Override
    public void print(String content) throws IOException {
        print(content.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void printDemo() throws IOException {
        String now = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US).format(new Date());
        print("\n*** PRINTER TEST ***\n" + now + "\n\n");
        printBarcode(String.valueOf(System.currentTimeMillis() / 1000));
        cutPaper();
    }

    /**
     * Feeds past the cutter and makes a partial cut.
     */
    @Override
    public void cutPaper() throws IOException {
        print(new byte[]{0x1D, 0x56, 0x42, 0x00});
    }

    /**
     * Prints the part of the bitmap from column left to right and row top to bottom as a raster
     * image (GS v 0); dark pixels print.
     */
    @Override
    public void printImage(Bitmap bmp, int left, int right, int top, int bottom) throws IOException {
        int width = right - left;
        int height = bottom - top;
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 0x76, 0x30, 0x00,
                (byte) (rowBytes & 0xFF), (byte) ((rowBytes >> 8) & 0xFF),
                (byte) (height & 0xFF), (byte) ((height >> 8) & 0xFF)});
        for (int y = top; y < bottom; y++) {
            for (int xByte = 0; xByte < rowBytes; xByte++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = left + xByte * 8 + bit;
                    if (x < right) {
                        int pixel = bmp.getPixel(x, y);
                        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                        if (Color.alpha(pixel) > 127 && luminance < 128) {
                            value |= 0x80 >> bit;
                        }
                    }
                }
                out.write(value);
            }
        }
        print(out.toByteArray());
    }

    @Override
    public boolean hasPaper() throws IOException {
        return printer.hasPaper();
    }
}
