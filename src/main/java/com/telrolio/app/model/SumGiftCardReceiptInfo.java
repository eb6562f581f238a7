/*
 * Holds the amounts for one receipt's totals and tenders and derives what is due, paid and left to
 * pay. Most fields are boxed Doubles that start at 0.0, and the getters that add fields together
 * unbox them. Storing null through a setter therefore makes those getters throw a
 * NullPointerException. getTotalDue adds fees onto the stored due amount, getTotalPayment sums the
 * tender fields, and getBalanceDue subtracts one from the other after rounding. The stored
 * totalPayment field is never read back by these getters.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.FormatUtils;

import java.io.Serializable;
import java.util.Date;

public class SumGiftCardReceiptInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long receiptId;
	private String receiptNo;
	private Date date;
	private Double subTotal = 0.0;
	private Double grandTotal = 0.0;
	/**
	 * These three are primitive doubles, so they are 0.0 by default and cannot be null, unlike the
	 * boxed amounts.
	 */
	private double discountPercent;
	private Double discount = 0.0;
	private Double discountCust = 0.0;
	private Double extraCharge = 0.0;
	private Double totalDue = 0.0;
	private Double totalPayment = 0.0;
	private Double promotion = 0.0;
	private Double cash = 0.0;
	private Double cashRebate = 0.0;
	private double cd = 0.0;
	private double convenientFee = 0.0;
	private Double creditCard = 0.0;
	private Double giftCard = 0.0;
	private Double debitCard = 0.0;
	private Double check = 0.0;
	private Double otherPayment = 0.0;
	private Double otherPayment1 = 0.0;
	private Double otherPayment2 = 0.0;
	private Double otherPayment3 = 0.0;
	private Double otherPayment4 = 0.0;
	private Double otherPayment5 = 0.0;
	private Double tip = 0.0;
	private Double total = 0.0;
	private Double change = 0.0;
	private Double cardPaymentFeeRate = 0.0;
	private Double cardPaymentFee = 0.0;
	/**
	 * Public flags. In this class, only waiveCd is read, by getTotalDue.
	 */
	public boolean waiveCd = false;
	public boolean waiveCardProcessingFee = false;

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

	public Double getGrandTotal() {
		return grandTotal;
	}

	public void setGrandTotal(Double grandTotal) {
		this.grandTotal = grandTotal;
	}

	public double getDiscountPercent() {
		return discountPercent;
	}

	public void setDiscountPercent(double discountPercent) {
		this.discountPercent = discountPercent;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public Double getDiscountCust() {
		return discountCust;
	}

	public void setDiscountCust(Double discountCust) {
		this.discountCust = discountCust;
	}

	public Double getExtraCharge() {
		return extraCharge;
	}

	public void setExtraCharge(Double extraCharge) {
		this.extraCharge = extraCharge;
	}

	public Double getTotalDue() {
		// waiveCd drops cd from the amount due but leaves the field itself unchanged.
		double cd2 = waiveCd ? 0 : cd;
		// The card payment fee and the convenience fee are always added on top of the stored
		// totalDue. For example, totalDue 50, cardPaymentFee 1.5, convenientFee 0 and cd 2 give
		// 53.5, or 51.5 with waiveCd set.
		return totalDue + cardPaymentFee + convenientFee + cd2;
	}

	public void setTotalDue(Double totalDue) {
		this.totalDue = totalDue;
	}

	/**
	 * Unlike getTotalPayment, this leaves out cashRebate. For example, cash 20, credit 30 and
	 * cashRebate 5 give 50 here but 55 from getTotalPayment.
	 */
	public Double getTotalPaymentUI() {
		return cash + getCardPayment() + giftCard + check + otherPayment;
	}

	/**
	 * Computed from the tender fields on every call, so the value passed to setTotalPayment is
	 * ignored. The otherPayment1 to otherPayment5 fields and tip are not included.
	 */
	public Double getTotalPayment() {
		return cashRebate + cash + creditCard + debitCard + giftCard + check + otherPayment;
	}

	public void setTotalPayment(Double totalPayment) {
		this.totalPayment = totalPayment;
	}

	public Double getPromotion() {
		return promotion;
	}

	public void setPromotion(Double promotion) {
		this.promotion = promotion;
	}

	public Double getCash() {
		return cash;
	}

	public void setCash(Double cash) {
		this.cash = cash;
	}

	/**
	 * Credit plus debit. Together with getNonCardPayments it adds up to exactly the same fields as
	 * getTotalPayment.
	 */
	public Double getCardPayment() {
		return getCreditCard() + debitCard;
	}

	public Double getNonCardPayments() {
		return cash + giftCard + check + getOtherPayment() + cashRebate;
	}

	public Double getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(Double creditCard) {
		this.creditCard = creditCard;
	}

	public Double getGiftCard() {
		return giftCard;
	}

	public void setGiftCard(Double giftCard) {
		this.giftCard = giftCard;
	}

	public Double getDebitCard() {
		return debitCard;
	}

	public void setDebitCard(Double debitCard) {
		this.debitCard = debitCard;
	}

	public Double getCheck() {
		return check;
	}

	public void setCheck(Double check) {
		this.check = check;
	}

	public Double getOtherPayment() {
		return otherPayment;
	}

	public void setOtherPayment(Double otherPayment) {
		this.otherPayment = otherPayment;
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

	/**
	 * Zeroes every tender, cashRebate and the numbered other payments. Tip, totals, fees and cd
	 * are kept.
	 */
	public void clearPayments() {
		this.otherPayment = 0.0;
		this.check = 0.0;
		this.giftCard = 0.0;
		this.debitCard = 0.0;
		this.creditCard = 0.0;
		this.cash = 0.0;
		this.cashRebate = 0.0;
		
		this.otherPayment5 = 0.0;
		this.otherPayment4 = 0.0;
		this.otherPayment3 = 0.0;
		this.otherPayment2 = 0.0;
		this.otherPayment1 = 0.0;
	}

	/**
	 * Same as clearPayments except that creditCard and debitCard are kept. This lets card amounts
	 * survive while the other tenders are reset.
	 */
	public void clearNonBankPayments() {
		this.otherPayment = 0.0;
		this.check = 0.0;
		this.giftCard = 0.0;
		this.cash = 0.0;
		this.cashRebate = 0.0;
		
		this.otherPayment5 = 0.0;
		this.otherPayment4 = 0.0;
		this.otherPayment3 = 0.0;
		this.otherPayment2 = 0.0;
		this.otherPayment1 = 0.0;
	}

	@Override
	public String toString() {
		// Prints the stored totalDue and totalPayment fields, not the computed getters.
		// cashRebate, cd, fees, change and the numbered other payments are left out.
		return "SumGiftCardReceiptInfo{" +
				"receiptId=" + receiptId +
				", receiptNo='" + receiptNo + '\'' +
				", date=" + date +
				", subTotal=" + subTotal +
				", grandTotal=" + grandTotal +
				", discountPercent=" + discountPercent +
				", discount=" + discount +
				", discountCust=" + discountCust +
				", extraCharge=" + extraCharge +
				", totalDue=" + totalDue +
				", totalPayment=" + totalPayment +
				", promotion=" + promotion +
				", cash=" + cash +
				", creditCard=" + creditCard +
				", giftCard=" + giftCard +
				", debitCard=" + debitCard +
				", check=" + check +
				", otherPayment=" + otherPayment +
				", tip=" + tip +
				", total=" + total +
				'}';
	}

	public Double getChange() {
		return change;
	}

	public void setChange(Double change) {
		this.change = change;
	}

	public Double getOtherPayment1() {
		return otherPayment1;
	}

	public void setOtherPayment1(Double otherPayment1) {
		this.otherPayment1 = otherPayment1;
	}

	public Double getOtherPayment2() {
		return otherPayment2;
	}

	public void setOtherPayment2(Double otherPayment2) {
		this.otherPayment2 = otherPayment2;
	}

	public Double getOtherPayment3() {
		return otherPayment3;
	}

	public void setOtherPayment3(Double otherPayment3) {
		this.otherPayment3 = otherPayment3;
	}

	public Double getOtherPayment4() {
		return otherPayment4;
	}

	public void setOtherPayment4(Double otherPayment4) {
		this.otherPayment4 = otherPayment4;
	}

	public Double getOtherPayment5() {
		return otherPayment5;
	}

	public void setOtherPayment5(Double otherPayment5) {
		this.otherPayment5 = otherPayment5;
	}

	public Double getCashRebate() {
		return cashRebate;
	}

	public void setCashRebate(Double cashRebate) {
		this.cashRebate = cashRebate;
	}
	
	public double getBalanceDue() {
		// Rounds the payment total and (due plus tip) separately with FormatUtils.round to 2
		// places, then subtracts. A negative result means the payments exceed what is owed. For
		// example, due 53.5 and tip 5 against payments of 60 give 58.5 − 60 = −1.5.
		return -FormatUtils.round(getTotalPayment(), 2) + FormatUtils.round((getTotalDue() + getTip()), 2);
	}

	public double getConvenientFee() {
		return convenientFee;
	}

	public void setConvenientFee(double convenientFee) {
		this.convenientFee = convenientFee;
	}

	public Double getCardPaymentFee() {
		return cardPaymentFee;
	}

	public void setCardPaymentFee(Double cardPaymentFee) {
		this.cardPaymentFee = cardPaymentFee;
	}

	public Double getCardPaymentFeeRate() {
		return cardPaymentFeeRate;
	}

	public void setCardPaymentFeeRate(Double cardPaymentFeeRate) {
		this.cardPaymentFeeRate = cardPaymentFeeRate;
	}

	public double getCd() {
		return cd;
	}

	public void setCd(double cd) {
		this.cd = cd;
	}
}
