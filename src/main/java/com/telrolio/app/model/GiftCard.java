/*
 * Holds one gift or membership card: its code and msrId, the recipient and linked Customer, its
 * classification and status, the amounts loaded, given and left on it, its expiry, selection flags
 * and audit fields. Every instance field has a getter and a setter, and the class has no logic of
 * its own. Each balance figure is whatever a caller or deserialization stored, and nothing here
 * recomputes remainingAmount from refill, bonus or usedAmount.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.GiftCardStatus;
import java.io.Serializable;
import java.util.Date;

/**
 * A gift card or membership card: its code, who holds it, what was loaded on it and what is left.
 */
public class GiftCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * Starts as GIFTCARD, so a card counts as a gift card until setType names MEMBERSHIP.
     */
    private Type type = Type.GIFTCARD;
    private String code;
    /**
     * msrId and recipientPhone start as empty strings rather than null, so on a new card their
     * getters return a non-null value until a setter passes null.
     */
    private String msrId = "";
    private Long giftcardBillId;
    private Long recipientId;
    private String recipientName;
    private String recipientPhone = "";
    private String lastName;
    /**
     * Stored apart from recipientId, recipientName and recipientPhone. No method here keeps them
     * in step, so setting one leaves the others as they were.
     */
    private Customer customer;
    private Classification classification;
    private GiftCardStatus status;
    /**
     * refill, bonus, discount, remainingAmount and usedAmount start at 0, while percent and
     * totalBalance start as null. On a new card, only the latter two throw NullPointerException
     * when unboxed.
     */
    private Double refill = 0D;
    private Double bonus = 0D;
    private Double discount = 0D;
    private Double percent;
    /**
     * Set on its own: no setter here adds refill and bonus into it or subtracts usedAmount.
     */
    private Double totalBalance;
    private Double remainingAmount = 0D;
    private Double usedAmount = 0D;
    /**
     * Stored and returned as the same Date object, as are createdDate and lastModifiedDate, so
     * changing a returned Date changes the card.
     */
    private Date expirationDate;
    private String remark;
    /**
     * buyer, linkSalon, selectedBonus and selectedAmount start false. Their is-getters return the
     * boxed Boolean, which can still be null if a setter stores null.
     */
    private Boolean buyer = false;
    private Boolean linkSalon = false;
    private Long salonId;
    private Boolean selectedBonus = false;
    private Boolean selectedAmount = false;
    private String createdBy;
    private Date createdDate;
    private String lastModifiedBy;
    private Date lastModifiedDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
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

    public Long getGiftcardBillId() {
        return giftcardBillId;
    }

    public void setGiftcardBillId(Long giftcardBillId) {
        this.giftcardBillId = giftcardBillId;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Classification getClassification() {
        return classification;
    }

    public void setClassification(Classification classification) {
        this.classification = classification;
    }

    public GiftCardStatus getStatus() {
        return status;
    }

    public void setStatus(GiftCardStatus status) {
        this.status = status;
    }

    public Double getRefill() {
        return refill;
    }

    public void setRefill(Double refill) {
        this.refill = refill;
    }

    public Double getBonus() {
        return bonus;
    }

    public void setBonus(Double bonus) {
        this.bonus = bonus;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Double getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(Double totalBalance) {
        this.totalBalance = totalBalance;
    }

    public Double getRemainingAmount() {
        return remainingAmount;
    }

    public void setRemainingAmount(Double remainingAmount) {
        this.remainingAmount = remainingAmount;
    }

    public Double getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(Double usedAmount) {
        this.usedAmount = usedAmount;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Boolean isBuyer() {
        return buyer;
    }

    public void setBuyer(Boolean buyer) {
        this.buyer = buyer;
    }

    public Boolean isLinkSalon() {
        return linkSalon;
    }

    public void setLinkSalon(Boolean linkSalon) {
        this.linkSalon = linkSalon;
    }

    public Long getSalonId() {
        return salonId;
    }

    public void setSalonId(Long salonId) {
        this.salonId = salonId;
    }

    public Boolean isSelectedBonus() {
        return selectedBonus;
    }

    public void setSelectedBonus(Boolean selectedBonus) {
        this.selectedBonus = selectedBonus;
    }

    public Boolean isSelectedAmount() {
        return selectedAmount;
    }

    public void setSelectedAmount(Boolean selectedAmount) {
        this.selectedAmount = selectedAmount;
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
    /**
     * Whether the card is a gift card or a membership card.
     */
    public enum Type {
        GIFTCARD, MEMBERSHIP
    }
}
