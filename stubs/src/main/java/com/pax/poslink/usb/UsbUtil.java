package com.pax.poslink.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for the PAX POSLink SDK's UsbUtil (not served by any registry): finds the card terminal
 * among the attached USB devices (the first with a vendor-specific or CDC-data interface that has a
 * bulk IN and a bulk OUT endpoint) and asks the user for permission to use it.
 */
public class UsbUtil {
    private static final String ACTION_USB_PERMISSION = "com.pax.poslink.USB_PERMISSION";

    public static UsbDevice getDevice(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || manager.getDeviceList() == null) {
            return null;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (dataInterface(device) != null) {
                return device;
            }
        }
        return null;
    }

    public static boolean hasPermission(Context context) {
        UsbDevice device = getDevice(context);
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return device != null && manager.hasPermission(device);
    }

    public static void requestUSBPermissionIfNeed(Context context) {
        UsbDevice device = getDevice(context);
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (device != null && !manager.hasPermission(device)) {
            PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            manager.requestPermission(device, intent);
        }
    }

    /** The device's interface that carries the terminal's data, or null. */
    static UsbInterface dataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            int cls = usbInterface.getInterfaceClass();
            if ((cls == UsbConstants.USB_CLASS_VENDOR_SPEC || cls == UsbConstants.USB_CLASS_CDC_DATA)
                    && endpoint(usbInterface, UsbConstants.USB_DIR_IN) >= 0
                    && endpoint(usbInterface, UsbConstants.USB_DIR_OUT) >= 0) {
                return usbInterface;
            }
        }
        return null;
    }

    static int endpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            if (usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && usbInterface.getEndpoint(i).getDirection() == direction) {
                return i;
            }
        }
        return -1;
    }
}
