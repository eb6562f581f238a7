/*
 * Holds one gift card transaction row as a plain serializable bean: a transaction date and time,
 * customer and card identifiers, money columns for purchase, refill, bonus, discount and usage,
 * the balances before and after, and ticket, status, remarks and client fields. Each field is read
 * and written through its own getter and setter, with no checks and no derived values, and
 * GiftcardReport keeps a list of these rows beside its totals.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

public class GiftcardDetail implements Serializable {
	/**
	 * An explicit serialVersionUID means the JVM does not compute one from the class shape, so
	 * serialized rows stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer index = 0;
	/**
	 * The two Date fields start null, unlike the text and money fields, so readers must handle a
	 * row with no date or time set.
	 */
	private Date trandate = null;
	private Date trantime = null;
	/**
	 * Text fields default to the empty string and money fields to zero, so an unfilled row prints
	 * and sums without nulls; the setters still accept null for any boxed field.
	 */
	private String firstCust = "";
	private String mobileCust = "";
	private String code = "";
	private Double lastAmtPurchase = 0.0d;
	private Double refill = 0.0d;
	private Double bonus = 0.0d;
	/**
	 * discount is a primitive double, so unlike the other amounts it can never be null, and its
	 * getter and setter use double.
	 */
	private double discount = 0.0d;
	private Double currentBalance = 0.0d;
	private Double lastUsage = 0.0d;
	private Double previousBalance = 0.0d;
	private String tktNumber = "";
	private String status = "";
	private String remarks = "";
	private String clientId = "";
	private String msrId = "";
	
	public GiftcardDetail() {
		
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
	public Date getTrantime() {
		return trantime;
	}
	public void setTrantime(Date trantime) {
		this.trantime = trantime;
	}
	public String getFirstCust() {
		return firstCust;
	}
	public void setFirstCust(String firstCust) {
		this.firstCust = firstCust;
	}
	public String getMobileCust() {
		return mobileCust;
	}
	public void setMobileCust(String mobileCust) {
		this.mobileCust = mobileCust;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public Double getLastAmtPurchase() {
		return lastAmtPurchase;
	}
	public void setLastAmtPurchase(Double lastAmtPurchase) {
		this.lastAmtPurchase = lastAmtPurchase;
	}
	public Double getBonus() {
		return bonus;
	}
	public void setBonus(Double bonus) {
		this.bonus = bonus;
	}
	public Double getCurrentBalance() {
		return currentBalance;
	}
	public void setCurrentBalance(Double currentBalance) {
		this.currentBalance = currentBalance;
	}
	public Double getLastUsage() {
		return lastUsage;
	}
	public void setLastUsage(Double lastUsage) {
		this.lastUsage = lastUsage;
	}
	public Double getPreviousBalance() {
		return previousBalance;
	}
	public void setPreviousBalance(Double previousBalance) {
		this.previousBalance = previousBalance;
	}
	public String getTktNumber() {
		return tktNumber;
	}
	public void setTktNumber(String tktNumber) {
		this.tktNumber = tktNumber;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setMsrId(String msrId) {
		this.msrId = msrId;
	}

	@Override
	public String toString() {
		return "GiftcardDetail [typeIndex=" + index +
				", trandate=" + trandate +
				", trantime=" + trantime +
				", firstCust=" + firstCust +
				", mobileCust=" + mobileCust +
				", code=" + code +
				", lastAmtPurchase=" + lastAmtPurchase +
				", bonus=" + bonus +
				", currentBalance=" + currentBalance +
				", lastUsage=" + lastUsage +
				", previousBalance=" + previousBalance +
				", tktNumber=" + tktNumber +
				", status=" + status +
				", remarks=" + remarks + "]"
			   ;
	}

	public String getMsrId() {
		return msrId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public Double getRefill() {
		return refill;
	}

	public void setRefill(Double refill) {
		this.refill = refill;
	}
}
