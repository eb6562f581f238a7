/*
 * Holds the totals and detail rows of a card settlement report as a serializable bean. Every
 * amount starts at 0.0 and every count at 0, and the detail list starts empty, so a report that
 * nobody fills in still reads as zeros and an empty list rather than nulls. Callers fill it
 * through the setters. They can also add to the list that getDetails returns, because that is the
 * stored list itself.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettlementReport implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * The sums are boxed Double and Integer, so they can hold null if a setter stores one. Any
     * caller that unboxes them for arithmetic would then throw a NullPointerException.
     */
    private Double paymentSummarySum=0.0;
    private Double cardSum=0.0;
    private Double cardPurchaseSum=0.0;
    private Integer cardPurchaseTransSum=0;
    
    /**
     * This total is a Double, unlike the Integer transaction counts, so it is read and written as
     * an amount.
     */
    private Double tipPurchaseTransSum=0.0;
    
    private Double voidPurchaseSum=0.0;
    private Double refundPurchaseSum=0.0;
    
    private Double cardReturnSum=0.0;
    private Integer cardReturnTransSum=0;
    /**
     * Starts as an empty ArrayList so that getDetails does not return null unless setDetails has
     * stored null.
     */
    private List<DataCapSettlementDTO> details=new ArrayList<DataCapSettlementDTO>();
    public SettlementReport() {
        super();
    }
    public Double getPaymentSummarySum() {
        return paymentSummarySum;
    }
    public void setPaymentSummarySum(Double paymentSummarySum) {
        this.paymentSummarySum = paymentSummarySum;
    }
    public Double getCardSum() {
        return cardSum;
    }
    public void setCardSum(Double cardSum) {
        this.cardSum = cardSum;
    }
    public Double getCardReturnSum() {
        return cardReturnSum;
    }
    public void setCardReturnSum(Double cardReturnSum) {
        this.cardReturnSum = cardReturnSum;
    }
    public Integer getCardReturnTransSum() {
        return cardReturnTransSum;
    }
    public void setCardReturnTransSum(Integer cardReturnTransSum) {
        this.cardReturnTransSum = cardReturnTransSum;
    }
    public Double getCardPurchaseSum() {
        return cardPurchaseSum;
    }
    public void setCardPurchaseSum(Double cardPurchaseSum) {
        this.cardPurchaseSum = cardPurchaseSum;
    }
    public Integer getCardPurchaseTransSum() {
        return cardPurchaseTransSum;
    }
    public void setCardPurchaseTransSum(Integer cardPurchaseTransSum) {
        this.cardPurchaseTransSum = cardPurchaseTransSum;
    }
    public Double getVoidPurchaseSum() {
        return voidPurchaseSum;
    }
    public void setVoidPurchaseSum(Double voidPurchaseSum) {
        this.voidPurchaseSum = voidPurchaseSum;
    }
    public Double getRefundPurchaseSum() {
        return refundPurchaseSum;
    }
    public void setRefundPurchaseSum(Double refundPurchaseSum) {
        this.refundPurchaseSum = refundPurchaseSum;
    }
    /**
     * Returns the stored list itself, so adding or removing rows through it changes this report.
     */
    public List<DataCapSettlementDTO> getDetails() {
        return details;
    }
    /**
     * Keeps the given reference without copying it, so later changes to that list show up in this
     * report.
     */
    public void setDetails(List<DataCapSettlementDTO> details) {
        this.details = details;
    }
    public Double getTipPurchaseTransSum() {
        return tipPurchaseTransSum;
    }
    public void setTipPurchaseTransSum(Double tipPurchaseTransSum) {
        this.tipPurchaseTransSum = tipPurchaseTransSum;
    }
    
}
