/*
 * Holds the money figures of one bill line (subtotal, deduction, comm, tip, promotion and discount
 * amounts, tip payouts) together with bill identifiers, dates and customer contact fields, and
 * renders them as fixed-width text rows. Callers fill the fields through setters, some of which
 * return the object so calls can be chained, then call one of the to...Format methods to get a
 * printable row. Every row shows a zero amount as "--" instead of a number, and some variants
 * print subtotal minus deduction instead of the plain subtotal. Amounts are formatted through df2
 * and aligned by the StringUtils helpers.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

import static com.telrolio.app.util.FormatUtils.df2;
import static com.telrolio.app.util.StringUtils.alignRight;
import static com.telrolio.app.util.StringUtils.center;
import static com.telrolio.app.util.StringUtils.padLeft;
import static java.lang.Double.compare;

public class TechBillDetail implements Serializable {
    /**
     * Serialized instances stay readable only while this stays 1 on both sides.
     */
    private static final long serialVersionUID = 1L;
    private Integer index;
    private String billNo;
    private Long billId;
    private Long techBillId;
    /**
     * When set, reservedDate takes precedence over transDate in getTransDate, but the print
     * methods and toString read transDate directly.
     */
    private Date reservedDate;
    private Date transDate;

    private String firtName;
    private String mobile;
    private String nickName;

    /**
     * Amounts start at 0 so the format methods can unbox and compare them before any setter runs;
     * the setters accept null, and a null amount makes those methods throw NullPointerException.
     */
    private Double subTotal = 0d;
    private Double deduction = 0d;
    private Double promoExpense = 0d;
    private Double discountExpense = 0d;
    private Double rewardsExpense = 0d;
    private Double rewardsExpenseTech = 0d;

    private Double comm = 0d;
    private Double commCoverage = 0d;
    private Double commEarning = 0d;
    private Double salonOwed = 0d;

    private Double tip = 0d;
    private Double tipReduction = 0d;
    private Double tarAtCounter = 0d;

    /**
     * Only toTipPO reads these two payout amounts.
     */
    private Double tipCashPayout = 0d;
    private Double tipCheckPayout = 0d;


    /**
     * Primitive with a default of 1, so an instance never built up through setters still counts as
     * one turn.
     */
    private double noOfTurn = 1d;
    private Double total = 0d;
    private Double payment = 0d;
    private Double promotion = 0d;
    private Double discount = 0d;
    private Double discountCust = 0d;
    private Double discountByServices = 0d;

    /**
     * billType starts at 1, while mainTech stays null until set, unlike the zero-initialised
     * amounts.
     */
    private int billType = 1;
    private Boolean mainTech;
    private Double stTotal = 0d;
    private Double earning = 0d;
    private int totalTrans;
    /**
     * Start as empty strings rather than null, so getRemarks and getStatus return "" on a fresh
     * instance.
     */
    private String remarks = "";
    private String bankStatus = "";

    public double getNoOfTurn() {
        return noOfTurn;
    }

    public void setNoOfTurn(double noOfTurn) {
        this.noOfTurn = noOfTurn;
    }

    /**
     * Check payout comes first and cash payout second, each centred in 24 columns with " | "
     * between, giving 51 characters when neither formatted value is wider than its column.
     */
    public String toTipPO(){
        return String.format("%s | %s", center(df2.format(tipCheckPayout),24),center(df2.format(tipCashPayout), 24));
    }

    public Double getDiscountByServices() {
        return discountByServices;
    }

    public void setDiscountByServices(Double discountByServices) {
        this.discountByServices = discountByServices;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    /**
     * Returns reservedDate whenever it is non-null and falls back to transDate otherwise, so
     * setting both makes the transDate value invisible here.
     */
    public Date getTransDate() {
        if (reservedDate != null){
            return reservedDate;
        }
        return transDate;
    }

    public void setTransDate(Date transDate) {
        this.transDate = transDate;
    }

    public String getFirtName() {
        return firtName;
    }

    public void setFirtName(String firtName) {
        this.firtName = firtName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public Double getDeduction() {
        return deduction;
    }

    public void setDeduction(Double deduction) {
        this.deduction = deduction;
    }

    public Double getPromoExpense() {
        return promoExpense;
    }

    public void setPromoExpense(Double promoExpense) {
        this.promoExpense = promoExpense;
    }

    public Double getComm() {
        return comm;
    }

    public void setComm(Double comm) {
        this.comm = comm;
    }

    public Double getTip() {
        return tip;
    }

    public void setTip(Double tip) {
        this.tip = tip;
    }

    public Double getTipReduction() {
        return tipReduction;
    }

    public void setTipReduction(Double tipReduction) {
        this.tipReduction = tipReduction;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getPayment() {
        return payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Double getPromotion() {
        return promotion;
    }

    public void setPromotion(Double promotion) {
        this.promotion = promotion;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getDiscountCust() {
        return discountCust;
    }

    public void setDiscountCust(Double discountCust) {
        this.discountCust = discountCust;
    }

    public Boolean getMainTech() {
        return mainTech;
    }

    public void setMainTech(Boolean mainTech) {
        this.mainTech = mainTech;
    }

    public Double getStTotal() {
        return stTotal;
    }

    public void setStTotal(Double stTotal) {
        this.stTotal = stTotal;
    }

    public Long getTechBillId() {
        return techBillId;
    }

    public void setTechBillId(Long techBillId) {
        this.techBillId = techBillId;
    }

    public int getBillType() {
        return billType;
    }

    /**
     * This setter and the later ones for earning, totalTrans, remarks and bankStatus return this,
     * so they can be chained; the void setters cannot.
     */
    public TechBillDetail setBillType(int billType) {
        this.billType = billType;
        return this;
    }

    public Double getEarning() {
        return earning;
    }

    public TechBillDetail setEarning(Double earning) {
        this.earning = earning;
        return this;
    }

    public int getTotalTrans() {
        return totalTrans;
    }

    public TechBillDetail setTotalTrans(int totalTrans) {
        this.totalTrans = totalTrans;
        return this;
    }

    @Override
    public String toString() {
        // Labels index as "typeIndex", prints the raw transDate field rather than getTransDate,
        // and leaves out the expense, coverage, payout and turn fields.
        return "TechBillDetail{" +
                "typeIndex=" + index +
                ", billNo='" + billNo + '\'' +
                ", billId=" + billId +
                ", techBillId=" + techBillId +
                ", transDate='" + transDate + '\'' +
                ", firtName='" + firtName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickName='" + nickName + '\'' +
                ", subTotal=" + subTotal +
                ", deduction=" + deduction +
                ", promoExpense=" + promoExpense +
                ", comm=" + comm +
                ", tip=" + tip +
                ", tipReduction=" + tipReduction +
                ", total=" + total +
                ", payment=" + payment +
                ", promotion=" + promotion +
                ", discount=" + discount +
                ", discountCust=" + discountCust +
                ", billType=" + billType +
                ", mainTech=" + mainTech +
                ", stTotal=" + stTotal +
                ", earning=" + earning +
                ", totalTrans=" + totalTrans +
                '}';
    }

    public String getRemarks() {
        return remarks;
    }

    public TechBillDetail setRemarks(String remarks) {
        this.remarks = remarks;
        return this;
    }

    /**
     * Returns the value stored by setBankStatus; there is no bankStatus-named getter.
     */
    public String getStatus() {
        return bankStatus;
    }

    public TechBillDetail setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
        return this;
    }

    /**
     * Date padded right to 10, then subtotal and tip padded left to 10 each with no separators, so
     * a row is 30 characters plus the newline. Double.compareTo ranks -0.0 below 0.0, so a
     * negative zero amount is formatted as a number instead of "--".
     */
    public String to30Format(){
        return String.format("%s%s%s\n",
                StringUtils.padRight(DateUtil.formatDate(transDate, "MM/dd/yyyy"), 10),
                StringUtils.padLeft(subTotal.compareTo(0d) == 0 ? "--" : df2.format(subTotal), 10),
                StringUtils.padLeft(tip.compareTo(0d) == 0 ? "--" : df2.format(tip), 10));
    }

    /**
     * Three right-aligned columns of widths 9, 14 and 9 joined by single spaces, 34 characters,
     * with no date and no trailing newline.
     */
    public String toPrintPaxFormat(){
        return String.format("%s %s %s",
                alignRight(subTotal.compareTo(0d) == 0 ? "--" : df2.format(subTotal), 9),
                alignRight(comm.compareTo(0d) == 0 ? "--" : df2.format(comm), 14),
                alignRight(tip.compareTo(0d) == 0 ? "--" : df2.format(tip), 9)
        );
    }

    /**
     * Same layout as toPrintPaxFormat, but the first column is subTotal minus deduction: subTotal
     * 100 and deduction 12.5 show df2.format(87.5), while subTotal 50 and deduction 50 give
     * exactly 0 and show "--".
     */
    public String toPrintPaxFormatIncludedDeduct(){
        return String.format("%s %s %s",
                alignRight(compare((subTotal-deduction), 0d) == 0 ? "--" : df2.format(subTotal - deduction), 9),
                alignRight(comm.compareTo(0d) == 0 ? "--" : df2.format(comm), 14),
                alignRight(tip.compareTo(0d) == 0 ? "--" : df2.format(tip), 9)
        );
    }

    /**
     * Date (10), subtotal (10), comm (12) and tip (11) separated by single spaces: 46 characters
     * plus a newline.
     */
    public String toPrintFormat(){
        return String.format("%s %s %s %s\n",
                StringUtils.padRight(DateUtil.formatDate(transDate, "MM/dd/yyyy"), 10),
                StringUtils.padLeft(subTotal.compareTo(0d) == 0 ? "--" : df2.format(subTotal), 10),
                StringUtils.padLeft(comm.compareTo(0d) == 0 ? "--" : df2.format(comm), 12),
                StringUtils.padLeft(tip.compareTo(0d) == 0 ? "--" : df2.format(tip), 11)
                );
    }

    /**
     * Same columns as toPrintFormat with the second one replaced by subTotal minus deduction,
     * shown as "--" only when the difference compares equal to 0.
     */
    public String toPrintFormatIncludedDeduct(){
        return String.format("%s %s %s %s\n",
                StringUtils.padRight(DateUtil.formatDate(transDate, "MM/dd/yyyy"), 10),
                StringUtils.padLeft(compare((subTotal-deduction), 0d) == 0 ? "--" : df2.format(subTotal-deduction), 10),
                StringUtils.padLeft(comm.compareTo(0d) == 0 ? "--" : df2.format(comm), 12),
                StringUtils.padLeft(tip.compareTo(0d) == 0 ? "--" : df2.format(tip), 11)
        );
    }

    /**
     * Adds a third column with getPromoDiscExpense between comm and tip; all four columns are 8
     * wide, 35 characters in all, with no newline. getPromoDiscExpense is evaluated twice when
     * non-zero, which is harmless because it only sums fields.
     */
    public String toPrintPaxFormatIncludedDisc(){
        return String.format("%s %s %s %s",
                alignRight(subTotal.compareTo(0d) == 0 ? "--" : df2.format(subTotal), 8),
                alignRight(comm.compareTo(0d) == 0 ? "--" : df2.format(comm), 8),
                alignRight(getPromoDiscExpense().compareTo(0d) == 0 ? "--" : df2.format(getPromoDiscExpense()), 8),
                alignRight(tip.compareTo(0d) == 0 ? "--" : df2.format(tip), 8)
        );
    }

    /**
     * Combines the deduction and expense variants: subTotal minus deduction, comm,
     * getPromoDiscExpense and tip, each right-aligned in 8 columns.
     */
    public String toPrintPaxFormatIncludedDeductDisc(){
        return String.format("%s %s %s %s",
                alignRight(compare((subTotal-deduction), 0d) == 0 ? "--" : df2.format(subTotal-deduction), 8),
                alignRight(comm.compareTo(0d) == 0 ? "--" : df2.format(comm), 8),
                alignRight(getPromoDiscExpense().compareTo(0d) == 0 ? "--" : df2.format(getPromoDiscExpense()), 8),
                alignRight(tip.compareTo(0d) == 0 ? "--" : df2.format(tip), 8)
        );
    }

    /**
     * Date padded to 10 followed by subtotal, comm, getPromoDiscExpense and tip padded left to 8
     * each, 46 characters plus a newline.
     */
    public String toPrintFormatIncludedDisc(){
        return String.format("%s %s %s %s %s\n",
                StringUtils.padRight(DateUtil.formatDate(transDate, "MM/dd/yyyy"), 10),
                padLeft(subTotal.compareTo(0d) == 0 ? "--" : df2.format(subTotal), 8),
                padLeft(comm.compareTo(0d) == 0 ? "--" : df2.format(comm), 8),
                padLeft(getPromoDiscExpense().compareTo(0d) == 0 ? "--" : df2.format(getPromoDiscExpense()), 8),
                padLeft(tip.compareTo(0d) == 0 ? "--" : df2.format(tip), 8)
        );
    }

    /**
     * As toPrintFormatIncludedDisc but with subTotal minus deduction in the second column;
     * subTotal 80 with deduction 20 prints df2.format(60.0).
     */
    public String toPrintFormatIncludedDeductDisc(){
        return String.format("%s %s %s %s %s\n",
                StringUtils.padRight(DateUtil.formatDate(transDate, "MM/dd/yyyy"), 10),
                padLeft(compare((subTotal-deduction), 0d) == 0 ? "--" : df2.format(subTotal-deduction), 8),
                padLeft(comm.compareTo(0d) == 0 ? "--" : df2.format(comm), 8),
                padLeft(getPromoDiscExpense().compareTo(0d) == 0 ? "--" : df2.format(getPromoDiscExpense()), 8),
                padLeft(tip.compareTo(0d) == 0 ? "--" : df2.format(tip), 8)
        );
    }

    public Double getTarAtCounter() {
        return tarAtCounter;
    }

    public Double getCommCoverage() {
        return commCoverage;
    }

    public void setCommCoverage(Double commCoverage) {
        this.commCoverage = commCoverage;
    }

    public Double getSalonOwed() {
        return salonOwed;
    }

    public void setSalonOwed(Double salonOwed) {
        this.salonOwed = salonOwed;
    }

    public Double getCommEarning() {
        return commEarning;
    }

    public Date getReservedDate() {
        return reservedDate;
    }

    public void setReservedDate(Date reservedDate) {
        this.reservedDate = reservedDate;
    }

    /**
     * Sums all four promotion and discount fields; if any of them has been set to null, unboxing
     * throws NullPointerException. No print method uses this sum.
     */
    public Double getPromoDisc(){
        return promotion + discount + discountCust + discountByServices;
    }

    /**
     * Adds promoExpense and discountExpense. This total is the middle expense column in the four
     * Disc print variants.
     */
    public Double getPromoDiscExpense(){
        return promoExpense + discountExpense;
    }

    public Double getRewardsExpense() {
        return rewardsExpense;
    }

    public void setRewardsExpense(Double rewardsExpense) {
        this.rewardsExpense = rewardsExpense;
    }

    public Double getRewardsExpenseTech() {
        return rewardsExpenseTech;
    }

    public void setRewardsExpenseTech(Double rewardsExpenseTech) {
        this.rewardsExpenseTech = rewardsExpenseTech;
    }
}
