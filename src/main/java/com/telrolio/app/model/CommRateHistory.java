/*
 * Records one period of a tech's commission terms: the commission rate, ratio, deduction ratio and
 * a fixed amount, bounded by startedDate and endedDate.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A tech's commission rates from startedDate to endedDate.
 */
public class CommRateHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id and endedDate have getters but no setters, so only deserialization fills them, and they
     * stay null on an object built here.
     */
    private Long id;
    private Long techId;
    private Double commissionRate;
    private Double ratio;
    private Double deductionRatio;
    /**
     * The only rate field with a default: it starts at 0, while commissionRate, ratio and
     * deductionRatio start as null.
     */
    private Double ckFixedAmount = 0D;
    private Date startedDate;
    private Date endedDate;
    private Date createdDate;

    public Long getId() {
        return id;
    }

    public Long getTechId() {
        return techId;
    }

    public void setTechId(Long techId) {
        this.techId = techId;
    }

    public Double getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(Double commissionRate) {
        this.commissionRate = commissionRate;
    }

    public Double getRatio() {
        return ratio;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public Double getDeductionRatio() {
        return deductionRatio;
    }

    public void setDeductionRatio(Double deductionRatio) {
        this.deductionRatio = deductionRatio;
    }

    public Double getCkFixedAmount() {
        return ckFixedAmount;
    }

    public void setCkFixedAmount(Double ckFixedAmount) {
        this.ckFixedAmount = ckFixedAmount;
    }

    /**
     * startedDate and the other Date fields are stored and returned as the same object, not
     * copied.
     */
    public Date getStartedDate() {
        return startedDate;
    }

    public void setStartedDate(Date startedDate) {
        this.startedDate = startedDate;
    }

    public Date getEndedDate() {
        return endedDate;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
