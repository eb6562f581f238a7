/*
 * Bundles a customer search condition with a promotion's type, discount, tech expense, expiry
 * date, remark and message template. It has setters only, so its values leave the object only
 * through serialization or reflection.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.PromotionType;
import java.io.Serializable;
import java.util.Date;

/**
 * A promotion sent to the group of customers its condition finds.
 */
public class PromotionGroupCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private PromotionType promotionType;
    private ConditionSearchPromotion condition;
    /**
     * Unlike Promotion, the discounts here have no default and stay null until set.
     */
    private Double percentage;
    private Double promoAmount;
    private Double techExpense;
    private Date expirateDate;
    private String remark;
    private String templateMsg;

    public void setPromotionType(PromotionType promotionType) {
        this.promotionType = promotionType;
    }

    public void setCondition(ConditionSearchPromotion condition) {
        this.condition = condition;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public void setPromoAmount(Double promoAmount) {
        this.promoAmount = promoAmount;
    }

    public void setTechExpense(Double techExpense) {
        this.techExpense = techExpense;
    }

    public void setExpirateDate(Date expirateDate) {
        this.expirateDate = expirateDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTemplateMsg(String templateMsg) {
        this.templateMsg = templateMsg;
    }
}
