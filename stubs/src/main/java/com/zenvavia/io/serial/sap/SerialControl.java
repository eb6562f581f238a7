package com.zenvavia.io.serial.sap;

/**
 * Stand-in for the Sam4s SDK's SerialControl (not served by any registry): the line settings of a
 * serial printer link.
 */
public class SerialControl {

    public enum BAUD {
        B_115200
    }

    public enum DATABITS {
        D_8
    }

    public enum STOPBITS {
        S_1
    }

    public enum FLOW_CONTROL {
        XON_XOFF
    }

    public enum PARITY_CHECK {
        NONE
    }
}
