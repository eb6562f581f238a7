/*
 * Serializable settings object for commissions tied to a posId. It holds a cycle, a start time, a
 * percentage, a date string and a set of Boolean flags, with a toString that prints fields as
 * name=value. Every field starts non-null: ids at zero, strings empty, flags false and the
 * percentage at zero. Readers can therefore unbox or compare without null checks, unless a setter
 * or a parsed null replaces a default.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class CommissionSetting implements Serializable {

    /**
     * Fixed so that serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long id = 0L;

    /**
     * cycle and startTime are plain strings, and nothing here checks their format.
     */
    private String cycle = "";

    private String startTime = "";

    private Boolean totalIncome = false;

    private Boolean commisionOnly = false;

    private Boolean checkPayoutOnly = false;

    private Boolean percentageOfTotalIncom = false;

    /**
     * A Double with no range check in this class.
     */
    private Double percentage = 0D;

    private Boolean enableTax = false;

    private Boolean w2 = false;

    private Boolean form1099 = false;

    private Boolean fromSendOutToTech = false;

    /**
     * Kept as text like the other time values, not parsed into a date type.
     */
    private String dateSendOutToTech = "";

    private Boolean manualSubmission = false;

    private Long posId = 0L;

    private Boolean applySalonInfo = false;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Boolean getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(Boolean totalIncome) {
        this.totalIncome = totalIncome;
    }

    public Boolean getCommisionOnly() {
        return commisionOnly;
    }

    public void setCommisionOnly(Boolean commisionOnly) {
        this.commisionOnly = commisionOnly;
    }

    public Boolean getCheckPayoutOnly() {
        return checkPayoutOnly;
    }

    public void setCheckPayoutOnly(Boolean checkPayoutOnly) {
        this.checkPayoutOnly = checkPayoutOnly;
    }

    public Boolean getPercentageOfTotalIncom() {
        return percentageOfTotalIncom;
    }

    public void setPercentageOfTotalIncom(Boolean percentageOfTotalIncom) {
        this.percentageOfTotalIncom = percentageOfTotalIncom;
    }

    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public Boolean getEnableTax() {
        return enableTax;
    }

    public void setEnableTax(Boolean enableTax) {
        this.enableTax = enableTax;
    }

    public Boolean getW2() {
        return w2;
    }

    public void setW2(Boolean w2) {
        this.w2 = w2;
    }

    public Boolean getForm1099() {
        return form1099;
    }

    public void setForm1099(Boolean form1099) {
        this.form1099 = form1099;
    }

    public Boolean getFromSendOutToTech() {
        return fromSendOutToTech;
    }

    public void setFromSendOutToTech(Boolean fromSendOutToTech) {
        this.fromSendOutToTech = fromSendOutToTech;
    }

    public String getDateSendOutToTech() {
        return dateSendOutToTech;
    }

    public void setDateSendOutToTech(String dateSendOutToTech) {
        this.dateSendOutToTech = dateSendOutToTech;
    }

    public Boolean getManualSubmission() {
        return manualSubmission;
    }

    public void setManualSubmission(Boolean manualSubmission) {
        this.manualSubmission = manualSubmission;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    /**
     * Prints in declaration order and wraps the string fields in single quotes, so an empty string
     * shows as ''.
     */
    @Override
    public String toString() {
        return "CommissionSetting{" +
                "id=" + id +
                ", cycle='" + cycle + '\'' +
                ", startTime='" + startTime + '\'' +
                ", totalIncome=" + totalIncome +
                ", commisionOnly=" + commisionOnly +
                ", checkPayoutOnly=" + checkPayoutOnly +
                ", percentageOfTotalIncom=" + percentageOfTotalIncom +
                ", percentage=" + percentage +
                ", enableTax=" + enableTax +
                ", w2=" + w2 +
                ", form1099=" + form1099 +
                ", fromSendOutToTech=" + fromSendOutToTech +
                ", dateSendOutToTech='" + dateSendOutToTech + '\'' +
                ", manualSubmission=" + manualSubmission +
                ", posId=" + posId +
                '}';
    }

    /**
     * Boxed like the other flags, so a setter can store null in place of the false default.
     */
    public Boolean getApplySalonInfo() {
        return applySalonInfo;
    }

    public void setApplySalonInfo(Boolean applySalonInfo) {
        this.applySalonInfo = applySalonInfo;
    }
}
