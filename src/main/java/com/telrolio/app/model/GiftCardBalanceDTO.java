/*
 * Carries one gift card's balance for a salon: the amounts, the status, the code, the expiry and
 * the recipient's contact details. It can also hold the gift cards behind it and an associated
 * bill. Apart from its accessors, its only logic is toString, which writes out just the fields
 * that are set.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.GiftCardStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GiftCardBalanceDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long salonId;

    /**
     * Starts at zero rather than null, so toString prints it even when no setter has run.
     */
    private Double balance = 0d;

    /**
     * usedAmount and refundAmount also start at zero, so a fresh object prints all three amounts.
     */
    private Double usedAmount = 0d;
    private Double refundAmount = 0d;

    private GiftCardStatus status;

    private String code;

    private String msrId;

    private Date expirationDate;
    private Long recipientId;
    private String mobilePhone;
    private String firstName;
    private String remark;
    /**
     * This is a primitive, so it defaults to false and can never be null, unlike the boxed fields
     * around it.
     */
    private boolean linkSalon;

    /**
     * Stays null until set, and toString leaves it out while it is null.
     */
    private List<GiftCard> giftcards = null;

    /**
     * Held for callers only; toString never prints it.
     */
    private GiftcardBillDTO giftcardBill = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSalonId() {
        return salonId;
    }

    public void setSalonId(Long salonId) {
        this.salonId = salonId;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(Double usedAmount) {
        this.usedAmount = usedAmount;
    }

    public Double getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(Double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public GiftCardStatus getStatus() {
        return status;
    }

    public void setStatus(GiftCardStatus status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsrId() {
        return msrId;
    }

    public void setMsrId(String msrId) {
        this.msrId = msrId;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }
    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<GiftCard> getGiftcards() {
        return giftcards;
    }

    public void setGiftcards(List<GiftCard> giftcards) {
        this.giftcards = giftcards;
    }

    public boolean isLinkSalon() {
        return linkSalon;
    }

    public void setLinkSalon(boolean linkSalon) {
        this.linkSalon = linkSalon;
    }

    public GiftcardBillDTO getGiftcardBill() {
        return giftcardBill;
    }

    public void setGiftcardBill(GiftcardBillDTO giftcardBill) {
        this.giftcardBill = giftcardBill;
    }
    @Override
    public String toString() {
        // Each non-null field is appended as "name=value, ", following field order except for
        // linkSalon. With only id=5 set and the defaults in place, this gives "GiftCardBalanceDTO
        // [id=5, balance=0.0, usedAmount=0.0, refundAmount=0.0, linkSalon=false, ]".
        StringBuilder builder = new StringBuilder();
        builder.append("GiftCardBalanceDTO [");
        if (id != null)
            builder.append("id=").append(id).append(", ");
        if (salonId != null)
            builder.append("salonId=").append(salonId).append(", ");
        if (balance != null)
            builder.append("balance=").append(balance).append(", ");
        if (usedAmount != null)
            builder.append("usedAmount=").append(usedAmount).append(", ");
        if (refundAmount != null)
            builder.append("refundAmount=").append(refundAmount).append(", ");
        if (status != null)
            builder.append("status=").append(status).append(", ");
        if (code != null)
            builder.append("code=").append(code).append(", ");
        if (msrId != null)
            builder.append("msrId=").append(msrId).append(", ");
        if (expirationDate != null)
            builder.append("expirationDate=").append(expirationDate).append(", ");
        if (recipientId != null)
            builder.append("recipientId=").append(recipientId).append(", ");
        if (mobilePhone != null)
            builder.append("mobilePhone=").append(mobilePhone).append(", ");
        if (firstName != null)
            builder.append("firstName=").append(firstName).append(", ");
        // Printed with no null check because the primitive always has a value; it appears between
        // firstName and remark.
        builder.append("linkSalon=").append(linkSalon).append(", ");
        if (remark != null)
            builder.append("remark=").append(remark).append(", ");
        // This is the only entry with no ", " after it; it relies on the list's own toString to
        // render each GiftCard.
        if (giftcards != null)
            builder.append("giftcards=").append(giftcards);
        builder.append("]");
        return builder.toString();
    }

}
