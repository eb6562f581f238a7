package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A predefined turn given to a tech who clocks in before a time of day ("HH:mm").
 */
public class ClockinTurn implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String time;
    private Integer turn;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getTurn() {
        return turn;
    }

    public void setTurn(Integer turn) {
        this.turn = turn;
    }
}
