/*
 * Serializable bean carrying what a test promotion SMS needs. It holds a percentage and a promo
 * amount (both starting at 0.0), an expiration date, a Classification, a message template, the
 * list of mobile phones and a posId. Every method stores or returns a field unchanged.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.Classification;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PromotionTestSMS implements Serializable{
    private Double percentage=0.0;
    private Double promoAmount=0.0;
    private Date expirationDate;
    private Classification classification;
    private String msgTemplate;
    /**
     * Null until set; the setter keeps the caller's list itself, not a copy, so later changes the
     * caller makes to that list show here.
     */
    private List<String> mobilePhones;
    /**
     * Boxed Long, so it stays null until assigned, unlike the primitive posId in PromotionSpecial.
     */
    private Long posId;

    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public List<String> getMobilePhones() {
        return mobilePhones;
    }

    public void setMobilePhones(List<String> mobilePhones) {
        this.mobilePhones = mobilePhones;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public String getMsgTemplate() {
        return msgTemplate;
    }

    public void setMsgTemplate(String msgTemplate) {
        this.msgTemplate = msgTemplate;
    }

    @Override
    public String toString() {
        // Leaves out promoAmount and classification. The template is printed in single quotes, and
        // a null list or date prints as null.
        return "PromotionTestSMS{" +
                "percentage=" + percentage +
                ", expirationDate=" + expirationDate +
                ", msgTemplate='" + msgTemplate + '\'' +
                ", mobilePhones=" + mobilePhones +
                ", posId=" + posId +
                '}';
    }

    public Double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(Double promoAmount) {
        this.promoAmount = promoAmount;
    }

    public Classification getClassification() {
        return classification;
    }

    public void setClassification(Classification classification) {
        this.classification = classification;
    }
}
