package com.elo.device.exceptions;

/**
 * Stand-in for the Elo device SDK's UnsupportedPeripheralMethodException (not served by any
 * registry): a peripheral of this platform cannot do what was asked.
 */
public class UnsupportedPeripheralMethodException extends Exception {
}
