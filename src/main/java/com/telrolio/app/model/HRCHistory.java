/*
 * Carries one HRC record of a tech: an amount per cycle, a cycle count, deduction and check-PO
 * settings, a status string, three dates and a result code. The fields are plain values read and
 * written through getters and setters, with no checks or derived values.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A tech's HRC amount per cycle from startedDate to endedDate; status holds an HRCStatus name. resultCode is local only.
 */
public class HRCHistory implements Serializable {

    /**
     * The fixed serialVersionUID lets stored instances deserialize after compatible changes;
     * changing it makes older serialized records fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id has a getter but no setter, so other code can read it but cannot assign it through this
     * class.
     */
    private Long id;
    private Long techId;
    /**
     * The boxed Double, Integer and Boolean fields are null until set, so callers that unbox them
     * must check for null first.
     */
    private Double amountPerCycle;
    /**
     * numberOfCycles has a setter but no getter here.
     */
    private Integer numberOfCycles;
    private Boolean applyDeduction;
    private Double checkPOPercent;
    /**
     * Being a String, status accepts any text; nothing in this class compares it with HRCStatus.
     */
    private String status;
    private Date startedDate;
    private Date endedDate;
    private Date createdDate;
    /**
     * resultCode is a primitive int, so it reads 0 until set.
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

    public Double getAmountPerCycle() {
        return amountPerCycle;
    }

    public void setAmountPerCycle(Double amountPerCycle) {
        this.amountPerCycle = amountPerCycle;
    }

    public void setNumberOfCycles(Integer numberOfCycles) {
        this.numberOfCycles = numberOfCycles;
    }

    public Boolean getApplyDeduction() {
        return applyDeduction;
    }

    public void setApplyDeduction(Boolean applyDeduction) {
        this.applyDeduction = applyDeduction;
    }

    public Double getCheckPOPercent() {
        return checkPOPercent;
    }

    public void setCheckPOPercent(Double checkPOPercent) {
        this.checkPOPercent = checkPOPercent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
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
