/*
 * Carries one promotion code between the screens and the server, and formats its discount for
 * display. Its only logic is getPromoDisplay, which chooses between the percentage and the fixed
 * amount. Every other member just stores a value, and several fields, such as batchId, posId and
 * the two dates, have setters but no getters.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.enumuration.PromotionType;
import com.telrolio.app.util.FormatUtils;
import java.io.Serializable;
import java.util.Date;

/**
 * A promotion code: a percentage or an amount off, for one customer (individual) or for all (campaign).
 */
public class Promotion implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String code;
    private String batchId;
    private PromotionType type;
    private PromotionStatus status;
    /**
     * Both discounts start at 0 rather than null, so a new promotion displays as a zero amount.
     * The setters still accept null, which getPromoDisplay handles.
     */
    private Double percentage = 0D;
    private Double promoAmount = 0D;
    /**
     * Unlike the two discounts, techExpense has no default and stays null until set.
     */
    private Double techExpense;
    private Long customerId;
    private String customerName;
    private Long posId;
    private Date effectiveDate;
    private Date expirationDate;
    private boolean applyAll;
    private boolean applyFirstTime;
    private String remark;
    private String msgTemplate;

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public PromotionType getType() {
        return type;
    }

    public void setType(PromotionType type) {
        this.type = type;
    }

    public PromotionStatus getStatus() {
        return status;
    }

    public void setStatus(PromotionStatus status) {
        this.status = status;
    }

    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public Double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(Double promoAmount) {
        this.promoAmount = promoAmount;
    }

    public Double getTechExpense() {
        return techExpense;
    }

    public void setTechExpense(Double techExpense) {
        this.techExpense = techExpense;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setApplyAll(boolean applyAll) {
        this.applyAll = applyAll;
    }

    public boolean isApplyFirstTime() {
        return applyFirstTime;
    }

    public void setApplyFirstTime(boolean applyFirstTime) {
        this.applyFirstTime = applyFirstTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setMsgTemplate(String msgTemplate) {
        this.msgTemplate = msgTemplate;
    }

    /**
     * The discount as shown to the user: the percentage, or the amount when no percentage is set.
     */
    public String getPromoDisplay() {
        // The 0.0001 floor treats 0, null, negative values and values too small to matter as no
        // percentage. Example: percentage 15 with amount 5 gives "15 %" formatted by df2max, while
        // percentage 0 with amount 5 falls through to the currency format of 5.
        if (percentage != null && percentage >= 0.0001) {
            return FormatUtils.df2max.format(percentage) + " %";
        }
        // A null amount is formatted as 0, so a promotion with neither value set still displays.
        return FormatUtils.dfCurrency.format(promoAmount != null ? promoAmount : 0D);
    }
}
