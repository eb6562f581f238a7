/*
 * Holds one settlement record as a serializable set of values. It carries identifiers for the
 * record, its salon and terminal, and per-payment-type totals. Beside those sit datacap-prefixed
 * amounts and counts split into purchase and return groups, plus offline credit and debit figures.
 * It computes only two things: getCardPayment adds credit and debit, and resetBankData zeroes the
 * datacap return amounts and every transaction count while keeping the rest. Callers fill it
 * through setters; five of them return the object so calls can be chained, and the others return
 * nothing.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Every boxed amount and count starts non-null, as do batchNo and cmdStatus. id, salonId,
 * serialNumber, suffixIndex, terminalId, resultCode, createdDate and createdBy start null. Each
 * boxed setter accepts null, after which getCardPayment, or any caller that unboxes the value,
 * throws NullPointerException.
 */
public class DataCapSettlementDTO  implements Serializable {
    /**
     * An explicit value keeps the serialized class identity stable across recompiles; changing it
     * makes previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This field and the five identifiers below it start null and change only through their
     * setters or deserialization.
     */
    private Long id;
    private Long salonId;
    private String serialNumber;
    private String suffixIndex;
    private String terminalId;
    private String resultCode;

    /**
     * An empty string rather than null, so a fresh object prints batchNo='' in toString and string
     * callers need no null check until a setter stores null.
     */
    private String batchNo = "";
    private Integer batchItemCount = 0;
    /**
     * Kept apart from datacapPaymentSummary; resetBankData clears only the datacap one, so this
     * value survives a reset.
     */
    private Double paymentSummary = 0.0;
    /**
     * Primitive doubles, unlike the boxed amounts around them, can never be null and default to
     * 0.0. No method here assigns cashBack, so it reads 0.0 unless deserialization restores
     * another value.
     */
    private double cdWaive = 0;
    private double cashBack = 0;
    private Double cash = 0.0;
    private Double credit = 0.0;
    private Double debit = 0.0;
    private Double check = 0.0;
    private Double others = 0.0;
    private Double giftcard = 0.0;
    private Double redeemedAmt = 0.0;
    private Double extraCharge = 0.0;
    private Double totalServices = 0.0;
    /**
     * Must stay declared above the fields that copy it. No method here assigns it, so it keeps its
     * 0.0 after construction unless deserialization restores a different value.
     */
    private Double taxAndFee = 0.0;

    /**
     * Primitive, so setCd, setCdCredit and setCdDebit cannot store null, and getters return plain
     * doubles that need no unboxing check.
     */
    private double cd = 0;
    private double cdCredit = 0;
    private double cdDebit = 0;

    /**
     * Primitive like the cd fields; its setter takes a double, so passing a null Double to it
     * throws NullPointerException at the call site during unboxing.
     */
    private double convenientFee = 0;
    /**
     * Field initializers run in textual order, so taxAndFee already holds 0.0 here and each field
     * initialized from it starts at 0.0. They share one immutable Double reference, so later
     * setting any one of them, or taxAndFee, leaves the others unchanged.
     */
    private Double totalSales = taxAndFee;
    private Double totalVoid = taxAndFee;
    private Double totalCancel = taxAndFee;
    private Double totalRefund = taxAndFee;
    private Double promoDiscSum = taxAndFee;
    private Double promotionSum = taxAndFee;
    private Double discountSum = taxAndFee;
    private Double tipSum = taxAndFee;
    private Double tipForCredit = taxAndFee;
    private Double tipForDebit = taxAndFee;

    // datacap settlement
    private Double datacapPaymentSummary = taxAndFee;
    /* Refund */
    private Double datacapCreditReturn = taxAndFee;
    private Double datacapDebitReturn = taxAndFee;
    private Double datacapVoidReturn = taxAndFee;
    private Double datacapCancellationReturn = taxAndFee;
    private Double datacapTipForCreditReturn = taxAndFee;
    private Double datacapTipForDebitReturn = taxAndFee;
    private Double datacapTipForVoidReturn = taxAndFee;
    private Double datacapTipForCancelReturn = taxAndFee;

    /* Purchase */
    private Double datacapCreditPurchase = taxAndFee;
    /**
     * Unlike the return group above, the purchase amounts and tips are not touched by
     * resetBankData, so they keep their values across a reset.
     */
    private Double datacapDebitPurchase = taxAndFee;
    private Double datacapVoidPurchase = taxAndFee;
    private Double datacapCancellationPurchase = taxAndFee;
    private Double datacapTipForCreditPurchase = taxAndFee;
    private Double datacapTipForDebitPurchase = taxAndFee;
    private Double datacapTipForVoidPurchase = taxAndFee;
    private Double datacapTipForCancelPurchase = taxAndFee;

    /**
     * Boxed, so setAuto(null) is accepted, and code that unboxes getAuto() in a condition would
     * then throw NullPointerException.
     */
    private Boolean auto = false;

    /**
     * Each card type has an amount, a count and a tip here; none of the six offline fields is
     * cleared by resetBankData.
     */
    private Double offlineCredit = taxAndFee;
    private Integer offlineCreditCount = 0;
    private Double offlineCreditTip = taxAndFee;

    private Double offlineDebit = taxAndFee;
    private Integer offlineDebitCount = 0;
    private Double offlineDebitTip = taxAndFee;

    /**
     * These nine counts, through cancelPurchaseCount, are exactly the integer fields that
     * resetBankData sets back to 0.
     */
    private Integer creditPurchaseCount = 0;
    private Integer creditReturnCount = 0;
    private Integer debitPurchaseCount = 0;
    private Integer debitReturnCount = 0;

    private Integer voidReturnCount = 0;
    private Integer cancelReturnCount = 0;
    private Integer voidPurchaseCount = 0;
    /**
     * Its setter returns void, unlike the neighbouring void and cancel count setters, so it cannot
     * take part in a setter chain.
     */
    private Integer voidPreCompleted = 0;
    private Integer cancelPurchaseCount = 0;

    /**
     * The getter and setter pass this Date reference straight through, so a caller that mutates
     * the returned Date changes the value held by this object too.
     */
    private Date createdDate;
    private String createdBy;
    /**
     * Starts as an empty string like batchNo, so it is non-null until a caller stores null.
     */
    private String cmdStatus = "";

    public Double getRedeemedAmt() {
        return redeemedAmt;
    }

    public void setRedeemedAmt(Double redeemedAmt) {
        this.redeemedAmt = redeemedAmt;
    }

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

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public Integer getBatchItemCount() {
        return batchItemCount;
    }

    public void setBatchItemCount(Integer batchItemCount) {
        this.batchItemCount = batchItemCount;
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

    /**
     * Unboxes both fields and boxes the sum. For example, credit 120.50 and debit 30.00 give
     * 150.5, and the defaults give 0.0. Double arithmetic can show rounding noise: 0.1 plus 0.2
     * returns 0.30000000000000004. A null in either field throws NullPointerException. Tips and
     * datacap amounts are not included.
     */
    public Double getCardPayment(){
        return credit + debit;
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

    public Double getExtraCharge() {
        return extraCharge;
    }

    public void setExtraCharge(Double extraCharge) {
        this.extraCharge = extraCharge;
    }

    public Double getTotalServices() {
        return totalServices;
    }

    public void setTotalServices(Double totalServices) {
        this.totalServices = totalServices;
    }

    /**
     * totalSales through tipForDebit keep the 0.0 copied from taxAndFee until these setters
     * replace them.
     */
    public Double getTotalSales() {
        return totalSales;
    }

    public void setTotalSales(Double totalSales) {
        this.totalSales = totalSales;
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

    public Double getPromoDiscSum() {
        return promoDiscSum;
    }

    public void setPromoDiscSum(Double promoDiscSum) {
        this.promoDiscSum = promoDiscSum;
    }

    public Double getPromotionSum() {
        return promotionSum;
    }

    public void setPromotionSum(Double promotionSum) {
        this.promotionSum = promotionSum;
    }

    public Double getDiscountSum() {
        return discountSum;
    }

    public void setDiscountSum(Double discountSum) {
        this.discountSum = discountSum;
    }

    public Double getTipSum() {
        return tipSum;
    }

    public void setTipSum(Double tipSum) {
        this.tipSum = tipSum;
    }

    public Double getTipForCredit() {
        return tipForCredit;
    }

    public void setTipForCredit(Double tipForCredit) {
        this.tipForCredit = tipForCredit;
    }

    public Double getTipForDebit() {
        return tipForDebit;
    }

    public void setTipForDebit(Double tipForDebit) {
        this.tipForDebit = tipForDebit;
    }

    public Double getDatacapPaymentSummary() {
        return datacapPaymentSummary;
    }

    public void setDatacapPaymentSummary(Double datacapPaymentSummary) {
        this.datacapPaymentSummary = datacapPaymentSummary;
    }

    /**
     * The datacap return getters report whatever the last setter or resetBankData stored; after a
     * reset they return 0.0 even if earlier setters had stored null.
     */
    public Double getDatacapCreditReturn() {
        return datacapCreditReturn;
    }

    public void setDatacapCreditReturn(Double datacapCreditReturn) {
        this.datacapCreditReturn = datacapCreditReturn;
    }

    public Double getDatacapDebitReturn() {
        return datacapDebitReturn;
    }

    public void setDatacapDebitReturn(Double datacapDebitReturn) {
        this.datacapDebitReturn = datacapDebitReturn;
    }

    public Double getDatacapVoidReturn() {
        return datacapVoidReturn;
    }

    public void setDatacapVoidReturn(Double datacapVoidReturn) {
        this.datacapVoidReturn = datacapVoidReturn;
    }

    public Double getDatacapCancellationReturn() {
        return datacapCancellationReturn;
    }

    public void setDatacapCancellationReturn(Double datacapCancellationReturn) {
        this.datacapCancellationReturn = datacapCancellationReturn;
    }

    public Double getDatacapTipForCreditReturn() {
        return datacapTipForCreditReturn;
    }

    public void setDatacapTipForCreditReturn(Double datacapTipForCreditReturn) {
        this.datacapTipForCreditReturn = datacapTipForCreditReturn;
    }

    public Double getDatacapTipForDebitReturn() {
        return datacapTipForDebitReturn;
    }

    public void setDatacapTipForDebitReturn(Double datacapTipForDebitReturn) {
        this.datacapTipForDebitReturn = datacapTipForDebitReturn;
    }

    public Double getDatacapCreditPurchase() {
        return datacapCreditPurchase;
    }

    public void setDatacapCreditPurchase(Double datacapCreditPurchase) {
        this.datacapCreditPurchase = datacapCreditPurchase;
    }

    public Double getDatacapDebitPurchase() {
        return datacapDebitPurchase;
    }

    public void setDatacapDebitPurchase(Double datacapDebitPurchase) {
        this.datacapDebitPurchase = datacapDebitPurchase;
    }

    public Double getDatacapVoidPurchase() {
        return datacapVoidPurchase;
    }

    public void setDatacapVoidPurchase(Double datacapVoidPurchase) {
        this.datacapVoidPurchase = datacapVoidPurchase;
    }

    public Double getDatacapCancellationPurchase() {
        return datacapCancellationPurchase;
    }

    public void setDatacapCancellationPurchase(Double datacapCancellationPurchase) {
        this.datacapCancellationPurchase = datacapCancellationPurchase;
    }

    public Double getDatacapTipForCreditPurchase() {
        return datacapTipForCreditPurchase;
    }

    public void setDatacapTipForCreditPurchase(Double datacapTipForCreditPurchase) {
        this.datacapTipForCreditPurchase = datacapTipForCreditPurchase;
    }

    public Double getDatacapTipForDebitPurchase() {
        return datacapTipForDebitPurchase;
    }

    public void setDatacapTipForDebitPurchase(Double datacapTipForDebitPurchase) {
        this.datacapTipForDebitPurchase = datacapTipForDebitPurchase;
    }

    /**
     * Count getters return Integer; after a null is set, unboxing the result into an int throws
     * NullPointerException.
     */
    public Integer getCreditPurchaseCount() {
        return creditPurchaseCount;
    }

    public void setCreditPurchaseCount(Integer creditPurchaseCount) {
        this.creditPurchaseCount = creditPurchaseCount;
    }

    public Integer getCreditReturnCount() {
        return creditReturnCount;
    }

    public void setCreditReturnCount(Integer creditReturnCount) {
        this.creditReturnCount = creditReturnCount;
    }

    public Integer getDebitPurchaseCount() {
        return debitPurchaseCount;
    }

    public void setDebitPurchaseCount(Integer debitPurchaseCount) {
        this.debitPurchaseCount = debitPurchaseCount;
    }

    public Integer getDebitReturnCount() {
        return debitReturnCount;
    }

    public void setDebitReturnCount(Integer debitReturnCount) {
        this.debitReturnCount = debitReturnCount;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCmdStatus() {
        return cmdStatus;
    }

    public void setCmdStatus(String cmdStatus) {
        this.cmdStatus = cmdStatus;
    }

    public Integer getVoidReturnCount() {
        return voidReturnCount;
    }

    /**
     * Returns this so counts can be set in one expression, for example
     * dto.setVoidReturnCount(2).setCancelReturnCount(1). Only this setter, setCancelReturnCount,
     * setVoidPurchaseCount, setCancelPurchaseCount and setTotalRefund return the object.
     */
    public DataCapSettlementDTO setVoidReturnCount(Integer voidReturnCount) {
        this.voidReturnCount = voidReturnCount;
        return this;
    }

    public Integer getCancelReturnCount() {
        return cancelReturnCount;
    }

    /**
     * Fluent like setVoidReturnCount; the returned reference is this same instance, not a copy.
     */
    public DataCapSettlementDTO setCancelReturnCount(Integer cancelReturnCount) {
        this.cancelReturnCount = cancelReturnCount;
        return this;
    }

    public Integer getVoidPurchaseCount() {
        return voidPurchaseCount;
    }

    /**
     * Fluent; can sit in the same chain as the other three count setters that return the object.
     */
    public DataCapSettlementDTO setVoidPurchaseCount(Integer voidPurchaseCount) {
        this.voidPurchaseCount = voidPurchaseCount;
        return this;
    }

    public Integer getVoidPreCompleted() {
        return voidPreCompleted;
    }

    public void setVoidPreCompleted(Integer voidPreCompleted) {
        this.voidPreCompleted = voidPreCompleted;
    }

    public Integer getCancelPurchaseCount() {
        return cancelPurchaseCount;
    }

    /**
     * Fluent; ends a chain such as setVoidPurchaseCount(3).setCancelPurchaseCount(0) with the
     * object still usable.
     */
    public DataCapSettlementDTO setCancelPurchaseCount(Integer cancelPurchaseCount) {
        this.cancelPurchaseCount = cancelPurchaseCount;
        return this;
    }

    public Double getDatacapTipForVoidReturn() {
        return datacapTipForVoidReturn;
    }

    public void setDatacapTipForVoidReturn(Double datacapTipForVoidReturn) {
        this.datacapTipForVoidReturn = datacapTipForVoidReturn;
    }

    public Double getDatacapTipForCancelReturn() {
        return datacapTipForCancelReturn;
    }

    public void setDatacapTipForCancelReturn(Double datacapTipForCancelReturn) {
        this.datacapTipForCancelReturn = datacapTipForCancelReturn;
    }

    public Double getDatacapTipForVoidPurchase() {
        return datacapTipForVoidPurchase;
    }

    public void setDatacapTipForVoidPurchase(Double datacapTipForVoidPurchase) {
        this.datacapTipForVoidPurchase = datacapTipForVoidPurchase;
    }

    public Double getDatacapTipForCancelPurchase() {
        return datacapTipForCancelPurchase;
    }

    public void setDatacapTipForCancelPurchase(Double datacapTipForCancelPurchase) {
        this.datacapTipForCancelPurchase = datacapTipForCancelPurchase;
    }

    /**
     * The offline getters and setters store and return boxed values as given, with no link to the
     * online credit or debit totals.
     */
    public Double getOfflineCredit() {
        return offlineCredit;
    }

    public void setOfflineCredit(Double offlineCredit) {
        this.offlineCredit = offlineCredit;
    }

    public Integer getOfflineCreditCount() {
        return offlineCreditCount;
    }

    public void setOfflineCreditCount(Integer offlineCreditCount) {
        this.offlineCreditCount = offlineCreditCount;
    }

    public Double getOfflineCreditTip() {
        return offlineCreditTip;
    }

    public void setOfflineCreditTip(Double offlineCreditTip) {
        this.offlineCreditTip = offlineCreditTip;
    }

    public Double getOfflineDebit() {
        return offlineDebit;
    }

    public void setOfflineDebit(Double offlineDebit) {
        this.offlineDebit = offlineDebit;
    }

    public Integer getOfflineDebitCount() {
        return offlineDebitCount;
    }

    public void setOfflineDebitCount(Integer offlineDebitCount) {
        this.offlineDebitCount = offlineDebitCount;
    }

    public Double getOfflineDebitTip() {
        return offlineDebitTip;
    }

    public void setOfflineDebitTip(Double offlineDebitTip) {
        this.offlineDebitTip = offlineDebitTip;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSuffixIndex() {
        return suffixIndex;
    }

    public void setSuffixIndex(String suffixIndex) {
        this.suffixIndex = suffixIndex;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // Builds a one-line dump by string concatenation. String fields are wrapped in single
        // quotes, and a null prints as the word null, so an unset terminal reads
        // terminalId='null'. It leaves out redeemedAmt, totalRefund, auto, convenientFee, cd,
        // cdWaive, cdCredit, cdDebit and cashBack, so read those through their getters when
        // inspecting an object.
        return "DataCapSettlementDTO{" +
            "id=" + id +
            ", salonId=" + salonId +
            ", serialNumber='" + serialNumber + '\'' +
            ", suffixIndex='" + suffixIndex + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", resultCode='" + resultCode + '\'' +
            ", batchNo='" + batchNo + '\'' +
            ", batchItemCount=" + batchItemCount +
            ", paymentSummary=" + paymentSummary +
            ", cash=" + cash +
            ", credit=" + credit +
            ", debit=" + debit +
            ", check=" + check +
            ", others=" + others +
            ", giftcard=" + giftcard +
            ", extraCharge=" + extraCharge +
            ", taxAndFee=" + taxAndFee +
            ", totalServices=" + totalServices +
            ", totalSales=" + totalSales +
            ", totalVoid=" + totalVoid +
            ", totalCancel=" + totalCancel +
            ", promoDiscSum=" + promoDiscSum +
            ", promotionSum=" + promotionSum +
            ", discountSum=" + discountSum +
            ", tipSum=" + tipSum +
            ", tipForCredit=" + tipForCredit +
            ", tipForDebit=" + tipForDebit +
            ", datacapPaymentSummary=" + datacapPaymentSummary +
            ", datacapCreditReturn=" + datacapCreditReturn +
            ", datacapDebitReturn=" + datacapDebitReturn +
            ", datacapVoidReturn=" + datacapVoidReturn +
            ", datacapCancellationReturn=" + datacapCancellationReturn +
            ", datacapTipForCreditReturn=" + datacapTipForCreditReturn +
            ", datacapTipForDebitReturn=" + datacapTipForDebitReturn +
            ", datacapTipForVoidReturn=" + datacapTipForVoidReturn +
            ", datacapTipForCancelReturn=" + datacapTipForCancelReturn +
            ", datacapCreditPurchase=" + datacapCreditPurchase +
            ", datacapDebitPurchase=" + datacapDebitPurchase +
            ", datacapVoidPurchase=" + datacapVoidPurchase +
            ", datacapCancellationPurchase=" + datacapCancellationPurchase +
            ", datacapTipForCreditPurchase=" + datacapTipForCreditPurchase +
            ", datacapTipForDebitPurchase=" + datacapTipForDebitPurchase +
            ", datacapTipForVoidPurchase=" + datacapTipForVoidPurchase +
            ", datacapTipForCancelPurchase=" + datacapTipForCancelPurchase +
            ", offlineCredit=" + offlineCredit +
            ", offlineCreditCount=" + offlineCreditCount +
            ", offlineCreditTip=" + offlineCreditTip +
            ", offlineDebit=" + offlineDebit +
            ", offlineDebitCount=" + offlineDebitCount +
            ", offlineDebitTip=" + offlineDebitTip +
            ", creditPurchaseCount=" + creditPurchaseCount +
            ", creditReturnCount=" + creditReturnCount +
            ", debitPurchaseCount=" + debitPurchaseCount +
            ", debitReturnCount=" + debitReturnCount +
            ", voidReturnCount=" + voidReturnCount +
            ", cancelReturnCount=" + cancelReturnCount +
            ", voidPurchaseCount=" + voidPurchaseCount +
            ", voidPreCompleted=" + voidPreCompleted +
            ", cancelPurchaseCount=" + cancelPurchaseCount +
            ", createdDate=" + createdDate +
            ", createdBy='" + createdBy + '\'' +
            ", cmdStatus='" + cmdStatus + '\'' +
            '}';
    }

    /**
     * Zeroes datacapPaymentSummary, the eight datacap return amounts and tips, and all nine
     * transaction counts, so the object can take a fresh set of bank figures. The datacap purchase
     * amounts and tips, the six offline fields and every non-datacap total keep their values; a
     * caller that wants those cleared must set them itself. Each assignment stores a boxed 0.0 or
     * 0, which also replaces any null stored earlier.
     */
    public void resetBankData() {
        this.datacapPaymentSummary = 0.0;
        this.datacapCreditReturn = 0.0;
        this.datacapDebitReturn = 0.0;
        this.datacapVoidReturn = 0.0;
        this.datacapCancellationReturn = 0.0;
        this.datacapTipForCreditReturn = 0.0;
        this.datacapTipForDebitReturn = 0.0;
        this.datacapTipForVoidReturn = 0.0;
        this.datacapTipForCancelReturn = 0.0;

        // Counts are reset in the same call as the amounts, so after it returns no count disagrees
        // with a zeroed return amount.
        this.creditPurchaseCount = 0;
        this.creditReturnCount = 0;
        this.debitPurchaseCount = 0;
        this.debitReturnCount = 0;
        this.voidReturnCount = 0;
        this.cancelReturnCount = 0;
        this.voidPurchaseCount = 0;
        this.voidPreCompleted = 0;
        this.cancelPurchaseCount = 0;
    }

    /**
     * Read-only from outside, since no setter exists for this field.
     */
    public Double getTaxAndFee() {
        return taxAndFee;
    }

    public Double getTotalRefund() {
        return totalRefund;
    }

    /**
     * Returns this, like the four count setters, so it can end or continue a setter chain.
     */
    public DataCapSettlementDTO setTotalRefund(Double totalRefund) {
        this.totalRefund = totalRefund;
        return this;
    }

    /**
     * Returns the Boolean as stored, which is false until setAuto changes it and may be null
     * afterwards.
     */
    public Boolean getAuto() {
        return auto;
    }

    public void setAuto(Boolean auto) {
        this.auto = auto;
    }

    /**
     * Returns 0.0 on a new object, because the primitive field cannot be null.
     */
    public double getConvenientFee() {
        return convenientFee;
    }

    public void setConvenientFee(double convenientFee) {
        this.convenientFee = convenientFee;
    }

    public double getCd() {
        return cd;
    }

    public void setCd(double cd) {
        this.cd = cd;
    }

    /**
     * Primitive getter; it returns 0.0 until setCdWaive stores another value.
     */
    public double getCdWaive() {
        return cdWaive;
    }

    public void setCdWaive(double cdWaive) {
        this.cdWaive = cdWaive;
    }

    public double getCdCredit() {
        return cdCredit;
    }

    public void setCdCredit(double cdCredit) {
        this.cdCredit = cdCredit;
    }

    public double getCdDebit() {
        return cdDebit;
    }

    public void setCdDebit(double cdDebit) {
        this.cdDebit = cdDebit;
    }

    /**
     * Returns 0.0 on any newly constructed object, since no method here assigns cashBack.
     */
    public double getCashBack() {
        return cashBack;
    }
}
