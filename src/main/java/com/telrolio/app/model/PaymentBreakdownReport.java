/*
 * Mutable, serializable container for a payment breakdown report: a list of PaymentBreakdownDetail
 * rows plus one total for each row amount, kept in sum fields. The sums are plain stored values
 * and nothing here computes them from the list, so whoever adds rows must also update the matching
 * sums to keep them consistent. The constructor zeroes every sum and starts an empty, modifiable
 * list, so a new report can be filled and shown without null checks.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentBreakdownReport implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * An Integer, matching the per-row totalTrans count; the other sums are Doubles.
	 */
	private Integer sumTotalTrans;
	private Double sumTotalServices;
	private Double sumTotalPromotion;
	private Double sumTotalDiscount;
	private Double sumTotalTips;
	private Double sumTotalGifts;
	private Double sumTotalOthers;
	private Double sumTotalTaxAndFee;
	private Double sumTotalRefund;
	private Double sumGrandTotal;
	private Double sumCashRebate;
	private Double sumCash;
	private Double sumCheck;
	private Double sumDebit;
	private Double sumRedeemAmt;
	private Double sumCredit;
	private Double sumGiftcard;
	private Double sumOtherPayments;
	private Double sumTotalTechEarnings;
	private Double sumCommCoverage;
	private Double sumSalonEarnings;
	
	private Double sumOtherPayments1;
	private Double sumOtherPayments2;
	private Double sumOtherPayments3;
	private Double sumOtherPayments4;
	private Double sumOtherPayments5;

	
	/**
	 * The report's rows, in list order. The report holds the list by reference, so changes made
	 * through the getter are seen by the report.
	 */
	private List<PaymentBreakdownDetail> paymentBreakdownDetails;

	public PaymentBreakdownReport() {
		sumTotalTrans=0;
		sumTotalServices=0.0;
		sumTotalPromotion=0.0;
		sumTotalDiscount=0.0;
		sumTotalTips=0.0;
		sumTotalGifts=0.0;
		sumTotalOthers=0.0;
		sumTotalTaxAndFee=0.0;
		sumTotalRefund=0.0;
		sumGrandTotal=0.0;
		sumCashRebate=0.0;
		sumCash=0.0;
		sumCheck=0.0;
		sumDebit=0.0;
		sumRedeemAmt=0.0;
		sumCredit=0.0;
		sumGiftcard=0.0;
		sumOtherPayments=0.0;
		sumTotalTechEarnings=0.0;
		sumCommCoverage=0.0;
		sumSalonEarnings=0.0;
		sumOtherPayments1 = 0.0;
		// The chained assignment gives all five numbered sums the same boxed 0.0. Double is
		// immutable, so sharing one instance cannot carry a later change to one sum over to
		// another.
		sumOtherPayments2 = sumOtherPayments1;
		sumOtherPayments3 = sumOtherPayments2;
		sumOtherPayments4 = sumOtherPayments3;
		sumOtherPayments5 = sumOtherPayments4;
		
		// Each report gets its own ArrayList, so callers can add rows through
		// getPaymentBreakdownDetails without first creating a list.
		paymentBreakdownDetails = new ArrayList<PaymentBreakdownDetail>();
	}

	/**
	 * Returns the live list, not a copy. Adding or removing rows through it changes this report
	 * but leaves every sum field as it was.
	 */
	public List<PaymentBreakdownDetail> getPaymentBreakdownDetails() {
		return paymentBreakdownDetails;
	}

	/**
	 * Replaces the list reference exactly as given, including null, after which
	 * getPaymentBreakdownDetails returns null. The sums stay unchanged.
	 */
	public void setPaymentBreakdownDetails(List<PaymentBreakdownDetail> paymentBreakdownDetails) {
		this.paymentBreakdownDetails = paymentBreakdownDetails;
	}

	public Integer getSumTotalTrans() {
		return sumTotalTrans;
	}

	public void setSumTotalTrans(Integer sumTotalTrans) {
		this.sumTotalTrans = sumTotalTrans;
	}

	public Double getSumTotalServices() {
		return sumTotalServices;
	}

	public void setSumTotalServices(Double sumTotalServices) {
		this.sumTotalServices = sumTotalServices;
	}

	public Double getSumTotalTips() {
		return sumTotalTips;
	}

	public void setSumTotalTips(Double sumTotalTips) {
		this.sumTotalTips = sumTotalTips;
	}

	public Double getSumTotalGifts() {
		return sumTotalGifts;
	}

	public void setSumTotalGifts(Double sumTotalGifts) {
		this.sumTotalGifts = sumTotalGifts;
	}

	public Double getSumTotalOthers() {
		return sumTotalOthers;
	}

	public void setSumTotalOthers(Double sumTotalOthers) {
		this.sumTotalOthers = sumTotalOthers;
	}

	public Double getSumGrandTotal() {
		return sumGrandTotal;
	}

	public void setSumGrandTotal(Double sumGrandTotal) {
		this.sumGrandTotal = sumGrandTotal;
	}

	public Double getSumCash() {
		return sumCash;
	}

	public void setSumCash(Double sumCash) {
		this.sumCash = sumCash;
	}

	public Double getSumCheck() {
		return sumCheck;
	}

	public void setSumCheck(Double sumCheck) {
		this.sumCheck = sumCheck;
	}

	public Double getSumDebit() {
		return sumDebit;
	}

	public void setSumDebit(Double sumDebit) {
		this.sumDebit = sumDebit;
	}

	public Double getSumCredit() {
		return sumCredit;
	}

	public void setSumCredit(Double sumCredit) {
		this.sumCredit = sumCredit;
	}

	public Double getSumGiftcard() {
		return sumGiftcard;
	}

	public void setSumGiftcard(Double sumGiftcard) {
		this.sumGiftcard = sumGiftcard;
	}

	public Double getSumOtherPayments() {
		return sumOtherPayments;
	}

	public void setSumOtherPayments(Double sumOtherPayments) {
		this.sumOtherPayments = sumOtherPayments;
	}

	public Double getSumTotalTechEarnings() {
		return sumTotalTechEarnings;
	}

	public void setSumTotalTechEarnings(Double sumTotalTechEarnings) {
		this.sumTotalTechEarnings = sumTotalTechEarnings;
	}

	public Double getSumCommCoverage() {
		return sumCommCoverage;
	}

	public void setSumCommCoverage(Double sumCommCoverage) {
		this.sumCommCoverage = sumCommCoverage;
	}

	public Double getSumSalonEarnings() {
		return sumSalonEarnings;
	}

	public void setSumSalonEarnings(Double sumSalonEarnings) {
		this.sumSalonEarnings = sumSalonEarnings;
	}

	public Double getSumTotalPromotion() {
		return sumTotalPromotion;
	}

	/**
	 * Returns this for chaining, as setSumTotalDiscount and setSumTotalRefund also do; the other
	 * setters return void.
	 */
	public PaymentBreakdownReport setSumTotalPromotion(Double sumTotalPromotion) {
		this.sumTotalPromotion = sumTotalPromotion;
		return this;
	}

	public Double getSumTotalDiscount() {
		return sumTotalDiscount;
	}

	public PaymentBreakdownReport setSumTotalDiscount(Double sumTotalDiscount) {
		this.sumTotalDiscount = sumTotalDiscount;
		return this;
	}

	public Double getSumTotalTaxAndFee() {
		return sumTotalTaxAndFee;
	}

	public void setSumTotalTaxAndFee(Double sumTotalTaxAndFee) {
		this.sumTotalTaxAndFee = sumTotalTaxAndFee;
	}

	@Override
	public String toString() {
		// Builds one line of text from the sums and the rows, each row printed by the list's own
		// toString. PaymentBreakdownDetail does not override toString, so rows appear as default
		// Object text. sumTotalRefund, sumCashRebate, sumRedeemAmt and the five numbered sums are
		// left out of the text.
		return "PaymentBreakdownReport{" +
				"sumTotalTrans=" + sumTotalTrans +
				", sumTotalServices=" + sumTotalServices +
				", sumTotalPromotion=" + sumTotalPromotion +
				", sumTotalDiscount=" + sumTotalDiscount +
				", sumTotalTips=" + sumTotalTips +
				", sumTotalGifts=" + sumTotalGifts +
				", sumTotalOthers=" + sumTotalOthers +
				", sumTotalTaxAndFee=" + sumTotalTaxAndFee +
				", sumGrandTotal=" + sumGrandTotal +
				", sumCash=" + sumCash +
				", sumCheck=" + sumCheck +
				", sumDebit=" + sumDebit +
				", sumCredit=" + sumCredit +
				", sumGiftcard=" + sumGiftcard +
				", sumOtherPayments=" + sumOtherPayments +
				", sumTotalTechEarnings=" + sumTotalTechEarnings +
				", sumCommCoverage=" + sumCommCoverage +
				", sumSalonEarnings=" + sumSalonEarnings +
				", paymentBreakdownDetails=" + paymentBreakdownDetails +
				'}';
	}

	public Double getSumRedeemAmt() {
		return sumRedeemAmt;
	}

	public void setSumRedeemAmt(Double sumRedeemAmt) {
		this.sumRedeemAmt = sumRedeemAmt;
	}

	public Double getSumTotalRefund() {
		return sumTotalRefund;
	}

	public PaymentBreakdownReport setSumTotalRefund(Double sumTotalRefund) {
		this.sumTotalRefund = sumTotalRefund;
		return this;
	}

	public Double getSumOtherPayments1() {
		return sumOtherPayments1;
	}

	public Double getSumOtherPayments2() {
		return sumOtherPayments2;
	}

	public Double getSumOtherPayments3() {
		return sumOtherPayments3;
	}

	public Double getSumOtherPayments4() {
		return sumOtherPayments4;
	}

	public Double getSumOtherPayments5() {
		return sumOtherPayments5;
	}

	public Double getSumCashRebate() {
		return sumCashRebate;
	}

	public void setSumCashRebate(Double sumCashRebate) {
		this.sumCashRebate = sumCashRebate;
	}
}
