package com.zenvavia.usb.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Sam4s SDK's UsbPrinterProber (not served by any registry): finds the attached
 * USB devices that have a printer-class interface.
 */
public class UsbPrinterProber {
    private static final UsbPrinterProber defaultProber = new UsbPrinterProber();

    public static UsbPrinterProber getDefaultProber() {
        return defaultProber;
    }

    public List<UsbPrinterDriver> findAllDrivers(UsbManager manager) {
        List<UsbPrinterDriver> drivers = new ArrayList<>();
        if (manager.getDeviceList() == null) {
            return drivers;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    drivers.add(new UsbPrinterDriver(device));
                    break;
                }
            }
        }
        return drivers;
    }
}
