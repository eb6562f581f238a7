/*
 * Serializable holder that links a bill, its point of sale and its bill numbers to a refund amount
 * and to lists of bill details and extra-charge details, through plain getters and setters.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FixTicket implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long billId;

    private Long posId;

    private String billNo;

    /**
     * This class has no setter for it, so it stays null unless deserialization that writes fields
     * directly fills it.
     */
    private String fixedBillNo;

    /**
     * validate is a Boolean, so null is a third state alongside true and false.
     */
    private Boolean validate;

    private String suffixIndex;

    /**
     * Starts at 0 rather than null, so an untouched ticket reads as no refund.
     */
    private Double refundAmount = 0D;

    /**
     * Both lists start empty, so callers can add to them without a null check unless a setter has
     * stored null.
     */
    private List<BillDetail> billDetails = new ArrayList<>();

    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Double getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(Double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public List<BillDetail> getBillDetails() {
        return billDetails;
    }

    public void setBillDetails(List<BillDetail> billDetails) {
        this.billDetails = billDetails;
    }

    public Boolean getValidate() {
        return validate;
    }

    public void setValidate(Boolean validate) {
        this.validate = validate;
    }

    public String getSuffixIndex() {
        return suffixIndex;
    }

    public void setSuffixIndex(String suffixIndex) {
        this.suffixIndex = suffixIndex;
    }

    /**
     * Leaves out fixedBillNo, suffixIndex and extraChargeDetails, so output built from it does not
     * show them.
     */
    @Override
    public String toString() {
        return "FixTicket{" +
                "billId=" + billId +
                ", posId=" + posId +
                ", billNo='" + billNo + '\'' +
                ", validate=" + validate +
                ", refundAmount=" + refundAmount +
                ", billDetails=" + billDetails +
                '}';
    }

    public String getFixedBillNo() {
        return fixedBillNo;
    }

    public List<ExtraChargeDetail> getExtraChargeDetails() {
        return extraChargeDetails;
    }

    public void setExtraChargeDetails(List<ExtraChargeDetail> extraChargeDetails) {
        this.extraChargeDetails = extraChargeDetails;
    }

}
