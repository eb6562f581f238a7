package com.zenvavia.usb.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Sam4s SDK's UsbPrinterDriver (not served by any registry): a USB device that is
 * a printer, with one port per printer-class interface.
 */
public class UsbPrinterDriver {
    private final UsbDevice device;

    UsbPrinterDriver(UsbDevice device) {
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public List<UsbPrinterPort> getPorts() {
        List<UsbPrinterPort> ports = new ArrayList<>();
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                ports.add(new UsbPrinterPort(this, i));
            }
        }
        return ports;
    }
}
