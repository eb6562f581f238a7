/*
 * Serializable holder for a set of transaction extras read from JSON, where every key in the
 * source starts with "@". Each field has a Gson SerializedName, so a key such as "@TipAmount" maps
 * to the field with the same name minus the prefix. All sixteen values are kept as Strings,
 * amounts included, and toString prints them all.
 */
package com.telrolio.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Being Serializable lets an instance be written and read back with Java serialization.
 */
public class ExtData implements Serializable {

    /**
     * Without the annotation, Gson would look for a key named "CashBackAmount", and because the
     * JSON key starts with "@", the field would stay null.
     */
    @SerializedName("@CashBackAmount")
    private String CashBackAmount;

    @SerializedName("@SignStatusNum")
    private String SignStatusNum;

    @SerializedName("@PROGRAMTYPE")
    private String PROGRAMTYPE;

    /**
     * Amount fields are Strings, so a caller must parse them before doing arithmetic and must
     * handle null when a key is missing.
     */
    @SerializedName("@AmountDue")
    private String AmountDue;

    @SerializedName("@PLCardPresent")
    private String PLCardPresent;

    @SerializedName("@ECRRefNum")
    private String ECRRefNum;

    @SerializedName("@EDCTYPE")
    private String EDCTYPE;

    @SerializedName("@TaxAmount")
    private String TaxAmount;

    /**
     * Kept exactly as received, with no date parsing or format check.
     */
    @SerializedName("@ExpDate")
    private String ExpDate;

    @SerializedName("@PLEntryMode")
    private String PLEntryMode;

    @SerializedName("@CARDBIN")
    private String CARDBIN;

    /**
     * Tip and tax amounts follow the same String rule as the other amounts.
     */
    @SerializedName("@TipAmount")
    private String TipAmount;

    @SerializedName("@SN")
    private String SN;

    @SerializedName("@MerchantFee")
    private String MerchantFee;

    @SerializedName("@PLNameOnCard")
    private String PLNameOnCard;

    @SerializedName("@CVM")
    private String CVM;

    public String getCashBackAmount() {
        return CashBackAmount;
    }

    /**
     * Each setter takes any String, null included, and stores it unchanged.
     */
    public void setCashBackAmount(String value) {
        this.CashBackAmount = value;
    }

    public String getSignStatusNum() {
        return SignStatusNum;
    }

    public void setSignStatusNum(String value) {
        this.SignStatusNum = value;
    }

    public String getPROGRAMTYPE() {
        return PROGRAMTYPE;
    }

    public void setPROGRAMTYPE(String value) {
        this.PROGRAMTYPE = value;
    }

    public String getAmountDue() {
        return AmountDue;
    }

    public void setAmountDue(String value) {
        this.AmountDue = value;
    }

    public String getPLCardPresent() {
        return PLCardPresent;
    }

    public void setPLCardPresent(String value) {
        this.PLCardPresent = value;
    }

    public String getECRRefNum() {
        return ECRRefNum;
    }

    public void setECRRefNum(String value) {
        this.ECRRefNum = value;
    }

    public String getEDCTYPE() {
        return EDCTYPE;
    }

    public void setEDCTYPE(String value) {
        this.EDCTYPE = value;
    }

    public String getTaxAmount() {
        return TaxAmount;
    }

    public void setTaxAmount(String value) {
        this.TaxAmount = value;
    }

    public String getExpDate() {
        return ExpDate;
    }

    public void setExpDate(String value) {
        this.ExpDate = value;
    }

    public String getPLEntryMode() {
        return PLEntryMode;
    }

    public void setPLEntryMode(String value) {
        this.PLEntryMode = value;
    }

    public String getCARDBIN() {
        return CARDBIN;
    }

    public void setCARDBIN(String value) {
        this.CARDBIN = value;
    }

    public String getTipAmount() {
        return TipAmount;
    }

    public void setTipAmount(String value) {
        this.TipAmount = value;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String value) {
        this.SN = value;
    }

    public String getMerchantFee() {
        return MerchantFee;
    }

    public void setMerchantFee(String value) {
        this.MerchantFee = value;
    }

    public String getPLNameOnCard() {
        return PLNameOnCard;
    }

    public void setPLNameOnCard(String value) {
        this.PLNameOnCard = value;
    }

    public String getCVM() {
        return CVM;
    }

    public void setCVM(String value) {
        this.CVM = value;
    }

    /**
     * Lists all sixteen fields in declaration order; null values print as "null".
     */
    @Override
    public String toString() {
        return "ExtData{" +
                "CashBackAmount='" + CashBackAmount + '\'' +
                ", SignStatusNum='" + SignStatusNum + '\'' +
                ", PROGRAMTYPE='" + PROGRAMTYPE + '\'' +
                ", AmountDue='" + AmountDue + '\'' +
                ", PLCardPresent='" + PLCardPresent + '\'' +
                ", ECRRefNum='" + ECRRefNum + '\'' +
                ", EDCTYPE='" + EDCTYPE + '\'' +
                ", TaxAmount='" + TaxAmount + '\'' +
                ", ExpDate='" + ExpDate + '\'' +
                ", PLEntryMode='" + PLEntryMode + '\'' +
                ", CARDBIN='" + CARDBIN + '\'' +
                ", TipAmount='" + TipAmount + '\'' +
                ", SN='" + SN + '\'' +
                ", MerchantFee='" + MerchantFee + '\'' +
                ", PLNameOnCard='" + PLNameOnCard + '\'' +
                ", CVM='" + CVM + '\'' +
                '}';
    }
}
