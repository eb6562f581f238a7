/*
 * Carries the payment details a salon submits: card fields, bank account fields, a billing
 * address, and for an SMS package or receipt paper the package id, amount, quatity and fees. The
 * class only stores values. Nothing in it checks which group of fields matches paymentType or
 * transactionType. transactionType, amount, quatity and taxesAndShippingFee can be set but not
 * read back here.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.PaymentTransactionType;
import com.telrolio.app.enumuration.TransactionType;
import java.io.Serializable;

/**
 * A salon's payment profile (card or checking account) and what it pays for: an SMS package or receipt paper.
 */
public class PaymentInfoDTO implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances compatible across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long salonId;
    /**
     * paymentType and transactionType are enums, so only their declared constants or null can be
     * stored.
     */
    private PaymentTransactionType paymentType;
    private TransactionType transactionType;
    /**
     * card, month, year and csv are Strings, so a month such as "07" keeps its leading zero.
     */
    private String card;
    private String month;
    private String year;
    private String csv;
    /**
     * The name and billing address fields are free text with no format checks here.
     */
    private String nameOnCard;
    private String billingAddress;
    private String billingCity;
    private String billingState;
    private String billingZipCode;
    /**
     * accountNo and routingNo are Strings, so leading zeros survive where a number type would drop
     * them.
     */
    private String nameOnAccount;
    private String accountNo;
    private String bankName;
    private String routingNo;
    /**
     * recurringPayment and saveForFuture have no initializer, so they are null rather than false
     * until set.
     */
    private Boolean recurringPayment;
    private Boolean saveForFuture;
    /**
     * smsPackageId stays null unless it is set.
     */
    private Long smsPackageId;
    /**
     * amount, quatity and taxesAndShippingFee have setters only, so they can be filled in but not
     * read back through this class.
     */
    private Double amount;
    /**
     * quatity is a boxed Integer and is null until set.
     */
    private Integer quatity;
    private Double taxesAndShippingFee;

    public Long getSalonId() {
        return salonId;
    }

    public void setSalonId(Long salonId) {
        this.salonId = salonId;
    }

    public PaymentTransactionType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentTransactionType paymentType) {
        this.paymentType = paymentType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCsv() {
        return csv;
    }

    public void setCsv(String csv) {
        this.csv = csv;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getBillingState() {
        return billingState;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    public String getBillingZipCode() {
        return billingZipCode;
    }

    public void setBillingZipCode(String billingZipCode) {
        this.billingZipCode = billingZipCode;
    }

    public String getNameOnAccount() {
        return nameOnAccount;
    }

    public void setNameOnAccount(String nameOnAccount) {
        this.nameOnAccount = nameOnAccount;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getRoutingNo() {
        return routingNo;
    }

    public void setRoutingNo(String routingNo) {
        this.routingNo = routingNo;
    }

    public Boolean getRecurringPayment() {
        return recurringPayment;
    }

    public void setRecurringPayment(Boolean recurringPayment) {
        this.recurringPayment = recurringPayment;
    }

    public Boolean getSaveForFuture() {
        return saveForFuture;
    }

    public void setSaveForFuture(Boolean saveForFuture) {
        this.saveForFuture = saveForFuture;
    }

    public Long getSmsPackageId() {
        return smsPackageId;
    }

    public void setSmsPackageId(Long smsPackageId) {
        this.smsPackageId = smsPackageId;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setQuatity(Integer quatity) {
        this.quatity = quatity;
    }

    public void setTaxesAndShippingFee(Double taxesAndShippingFee) {
        this.taxesAndShippingFee = taxesAndShippingFee;
    }
}
