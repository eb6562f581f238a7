/*
 * Holds the money figures for one receipt (totals, fees, waivers and the amount taken by each
 * tender) and derives the total due, total paid and remaining balance from them. Most setters
 * store values as given; setGrandTotal, setDiscount and setDiscountCust round to two places
 * through FormatUtils. getTotalDue adds charges and fees to grandTotal and subtracts a discount
 * computed from discountPercent. getTotalPayment sums the tenders less cash back, and
 * getBalanceDue subtracts the rounded payment from the rounded due plus tip. clearPayments and
 * clearNonBankPayments zero tender amounts; the second keeps the credit and debit card amounts.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.FormatUtils;

import java.io.Serializable;
import java.util.Date;

public class SumReceiptInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public boolean waiveServiceFee = false;
	public boolean waiveProductSaleTax = false;
	public boolean waiveCardProcessingFee = false;
	/**
	 * Read by getTotalDue: when true, cd is left out of the total due even if it is nonzero.
	 */
	public boolean waiveCd = false;
	
	private Long receiptId;

	private String receiptNo;
	private Date date;
	private Double subTotal = 0.0;
	private Double grandTotal = 0.0;
	/**
	 * Whole-number percent: getDiscount divides it by 100, so a value of 10 takes ten percent off
	 * grandTotal.
	 */
	private double discountPercent;
	/**
	 * Stored rounded by setDiscount and printed by toString, but getDiscount does not read it and
	 * computes its result from discountPercent instead.
	 */
	private Double discount = 0.0;
	private Double discountCust = 0.0;
	private Double extraCharge = 0.0;
	private Double giftcardSales = 0.0;
	private Double taxAndFee = 0.0;
	private String taxAndFeeName = "";

	private Double serviceFeeRate = 0.0;
	private Double extraChargeTaxRate = 0.0;
	private Double cardPaymentFeeRate = 0.0;

	private Double serviceFee = 0.0;
	private Double extraChargeTax = 0.0;
	private Double cardPaymentFee = 0.0;

	/**
	 * Added to the total due unless waiveCd is set; setCd stores it unrounded.
	 */
	private double cd = 0;
	
	private double convenientFee = 0;
	
	/**
	 * Subtracted from both getTotalPayment and getTotalPaymentUI, so it lowers what counts as
	 * paid.
	 */
	private double cashBack = 0;
	
	private Double promotion = 0.0;
	
	private Double cashRebate = 0.0;
	private Double cash = 0.0;
	private Double creditCard = 0.0;
	private Double giftCard = 0.0;
	private Double debitCard = 0.0;
	private Double check = 0.0;
	private Double otherPayment = 0.0;
	/**
	 * The numbered other-payment slots are summed by getOtherPayment and compared against
	 * otherPayment rather than added to it.
	 */
	private Double otherPayment1= 0.0;
	private Double otherPayment2= 0.0;
	private Double otherPayment3= 0.0;
	private Double otherPayment4= 0.0;
	private Double otherPayment5 = 0.0;
	private Double redeemedAmt = 0.0;
	
	private Double tip = 0.0;
	private Double change = 0.0;
	private Double total = 0.0;

	private boolean enterTip;
	
	/**
	 * Only stored and returned; none of the totals in this class read it.
	 */
	private GiftCardPaymentTransaction giftCardPaymentTransaction;
	private int redeemedPoint;

	public int getRedeemedPoint() {
		return redeemedPoint;
	}

	public void setRedeemedPoint(int redeemedPoint) {
		this.redeemedPoint = redeemedPoint;
	}

	public SumReceiptInfo() {
	}

	public Double getRedeemedAmt() {
		return redeemedAmt;
	}

	public void setRedeemedAmt(Double redeemedAmt) {
		this.redeemedAmt = redeemedAmt;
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

	/**
	 * Ignores the stored discount field. Example: grandTotal 50.0 and discountPercent 10 give 50.0
	 * * 0.1 = 5.0; a grandTotal of 0 skips the multiply and returns 0.
	 */
	public Double getDiscount() {
		double d = 0;
		if (grandTotal != 0) {
			double percent = discountPercent / 100d;
			d = grandTotal * percent;
		}
		return d;
	}

	public void setDiscount(Double discount) {
		this.discount = FormatUtils.round(discount, 2);
	}
	

	/**
	 * Each Double field is unboxed here, so all of them must be non-null. Example: grandTotal 50,
	 * a 10% discount of 5 and serviceFee 2, with cd 1.5 and waiveCd false, give 50 - 5 + 2 + 1.5 =
	 * 48.5.
	 */
	public Double getTotalDue() {
		return grandTotal + extraCharge - getDiscount() + giftcardSales + serviceFee + extraChargeTax + cardPaymentFee + convenientFee + (waiveCd ? 0 : cd);
	}

	public double getBalanceDue() {
		// Each side is rounded to two places before the subtraction. Example: a payment of 40.004
		// rounds to 40.0, and a due of 48.5 plus a tip of 5 is 53.5, giving 13.5. A negative
		// result means more was paid than is due.
		return -FormatUtils.round(getTotalPayment(),2) + FormatUtils.round(getTotalDue() + getTip(),2);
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

	public Double getCreditCard() {
		return creditCard;
	}
	public Double getCardPayment(){
		// Both card kinds together; getTotalPaymentUI uses this sum, while getTotalPayment adds
		// the two getters separately to the same effect.
		return getCreditCard() + debitCard;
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
		// Returns the larger of the single otherPayment and the sum of the five slots, not both.
		// Example: otherPayment 20 with slots 5 and 10 gives 20; with slots summing to 25 it gives
		// 25.
		return (otherPayment > (otherPayment1 + otherPayment2 + otherPayment3 + otherPayment4 + otherPayment5)) ? otherPayment : (otherPayment1 + otherPayment2 + otherPayment3 + otherPayment4 + otherPayment5);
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

	public void setTotal(Double total) {
		this.total = total;
	}

	public Double getDiscountCust() {
		return discountCust;
	}

	public void setDiscountCust(Double discountCust) {
		this.discountCust = FormatUtils.round(discountCust, 2);
	}

	/**
	 * Resets every tender amount, the cash rebate and the redeemed points. Tip, cashBack, change
	 * and all fees are left as they are.
	 */
	public void clearPayments() {
		redeemedAmt = 0.0;
		otherPayment = 0.0;
		check = 0.0;
		giftCard = 0.0;
		debitCard = 0.0;
		creditCard = 0.0;
		cash = 0.0;
		cashRebate = 0.0;
		redeemedPoint = 0;
		
		otherPayment5 = 0.0;
		otherPayment4 = 0.0;
		otherPayment3 = 0.0;
		otherPayment2 = 0.0;
		otherPayment1 = 0.0;
	}
	
	/**
	 * Same as clearPayments except creditCard and debitCard keep their values.
	 */
	public void clearNonBankPayments() {
		redeemedAmt = 0.0;
		otherPayment = 0.0;
		check = 0.0;
		giftCard = 0.0;
		cash = 0.0;
		cashRebate = 0.0;
		redeemedPoint = 0;
		otherPayment5 = 0.0;
		otherPayment4 = 0.0;
		otherPayment3 = 0.0;
		otherPayment2 = 0.0;
		otherPayment1 = 0.0;
	}
	
	public Double getNonCardPayments() {
		// Includes cashRebate and does not subtract cashBack, unlike the two total-payment
		// methods.
		return cash + giftCard + check + getOtherPayment() + redeemedAmt + cashRebate;
	}
	
	public Double getTotalPaymentUI() {
		// Differs from getTotalPayment only by leaving out cashRebate; getBalanceDue uses
		// getTotalPayment, not this.
		Double res = cash + getCardPayment() + giftCard + check + getOtherPayment() + redeemedAmt - cashBack;
		return res;
	}
	
	public Double getTotalPayment() {
		// The payment figure getBalanceDue relies on: every tender plus cashRebate, minus
		// cashBack.
		Double res = cash + getCreditCard() + getDebitCard() + giftCard + check + getOtherPayment() + redeemedAmt + cashRebate - cashBack;
		return res;
	}

	public Double getGrandTotal() {
		return grandTotal;
	}

	public void setGrandTotal(Double grandTotal) {
		// Rounded on the way in, so getDiscount and getTotalDue always work from the two-place
		// value.
		this.grandTotal = FormatUtils.round(grandTotal, 2);
	}

	public Double getExtraCharge() {
		return extraCharge;
	}

	public void setExtraCharge(Double extraCharge) {
		this.extraCharge = extraCharge;
	}

	public double getDiscountPercent() {
		return discountPercent;
	}

	public void setDiscountPercent(double discountPercent) {
		this.discountPercent = discountPercent;
	}

	public Double getChange() {
		return change;
	}

	public void setChange(Double change) {
		this.change = change;
	}

	public boolean isEnterTip() {
		return enterTip;
	}

	public void setEnterTip(boolean enterTip) {
		this.enterTip = enterTip;
	}

	public Double getTaxAndFee() {
		return taxAndFee;
	}

	public void setTaxAndFee(Double taxAndFee) {
		this.taxAndFee = taxAndFee;
	}

	public String getTaxAndFeeName() {
		return taxAndFeeName;
	}

	public void setTaxAndFeeName(String taxAndFeeName) {
		this.taxAndFeeName = taxAndFeeName;
	}

	@Override
	public String toString() {
		// totalDue and totalPayment are printed as the fixed literal 0.0 rather than through their
		// getters, and the numbered other-payment slots are not shown.
		return "SumReceiptInfo{" + "receiptId=" + receiptId + ", receiptNo='" + receiptNo + '\'' + ", date=" + date
				+ ", subTotal=" + subTotal + ", grandTotal=" + grandTotal + ", discountPercent=" + discountPercent
				+ ", discount=" + discount + ", discountCust=" + discountCust + ", extraCharge=" + extraCharge
				+ ", taxAndFee=" + taxAndFee + ", taxAndFeeName='" + taxAndFeeName + '\'' + ", totalDue=" + 0.0
				+ ", totalPayment=" + 0.0 + ", promotion=" + promotion + ", cash=" + cash + ", creditCard=" + creditCard
				+ ", giftCard=" + giftCard + ", debitCard=" + debitCard + ", check=" + check + ", otherPayment="
				+ otherPayment + ", tip=" + tip + ", enterTip=" + enterTip + ", change=" + change + ", total=" + total
				+ '}';
	}

	public Double getGiftcardSales() {
		return giftcardSales;
	}

	public void setGiftcardSales(Double giftcardSales) {
		this.giftcardSales = giftcardSales;
	}

	public GiftCardPaymentTransaction getGiftCardPaymentTransaction() {
		return giftCardPaymentTransaction;
	}

	public void setGiftCardPaymentTransaction(GiftCardPaymentTransaction giftCardPaymentTransaction) {
		this.giftCardPaymentTransaction = giftCardPaymentTransaction;
	}

	public Double getServiceFeeRate() {
		return serviceFeeRate;
	}

	public void setServiceFeeRate(Double serviceFeeRate) {
		this.serviceFeeRate = serviceFeeRate;
	}

	public Double getExtraChargeTaxRate() {
		return extraChargeTaxRate;
	}

	public void setExtraChargeTaxRate(Double extraChargeTaxRate) {
		this.extraChargeTaxRate = extraChargeTaxRate;
	}

	public Double getCardPaymentFeeRate() {
		return cardPaymentFeeRate;
	}

	public void setCardPaymentFeeRate(Double cardPaymentFeeRate) {
		this.cardPaymentFeeRate = cardPaymentFeeRate;
	}

	public Double getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(Double serviceFee) {
		this.serviceFee = serviceFee;
	}

	public Double getExtraChargeTax() {
		return extraChargeTax;
	}

	public void setExtraChargeTax(Double extraChargeTax) {
		this.extraChargeTax = extraChargeTax;
	}

	public Double getCardPaymentFee() {
		return cardPaymentFee;
	}

	public void setCardPaymentFee(Double cardPaymentFee) {
		this.cardPaymentFee = cardPaymentFee;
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

	public Double getConvenientFee() {
		return convenientFee;
	}

	public double getCd() {
		return cd;
	}

	/**
	 * Stored as given with no rounding; its effect on the total depends on waiveCd.
	 */
	public void setCd(double cd) {
		this.cd = cd;
	}

	/**
	 * Added to the total due in getTotalDue with no waiver flag to remove it.
	 */
	public void setConvenientFee(double convenientFee) {
		this.convenientFee = convenientFee;
	}

	public double getCashBack() {
		return cashBack;
	}

	/**
	 * Kept through clearPayments and clearNonBankPayments, so it must be reset separately when
	 * tenders are re-entered.
	 */
	public void setCashBack(double cashBack) {
		this.cashBack = cashBack;
	}

}
