/*
 * Keeps one shared USB host connection, built through PaxGLComm, and serves the open, send, read,
 * reset and close calls of AbstractUsbConnection. open and testOpen each create a fresh comm
 * object and connect it to the device UsbUtil finds. realSend probes the link with checkConnection
 * and reopens it if the probe fails, then sends. realRead drains received frames into the caller's
 * buffer and keeps any unread remainder in recvBuffer and recvPos for the next call. The lock
 * guards replacing comm, fetching frames and closing, and a cleared connected flag ends a read
 * loop.
 */
package com.pax.poslink.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;
import com.pax.gl.commhelper.impl.GLCommDebug;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.poslink.Log;
import com.pax.poslink.connection.AbstractUsbConnection;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PaxUsbConnection extends AbstractUsbConnection {

    /**
     * Single shared instance, created lazily by getInstance; volatile so a published reference is
     * seen across threads.
     */
    private static volatile PaxUsbConnection instance;
    private Lock lock;
    private Context context;

    private boolean connected;
    private IComm comm;
    /**
     * Last frame returned by recvNonBlocking; bytes from recvPos onward have not yet been handed
     * to a caller.
     */
    private byte[] recvBuffer;
    private int recvPos;

    private PaxUsbConnection(Context context) {
        this.lock = new ReentrantLock();
        this.context = context;
    }

    public static synchronized PaxUsbConnection getInstance(Context context) {
        if (null == instance) {
            // Only the first caller's application context is kept; later calls ignore their
            // argument.
            instance = new PaxUsbConnection(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public int open() {
        try {
            lock.lock();
            // A new comm object replaces the previous one on every call, even when no device is
            // found below.
            ICommUsbHost ch = PaxGLComm.getInstance(context).createUsbHost();
            GLCommDebug.setDebugLevel(GLCommDebug.EDebugLevel.DEBUG_LEVEL_NONE);
            this.comm = ch;

            UsbDevice usbDeviceObject = UsbUtil.getDevice(context);
            // Returns -1 without touching connected, so an earlier true value stays.
            if (usbDeviceObject == null) {   // not found usb device
                return -1;
            }

            ch.setUsbDevice(usbDeviceObject, null, 0);

            comm.connect();
            connected = true;
        } catch (CommException e) {
            e.printStackTrace();
            connected = false;
            return -1;
        } finally {
            lock.unlock();
        }
        return 0;
    }

    /**
     * @return 0 if the connection opened successfully, -1 otherwise.
     */
    public int testOpen() {
        // Same steps as open, but the debug level is left alone and connected is never set, so
        // realRead still sees the previous state; a CommException gives -1 without logging.
        try {
            lock.lock();
            ICommUsbHost ch = PaxGLComm.getInstance(context).createUsbHost();
            this.comm = ch;

            UsbDevice usbDeviceObject = UsbUtil.getDevice(context);
            if (usbDeviceObject == null) {// not found usb device
                return -1;
            }

            ch.setUsbDevice(usbDeviceObject, null, 0);

            comm.connect();
        } catch (CommException e) {
            return -1;
        } finally {
            lock.unlock();
        }
        return 0;
    }

    @Override
    public void reset() {
        // Drops any partly consumed frame so the next realRead fetches fresh data.
        comm.reset();
        recvBuffer = null;
        recvPos = 0;
    }

    @Override
    protected int realSend(byte[] bytes, int i) {
        try {
            // When the probe fails, open is tried once before giving up with -1.
            if (!checkConnection()) {
                LogStaticWrapper.getLog().v("Usb lose connect， Try to reconnect.");
                int result = 0;
                result = open();

                if (result != 0) {
                    LogStaticWrapper.getLog().v("USB CONNECT ERROR.");
                    return -1;
                } else {
                    LogStaticWrapper.getLog().v("Reconnect success");
                }
            }

            comm.setSendTimeout(i);
            comm.send(bytes);
            return bytes.length;
        } catch (CommException e) {
            Log.exceptionLog(e);
            return -1;
        }
    }

    @Override
    protected int realRead(byte[] buffer, int maxLen, int timeout) {
        comm.setRecvTimeout(timeout);
        try {
            int recvLen = 0;
            long currentTime = System.currentTimeMillis();
            // Loops until maxLen bytes are gathered, timeout milliseconds pass since entry, or
            // connected turns false; a timeout of 0 skips the loop and returns -2, or -1 when not
            // connected.
            while (connected && (recvLen < maxLen) && System.currentTimeMillis() - currentTime < timeout) {
                try {
                    lock.lock();
                    // A new frame is fetched only once the previous one is used up, so a 10-byte
                    // frame read with maxLen 4 is served as 4, then 4, then the last 2 plus
                    // whatever arrives next.
                    if (recvBuffer == null || recvPos >= recvBuffer.length) {
                        recvBuffer = comm.recvNonBlocking();
                        recvPos = 0;
                        // Each fetch is followed by a probe, and a failed probe returns -1 at
                        // once.
                        if (!checkConnection()){
                            return -1;
                        }
                    }
                } finally {
                    lock.unlock();
                }
                if (recvBuffer != null && recvBuffer.length != 0) {
                    // Copy size is bounded by the bytes left in the frame, the free space in
                    // buffer and the bytes still wanted.
                    int willReadLen = Math.min(recvBuffer.length - recvPos, buffer.length - recvLen);
                    willReadLen = Math.min(willReadLen, maxLen - recvLen);
                    System.arraycopy(recvBuffer, recvPos, buffer, recvLen, willReadLen);
                    recvPos += willReadLen;
                    recvLen += willReadLen;
                } else {
                    // A null or empty fetch is discarded so the next pass fetches again; the pause
                    // is longer when the caller asked to wait without limit.
                    recvBuffer = null;
                    if (timeout == Integer.MAX_VALUE) {
                        SystemClock.sleep(15);
                    } else {
                        SystemClock.sleep(1);
                    }
                }
            }
            // -1 means the link dropped, and bytes already gathered in this call are then not
            // reported; -2 means time ran out with nothing read.
            if (!connected) {
                return -1;
            }
            if (recvLen > 0) {
                return recvLen;
            } else {
                return -2;
            }
        } catch (CommException e) {
            LogStaticWrapper.getLog().d("PaxUsbConnection real Read error");
            return -1;
        }
    }

    @Override
    public void close() {
        LogStaticWrapper.getLog().d("PAX USB close");
        try {
            lock.lock();
            LogStaticWrapper.getLog().d("PAX USB cancel Recv");
            // Runs under the lock, so it waits for any frame fetch in realRead to finish;
            // connected is cleared even when disconnecting throws, which ends any read loop.
            comm.cancelRecv();
            comm.disconnect();
            LogStaticWrapper.getLog().d("PAX USB disconnect succ");
        } catch (CommException e) {
            e.printStackTrace();
        } finally {
            connected = false;
            LogStaticWrapper.getLog().d("PAX USB close finished");
            lock.unlock();
        }
    }

    private boolean checkConnection() {
        try {
            // A zero-length send serves as the probe; either a DISCONNECTED status or a
            // CommException marks the link as down.
            comm.send(new byte[0]);
            if (comm.getConnectStatus().equals(IComm.EConnectStatus.DISCONNECTED)) {
                connected = false;
                return false;
            }
            return true;
        } catch (CommException e) {
            e.printStackTrace();
            connected = false;
            return false;
        }
    }
}
