/*
 * Holds one payment's type, status and amounts, together with the ids that link it to a bill,
 * customer, promotion or gift card, plus audit fields and a sync flag. The class holds no logic:
 * each field is read and written unchanged through its accessors, and paymentBillId has a getter
 * but no setter.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import java.io.Serializable;
import java.util.Date;

/**
 * One payment on a bill: cash, card, gift card, promotion, discount, extra charge... and its amounts.
 */
public class Payment implements Serializable {

    /**
     * Changing this value makes Payment objects serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private PaymentType type;
    private PaymentStatus status;
    /**
     * total, payAmount, discount and percent are boxed Doubles that stay null until set; nothing
     * in this class keeps them consistent with one another.
     */
    private Double total;
    private Double payAmount;
    private Double discount;
    private Double percent;
    /**
     * billId and customerId are null until set; nothing here checks that they match a real bill or
     * customer.
     */
    private Long billId;
    private Long customerId;
    /**
     * promotionId and promotionCode are stored separately, and nothing here keeps them in step.
     */
    private Long promotionId;
    private String promotionCode;
    /**
     * giftcardId, giftcardBillId and giftCode are also independent values; any of them may be
     * null.
     */
    private Long giftcardId;
    private Long giftcardBillId;
    private String giftCode;
    /**
     * checkingNumber is kept as a String, so a value with leading zeros such as "0012" keeps them.
     */
    private String checkingNumber;
    /**
     * paymentBillId can only be read through this class; it has no setter.
     */
    private Long paymentBillId;
    /**
     * redeemedPoint starts at 0, so a new payment reports 0 points instead of null.
     */
    private Integer redeemedPoint = 0;
    /**
     * sync starts as false on a newly constructed payment.
     */
    private Boolean sync = false;
    /**
     * The audit fields are plain values; nothing in this class fills them in.
     */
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

    public PaymentType getType() {
        return type;
    }

    public void setType(PaymentType type) {
        this.type = type;
    }

    public PaymentStatus getStatus() {
        return status;
    }

    public void setStatus(PaymentStatus status) {
        this.status = status;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(Double payAmount) {
        this.payAmount = payAmount;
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

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(Long promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public Long getGiftcardId() {
        return giftcardId;
    }

    public void setGiftcardId(Long giftcardId) {
        this.giftcardId = giftcardId;
    }

    public Long getGiftcardBillId() {
        return giftcardBillId;
    }

    public void setGiftcardBillId(Long giftcardBillId) {
        this.giftcardBillId = giftcardBillId;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }

    public String getCheckingNumber() {
        return checkingNumber;
    }

    public void setCheckingNumber(String checkingNumber) {
        this.checkingNumber = checkingNumber;
    }

    public Long getPaymentBillId() {
        return paymentBillId;
    }

    public Integer getRedeemedPoint() {
        return redeemedPoint;
    }

    public void setRedeemedPoint(Integer redeemedPoint) {
        this.redeemedPoint = redeemedPoint;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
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
}
