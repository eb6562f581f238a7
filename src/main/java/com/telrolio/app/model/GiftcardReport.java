/*
 * Collects gift card report figures for one client: overall totals for sales, usages, bonus,
 * discount and current balance, the same totals limited to a date range, matching totals for an
 * OTHERS bucket, column sums over the detail rows, and the GiftcardDetail rows themselves. Every
 * value is simply stored and returned, and nothing here adds up the rows or checks that the totals
 * agree with them. Whoever fills the report must therefore set each total and sum as well as
 * filling giftcardDetails.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftcardReport implements Serializable {
	/**
	 * An explicit serialVersionUID means the JVM does not derive one from this long field list,
	 * which would change whenever a total is added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * There is a getter but no setter in this class, so the field stays null unless
	 * deserialization supplies it.
	 */
	private Customer customer;
	/**
	 * Totals all start at 0.0 rather than null, so an unfilled report renders zeros; the boxed
	 * setters still allow null to be stored.
	 */
	private Double totalGCSales = 0.0d;
	private Double totalGCUsages = 0.0d;
	private Double totalGCBonus = 0.0d;
	private Double totalDiscount = 0.0d;
	private Double totalCurrentBal = 0.0d;
	/**
	 * The DateRange totals are separate from the overall totals above, and setting one never
	 * updates the other.
	 */
	private Double totalGCSalesDateRange = 0.0d;
	private Double totalGCUsagesDateRange = 0.0d;
	private Double totalGCBonusDateRange = 0.0d;
	private Double totalDiscountDateRange = 0.0d;
	/**
	 * These are the date-range totals for the OTHERS bucket named by clientIdOthers.
	 */
	private Double totalGCSalesDateRangeOthers = 0.0d;
	private Double totalGCUsagesDateRangeOthers = 0.0d;
	private Double totalGCBonusDateRangeOthers = 0.0d;
	private Double totalDiscountDateRangeOthers = 0.0d;
	private String clientId = "";
	/**
	 * These are the overall totals for the OTHERS bucket, paired with clientIdOthers rather than
	 * clientId.
	 */
	private Double totalGCSalesOthers = 0.0d;
	private Double totalGCUsagesOthers = 0.0d;
	private Double totalGCBonusOthers = 0.0d;
	private Double totalDiscountOthers = 0.0d;
	private Double totalCurrentBalOthers = 0.0d;
	/**
	 * Unlike clientId, which starts empty, this label starts as OTHERS and can be replaced through
	 * its setter.
	 */
	private String clientIdOthers =  "OTHERS";
	/**
	 * There is one sum for each GiftcardDetail money column, named after that column; they are
	 * independent fields, so adding or removing a row in giftcardDetails leaves them unchanged.
	 */
	private Double lastAmtPurchaseSum = 0.0d;
	private Double refillSum = 0.0d;
	private Double bonusSum = 0.0d;
	private Double discountSum = 0.0d;
	private Double currentBalanceSum = 0.0d;
	private Double lastUsageSum = 0.0d;
	private Double previousBalanceSum = 0.0d;
	/**
	 * The list starts empty so callers can add rows without a null check; the getter hands out
	 * this same list, so changes made through it alter the report directly.
	 */
	private List<GiftcardDetail> giftcardDetails = new ArrayList<>();

	public Double getTotalGCSales() {
		return totalGCSales;
	}
	public void setTotalGCSales(Double totalGCSales) {
		this.totalGCSales = totalGCSales;
	}
	public Double getTotalGCUsages() {
		return totalGCUsages;
	}
	public void setTotalGCUsages(Double totalGCUsages) {
		this.totalGCUsages = totalGCUsages;
	}
	public Double getTotalGCBonus() {
		return totalGCBonus;
	}
	public void setTotalGCBonus(Double totalGCBonus) {
		this.totalGCBonus = totalGCBonus;
	}
	public Double getTotalCurrentBal() {
		return totalCurrentBal;
	}
	public void setTotalCurrentBal(Double totalCurrentBal) {
		this.totalCurrentBal = totalCurrentBal;
	}

	public Double getLastAmtPurchaseSum() {
		return lastAmtPurchaseSum;
	}
	public void setLastAmtPurchaseSum(Double lastAmtPurchaseSum) {
		this.lastAmtPurchaseSum = lastAmtPurchaseSum;
	}
	public Double getBonusSum() {
		return bonusSum;
	}
	public void setBonusSum(Double bonusSum) {
		this.bonusSum = bonusSum;
	}
	public Double getCurrentBalanceSum() {
		return currentBalanceSum;
	}
	public void setCurrentBalanceSum(Double currentBalanceSum) {
		this.currentBalanceSum = currentBalanceSum;
	}
	public Double getLastUsageSum() {
		return lastUsageSum;
	}
	public void setLastUsageSum(Double lastUsageSum) {
		this.lastUsageSum = lastUsageSum;
	}
	public Double getPreviousBalanceSum() {
		return previousBalanceSum;
	}
	public void setPreviousBalanceSum(Double previousBalanceSum) {
		this.previousBalanceSum = previousBalanceSum;
	}

	public Double getTotalDiscountDateRange() {
		return totalDiscountDateRange;
	}

	public void setTotalDiscountDateRange(Double totalDiscountDateRange) {
		this.totalDiscountDateRange = totalDiscountDateRange;
	}

	public Double getTotalDiscountOthers() {
		return totalDiscountOthers;
	}

	public void setTotalDiscountOthers(Double totalDiscountOthers) {
		this.totalDiscountOthers = totalDiscountOthers;
	}

	public List<GiftcardDetail> getGiftcardDetails() {
		return giftcardDetails;
	}
	/**
	 * Stores the given list reference itself rather than a copy, and accepts null, which would
	 * then make getGiftcardDetails return null.
	 */
	public void setGiftcardDetails(List<GiftcardDetail> giftcardDetails) {
		this.giftcardDetails = giftcardDetails;
	}

	public Double getTotalDiscountDateRangeOthers() {
		return totalDiscountDateRangeOthers;
	}

	public void setTotalDiscountDateRangeOthers(Double totalDiscountDateRangeOthers) {
		this.totalDiscountDateRangeOthers = totalDiscountDateRangeOthers;
	}

	@Override
	public String toString() {
		// The list is appended through its own toString, so each row is rendered by
		// GiftcardDetail.toString and a large report yields a long string.
		return "GiftcardReport [totalGCSales=" + totalGCSales +
				", totalGCUsages=" + totalGCUsages +
				", totalGCBonus=" + totalGCBonus +
				", totalCurrentBal=" + totalCurrentBal +
				", lastAmtPurchaseSum=" + lastAmtPurchaseSum +
				", bonusSum=" + bonusSum +
				", currentBalanceSum=" + currentBalanceSum +
				", lastUsageSum=" + lastUsageSum +
				", previousBalanceSum=" + previousBalanceSum
				+ ", giftcardDetails=" + giftcardDetails + "]";
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public Double getTotalGCSalesOthers() {
		return totalGCSalesOthers;
	}
	public void setTotalGCSalesOthers(Double totalGCSalesOthers) {
		this.totalGCSalesOthers = totalGCSalesOthers;
	}
	public Double getTotalGCUsagesOthers() {
		return totalGCUsagesOthers;
	}
	public void setTotalGCUsagesOthers(Double totalGCUsagesOthers) {
		this.totalGCUsagesOthers = totalGCUsagesOthers;
	}
	public Double getTotalGCBonusOthers() {
		return totalGCBonusOthers;
	}
	public void setTotalGCBonusOthers(Double totalGCBonusOthers) {
		this.totalGCBonusOthers = totalGCBonusOthers;
	}
	public Double getTotalCurrentBalOthers() {
		return totalCurrentBalOthers;
	}
	public void setTotalCurrentBalOthers(Double totalCurrentBalOthers) {
		this.totalCurrentBalOthers = totalCurrentBalOthers;
	}

	public Double getTotalDiscount() {
		return totalDiscount;
	}

	public void setTotalDiscount(Double totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	public String getClientIdOthers() {
		return clientIdOthers;
	}
	public void setClientIdOthers(String clientIdOthers) {
		this.clientIdOthers = clientIdOthers;
	}
	public Double getTotalGCSalesDateRange() {
		return totalGCSalesDateRange;
	}
	public void setTotalGCSalesDateRange(Double totalGCSalesDateRange) {
		this.totalGCSalesDateRange = totalGCSalesDateRange;
	}
	public Double getTotalGCUsagesDateRange() {
		return totalGCUsagesDateRange;
	}
	public void setTotalGCUsagesDateRange(Double totalGCUsagesDateRange) {
		this.totalGCUsagesDateRange = totalGCUsagesDateRange;
	}
	public Double getTotalGCBonusDateRange() {
		return totalGCBonusDateRange;
	}
	public void setTotalGCBonusDateRange(Double totalGCBonusDateRange) {
		this.totalGCBonusDateRange = totalGCBonusDateRange;
	}
	public Double getTotalGCSalesDateRangeOthers() {
		return totalGCSalesDateRangeOthers;
	}
	public void setTotalGCSalesDateRangeOthers(Double totalGCSalesDateRangeOthers) {
		this.totalGCSalesDateRangeOthers = totalGCSalesDateRangeOthers;
	}
	public Double getTotalGCUsagesDateRangeOthers() {
		return totalGCUsagesDateRangeOthers;
	}
	public void setTotalGCUsagesDateRangeOthers(Double totalGCUsagesDateRangeOthers) {
		this.totalGCUsagesDateRangeOthers = totalGCUsagesDateRangeOthers;
	}
	public Double getTotalGCBonusDateRangeOthers() {
		return totalGCBonusDateRangeOthers;
	}
	public void setTotalGCBonusDateRangeOthers(Double totalGCBonusDateRangeOthers) {
		this.totalGCBonusDateRangeOthers = totalGCBonusDateRangeOthers;
	}

	public Double getDiscountSum() {
		return discountSum;
	}

	public void setDiscountSum(Double discountSum) {
		this.discountSum = discountSum;
	}

	public Double getRefillSum() {
		return refillSum;
	}

	public void setRefillSum(Double refillSum) {
		this.refillSum = refillSum;
	}

	public Customer getCustomer() {
		return customer;
	}
}
