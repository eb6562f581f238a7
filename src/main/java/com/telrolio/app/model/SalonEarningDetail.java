/*
 * Holds the figures of one report line as received. These are a transaction count and money
 * columns for payments, deductions, commission, tips, payouts, gift card sales, charges, tax and
 * fees, promotion discounts, and the salon's earnings and balance. It has getters only and no
 * arithmetic, so no total here is derived from the others; each value is read exactly as filled
 * in.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One day's line of the salon earnings report.
 */
public class SalonEarningDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * index, trandate and totalTrans have no default and are null until filled, so unboxing index
     * or totalTrans can throw NullPointerException.
     */
    private Integer index;
    private Date trandate;
    private Integer totalTrans;
    /**
     * The money fields start at 0, so on a line that never sets them the getters return 0 rather
     * than null.
     */
    private Double payment = 0D;
    private Double deduct = 0D;
    private Double comm = 0D;
    private Double tipAfterReduction = 0D;
    private Double techPayouts = 0D;
    private Double tipReduct = 0D;
    private Double giftcardSales = 0D;
    private Double extraCharge = 0D;
    private Double taxAndFee = 0D;
    private Double promoDisc = 0D;
    private Double promoDiscExpense = 0D;
    private Double salonEarnings = 0D;
    private Double commCoverage = 0D;
    private Double commEarning = 0D;
    private Double salonOwed = 0D;

    public Integer getIndex() {
        return index;
    }

    public Date getTrandate() {
        return trandate;
    }

    public Integer getTotalTrans() {
        return totalTrans;
    }

    public Double getPayment() {
        return payment;
    }

    public Double getDeduct() {
        return deduct;
    }

    public Double getComm() {
        return comm;
    }

    public Double getTipAfterReduction() {
        return tipAfterReduction;
    }

    public Double getTechPayouts() {
        return techPayouts;
    }

    public Double getTipReduct() {
        return tipReduct;
    }

    public Double getGiftcardSales() {
        return giftcardSales;
    }

    public Double getExtraCharge() {
        return extraCharge;
    }

    public Double getTaxAndFee() {
        return taxAndFee;
    }

    public Double getPromoDisc() {
        return promoDisc;
    }

    public Double getPromoDiscExpense() {
        return promoDiscExpense;
    }

    public Double getSalonEarnings() {
        return salonEarnings;
    }

    public Double getCommCoverage() {
        return commCoverage;
    }

    public Double getCommEarning() {
        return commEarning;
    }

    public Double getSalonOwed() {
        return salonOwed;
    }
}
