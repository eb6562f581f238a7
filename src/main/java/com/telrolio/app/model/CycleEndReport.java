/*
 * Carries the figures of one cycle-end report as a serializable bean: money totals, payment-method
 * counts, tip and payout amounts, per-tech payout rows and item counts. Each field starts at zero,
 * or an empty list or string, so a freshly built report reads as an empty cycle before anything is
 * filled in. The accessors only store and return values, with no arithmetic or checks, so whatever
 * code fills the report must derive and keep consistent any totals that depend on each other. No
 * call order is required.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Any values put in the fields, including the list elements, must themselves be serializable for
 * an instance to serialize; a TechPayoutDetail that is not would make writing the list fail with
 * NotSerializableException.
 */
public class CycleEndReport implements Serializable{
	/**
	 * Keep this fixed while the field layout stays compatible, so reports written earlier still
	 * deserialize; Java derives a different id if this is removed.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed money fields start at 0.0 so a new report reads as zero, but their setters accept
	 * null, and a caller that unboxes a nulled field gets a NullPointerException.
	 */
	private Double redeemedAmt = 0.0D;
	private Double paymentSummary = 0.0D;
	private Double cashRebate = 0.0D;
	private Double cash = 0.0D;
	private Double credit = 0.0D;
	private Double debit = 0.0D;
	private Double check = 0.0D;
	private Double others = 0.0D;
	private Double giftcard = 0.0D;
	private Double services = 0.0D;
	private Double giftcardSales = 0.0D;
	private Double extraCharge = 0.0D;
	private Double totalRefund = 0.0D;
	/**
	 * The counts are primitive ints, so they can never be null and default to zero.
	 */
	private int totalTransaction = 0;
	private int combinedCount = 0;
	private int cashCount = 0;
	private int creditCount = 0;
	private int checkCount = 0;
	private int othersCount = 0;
	private int redeemedCount = 0;
	private int giftcardCount = 0;
	/**
	 * totalTrans is a Double amount and is separate from the int totalTransaction count above.
	 */
	private Double totalTrans = 0.0D;
	private Double promoDisc = 0.0D;
	private Double promoDiscExpense = 0.0D;
	private Double deduct = 0.0D;
	private Double comm = 0.0D;
	
	/**
	 * The three tip fields are set independently; nothing here makes tipAfterReduction equal tip
	 * minus tipReducttion.
	 */
	private Double tip = 0.0D;
	private Double tipAfterReduction = 0.0D;
	private Double tipReducttion = 0.0D;
	
	private Double rewardsExpenseSum = 0.0D;
	private Double rewardsExpenseTechSum = 0.0D;
	private Double techEarnings = 0.0D;
	private Double commCoverage = 0.0D;
	private Double salonEarnings = 0.0D;
	private Double salonOwed = 0.0D;
	private Double finalSalonEarnings = 0.0D;
	private Double totalVoid = 0.0D;
	private Double totalCancel = 0.0D;
	private Double taxAndFee = 0.0D;
	private String taxAndFeeName = "";
	/**
	 * Unlike the boxed amounts, these three are primitive doubles, so their setters cannot store
	 * null and their getters never throw on unboxing.
	 */
	private double cdWaive = 0;
	private double cd = 0;
	private double cashBack = 0;
	
	private Double techPayouts = 0.0D;
	private Double tipCashAtCounter = 0.0D;
	private Double hrcAmt = 0.0D;
	private Double otherDeductionsAmt = 0.0D;
	private Double cashPayouts = 0.0D;
	private Double checkPayouts = 0.0D;
	/**
	 * Starts as an empty mutable list, so callers can add rows through the getter without calling
	 * the setter first.
	 */
	private List<TechPayoutDetail> techPayoutDetails = new ArrayList<>();
	
	/**
	 * Item and visit counts are boxed Integers, unlike the int counts above, so they can be set to
	 * null.
	 */
	private Integer totalItems = 0;
	private Integer totalNA = 0;
	private Integer totalSTD = 0;
	private Integer totalVipItems = 0;
	private Integer totalRoyalItems = 0;
	private Integer totalNewItems = 0;
	private Integer totalFirstTimeItems = 0;
	private Integer totalAppt = 0;
	private Integer totalWI = 0;
	
	/**
	 * Returns the stored object as is; after a setter was given null, this returns null rather
	 * than zero.
	 */
	public Double getRedeemedAmt() {
		return redeemedAmt;
	}
	public void setRedeemedAmt(Double redeemedAmt) {
		this.redeemedAmt = redeemedAmt;
	}
	public Double getPaymentSummary() {
		return paymentSummary;
	}
	public void setPaymentSummary(Double paymentSummary) {
		this.paymentSummary = paymentSummary;
	}
	public Double getCash() {
		return cash;
	}
	public void setCash(Double cash) {
		this.cash = cash;
	}
	public Double getCredit() {
		return credit;
	}
	public void setCredit(Double credit) {
		this.credit = credit;
	}
	public Double getDebit() {
		return debit;
	}
	public void setDebit(Double debit) {
		this.debit = debit;
	}
	public Double getCheck() {
		return check;
	}
	public void setCheck(Double check) {
		this.check = check;
	}
	public Double getOthers() {
		return others;
	}
	public void setOthers(Double others) {
		this.others = others;
	}
	public Double getGiftcard() {
		return giftcard;
	}
	public void setGiftcard(Double giftcard) {
		this.giftcard = giftcard;
	}
	public Double getServices() {
		return services;
	}
	public void setServices(Double services) {
		this.services = services;
	}
	public Double getGiftcardSales() {
		return giftcardSales;
	}
	public void setGiftcardSales(Double giftcardSales) {
		this.giftcardSales = giftcardSales;
	}
	public Double getExtraCharge() {
		return extraCharge;
	}
	public void setExtraCharge(Double extraCharge) {
		this.extraCharge = extraCharge;
	}
	public Double getTotalTrans() {
		return totalTrans;
	}
	public void setTotalTrans(Double totalTrans) {
		this.totalTrans = totalTrans;
	}
	public Double getPromoDisc() {
		return promoDisc;
	}
	public void setPromoDisc(Double promoDisc) {
		this.promoDisc = promoDisc;
	}
	public Double getDeduct() {
		return deduct;
	}
	public void setDeduct(Double deduct) {
		this.deduct = deduct;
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
	public Double getTipAfterReduction() {
		return tipAfterReduction;
	}
	public void setTipAfterReduction(Double tipAfterReduction) {
		this.tipAfterReduction = tipAfterReduction;
	}
	/**
	 * The accessor names follow the field spelling, so renaming one breaks anything that binds to
	 * these property names.
	 */
	public Double getTipReducttion() {
		return tipReducttion;
	}
	public void setTipReducttion(Double tipReducttion) {
		this.tipReducttion = tipReducttion;
	}
	public Double getTechEarnings() {
		return techEarnings;
	}
	public void setTechEarnings(Double techEarnings) {
		this.techEarnings = techEarnings;
	}
	public Double getCommCoverage() {
		return commCoverage;
	}
	public void setCommCoverage(Double commCoverage) {
		this.commCoverage = commCoverage;
	}
	public Double getSalonEarnings() {
		return salonEarnings;
	}
	public void setSalonEarnings(Double salonEarnings) {
		this.salonEarnings = salonEarnings;
	}
	public Double getTotalVoid() {
		return totalVoid;
	}
	public void setTotalVoid(Double totalVoid) {
		this.totalVoid = totalVoid;
	}
	public Double getTotalCancel() {
		return totalCancel;
	}
	public void setTotalCancel(Double totalCancel) {
		this.totalCancel = totalCancel;
	}
	/**
	 * The amount is paired with taxAndFeeName below; nothing here keeps the two in step.
	 */
	public Double getTaxAndFee() {
		return taxAndFee;
	}
	public void setTaxAndFee(Double taxAndFee) {
		this.taxAndFee = taxAndFee;
	}
	public String getTaxAndFeeName() {
		return taxAndFeeName;
	}
	public void setTaxAndFeeName(String taxAndFeeName) {
		this.taxAndFeeName = taxAndFeeName;
	}
	public Double getTechPayouts() {
		return techPayouts;
	}
	public void setTechPayouts(Double techPayouts) {
		this.techPayouts = techPayouts;
	}
	public Double getTipCashAtCounter() {
		return tipCashAtCounter;
	}
	public void setTipCashAtCounter(Double tipCashAtCounter) {
		this.tipCashAtCounter = tipCashAtCounter;
	}
	public Double getHrcAmt() {
		return hrcAmt;
	}
	public void setHrcAmt(Double hrcAmt) {
		this.hrcAmt = hrcAmt;
	}
	public Double getOtherDeductionsAmt() {
		return otherDeductionsAmt;
	}
	public void setOtherDeductionsAmt(Double otherDeductionsAmt) {
		this.otherDeductionsAmt = otherDeductionsAmt;
	}
	public Double getCashPayouts() {
		return cashPayouts;
	}
	public void setCashPayouts(Double cashPayouts) {
		this.cashPayouts = cashPayouts;
	}
	public Double getCheckPayouts() {
		return checkPayouts;
	}
	public void setCheckPayouts(Double checkPayouts) {
		this.checkPayouts = checkPayouts;
	}
	/**
	 * Hands out the live list, not a copy, so changes made by the caller show up in this report.
	 */
	public List<TechPayoutDetail> getTechPayoutDetails() {
		return techPayoutDetails;
	}
	/**
	 * Stores the given reference as is, replacing the default list; passing null leaves later
	 * getter callers holding null.
	 */
	public void setTechPayoutDetails(List<TechPayoutDetail> techPayoutDetails) {
		this.techPayoutDetails = techPayoutDetails;
	}
	/**
	 * The item count is stored as given and is not checked against the category counts that
	 * follow.
	 */
	public Integer getTotalItems() {
		return totalItems;
	}
	public void setTotalItems(Integer totalItems) {
		this.totalItems = totalItems;
	}
	public Integer getTotalNA() {
		return totalNA;
	}
	public void setTotalNA(Integer totalNA) {
		this.totalNA = totalNA;
	}
	public Integer getTotalSTD() {
		return totalSTD;
	}
	public void setTotalSTD(Integer totalSTD) {
		this.totalSTD = totalSTD;
	}
	public Integer getTotalVipItems() {
		return totalVipItems;
	}
	public void setTotalVipItems(Integer totalVipItems) {
		this.totalVipItems = totalVipItems;
	}
	public Integer getTotalRoyalItems() {
		return totalRoyalItems;
	}
	public void setTotalRoyalItems(Integer totalRoyalItems) {
		this.totalRoyalItems = totalRoyalItems;
	}
	public Integer getTotalNewItems() {
		return totalNewItems;
	}
	public void setTotalNewItems(Integer totalNewItems) {
		this.totalNewItems = totalNewItems;
	}
	public Integer getTotalFirstTimeItems() {
		return totalFirstTimeItems;
	}
	public void setTotalFirstTimeItems(Integer totalFirstTimeItems) {
		this.totalFirstTimeItems = totalFirstTimeItems;
	}
	public Integer getTotalAppt() {
		return totalAppt;
	}
	public void setTotalAppt(Integer totalAppt) {
		this.totalAppt = totalAppt;
	}
	public Integer getTotalWI() {
		return totalWI;
	}
	public void setTotalWI(Integer totalWI) {
		this.totalWI = totalWI;
	}
	public Double getSalonOwed() {
		return salonOwed;
	}
	public void setSalonOwed(Double salonOwed) {
		this.salonOwed = salonOwed;
	}
	public Double getTotalRefund() {
		return totalRefund;
	}
	public void setTotalRefund(Double totalRefund) {
		this.totalRefund = totalRefund;
	}
	/**
	 * The int counts from here down have getters but no setters, so through this class they only
	 * ever read their initial zero.
	 */
	public int getTotalTransaction() {
		return totalTransaction;
	}
	public int getCombinedCount() {
		return combinedCount;
	}
	public int getCashCount() {
		return cashCount;
	}
	public int getCreditCount() {
		return creditCount;
	}
	public int getCheckCount() {
		return checkCount;
	}
	public int getOthersCount() {
		return othersCount;
	}
	public int getRedeemedCount() {
		return redeemedCount;
	}
	public int getGiftcardCount() {
		return giftcardCount;
	}
	/**
	 * The expense figure is stored separately from promoDisc; neither setter updates the other.
	 */
	public Double getPromoDiscExpense() {
		return promoDiscExpense;
	}
	public void setPromoDiscExpense(Double promoDiscExpense) {
		this.promoDiscExpense = promoDiscExpense;
	}
	/**
	 * Like salonEarnings and salonOwed, this is only stored here, and the class does not compute
	 * it from them.
	 */
	public Double getFinalSalonEarnings() {
		return finalSalonEarnings;
	}
	public void setFinalSalonEarnings(Double finalSalonEarnings) {
		this.finalSalonEarnings = finalSalonEarnings;
	}
	public Double getCashRebate() {
		return cashRebate;
	}
	public void setCashRebate(Double cashRebate) {
		this.cashRebate = cashRebate;
	}
	public Double getRewardsExpenseSum() {
		return rewardsExpenseSum;
	}
	public void setRewardsExpenseSum(Double rewardsExpenseSum) {
		this.rewardsExpenseSum = rewardsExpenseSum;
	}
	public Double getRewardsExpenseTechSum() {
		return rewardsExpenseTechSum;
	}
	public void setRewardsExpenseTechSum(Double rewardsExpenseTechSum) {
		this.rewardsExpenseTechSum = rewardsExpenseTechSum;
	}
	/**
	 * Returns a primitive, so a report never yields null here; an unset value reads 0.
	 */
	public double getCdWaive() {
		return cdWaive;
	}
	public void setCdWaive(double cdWaive) {
		this.cdWaive = cdWaive;
	}
	public double getCd() {
		return cd;
	}
	public void setCd(double cd) {
		this.cd = cd;
	}
	/**
	 * cashBack is a primitive double and defaults to 0 when never set.
	 */
	public double getCashBack() {
		return cashBack;
	}
	/**
	 * Any double, including negative values or NaN, is stored as given, since the setter does no
	 * range check.
	 */
	public void setCashBack(double cashBack) {
		this.cashBack = cashBack;
	}
	
}
