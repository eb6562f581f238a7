/*
 * Records one vacation for a tech with posId, creation time and a result code. Every field goes
 * through plain accessors, and posId has a setter but no getter.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A tech's vacation from startedDate to endedDate (open when endedDate is null). resultCode is local only.
 */
public class VacationHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long techId;
    private Long posId;
    /**
     * The Date getters return the stored instances, so a caller changing one changes this record.
     */
    private Date startedDate;
    private Date endedDate;
    private Date createdDate;
    /**
     * A primitive int, so it reads 0 until setResultCode is called; callers cannot tell unset from
     * an explicit 0.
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

    public void setPosId(Long posId) {
        this.posId = posId;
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
