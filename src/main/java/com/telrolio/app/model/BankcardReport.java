/*
 * Carries a filled-in summary of card transactions: whole-number counts per outcome, money totals
 * per outcome, card type, tips and fees, an optional date range, and the list of transaction
 * records behind them. Nothing here computes or checks a total. Each value is exactly what a
 * caller last set, so any sum or consistency between fields is the filler's job. Getters and
 * setters are independent, with no shared state beyond the fields and no required call order.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Because the class is Serializable, the list's elements are serialized along with it. Any element
 * that is not Serializable makes writing a non-empty report throw NotSerializableException.
 */
public class BankcardReport implements Serializable {

	/**
	 * With the id pinned at 1, an older stream still deserializes after fields change. Added
	 * fields then read back as Java defaults (0, 0.0, null), not the initializers below.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Counters are boxed Integers starting at 0. A setter may still store null, and unboxing it,
	 * as in "int n = getTotalVoid()", throws NullPointerException.
	 */
	private Integer totalItems = 0;
	private Integer totalAdjusted = 0;
	private Integer totalVoid = 0;
	private Integer totalCancelled = 0;
	private Integer totalSale = 0;
	private Integer totalError = 0;
	private Integer totalApproved = 0;
	/**
	 * Amounts are doubles, so repeated sums carry binary rounding. For example, 0.1 + 0.2 yields
	 * 0.30000000000000004, not 0.3.
	 */
	private double totalVoidTipAmt = 0.00;
	private double totalCancelledTipAmt = 0.00;
	private double totalErrorTipAmt = 0.00;
	private double totalSaleCreditAmt = 0.00;
	private double totalSaleCreditTipAmt = 0.00;
	private double totalSaleDebitAmt = 0.00;
	private double totalSaleDebitTipAmt = 0.00;
	private double totalAmt = 0.00;
	private double totalAdjustedAmt = 0.00;
	private double totalVoidAmt = 0.00;
	private double totalCancelledAmt = 0.00;
	private double totalSaleAmt = 0.00;
	private double totalFeePurchase = 0.00;
	private double totalFeeTip = 0.00;
	private double totalErrorAmt = 0.00;
	private double totalApprovedAmt = 0.00;
	private double totalConvenientFee = 0.00;
	private double totalCd = 0.00;
	private double totalCdWaive = 0.00;

	/**
	 * Both dates stay null until set, so readers must treat null as "no bound given".
	 */
	private Date fromDate = null;
	private Date toDate = null;
	/**
	 * Starts as an empty list rather than null, so a fresh report can be iterated or appended to
	 * without a null check.
	 */
	private List<DataCapTransactionDTO> bankcardDetails = new ArrayList<>();

	/**
	 * Returns the stored value as is; it is null only if a caller set null.
	 */
	public Integer getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(Integer totalItems) {
		this.totalItems = totalItems;
	}

	public Integer getTotalAdjusted() {
		return totalAdjusted;
	}

	public void setTotalAdjusted(Integer totalAdjusted) {
		this.totalAdjusted = totalAdjusted;
	}

	public Integer getTotalVoid() {
		return totalVoid;
	}

	public void setTotalVoid(Integer totalVoid) {
		this.totalVoid = totalVoid;
	}

	public Integer getTotalCancelled() {
		return totalCancelled;
	}

	public void setTotalCancelled(Integer totalCancelled) {
		this.totalCancelled = totalCancelled;
	}

	public Integer getTotalSale() {
		return totalSale;
	}

	public void setTotalSale(Integer totalSale) {
		this.totalSale = totalSale;
	}

	public Integer getTotalError() {
		return totalError;
	}

	public void setTotalError(Integer totalError) {
		this.totalError = totalError;
	}

	public Integer getTotalApproved() {
		return totalApproved;
	}

	public void setTotalApproved(Integer totalApproved) {
		this.totalApproved = totalApproved;
	}

	public double getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(double totalAmt) {
		this.totalAmt = totalAmt;
	}

	public double getTotalAdjustedAmt() {
		return totalAdjustedAmt;
	}

	public void setTotalAdjustedAmt(double totalAdjustedAmt) {
		this.totalAdjustedAmt = totalAdjustedAmt;
	}

	public double getTotalVoidAmt() {
		return totalVoidAmt;
	}

	public void setTotalVoidAmt(double totalVoidAmt) {
		this.totalVoidAmt = totalVoidAmt;
	}

	public double getTotalCancelledAmt() {
		return totalCancelledAmt;
	}

	public void setTotalCancelledAmt(double totalCancelledAmt) {
		this.totalCancelledAmt = totalCancelledAmt;
	}

	public double getTotalSaleAmt() {
		return totalSaleAmt;
	}

	public void setTotalSaleAmt(double totalSaleAmt) {
		this.totalSaleAmt = totalSaleAmt;
	}

	public double getTotalErrorAmt() {
		return totalErrorAmt;
	}

	public void setTotalErrorAmt(double totalErrorAmt) {
		this.totalErrorAmt = totalErrorAmt;
	}

	public double getTotalApprovedAmt() {
		return totalApprovedAmt;
	}

	public void setTotalApprovedAmt(double totalApprovedAmt) {
		this.totalApprovedAmt = totalApprovedAmt;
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

	/**
	 * Hands back the stored list itself, so adding to or clearing the result changes this report's
	 * contents.
	 */
	public List<DataCapTransactionDTO> getBankcardDetails() {
		return bankcardDetails;
	}

	/**
	 * Replaces the reference outright. Passing null discards the default empty list, and later
	 * getBankcardDetails calls then return null.
	 */
	public void setBankcardDetails(List<DataCapTransactionDTO> bankcardDetails) {
		this.bankcardDetails = bankcardDetails;
	}

	public double getTotalVoidTipAmt() {
		return totalVoidTipAmt;
	}

	/**
	 * Unlike most setters here, the tip and credit/debit setters return this, so calls can be
	 * chained, e.g. report.setTotalVoidTipAmt(1.5).setTotalErrorTipAmt(0.0). Chaining from a void
	 * setter such as setTotalFeeTip does not compile.
	 */
	public BankcardReport setTotalVoidTipAmt(double totalVoidTipAmt) {
		this.totalVoidTipAmt = totalVoidTipAmt;
		return this;
	}

	public double getTotalCancelledTipAmt() {
		return totalCancelledTipAmt;
	}

	public BankcardReport setTotalCancelledTipAmt(double totalCancelledTipAmt) {
		this.totalCancelledTipAmt = totalCancelledTipAmt;
		return this;
	}

	public double getTotalErrorTipAmt() {
		return totalErrorTipAmt;
	}

	public BankcardReport setTotalErrorTipAmt(double totalErrorTipAmt) {
		this.totalErrorTipAmt = totalErrorTipAmt;
		return this;
	}

	public double getTotalSaleCreditAmt() {
		return totalSaleCreditAmt;
	}

	public BankcardReport setTotalSaleCreditAmt(double totalSaleCreditAmt) {
		this.totalSaleCreditAmt = totalSaleCreditAmt;
		return this;
	}

	public double getTotalSaleCreditTipAmt() {
		return totalSaleCreditTipAmt;
	}

	public BankcardReport setTotalSaleCreditTipAmt(double totalSaleCreditTipAmt) {
		this.totalSaleCreditTipAmt = totalSaleCreditTipAmt;
		return this;
	}

	public double getTotalSaleDebitAmt() {
		return totalSaleDebitAmt;
	}

	public BankcardReport setTotalSaleDebitAmt(double totalSaleDebitAmt) {
		this.totalSaleDebitAmt = totalSaleDebitAmt;
		return this;
	}

	public double getTotalSaleDebitTipAmt() {
		return totalSaleDebitTipAmt;
	}

	public BankcardReport setTotalSaleDebitTipAmt(double totalSaleDebitTipAmt) {
		this.totalSaleDebitTipAmt = totalSaleDebitTipAmt;
		return this;
	}

	public double getTotalFeePurchase() {
		return totalFeePurchase;
	}

	public void setTotalFeePurchase(double totalFeePurchase) {
		this.totalFeePurchase = totalFeePurchase;
	}

	public double getTotalFeeTip() {
		return totalFeeTip;
	}

	public void setTotalFeeTip(double totalFeeTip) {
		this.totalFeeTip = totalFeeTip;
	}

	public double getTotalConvenientFee() {
		return totalConvenientFee;
	}

	public void setTotalConvenientFee(double totalConvenientFee) {
		this.totalConvenientFee = totalConvenientFee;
	}

	public double getTotalCd() {
		return totalCd;
	}

	/**
	 * totalCd and totalCdWaive are stored independently. Nothing in this class derives either one
	 * from the other or from totalAmt.
	 */
	public void setTotalCd(double totalCd) {
		this.totalCd = totalCd;
	}

	public double getTotalCdWaive() {
		return totalCdWaive;
	}

	public void setTotalCdWaive(double totalCdWaive) {
		this.totalCdWaive = totalCdWaive;
	}

}
