package com.pax.gl.commhelper;

import com.pax.gl.commhelper.exception.CommException;

/**
 * Stand-in for the PAX GL comm SDK's IComm (not served by any registry): a byte link to a device.
 * send with no bytes probes the link; getConnectStatus then tells whether it still stands.
 */
public interface IComm {

    enum EConnectStatus {
        CONNECTED, DISCONNECTED
    }

    void connect() throws CommException;

    void disconnect() throws CommException;

    void send(byte[] data) throws CommException;

    /** The bytes that have arrived, without waiting; empty when none. */
    byte[] recvNonBlocking() throws CommException;

    void cancelRecv() throws CommException;

    void reset();

    void setSendTimeout(int timeoutMs);

    void setRecvTimeout(int timeoutMs);

    EConnectStatus getConnectStatus();
}
