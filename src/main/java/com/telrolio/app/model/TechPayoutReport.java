/*
 * Gathers a payout period into one object: a list of TechPayoutDetail rows, plus report-wide
 * totals and sums of per-tech amounts such as commission, tips, coverage, salon owed, check/cash
 * splits, HRC, other deductions and promo discount expense. No method here adds anything up from
 * the list. Callers fill every total through setters, so the totals match the rows only if the
 * caller keeps them in step. toCommPOSum and toTipPOSum format the summed check and cash parts as
 * two centered columns of width 16, narrower than the 24-wide rows of each detail.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TechPayoutReport implements Serializable {

    private static final long serialVersionUID = 1L;

    //Summary

    private List<TechPayoutDetail> techPayoutDetails = new ArrayList<>();

    /**
     * totalTechEarning is declared first so the four totals after it can be initialized from it,
     * giving each the same 0.0; moving them above it would be an illegal forward reference.
     */
    private Double totalTechEarning = 0.0d;
    private Double totalSalonOwed = totalTechEarning;
    private Double totalPayouts = totalTechEarning;
    private Double cashPayouts = totalTechEarning;
    private Double checkPayouts = totalTechEarning;

    /**
     * Has no per-detail counterpart in TechPayoutDetail; it is set only through
     * setPromoDiscExpenseSum.
     */
    private Double promoDiscExpenseSum = 0.0;

    private Double commSum = 0.0d;
    private Double tipAfterReductionSum = 0.0d;
    private Double commCoverageSum = 0.0d;
    private Double salonOwedSum = 0.0d;

    /**
     * No setter exists for commEarningSum, so within this class it stays 0.0. The sums declared
     * after it are initialized from it and so also start at 0.0.
     */
    private Double commEarningSum = 0.0d;

    private Double totalPayoutsSum = commEarningSum;
    private Double cashPayoutsSum  = commEarningSum;
    private Double checkPayoutsSum  = commEarningSum;

    //tip
    private Double tipCheckPayoutSum = commEarningSum;
    private Double tipCashPayoutSum  = commEarningSum;

    //comm
    private Double commCheckPayoutSum  = commEarningSum;
    private Double commCashPayoutSum  = commEarningSum;
    /**
     * Sits under the comm heading, but it is the sum matching each detail's tipCashAtCounter.
     */
    private Double tipCashAtCounterSum  = commEarningSum;

    //HRC
    private Double hrcAmtSum  = commEarningSum;
    private Double hrcCheckAmtSum = commEarningSum;
    private Double hrcCashAmtSum  = commEarningSum;
    /**
     * Unlike the fields around it, this field and its accessors have no Sum suffix.
     */
    private Double hrcAmtApplied = commEarningSum;

    //Other Deductions
    private Double otherDeductionsAmtSum = commEarningSum;
    private Double otherDeductionsCheckAmtSum = commEarningSum;
    private Double otherDeductionsCashAmtSum = commEarningSum;

    /**
     * Leaves the detail list as an empty ArrayList and every total at 0.0.
     */
    public TechPayoutReport() {
    }

    /**
     * Formats commCheckPayoutSum and commCashPayoutSum with FormatUtils.df2, centers each in width
     * 16, and joins them as "check | cash".
     */
    public String toCommPOSum() {

        String tmp1 = FormatUtils.df2.format(commCheckPayoutSum);
        String tmp2 = FormatUtils.df2.format(commCashPayoutSum);

        String ret = String.format("%s | %s",
                StringUtils.center(tmp1, 16),
                StringUtils.center(tmp2, 16));

        return ret;

    }

    /**
     * Follows the same steps as toCommPOSum, using the tip check and cash sums.
     */
    public String toTipPOSum() {

        String tmp1 = FormatUtils.df2.format(tipCheckPayoutSum);
        String tmp2 = FormatUtils.df2.format(tipCashPayoutSum);

        String ret = String.format("%s | %s",
                StringUtils.center(tmp1, 16),
                StringUtils.center(tmp2, 16));

        return ret;
    }


    public Double getTotalTechEarning() {
        return totalTechEarning;
    }

    public void setTotalTechEarning(Double totalTechEarning) {
        this.totalTechEarning = totalTechEarning;
    }

    public Double getTotalSalonOwed() {
        return totalSalonOwed;
    }

    public void setTotalSalonOwed(Double totalSalonOwed) {
        this.totalSalonOwed = totalSalonOwed;
    }

    public Double getTotalPayouts() {
        return totalPayouts;
    }

    public void setTotalPayouts(Double totalPayouts) {
        this.totalPayouts = totalPayouts;
    }

    public Double getCashPayouts() {
        return cashPayouts;
    }

    public void setCashPayouts(Double cashPayouts) {
        this.cashPayouts = cashPayouts;
    }

    public Double getCheckPayouts() {
        return checkPayouts;
    }

    public void setCheckPayouts(Double checkPayouts) {
        this.checkPayouts = checkPayouts;
    }

    public Double getCommSum() {
        return commSum;
    }

    public void setCommSum(Double commSum) {
        this.commSum = commSum;
    }

    public Double getTipAfterReductionSum() {
        return tipAfterReductionSum;
    }

    public void setTipAfterReductionSum(Double tipAfterReductionSum) {
        this.tipAfterReductionSum = tipAfterReductionSum;
    }

    public Double getCommCoverageSum() {
        return commCoverageSum;
    }

    public void setCommCoverageSum(Double commCoverageSum) {
        this.commCoverageSum = commCoverageSum;
    }

    public Double getSalonOwedSum() {
        return salonOwedSum;
    }

    public void setSalonOwedSum(Double salonOwedSum) {
        this.salonOwedSum = salonOwedSum;
    }

    public Double getTotalPayoutsSum() {
        return totalPayoutsSum;
    }

    public void setTotalPayoutsSum(Double totalPayoutsSum) {
        this.totalPayoutsSum = totalPayoutsSum;
    }

    public Double getCashPayoutsSum() {
        return cashPayoutsSum;
    }

    public void setCashPayoutsSum(Double cashPayoutsSum) {
        this.cashPayoutsSum = cashPayoutsSum;
    }

    public Double getCheckPayoutsSum() {
        return checkPayoutsSum;
    }

    public void setCheckPayoutsSum(Double checkPayoutsSum) {
        this.checkPayoutsSum = checkPayoutsSum;
    }

    /**
     * Returns the live list, so adding or removing rows through it changes this report but leaves
     * every stored total as it was.
     */
    public List<TechPayoutDetail> getTechPayoutDetails() {
        return techPayoutDetails;
    }

    /**
     * Stores the list reference as given. Later changes to that list show up here, and null makes
     * getTechPayoutDetails return null.
     */
    public void setTechPayoutDetails(List<TechPayoutDetail> techPayoutDetails) {
        this.techPayoutDetails = techPayoutDetails;
    }

    public Double getTipCheckPayoutSum() {
        return tipCheckPayoutSum;
    }

    public void setTipCheckPayoutSum(Double tipCheckPayoutSum) {
        this.tipCheckPayoutSum = tipCheckPayoutSum;
    }

    public Double getTipCashPayoutSum() {
        return tipCashPayoutSum;
    }

    public void setTipCashPayoutSum(Double tipCashPayoutSum) {
        this.tipCashPayoutSum = tipCashPayoutSum;
    }

    public Double getCommCheckPayoutSum() {
        return commCheckPayoutSum;
    }

    public void setCommCheckPayoutSum(Double commCheckPayoutSum) {
        this.commCheckPayoutSum = commCheckPayoutSum;
    }

    public Double getCommCashPayoutSum() {
        return commCashPayoutSum;
    }

    public void setCommCashPayoutSum(Double commCashPayoutSum) {
        this.commCashPayoutSum = commCashPayoutSum;
    }

    /**
     * The HRC sum setters come before their getters, which appear further down.
     */
    public void setHrcAmtSum(Double hrcAmtSum) {
        this.hrcAmtSum = hrcAmtSum;
    }

    public void setHrcCheckAmtSum(Double hrcCheckAmtSum) {
        this.hrcCheckAmtSum = hrcCheckAmtSum;
    }

    public void setHrcCashAmtSum(Double hrcCashAmtSum) {
        this.hrcCashAmtSum = hrcCashAmtSum;
    }

    public Double getOtherDeductionsAmtSum() {
        return otherDeductionsAmtSum;
    }

    public void setOtherDeductionsAmtSum(Double otherDeductionsAmtSum) {
        this.otherDeductionsAmtSum = otherDeductionsAmtSum;
    }

    public Double getOtherDeductionsCheckAmtSum() {
        return otherDeductionsCheckAmtSum;
    }

    public void setOtherDeductionsCheckAmtSum(Double otherDeductionsCheckAmtSum) {
        this.otherDeductionsCheckAmtSum = otherDeductionsCheckAmtSum;
    }

    public Double getOtherDeductionsCashAmtSum() {
        return otherDeductionsCashAmtSum;
    }

    public void setOtherDeductionsCashAmtSum(Double otherDeductionsCashAmtSum) {
        this.otherDeductionsCashAmtSum = otherDeductionsCashAmtSum;
    }

    public Double getTipCashAtCounterSum() {
        return tipCashAtCounterSum;
    }

    /**
     * Returns this so calls can chain, matching setTipCashAtCounter on TechPayoutDetail.
     */
    public TechPayoutReport setTipCashAtCounterSum(Double tipCashAtCounterSum) {
        this.tipCashAtCounterSum = tipCashAtCounterSum;
        return this;
    }

    public Double getHrcAmtSum() {
        return hrcAmtSum;
    }

    public Double getHrcCheckAmtSum() {
        return hrcCheckAmtSum;
    }

    public Double getHrcCashAmtSum() {
        return hrcCashAmtSum;
    }

    public Double getHrcAmtApplied() {
        return hrcAmtApplied;
    }

    public void setHrcAmtApplied(Double hrcAmtApplied) {
        this.hrcAmtApplied = hrcAmtApplied;
    }

    /**
     * Read-only: no setter exists, so this returns the initial 0.0 unless the field is changed
     * outside this class.
     */
    public Double getCommEarningSum() {
        return commEarningSum;
    }

    public Double getPromoDiscExpenseSum() {
        return promoDiscExpenseSum;
    }

    public void setPromoDiscExpenseSum(Double promoDiscExpenseSum) {
        this.promoDiscExpenseSum = promoDiscExpenseSum;
    }
}
