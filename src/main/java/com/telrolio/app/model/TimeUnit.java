package com.telrolio.app.model;

import java.io.Serializable;

/**
 * One slot of the appointment time grid, as "HH:mm".
 */
public class TimeUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
