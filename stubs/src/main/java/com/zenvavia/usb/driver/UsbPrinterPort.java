package com.zenvavia.usb.driver;

/**
 * Stand-in for the Sam4s SDK's UsbPrinterPort (not served by any registry): one printer interface
 * of a USB printer.
 */
public class UsbPrinterPort {
    private final UsbPrinterDriver driver;
    private final int interfaceIndex;

    UsbPrinterPort(UsbPrinterDriver driver, int interfaceIndex) {
        this.driver = driver;
        this.interfaceIndex = interfaceIndex;
    }

    public UsbPrinterDriver getDriver() {
        return driver;
    }

    @Override
    public String toString() {
        return driver.getDevice().getDeviceName() + "#" + interfaceIndex;
    }
}
