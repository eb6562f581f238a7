/*
 * Holds one technician's share of a receipt: the services they performed, money figures for
 * subtotal, discounts, deductions, promotions, tips and earnings, and turn and service counts.
 * Most figures are stored as callers set them. getTotal, getDiscountCust, getRewardsExpense and
 * getRewardsExpenseTech instead work out their values from the service list and other fields on
 * every call. applyDeductionByTransPerTech reads subTotal, srvDeductByAmt and listDeductRanges, so
 * those must be set before it runs; it writes the chosen fee to deduction and splits it onto each
 * Service.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class TechReceiptInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Long receiptId;
	
	private String receiptNo;
	
	private List<Service> services;
	
	private Tech tech;
	
	private Date date;
	
	private Double subTotal = 0d;

	private Double discount = 0d;
	
	private Double discountCust = 0d;
	
	private Double discountExpense = 0d;
	
	private Double pointExpenseTech = 0d;
	
	private Double deduction = 0d;
	
	private Double promotion = 0d;
	
	private Double promoExpense = 0d;
	
	private List<PromotionTechExpense> promotionTechExpenses = new ArrayList<PromotionTechExpense>();
	private String promotionCaption = "";

	private Double cashAmount = 0d;

	private Double tip = 0d;
	
	private Double tar = 0d;

	private Double earning = 0d;

	private Double total = 0d;
	
	// is tip enter case
	private boolean isEnterTip = false;
	
	private boolean mainTech = false;
	
	private double noOfTurn = 0d;
	
	private int noOfGel = 0;
	
	private int noOfMani = 0;

	private double amountDisAcrylic = 0d;
	
	// Unlike the other money fields this starts as null, and getDiscountText unboxes it when
	// comparing with 0 and 100, so it must be set before that method is called.
	private Double discountExpenseTech;
	
	// When true, applyDeductionByTransPerTech takes the fee from the first entry of
	// listDeductRanges whose amount is at least subTotal, so the order of the list decides which
	// fee applies.
	private Boolean srvDeductByAmt = false;
	private List<FeeRange> listDeductRanges = new ArrayList<FeeRange>();
	
	public TechReceiptInfo() {
		// The service list starts empty, so on a new object the loops in getDiscountCust,
		// getRewardsExpense and applyDeductionByTransPerTech run zero times.
		this.services = new ArrayList<Service>();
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

	public Tech getTech() {
		return tech;
	}

	public void setTech(Tech tech) {
		this.tech = tech;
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

	public Double getTip() {
		return tip;
	}

	public void setTip(Double tip) {
		this.tip = tip;
	}
	
	public Double getEarning() {
		return earning;
	}

	public void setEarning(Double earning) {
		this.earning = earning;
	}

	// Computed on each call and never reads the total field, which setTotal fills and only
	// toString shows. Example: earning 100, tar 10, promoExpense 5, discountExpense 3 and a
	// rewards share of 2 give 100 + 10 - 5 - 3 - 2 = 100.
	public Double getTotal() {
		return earning + tar - promoExpense - discountExpense - getRewardsExpenseTech();
	}

	public void setTotal(Double total) {
		this.total = total;
	}	

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public Double getDeduction() {
		return deduction;
	}

	public void setDeduction(Double deduction) {
		this.deduction = deduction;
	}

	public Double getPromoExpense() {
		return promoExpense;
	}

	public void setPromoExpense(Double promoExpense) {
		this.promoExpense = promoExpense;
	}

	public boolean isEnterTip() {
		return isEnterTip;
	}

	public void setEnterTip(boolean isEnterTip) {
		this.isEnterTip = isEnterTip;
	}

	// Sums the discount of every service and does not read the discountCust field set by
	// setDiscountCust; an empty list gives 0.
	public Double getDiscountCust() {
		double discount = 0;
		
		for (Service srv : services) {
			discount = discount + srv.getDiscount();
		}
		
		return discount;
	}

	public void setDiscountCust(Double discountCust) {
		this.discountCust = discountCust;
	}

	public boolean isMainTech() {
		return mainTech;
	}

	public void setMainTech(boolean mainTech) {
		this.mainTech = mainTech;
	}

	public double getNoOfTurn() {
		return noOfTurn;
	}
	
	public void setNoOfTurn(double noOfTurn) {
		this.noOfTurn = noOfTurn;
	}

	@Override
	public String toString() {
		return "TechReceiptInfo{receiptId=" + receiptId
				+ ", receiptNo='" + receiptNo + "', services=" + services
				+ ", tech=" + tech + ", date=" + date + ", subTotal="
				+ subTotal + ", discount=" + discount + ", discountCust=" 
				+ discountCust + ", deduction=" + deduction + ", promoExpense="
				+ promoExpense + ", tip=" + tip + ", earning=" + earning
				+ ", total=" + total + ", isEnterTip=" + isEnterTip
				+ ", mainTech=" + mainTech + ", noOfTurn=" + noOfTurn + "}";
	}
	
	// Does nothing unless srvDeductByAmt is true and a range list is present. With ranges (amount
	// 50, fee 2) and (amount 100, fee 4), a subTotal of 80 skips the first range and takes fee 4;
	// if no range reaches subTotal, deduction keeps its earlier value.
	public void applyDeductionByTransPerTech(){
		
		if (!srvDeductByAmt || listDeductRanges==null)
			return;
		
		//get fee and apply
		for (FeeRange feeRange : listDeductRanges) {
			if (this.subTotal <= feeRange.getAmount()){
				this.deduction = feeRange.getFee();
				break;
			}
		}
		
		// Checked after the lookup but before the split, because the split divides by subTotal; a
		// zero subtotal clears the deduction on the receipt and on every service.
		if (this.subTotal == 0){
			this.deduction = 0d;
			for (Service srv : this.services) {
				srv.setDeduction(0d);
			}
			return;
		}

		if (this.deduction > 0){			
			//split fee by sale price; any rounding excess is taken off the item where the remainder turns negative
			double deductItem = 0;
			double remaining = this.deduction;
			for (Service srv : this.services) {
				// Each service gets deduction × salePrice / subTotal rounded to 2 places: fee 4 on
				// services priced 50 and 30 with subTotal 80 gives 2.5 and 1.5.
				deductItem = FormatUtils.round(this.deduction * srv.getSalePrice() / this.subTotal, 2);
				srv.setDeduction(deductItem);
				remaining = remaining - srv.getDeduction();
				// Example: fee 2 over three services of 10 each gives 0.67 per item; after the
				// third item remaining is -0.01, so that item drops to 0.66 and the parts add up
				// to 2. When rounding leaves a positive remainder instead, no item is changed.
				if (remaining < 0){
					srv.setDeduction(srv.getDeduction() + remaining);
					remaining = 0;
				}
			}			
		}
	}

	public int getNoOfGel() {
		return noOfGel;
	}

	public void setNoOfGel(int noOfGel) {
		this.noOfGel = noOfGel;
	}

	public int getNoOfMani() {
		return noOfMani;
	}

	public void setNoOfMani(int noOfMani) {
		this.noOfMani = noOfMani;
	}

	public Double getPromotion() {
		return promotion;
	}

	public void setPromotion(Double promotion) {
		this.promotion = promotion;
	}

	public List<PromotionTechExpense> getPromotionTechExpenses() {
		return promotionTechExpenses;
	}
	
	// Drops every entry whose promotion id equals that of prom. It removes through the iterator so
	// the list can shrink during the walk, and Objects.equals also counts two null ids as a match.
	public void removePromotions(PromotionTechExpense prom){
		
		Iterator iter = promotionTechExpenses.listIterator();
		while(iter.hasNext()){
			PromotionTechExpense t = (PromotionTechExpense) iter.next();
			if (Objects.equals(t.getPromotion().getId(), prom.getPromotion().getId()))
				iter.remove();
		}
	}

	public String getPromotionCaption() {
		return promotionCaption;
	}

	public void setPromotionCaption(String promotionCaption) {
		this.promotionCaption = promotionCaption;
	}	

	public double getAmountDisAcrylic() {
		return amountDisAcrylic;
	}

	public void setAmountDisAcrylic(double amountDisAcrylic) {
		this.amountDisAcrylic = amountDisAcrylic;
	}	

	public Double getDiscountExpense() {
		return discountExpense;
	}

	public void setDiscountExpense(Double discountExpense) {
		this.discountExpense = discountExpense;
	}

	public Double getTar() {
		return tar;
	}

	public void setTar(Double tar) {
		this.tar = tar;
	}
	
	public Boolean getSrvDeductByAmt() {
		return srvDeductByAmt;
	}

	public void setSrvDeductByAmt(Boolean srvDeductByAmt) {
		this.srvDeductByAmt = srvDeductByAmt;
	}

	public List<FeeRange> getListDeductRanges() {
		return listDeductRanges;
	}

	public void setListDeductRanges(List<FeeRange> listDeductRanges) {
		this.listDeductRanges = listDeductRanges;
	}

	public Double getDiscountExpenseTech() {
		return discountExpenseTech;
	}

	public void setDiscountExpenseTech(Double discountExpenseTech) {
		this.discountExpenseTech = discountExpenseTech;
	}

	public String getDiscountText(){
		// Values 0 and 100 show only the combined discount, the stored discount plus the
		// per-service sum from getDiscountCust. Any other value puts discountExpense first, as "(x
		// | y)".
		if (this.discountExpenseTech == 0d){
			return String.format("(%s)", FormatUtils.df2.format(this.getDiscount().doubleValue() + this.getDiscountCust()));
		}else if (this.discountExpenseTech == 100d){
			return String.format("(%s)", FormatUtils.df2.format(this.getDiscount().doubleValue() + this.getDiscountCust()));
		}else{
			return String.format("(%s | %s)", FormatUtils.df2.format(this.getDiscountExpense()), FormatUtils.df2.format(this.getDiscount().doubleValue() + this.getDiscountCust()));
		}
	}
	
	// Takes pointExpenseTech as a percentage of the summed service rewards expense: 40 with a sum
	// of 10 gives 4.
	public Double getRewardsExpenseTech() {
		return pointExpenseTech * getRewardsExpense() / 100d;
	}

	public void setPointExpenseTech(Double pointExpenseTech) {
		this.pointExpenseTech = FormatUtils.round(pointExpenseTech, 2);
	}

	public Double getPointExpenseTech() {
		return pointExpenseTech;
	}

	public Double getRewardsExpense() {
		Double expense = 0d;
		for (Service srv : getServices()) {
			expense = expense + srv.getRewardsExpense();
		}
		return expense;
	}

	public Double getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(Double cashAmount) {
		this.cashAmount = cashAmount;
	}
	
	
}
