/*
 * Carries one issued promotion entry: batch id, issue and expiry dates, customer fields, code,
 * discount, status, ticket, usage amount and two bearer amounts. Every field starts non-null
 * except the two dates, so a fresh instance shows empty strings and 0.0 rather than null. It is
 * serializable and is the element type of the detail list in PromotionReport.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

public class  PromotionDetail implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private Integer index = 0;
	private String bathID = "";	
	/**
	 * Left null by default, so toString prints the text null for both dates until they are set.
	 */
	private Date dateIssue = null;
	private Date expDate = null;
	private String firstCust = "";
	private String mobileCust = "";
	private String code = "";
	private Double discountPercent = 0.0;
	/**
	 * Declared before usageAmt, bearerOwner and bearerTech because their initializers read it;
	 * Java runs field initializers top to bottom, so each of the three starts as 0.0. Nothing in
	 * this class assigns promoAmount afterwards; it is only read through getPromoAmount.
	 */
	private Double promoAmount = 0.0;
	private String classCust = "";
	private String status = "";
	private String ticketNumber = "";
	/**
	 * Shares its starting value with promoAmount only at construction; a later setUsageAmt does
	 * not touch promoAmount, and promoAmount does not follow it.
	 */
	private Double usageAmt = promoAmount;
	private String promoDetails = "";
	private Double bearerOwner = promoAmount;
	private Double bearerTech = promoAmount;
	private String remarks = "";
	
	public Integer getIndex() {
		return index;
	}
	public void setIndex(Integer index) {
		this.index = index;
	}
	public String getBathID() {
		return bathID;
	}
	public void setBathID(String bathID) {
		this.bathID = bathID;
	}
	public Date getDateIssue() {
		return dateIssue;
	}
	public void setDateIssue(Date dateIssue) {
		this.dateIssue = dateIssue;
	}
	public Date getExpDate() {
		return expDate;
	}
	public void setExpDate(Date expDate) {
		this.expDate = expDate;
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
	public Double getDiscountPercent() {
		return discountPercent;
	}
	public void setDiscountPercent(Double discountPercent) {
		this.discountPercent = discountPercent;
	}
	public String getClassCust() {
		return classCust;
	}
	public void setClassCust(String classCust) {
		this.classCust = classCust;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTicketNumber() {
		return ticketNumber;
	}
	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}
	public Double getUsageAmt() {
		return usageAmt;
	}
	public void setUsageAmt(Double usageAmt) {
		this.usageAmt = usageAmt;
	}
	public String getPromoDetails() {
		return promoDetails;
	}
	public void setPromoDetails(String promoDetails) {
		this.promoDetails = promoDetails;
	}
	public Double getBearerOwner() {
		return bearerOwner;
	}
	public void setBearerOwner(Double bearerOwner) {
		this.bearerOwner = bearerOwner;
	}
	public Double getBearerTech() {
		return bearerTech;
	}
	public void setBearerTech(Double bearerTech) {
		this.bearerTech = bearerTech;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
	/**
	 * Prints index under the label typeIndex and leaves out promoAmount.
	 */
	@Override
	public String toString() {
		return "PromotionDetail [typeIndex=" + index + ", bathID=" + bathID + ", dateIssue=" + dateIssue + ", expDate="
				+ expDate + ", firstCust=" + firstCust + ", mobileCust=" + mobileCust + ", code=" + code
				+ ", discountPercent=" + discountPercent + ", classCust=" + classCust + ", status=" + status
				+ ", ticketNumber=" + ticketNumber + ", usageAmt=" + usageAmt + ", promoDetails=" + promoDetails
				+ ", bearerOwner=" + bearerOwner + ", bearerTech=" + bearerTech + ", remarks=" + remarks + "]";
	}
	public Double getPromoAmount() {
		return promoAmount;
	}
	
	
	
}
