package com.pax.poslink.peripheries;

/**
 * Stand-in for the PAX POSLink SDK's ProcessResult (not served by any registry): why a printer or
 * cash drawer job failed, handed to PrintListener.onError.
 */
public class ProcessResult {
    private final String code;
    private final String message;

    ProcessResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
