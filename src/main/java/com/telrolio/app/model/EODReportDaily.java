/*
 * Package-private, changeable holder for one row of daily report figures, with a getter and setter
 * for each field and no other logic.
 */
package com.telrolio.app.model;

/**
 * Nothing here links the figures: totalEarnings is stored as given, not worked out from earning
 * and tip, so the code that fills the row must keep them consistent.
 */
class EODReportDaily {

    /**
     * Numeric fields start at 0 and String fields start at null until set, so an unset amount
     * reads as zero rather than as missing.
     */
    private int index;
    private String nickname;
    private String mobile;
    private int totalTrans;
    private double payment;
    /**
     * Payment types and customer types are each held as one String, with no parsing or splitting
     * in this class.
     */
    private String paymentTypes;
    private double earning;
    private double tip;
    private double totalEarnings;
    private String customerTypes;
    /**
     * walkin is a String, not a boolean, so its values are whatever the filling code writes.
     */
    private String walkin;
    /**
     * Promotion and discount are plain doubles, and no sign or range is enforced here.
     */
    private double promotion;
    private double discount;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getTotalTrans() {
        return totalTrans;
    }

    public void setTotalTrans(int totalTrans) {
        this.totalTrans = totalTrans;
    }

    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

    public String getPaymentTypes() {
        return paymentTypes;
    }

    public void setPaymentTypes(String paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    public double getEarning() {
        return earning;
    }

    public void setEarning(double earning) {
        this.earning = earning;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getTotalEarnings() {
        return totalEarnings;
    }

    public void setTotalEarnings(double totalEarnings) {
        this.totalEarnings = totalEarnings;
    }

    public String getCustomerTypes() {
        return customerTypes;
    }

    public void setCustomerTypes(String customerTypes) {
        this.customerTypes = customerTypes;
    }

    public String getWalkin() {
        return walkin;
    }

    public void setWalkin(String walkin) {
        this.walkin = walkin;
    }

    public double getPromotion() {
        return promotion;
    }

    public void setPromotion(double promotion) {
        this.promotion = promotion;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
