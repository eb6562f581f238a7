/*
 * Package-private, changeable holder for one ticket line of a daily detail report, with a getter
 * and setter for each field and no other logic.
 */
package com.telrolio.app.model;

class EODReportDetailDaily {

    private int ticket;
    /**
     * Date and time are separate Strings that are never parsed, so their format depends entirely
     * on the code that fills them.
     */
    private String date;
    private String time;
    /**
     * First and last names are kept in separate fields; nothing here joins them.
     */
    private String custFirst;
    private String custLast;
    private String services;
    private double payment;
    private String paymentTypes;
    /**
     * totalEarnings is stored as given and is not worked out from techEarnings and tip; the same
     * holds for the st fields below.
     */
    private double techEarnings;
    private double tip;
    private double totalEarnings;
    /**
     * The supporting tech is a single String, paired with its own earning, tip and total fields
     * below.
     */
    private String supportedTech;

    /**
     * A second set of earning, tip and total, kept apart from techEarnings. All doubles default to
     * 0.0, so an unset figure reads as zero.
     */
    private double stEarning;
    private double stTip;
    private double stTotal;

    public int getTicket() {
        return ticket;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCustFirst() {
        return custFirst;
    }

    public void setCustFirst(String custFirst) {
        this.custFirst = custFirst;
    }

    public String getCustLast() {
        return custLast;
    }

    public void setCustLast(String custLast) {
        this.custLast = custLast;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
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

    public double getTechEarnings() {
        return techEarnings;
    }

    public void setTechEarnings(double techEarnings) {
        this.techEarnings = techEarnings;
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

    public String getSupportedTech() {
        return supportedTech;
    }

    public void setSupportedTech(String supportedTech) {
        this.supportedTech = supportedTech;
    }

    public double getStEarning() {
        return stEarning;
    }

    public void setStEarning(double stEarning) {
        this.stEarning = stEarning;
    }

    public double getStTip() {
        return stTip;
    }

    public void setStTip(double stTip) {
        this.stTip = stTip;
    }

    public double getStTotal() {
        return stTotal;
    }

    public void setStTotal(double stTotal) {
        this.stTotal = stTotal;
    }
}
