/*
 * Advertisement media kinds, each tied to a fixed integer from 1 to 4, returned by getValue.
 */
package com.telrolio.app.enumuration;

public enum AdvertisementType {
    IMAGE(1),
    VIDEO(2),
    PDF(3),
    HTML(4);
    private final int value;

    AdvertisementType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
