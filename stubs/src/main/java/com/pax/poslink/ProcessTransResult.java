package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's ProcessTransResult (not served by any registry): whether
 * PosLink.ProcessTrans reached the terminal and got an answer (OK), waited too long (TimeOut) or
 * failed (ERROR), with a message.
 */
public class ProcessTransResult {

    public enum ProcessTransResultCode {
        OK, TimeOut, ERROR
    }

    public ProcessTransResultCode Code;
    public String Msg;

    ProcessTransResult(ProcessTransResultCode code, String msg) {
        this.Code = code;
        this.Msg = msg;
    }
}
