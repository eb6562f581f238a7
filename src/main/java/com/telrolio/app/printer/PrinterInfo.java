/*
 * Plain holder for a printer's type code and name; the title, subtitle and dpi queries return
 * fixed values of null, null and false.
 */
package com.telrolio.app.printer;

public class PrinterInfo {

    /**
     * Ethernet is 0, the int field's default, so a type never set reads as Ethernet.
     */
    public static final int TYPE_BLUETOOTH = 1;
    public static final int TYPE_SERIAL = 2;
    public static final int TYPE_ETHERNET = 0;
    public static final int TYPE_USB = 4;

    public int type;
    public String mPrintername;

    public int getType() {
        return type;
    }

    public void setPrintername(String printername) {
        this.mPrintername = printername;
    }

    public String getPrinterName() {
      return mPrintername;
  }

     public String getSubTitle() {
        return null;
    }

    public String getTitle() {
        return null;
    }


    public boolean is203dpi() {
       return false;
   }
}
