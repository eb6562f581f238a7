/*
 * A plain holder for one printer's connection details and line width. It has no logic, no
 * validation and no defaults beyond Java's, so destPort and maxLen read 0 until set and the other
 * fields read null.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A receipt printer set up for the station: how to reach it and how many characters a line holds.
 */
public class PrinterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String commType;
    /**
     * The address and port are stored as given, with no format or range check, so a port outside 1
     * to 65535 is accepted.
     */
    private String destIP;
    private int destPort;
    private int maxLen;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommType() {
        return commType;
    }

    public void setCommType(String commType) {
        this.commType = commType;
    }

    public String getDestIP() {
        return destIP;
    }

    public void setDestIP(String destIP) {
        this.destIP = destIP;
    }

    public int getDestPort() {
        return destPort;
    }

    public void setDestPort(int destPort) {
        this.destPort = destPort;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }
}
