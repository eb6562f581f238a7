/*
 * Holds gift card options for a POS: SMS message templates and toggles, the phones that receive
 * messages, usage report periods, card reader track and digit settings, and automatic expiry.
 * Every value comes from a field initializer, and the no-argument constructor adds nothing. There
 * is no logic beyond plain getters and setters, so any rules about how these options combine live
 * in the code that reads them.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class GiftCardSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0L, not null, and posId copies this starting value.
     */
    private Long id = 0L;

    /**
     * These are Boolean wrappers that start false. A setter can still store null, so callers that
     * unbox the getters must handle that case.
     */
    private Boolean sendEverySales = false;
    private Boolean usageMonthly = false;
    private Boolean usageQuarterly = false;
    private Boolean usageAnnually = false;

    /**
     * The message fields start as empty strings, so the getters return non-null values until a
     * caller passes null.
     */
    private String messageSameBuyer = "";

    private String messageRecipient = "";

    /**
     * Stored as one String. Nothing here parses it into separate numbers.
     */
    private String receivePhones = "";

    private Boolean sameBuyerSMSMode = false;
    private Boolean buyerSMSMode = false;
    private Boolean gcUsagesSMSMode = false;

    private String templateMsgGCUsages = "";


    /**
     * Starts false like the other reader flags.
     */
    private Boolean enableMSRBlankCard = false;

    /**
     * readTrack1, readTrack2 and readTrack3 are independent Booleans. Nothing here stops all of
     * them, or none, from being enabled.
     */
    private Boolean readTrack1 = false;
    private Boolean readTrack2 = false;

    private Boolean readTrack3 = false;

    /**
     * This primitive int defaults to 0, and nothing here bounds it against numberOfCardDigits.
     */
    private int numberSkipDigits = 0;
    /**
     * Unlike numberSkipDigits, this is a boxed Integer with no initializer, so it is null until
     * set.
     */
    private Integer numberOfCardDigits;

    private Boolean enableAutoExpired = false;
    /**
     * A default of 6 months. enableAutoExpired starts false, so this value sits idle until that
     * flag is turned on.
     */
    private int expiredMonths = 6;


    /**
     * Field initializers run in textual order, so posId takes id's value at that point, which is
     * 0L. Later calls to setId leave posId unchanged.
     */
    private Long posId = id;

    /**
     * All the defaults come from the field initializers above.
     */
    public GiftCardSetting() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageSameBuyer() {
        return messageSameBuyer;
    }

    public void setMessageSameBuyer(String messageSameBuyer) {
        this.messageSameBuyer = messageSameBuyer;
    }

    public String getMessageRecipient() {
        return messageRecipient;
    }

    public void setMessageRecipient(String messageRecipient) {
        this.messageRecipient = messageRecipient;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public Boolean getSendEverySales() {
        return sendEverySales;
    }

    public void setSendEverySales(Boolean sendEverySales) {
        this.sendEverySales = sendEverySales;
    }

    public Boolean getUsageMonthly() {
        return usageMonthly;
    }

    public void setUsageMonthly(Boolean usageMonthly) {
        this.usageMonthly = usageMonthly;
    }

    public Boolean getUsageQuarterly() {
        return usageQuarterly;
    }

    public void setUsageQuarterly(Boolean usageQuarterly) {
        this.usageQuarterly = usageQuarterly;
    }

    public Boolean getUsageAnnually() {
        return usageAnnually;
    }

    public void setUsageAnnually(Boolean usageAnnually) {
        this.usageAnnually = usageAnnually;
    }

    public String getReceivePhones() {
        return receivePhones;
    }

    public void setReceivePhones(String receivePhones) {
        this.receivePhones = receivePhones;
    }

    public Boolean getSameBuyerSMSMode() {
        return sameBuyerSMSMode;
    }

    public void setSameBuyerSMSMode(Boolean sameBuyerSMSMode) {
        this.sameBuyerSMSMode = sameBuyerSMSMode;
    }

    public Boolean getBuyerSMSMode() {
        return buyerSMSMode;
    }

    public void setBuyerSMSMode(Boolean buyerSMSMode) {
        this.buyerSMSMode = buyerSMSMode;
    }

    public Boolean getGcUsagesSMSMode() {
        return gcUsagesSMSMode;
    }

    public void setGcUsagesSMSMode(Boolean gcUsagesSMSMode) {
        this.gcUsagesSMSMode = gcUsagesSMSMode;
    }

    public String getTemplateMsgGCUsages() {
        return templateMsgGCUsages;
    }

    public void setTemplateMsgGCUsages(String templateMsgGCUsages) {
        this.templateMsgGCUsages = templateMsgGCUsages;
    }

    public Boolean getEnableMSRBlankCard() {
        return enableMSRBlankCard;
    }

    public void setEnableMSRBlankCard(Boolean enableMSRBlankCard) {
        this.enableMSRBlankCard = enableMSRBlankCard;
    }

    public Boolean getReadTrack1() {
        return readTrack1;
    }

    public void setReadTrack1(Boolean readTrack1) {
        this.readTrack1 = readTrack1;
    }

    public Boolean getReadTrack2() {
        return readTrack2;
    }

    public void setReadTrack2(Boolean readTrack2) {
        this.readTrack2 = readTrack2;
    }

    public Boolean getReadTrack3() {
        return readTrack3;
    }

    public void setReadTrack3(Boolean readTrack3) {
        this.readTrack3 = readTrack3;
    }

    public Integer getNumberOfCardDigits() {
        return numberOfCardDigits;
    }

    public void setNumberOfCardDigits(Integer numberOfCardDigits) {
        this.numberOfCardDigits = numberOfCardDigits;
    }

    public int getNumberSkipDigits() {
        return numberSkipDigits;
    }

    public void setNumberSkipDigits(int numberSkipDigits) {
        this.numberSkipDigits = numberSkipDigits;
    }

    public Boolean getEnableAutoExpired() {
        return enableAutoExpired;
    }

    public void setEnableAutoExpired(Boolean enableAutoExpired) {
        this.enableAutoExpired = enableAutoExpired;
    }

    public int getExpiredMonths() {
        return expiredMonths;
    }

    public void setExpiredMonths(int expiredMonths) {
        this.expiredMonths = expiredMonths;
    }
}
