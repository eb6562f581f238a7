/*
 * Groups summary figures for a set of promotion entries (usage total, item counts, summed discount
 * percentage) with the list of PromotionDetail entries they describe. The totals are plain fields
 * set by the caller; nothing here derives them from the list. Whoever fills the list must also set
 * the counts to keep the two consistent.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PromotionReport implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private Double totalUsageAmt = 0.0;
	private Integer totalItem = 0;
	private Integer totalItemActive = 0;
	private Integer totalItemexpired = 0;
	private Integer totalItemUsed = 0;
	private Double discountPercentSum = 0.0;
	
	/**
	 * Starts as an empty ArrayList, so callers can add without a null check. The getter hands out
	 * this same list, so additions through it change the report directly. setPromotionDetails
	 * replaces the reference and accepts null.
	 */
	private List<PromotionDetail> promotionDetails = new ArrayList<>();

	public Double getTotalUsageAmt() {
		return totalUsageAmt;
	}

	public void setTotalUsageAmt(Double totalUsageAmt) {
		this.totalUsageAmt = totalUsageAmt;
	}

	public Integer getTotalItem() {
		return totalItem;
	}

	public void setTotalItem(Integer totalItem) {
		this.totalItem = totalItem;
	}

	public Integer getTotalItemActive() {
		return totalItemActive;
	}

	public void setTotalItemActive(Integer totalItemActive) {
		this.totalItemActive = totalItemActive;
	}

	public Integer getTotalItemexpired() {
		return totalItemexpired;
	}

	public void setTotalItemexpired(Integer totalItemexpired) {
		this.totalItemexpired = totalItemexpired;
	}

	public Double getDiscountPercentSum() {
		return discountPercentSum;
	}

	public void setDiscountPercentSum(Double discountPercentSum) {
		this.discountPercentSum = discountPercentSum;
	}

	public List<PromotionDetail> getPromotionDetails() {
		return promotionDetails;
	}

	public void setPromotionDetails(List<PromotionDetail> promotionDetails) {
		this.promotionDetails = promotionDetails;
	}

	public Integer getTotalItemUsed() {
		return totalItemUsed;
	}

	public void setTotalItemUsed(Integer totalItemUsed) {
		this.totalItemUsed = totalItemUsed;
	}

	@Override
	public String toString() {
		return "PromotionReport [totalUsageAmt=" + totalUsageAmt + ", totalItem=" + totalItem + ", totalItemActive="
				+ totalItemActive + ", totalItemexpired=" + totalItemexpired + ", totalItemUsed=" + totalItemUsed
				+ ", discountPercentSum=" + discountPercentSum + ", promotionDetails=" + promotionDetails + "]";
	}

	
}
