package com.elo.device.peripherals;

/**
 * Stand-in for the Elo device SDK's CFD (not served by any registry): the two-line customer facing
 * display. What it shows stays readable with {@link #line(int)} and {@link #isBacklightOn()}.
 */
public class CFD {
    private static final String[] lines = {"", ""};
    private static volatile boolean backlight;

    public void setBacklight(boolean on) {
        backlight = on;
    }

    public void clear() {
        synchronized (lines) {
            lines[0] = "";
            lines[1] = "";
        }
    }

    /** Line 1 or 2. */
    public void setLine(int lineNumber, String text) {
        if (lineNumber < 1 || lineNumber > lines.length) {
            throw new IllegalArgumentException("No display line " + lineNumber);
        }
        synchronized (lines) {
            lines[lineNumber - 1] = text == null ? "" : text;
        }
    }

    /** The text the display shows on line 1 or 2. */
    public static String line(int lineNumber) {
        synchronized (lines) {
            return lines[lineNumber - 1];
        }
    }

    public static boolean isBacklightOn() {
        return backlight;
    }
}
