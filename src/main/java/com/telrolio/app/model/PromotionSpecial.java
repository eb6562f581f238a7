/*
 * Holds the promotion and loyalty settings tied to one posId as a serializable bean. For each
 * trigger (first time, birthday, spending, referal, noOfVisit, unReturn) it keeps an on/off flag,
 * a threshold value, a percent and a fixed promo amount, an expiry count and an SMS text with a
 * mode flag. Reward-point conversion rates and referral point and money values sit beside these.
 * Every method only stores or returns a field, so the starting state comes entirely from the field
 * initializers. Several initializers copy fields declared earlier, so the order of the
 * declarations decides the defaults.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PromotionSpecial implements Serializable{
    /**
     * Fixed at 1 so Java serialization treats every instance as the same class version. Changing
     * it makes earlier serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private Long id;
    /**
     * Boxed, and its getter and setter both use Boolean, so unlike birthday or spending it can be
     * set to null after starting false.
     */
    private Boolean enableFirstTime = false;
    /**
     * Both first-time dates stay null until a setter assigns them.
     */
    private Date firstTimeEffDate;
    private Date firstTimeExpDate;
    /**
     * Primitive doubles, so the first-time percent and amount read 0.0 until set and can never be
     * null.
     */
    private double firstTimePercent = 0.0;
    private double firstTimePromoAmount = 0.0;
    /**
     * Primitive long, so an unassigned posId reads as 0, not null.
     */
    private long posId;
    /**
     * The trigger flags here are boxed Booleans, but isBirthday, isSpending, isReferal, isUnReturn
     * and isNoOfVisit return primitive boolean and their setters take primitives. A null can
     * therefore never be stored through the setters, and the unboxing in the getters relies on
     * that.
     */
    private Boolean birthday = false;
    private Boolean spending = false;
    /**
     * Boxed Double with primitive accessors: getSpendingValue unboxes it and setSpendingValue
     * boxes its argument, so the value stays non-null through these methods.
     */
    private Double spendingValue = 0.0;
    private Boolean referal = false;
    private Integer referalValue = 0;
    private Boolean noOfVisit = false;
    private Integer noOfVisitValue = 0;
    private Boolean unReturn = false;
    private Integer unReturnValue = 0;
    private Double discountPercent = 0.0;
    /**
     * Its initial 0.0 is copied into every percent and promo-amount field below. Java runs field
     * initializers top to bottom and rejects a forward reference by simple name, so this
     * declaration must stay above them.
     */
    private Double discountAmount = 0.0;
    private Boolean discountByDate = false;
    private Boolean discountByService = false;
    /**
     * Its value of 30 is copied into each *ExpiredAfter field below, so every trigger's expiry
     * starts at 30 unless a setter changes it.
     */
    private Integer estimateExpirationDate = 30;
    private int sendNotificationBefore=0;
    /**
     * Copied once at construction, so this starts at 0.0. The fields only share the starting
     * value; changing discountAmount afterwards would not change this one.
     */
    private Double birthdayPercent =discountAmount;
    private Double birthdayPromoAmount =discountAmount;
    /**
     * Starts at 30, copied from estimateExpirationDate, and is read back through an int getter
     * that unboxes it.
     */
    private Integer birthdayExpiredAfter =estimateExpirationDate;
    private Double spendingPercent =discountAmount;
    private Double spendingPromoAmount =discountAmount;
    private Integer spendingExpiredAfter =estimateExpirationDate;
    private Double unReturnPercent =discountAmount;
    private Double unReturnPromoAmount =discountAmount;
    private Integer unReturnExpiredAfter =estimateExpirationDate;
    private Double noOfVisitPercent =discountAmount;
    private Double noOfVisitPromoAmount =discountAmount;
    private Integer noOfVisitExpiredAfter =estimateExpirationDate;
    private Double referralPercent =discountAmount;
    private Double referralPromoAmount =discountAmount;
    private Integer referralExpiredAfter =estimateExpirationDate;
    /**
     * The SMS texts start as empty strings rather than null, so they are non-null until a caller
     * passes null to a setter.
     */
    private String birthdaySMS ="";
    private String spendingSMS ="";
    private String unReturnSMS ="";
    private String referralSMS ="";
    private String noOfVisitSMS ="";
    /**
     * The mode flags start false, copied from discountByService. Their accessors use Boolean, so
     * each mode can later hold null.
     */
    private Boolean birthdaySMSMode =discountByService;
    private Boolean spendingSMSMode =discountByService;
    private Boolean unReturnSMSMode =discountByService;
    private Boolean referralSMSMode =discountByService;
    private Boolean noOfVisitSMSMode =discountByService;

    /**
     * rewardPoint, rewardByCustomer and rewardByTotal start false, copied from discountByService,
     * while displayRewardPoint below starts true.
     */
    private Boolean rewardPoint =discountByService;
    private Boolean displayRewardPoint =true;
    private Boolean rewardByCustomer =discountByService;
    private Boolean rewardByTotal =discountByService;
    /**
     * Primitive conversion settings: each starts at 0 and cannot be null.
     */
    private int fromPoint=0;
    private double toMoney=0;
    private int checkinPoint=0;
    private int surveyPoint=0;
    private double pointDiffRate=0;
    private double pointByCreditRate=0;
    private double pointByBillRate=0;
    private double pointByCheckRate=0;
    private double pointByGiftcardRate=0;
    /**
     * Primitive boolean, but the getter and setter use Boolean. Reading autoboxes and never yields
     * null. Passing null to the setter throws NullPointerException when the argument is unboxed;
     * the same holds for pointDiffFromOther and pointDiffFromGiftcard.
     */
    private boolean pointDiffFromBill=false;
    private boolean pointDiffFromOther=false;
    private boolean pointDiffFromGiftcard=false;
    private int pointReferrer=0;
    private int pointReferee=0;
    private double pointRefereeMultify=0;
    private double moneyReferrer=0;
    /**
     * Starts true, unlike the other reward flags, which start false.
     */
    private Boolean rewardToOthersReferral=true;
    private boolean unReturnNoPromo=false;
    private String unReturnSMSNoPromo="";
    private List<DiscountServiceDetail> discountServiceDetails;
    private Date discountStartDate;
    private Date discountEndDate;
    /**
     * Primitive flags that start false; the unReturn one has a setter that returns this.
     */
    private boolean unReturnByCheckin=false;
    private boolean noOfVisitByCheckin=false;
    public int getSendNotificationBefore() {
        return sendNotificationBefore;
    }

    public void setSendNotificationBefore(int sendNotificationBefore) {
        this.sendNotificationBefore = sendNotificationBefore;
    }

    public Boolean getEnableFirstTime() {
        return enableFirstTime;
    }

    public void setEnableFirstTime(Boolean enableFirstTime) {
        this.enableFirstTime = enableFirstTime;
    }

    public Date getFirstTimeEffDate() {
        return firstTimeEffDate;
    }

    public void setFirstTimeEffDate(Date firstTimeEffDate) {
        this.firstTimeEffDate = firstTimeEffDate;
    }

    public Date getFirstTimeExpDate() {
        return firstTimeExpDate;
    }

    public void setFirstTimeExpDate(Date firstTimeExpDate) {
        this.firstTimeExpDate = firstTimeExpDate;
    }

    public double getFirstTimePercent() {
        return firstTimePercent;
    }

    public void setFirstTimePercent(double firstTimePercent) {
        this.firstTimePercent = firstTimePercent;
    }

    public double getFirstTimePromoAmount() {
        return firstTimePromoAmount;
    }

    public void setFirstTimePromoAmount(double firstTimePromoAmount) {
        this.firstTimePromoAmount = firstTimePromoAmount;
    }

    public Boolean getRewardByCustomer() {
        return rewardByCustomer;
    }

    public void setRewardByCustomer(Boolean rewardByCustomer) {
        this.rewardByCustomer = rewardByCustomer;
    }

    public Boolean getRewardByTotal() {
        return rewardByTotal;
    }

    public void setRewardByTotal(Boolean rewardByTotal) {
        this.rewardByTotal = rewardByTotal;
    }

    public int getFromPoint() {
        return fromPoint;
    }

    public void setFromPoint(int fromPoint) {
        this.fromPoint = fromPoint;
    }

    public double getToMoney() {
        return toMoney;
    }

    public void setToMoney(double toMoney) {
        this.toMoney = toMoney;
    }

    public Boolean getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(Boolean rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public Boolean getDisplayRewardPoint() {
        return displayRewardPoint;
    }

    public void setDisplayRewardPoint(Boolean displayRewardPoint) {
        this.displayRewardPoint = displayRewardPoint;
    }

    public int getCheckinPoint() {
        return checkinPoint;
    }

    public void setCheckinPoint(int checkinPoint) {
        this.checkinPoint = checkinPoint;
    }
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isBirthday() {
        return birthday;
    }

    /**
     * Takes a primitive, so the boxed birthday field cannot become null through this method, which
     * keeps the unboxing in isBirthday from throwing.
     */
    public void setBirthday(boolean birthday) {
        this.birthday = birthday;
    }

    public boolean isSpending() {
        return spending;
    }

    public void setSpending(boolean spending) {
        this.spending = spending;
    }

    /**
     * Unboxes spendingValue; it starts at 0.0 and the setter only accepts primitives, so it holds
     * a value here.
     */
    public double getSpendingValue() {
        return spendingValue;
    }

    public void setSpendingValue(double spendingValue) {
        this.spendingValue = spendingValue;
    }

    public boolean isReferal() {
        return referal;
    }

    public void setReferal(boolean referal) {
        this.referal = referal;
    }

    /**
     * Unboxes referalValue, which starts at 0 and can only be replaced by a primitive through
     * setReferalValue.
     */
    public int getReferalValue() {
        return referalValue;
    }

    public void setReferalValue(int referalValue) {
        this.referalValue = referalValue;
    }

    public boolean isUnReturn() {
        return unReturn;
    }

    public void setUnReturn(boolean unReturn) {
        this.unReturn = unReturn;
    }

    public int getUnReturnValue() {
        return unReturnValue;
    }

    public void setUnReturnValue(int unReturnValue) {
        this.unReturnValue = unReturnValue;
    }

    public String getBirthdaySMS() {
        return birthdaySMS;
    }

    public void setBirthdaySMS(String birthdaySMS) {
        this.birthdaySMS = birthdaySMS;
    }

    public String getSpendingSMS() {
        return spendingSMS;
    }

    public void setSpendingSMS(String spendingSMS) {
        this.spendingSMS = spendingSMS;
    }

    public String getUnReturnSMS() {
        return unReturnSMS;
    }

    public void setUnReturnSMS(String unReturnSMS) {
        this.unReturnSMS = unReturnSMS;
    }

    public long getPosId() {
        return posId;
    }

    public void setPosId(long posId) {
        this.posId = posId;
    }

    /**
     * Returns the boxed flag as is, so a caller may receive null if null was stored through the
     * setter.
     */
    public Boolean getBirthdaySMSMode() {
        return birthdaySMSMode;
    }

    public void setBirthdaySMSMode(Boolean birthdaySMSMode) {
        this.birthdaySMSMode = birthdaySMSMode;
    }

    public Boolean getSpendingSMSMode() {
        return spendingSMSMode;
    }

    public void setSpendingSMSMode(Boolean spendingSMSMode) {
        this.spendingSMSMode = spendingSMSMode;
    }

    public Boolean getUnReturnSMSMode() {
        return unReturnSMSMode;
    }

    public void setUnReturnSMSMode(Boolean unReturnSMSMode) {
        this.unReturnSMSMode = unReturnSMSMode;
    }

    /**
     * Prints only id, the birthday, spending, referal and unReturn settings, their SMS texts and
     * modes, and posId. First-time, noOfVisit, percent, amount, expiry and reward-point fields are
     * left out. SMS texts appear in single quotes, and null fields print as null.
     */
    @Override
    public String toString() {
        return "PromotionSpecial{" +
                "id=" + id +
                ", birthday=" + birthday +
                ", spending=" + spending +
                ", spendingValue=" + spendingValue +
                ", referal=" + referal +
                ", referalValue=" + referalValue +
                ", unReturn=" + unReturn +
                ", unReturnValue=" + unReturnValue +
                ", birthdaySMS='" + birthdaySMS + '\'' +
                ", spendingSMS='" + spendingSMS + '\'' +
                ", unReturnSMS='" + unReturnSMS + '\'' +
                ", birthdaySMSMode=" + birthdaySMSMode +
                ", spendingSMSMode=" + spendingSMSMode +
                ", unReturnSMSMode=" + unReturnSMSMode +
                ", posId=" + posId +
                '}';
    }

    public boolean isNoOfVisit() {
        return noOfVisit;
    }

    public void setNoOfVisit(boolean noOfVisit) {
        this.noOfVisit = noOfVisit;
    }

    /**
     * Unboxes noOfVisitValue, which starts at 0 and is only replaced through the primitive setter
     * below.
     */
    public int getNoOfVisitValue() {
        return noOfVisitValue;
    }

    public void setNoOfVisitValue(int noOfVisitValue) {
        this.noOfVisitValue = noOfVisitValue;
    }

    public Boolean getReferralSMSMode() {
        return referralSMSMode;
    }

    public void setReferralSMSMode(Boolean referralSMSMode) {
        this.referralSMSMode = referralSMSMode;
    }

    public Boolean getNoOfVisitSMSMode() {
        return noOfVisitSMSMode;
    }

    public void setNoOfVisitSMSMode(Boolean noOfVisitSMSMode) {
        this.noOfVisitSMSMode = noOfVisitSMSMode;
    }

    public String getReferralSMS() {
        return referralSMS;
    }

    public void setReferralSMS(String referralSMS) {
        this.referralSMS = referralSMS;
    }

    public String getNoOfVisitSMS() {
        return noOfVisitSMS;
    }

    public void setNoOfVisitSMS(String noOfVisitSMS) {
        this.noOfVisitSMS = noOfVisitSMS;
    }

    /**
     * Unboxes birthdayPercent; it starts at 0.0 and the setter only takes a double, so it holds a
     * value here. The same holds for every percent, promo-amount and ExpiredAfter getter below.
     */
    public double getBirthdayPercent() {
        return birthdayPercent;
    }

    public void setBirthdayPercent(double birthdayPercent) {
        this.birthdayPercent = birthdayPercent;
    }

    public double getBirthdayPromoAmount() {
        return birthdayPromoAmount;
    }

    public void setBirthdayPromoAmount(double birthdayPromoAmount) {
        this.birthdayPromoAmount = birthdayPromoAmount;
    }

    /**
     * Returns 30 on a fresh instance, taken from estimateExpirationDate.
     */
    public int getBirthdayExpiredAfter() {
        return birthdayExpiredAfter;
    }

    public void setBirthdayExpiredAfter(int birthdayExpiredAfter) {
        this.birthdayExpiredAfter = birthdayExpiredAfter;
    }

    public double getSpendingPercent() {
        return spendingPercent;
    }

    public void setSpendingPercent(double spendingPercent) {
        this.spendingPercent = spendingPercent;
    }

    public double getSpendingPromoAmount() {
        return spendingPromoAmount;
    }

    public void setSpendingPromoAmount(double spendingPromoAmount) {
        this.spendingPromoAmount = spendingPromoAmount;
    }

    public int getSpendingExpiredAfter() {
        return spendingExpiredAfter;
    }

    public void setSpendingExpiredAfter(int spendingExpiredAfter) {
        this.spendingExpiredAfter = spendingExpiredAfter;
    }

    public double getUnReturnPercent() {
        return unReturnPercent;
    }

    public void setUnReturnPercent(double unReturnPercent) {
        this.unReturnPercent = unReturnPercent;
    }

    public double getUnReturnPromoAmount() {
        return unReturnPromoAmount;
    }

    public void setUnReturnPromoAmount(double unReturnPromoAmount) {
        this.unReturnPromoAmount = unReturnPromoAmount;
    }

    public int getUnReturnExpiredAfter() {
        return unReturnExpiredAfter;
    }

    public void setUnReturnExpiredAfter(int unReturnExpiredAfter) {
        this.unReturnExpiredAfter = unReturnExpiredAfter;
    }

    public double getNoOfVisitPercent() {
        return noOfVisitPercent;
    }

    public void setNoOfVisitPercent(double noOfVisitPercent) {
        this.noOfVisitPercent = noOfVisitPercent;
    }

    public double getNoOfVisitPromoAmount() {
        return noOfVisitPromoAmount;
    }

    public void setNoOfVisitPromoAmount(double noOfVisitPromoAmount) {
        this.noOfVisitPromoAmount = noOfVisitPromoAmount;
    }

    public int getNoOfVisitExpiredAfter() {
        return noOfVisitExpiredAfter;
    }

    public void setNoOfVisitExpiredAfter(int noOfVisitExpiredAfter) {
        this.noOfVisitExpiredAfter = noOfVisitExpiredAfter;
    }

    public double getReferralPercent() {
        return referralPercent;
    }

    public void setReferralPercent(double referralPercent) {
        this.referralPercent = referralPercent;
    }

    public double getReferralPromoAmount() {
        return referralPromoAmount;
    }

    public void setReferralPromoAmount(double referralPromoAmount) {
        this.referralPromoAmount = referralPromoAmount;
    }

    public int getReferralExpiredAfter() {
        return referralExpiredAfter;
    }

    public void setReferralExpiredAfter(int referralExpiredAfter) {
        this.referralExpiredAfter = referralExpiredAfter;
    }

    public int getSurveyPoint() {
        return surveyPoint;
    }

    public void setSurveyPoint(int surveyPoint) {
        this.surveyPoint = surveyPoint;
    }

    public double getPointDiffRate() {
        return pointDiffRate;
    }

    public void setPointDiffRate(double pointDiffRate) {
        this.pointDiffRate = pointDiffRate;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean getPointDiffFromBill() {
        return pointDiffFromBill;
    }

    /**
     * Unboxes the argument on assignment, so null throws NullPointerException and leaves the old
     * value in place.
     */
    public void setPointDiffFromBill(Boolean pointDiffFromBill) {
        this.pointDiffFromBill = pointDiffFromBill;
    }

    public Boolean getPointDiffFromOther() {
        return pointDiffFromOther;
    }

    public void setPointDiffFromOther(Boolean pointDiffFromOther) {
        this.pointDiffFromOther = pointDiffFromOther;
    }

    public Boolean getPointDiffFromGiftcard() {
        return pointDiffFromGiftcard;
    }

    public void setPointDiffFromGiftcard(Boolean pointDiffFromGiftcard) {
        this.pointDiffFromGiftcard = pointDiffFromGiftcard;
    }

    public double getPointByCreditRate() {
        return pointByCreditRate;
    }

    public void setPointByCreditRate(double pointByCreditRate) {
        this.pointByCreditRate = pointByCreditRate;
    }

    public double getPointByBillRate() {
        return pointByBillRate;
    }

    public void setPointByBillRate(double pointByBillRate) {
        this.pointByBillRate = pointByBillRate;
    }

    public double getPointByCheckRate() {
        return pointByCheckRate;
    }

    public void setPointByCheckRate(double pointByCheckRate) {
        this.pointByCheckRate = pointByCheckRate;
    }

    public double getPointByGiftcardRate() {
        return pointByGiftcardRate;
    }

    public void setPointByGiftcardRate(double pointByGiftcardRate) {
        this.pointByGiftcardRate = pointByGiftcardRate;
    }

    public int getPointReferrer() {
        return pointReferrer;
    }

    public void setPointReferrer(int pointReferrer) {
        this.pointReferrer = pointReferrer;
    }

    public int getPointReferee() {
        return pointReferee;
    }

    public void setPointReferee(int pointReferee) {
        this.pointReferee = pointReferee;
    }

    /**
     * Returns pointRefereeMultify, a primitive rate that starts at 0.
     */
    public double getPointRefereeMultify() {
        return pointRefereeMultify;
    }

    public void setPointRefereeMultify(double pointRefereeMultify) {
        this.pointRefereeMultify = pointRefereeMultify;
    }

    public double getMoneyReferrer() {
        return moneyReferrer;
    }

    public void setMoneyReferrer(double moneyReferrer) {
        this.moneyReferrer = moneyReferrer;
    }

    public Boolean getRewardToOthersReferral() {
        return rewardToOthersReferral;
    }

    public void setRewardToOthersReferral(Boolean rewardToOthersReferral) {
        this.rewardToOthersReferral = rewardToOthersReferral;
    }

    public boolean isUnReturnNoPromo() {
        return unReturnNoPromo;
    }

    public void setUnReturnNoPromo(boolean unReturnNoPromo) {
        this.unReturnNoPromo = unReturnNoPromo;
    }

    public String getUnReturnSMSNoPromo() {
        return unReturnSMSNoPromo;
    }

    public void setUnReturnSMSNoPromo(String unReturnSMSNoPromo) {
        this.unReturnSMSNoPromo = unReturnSMSNoPromo;
    }

    public boolean isUnReturnByCheckin() {
        return unReturnByCheckin;
    }

    /**
     * Unlike the other setters, this one returns this, so a call can be chained, e.g.
     * special.setUnReturnByCheckin(true).setNoOfVisitByCheckin(true). The chain ends there because
     * setNoOfVisitByCheckin returns void.
     */
    public PromotionSpecial setUnReturnByCheckin(boolean unReturnByCheckin) {
        this.unReturnByCheckin = unReturnByCheckin;
        return this;
    }

    public boolean isNoOfVisitByCheckin() {
        return noOfVisitByCheckin;
    }

    public void setNoOfVisitByCheckin(boolean noOfVisitByCheckin) {
        this.noOfVisitByCheckin = noOfVisitByCheckin;
    }

    /**
     * Static, so it can be called without an instance, and it always returns 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
