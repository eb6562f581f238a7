/*
 * Mutable, serializable holder for one row of a payment breakdown: an index, a date, a transaction
 * count, Double totals for sales categories, payment methods and earnings, and a remarks string.
 * The constructor sets every value to zero (remarks to empty), and callers then fill the row
 * through the setters. The only computed value is the card payment sum. Three setters return the
 * object for chaining and the rest return void, so a chain can only be built from those three.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

public class PaymentBreakdownDetail implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private Integer index;
	/**
	 * The constructor leaves only this field null, so code that formats or compares dates must
	 * handle null until setTrandate is called.
	 */
	private Date trandate;
	private Integer totalTrans;
	/**
	 * Money values are boxed Doubles. The constructor sets them to 0.0 so arithmetic such as
	 * getCardPayment never unboxes null, but every setter accepts null and brings that risk back.
	 */
	private Double totalServices;
	private Double totalPromotion;
	private Double totalDiscount;
	private Double totalTips;
	private Double totalGifts;
	private Double totalOthers;
	private Double totalTaxAndFee;
	private Double totalRefund;
	private Double grandTotal;
	private Double cashRebate;
	private Double cash;
	private Double check;
	private Double debit;
	private Double redeemedAmt;
	private Double credit;
	private Double giftcard;
	private Double otherPayments;
	/**
	 * Five numbered slots sit beside the otherPayments total. Nothing in this class ties them
	 * together, so any rule that the slots add up to otherPayments must be kept by the caller.
	 */
	private Double otherPayment1;
	private Double otherPayment2;
	private Double otherPayment3;
	private Double otherPayment4;
	private Double otherPayment5;
	private Double totalTechEarnings;
	private Double commCoverage;
	private Double salonEarnings;
	private String remarks;

	/**
	 * Zeroes every counter and amount so a new row can be summed or shown at once. Remarks becomes
	 * "" rather than null, and trandate stays null.
	 */
	public PaymentBreakdownDetail() {
		index=0;
		trandate=null;
		totalTrans=0;
		totalServices=0.0;
		totalPromotion=0.0;
		totalDiscount=0.0;
		totalTips=0.0;
		totalGifts=0.0;
		totalOthers=0.0;
		totalTaxAndFee=0.0;
		totalRefund=0.0;
		grandTotal=0.0;
		cashRebate=0.0;
		cash=0.0;
		check=0.0;
		debit=0.0;
		redeemedAmt=0.0;
		credit=0.0;
		giftcard=0.0;
		otherPayments=0.0;
		otherPayment1=0.0;
		otherPayment2=0.0;
		otherPayment3=0.0;
		otherPayment4=0.0;
		otherPayment5=0.0;
		totalTechEarnings=0.0;
		commCoverage=0.0;
		salonEarnings=0.0;
		remarks="";
	}
	public Double getRedeemedAmt() {
		return redeemedAmt;
	}

	public void setRedeemedAmt(Double redeemedAmt) {
		this.redeemedAmt = redeemedAmt;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public Date getTrandate() {
		return trandate;
	}

	public void setTrandate(Date trandate) {
		this.trandate = trandate;
	}

	public Integer getTotalTrans() {
		return totalTrans;
	}

	public void setTotalTrans(Integer totalTrans) {
		this.totalTrans = totalTrans;
	}

	public Double getTotalServices() {
		return totalServices;
	}

	public void setTotalServices(Double totalServices) {
		this.totalServices = totalServices;
	}

	public Double getTotalTips() {
		return totalTips;
	}

	public void setTotalTips(Double totalTips) {
		this.totalTips = totalTips;
	}

	public Double getTotalGifts() {
		return totalGifts;
	}

	public void setTotalGifts(Double totalGifts) {
		this.totalGifts = totalGifts;
	}

	public Double getTotalOthers() {
		return totalOthers;
	}

	public void setTotalOthers(Double totalOthers) {
		this.totalOthers = totalOthers;
	}

	public Double getGrandTotal() {
		return grandTotal;
	}

	public void setGrandTotal(Double grandTotal) {
		this.grandTotal = grandTotal;
	}

	public Double getCash() {
		return cash;
	}

	public void setCash(Double cash) {
		this.cash = cash;
	}

	public Double getCheck() {
		return check;
	}

	public void setCheck(Double check) {
		this.check = check;
	}

	public Double getDebit() {
		return debit;
	}

	public void setDebit(Double debit) {
		this.debit = debit;
	}

	public Double getCredit() {
		return credit;
	}
	
	/**
	 * Computed on each call, not stored: it returns credit plus debit, so credit 40.0 and debit
	 * 15.5 give 55.5. Both values are unboxed, so a null passed to setCredit or setDebit makes
	 * this throw NullPointerException.
	 */
	public Double getCardPayment() {
		return credit+debit;
	}

	public void setCredit(Double credit) {
		this.credit = credit;
	}

	public Double getGiftcard() {
		return giftcard;
	}

	public void setGiftcard(Double giftcard) {
		this.giftcard = giftcard;
	}

	public Double getOtherPayments() {
		return otherPayments;
	}

	public void setOtherPayments(Double otherPayments) {
		this.otherPayments = otherPayments;
	}

	public Double getTotalTechEarnings() {
		return totalTechEarnings;
	}

	public void setTotalTechEarnings(Double totalTechEarnings) {
		this.totalTechEarnings = totalTechEarnings;
	}

	public Double getCommCoverage() {
		return commCoverage;
	}

	public void setCommCoverage(Double commCoverage) {
		this.commCoverage = commCoverage;
	}

	public Double getSalonEarnings() {
		return salonEarnings;
	}

	public void setSalonEarnings(Double salonEarnings) {
		this.salonEarnings = salonEarnings;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public Double getTotalPromotion() {
		return totalPromotion;
	}

	/**
	 * Returns this so calls can chain, as in
	 * detail.setTotalPromotion(5.0).setTotalDiscount(2.0).setTotalRefund(0.0). A chain cannot
	 * continue past a void setter.
	 */
	public PaymentBreakdownDetail setTotalPromotion(Double totalPromotion) {
		this.totalPromotion = totalPromotion;
		return this;
	}

	public Double getTotalDiscount() {
		return totalDiscount;
	}

	public PaymentBreakdownDetail setTotalDiscount(Double totalDiscount) {
		this.totalDiscount = totalDiscount;
		return this;
	}

	public Double getTotalTaxAndFee() {
		return totalTaxAndFee;
	}

	public void setTotalTaxAndFee(Double totalTaxAndFee) {
		this.totalTaxAndFee = totalTaxAndFee;
	}

	public Double getTotalRefund() {
		return totalRefund;
	}

	public PaymentBreakdownDetail setTotalRefund(Double totalRefund) {
		this.totalRefund = totalRefund;
		return this;
	}

	public Double getOtherPayment1() {
		return otherPayment1;
	}

	public void setOtherPayment1(Double otherPayment1) {
		this.otherPayment1 = otherPayment1;
	}

	public Double getOtherPayment2() {
		return otherPayment2;
	}

	public void setOtherPayment2(Double otherPayment2) {
		this.otherPayment2 = otherPayment2;
	}

	public Double getOtherPayment3() {
		return otherPayment3;
	}

	public void setOtherPayment3(Double otherPayment3) {
		this.otherPayment3 = otherPayment3;
	}

	public Double getOtherPayment4() {
		return otherPayment4;
	}

	public void setOtherPayment4(Double otherPayment4) {
		this.otherPayment4 = otherPayment4;
	}

	public Double getOtherPayment5() {
		return otherPayment5;
	}

	public void setOtherPayment5(Double otherPayment5) {
		this.otherPayment5 = otherPayment5;
	}

	public Double getCashRebate() {
		return cashRebate;
	}

	public void setCashRebate(Double cashRebate) {
		this.cashRebate = cashRebate;
	}
}
