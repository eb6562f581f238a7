/*
 * Serializable bean for one line of a bill: a service with its prices, the technician who did it,
 * and discount, deduction, promotion and reward amounts, plus flags for local bookkeeping.
 * BillDetailModel posts it to the REST service as Gson JSON and also keeps that JSON in SQLite, so
 * the field names here are the JSON keys. Five setters round to two decimal places through
 * FormatUtils.round. Gson fills fields directly by reflection and does not call setters, so values
 * parsed from JSON keep whatever precision they arrive with.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.FormatUtils;

import java.io.Serializable;

public class BillDetail implements Serializable {

	/**
	 * Fixed at 1, so adding or removing fields does not by itself stop older serialized instances
	 * from loading.
	 */
	private static final long serialVersionUID = 1L;	
	private Long id;
	private Long customerId;
	private Long techId;
	private Long serviceId;
	private Double servicePrice;
	/**
	 * Has no default, so getMainTech returns null until it is set; saveLocal then stores NULL,
	 * which getLocalBillDetails reads back as false.
	 */
	private Boolean mainTech;
	private String techNick;
	private String serviceName;
	private Double originalPrice;
	private Long billId;
	/**
	 * These defaults of 0, false and "" apply to new BillDetail() and also to Gson parsing, which
	 * runs the no-arg constructor, so fields missing from the JSON keep these values.
	 */
	private Long comboServiceId = 0l;
	private Double deduction = 0d;
	private Double originalDeduct = 0d;
	private Double serviceDiscount = 0d;
	private Double numberOfTurn = 0d;
	private Double discountAcrylic = 0d;
	private Double rewardsExpense = 0d;
	
	private Boolean deleted = false;
	private Boolean isNew = false;
	
	private Double discount = 0d;
	private Double discountCust = 0d;
	private Double promotion = 0d;
	private Double promoExpense = 0d;
	
	private Double promotionExpensePercent = 0d;
	private String promotionType = "";
	private String promotionCaption = "";
	
	/**
	 * getLocalBillDetails filters on this flag to separate rows still waiting for the server from
	 * rows built from a server reply, which createBillDetail marks true.
	 */
	private Boolean isSync = false;
	
	
	public Double getNumberOfTurn() {
		return numberOfTurn;
	}

	/**
	 * Takes a primitive double, so passing a null Double throws NullPointerException on unboxing,
	 * unlike the Double-typed setters.
	 */
	public void setNumberOfTurn(double numberOfTurn) {
		this.numberOfTurn = numberOfTurn;
	}

	public Double getServiceDiscount() {
		return serviceDiscount;
	}

	public void setServiceDiscount(Double serviceDiscount) {
		// Stored rounded to 2 decimals through FormatUtils.round; discount, discountCust,
		// promotion and promoExpense are rounded the same way, but deduction, originalDeduct,
		// discountAcrylic, rewardsExpense and the prices are stored exactly as passed.
		this.serviceDiscount = FormatUtils.round(serviceDiscount,2);
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {		
		this.discount = FormatUtils.round(discount,2);

	}

	public Double getDiscountCust() {
		return discountCust;
	}

	public void setDiscountCust(Double discountCust) {
		this.discountCust = FormatUtils.round(discountCust,2);
	}
	
	public Double getPromotion() {
		return promotion;
	}

	public void setPromotion(Double promotion) {
		this.promotion = FormatUtils.round(promotion,2);
	}
	
	public Double getPromoExpense() {
		return promoExpense;
	}

	public void setPromoExpense(Double promoExpense) {
		this.promoExpense = FormatUtils.round(promoExpense,2);
	}
	
	public String getPromotionCaption() {
		return promotionCaption;
	}

	public void setPromotionCaption(String promotionCaption) {
		this.promotionCaption = promotionCaption;
	}
	
	public BillDetail() {
		super();
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}
	public Long getTechId() {
		return techId;
	}
	public void setTechId(Long techId) {
		this.techId = techId;
	}
	public Long getServiceId() {
		return serviceId;
	}
	public void setServiceId(Long serviceId) {
		this.serviceId = serviceId;
	}
	public Double getServicePrice() {
		return servicePrice;
	}
	public void setServicePrice(Double servicePrice) {
		this.servicePrice = servicePrice;
	}
	public Boolean getMainTech() {
		return mainTech;
	}
	public void setMainTech(Boolean mainTech) {
		this.mainTech = mainTech;
	}
	public String getTechNick() {
		return techNick;
	}
	public void setTechNick(String techNick) {
		this.techNick = techNick;
	}
	
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(Double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public Long getComboServiceId() {
		return comboServiceId;
	}

	public void setComboServiceId(Long comboServiceId) {
		this.comboServiceId = comboServiceId;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public Boolean getNew() {
		return isNew;
	}

	public void setNew(Boolean aNew) {
		isNew = aNew;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public Boolean getSync() {
		return isSync;
	}

	public void setSync(Boolean sync) {
		isSync = sync;
	}

	@Override
	public String toString() {
		// Lists only the identity, price and flag fields; discounts, deductions and promotion
		// values are left out, so saveLocal's log line does not show them.
		return "BillDetail{" +
				"id=" + id +
				", billId=" + billId +
				", customerId=" + customerId +
				", techId=" + techId +
				", techNick='" + techNick + '\'' +
				", serviceId=" + serviceId +
				", serviceName='" + serviceName + '\'' +
				", servicePrice=" + servicePrice +
				", originalPrice=" + originalPrice +
				", comboServiceId=" + comboServiceId +
				", mainTech=" + mainTech +
				", deleted=" + deleted +
				", isNew=" + isNew +
				", isSync=" + isSync +
				'}';
	}

	public Double getDeduction() {
		return deduction;
	}

	public void setDeduction(Double deduction) {
		this.deduction = deduction;
	}

	public Double getDiscountAcrylic() {
		return discountAcrylic;
	}

	public void setDiscountAcrylic(Double discountAcrylic) {
		this.discountAcrylic = discountAcrylic;
	}

	public Double getPromotionExpensePercent() {
		return promotionExpensePercent;
	}

	public void setPromotionExpensePercent(Double promotionExpensePercent) {
		this.promotionExpensePercent = promotionExpensePercent;
	}

	public String getPromotionType() {
		return promotionType;
	}

	/**
	 * Returns this so calls can be chained; every other setter in the class returns void.
	 */
	public BillDetail setPromotionType(String promotionType) {
		this.promotionType = promotionType;
		return this;
	}

	public Double getOriginalDeduct() {
		return originalDeduct;
	}

	public void setOriginalDeduct(Double originalDeduct) {
		this.originalDeduct = originalDeduct;
	}

	public Double getRewardsExpense() {
		return rewardsExpense;
	}

	public void setRewardsExpense(Double rewardsExpense) {
		this.rewardsExpense = rewardsExpense;
	}
}
