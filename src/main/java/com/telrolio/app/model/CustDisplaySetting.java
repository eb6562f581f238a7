/*
 * Holds display, notification, tip, drink and announcement settings in a Serializable object, read
 * and written field by field through its accessors. At construction every field gets a non-null
 * default: flags are false except tipByFinalDue and enableTip, which start true, numbers are zero
 * and strings are empty. Several flags have both a getX and an isX accessor that read the same
 * field. toString covers only some of the fields.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class CustDisplaySetting implements Serializable {
    /**
     * This is a fixed version id for Java serialization. Changing it makes objects serialized
     * earlier fail to load with InvalidClassException. Field initializers do not run on
     * deserialization, so a field missing from older data comes back as null, false or 0, not as
     * the default written here.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The boxed defaults such as 0L, 0 and "" mean a fresh object returns non-null values. A field
     * becomes null only when a setter is passed null or when deserialized data lacks that field.
     */
    private Long id = 0L;
    /**
     * Primitive booleans like this one cannot be null. The Boolean fields below accept null
     * through their setters and then throw NullPointerException if unboxed in a condition.
     */
    private boolean newNumber = false;
    private Integer durationNewCustomer = 0;
    private boolean allNumber = false;
    private Integer durationAllCustomer = 0;
    private boolean notifyAllResults = false;
    private boolean notifyUnSatResults = false;
    private Integer point = 0;
    /**
     * This is a free-form string stored exactly as passed, with no splitting or validation in this
     * class.
     */
    private String receiveNotifyPhones = "";
    private boolean slideShow = false;
    private boolean videoShow = false;
    private Integer durationOfSlide = 0;
    private Integer mobileRegisteredEntry = 0;
    private Integer registerScreen = 0;
    private Integer evalScreen = 0;
    /**
     * techRegOpt and serviceRegOpt are boxed Booleans, unlike the primitive flags around them, and
     * are exposed only through getX accessors.
     */
    private Boolean techRegOpt = false;
    private Boolean serviceRegOpt = false;
    private boolean enableDrink = false;
    private boolean enableDrinkDeduction = false;
    /**
     * This is a boxed Double defaulting to 0.0, and no range check is applied, so any value passed
     * to the setter is stored as is.
     */
    private Double drinkDeductionAmount = 0.0;
    private Boolean enableColor = false;
    private Boolean displayPromotion = false;
    private Boolean custMobileSeftEntry = false;

    private Boolean tipByPercentage = false;
    private Boolean displayTipByPercent = false;
    /**
     * This value is kept as one raw string, and this class does not parse it.
     */
    private String percentValueGroup = "";
    /**
     * Unlike every other flag, tipByFinalDue and enableTip start true, so a fresh object reports
     * both as true until a setter changes them.
     */
    private Boolean tipByFinalDue = true;
    private Boolean enableTip = true;
    private Boolean largeTipDisplay = false;

    /**
     * The announcement minutes start at 0 and the three message strings start empty. They have
     * plain accessors and do not appear in toString.
     */
    private Integer annountMinutes = 0;
    private String firstAnnounMsg = "";
    private String secondAnnounMsg = "";
    private String thirdAnnounMsg = "";
    private Long posMachineId = 0L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getDisplayPromotion() {
        return displayPromotion;
    }

    public void setDisplayPromotion(Boolean displayPromotion) {
        this.displayPromotion = displayPromotion;
    }

    /**
     * getNewNumber and isNewNumber, defined further down, both read newNumber. The same get/is
     * pairing exists for allNumber, notifyAllResults, notifyUnSatResults, slideShow, videoShow and
     * enableDrink.
     */
    public boolean getNewNumber() {
        return newNumber;
    }

    public void setNewNumber(boolean newNumber) {
        this.newNumber = newNumber;
    }

    public Integer getDurationNewCustomer() {
        return durationNewCustomer;
    }

    public void setDurationNewCustomer(Integer durationNewCustomer) {
        this.durationNewCustomer = durationNewCustomer;
    }

    public boolean getAllNumber() {
        return allNumber;
    }

    public void setAllNumber(boolean allNumber) {
        this.allNumber = allNumber;
    }

    public Integer getDurationAllCustomer() {
        return durationAllCustomer;
    }

    public void setDurationAllCustomer(Integer durationAllCustomer) {
        this.durationAllCustomer = durationAllCustomer;
    }

    public boolean getNotifyAllResults() {
        return notifyAllResults;
    }

    public void setNotifyAllResults(boolean notifyAllResults) {
        this.notifyAllResults = notifyAllResults;
    }

    public boolean getNotifyUnSatResults() {
        return notifyUnSatResults;
    }

    public void setNotifyUnSatResults(boolean notifyUnSatResults) {
        this.notifyUnSatResults = notifyUnSatResults;
    }

    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public String getReceiveNotifyPhones() {
        return receiveNotifyPhones;
    }

    public void setReceiveNotifyPhones(String receiveNotifyPhones) {
        this.receiveNotifyPhones = receiveNotifyPhones;
    }

    public boolean getSlideShow() {
        return slideShow;
    }

    public void setSlideShow(boolean slideShow) {
        this.slideShow = slideShow;
    }

    public boolean getVideoShow() {
        return videoShow;
    }

    public void setVideoShow(boolean videoShow) {
        this.videoShow = videoShow;
    }

    public Integer getDurationOfSlide() {
        return durationOfSlide;
    }

    public void setDurationOfSlide(Integer durationOfSlide) {
        this.durationOfSlide = durationOfSlide;
    }

    public Integer getMobileRegisteredEntry() {
        return mobileRegisteredEntry;
    }

    public void setMobileRegisteredEntry(Integer mobileRegisteredEntry) {
        this.mobileRegisteredEntry = mobileRegisteredEntry;
    }

    public Integer getRegisterScreen() {
        return registerScreen;
    }

    public void setRegisterScreen(Integer registerScreen) {
        this.registerScreen = registerScreen;
    }

    public Integer getEvalScreen() {
        return evalScreen;
    }

    public void setEvalScreen(Integer evalScreen) {
        this.evalScreen = evalScreen;
    }

    public boolean getEnableDrink() {
        return enableDrink;
    }

    public void setEnableDrink(boolean enableDrink) {
        this.enableDrink = enableDrink;
    }

    public Long getPosMachineId() {
        return posMachineId;
    }

    public void setPosMachineId(Long posMachineId) {
        this.posMachineId = posMachineId;
    }

    /**
     * This reads the same field as getEnableDrink, so both always agree.
     */
    public boolean isEnableDrink() {
        return enableDrink;
    }

    /**
     * enableDrinkDeduction has only the isX form, with no getX accessor.
     */
    public boolean isEnableDrinkDeduction() {
        return enableDrinkDeduction;
    }

    public void setEnableDrinkDeduction(boolean enableDrinkDeduction) {
        this.enableDrinkDeduction = enableDrinkDeduction;
    }

    public Double getDrinkDeductionAmount() {
        return drinkDeductionAmount;
    }

    public void setDrinkDeductionAmount(Double drinkDeductionAmount) {
        this.drinkDeductionAmount = drinkDeductionAmount;
    }

    public Boolean getEnableColor() {
        return enableColor;
    }

    public void setEnableColor(Boolean enableColor) {
        this.enableColor = enableColor;
    }

    public Boolean getTechRegOpt() {
        return techRegOpt;
    }

    public void setTechRegOpt(Boolean techRegOpt) {
        this.techRegOpt = techRegOpt;
    }

    public Boolean getServiceRegOpt() {
        return serviceRegOpt;
    }

    public void setServiceRegOpt(Boolean serviceRegOpt) {
        this.serviceRegOpt = serviceRegOpt;
    }

    public Boolean getTipByPercentage() {
        return tipByPercentage;
    }

    public void setTipByPercentage(Boolean tipByPercentage) {
        this.tipByPercentage = tipByPercentage;
    }

    public String getPercentValueGroup() {
        return percentValueGroup;
    }

    public void setPercentValueGroup(String percentValueGroup) {
        this.percentValueGroup = percentValueGroup;
    }

    @Override
    public String toString() {
        // The output covers id through percentValueGroup, plus posMachineId. It leaves out
        // displayPromotion, custMobileSeftEntry, displayTipByPercent, tipByFinalDue, enableTip,
        // largeTipDisplay and the announcement fields. String values are wrapped in single quotes,
        // so an empty receiveNotifyPhones prints as receiveNotifyPhones=''.
        return "CustDisplaySetting{" +
                "id=" + id +
                ", newNumber=" + newNumber +
                ", durationNewCustomer=" + durationNewCustomer +
                ", allNumber=" + allNumber +
                ", durationAllCustomer=" + durationAllCustomer +
                ", notifyAllResults=" + notifyAllResults +
                ", notifyUnSatResults=" + notifyUnSatResults +
                ", point=" + point +
                ", receiveNotifyPhones='" + receiveNotifyPhones + '\'' +
                ", slideShow=" + slideShow +
                ", videoShow=" + videoShow +
                ", durationOfSlide=" + durationOfSlide +
                ", mobileRegisteredEntry=" + mobileRegisteredEntry +
                ", registerScreen=" + registerScreen +
                ", evalScreen=" + evalScreen +
                ", techRegOpt=" + techRegOpt +
                ", serviceRegOpt=" + serviceRegOpt +
                ", enableDrink=" + enableDrink +
                ", enableDrinkDeduction=" + enableDrinkDeduction +
                ", drinkDeductionAmount=" + drinkDeductionAmount +
                ", enableColor=" + enableColor +
                ", tipByPercentage=" + tipByPercentage +
                ", percentValueGroup='" + percentValueGroup + '\'' +
                ", posMachineId=" + posMachineId +
                '}';
    }

    public Boolean getTipByFinalDue() {
        return tipByFinalDue;
    }

    public void setTipByFinalDue(Boolean tipByFinalDue) {
        this.tipByFinalDue = tipByFinalDue;
    }

    public Boolean getEnableTip() {
        return enableTip;
    }

    public void setEnableTip(Boolean enableTip) {
        this.enableTip = enableTip;
    }

    public Boolean getCustMobileSeftEntry() {
        return custMobileSeftEntry;
    }

    public void setCustMobileSeftEntry(Boolean custMobileSeftEntry) {
        this.custMobileSeftEntry = custMobileSeftEntry;
    }

    public Boolean getDisplayTipByPercent() {
        return displayTipByPercent;
    }

    public void setDisplayTipByPercent(Boolean displayTipByPercent) {
        this.displayTipByPercent = displayTipByPercent;
    }

    public Boolean getLargeTipDisplay() {
        return largeTipDisplay;
    }

    public void setLargeTipDisplay(Boolean largeTipDisplay) {
        this.largeTipDisplay = largeTipDisplay;
    }

    public boolean isNewNumber() {
        return newNumber;
    }

    public boolean isAllNumber() {
        return allNumber;
    }

    public boolean isNotifyAllResults() {
        return notifyAllResults;
    }

    public boolean isNotifyUnSatResults() {
        return notifyUnSatResults;
    }

    public boolean isSlideShow() {
        return slideShow;
    }

    public boolean isVideoShow() {
        return videoShow;
    }

    public Integer getAnnountMinutes() {
        return annountMinutes;
    }

    public void setAnnountMinutes(Integer annountMinutes) {
        this.annountMinutes = annountMinutes;
    }

    public String getFirstAnnounMsg() {
        return firstAnnounMsg;
    }

    public void setFirstAnnounMsg(String firstAnnounMsg) {
        this.firstAnnounMsg = firstAnnounMsg;
    }

    public String getSecondAnnounMsg() {
        return secondAnnounMsg;
    }

    public void setSecondAnnounMsg(String secondAnnounMsg) {
        this.secondAnnounMsg = secondAnnounMsg;
    }

    public String getThirdAnnounMsg() {
        return thirdAnnounMsg;
    }

    public void setThirdAnnounMsg(String thirdAnnounMsg) {
        this.thirdAnnounMsg = thirdAnnounMsg;
    }
}
