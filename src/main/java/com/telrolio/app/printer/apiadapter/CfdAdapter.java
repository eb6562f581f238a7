package com.telrolio.app.printer.apiadapter;

/**
 * CfdAdapter
 *
 * interface used for customer facing display operations
 */
public interface CfdAdapter {

    /**
     * Sets backlight on off state as per parameter.
     *
     * @param on - true turn backlight on or false turn it off.
     */
    void cfdSetBacklight(boolean on);

    /**
     * Clears the customer facing display.
     */
    void cfdClear();

    /**
     * Writes text to a display line.
     *
     * @param lineNumber - line to write to.
     * @param text - line contents.
     */
    void cfdSetLine(int lineNumber, String text);
}
