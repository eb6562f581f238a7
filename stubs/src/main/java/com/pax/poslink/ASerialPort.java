package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's ASerialPort (not served by any registry): the base of a
 * serial port that POSLink talks to the terminal through. m_uart_buffer keeps bytes read beyond
 * what a caller asked for, m_uart_bufferLen how many.
 */
public abstract class ASerialPort {
    protected Object mSerialPort;
    protected byte[] m_uart_buffer = new byte[1024];
    protected int m_uart_bufferLen;

    public abstract int open(String device, String baudrate);

    public abstract void close();

    public abstract int writeData(String data);

    public abstract int readData(byte[] buffer, int len);

    public abstract void reset();
}
