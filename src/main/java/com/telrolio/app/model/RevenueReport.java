/*
 * Collects a report's totals: the cash, credit, debit, check, gift card and other amounts, sales
 * and service totals, fee and tax figures, sums that mirror the RevenueDetail amounts, and the
 * list of RevenueDetail rows themselves. Apart from getDeposit, which combines credit, debit,
 * cdWaive and cashBack on each call, every accessor reads or writes one field. Nothing adds up
 * revenueDetails into the Sum fields, so those totals hold only what their setters were given.
 * Four amounts are primitive doubles and the rest are boxed Doubles starting at 0.0, which matters
 * for null handling in getDeposit. toString prints a subset of the fields and relies on
 * RevenueDetail's own toString for the rows.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RevenueReport implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These four are primitives, so they read as 0 when unset and can never hold null, unlike the
	 * boxed amounts that follow.
	 */
	private double convenientFee = 0;
	private double cd =0;
	private double cdWaive =0;
	private double cashBack =0;
	private Double paymentSummary = 0.0;
	private Double cashRebate = 0.0;
	private Double cash = 0.0;
	private Double credit = 0.0;
	private Double debit = 0.0;
	private Double check = 0.0;
	private Double others = 0.0;
	private Double redeemedAmt = 0.0;
	private Double giftcard = 0.0;
	private Double totalServices = 0.0;
	private Double totalSales = 0.0;
	private Double extraCharge = 0.0;
	
	private Double totalRefund = 0.0;

	private Double totalTransSum = 0.0;
	private Double promoDiscSum = 0.0;
	private Double promoDiscExpenseSum = 0.0;
	private Double rewardsExpenseSum = 0.0;
	private Double rewardsExpenseTechSum = 0.0;
	private Double paymentSum = 0.0;
	private Double deductSum = 0.0;
	private Double commSum = 0.0;
	private Double tipSum = 0.0;
	private Double tipAfterReductionSum = 0.0;
	private Double totalTechEarningsSum = 0.0;
	private Double commCoverageSum = 0.0;
	private Double salonEarningsSum = 0.0;
	private Double totalVoid = 0.0;
	private Double totalCancel = 0.0;
	
	/**
	 * The amount and its name are stored separately and nothing ties one to the other; a new
	 * report holds 0.0 with an empty name.
	 */
	private Double taxAndFee = 0.0;
	private String taxAndFeeName = "";
	
	/**
	 * The list starts as an empty ArrayList. getRevenueDetails hands out this same list, so rows
	 * added through it become part of the report.
	 */
	private List<RevenueDetail> revenueDetails = new ArrayList<>();

	
	public Double getRedeemedAmt() {
		return redeemedAmt;
	}

	public void setRedeemedAmt(Double redeemedAmt) {
		this.redeemedAmt = redeemedAmt;
	}

	public Double getPaymentSummary() {
		return paymentSummary;
	}

	public void setPaymentSummary(Double paymentSummary) {
		this.paymentSummary = paymentSummary;
	}

	public Double getCash() {
		return cash;
	}

	public void setCash(Double cash) {
		this.cash = cash;
	}

	public Double getCredit() {
		return credit;
	}

	public void setCredit(Double credit) {
		this.credit = credit;
	}

	public Double getDebit() {
		return debit;
	}

	public void setDebit(Double debit) {
		this.debit = debit;
	}

	public Double getCheck() {
		return check;
	}

	public void setCheck(Double check) {
		this.check = check;
	}

	public Double getOthers() {
		return others;
	}

	public void setOthers(Double others) {
		this.others = others;
	}

	public Double getGiftcard() {
		return giftcard;
	}

	public void setGiftcard(Double giftcard) {
		this.giftcard = giftcard;
	}

	public Double getTotalServices() {
		return totalServices;
	}

	public void setTotalServices(Double totalServices) {
		this.totalServices = totalServices;
	}

	public Double getTotalSales() {
		return totalSales;
	}

	public void setTotalSales(Double totalSales) {
		this.totalSales = totalSales;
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

	public Double getTipSum() {
		return tipSum;
	}

	public void setTipSum(Double tipSum) {
		this.tipSum = tipSum;
	}

	public Double getTipAfterReductionSum() {
		return tipAfterReductionSum;
	}

	public void setTipAfterReductionSum(Double tipAfterReductionSum) {
		this.tipAfterReductionSum = tipAfterReductionSum;
	}

	public Double getTotalTechEarningsSum() {
		return totalTechEarningsSum;
	}

	public void setTotalTechEarningsSum(Double totalTechEarningsSum) {
		this.totalTechEarningsSum = totalTechEarningsSum;
	}

	public Double getCommCoverageSum() {
		return commCoverageSum;
	}

	public void setCommCoverageSum(Double commCoverageSum) {
		this.commCoverageSum = commCoverageSum;
	}

	public Double getSalonEarningsSum() {
		return salonEarningsSum;
	}

	public void setSalonEarningsSum(Double salonEarningsSum) {
		this.salonEarningsSum = salonEarningsSum;
	}

	public List<RevenueDetail> getRevenueDetails() {
		return revenueDetails;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show
	 * through here. Passing null replaces the empty default, and getRevenueDetails then returns
	 * null.
	 */
	public void setRevenueDetails(List<RevenueDetail> revenueDetails) {
		this.revenueDetails = revenueDetails;
	}

	public void setTaxAndFee(Double taxAndFee) {
		this.taxAndFee = taxAndFee;
	}
	
	public void setTaxAndFeeName(String taxAndFeeName) {
		this.taxAndFeeName = taxAndFeeName;
	}

	public Double getTaxAndFee() {
		return this.taxAndFee;
	}
	
	
	public String getTaxAndFeeName() {
		return this.taxAndFeeName;
	}

	/**
	 * Prints the payment split, the sales and service totals, the Sum fields and revenueDetails.
	 * convenientFee, cd, cdWaive, cashBack, cashRebate, redeemedAmt, extraCharge, totalRefund,
	 * totalVoid, totalCancel, taxAndFee, taxAndFeeName and the three expense sums are left out.
	 * RevenueDetail declares no toString, so each row prints as Object's default text of class
	 * name and hash code.
	 */
	@Override
	public String toString() {
		return "RevenueReport [paymentSummary=" + paymentSummary + ", cash=" + cash + ", credit=" + credit + ", debit="
				+ debit + ", check=" + check + ", others=" + others + ", giftcard=" + giftcard + ", totalServices="
				+ totalServices + ", totalSales=" + totalSales + ", totalTransSum=" + totalTransSum + ", promoDiscSum="
				+ promoDiscSum + ", paymentSum=" + paymentSum + ", deductSum=" + deductSum + ", commSum=" + commSum
				+ ", tipSum=" + tipSum + ", tipAfterReductionSum=" + tipAfterReductionSum + ", totalTechEarningsSum="
				+ totalTechEarningsSum + ", commCoverageSum=" + commCoverageSum + ", salonEarningsSum="
				+ salonEarningsSum + ", revenueDetails=" + revenueDetails + "]";
	}

	public Double getExtraCharge() {
		return extraCharge;
	}

	/**
	 * Like the void, cancel and refund setters below, this one returns the report so calls chain,
	 * as in report.setExtraCharge(2.0).setTotalVoid(10.0).
	 */
	public RevenueReport setExtraCharge(Double extraCharge) {
		this.extraCharge = extraCharge;
		return this;
	}

	public Double getTotalVoid() {
		return totalVoid;
	}

	public RevenueReport setTotalVoid(Double totalVoid) {
		this.totalVoid = totalVoid;
		return this;
	}

	public Double getTotalCancel() {
		return totalCancel;
	}

	public RevenueReport setTotalCancel(Double totalCancel) {
		this.totalCancel = totalCancel;
		return this;
	}

	public Double getTotalRefund() {
		return totalRefund;
	}

	public RevenueReport setTotalRefund(Double totalRefund) {
		this.totalRefund = totalRefund;
		return this;
	}

	public Double getPromoDiscExpenseSum() {
		return promoDiscExpenseSum;
	}

	public void setPromoDiscExpenseSum(Double promoDiscExpenseSum) {
		this.promoDiscExpenseSum = promoDiscExpenseSum;
	}

	public Double getCashRebate() {
		return cashRebate;
	}

	public void setCashRebate(Double cashRebate) {
		this.cashRebate = cashRebate;
	}

	public Double getRewardsExpenseTechSum() {
		return rewardsExpenseTechSum;
	}

	public void setRewardsExpenseTechSum(Double rewardsExpenseTechSum) {
		this.rewardsExpenseTechSum = rewardsExpenseTechSum;
	}

	public Double getRewardsExpenseSum() {
		return rewardsExpenseSum;
	}

	public void setRewardsExpenseSum(Double rewardsExpenseSum) {
		this.rewardsExpenseSum = rewardsExpenseSum;
	}

	public double getCdWaive() {
		return cdWaive;
	}

	public void setCdWaive(double cdWaive) {
		this.cdWaive = cdWaive;
	}

	public double getCd() {
		return cd;
	}

	public void setCd(double cd) {
		this.cd = cd;
	}

	public double getCashBack() {
		return cashBack;
	}

	public void setCashBack(double cashBack) {
		this.cashBack = cashBack;
	}

	public double getConvenientFee() {
		return convenientFee;
	}

	public void setConvenientFee(double convenientFee) {
		this.convenientFee = convenientFee;
	}
	/**
	 * Computed on each call and never stored as credit + debit - cdWaive + cashBack. For example,
	 * credit 100.0, debit 40.0, cdWaive 3.0 and cashBack 20.0 give 157.0. credit and debit are
	 * unboxed here, so a null stored through setCredit or setDebit makes this throw
	 * NullPointerException, while the primitive cdWaive and cashBack cannot be null. cd itself is
	 * not part of the sum.
	 */
	public double getDeposit() {
		return credit + debit - cdWaive + cashBack;
	}
	

}
