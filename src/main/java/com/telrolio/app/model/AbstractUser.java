/*
 * Holds a user's gift-card purchase figures and payment details as a Serializable bean with plain
 * get/set pairs. No method computes or checks one value against another, so purchase, amount due,
 * discount, bonus and balance are kept only as callers give them.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

public class AbstractUser implements Serializable {
	/**
	 * Numeric fields start at 0 and text fields at an empty string, so a new object reads as
	 * having no gift-card activity rather than holding nulls.
	 */
	private boolean giftCardBuyer = false;
	private double giftCardPurchase = 0;
	private double giftCardPmtDue = 0;
	private double giftCardDiscount = 0;
	private double giftCardBonus = 0;
	private double giftCardBalance = 0;
	private String giftCardRemarks = "";
	private String giftCardCode = "";
	/**
	 * Unlike the other fields, this stays null until it is set, so callers must check it before
	 * comparing dates.
	 */
	private Date giftCardExpiredDate;
	/**
	 * Stored as free text; nothing here limits paymentType or cardDigit to a set of values or a
	 * length.
	 */
	private String paymentType = "";
	private String cardDigit = "";

	public boolean isGiftCardBuyer() {
		return giftCardBuyer;
	}

	public void setGiftCardBuyer(boolean giftCardBuyer) {
		this.giftCardBuyer = giftCardBuyer;
	}

	public double getGiftCardBalance() {
		return giftCardBalance;
	}

	public void setGiftCardBalance(double giftCardBalance) {
		this.giftCardBalance = giftCardBalance;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getCardDigit() {
		return cardDigit;
	}

	public void setCardDigit(String cardDigit) {
		this.cardDigit = cardDigit;
	}

	public double getGiftCardPurchase() {
		return giftCardPurchase;
	}

	public void setGiftCardPurchase(double giftCardPurchase) {
		this.giftCardPurchase = giftCardPurchase;
	}

	public double getGiftCardBonus() {
		return giftCardBonus;
	}

	public void setGiftCardBonus(double giftCardBonus) {
		this.giftCardBonus = giftCardBonus;
	}

	public String getGiftCardRemarks() {
		return giftCardRemarks;
	}

	public void setGiftCardRemarks(String giftCardRemarks) {
		this.giftCardRemarks = giftCardRemarks;
	}

	public String getGiftCardCode() {
		return giftCardCode;
	}

	public void setGiftCardCode(String giftCardCode) {
		this.giftCardCode = giftCardCode;
	}

	public Date getGiftCardExpiredDate() {
		return giftCardExpiredDate;
	}

	public void setGiftCardExpiredDate(Date giftCardExpiredDate) {
		this.giftCardExpiredDate = giftCardExpiredDate;
	}

	public double getGiftCardPmtDue() {
		return giftCardPmtDue;
	}

	public void setGiftCardPmtDue(double giftCardPmtDue) {
		this.giftCardPmtDue = giftCardPmtDue;
	}

	public double getGiftCardDiscount() {
		return giftCardDiscount;
	}

	public void setGiftCardDiscount(double giftCardDiscount) {
		this.giftCardDiscount = giftCardDiscount;
	}
	
}
