/*
 * Models a gift card purchase bill. It holds the buyer's details, the purchase, bonus and balance
 * amounts, a per-method breakdown of payments, the fees and the attached gift cards. Several
 * getters derive their values instead of returning fields. getTotalDue adds fees to the stored
 * base amount, and getBalanceDue subtracts the payment from that total. getCardPayment and
 * getNonCardPayments split the payment amounts into two groups, and getCardNumber4Last reads the
 * account number from the attached DataCap transaction. Because the derived getters unbox the
 * Double fields, those fields must not be set to null.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.util.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class GiftcardBillDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String giftcardBillNo;

    private Long buyerId;
    private String buyerName;
    private String buyerPhone;
    /**
     * purchaseAmount, bonusAmount, balance and discountAmount have no initializer, so they stay
     * null until set.
     */
    private Double purchaseAmount;

    private Double bonusAmount;

    private Double balance;

    private String remark;

    private Long posId;

    /**
     * Holds only the base amount. getTotalDue adds fees on top, so it returns more than what
     * setTotalDue stored whenever fees exist.
     */
    private Double totalDue = 0.0;
    private Double payment = 0.0;

    /**
     * cd is added into getTotalDue only while waive is false.
     */
    private double cd = 0.0;
    /**
     * convenientFee is always added into getTotalDue, whatever waive says.
     */
    private double convenientFee = 0.0;


    private String createdBy;

    private Date createdDate;

    private String lastModifiedBy;

    private Date lastModifiedDate;

    private Double discountAmount;

    private String giftcardMessage;


    /**
     * When true, getTotalDue leaves out cd but still includes both fees.
     */
    private boolean waive = false;
    /**
     * Holds the rate only. The fee amount that getTotalDue adds comes from cardPaymentFee.
     */
    private Double cardPaymentFeeRate = 0.0;
    /**
     * getTotalDue unboxes this, so it must stay non-null.
     */
    private Double cardPaymentFee = 0.0;
    /**
     * All the payment amounts start at 0.0. cash, checkAmount, otherPayment and cashRebate feed
     * getNonCardPayments, while creditCard and debitCard feed getCardPayment.
     */
    private Double cash = 0.0;
    private Double cashRebate = 0.0;
    private Double creditCard = 0.0;
    private Double debitCard = 0.0;
    private Double checkAmount = 0.0;
    private Double otherPayment = 0.0;
    /**
     * otherPayment1 through otherPayment5 are not part of either derived sum.
     */
    private Double otherPayment1 = 0.0;
    private Double otherPayment2 = 0.0;
    private Double otherPayment3 = 0.0;
    private Double otherPayment4 = 0.0;
    private Double otherPayment5 = 0.0;
    private DataCapTransactionDTO dataCapTransaction;

    /**
     * Its accessors are named getSync and setSync, and setSync can store null.
     */
    private Boolean isSync = false;

    private Double change = 0.0;

    private String suffixIndex;

    /**
     * Starts as an empty string, so toString prints '' instead of 'null'.
     */
    private String bankStatus ="";

    private boolean canVoid = false;

    /**
     * New bills count as plain gift cards until setType is called.
     */
    private GiftCard.Type type = GiftCard.Type.GIFTCARD;

    public ArrayList<GiftCard> getGiftcards() {
        return giftcards;
    }

    public void setGiftcards(ArrayList<GiftCard> giftcards) {
        this.giftcards = giftcards;
    }

    /**
     * Declared as a concrete ArrayList that is null until set. Its accessors sit above this
     * declaration.
     */
    private ArrayList<GiftCard> giftcards = null;


    /**
     * Every default comes from the field initializers, so this constructor does nothing further.
     */
    public GiftcardBillDTO() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(Long buyerId) {
        this.buyerId = buyerId;
    }

    public Double getPurchaseAmount() {
        return purchaseAmount;
    }

    public void setPurchaseAmount(Double purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }

    public Double getBonusAmount() {
        return bonusAmount;
    }

    public void setBonusAmount(Double bonusAmount) {
        this.bonusAmount = bonusAmount;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    /**
     * Example: totalDue 100, cardPaymentFee 3, convenientFee 1.5 and cd 2 with waive false give
     * 106.5. With waive true the same values give 104.5. A null totalDue or cardPaymentFee throws
     * NullPointerException on unboxing.
     */
    public Double getTotalDue() {
        return totalDue + cardPaymentFee + convenientFee + (waive ? 0.0 : cd);
    }

    /**
     * Stores the base amount only, because the fees are added on read.
     */
    public void setTotalDue(Double totalDue) {
        this.totalDue = totalDue;
    }

    public Double getPayment() {
        return payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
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

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getGiftcardMessage() {
        return giftcardMessage;
    }

    public void setGiftcardMessage(String giftcardMessage) {
        this.giftcardMessage = giftcardMessage;
    }

    public String getGiftcardBillNo() {
        return giftcardBillNo;
    }

    public void setGiftcardBillNo(String giftcardBillNo) {
        this.giftcardBillNo = giftcardBillNo;
    }


    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public boolean isCanVoid() {
        return canVoid;
    }

    public void setCanVoid(boolean canVoid) {
        this.canVoid = canVoid;
    }

    @Override
    public String toString() {
        // Prints the raw totalDue field, not getTotalDue. It also leaves out the fees, cd, waive,
        // cashRebate, otherPayment1 through otherPayment5, change, type, dataCapTransaction, the
        // buyer's name and phone, discountAmount, suffixIndex and isSync.
        return "GiftcardBillDTO{" +
            "id=" + id +
            ", giftcardBillNo='" + giftcardBillNo + '\'' +
            ", buyerId=" + buyerId +
            ", purchaseAmount=" + purchaseAmount +
            ", bonusAmount=" + bonusAmount +
            ", balance=" + balance +
            ", remark='" + remark + '\'' +
            ", posId=" + posId +
            ", totalDue=" + totalDue +
            ", payment=" + payment +
            ", cash=" + cash +
            ", creditCard=" + creditCard +
            ", debitCard=" + debitCard +
            ", checkAmount=" + checkAmount +
            ", otherPayment=" + otherPayment +
            ", createdBy='" + createdBy + '\'' +
            ", createdDate=" + createdDate +
            ", lastModifiedBy='" + lastModifiedBy + '\'' +
            ", lastModifiedDate=" + lastModifiedDate +
            ", giftcardMessage='" + giftcardMessage + '\'' +
            ", bankStatus='" + bankStatus + '\'' +
            ", canVoid=" + canVoid +
            ", giftcards=" + giftcards +
            '}';
    }

    public Double getCash() {
        return cash;
    }

    public void setCash(Double cash) {
        this.cash = cash;
    }

    public String getSuffixIndex() {
        return suffixIndex;
    }

    public void setSuffixIndex(String suffixIndex) {
        this.suffixIndex = suffixIndex;
    }

    public Double getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(Double creditCard) {
        this.creditCard = creditCard;
    }

    public Double getDebitCard() {
        return debitCard;
    }

    public void setDebitCard(Double debitCard) {
        this.debitCard = debitCard;
    }

    public Double getCheckAmount() {
        return checkAmount;
    }

    public void setCheckAmount(Double checkAmount) {
        this.checkAmount = checkAmount;
    }

    public Double getOtherPayment() {
        return otherPayment;
    }

    public void setOtherPayment(Double otherPayment) {
        this.otherPayment = otherPayment;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    /**
     * Returns the wrapper unchanged, so it can be null after setSync(null).
     */
    public Boolean getSync() {
        return isSync;
    }

    public void setSync(Boolean sync) {
        isSync = sync;
    }

    public DataCapTransactionDTO getDataCapTransaction() {
        return dataCapTransaction;
    }

    public void setDataCapTransaction(DataCapTransactionDTO dataCapTransaction) {
        this.dataCapTransaction = dataCapTransaction;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public Double getChange() {
        return change;
    }

    public void setChange(Double change) {
        this.change = change;
    }


    /**
     * Returns the transaction's account number only when a transaction is attached and its account
     * type equals the given enum's name. Otherwise it returns "", also for a null account type. A
     * null type argument throws NullPointerException.
     */
    public String getCardNumber4Last(PaymentType type) {
        return getDataCapTransaction() != null && type.name().equals(getDataCapTransaction().getAcctType()) ? getDataCapTransaction().getAcctNo() : "";
    }

    public Double getOtherPayment1() {
        return otherPayment1;
    }

    public void setOtherPayment1(Double otherPayment1) {
        this.otherPayment1 = otherPayment1;
    }

    public Double getOtherPayment2() {
        return otherPayment2;
    }

    public void setOtherPayment2(Double otherPayment2) {
        this.otherPayment2 = otherPayment2;
    }

    public Double getOtherPayment3() {
        return otherPayment3;
    }

    public void setOtherPayment3(Double otherPayment3) {
        this.otherPayment3 = otherPayment3;
    }

    public Double getOtherPayment4() {
        return otherPayment4;
    }

    public void setOtherPayment4(Double otherPayment4) {
        this.otherPayment4 = otherPayment4;
    }

    public Double getOtherPayment5() {
        return otherPayment5;
    }

    public void setOtherPayment5(Double otherPayment5) {
        this.otherPayment5 = otherPayment5;
    }

    public GiftCard.Type getType() {
        return type;
    }

    public void setType(GiftCard.Type type) {
        this.type = type;
    }

    public Double getCashRebate() {
        return cashRebate;
    }

    public void setCashRebate(Double cashRebate) {
        this.cashRebate = cashRebate;
    }

    public double getCd() {
        return cd;
    }

    public void setCd(double cd) {
        this.cd = cd;
    }

    public double getConvenientFee() {
        return convenientFee;
    }

    public void setConvenientFee(double convenientFee) {
        this.convenientFee = convenientFee;
    }

    public Double getCardPaymentFeeRate() {
        return cardPaymentFeeRate;
    }

    public void setCardPaymentFeeRate(Double cardPaymentFeeRate) {
        this.cardPaymentFeeRate = cardPaymentFeeRate;
    }

    public Double getCardPaymentFee() {
        return cardPaymentFee;
    }

    public void setCardPaymentFee(Double cardPaymentFee) {
        this.cardPaymentFee = cardPaymentFee;
    }


    public boolean isWaive() {
        return waive;
    }

    public void setWaive(boolean waive) {
        this.waive = waive;
    }

    /**
     * Example: creditCard 40 and debitCard 10 give 50. Either one being null throws
     * NullPointerException on unboxing.
     */
    public double getCardPayment() {
        return getCreditCard() + debitCard;
    }

    /**
     * Both operands pass through FormatUtils.round with 2 before the payment is subtracted from
     * the total due. Example: a total due of 106.5 and a payment of 100 give 6.5. The result is
     * negative when the payment exceeds the total due.
     */
    public double getBalanceDue() {
        return -FormatUtils.round(getPayment(), 2) + FormatUtils.round(getTotalDue(), 2);
    }

    /**
     * Example: cash 20, checkAmount 0, otherPayment 5 and cashRebate 1 give 26. The card amounts
     * and otherPayment1 through otherPayment5 are not counted.
     */
    public double getNonCardPayments() {
        return cash + getCheckAmount() + getOtherPayment() + cashRebate;
    }
}
