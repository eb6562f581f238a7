package com.pax.gl.commhelper;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

/**
 * Stand-in for the PAX GL comm SDK's ICommUsbHost (not served by any registry): an IComm over USB
 * host mode to the given device.
 */
public interface ICommUsbHost extends IComm {

    /** The interface to use, or when null the device's interface at interfaceIndex. */
    void setUsbDevice(UsbDevice device, UsbInterface usbInterface, int interfaceIndex);
}
