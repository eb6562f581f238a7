package com.pax.gl.commhelper.exception;

/**
 * Stand-in for the PAX GL comm SDK's CommException (not served by any registry): a link could not
 * be opened, written or read.
 */
public class CommException extends Exception {

    public CommException(String message) {
        super(message);
    }
}
