/*
 * Serializable holder for one receipt's customer, line items and amounts, with some totals derived
 * rather than stored. The constructor sets the ten amount fields it lists to 0.0, so arithmetic on
 * a fresh receipt does not unbox null. getTotal and getDiscount compute their results from
 * services and the stored promotion instead of returning the total and discount fields set through
 * their setters. getPercent builds on those same computed values.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomerReceiptInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long receiptId;
	private String receiptNo;
	/**
	 * Starts empty, so getDiscount returns 0 before any service is added.
	 */
	private List<Service> services = new ArrayList<Service>();
	private HashMap<Long, Double> techAmountMap = new HashMap<Long, Double>();
	private Customer customer;
	private Date date;
	private Double subTotal;
	private Double promotion;
	private Double redeemedAmt;
	private Double discount;
	private Double autoDiscount;
	private Double discountPercent;
	private Double tip;
	private Double total;
	private Double pointEarned;
	private Double moneyEarned;
	private GiftCard giftCard;
	private String colorCodeEntry;
	private int checkinPoint;
	private int redeemedPoint;
	private boolean discountFirstTime = false;
	private List<Promotion> promotions;
	private Double customerRating;
	private String techNickName;
	/**
	 * Public and also reachable through isRewardAll and setRewardAll, so it can be changed either
	 * way.
	 */
	public boolean rewardAll = false;

	public CustomerReceiptInfo() {
		// Zeroing these keeps getTotal and getPercent from unboxing a null subTotal or promotion.
		subTotal = promotion = redeemedAmt = discount = autoDiscount = discountPercent = tip = total = pointEarned = moneyEarned = 0.0;
		colorCodeEntry = "";
		checkinPoint = 0;
		promotions = new ArrayList<Promotion>();
	}

	public boolean isDiscountFirstTime() {
		return discountFirstTime;
	}

	public void setDiscountFirstTime(boolean discountFirstTime) {
		this.discountFirstTime = discountFirstTime;
	}

	public boolean isRewardAll() {
		return rewardAll;
	}

	public void setRewardAll(boolean rewardAll) {
		this.rewardAll = rewardAll;
	}

	public Double getCustomerRating() {
		return customerRating;
	}

	public void setCustomerRating(Double customerRating) {
		this.customerRating = customerRating;
	}

	public String getTechNickName() {
		return techNickName;
	}

	public void setTechNickName(String techNickName) {
		this.techNickName = techNickName;
	}

	public int getCheckinPoint() {
		return checkinPoint;
	}

	public void setCheckinPoint(int checkinPoint) {
		this.checkinPoint = checkinPoint;
	}

	public Double getPointEarned() {
		return pointEarned;
	}

	public void setPointEarned(Double pointEarned) {
		this.pointEarned = pointEarned;
	}

	public Long getReceiptId() {
		return receiptId;
	}

	public void setReceiptId(Long receiptId) {
		this.receiptId = receiptId;
	}

	public String getReceiptNo() {
		return receiptNo;
	}

	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}

	public List<Service> getServices() {
		return services;
	}

	public void setServices(List<Service> services) {
		this.services = services;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(Double subTotal) {
		this.subTotal = subTotal;
	}

	public Double getPromotion() {
		return promotion;
	}

	public void setPromotion(Double promotion) {
		// Rounded to two decimal places when stored, so getTotal and getPercent read the rounded
		// value.
		this.promotion = FormatUtils.round(promotion, 2);
	}

	public Double getTip() {
		return tip;
	}

	public void setTip(Double tip) {
		this.tip = tip;
	}

	public Double getTotal() {
		// Ignores the total field. It takes subTotal, subtracts the promotion and the per-service
		// discount sum, and rounds to two places. Example: a subTotal of 100, a promotion of 10
		// and service discounts of 5 and 2.5 give 82.5.
		return FormatUtils.round(subTotal - getPromotion() - getDiscount(), 2);
	}

	public Double getPromotable() {
		// Uses the discount field stored by setDiscount, not the per-service sum that getTotal
		// uses, so the two results can differ.
		return subTotal - discount;
	}

	/**
	 * Stored only. getTotal does not read it, though toString prints it.
	 */
	public void setTotal(Double total) {
		this.total = total;
	}

	public HashMap<Long, Double> getTechAmountMap() {
		return techAmountMap;
	}

	public void setTechAmountMap(HashMap<Long, Double> techAmountMap) {
		this.techAmountMap = techAmountMap;
	}

	public Double getDiscount() {
		// Sums each service's discount, and an empty list gives 0. The value passed to setDiscount
		// plays no part here.
		double total = 0;
		for (Service service : services) {
			total = total + service.getDiscount();
		}
		return total;
	}

	public void setDiscount(Double discount) {
		this.discount = FormatUtils.round(discount, 2);
	}

	public Double getAutoDiscount() {
		return autoDiscount;
	}

	public void setAutoDiscount(Double autoDiscount) {
		this.autoDiscount = autoDiscount;
	}

	@Override
	public String toString() {
		// Lists only some fields, leaving out amounts such as redeemedAmt, autoDiscount and the
		// points.
		return "CustomerReceiptInfo [receiptId=" + receiptId + ", receiptNo=" + receiptNo + ", services=" + services + ", techAmountMap="
				+ techAmountMap + ", customer=" + customer + ", date=" + date + ", subTotal=" + subTotal + ", promotion=" + promotion + ", discount="
				+ discount + ", tip=" + tip + ", total=" + total + "]";
	}

	public GiftCard getGiftCard() {
		return giftCard;
	}

	public void setGiftCard(GiftCard giftCard) {
		this.giftCard = giftCard;
	}

	public List<Promotion> getPromotions() {
		return promotions;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public CustomerReceiptInfo setPromotions(List<Promotion> promotions) {
		this.promotions = promotions;
		return this;
	}

	public String getPercent() {
		// Shows promotion plus service discounts as a percentage of subTotal. A zero subTotal
		// gives an empty string instead of dividing by zero. Example: a promotion of 10 and
		// discounts of 5 on a subTotal of 60 give 25, shown in parentheses with a percent sign.
		return subTotal == 0 ? "" : String.format("(%s%%)", FormatUtils.df2max.format((getPromotion() + getDiscount()) * 100 / subTotal));
	}

	public Double getDiscountPercent() {
		return discountPercent;
	}

	public void setDiscountPercent(Double discountPercent) {
		this.discountPercent = discountPercent;
	}

	public String getColorCodeEntry() {
		return colorCodeEntry;
	}

	public void setColorCodeEntry(String colorCodeEntry) {
		this.colorCodeEntry = colorCodeEntry;
	}

	public Double getMoneyEarned() {
		return moneyEarned;
	}

	public void setMoneyEarned(Double moneyEarned) {
		this.moneyEarned = moneyEarned;
	}

	public Double getRedeemedAmt() {
		return redeemedAmt;
	}

	public void setRedeemedAmt(Double redeemedAmt) {
		this.redeemedAmt = redeemedAmt;
	}

	public int getRedeemedPoint() {
		return redeemedPoint;
	}

	public void setRedeemedPoint(int redeemedPoint) {
		this.redeemedPoint = redeemedPoint;
	}
	
	
}
