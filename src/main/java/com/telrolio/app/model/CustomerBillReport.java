/*
 * Carries report totals for one customer: bill amounts and payment-kind sums held as fields, plus
 * a list of per-bill detail rows. The point and money totals are not stored. They are summed from
 * those detail rows on each call, so they follow any change to the list.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerBillReport  implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Each sum starts at 0, so an unfilled report reads as zero rather than null.
	 */
	private Double subTotalSum = 0d;
	private Double totalSum = 0d;
	private Double discountSum = 0d;
	private Double promotionSum = 0d;
	private Double tipSum = 0d;
	private Double paymentSum = 0d;
	private Double cashSum = 0d;
	private Double creditSum = 0d;
	private Double debitSum = 0d;
	private Double checkSum = 0d;
	private Double othersSum = 0d;
	private Double redeemAmtSum = 0d;
	private Double giftcardSum = 0d;
	private Customer customer;
	private List<CustomerBillReportDetail> customerBillDetails;

	public CustomerBillReport() {
		// Starts empty, so the summing getters return 0 on a fresh report; after
		// setCustomerBillDetails(null) they would throw.
		this.customerBillDetails = new ArrayList<CustomerBillReportDetail> ();
	}
	
	public Double getRedeemAmtSum() {
		return redeemAmtSum;
	}

	public void setRedeemAmtSum(Double redeemAmtSum) {
		this.redeemAmtSum = redeemAmtSum;
	}

	public Double getSubTotalSum() {
		return subTotalSum;
	}
	public void setSubTotalSum(Double subTotalSum) {
		this.subTotalSum = subTotalSum;
	}
	public Double getTotalSum() {
		return totalSum;
	}
	public void setTotalSum(Double totalSum) {
		this.totalSum = totalSum;
	}
	public Double getDiscountSum() {
		return discountSum;
	}
	public void setDiscountSum(Double discountSum) {
		this.discountSum = discountSum;
	}
	public Double getPromotionSum() {
		return promotionSum;
	}
	public void setPromotionSum(Double promotionSum) {
		this.promotionSum = promotionSum;
	}
	public Double getTipSum() {
		return tipSum;
	}
	public void setTipSum(Double tipSum) {
		this.tipSum = tipSum;
	}
	public Double getPaymentSum() {
		return paymentSum;
	}
	public void setPaymentSum(Double paymentSum) {
		this.paymentSum = paymentSum;
	}
	public Double getCashSum() {
		return cashSum;
	}
	public void setCashSum(Double cashSum) {
		this.cashSum = cashSum;
	}
	public Double getCreditSum() {
		return creditSum;
	}
	public void setCreditSum(Double creditSum) {
		this.creditSum = creditSum;
	}
	public Double getDebitSum() {
		return debitSum;
	}
	public void setDebitSum(Double debitSum) {
		this.debitSum = debitSum;
	}
	public Double getCheckSum() {
		return checkSum;
	}
	public void setCheckSum(Double checkSum) {
		this.checkSum = checkSum;
	}
	public Double getOthersSum() {
		return othersSum;
	}
	public void setOthersSum(Double othersSum) {
		this.othersSum = othersSum;
	}

	public Double getGiftcardSum() {
		return giftcardSum;
	}

	public void setGiftcardSum(Double giftcardSum) {
		this.giftcardSum = giftcardSum;
	}

	public List<CustomerBillReportDetail> getCustomerBillDetails() {
		return customerBillDetails;
	}

	public void setCustomerBillDetails(
			List<CustomerBillReportDetail> customerBillDetails) {
		this.customerBillDetails = customerBillDetails;
	}

	public Customer getCustomer() {
		return customer;
	}

	/**
	 * Returns this so the call can be chained.
	 */
	public CustomerBillReport setCustomer(Customer customer) {
		this.customer = customer;
		return this;
	}

	@Override
	public String toString() {
		return "CustomerBillReport{subTotalSum=" + subTotalSum
				+ ", totalSum=" + totalSum + ", discountSum=" + discountSum
				+ ", promotionSum=" + promotionSum + ", tipSum=" + tipSum
				+ ", paymentSum=" + paymentSum + ", cashSum=" + cashSum
				+ ", creditSum=" + creditSum + ", debitSum=" + debitSum
				+ ", checkSum=" + checkSum + ", othersSum=" + othersSum
				+ ", giftcardSum=" + giftcardSum
				+ ", customer=" + customer
				+ ", customerBillDetails=" + customerBillDetails + "}";
	}

	public int getPointEarnedSum() {
		int totalPointEarned = 0;
		// Example: detail rows earning 10 and 5 points give 15; with no rows the result is 0.
		for (CustomerBillReportDetail detail: customerBillDetails) {
			totalPointEarned += detail.getPointEarned();
		}
		return totalPointEarned;
	} 
	
	public double getMoneyEarnedSum() {
		double totalMoneyEarned = 0;
		// The same loop for money, e.g. 2.5 and 1.0 give 3.5, accumulated in a primitive double.
		for (CustomerBillReportDetail detail: customerBillDetails) {
			totalMoneyEarned += detail.getMoneyEarned();
		}
		return totalMoneyEarned;
	}
}
