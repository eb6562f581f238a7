/*
 * Carries the result of a sale as a few amounts plus string identifiers, each with a getter and
 * setter. Nothing is parsed or checked, so transDate and the ids stay in whatever text form they
 * were given.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class SaleResponseDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The amounts are Double and may be null, and nothing here ties tipAmount, payAmount and
     * apprAmt to one another.
     */
    private Double tipAmount;
    private Double payAmount;
    private Double apprAmt;
    private String merchantId;
    private String transId;
    private String termId;
    private String apprCode;
    private String transDate;
    private String fourDigits;
    private String sign;
    /**
     * status reads "APPROVED" until setStatus replaces it, so a response built without touching
     * status reports approval.
     */
    private String status = "APPROVED";

    public Double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(Double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public Double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(Double payAmount) {
        this.payAmount = payAmount;
    }

    public Double getApprAmt() {
        return apprAmt;
    }

    public void setApprAmt(Double apprAmt) {
        this.apprAmt = apprAmt;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getApprCode() {
        return apprCode;
    }

    public void setApprCode(String apprCode) {
        this.apprCode = apprCode;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getFourDigits() {
        return fourDigits;
    }

    public void setFourDigits(String fourDigits) {
        this.fourDigits = fourDigits;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns this so the call can be chained; it is the only setter here that does.
     */
    public SaleResponseDTO setStatus(String status) {
        this.status = status;
        return this;
    }
}
