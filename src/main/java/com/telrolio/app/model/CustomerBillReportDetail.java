/*
 * Holds one row of a customer bill report: bill and customer identifiers, contact text, money
 * amounts split by payment method, loyalty points and money, and display and status text. It is a
 * plain Serializable bean with no validation. Every amount starts at 0.0 and most text fields
 * start at "", so a new row reads as zero rather than null. The ids, transDate, index, billNo and
 * the customer fields start as null until they are set. getCardPayment is the only derived value,
 * and three setters return the object so calls can be chained.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

public class CustomerBillReportDetail implements Serializable{


    /**
     * Java serialization compares this value with the one stored in a stream when reading a row
     * back, so the two must match for the read to succeed.
     */
    private static final long serialVersionUID = 1L;
    private Long billId;
    private Long customerBillId;
    private Date transDate;
    /**
     * Unlike the other numbers, index has no default, so getIndex returns null until setIndex is
     * called.
     */
    private Integer index;
    private String billNo;
    private String firtName;
    private String mobile;
    private String nickName;
    /**
     * The amounts default to 0.0, so arithmetic such as getCardPayment can unbox them without a
     * null check as long as no setter stores null.
     */
    private Double subTotal = 0.0;
    private Double total = 0.0;
    private Double discount = 0.0;
    private Double promotion = 0.0;
    private Double tip = 0.0;
    private Double payment = 0.0;
    private Double cash = 0.0;
    private Double credit = 0.0;
    private Double debit = 0.0;
    private Double check = 0.0;
    private Double others = 0.0;
    private Double giftcard = 0.0;
    private Double redeemedAmt = 0.0;
    /**
     * colorCode starts as "" rather than null, so callers can treat it as a string even when no
     * color was assigned.
     */
    private String colorCode = "";

    private String remarks = "";
    private String bankStatus = "";
    /**
     * billType is a primitive int, so it can never be null; it starts at 1.
     */
    private int billType = 1;
    /**
     * The loyalty figures start at zero like the amounts, so an unset row reports no points and no
     * money earned.
     */
    private Integer pointEarned = 0;
    private Double moneyEarned = 0.0;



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

    public Double getRedeemedAmt() {
        return redeemedAmt;
    }

    public void setRedeemedAmt(Double redeemedAmt) {
        this.redeemedAmt = redeemedAmt;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Date getTransDate() {
        return transDate;
    }

    public void setTransDate(Date transDate) {
        this.transDate = transDate;
    }

    public String getFirtName() {
        return firtName;
    }

    public void setFirtName(String firtName) {
        this.firtName = firtName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public Long getCustomerBillId() {
        return customerBillId;
    }

    public void setCustomerBillId(Long customerBillId) {
        this.customerBillId = customerBillId;
    }

    public Double getTotal() {
        return total;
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

    public Double getPromotion() {
        return promotion;
    }

    public void setPromotion(Double promotion) {
        this.promotion = promotion;
    }

    public Double getTip() {
        return tip;
    }

    public void setTip(Double tip) {
        this.tip = tip;
    }

    public Double getPayment() {
        return payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Double getCash() {
        return cash;
    }

    public void setCash(Double cash) {
        this.cash = cash;
    }

    public Double getCredit() {
        return credit;
    }

    /**
     * Unboxes both credit and debit and adds them, so a null in either one throws
     * NullPointerException. For example, credit 12.5 and debit 7.5 give 20.0. Cash, check, others
     * and giftcard are not counted here.
     */
    public Double getCardPayment()
    {

        return this.credit + this.debit;
    }

    public void setCredit(Double credit) {
        this.credit = credit;
    }

    public Double getDebit() {
        return debit;
    }

    public void setDebit(Double debit) {
        this.debit = debit;
    }

    public Double getCheck() {
        return check;
    }

    public void setCheck(Double check) {
        this.check = check;
    }

    public Double getOthers() {
        return others;
    }

    public void setOthers(Double others) {
        this.others = others;
    }

    public Double getGiftcard() {
        return giftcard;
    }

    public void setGiftcard(Double giftcard) {
        this.giftcard = giftcard;
    }

    public int getBillType() {
        return billType;
    }

    /**
     * Returns this so calls can be chained, for example new
     * CustomerBillReportDetail().setBillType(2).setRemarks(text); setRemarks and setBankStatus
     * work the same way, while the other setters return void.
     */
    public CustomerBillReportDetail setBillType(int billType) {
        this.billType = billType;
        return this;
    }

    public String getRemarks() {
        return remarks;
    }

    public CustomerBillReportDetail setRemarks(String remarks) {
        this.remarks = remarks;
        return this;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public CustomerBillReportDetail setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
        return this;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }
}
