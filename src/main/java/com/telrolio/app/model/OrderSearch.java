/*
 * Collects the filters of an appointment query: posId, tech, status, a from–to date range, and
 * whether group rows are included. Only from can be read back here; the other filters have setters
 * alone.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.OrderStatus;
import java.io.Serializable;
import java.util.Date;

/**
 * The conditions of an appointment search sent to the server.
 */
public class OrderSearch implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized searches compatible across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private Long posId;
    private Long techId;
    private OrderStatus status;
    private Date from;
    private Date to;
    /**
     * includeGroup is false unless set, so group rows are left out by default.
     */
    private boolean includeGroup;

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public void setTechId(Long techId) {
        this.techId = techId;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public void setIncludeGroup(boolean includeGroup) {
        this.includeGroup = includeGroup;
    }
}
