package com.symevan.enums;

/**
 * Stand-in for the symevan card reader SDK's PrintStatus (not served by any registry): the
 * reader's printer left print mode (EXIT) or took an image (IMAGES).
 */
public enum PrintStatus {
    EXIT, IMAGES
}
