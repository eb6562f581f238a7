/*
 * Advertisement scopes, each with a fixed integer from COMPANY (1) to POS (5), read through
 * getValue.
 */
package com.telrolio.app.enumuration;

public enum AdvertisementLevel {
    COMPANY(1),
    COUNTRY(2),
    LOCATION(3),
    COMPANY_POS(4),
    POS(5);
    private final int value;
    AdvertisementLevel(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
