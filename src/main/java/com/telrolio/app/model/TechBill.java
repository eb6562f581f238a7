/*
 * Holds one technician's share of a bill: money amounts, service counts, tip flags and the
 * BillDetail lines that technician performed. Most Double money setters round to two decimals
 * through FormatUtils.round, while the ratio, cash, rewards and counter fields are stored as
 * given. applyDeductionByTransPerTech picks a fee from the deduction ranges by subTotal and
 * spreads it over the detail lines, so srvDeductByAmt, listDeductRanges, subTotal and details must
 * be set before it is called. Several getters are computed on each call from the non-deleted
 * details instead of being read from a field.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serializing an instance also writes the referenced Bill, Tech, TechDaily, BillDetail and
 * FeeRange objects, so those types must be serializable too.
 */
public class TechBill implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Date date;
    private String createdBy;
    private Date createdDate;
    private String lastModifiedBy;
    private Date lastModifiedDate;

    private Bill bill;
    private Tech tech;
    private Boolean mainTech;

    //Amount
    private Double subTotal = 0d;
    /**
     * Money fields start at zero so the arithmetic getters can unbox them on a fresh instance;
     * setting any of them to null makes those getters throw a NullPointerException.
     */
    private Double deduction = 0d;
    private Double promoExpense = 0d;
    private String promotionCaption = "";
    private Double earning = 0d;
    private double cashAmount = 0d;
    private Double tip = 0d;
    private Double tipReduction = 0d;
    private Double tipCheckPayoutRatio = 0d;
    private Double ckCaRatio = 0d;
    private Double total = 0d;
    private Double payment = 0d;
    private Double promotion = 0d;
    private Double discount = 0d;
    private Double discountCust = 0d;
    private Double discountExpense = 0d;
    private Double rewardsExpense = 0d;
    private Double rewardsExpenseTech = 0d;
    private Double pointExpenseTech = 0d;

    private double noOfTurn = 0;
    private int noOfGel = 0;
    private int noOfMani = 0;
    private int noOfAppt = 0;
    private Boolean isSync = false;

    /**
     * adjTip becomes true on any call to setEnterTip, whatever value is passed, so it records that
     * tip entry was touched rather than its result.
     */
    private boolean enterTip = false;
    private boolean adjTip = false;

    private List<BillDetail> details = new ArrayList<>();
    private double amountDisAcrylic = 0;
    /**
     * Both deduction settings have setters but no getters, and only applyDeductionByTransPerTech
     * reads them.
     */
    private Boolean srvDeductByAmt = false;
    private List<FeeRange> listDeductRanges = new ArrayList<>();
    /**
     * Has no initializer, so unlike the other amounts it is null until set and its getter can
     * return null.
     */
    private Double discountExpenseTech;
    private boolean payAtCounter;
    private TechDaily techDaily;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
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

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        // Rounding happens here at storage time, so every later read of subTotal already has two
        // decimals.
        this.subTotal = FormatUtils.round(subTotal, 2);
    }

    public Double getEarning() {
        return earning;
    }

    public void setEarning(Double earning) {
        this.earning = FormatUtils.round(earning, 2);
    }

    public Double getTip() {
        return tip;
    }

    public void setTip(Double tip) {
        this.tip = FormatUtils.round(tip, 2);
    }

    public Double getTotal() {
        return total;
    }

    /**
     * Computed on each call and not rounded. For example, earning 50, tip 10, tipReduction 1,
     * promoExpense 2, discountExpense 3 and a rewards share of 4 give 50.
     */
    public Double getTotalEarning() {
        return earning + tip - tipReduction - promoExpense - discountExpense - getRewardsExpenseTech();
    }

    public void setTotal(Double total) {
        this.total = FormatUtils.round(total, 2);
    }

    public Bill getBill() {
        return bill;
    }

    public void setBill(Bill bill) {
        this.bill = bill;
    }

    public Tech getTech() {
        return tech;
    }

    public void setTech(Tech tech) {
        this.tech = tech;
    }

    public Boolean getMainTech() {
        return mainTech;
    }

    public void setMainTech(Boolean mainTech) {
        this.mainTech = mainTech;
    }

    public Double getDeduction() {
        return deduction;
    }

    public void setDeduction(Double deduction) {
        this.deduction = FormatUtils.round(deduction, 2);
    }

    /**
     * Does nothing unless srvDeductByAmt is true and ranges are present. If no range matches,
     * deduction keeps whatever value it already had.
     */
    public void applyDeductionByTransPerTech() {
        if (srvDeductByAmt && listDeductRanges != null) {
            for (FeeRange feeRange : listDeductRanges) {
                // The first range whose amount is at least subTotal wins, so the list must be in
                // ascending amount order for the smallest matching bracket to be chosen.
                if (subTotal <= feeRange.getAmount()) {
                    deduction = feeRange.getFee();
                    break;
                }
            }

            //If 0 --> set all deduction of detail to 0
            if (subTotal == 0) {
                // This check runs after the range scan so that a fee matched by a zero subtotal is
                // cleared, and it returns before the division by subTotal below.
                deduction = 0d;
                for (BillDetail item : details) {
                    item.setDeduction(0d);
                }
                return;
            }

            // Each detail in the list gets deduction times its service price over subTotal,
            // rounded. For example, deduction 5 over subTotal 30 with prices 10 and 20 gives 1.67
            // and 3.33. A deduction of zero or less leaves the detail deductions untouched.
            if (deduction > 0) {
                double lastDeduction = deduction;
                for (BillDetail item : details) {
                    item.setDeduction(FormatUtils.round(deduction * item.getServicePrice() / subTotal, 2));
                    lastDeduction -= item.getDeduction();

                    //Take any rounding overshoot back off this detail
                    if (lastDeduction < 0) {
                        // Per-line rounding can overshoot the total. For example, deduction 0.05
                        // over three lines priced 1 gives 0.02 each; the third line's running
                        // remainder reaches -0.01, so that line is cut to 0.01 and the lines sum
                        // to exactly 0.05.
                        item.setDeduction(item.getDeduction() + lastDeduction);
                        lastDeduction = 0;
                    }
                }
            }
        }
    }

    public Double getPromoExpense() {
        return promoExpense;
    }

    public void setPromoExpense(Double promoExpense) {
        this.promoExpense = FormatUtils.round(promoExpense, 2);
    }

    public Double getTipReduction() {
        return tipReduction;
    }

    public void setTipReduction(Double tipReduction) {
        this.tipReduction = FormatUtils.round(tipReduction, 2);
    }

    public Double getPayment() {
        return payment;
    }

    public void setPayment(Double payment) {
        this.payment = FormatUtils.round(payment, 2);
    }

    public Double getPromotion() {
        return promotion;
    }

    public void setPromotion(Double promotion) {
        this.promotion = FormatUtils.round(promotion, 2);
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = FormatUtils.round(discount, 2);
    }

    public Double getDiscountCust() {
        return discountCust;
    }

    public void setDiscountCust(Double discountCust) {
        this.discountCust = FormatUtils.round(discountCust, 2);
    }

    public Double getCkCaRatio() {
        return ckCaRatio;
    }

    public void setCkCaRatio(Double ckCaRatio) {
        // Ratios are stored without rounding, unlike the money setters.
        this.ckCaRatio = ckCaRatio;
    }

    public double getNoOfTurn() {
        return noOfTurn;
    }

    public void setNoOfTurn(double noOfTurn) {
        this.noOfTurn = noOfTurn;
    }

    public List<BillDetail> getDetails() {
        return details;
    }

    /**
     * Returns this so the call can be chained. A null list would make the detail loops throw.
     */
    public TechBill setDetails(List<BillDetail> details) {
        this.details = details;
        return this;
    }

    public Boolean getSync() {
        return isSync;
    }

    public void setSync(Boolean sync) {
        isSync = sync;
    }

    public Double getTipCheckPayoutRatio() {
        return tipCheckPayoutRatio;
    }

    public void setTipCheckPayoutRatio(Double tipCheckPayoutRatio) {
        this.tipCheckPayoutRatio = tipCheckPayoutRatio;
    }

    @Override
    public String toString() {
        // Prints the nested bill, tech and details through their own toString methods and leaves
        // out several amount fields, such as the rewards, cash and acrylic values.
        return "TechBill{" +
                "id=" + id +
                ", date=" + date +
                ", bill=" + bill +
                ", tech=" + tech +
                ", subTotal=" + subTotal +
                ", deduction=" + deduction +
                ", promoExpense=" + promoExpense +
                ", earning=" + earning +
                ", tip=" + tip +
                ", tipReduction=" + tipReduction +
                ", tipCheckPayout=" + tipCheckPayoutRatio +
                ", total=" + total +
                ", payment=" + payment +
                ", promotion=" + promotion +
                ", discount=" + discount +
                ", discountCust=" + discountCust +
                ", createdBy='" + createdBy + '\'' +
                ", createdDate=" + createdDate +
                ", lastModifiedBy='" + lastModifiedBy + '\'' +
                ", lastModifiedDate=" + lastModifiedDate +
                ", mainTech=" + mainTech +
                ", noOfTurn=" + noOfTurn +
                ", isSync=" + isSync +
                ", details=" + details +
                '}';
    }

    public boolean isPayAtCounter() {
        return payAtCounter;
    }

    public void setPayAtCounter(boolean payAtCounter) {
        this.payAtCounter = payAtCounter;
    }

    public String getPromotionCaption() {
        return promotionCaption;
    }

    public void setPromotionCaption(String promotionCaption) {
        this.promotionCaption = promotionCaption;
    }

    public int getNoOfGel() {
        return noOfGel;
    }

    public void setNoOfGel(int noOfGel) {
        this.noOfGel = noOfGel;
    }

    public int getNoOfMani() {
        return noOfMani;
    }

    public void setNoOfMani(int noOfMani) {
        this.noOfMani = noOfMani;
    }

    public TechDaily getTechDaily() {
        return techDaily;
    }

    public void setTechDaily(TechDaily techDaily) {
        this.techDaily = techDaily;
    }

    public int getNoOfAppt() {
        return noOfAppt;
    }

    public void setNoOfAppt(int noOfAppt) {
        this.noOfAppt = noOfAppt;
    }

    public void setEnterTip(boolean enterTip) {
        // The second assignment marks the tip as adjusted even when enterTip is set back to false.
        this.enterTip = enterTip;
        this.adjTip = true;
    }

    public boolean isEnterTip() {
        return enterTip;
    }

    public boolean isAdjTip() {
        return adjTip;
    }

    /**
     * Sums the per-line service discounts of non-deleted details. An empty list gives 0.
     */
    public double getDiscountByServices() {
        double total = 0d;
        for(BillDetail item : details) {
            if (!item.getDeleted()) {
                total += item.getServiceDiscount();
            }
        }
        return total;
    }

    /**
     * Same walk as the method above, but sums each line's bill-level discount instead of its
     * service discount.
     */
    public double getDiscountByBill() {
        double total = 0d;
        for(BillDetail item : details) {
            if (!item.getDeleted()) {
                total += item.getDiscount();
            }
        }
        return total;
    }

    public double getAmountDisAcrylicByServices() {
        double total = 0d;
        for(BillDetail item : details) {
            if (!item.getDeleted()) {
                // Treats discountAcrylic as a percentage off the price. For example, a price of 40
                // with discountAcrylic 25 adds 30 to the total.
                total += item.getServicePrice() * (100 - item.getDiscountAcrylic()) / 100;
            }
        }
        return total;
    }

    public double getAmountDisAcrylic() {
        return amountDisAcrylic;
    }

    public void setAmountDisAcrylic(double amountDisAcrylic) {
        // Stored as given; this is separate from getAmountDisAcrylicByServices, which recomputes a
        // value from the details.
        this.amountDisAcrylic = amountDisAcrylic;
    }

    public Double getDiscountExpense() {
        return discountExpense;
    }

    public void setDiscountExpense(Double discountExpense) {
        this.discountExpense = FormatUtils.round(discountExpense, 2);
    }

    public void setSrvDeductByAmt(Boolean srvDeductByAmt) {
        this.srvDeductByAmt = srvDeductByAmt;
    }

    public void setListDeductRanges(List<FeeRange> listDeductRanges) {
        this.listDeductRanges = listDeductRanges;
    }

    public Double getDiscountExpenseTech() {
        return discountExpenseTech;
    }

    public void setDiscountExpenseTech(Double discountExpenseTech) {
        this.discountExpenseTech = discountExpenseTech;
    }

    public void setRewardsExpense(Double rewardsExpense) {
        this.rewardsExpense = rewardsExpense;
    }

    public void setRewardsExpenseTech(Double rewardsExpenseTech) {
        this.rewardsExpenseTech = rewardsExpenseTech;
    }

    public Double getPointExpenseTech() {
        return pointExpenseTech;
    }

    public Double getRewardsExpenseTech() {
        // Treats pointExpenseTech as the technician's percentage of the detail rewards total. For
        // example, pointExpenseTech 40 and rewards 10 give 4.0, and this value is subtracted in
        // getTotalEarning.
        return pointExpenseTech * getRewardsExpense() / 100;
    }

    public void setPointExpenseTech(Double pointExpenseTech) {
        // Unlike the other rewards setters this one rounds, so the percentage used above has two
        // decimals.
        this.pointExpenseTech = FormatUtils.round(pointExpenseTech, 2);
    }

    public Double getRewardsExpense() {
        double total = 0d;
        // Sums getRewardsExpense of each non-deleted detail on every call instead of reading a
        // stored field.
        for(BillDetail item : getDetails()) {
            if (!item.getDeleted()) {
                total += item.getRewardsExpense();
            }
        }
        return total;
    }

    public double getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(double cashAmount) {
        // Stored as a primitive without rounding, so it can never be null.
        this.cashAmount = cashAmount;
    }
}
