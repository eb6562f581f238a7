package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A message the server pushes over the WebSocket: its DownSyncType name, and the payload as JSON text.
 */
public class DownSyncPayload implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String payload;
    private String suffixIndex;
    private int printType;

    public String getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }

    public String getSuffixIndex() {
        return suffixIndex;
    }

    public int getPrintType() {
        return printType;
    }
}
