/*
 * Holds one row of figures for a single tech: an index, an id, name and mobile strings, and Double
 * amounts for totals, discounts, expenses, payment, deduction, commission, tips, earnings, void
 * and cancel. Nothing in the class computes one amount from another; each accessor reads or writes
 * only its own field, so any relation between, say, comm and totalTechEarnings is left to whoever
 * sets them. Every field starts non-null (0, 0L, 0.0 or an empty string), so a fresh row reads as
 * all zeros. Most setters return void, while those for subTotal, ckCaRatio, tarAtCounter,
 * techFirst, voidAmt and cancelAmt return the row for chaining.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class RevenueDetail implements Serializable {

	/**
	 * Java serialization matches the class by this fixed id, not by its member list; a field
	 * absent from the incoming stream is left null rather than 0.0 or an empty string, because
	 * deserialization does not run the initializers below.
	 */
	private static final long serialVersionUID = 1L;
	private Integer index = 0;
	private Long techId = 0l;
	private String techNick = "";
	private String techMobile = "";
	private Double totalTrans = 0.0;
	private Double promoDisc = 0.0;
	private Double promoDiscExpense = 0.0;
	private Double rewardsExpense = 0.0;
	private Double rewardsExpenseTech = 0.0;
	private Double payment = 0.0;
	private Double deduct = 0.0;
	private Double comm = 0.0;
	private Double totalCash = 0.0;
	private Double tip = 0.0;
	/**
	 * This value is held beside tip rather than derived from it: setTip(50.0) on a new row still
	 * leaves tipAfterReduction at 0.0.
	 */
	private Double tipAfterReduction = 0.0;
	private Double totalTechEarnings = 0.0;
	private Double commCoverage = 0.0;
	private Double salonEarnings = 0.0;
	private Double otherDeduction = 0.0;
	private Double subTotal = 0.0;
	private Double ckCaRatio = 0.0;
	private Double tarAtCounter = 0.0;
	private String techFirst = "";
	private Double voidAmt = 0.0;
	private Double cancelAmt = 0.0;
	
	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getTechNick() {
		return techNick;
	}

	public void setTechNick(String techNick) {
		this.techNick = techNick;
	}

	public String getTechMobile() {
		return techMobile;
	}

	public void setTechMobile(String techMobile) {
		this.techMobile = techMobile;
	}

	public Double getTotalTrans() {
		return totalTrans;
	}

	public void setTotalTrans(Double totalTrans) {
		this.totalTrans = totalTrans;
	}

	public Double getPromoDisc() {
		return promoDisc;
	}

	public void setPromoDisc(Double promoDisc) {
		this.promoDisc = promoDisc;
	}
	public Double getPayment() {
		return payment;
	}

	public void setPayment(Double payment) {
		this.payment = payment;
	}

	public Double getDeduct() {
		return deduct;
	}

	public void setDeduct(Double deduct) {
		this.deduct = deduct;
	}

	public Double getComm() {
		return comm;
	}

	public void setComm(Double comm) {
		this.comm = comm;
	}

	public Double getTip() {
		return tip;
	}

	public void setTip(Double tip) {
		this.tip = tip;
	}

	public Double getTipAfterReduction() {
		return tipAfterReduction;
	}

	public void setTipAfterReduction(Double tipAfterReduction) {
		this.tipAfterReduction = tipAfterReduction;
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

	public Long getTechId() {
		return techId;
	}

	public void setTechId(Long techId) {
		this.techId = techId;
	}

	public Double getSubTotal() {
		return subTotal;
	}

	/**
	 * Returns this row so calls chain. For example, new
	 * RevenueDetail().setSubTotal(120.0).setVoidAmt(5.0) leaves subTotal at 120.0 and voidAmt at
	 * 5.0, with every other amount still 0.0.
	 */
	public RevenueDetail setSubTotal(Double subTotal) {
		this.subTotal = subTotal;
		return this;
	}

	public Double getCkCaRatio() {
		return ckCaRatio;
	}

	public RevenueDetail setCkCaRatio(Double ckCaRatio) {
		this.ckCaRatio = ckCaRatio;
		return this;
	}

	public Double getTarAtCounter() {
		return tarAtCounter;
	}

	public RevenueDetail setTarAtCounter(Double tarAtCounter) {
		this.tarAtCounter = tarAtCounter;
		return this;
	}

	public String getTechFirst() {
		return techFirst;
	}

	public RevenueDetail setTechFirst(String techFirst) {
		this.techFirst = techFirst;
		return this;
	}

	public Double getVoidAmt() {
		return voidAmt;
	}

	public RevenueDetail setVoidAmt(Double voidAmt) {
		this.voidAmt = voidAmt;
		return this;
	}

	public Double getCancelAmt() {
		return cancelAmt;
	}

	public RevenueDetail setCancelAmt(Double cancelAmt) {
		this.cancelAmt = cancelAmt;
		return this;
	}

	public Double getOtherDeduction() {
		return otherDeduction;
	}

	public void setOtherDeduction(Double otherDeduction) {
		this.otherDeduction = otherDeduction;
	}

	public Double getPromoDiscExpense() {
		return promoDiscExpense;
	}

	public void setPromoDiscExpense(Double promoDiscExpense) {
		this.promoDiscExpense = promoDiscExpense;
	}

	public Double getRewardsExpense() {
		return rewardsExpense;
	}

	public void setRewardsExpense(Double rewardsExpense) {
		this.rewardsExpense = rewardsExpense;
	}

	public Double getRewardsExpenseTech() {
		return rewardsExpenseTech;
	}

	public void setRewardsExpenseTech(Double rewardsExpenseTech) {
		this.rewardsExpenseTech = rewardsExpenseTech;
	}

	public Double getTotalCash() {
		return totalCash;
	}

	public void setTotalCash(Double totalCash) {
		this.totalCash = totalCash;
	}

}
