package com.telrolio.app.printer.apiadapter;

/**
 * ftdiOpen takes the baud rate and data bits and returns an int handle. ftdiRead, ftdiWrite and
 * ftdiClose take that handle, not the device name from getFtdiDevicesList.
 */
public interface FtdiAdapter {

    /**
     * Open ftdi device
     *
     * @param ftdiDevice - name of ftdi device to be opened.
     * @return handle to ftdi device.
     */
    int ftdiOpen(String ftdiDevice, int baudRate, int dataBit);

    /**
     * Close ftdi device
     *
     * @param ftdiDevice - handle of ftdi device to be closed.
     */
    void ftdiClose(int ftdiDevice);

    /**
     * Return list of ftdi devices enrolled.
     *
     * @return a string array containing list of ftdi devices.
     */
    String[] getFtdiDevicesList();

    /**
     * Read from ftdi device.
     *
     * @param ftdiDevice - handle of ftdi device to be read from.
     * @param readBuffer - read buffer.
     * @return the number of bytes read.
     */
    int ftdiRead(int ftdiDevice, byte[] readBuffer);

    /**
     * Write to ftdi device.
     *
     * @param ftdiDevice - handle of ftdi device to be written to.
     * @param writeBuffer - write buffer.
     * @param numBytesToWrite - the number of bytes to write.
     */
    void ftdiWrite(int ftdiDevice, byte[] writeBuffer, int numBytesToWrite);

}
