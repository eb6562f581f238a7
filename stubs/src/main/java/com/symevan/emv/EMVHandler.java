package com.symevan.emv;

import android.content.Context;

/**
 * Stand-in for the symevan EMV kernel's EMVHandler (not served by any registry): the base of a card
 * reader driver. The subclass sends commands (getDataWithCipherCode) and keeps the link settings;
 * this base holds the kernel's parameters and whether a transaction runs.
 */
public abstract class EMVHandler {
    private EMV_Param param;
    private EMV_TransData transData;
    private volatile boolean running;

    public EMVHandler(Context context) {
    }

    public abstract int getRetryCount();

    public abstract void setRetryCount(int count);

    public abstract int getTimeout();

    public abstract void setTimeout(int timeout);

    public abstract void setPrn(boolean flag);

    public abstract boolean isExit();

    public abstract void setExit(boolean flag);

    public abstract void setShowLog(boolean flag);

    public abstract boolean isShowLog();

    /** Sends a command to the reader and returns its answer, null when none came. */
    public abstract String getDataWithCipherCode(String command);

    public boolean isRunning() {
        return running;
    }

    /** Stops the running transaction. */
    public void cancel() {
        running = false;
    }

    /** Resets the kernel to these parameters; no transaction runs afterwards. */
    public void kernelInit(EMV_Param param, EMV_TransData transData) {
        this.param = param;
        this.transData = transData;
        running = false;
    }
}
