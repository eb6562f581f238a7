/*
 * Holds one period of a tech's coverage amount, bounded by startedDate and endedDate, with
 * switches for how it applies: by cycle (with numberOfCycles), fixed, or every day. resultCode is
 * kept beside them.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A tech's coverage amount, by day or by cycle, from startedDate to endedDate. resultCode is local only.
 */
public class CoverageHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No setter, so id is null on an object built here and is set only through deserialization.
     */
    private Long id;
    private Long techId;
    private Double coverageAmount;
    /**
     * Boxed, so it may be null, and callers unboxing it must check first.
     */
    private Integer numberOfCycles;
    /**
     * The three switches are primitive booleans, so they are false, never null, until set. Nothing
     * in this class stops more than one of them being true.
     */
    private boolean enableByCycle;
    private boolean enableFixed;
    private boolean enableEveryday;
    /**
     * Boxed and write-only here: setStatus stores it, but no getter reads it back.
     */
    private Boolean status;
    private Date startedDate;
    private Date endedDate;
    private Date createdDate;
    /**
     * A primitive int, so it reads 0 until setResultCode stores another value.
     */
    private int resultCode;

    public Long getId() {
        return id;
    }

    public Long getTechId() {
        return techId;
    }

    public void setTechId(Long techId) {
        this.techId = techId;
    }

    public Double getCoverageAmount() {
        return coverageAmount;
    }

    public void setCoverageAmount(Double coverageAmount) {
        this.coverageAmount = coverageAmount;
    }

    public Integer getNumberOfCycles() {
        return numberOfCycles;
    }

    public void setNumberOfCycles(Integer numberOfCycles) {
        this.numberOfCycles = numberOfCycles;
    }

    public boolean isEnableByCycle() {
        return enableByCycle;
    }

    public void setEnableByCycle(boolean enableByCycle) {
        this.enableByCycle = enableByCycle;
    }

    public boolean isEnableFixed() {
        return enableFixed;
    }

    public void setEnableFixed(boolean enableFixed) {
        this.enableFixed = enableFixed;
    }

    public boolean isEnableEveryday() {
        return enableEveryday;
    }

    public void setEnableEveryday(boolean enableEveryday) {
        this.enableEveryday = enableEveryday;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Date getStartedDate() {
        return startedDate;
    }

    public void setStartedDate(Date startedDate) {
        this.startedDate = startedDate;
    }

    public Date getEndedDate() {
        return endedDate;
    }

    public void setEndedDate(Date endedDate) {
        this.endedDate = endedDate;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
