package com.telrolio.app.printer;

import android.hardware.usb.UsbDevice;

import com.zenvavia.usb.driver.UsbPrinterPort;

/**
 * A USB printer found by PrinterFactory, described from its USB device.
 */
public class USBPrinterInfo extends PrinterInfo {
    private final UsbPrinterPort port;

    public USBPrinterInfo(UsbPrinterPort port) {
        this.port = port;
        this.type = TYPE_USB;
        this.mPrintername = port.getDriver().getDevice().getDeviceName();
    }

    /**
     * Product name, or "USB printer" when the device reports none.
     */
    @Override
    public String getTitle() {
        UsbDevice device = port.getDriver().getDevice();
        return device.getProductName() != null ? device.getProductName() : "USB printer";
    }

    /**
     * Maker, vendor and product ids, and the device path, as "maker vvvv:pppp /dev/bus/usb/...".
     */
    @Override
    public String getSubTitle() {
        UsbDevice device = port.getDriver().getDevice();
        return (device.getManufacturerName() != null ? device.getManufacturerName() + " " : "")
                + String.format("%04x:%04x", device.getVendorId(), device.getProductId())
                + " " + device.getDeviceName();
    }
}
