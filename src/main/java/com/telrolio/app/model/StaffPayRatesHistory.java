/*
 * Holds one pay-rate record for a tech: the amount, the period it is paid per, contracted hours
 * and days per cycle, whether payout applies, and its dates. The four period flags start as false
 * and change only through their own setters.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A staff member's pay rate (hourly, daily, weekly or monthly) from startedDate; status holds a StaffPayRateStatus name.
 */
public class StaffPayRatesHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long techId;
    /**
     * Boxed, so null means no rate was given; callers doing arithmetic with it need to check
     * first.
     */
    private Double payRates;
    /**
     * Each flag is a boxed Boolean, so a setter given null replaces the false default, and
     * unboxing that null, as in if (getHourly()), throws NullPointerException.
     */
    private Boolean hourly = false;
    private Boolean daily = false;
    private Boolean weekly = false;
    private Boolean monthly = false;
    private Double contractedHours;
    private Double daysPerCycle;
    private Boolean applyPayout;
    /**
     * Compare the name with equals, not ==; a value outside the enum is not rejected here.
     */
    private String status;
    /**
     * Date is mutable and the getters return the stored instance, so a caller changing it changes
     * this record too.
     */
    private Date startedDate;
    private Date createdDate;
    private boolean update;

    public Long getId() {
        return id;
    }

    public Long getTechId() {
        return techId;
    }

    public void setTechId(Long techId) {
        this.techId = techId;
    }

    public Double getPayRates() {
        return payRates;
    }

    public void setPayRates(Double payRates) {
        this.payRates = payRates;
    }

    public Boolean getHourly() {
        return hourly;
    }

    public void setHourly(Boolean hourly) {
        this.hourly = hourly;
    }

    public Boolean getDaily() {
        return daily;
    }

    public void setDaily(Boolean daily) {
        this.daily = daily;
    }

    public Boolean getWeekly() {
        return weekly;
    }

    public void setWeekly(Boolean weekly) {
        this.weekly = weekly;
    }

    public void setMonthly(Boolean monthly) {
        this.monthly = monthly;
    }

    public Double getContractedHours() {
        return contractedHours;
    }

    public void setContractedHours(Double contractedHours) {
        this.contractedHours = contractedHours;
    }

    public Double getDaysPerCycle() {
        return daysPerCycle;
    }

    public void setDaysPerCycle(Double daysPerCycle) {
        this.daysPerCycle = daysPerCycle;
    }

    public Boolean getApplyPayout() {
        return applyPayout;
    }

    public void setApplyPayout(Boolean applyPayout) {
        this.applyPayout = applyPayout;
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

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
