/*
 * Holds the filters of one report request: point-of-sale, tech and customer ids, a date range, two
 * flags, and free-text filter, sort and keyword values. It has setters only and does no checks, so
 * nothing here orders fromDate before toDate or limits filterBy and sortBy to known values.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The conditions of a report search sent to the server.
 */
public class ReportSearchDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long posId;
    private Long techId;
    private Long customerId;
    private Date fromDate;
    private Date toDate;
    /**
     * The primitive flags default to false, while the id and date fields stay null until set.
     */
    private boolean byDate;
    private String filterBy;
    private String sortBy;
    private String keyword;
    private boolean linkSalon;

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public void setTechId(Long techId) {
        this.techId = techId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public void setByDate(boolean byDate) {
        this.byDate = byDate;
    }

    public void setFilterBy(String filterBy) {
        this.filterBy = filterBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLinkSalon(boolean linkSalon) {
        this.linkSalon = linkSalon;
    }
}
