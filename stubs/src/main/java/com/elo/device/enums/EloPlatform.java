package com.elo.device.enums;

/**
 * Stand-in for the Elo device SDK's EloPlatform (not served by any registry): which Elo
 * point-of-sale hardware the app runs on.
 */
public enum EloPlatform {
    PAYPOINT_1, PAYPOINT_2, PAYPOINT_REFRESH, I_SERIES
}
