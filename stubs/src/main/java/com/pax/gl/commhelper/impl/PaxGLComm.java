package com.pax.gl.commhelper.impl;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;

/**
 * Stand-in for the PAX GL comm SDK's PaxGLComm (not served by any registry): makes links. Its USB
 * host link talks to the device through Android's UsbManager with bulk transfers.
 */
public class PaxGLComm {
    private static PaxGLComm instance;
    private final Context context;

    private PaxGLComm(Context context) {
        this.context = context;
    }

    public static synchronized PaxGLComm getInstance(Context context) {
        if (instance == null) {
            instance = new PaxGLComm(context.getApplicationContext());
        }
        return instance;
    }

    public ICommUsbHost createUsbHost() {
        return new UsbHost((UsbManager) context.getSystemService(Context.USB_SERVICE));
    }

    private static class UsbHost implements ICommUsbHost {
        private final UsbManager manager;
        private UsbDevice device;
        private UsbInterface usbInterface;
        private UsbDeviceConnection connection;
        private UsbEndpoint in;
        private UsbEndpoint out;
        private int sendTimeout = 1000;
        private int recvTimeout = 1000;
        private volatile boolean cancelled;
        private volatile EConnectStatus status = EConnectStatus.DISCONNECTED;

        UsbHost(UsbManager manager) {
            this.manager = manager;
        }

        @Override
        public void setUsbDevice(UsbDevice device, UsbInterface usbInterface, int interfaceIndex) {
            this.device = device;
            this.usbInterface = usbInterface != null ? usbInterface : device.getInterface(interfaceIndex);
        }

        @Override
        public void connect() throws CommException {
            if (device == null || manager == null) {
                throw new CommException("No USB device");
            }
            in = null;
            out = null;
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (in == null || out == null) {
                throw new CommException("No bulk endpoints on the USB interface");
            }
            connection = manager.openDevice(device);
            if (connection == null || !connection.claimInterface(usbInterface, true)) {
                throw new CommException("Cannot open the USB device");
            }
            cancelled = false;
            status = EConnectStatus.CONNECTED;
            GLCommDebug.log("USB connected: " + device.getDeviceName());
        }

        @Override
        public void disconnect() throws CommException {
            status = EConnectStatus.DISCONNECTED;
            if (connection == null) {
                throw new CommException("Not connected");
            }
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }

        @Override
        public void send(byte[] data) throws CommException {
            if (connection == null) {
                throw new CommException("Not connected");
            }
            if (connection.bulkTransfer(out, data, data.length, sendTimeout) < 0) {
                status = EConnectStatus.DISCONNECTED;
                throw new CommException("USB send failed");
            }
            GLCommDebug.log("USB sent " + data.length + " bytes");
        }

        @Override
        public byte[] recvNonBlocking() throws CommException {
            if (connection == null) {
                throw new CommException("Not connected");
            }
            if (cancelled) {
                return new byte[0];
            }
            byte[] buffer = new byte[in.getMaxPacketSize()];
            int n = connection.bulkTransfer(in, buffer, buffer.length, 1);
            if (n <= 0) {
                return new byte[0];
            }
            byte[] data = new byte[n];
            System.arraycopy(buffer, 0, data, 0, n);
            return data;
        }

        @Override
        public void cancelRecv() {
            cancelled = true;
        }

        /** Drops what has arrived and not been read, waiting at most the receive timeout. */
        @Override
        public void reset() {
            if (connection == null) {
                return;
            }
            byte[] buffer = new byte[in.getMaxPacketSize()];
            long end = System.currentTimeMillis() + recvTimeout;
            while (System.currentTimeMillis() < end && connection.bulkTransfer(in, buffer, buffer.length, 1) > 0) {
                GLCommDebug.log("USB dropped unread bytes");
            }
            cancelled = false;
        }

        @Override
        public void setSendTimeout(int timeoutMs) {
            sendTimeout = timeoutMs;
        }

        @Override
        public void setRecvTimeout(int timeoutMs) {
            recvTimeout = timeoutMs;
        }

        @Override
        public EConnectStatus getConnectStatus() {
            return status;
        }
    }
}
