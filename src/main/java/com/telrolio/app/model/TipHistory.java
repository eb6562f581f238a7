/*
 * Holds a tech's tipReduction, tipCheckPayoutRatio and payAtCounter values together with the dates
 * they cover.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A tech's tip settings from startedDate to endedDate.
 */
public class TipHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long techId;
    /**
     * Both ratios are boxed Doubles and stay null until set; nothing here checks their range.
     */
    private Double tipReduction;
    private Double tipCheckPayoutRatio;
    /**
     * A null here, possible through the setter, throws NullPointerException when unboxed in a
     * condition.
     */
    private Boolean payAtCounter;
    /**
     * The getters hand back the stored Date objects, so changing one alters this record.
     */
    private Date startedDate;
    private Date endedDate;

    public Long getId() {
        return id;
    }

    public Long getTechId() {
        return techId;
    }

    public void setTechId(Long techId) {
        this.techId = techId;
    }

    public Double getTipReduction() {
        return tipReduction;
    }

    public void setTipReduction(Double tipReduction) {
        this.tipReduction = tipReduction;
    }

    public Double getTipCheckPayoutRatio() {
        return tipCheckPayoutRatio;
    }

    public void setTipCheckPayoutRatio(Double tipCheckPayoutRatio) {
        this.tipCheckPayoutRatio = tipCheckPayoutRatio;
    }

    public Boolean getPayAtCounter() {
        return payAtCounter;
    }

    public void setPayAtCounter(Boolean payAtCounter) {
        this.payAtCounter = payAtCounter;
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
}
