package com.zenvavia.printer;

import com.zenvavia.io.serial.sap.SerialControl.BAUD;
import com.zenvavia.io.serial.sap.SerialControl.DATABITS;
import com.zenvavia.io.serial.sap.SerialControl.FLOW_CONTROL;
import com.zenvavia.io.serial.sap.SerialControl.PARITY_CHECK;
import com.zenvavia.io.serial.sap.SerialControl.STOPBITS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the Sam4s SDK's Sam4sPrint (not served by any registry): a Sam4s receipt printer
 * reached over Bluetooth (interface 1) or serial (2). No hardware: each job sent stays in
 * {@link #printedJobs}; what a run queues with {@link #reply(String)} is what ReceiveData returns.
 */
public class Sam4sPrint {
    public static final List<byte[]> printedJobs = Collections.synchronizedList(new ArrayList<byte[]>());
    private static final ConcurrentLinkedQueue<String> replies = new ConcurrentLinkedQueue<>();

    private int openType;
    private String deviceName;

    public void openPrinter(int type, String deviceName) {
        if (deviceName == null || deviceName.isEmpty()) {
            throw new IllegalArgumentException("No printer name or address");
        }
        this.openType = type;
        this.deviceName = deviceName;
    }

    public void openPrinter(int type, String deviceName, BAUD baud, DATABITS databits, STOPBITS stopbits,
                            FLOW_CONTROL flowControl, PARITY_CHECK parity) {
        openPrinter(type, deviceName);
    }

    public void closePrinter() {
        openType = 0;
    }

    public boolean IsConnected(int type) {
        return openType != 0 && openType == type;
    }

    /** 0 when the job was printed, -1 while the printer is closed. */
    public int sendData(Sam4sBuilder builder) {
        if (openType == 0) {
            return -1;
        }
        printedJobs.add(builder.toByteArray());
        return 0;
    }

    /** The printer's next reply, null when it has none. */
    public String ReceiveData() {
        return openType == 0 ? null : replies.poll();
    }

    public String getPrinterName() {
        return deviceName;
    }

    public String getPrinterStatus() {
        return openType != 0 ? "ONLINE" : "OFFLINE";
    }

    /** Queues a reply of the printer, as a run gives it. */
    public static void reply(String data) {
        replies.add(data);
    }
}
