package com.zenvavia.printer;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Sam4s SDK's Sam4sBuilder (not served by any registry): the bytes of one print
 * job, handed to Sam4sPrint.sendData.
 */
public class Sam4sBuilder {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    byte[] toByteArray() {
        return data.toByteArray();
    }
}
