/*
 * Chooses the stream a print job writes to, using the printer record stored in the local database
 * for a function name, or the fixed serial device when no record exists. All calls share one
 * static outputStream: moving to serial or USB closes an earlier TCP stream, and moving to TCP
 * closes the earlier stream unless it is the serial port's. Each configured branch also sets
 * PrinterUtils.MAXLENGTH and BOLD_CHAR_SIZE. initialize opens the serial port and probes USB
 * printers, filling usbConnection, which the USB branch checks.
 */
package com.telrolio.app.printer;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.github.anastaciocintra.output.TcpIpOutputStream;
import com.telrolio.app.printer.apiadapter.ApiAdapter;
import com.telrolio.app.util.LocalDatabase;
import com.symevan.serialport.SerialPort;
import com.zenvavia.usb.driver.UsbPrinterDriver;
import com.zenvavia.usb.driver.UsbPrinterPort;
import com.zenvavia.usb.driver.UsbPrinterProber;
import com.zenvavia.usb.util.CommunicationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PrinterFactory {

    /**
     * Shared by every function name; a later call closes and replaces a TCP stream, so a TCP stream
     * returned earlier may be closed by then. The serial port's stream is never closed here.
     */
    private static OutputStream outputStream =  null;
    /**
     * Opened on first need at 9600 baud and then reused by later calls; a failed open leaves it
     * null, so the next call tries again.
     */
    static SerialPort serialPort;

    /**
     * Holds the connection for the last USB port that findUSBPrinter listed, or null when none was
     * found or setup failed.
     */
    public static CommunicationManager usbConnection = null;

    /**
     * Only the first entry is opened, both in getPrinterConnection and in initialize.
     */
    private static final String[] PATHS = {
            "/dev/ttyS4"
    };
    public static final String[] MAX_CHARS = {
            "32",
            "42",
            "46"
    };
    public static final String[] COM_TYPES = {
            "SERIAL",
            "TCP",
            "USB"
    };

    public static String[] functionNames = {"Payment", "Temporary", "CustFirst"};



    public static OutputStream getPrinterConnection() {
        return getPrinterConnection("Payment");
    }

    /**
     * Updated only when a printer record exists, so the default serial fallback keeps the type
     * from an earlier configured call.
     */
    public static String commType = "SERIAL";


    /**
     * The result is never null: if no branch leaves a stream in the shared field, a new
     * ByteArrayOutputStream is returned.
     */
    public static OutputStream getPrinterConnection(String functionName) {

        final com.telrolio.app.model.PrinterInfo printer = LocalDatabase.getInstance().getStation().getPrinter(functionName);

        if (printer == null) { //Use the default
            if (serialPort == null) {
                try {
                    serialPort = new SerialPort(new File(PATHS[0]), 9600, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (serialPort != null) {
                // Closes a TCP stream left from an earlier call before the serial stream takes the
                // shared field.
                releaseTcpStream();
                outputStream = serialPort.getOutputStream();
            }
        } else {
            commType = printer.getCommType();
            // A type other than TCP, SERIAL or USB changes nothing, so the earlier shared stream
            // is returned, or a fresh buffer if there is none.
            switch (printer.getCommType()) {
                case "TCP":
                    try {
                        // The previous stream is dropped before the new TCP stream replaces it and
                        // closed unless it belongs to the shared serial port; a close failure is only logged.
                        if (outputStream != null) {
                            if (serialPort == null || outputStream != serialPort.getOutputStream()) {
                                outputStream.close();
                                Thread.sleep(300);
                            }
                            outputStream = null;
                        }
                    } catch (Exception e) {
                        Log.i("LLDTEK", "VinhTest outputStream.close error = " + e.getLocalizedMessage());
                    }

                    try {
                        // If connecting throws, the print settings below are not applied and the
                        // field keeps its value from above, normally null, which leads to the
                        // buffer fallback.
                        outputStream = new TcpIpOutputStream(printer.getDestIP(), printer.getDestPort());
                        // TCP and USB use a bold size of 1 and serial uses 1.5; the line length
                        // always comes from the stored record.
                        PrinterUtils.BOLD_CHAR_SIZE = 1;
                        PrinterUtils.MAXLENGTH = printer.getMaxLen();
                    } catch (Exception e) {
                        Log.i("LLDTEK", "VinhTest TcpIpOutputStream error = " + e.getLocalizedMessage());
                    }



                    break;
                case "SERIAL":
                    if (serialPort == null) {
                        try {
                            serialPort = new SerialPort(new File(PATHS[0]), 9600, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (serialPort != null) {
                        releaseTcpStream();
                        outputStream = serialPort.getOutputStream();
                        PrinterUtils.MAXLENGTH = printer.getMaxLen();
                        PrinterUtils.BOLD_CHAR_SIZE = 1.5;
                    }
                    break;
                case "USB":
                    releaseTcpStream();
                    // Cleared first, so this case always returns a new buffer; usbConnection only
                    // decides whether the print settings are applied.
                    outputStream = null;
                    if (usbConnection != null) {
                        outputStream = new ByteArrayOutputStream();
                        PrinterUtils.MAXLENGTH = printer.getMaxLen();
                        PrinterUtils.BOLD_CHAR_SIZE = 1;
                    }
                    break;
            }
        }

        if (outputStream == null) {
            outputStream = new ByteArrayOutputStream();
        }

        return outputStream;
    }

    /**
     * Init serial port. Found open port will be used.
     * Init USB printer connection
     */
    public static void initialize(Context context) {
        for (String path : PATHS) {
            try {
                serialPort = new SerialPort(new File(PATHS[0]), 9600, 0);
                outputStream = serialPort.getOutputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (outputStream != null) {
                System.out.println("VINH USED path " + path);
                break;
            }
        }

        //Search USB printers
        findUSBPrinter(context);
    }

    public static ApiAdapter apiAdapter;

    /**
     * Collects every port of every driver the default prober finds, closes any existing
     * connection, then makes a CommunicationManager for each port in turn. With ports A and B the
     * field ends holding B's; with none it stays null. A missing USB service makes requireNonNull
     * throw outside the try, so the exception reaches initialize's caller.
     */
    private static void findUSBPrinter(Context context) {
        UsbPrinterProber prober = UsbPrinterProber.getDefaultProber();
        List<UsbPrinterDriver> drivers = prober.findAllDrivers((UsbManager) Objects.requireNonNull(context.getSystemService(Context.USB_SERVICE)));
        List<UsbPrinterPort> ports = new ArrayList<>();
        for (UsbPrinterDriver driver : drivers) {
            ports.addAll(driver.getPorts());
        }
        Log.i("LLDTEK", "searchPrinterUSB: VinhTest size = " + ports.size());

        // Failures while closing or connecting are only logged, leaving the field null or at the
        // last connection made.
        try {
            if (usbConnection != null) {
                usbConnection.close();
                usbConnection = null;
            }
            if (usbConnection == null) {
                for (UsbPrinterPort id : ports) {
                    USBPrinterInfo usbPrinterInfo = new USBPrinterInfo(id);

                    Log.i("LLDTEK", "VinhTest info = " + usbPrinterInfo.getTitle() + "\n" + usbPrinterInfo.getSubTitle());

                    usbConnection = new CommunicationManager(context, id);
                }
            }
        } catch (Exception e) {
            Log.e("LLDTEK", "searchPrinterUSB: VinhTest ERROR: " + e.getLocalizedMessage(), e);
        }

    }

    public static void closeConnection(Context context) {
    }

    /**
     * Only a TcpIpOutputStream is closed and cleared; serial and in-memory streams stay in the
     * field. A close error is logged and the field is still set to null.
     */
    private static void releaseTcpStream() {
        if (outputStream instanceof TcpIpOutputStream) {
            try {
                outputStream.close();
            } catch (Exception e) {
                Log.i("LLDTEK", "outputStream.close error = " + e.getLocalizedMessage());
            }
            outputStream = null;
        }
    }


    public static boolean checkConnection() {
        return true;
    }
}
