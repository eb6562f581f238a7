package com.pax.poslink;

import com.pax.poslink.util.LogStaticWrapper;

/**
 * Stand-in for the PAX POSLink SDK's Log (not served by any registry): logs an exception through
 * the POSLink log.
 */
public class Log {

    public static void exceptionLog(Exception e) {
        LogStaticWrapper.getLog().debugExceptionPrint(e);
    }
}
