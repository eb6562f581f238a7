/*
 * Sends POSLink SDK debug messages to Android logcat under the DEBUG_POSLink tag and prints
 * exception stack traces, each after the base-class handler runs.
 */
package com.telrolio.app.paxposlink.log;

import android.util.Log;

import com.pax.poslink.util.LogStaticWrapper;

class LogStaticAndroidImpl extends LogStaticWrapper.LogImpl {

    /**
     * 此处是实现打印log的方法
     */
    @Override
    public void d(final String msg) {//android的debug打印，一般是实现Log.d
        super.d(msg);
        Log.d("DEBUG_POSLink",msg);
    }


    @Override
    public void debugExceptionPrint(Throwable e) {
        super.debugExceptionPrint(e);
        e.printStackTrace();
    }
}
