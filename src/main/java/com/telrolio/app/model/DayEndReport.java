/*
 * Carries the figures of one end-of-day report as a serializable bean: amounts by payment type and
 * by category (services, gift card sales, tax, tips, commission, deductions, rewards), transaction
 * counts, and a list of RevenueDetail rows. Nothing here adds, checks or derives values, so the
 * totals are whatever the code filling the report stores through the setters. Amounts start at 0;
 * most are boxed Double and can be set to null, while cd, cashBack and cdWaive are primitive
 * double and always hold a number.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DayEndReport implements Serializable {
  /**
   * With a fixed version id, fields missing from an older stream deserialize to Java defaults
   * rather than these initializers; for example, a stream without cashRebate yields null from
   * getCashRebate, not 0.0.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Primitive doubles, so unlike the Double fields below these can never be null and need no null
   * check before arithmetic.
   */
  private double cd = 0;
  private double cashBack = 0;
  private double cdWaive = 0;
  /**
   * The Double defaults of 0.0 avoid null on a fresh report, but every Double setter accepts null.
   * The matching getter then returns null, which throws NullPointerException if a caller unboxes
   * it into a double.
   */
  private Double paymentSummary = 0.0;
  private Double servicePayment = 0.0;
  private Double cash = 0.0;
  private Double cashRebate = 0.0;
  private Double credit = 0.0;
  private Double debit = 0.0;
  private Double check = 0.0;
  private Double others = 0.0;
  private Double redeemedAmt = 0.0;
  /**
   * Counts are primitive int, so they read 0, never null, on a fresh report.
   */
  private int totalTransaction = 0;
  private int combinedCount  = 0;
  private int cashCount  = 0;
  private int creditCount  = 0;
  private int checkCount  = 0;
  private int othersCount  = 0;
  private int redeemedCount  = 0;
  private int giftcardCount  = 0;

  private Double giftcard = 0.0;
  private Double services = 0.0;
  private Double giftcardSales = 0.0;
  private Double extraCharge = 0.0;
  private Double totalRefund = 0.0;
  private Double taxAndFee = 0.0;
  /**
   * A label kept beside taxAndFee; it is empty by default and nothing here keeps it in step with
   * the amount.
   */
  private String taxAndFeeName = "";
  private Double totalTrans = 0.0;
  private Double promoDisc = 0.0;
  private Double promoDiscExpense = 0.0;
  private Double deduct = 0.0;
  /**
   * comm, tip, deduct, salonEarnings and techPayouts are independent stored values; this class
   * never computes earnings or payouts from the others.
   */
  private Double comm = 0.0;
  private Double tip = 0.0;
  private Double tipAfterReduction = 0.0;
  /**
   * tip, tipAfterReduction and tipReducttion are three separate fields, and none is derived from
   * the others here. The accessors keep the tipReducttion spelling, so any mapping by property
   * name uses that spelling.
   */
  private Double tipReducttion = 0.0;
  /**
   * The two rewards sums are stored separately; setting one leaves the other unchanged.
   */
  private Double rewardsExpenseSum = 0.0;
  private Double rewardsExpenseTechSum = 0.0;
  private Double salonEarnings = 0.0;
  private Double techPayouts = 0.0;
  private Double otherDeductionsAmtSum = 0.0;
  
  /**
   * Starts as an empty list, not null, so a caller can add rows to a fresh report at once.
   */
  private List<RevenueDetail> revenueDetails = new ArrayList<RevenueDetail>();
  
  public Double getRedeemedAmt() {
    return this.redeemedAmt;
  }
  
  public void setRedeemedAmt(Double redeemedAmt) {
    this.redeemedAmt = redeemedAmt;
  }
  
  public Double getPaymentSummary() {
    return this.paymentSummary;
  }
  
  public void setPaymentSummary(Double paymentSummary) {
    this.paymentSummary = paymentSummary;
  }
  
  public Double getCash() {
    return this.cash;
  }
  
  public void setCash(Double cash) {
    this.cash = cash;
  }
  
  public Double getCredit() {
    return this.credit;
  }
  
  public void setCredit(Double credit) {
    this.credit = credit;
  }
  
  public Double getDebit() {
    return this.debit;
  }
  
  public void setDebit(Double debit) {
    this.debit = debit;
  }
  
  public Double getCheck() {
    return this.check;
  }
  
  public void setCheck(Double check) {
    this.check = check;
  }
  
  public Double getOthers() {
    return this.others;
  }
  
  public void setOthers(Double others) {
    this.others = others;
  }
  
  public Double getGiftcard() {
    return this.giftcard;
  }
  
  public void setGiftcard(Double giftcard) {
    this.giftcard = giftcard;
  }
  
  public Double getServices() {
    return this.services;
  }
  
  public void setServices(Double services) {
    this.services = services;
  }
  
  public Double getGiftcardSales() {
    return this.giftcardSales;
  }
  
  public void setGiftcardSales(Double giftcardSales) {
    this.giftcardSales = giftcardSales;
  }
  
  public Double getExtraCharge() {
    return this.extraCharge;
  }
  
  public void setExtraCharge(Double extraCharge) {
    this.extraCharge = extraCharge;
  }
  
  public Double getTotalTrans() {
    return this.totalTrans;
  }
  
  public void setTotalTrans(Double totalTrans) {
    this.totalTrans = totalTrans;
  }
  
  public Double getPromoDisc() {
    return this.promoDisc;
  }
  
  public void setPromoDisc(Double promoDisc) {
    this.promoDisc = promoDisc;
  }
  
  public Double getDeduct() {
    return this.deduct;
  }
  
  public void setDeduct(Double deduct) {
    this.deduct = deduct;
  }
  
  public Double getComm() {
    return this.comm;
  }
  
  public void setComm(Double comm) {
    this.comm = comm;
  }
  
  public Double getTip() {
    return this.tip;
  }
  
  public void setTip(Double tip) {
    this.tip = tip;
  }
  
  public Double getTipAfterReduction() {
    return this.tipAfterReduction;
  }
  
  public void setTipAfterReduction(Double tipAfterReduction) {
    this.tipAfterReduction = tipAfterReduction;
  }
  
  public Double getTipReducttion() {
    return this.tipReducttion;
  }
  
  public void setTipReducttion(Double tipReducttion) {
    this.tipReducttion = tipReducttion;
  }
  
  /**
   * Returns the list object itself, not a copy, so adding to or clearing the returned list changes
   * this report.
   */
  public List<RevenueDetail> getRevenueDetails() {
    return this.revenueDetails;
  }
  
  /**
   * Keeps the caller's list reference, so later changes through that reference show up here. A
   * null argument is stored as is, and getRevenueDetails then returns null.
   */
  public void setRevenueDetails(List<RevenueDetail> revenueDetails) {
    this.revenueDetails = revenueDetails;
  }
  
  public Double getTaxAndFee() {
    return this.taxAndFee;
  }
  
  public void setTaxAndFee(Double taxAndFee) {
    this.taxAndFee = taxAndFee;
  }
  
  public String getTaxAndFeeName() {
    return this.taxAndFeeName;
  }
  
  public void setTaxAndFeeName(String taxAndFeeName) {
    this.taxAndFeeName = taxAndFeeName;
  }
  
  public Double getSalonEarnings() {
    return this.salonEarnings;
  }
  
  public void setSalonEarnings(Double salonEarnings) {
    this.salonEarnings = salonEarnings;
  }
  
  public Double getTechPayouts() {
    return this.techPayouts;
  }
  
  public void setTechPayouts(Double techPayouts) {
    this.techPayouts = techPayouts;
  }
  
  public Double getServicePayment() {
    return this.servicePayment;
  }
  
  public Double getTotalRefund() {
    return this.totalRefund;
  }
  
  public void setTotalRefund(Double totalRefund) {
    this.totalRefund = totalRefund;
  }
  
  public int getTotalTransaction() {
    return this.totalTransaction;
  }
  
  public int getCombinedCount() {
    return this.combinedCount;
  }
  
  public int getCashCount() {
    return this.cashCount;
  }
  
  public int getCreditCount() {
    return this.creditCount;
  }
  
  public int getCheckCount() {
    return this.checkCount;
  }
  
  public int getOthersCount() {
    return this.othersCount;
  }
  
  public int getRedeemedCount() {
    return this.redeemedCount;
  }
  
  public int getGiftcardCount() {
    return this.giftcardCount;
  }

  public Double getOtherDeductionsAmtSum() {
		return otherDeductionsAmtSum;
	}

  public Double getPromoDiscExpense() {
    return this.promoDiscExpense;
  }

  public void setPromoDiscExpense(Double promoDiscExpense) {
    this.promoDiscExpense = promoDiscExpense;
  }

  public Double getCashRebate() {
    return cashRebate;
  }

  public void setCashRebate(Double cashRebate) {
    this.cashRebate = cashRebate;
  }

  public Double getRewardsExpenseSum() {
    return rewardsExpenseSum;
  }

  public void setRewardsExpenseSum(Double rewardsExpenseSum) {
    this.rewardsExpenseSum = rewardsExpenseSum;
  }

  public Double getRewardsExpenseTechSum() {
    return rewardsExpenseTechSum;
  }

  public void setRewardsExpenseTechSum(Double rewardsExpenseTechSum) {
    this.rewardsExpenseTechSum = rewardsExpenseTechSum;
  }

  public double getCdWaive() {
    return cdWaive;
  }

  /**
   * Takes a primitive double, so passing a null Double fails on unboxing at the call site before
   * this method runs.
   */
  public void setCdWaive(double cdWaive) {
    this.cdWaive = cdWaive;
  }

  public double getCashBack() {
    return cashBack;
  }

  public void setCashBack(double cashBack) {
    this.cashBack = cashBack;
  }

  public double getCd() {
    return cd;
  }

  public void setCd(double cd) {
    this.cd = cd;
  }
}
