/*
 * Holds the totals of a salon earnings report as boxed Double sums, each starting at 0.0, with the
 * list of SalonEarningDetail rows behind them. It does no arithmetic of its own: callers fill the
 * totals through setters and read them back through getters. The whole object can be written with
 * Java serialization. Three setters return the report so calls can be chained, while the rest
 * return nothing.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SalonEarningReport implements Serializable{

    /**
     * Fixed at 1L; changing this value makes streams written under the old value fail to
     * deserialize with InvalidClassException, while leaving it unchanged lets fields be matched by
     * name across layouts.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every total starts at 0.0 rather than null, so a fresh report's getters return 0.0 and
     * unboxing them cannot throw until a setter stores null.
     */
    private Double paymentSummary = 0.0;
    private Double techPayouts = 0.0;
    private Double tipCashAtCounterSum = 0.0;
    private Double hrcAmtSum = 0.0;
    private Double otherDeductionsAmtSum = 0.0;
    private Double salonEarnings = 0.0;
    private Double totalGiftcardUsed = 0.0;
    private Double totalTransSum = 0.0;
    private Double promoDiscSum = 0.0;
    private Double promoDiscExpenseSum = 0.0;
    private Double paymentSum = 0.0;
    private Double deductSum = 0.0;
    private Double commSum = 0.0;
    private Double commCoverageSum = 0.0;
    private Double commEarningSum = 0.0;
    private Double salonOwedSum = 0.0;
    private Double variationCycle = 0.0;
    private Double variationDay = 0.0;
    private Double taxAndFeeSum  = 0.0;
    private Double tipAfterReductionSum = 0.0;
    private Double techPayoutsSum = 0.0;
    private Double giftcardSalesSum = 0.0;
    private Double salonEarningsSum = 0.0;
    /**
     * Backs two accessor pairs, getTipDeductSum/setTipDeductSum and
     * getTipReductSum/setTipReductSum, so writing through either pair changes what both getters
     * return.
     */
    private Double tipReductSum = 0.0;
    private Double extraChargeSum = 0.0;

    /**
     * Starts as an empty ArrayList, so the getter returns null only after
     * setSalonEarningDetails(null); for Java serialization of the report to succeed, every
     * SalonEarningDetail in it must itself be serializable.
     */
    private List<SalonEarningDetail> salonEarningDetails = new ArrayList<>();

    public Double getPaymentSummary() {
        return paymentSummary;
    }

    public void setPaymentSummary(Double paymentSummary) {
        this.paymentSummary = paymentSummary;
    }

    public Double getTotalTransSum() {
        return totalTransSum;
    }

    public void setTotalTransSum(Double totalTransSum) {
        this.totalTransSum = totalTransSum;
    }

    public Double getPromoDiscSum() {
        return promoDiscSum;
    }

    public void setPromoDiscSum(Double promoDiscSum) {
        this.promoDiscSum = promoDiscSum;
    }

    public Double getPaymentSum() {
        return paymentSum;
    }

    public void setPaymentSum(Double paymentSum) {
        this.paymentSum = paymentSum;
    }

    public Double getDeductSum() {
        return deductSum;
    }

    public void setDeductSum(Double deductSum) {
        this.deductSum = deductSum;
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

    public Double getSalonEarningsSum() {
        return salonEarningsSum;
    }

    public void setSalonEarningsSum(Double salonEarningsSum) {
        this.salonEarningsSum = salonEarningsSum;
    }

    public Double getTechPayouts() {
        return techPayouts;
    }

    public void setTechPayouts(Double techPayouts) {
        this.techPayouts = techPayouts;
    }

    public Double getSalonEarnings() {
        return salonEarnings;
    }

    public void setSalonEarnings(Double salonEarnings) {
        this.salonEarnings = salonEarnings;
    }

    public Double getSalonOwedSum() {
        return salonOwedSum;
    }

    public void setSalonOwedSum(Double salonOwedSum) {
        this.salonOwedSum = salonOwedSum;
    }

    public Double getTechPayoutsSum() {
        return techPayoutsSum;
    }

    public void setTechPayoutsSum(Double techPayoutsSum) {
        this.techPayoutsSum = techPayoutsSum;
    }

    public Double getGiftcardSalesSum() {
        return giftcardSalesSum;
    }

    public void setGiftcardSalesSum(Double giftcardSalesSum) {
        this.giftcardSalesSum = giftcardSalesSum;
    }

    /**
     * Reads the same field as getTipReductSum; a value set through setTipReductSum is returned
     * here too.
     */
    public Double getTipDeductSum() { return tipReductSum; }

    public void setTipDeductSum(Double tipReductSum) { this.tipReductSum = tipReductSum; }

    /**
     * Returns the live list rather than a copy, so adding or removing rows through it changes this
     * report.
     */
    public List<SalonEarningDetail> getSalonEarningDetails() {
        return salonEarningDetails;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up in this report.
     */
    public void setSalonEarningDetails(List<SalonEarningDetail> salonEarningDetails) {
        this.salonEarningDetails = salonEarningDetails;
    }

    public Double getExtraChargeSum() {
        return extraChargeSum;
    }

    /**
     * Returns this for chaining, as do setTotalGiftcardUsed and setTaxAndFeeSum:
     * report.setExtraChargeSum(2.5).setTotalGiftcardUsed(10.0).setTaxAndFeeSum(1.2) sets all three
     * totals in one expression.
     */
    public SalonEarningReport setExtraChargeSum(Double extraChargeSum) {
        this.extraChargeSum = extraChargeSum;
        return this;
    }

    public Double getTotalGiftcardUsed() {
        return totalGiftcardUsed;
    }

    public SalonEarningReport setTotalGiftcardUsed(Double totalGiftcardUsed) {
        this.totalGiftcardUsed = totalGiftcardUsed;
        return this;
    }

    public Double getTipCashAtCounterSum() {
        return tipCashAtCounterSum;
    }

    public void setTipCashAtCounterSum(Double tipCashAtCounterSum) {
        this.tipCashAtCounterSum = tipCashAtCounterSum;
    }

    public Double getHrcAmtSum() {
        return hrcAmtSum;
    }

    public void setHrcAmtSum(Double hrcAmtSum) {
        this.hrcAmtSum = hrcAmtSum;
    }

    public Double getTipReductSum() {
        return tipReductSum;
    }

    public void setTipReductSum(Double tipReductSum) {
        this.tipReductSum = tipReductSum;
    }

    public Double getOtherDeductionsAmtSum() {
        return otherDeductionsAmtSum;
    }

    public void setOtherDeductionsAmtSum(Double otherDeductionsAmtSum) {
        this.otherDeductionsAmtSum = otherDeductionsAmtSum;
    }

    public Double getTaxAndFeeSum() {
        return taxAndFeeSum;
    }

    public SalonEarningReport setTaxAndFeeSum(Double taxAndFeeSum) {
        this.taxAndFeeSum = taxAndFeeSum;
        return this;
    }

    /**
     * No method in this class assigns commCoverageSum, commEarningSum, variationCycle or
     * variationDay, so through this class these four getters return their initial 0.0.
     */
    public Double getCommCoverageSum() {
        return commCoverageSum;
    }

    public Double getCommEarningSum() {
        return commEarningSum;
    }

    public Double getVariationCycle() {
        return variationCycle;
    }

    public Double getVariationDay() {
        return variationDay;
    }

    public Double getPromoDiscExpenseSum() {
        return promoDiscExpenseSum;
    }

    public void setPromoDiscExpenseSum(Double promoDiscExpenseSum) {
        this.promoDiscExpenseSum = promoDiscExpenseSum;
    }
}
