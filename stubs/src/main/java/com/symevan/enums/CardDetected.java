package com.symevan.enums;

/**
 * Stand-in for the symevan card reader SDK's CardDetected (not served by any registry): a chip
 * card inserted or removed, or a card swiped.
 */
public enum CardDetected {
    INSERTED, REMOVED, SWIPED
}
