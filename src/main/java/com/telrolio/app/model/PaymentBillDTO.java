/*
 * Serializable record of one payment bill: identifiers, amounts split by payment method, fee rates
 * alongside their fee amounts, a status, audit fields, a bank status, remarks, a list of Payment
 * details and a selection flag. The constructor sets every Double to 0.0 and bankStatus and
 * remarks to empty strings, while details stays null. id, paymentBillNo, posId, date, status and
 * the audit fields are also left null. Nothing in the class computes one value from another; every
 * total, fee and change amount is stored as set.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.BillStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PaymentBillDTO implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Null until set; the constructor does not assign it.
     */
    private Long id;

    private String paymentBillNo;

    private Long posId;

    /**
     * Stored by reference: setDate keeps the caller's Date object, so changing that object later
     * changes this bill's date too.
     */
    private Date date;

    /**
     * subTotal, tip and totalPayment start at 0.0; this class does not check that totalPayment
     * matches any sum of the other fields.
     */
    private Double subTotal;

    private Double tip;

    private Double totalPayment;

    /**
     * One amount per payment kind, each 0.0 at first; a bill paid partly in cash and partly by
     * card would carry both values here.
     */
    private Double cash;

    private Double creditCard;

    private Double giftCard;

    private Double debitCard;

    private Double checkAmount;

    private Double otherPayment;

    private Double extraCharge;

    private Double taxAndFee;

    /**
     * Rates are kept separately from the fee amounts below; setting a rate does not change
     * serviceFee, extraChargeTax or cardPaymentFee.
     */
    private Double serviceFeeRate;

    private Double extraChargeTaxRate;

    private Double cardPaymentFeeRate;

    /**
     * Fee amounts start at 0.0 and are only changed through their setters.
     */
    private Double serviceFee;

    private Double extraChargeTax;

    private Double cardPaymentFee;

    private Double change;

    /**
     * Null until set, unlike the amounts, so callers that switch on getStatus must handle null
     * first.
     */
    private BillStatus status;

    private String createdBy;

    private Date createdDate;

    private String lastModifiedBy;

    private Date lastModifiedDate;

    /**
     * Starts as an empty string rather than null, as does remarks.
     */
    private String bankStatus;

    private String remarks;

    /**
     * Left null on purpose by the constructor, so getDetails returns null until setDetails is
     * called.
     */
    private List<Payment> details;

    /**
     * A primitive that is not transient, so it is written along with the other fields when the
     * object is serialized.
     */
    private boolean isSelected = false;

    public PaymentBillDTO() {
        super();
        this.subTotal = 0.0;
        this.tip = 0.0;
        this.totalPayment = 0.0;
        this.cash = 0.0;
        this.creditCard = 0.0;
        this.giftCard = 0.0;
        this.debitCard = 0.0;
        this.checkAmount = 0.0;
        this.otherPayment = 0.0;
        this.extraCharge = 0.0;
        this.taxAndFee = 0.0;
        this.serviceFeeRate = 0.0;
        this.extraChargeTaxRate = 0.0;
        this.cardPaymentFeeRate = 0.0;
        this.serviceFee = 0.0;
        this.extraChargeTax = 0.0;
        this.cardPaymentFee = 0.0;
        this.change = 0.0;
        this.bankStatus = "";
        this.remarks = "";
        // The explicit null matches the field's default; callers must check for null before
        // iterating.
        this.details = null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPaymentBillNo() {
        return paymentBillNo;
    }

    public void setPaymentBillNo(String paymentBillNo) {
        this.paymentBillNo = paymentBillNo;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Keeps the given Date reference as is; null is accepted.
     */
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

    public Double getTotalPayment() {
        return totalPayment;
    }

    public void setTotalPayment(Double totalPayment) {
        this.totalPayment = totalPayment;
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

    public Double getCheckAmount() {
        return checkAmount;
    }

    public void setCheckAmount(Double checkAmount) {
        this.checkAmount = checkAmount;
    }

    public Double getOtherPayment() {
        return otherPayment;
    }

    public void setOtherPayment(Double otherPayment) {
        this.otherPayment = otherPayment;
    }

    public Double getExtraCharge() {
        return extraCharge;
    }

    public void setExtraCharge(Double extraCharge) {
        this.extraCharge = extraCharge;
    }

    public Double getTaxAndFee() {
        return taxAndFee;
    }

    public void setTaxAndFee(Double taxAndFee) {
        this.taxAndFee = taxAndFee;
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

    public Double getChange() {
        return change;
    }

    /**
     * Stores the value as given; nothing here derives it from totalPayment and the payment
     * amounts.
     */
    public void setChange(Double change) {
        this.change = change;
    }

    public BillStatus getStatus() {
        return status;
    }

    public void setStatus(BillStatus status) {
        this.status = status;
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

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<Payment> getDetails() {
        return details;
    }

    /**
     * Stores the caller's list by reference, so later edits to that list show up through
     * getDetails.
     */
    public void setDetails(List<Payment> details) {
        this.details = details;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The parameter is named selected, so the field needs no this prefix here.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
