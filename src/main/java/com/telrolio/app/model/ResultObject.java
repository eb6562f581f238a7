package com.telrolio.app.model;

import java.io.Serializable;

/**
 * The result of a background save: whether it succeeded and the message to show.
 */
public class ResultObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
