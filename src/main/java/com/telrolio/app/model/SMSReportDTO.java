/*
 * Collects the totals for an SMS report, with amounts as Double and counts as Long, and holds the
 * per-message SMSHistoryDTO rows in details. Every total starts at zero and details starts as an
 * empty list, so an unfilled report reads as zeros and no rows rather than nulls.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the SMS report
 *
 */
public class SMSReportDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Double totalAmount = 0.0;
	private Double purchaseAmount = 0.0;
	private Long totalSms = 0l;
	private Long totalUsage = 0l;
	private Long currentSms = 0l;
	private Long quantitySum =0l;
	private List<SMSHistoryDTO> details = new ArrayList<>();
	public Double getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(Double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public Double getPurchaseAmount() {
		return purchaseAmount;
	}

	public void setPurchaseAmount(Double purchaseAmount) {
		this.purchaseAmount = purchaseAmount;
	}

	public Long getTotalSms() {
		return totalSms;
	}
	public void setTotalSms(Long totalSms) {
		this.totalSms = totalSms;
	}
	public Long getTotalUsage() {
		return totalUsage;
	}
	public void setTotalUsage(Long totalUsage) {
		this.totalUsage = totalUsage;
	}
	public Long getCurrentSms() {
		return currentSms;
	}
	public void setCurrentSms(Long currentSms) {
		this.currentSms = currentSms;
	}
	public List<SMSHistoryDTO> getDetails() {
		return details;
	}
	public void setDetails(List<SMSHistoryDTO> details) {
		this.details = details;
	}

	public Long getQuantitySum() {
		return quantitySum;
	}

	/**
	 * Returns this so the call can be chained; every other setter here returns void.
	 */
	public SMSReportDTO setQuantitySum(Long quantitySum) {
		this.quantitySum = quantitySum;
		return this;
	}
}
