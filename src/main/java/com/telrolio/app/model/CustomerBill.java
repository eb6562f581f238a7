/*
 * Holds one customer's bill as a serializable record. The local store and the REST calls turn the
 * whole record into JSON, so every field below travels in that snapshot. The line items in details
 * drive the derived amounts: getDiscount, getAutoDiscount and getNewSubTotal each sum over the
 * items not flagged deleted. Subtotal, promotion, tip and total are kept as set. getPercent joins
 * the two kinds, dividing the live item discount plus the stored promotion by the stored subtotal.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class CustomerBill  implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Date date;
	private String createdBy;
	private Date createdDate;
	private String lastModifiedBy;
	private Date lastModifiedDate;
	private Bill bill;
	private Customer customer;
	private Double subTotal;
	private Double discount;
	private Double promotion;
	private Double discountPercent;
	private Double promotionPercent;
	private Double tip;
	private Double total;
	private List<BillDetail> details;
	private Boolean isSync;
	private String techNickName;
	private Double customerRating;
	/**
	 * These start at zero rather than null, so reading and unboxing them right after construction
	 * does not fail.
	 */
	private Double redeemedAmt = 0.0d;
	private Integer pointEarned = 0;
	private Double moneyEarned = 0.0d;
	private String remarks;
	private String colorCodeEntry="";
	/**
	 * No setter exists; callers add to the list returned by getShowedComboIds, which is this same
	 * instance.
	 */
	private List<Long> showedComboIds = new ArrayList<Long>();
	
	
	public List<Long> getShowedComboIds() {
		return showedComboIds;
	}



	public Integer getPointEarned() {
		return pointEarned;
	}



	public void setPointEarned(Integer pointEarned) {
		this.pointEarned = pointEarned;
	}



	public Double getMoneyEarned() {
		return moneyEarned;
	}



	public void setMoneyEarned(Double moneyEarned) {
		this.moneyEarned = moneyEarned;
	}



	public String getRemarks() {
		return remarks;
	}



	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}



	public CustomerBill() {
		// New bills start unsynced with an empty item list, so the summing getters work on a fresh
		// object.
		this.isSync = false;
		this.details = new ArrayList<BillDetail>();
	}



	public Long getId() {
		return id;
	}



	public void setId(Long id) {
		this.id = id;
	}



	public Date getDate() {
		return date;
	}



	public void setDate(Date date) {
		this.date = date;
	}



	public String getCreatedBy() {
		return createdBy;
	}



	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}



	public Date getCreatedDate() {
		return createdDate;
	}



	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}



	public String getLastModifiedBy() {
		return lastModifiedBy;
	}



	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}



	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}



	public Double getSubTotal() {
		return subTotal;
	}



	public void setSubTotal(Double subTotal) {
		this.subTotal = subTotal;
	}



	/**
	 * The stored discount field is not read here: the result is rebuilt on each call from the
	 * items, skipping deleted ones. For example, items with discounts 3 and 2, the second deleted,
	 * give 3.0. A null details list, possible after setDetails(null), throws here.
	 */
	public Double getDiscount() {
		Double discountTemp = 0.0d;
		for (BillDetail billDetail : details) {
			if (!billDetail.getDeleted()) {
				discountTemp += billDetail.getServiceDiscount() ;
			}
		}
		return discountTemp;
	}



	public void setDiscount(Double discount) {
		this.discount = discount;
	}



	public Double getTip() {
		return tip;
	}



	public void setTip(Double tip) {
		this.tip = tip;
	}



	public Double getTotal() {
		return total;
	}



	public void setTotal(Double total) {
		this.total = total;
	}



	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}



	public Bill getBill() {
		return bill;
	}



	public void setBill(Bill bill) {
		this.bill = bill;
	}



	public Customer getCustomer() {
		return customer;
	}



	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	


	public Double getPromotion() {
		return promotion;
	}



	public void setPromotion(Double promotion) {
		this.promotion = promotion;
	}



	@Override
	public int hashCode() {
		// Hashes by id alone, so a bill whose id is still null hashes to 0, and its hash changes
		// once saveLocal assigns an id.
		return Objects.hashCode(id);
	}



	public List<BillDetail> getDetails() {
		return details;
	}



	public CustomerBill setDetails(List<BillDetail> details) {
		this.details = details;
		// Returns this so the call can be chained.
		return this;
	}



	public Double getDiscountPercent() {
		return discountPercent;
	}



	public void setDiscountPercent(Double discountPercent) {
		this.discountPercent = discountPercent;
	}



	public Double getPromotionPercent() {
		return promotionPercent;
	}



	public void setPromotionPercent(Double promotionPercent) {
		this.promotionPercent = promotionPercent;
	}



	public Boolean getSync() {
		return isSync;
	}



	public void setSync(Boolean isSync) {
		this.isSync = isSync;
	}



	@Override
	public String toString() {
		// Prints the stored discount field, not the item sum that getDiscount returns.
		return "CustomerBill{id=" + id + ", date=" + date + ", bill=" + bill
				+ ", customer=" + customer + ", subTotal=" + subTotal
				+ ", discount=" + discount + ", promotion=" + promotion
				+ ", discountPercent=" + discountPercent + ", promotionPercent="
				+ promotionPercent + ", isSync=" + isSync + ", tip=" + tip
				+ ", total=" + total + ", details=" + details + ", createdBy='"
				+ createdBy + "', createdDate=" + createdDate
				+ ", lastModifiedBy='" + lastModifiedBy + "', lastModifiedDate="
				+ lastModifiedDate + "}";
	}

	public String getPercent(){
    	// A zero subtotal yields an empty string instead of dividing by zero; a null subTotal or
    	// promotion throws on unboxing. Example: promotion 5, item discounts 10 and subTotal 60
    	// give (5 + 10) * 100 / 60 = 25, which FormatUtils.df2max formats before it is wrapped in
    	// "(...%)".
    	return subTotal == 0 ? "" : String.format("(%s%%)", FormatUtils.df2max.format(((getPromotion() + getDiscount()) * 100) / subTotal));
	}

	public String getColorCodeEntry() {
		return colorCodeEntry;
	}



	public void setColorCodeEntry(String colorCodeEntry) {
		this.colorCodeEntry = colorCodeEntry;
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



	public Double getRedeemedAmt() {
		return redeemedAmt;
	}



	public void setRedeemedAmt(Double redeemedAmt) {
		this.redeemedAmt = redeemedAmt;
	}


	public Double getAutoDiscount() {
		Double discountTemp = 0.0d;
		// Same sum as getDiscount: the service discounts of the non-deleted items.
		for (BillDetail billDetail : details) {
			if (!billDetail.getDeleted()) {
				discountTemp += billDetail.getServiceDiscount() ;
			}
		}
		return discountTemp;
	}

	public double getNewSubTotal() {
		Double newSubTotal = 0.0d;
		// Adds the service price of each non-deleted item; the stored subTotal is ignored, so the
		// two can differ.
		for (BillDetail billDetail : details) {
			if (!billDetail.getDeleted()) {
				newSubTotal += billDetail.getServicePrice() ;
			}
		}
		return newSubTotal;
	}
}
