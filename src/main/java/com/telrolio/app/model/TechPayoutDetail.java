/*
 * Carries one technician's payout figures for a period: identity and contact strings, commission
 * and tip totals, and how commission, tips, HRC and other deductions split into check and cash
 * parts, along with payout, period and transaction dates. Every Double amount starts at 0.0 and
 * every string except transMobile starts empty. toCommPO and toTipPO turn a check/cash pair into
 * one text row of two centered 24-wide columns joined by " | ". TechPayoutReport holds a list of
 * these next to its summed totals, and TechPayoutRequestDTO carries one in a request.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class TechPayoutDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 1; the int constructor overrides it, and nothing in this class reads it except
     * getType.
     */
    private int type = 1;
    /**
     * Starts as a new TimeLogReportDTO rather than null, so getTimeLogReport returns an object on
     * a new detail unless setTimeLogReport(null) has been called.
     */
    private TimeLogReportDTO timeLogReport = new TimeLogReportDTO();

    /**
     * The literal 0l is a long that is boxed to Long 0.
     */
    private Long techId = 0l;
    private Integer index = 0;

    private String techNick = "";
    private String techFirst = "";

    private String techMobile = "";

    private String techStatus = "";

    private Double comm = 0.0;

    private Double totalCash = 0.0;

    private Double tip = 0.0;
    private Double tipAfterReduction = 0.0;
    private Double commCoverage = 0.0;
    private Double salonOwed = 0.0;

    /**
     * No setter exists for commEarning, so within this class its only value is this 0.0, and
     * getCommEarning returns it.
     */
    private Double commEarning = 0.0d;
    /**
     * Each field initialized from commEarning is declared after it, so Java's declaration-order
     * initialization gives it the same 0.0. Moving one above commEarning would be an illegal
     * forward reference. Sharing the boxed value is harmless because Double is immutable and
     * setters replace the reference.
     */
    private Double totalPayouts = commEarning;
    private Double checkPayouts = commEarning;
    private Double cashPayouts = commEarning;

    //tip
    private Double tipCheckPayoutRatio = commEarning;
    private Double tipCheckPayout = commEarning;
    private Double tipCashPayout = commEarning;
    private Double tipCashAtCounter = commEarning;

    //comm
    private Double commCheckPayout = commEarning;
    private Double commCashPayout = commEarning;

    //HRC
    private Double hrcAmt = commEarning;
    private Double hrcCheckAmt = commEarning;
    private Double hrcCashAmt = commEarning;
    /**
     * Kept apart from hrcAmt and its check/cash split; nothing here derives one from the others.
     */
    private Double hrcAmtApplied = commEarning;

    //Other Deductions
    private Double otherDeductionsAmt = commEarning;
    private Double otherDeductionsCheckAmt = commEarning;
    private Double otherDeductionsCashAmt = commEarning;

    //date of payout
    private Date datePayouts = null;
    private String remarks = "";

    //from ds and to ds
    private Date fromDate = null;
    private Date toDate = null;

    //user's input date
    private Date tranDate = null;
    /**
     * Has no initializer, so unlike techMobile it is null until setTransMobile is called.
     */
    private String transMobile;

    /**
     * A primitive double, so unlike the boxed amounts it reads 0.0 and can never be null.
     */
    private double checkPercentage = 0.0;

    /**
     * Keeps the default type of 1 and every default above.
     */
    public TechPayoutDetail() {
    }

    public TechPayoutDetail(int type) {
        this.type = type;
    }

    /**
     * Formats commCheckPayout and commCashPayout with FormatUtils.df2, centers each in width 24
     * with StringUtils.center, and joins them as "check | cash". The width matches toTipPO, so
     * commission and tip rows line up one above the other.
     */
    public String toCommPO() {

        String tmp1 = FormatUtils.df2.format(commCheckPayout);
        String tmp2 = FormatUtils.df2.format(commCashPayout);

        String ret = String.format("%s | %s",
                StringUtils.center(tmp1, 24),
                StringUtils.center(tmp2, 24));

        return ret;
    }

    /**
     * Follows the same steps as toCommPO, using tipCheckPayout and tipCashPayout. tipCashAtCounter
     * is not part of this row.
     */
    public String toTipPO() {

        String tmp1 = FormatUtils.df2.format(tipCheckPayout);
        String tmp2 = FormatUtils.df2.format(tipCashPayout);

        String ret = String.format("%s | %s",
                StringUtils.center(tmp1, 24),
                StringUtils.center(tmp2, 24));

        return ret;
    }

    /**
     * index is a boxed Integer that starts at 0; setIndex can store null.
     */
    public Integer getIndex() {
        return this.index;
    }

    public void setIndex(Integer i) {
        this.index = i;
    }

    public String getTechNick() {
        return techNick;
    }

    public void setTechNick(String techNick) {
        this.techNick = techNick;
    }

    public String getTechFirst() {
        return techFirst;
    }

    public void setTechFirst(String techFirst) {
        this.techFirst = techFirst;
    }

    public String getTechMobile() {
        return techMobile;
    }

    public void setTechMobile(String techMobile) {
        this.techMobile = techMobile;
    }

    public Double getComm() {
        return comm;
    }

    public void setComm(Double comm) {
        this.comm = comm;
    }

    public Double getTipAfterReduction() {
        return tipAfterReduction;
    }

    public void setTipAfterReduction(Double tipAfterReduction) {
        this.tipAfterReduction = tipAfterReduction;
    }

    public Double getCommCoverage() {
        return commCoverage;
    }

    public void setCommCoverage(Double commCoverage) {
        this.commCoverage = commCoverage;
    }

    public Double getSalonOwed() {
        return salonOwed;
    }

    public void setSalonOwed(Double salonOwed) {
        this.salonOwed = salonOwed;
    }

    /**
     * Nothing in this class keeps totalPayouts equal to checkPayouts plus cashPayouts; callers
     * must set each one themselves.
     */
    public Double getTotalPayouts() {
        return totalPayouts;
    }

    public void setTotalPayouts(Double totalPayouts) {
        this.totalPayouts = totalPayouts;
    }

    public Double getCheckPayouts() {
        return checkPayouts;
    }

    public void setCheckPayouts(Double checkPayouts) {
        this.checkPayouts = checkPayouts;
    }

    public Double getCashPayouts() {
        return cashPayouts;
    }

    public void setCashPayouts(Double cashPayouts) {
        this.cashPayouts = cashPayouts;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Long getTechId() {
        return techId;
    }

    public void setTechId(Long techId) {
        this.techId = techId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Double getTipCheckPayoutRatio() {
        return tipCheckPayoutRatio;
    }

    public void setTipCheckPayoutRatio(Double tipCheckPayoutRatio) {
        this.tipCheckPayoutRatio = tipCheckPayoutRatio;
    }

    public Double getTipCheckPayout() {
        return tipCheckPayout;
    }

    public void setTipCheckPayout(Double tipCheckPayout) {
        this.tipCheckPayout = tipCheckPayout;
    }

    public Double getTipCashPayout() {
        return tipCashPayout;
    }

    public void setTipCashPayout(Double tipCashPayout) {
        this.tipCashPayout = tipCashPayout;
    }

    public Double getCommCheckPayout() {
        return commCheckPayout;
    }

    public void setCommCheckPayout(Double commCheckPayout) {
        this.commCheckPayout = commCheckPayout;
    }

    public Double getCommCashPayout() {
        return commCashPayout;
    }

    public void setCommCashPayout(Double commCashPayout) {
        this.commCashPayout = commCashPayout;
    }

    public Date getDatePayouts() {
        return datePayouts;
    }

    public void setDatePayouts(Date datePayouts) {
        this.datePayouts = datePayouts;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public Date getTranDate() {
        return tranDate;
    }

    public void setTranDate(Date tranDate) {
        this.tranDate = tranDate;
    }

    public double getCheckPercentage() {
        return checkPercentage;
    }

    public void setCheckPercentage(double checkPercentage) {
        this.checkPercentage = checkPercentage;
    }

    public String getTransMobile() {
        return transMobile;
    }

    public void setTransMobile(String mobile) {
        this.transMobile = mobile;
    }

    public Double getTip() {
        return tip;
    }

    /**
     * Returns this so calls can chain, for example new
     * TechPayoutDetail().setTip(5.0).setTipCashAtCounter(2.0). Most other setters here return
     * void.
     */
    public TechPayoutDetail setTip(Double tip) {
        this.tip = tip;
        return this;
    }

    public Double getHrcAmt() {
        return hrcAmt;
    }

    public Double getHrcCheckAmt() {
        return hrcCheckAmt;
    }

    public Double getHrcCashAmt() {
        return hrcCashAmt;
    }

    public void setHrcAmt(Double hrcAmt) {
        this.hrcAmt = hrcAmt;
    }

    public void setHrcCheckAmt(Double hrcCheckAmt) {
        this.hrcCheckAmt = hrcCheckAmt;
    }

    public void setHrcCashAmt(Double hrcCashAmt) {
        this.hrcCashAmt = hrcCashAmt;
    }

    public Double getOtherDeductionsAmt() {
        return otherDeductionsAmt;
    }

    public void setOtherDeductionsAmt(Double otherDeductionsAmt) {
        this.otherDeductionsAmt = otherDeductionsAmt;
    }

    public Double getOtherDeductionsCheckAmt() {
        return otherDeductionsCheckAmt;
    }

    public void setOtherDeductionsCheckAmt(Double otherDeductionsCheckAmt) {
        this.otherDeductionsCheckAmt = otherDeductionsCheckAmt;
    }

    public Double getOtherDeductionsCashAmt() {
        return otherDeductionsCashAmt;
    }

    public void setOtherDeductionsCashAmt(Double otherDeductionsCashAmt) {
        this.otherDeductionsCashAmt = otherDeductionsCashAmt;
    }

    public Double getHrcAmtApplied() {
        return hrcAmtApplied;
    }

    public void setHrcAmtApplied(Double hrcAmtApplied) {
        this.hrcAmtApplied = hrcAmtApplied;
    }

    public Double getTipCashAtCounter() {
        return tipCashAtCounter;
    }

    /**
     * Returns this for chaining, like setTip.
     */
    public TechPayoutDetail setTipCashAtCounter(Double tipCashAtCounter) {
        this.tipCashAtCounter = tipCashAtCounter;
        return this;
    }

    public String getTechStatus() {
        return techStatus;
    }

    public void setTechStatus(String techStatus) {
        this.techStatus = techStatus;
    }

    public Double getCommEarning() {
        return commEarning;
    }

    /**
     * Returns the held object itself, so changes made through it show up in this detail.
     */
    public TimeLogReportDTO getTimeLogReport() {
        return timeLogReport;
    }

    /**
     * Stores the reference as given; passing null makes getTimeLogReport return null.
     */
    public void setTimeLogReport(TimeLogReportDTO timeLogReport) {
        this.timeLogReport = timeLogReport;
    }

    public Double getTotalCash() {
        return totalCash;
    }

    public void setTotalCash(Double totalCash) {
        this.totalCash = totalCash;
    }
}
