package com.pax.gl.commhelper.impl;

/**
 * Stand-in for the PAX GL comm SDK's GLCommDebug (not served by any registry): how much the links
 * log; at DEBUG_LEVEL_NONE nothing.
 */
public class GLCommDebug {

    public enum EDebugLevel {
        DEBUG_LEVEL_NONE
    }

    /** Null until set: everything is logged. */
    private static volatile EDebugLevel level;

    public static void setDebugLevel(EDebugLevel debugLevel) {
        level = debugLevel;
    }

    static void log(String msg) {
        if (level != EDebugLevel.DEBUG_LEVEL_NONE) {
            android.util.Log.d("GLComm", msg);
        }
    }
}
