/*
 * Bundles customer receipt lines, a summary receipt, general settings, labels for debit card,
 * credit card and check payments, extra charge details, an email string, a phone number and card
 * transactions, with nothing computed or checked.
 */
package com.telrolio.app.model;

import java.util.ArrayList;
import java.util.List;

public class PaymentRequestDTO {
	/**
	 * Held as one string; nothing here splits or validates it.
	 */
	private String emails;
	
	/**
	 * Setter for a public field that has no getter, so readers use multiTransactions directly; it
	 * keeps the caller's list, null included.
	 */
	public void setMultiTransactions(List<DataCapTransactionDTO> multiTransactions) {
		this.multiTransactions = multiTransactions;
	}

	/**
	 * Starts as an empty list, unlike the null default of the same field in PaymentRequest.
	 */
	public List<DataCapTransactionDTO> multiTransactions = new ArrayList<DataCapTransactionDTO>();
	
	private List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<CustomerReceiptInfo>();
	private SumReceiptInfo summaryReceiptInfo;
	private GeneralSetting generalSetting;
	private String textDebitCardName;
	private String textCreditCardName;
	private String textCheckName;
	
	private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<ExtraChargeDetail>();
	private String phone;
	
	public String getEmails() {
		return emails;
	}
	public void setEmails(String emails) {
		this.emails = emails;
	}
	public List<CustomerReceiptInfo> getCustomerReceiptInfos() {
		return customerReceiptInfos;
	}
	public void setCustomerReceiptInfos(
			List<CustomerReceiptInfo> customerReceiptInfos) {
		this.customerReceiptInfos = customerReceiptInfos;
	}
	public SumReceiptInfo getSummaryReceiptInfo() {
		return summaryReceiptInfo;
	}
	public void setSummaryReceiptInfo(SumReceiptInfo summaryReceiptInfo) {
		this.summaryReceiptInfo = summaryReceiptInfo;
	}
	public GeneralSetting getGeneralSetting() {
		return generalSetting;
	}
	public void setGeneralSetting(GeneralSetting generalSetting) {
		this.generalSetting = generalSetting;
	}
	public String getTextDebitCardName() {
		return textDebitCardName;
	}
	public void setTextDebitCardName(String textDebitCardName) {
		this.textDebitCardName = textDebitCardName;
	}
	public String getTextCreditCardName() {
		return textCreditCardName;
	}
	public void setTextCreditCardName(String textCreditCardName) {
		this.textCreditCardName = textCreditCardName;
	}
	public String getTextCheckName() {
		return textCheckName;
	}
	public void setTextCheckName(String textCheckName) {
		this.textCheckName = textCheckName;
	}
	
	public void setExtraChargeDetails(List<ExtraChargeDetail> extraChargeDetails) {
		this.extraChargeDetails = extraChargeDetails;
	}
	public List<ExtraChargeDetail> getExtraChargeDetails() {
		return extraChargeDetails;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
