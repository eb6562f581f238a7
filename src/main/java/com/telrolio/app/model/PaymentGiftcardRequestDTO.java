/*
 * Plain request holder for what a gift card payment needs: labels for credit, debit and check
 * payment, the buyer and the recipients as GiftCard records, a receipt summary, general settings,
 * and a contact phone and emails. It only stores and returns values; every field starts null and
 * nothing is checked or copied. Unlike the other models here, it does not implement Serializable.
 */
package com.telrolio.app.model;

import java.util.List;

public class PaymentGiftcardRequestDTO {

	private String textCreditCardName;
	private String textDebitCardName;
	private String textCheckName;
	/**
	 * The recipient list is held by reference and stays null until set, so readers must handle
	 * null.
	 */
	private List<GiftCard> custRecipients;
	private SumGiftCardReceiptInfo summaryReceiptInfo;
	private GeneralSetting generalSetting;
	private GiftCard buyer;
	private String phone;
	/**
	 * Email contact data is a single String, not a list, so any splitting is left to the code that
	 * reads it.
	 */
	private String emails;
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmails() {
		return emails;
	}
	public void setEmails(String emails) {
		this.emails = emails;
	}
	public String getTextCreditCardName() {
		return textCreditCardName;
	}
	public void setTextCreditCardName(String textCreditCardName) {
		this.textCreditCardName = textCreditCardName;
	}
	public String getTextDebitCardName() {
		return textDebitCardName;
	}
	public void setTextDebitCardName(String textDebitCardName) {
		this.textDebitCardName = textDebitCardName;
	}
	public String getTextCheckName() {
		return textCheckName;
	}
	public void setTextCheckName(String textCheckName) {
		this.textCheckName = textCheckName;
	}
	public List<GiftCard> getCustRecipients() {
		return custRecipients;
	}
	public void setCustRecipients(List<GiftCard> custRecipients) {
		this.custRecipients = custRecipients;
	}
	public SumGiftCardReceiptInfo getSummaryReceiptInfo() {
		return summaryReceiptInfo;
	}
	public void setSummaryReceiptInfo(SumGiftCardReceiptInfo summaryReceiptInfo) {
		this.summaryReceiptInfo = summaryReceiptInfo;
	}
	public GeneralSetting getGeneralSetting() {
		return generalSetting;
	}
	public void setGeneralSetting(GeneralSetting generaSetting) {
		this.generalSetting = generaSetting;
	}
	public GiftCard getBuyer() {
		return buyer;
	}
	public void setBuyer(GiftCard buyer) {
		this.buyer = buyer;
	}
	
	
}
