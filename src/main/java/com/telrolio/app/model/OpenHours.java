/*
 * Holds one day's opening window as separate hour and minute ints plus an on/off flag. The
 * six-argument constructor and initpenHours fill every field at once, while the setters change one
 * field at a time.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * The open (or off) hours of one day of the week, "MON" to "SUN", from fromHour:fromMinute to toHour:toMinute.
 */
public class OpenHours implements Serializable {

    /**
     * The fixed serialVersionUID keeps already serialized instances readable across compatible
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String dayOfWeek;
    /**
     * enable is false until set.
     */
    private boolean enable;
    /**
     * No range check is made; 9:30 to 18:00 is stored as fromHour 9, fromMinute 30, toHour 18,
     * toMinute 0.
     */
    private int fromHour;
    private int fromMinute;
    private int toHour;
    private int toMinute;

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getFromHour() {
        return fromHour;
    }

    public void setFromHour(int fromHour) {
        this.fromHour = fromHour;
    }

    public int getFromMinute() {
        return fromMinute;
    }

    public void setFromMinute(int fromMinute) {
        this.fromMinute = fromMinute;
    }

    public int getToHour() {
        return toHour;
    }

    public void setToHour(int toHour) {
        this.toHour = toHour;
    }

    public int getToMinute() {
        return toMinute;
    }

    public void setToMinute(int toMinute) {
        this.toMinute = toMinute;
    }

    /**
     * A no-argument instance has dayOfWeek null, enable false and all four times 0.
     */
    public OpenHours() {
    }

    public OpenHours(String dayOfWeek, boolean enable, int fromHour, int fromMinute, int toHour, int toMinute) {
        // Delegates to initpenHours, so the constructor and a later re-initialisation set the same
        // fields in the same way.
        initpenHours(dayOfWeek, enable, fromHour, fromMinute, toHour, toMinute);
    }

    /**
     * Can reset an existing instance in place, overwriting all six fields.
     */
    public void initpenHours(String dayOfWeek, boolean enable, int fromHour, int fromMinute, int toHour, int toMinute) {
        this.dayOfWeek = dayOfWeek;
        this.enable = enable;
        this.fromHour = fromHour;
        this.fromMinute = fromMinute;
        this.toHour = toHour;
        this.toMinute = toMinute;
    }
}
