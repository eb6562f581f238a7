/*
 * Holds one survey configuration as a mutable, serializable bean: on/off flags, message texts,
 * social and web links, send delays, promo and reward amounts, and three parallel numbered tiers
 * of rating settings. Every member is a plain getter or setter over its own field, except
 * getQuestionnaires, which fills a null or empty list with one default question whose posId it
 * reads from the LocalDatabase singleton's station. Most fields get a value in their initializer,
 * so a fresh instance already carries a full set of settings; the two ids and a few texts are the
 * exceptions. No setter validates or cross-checks values, so keeping related flags and values
 * consistent is up to the caller.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.LocalDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows the JavaBean pattern, with an implicit no-argument constructor and get, is and set
 * accessors per field. Because it is Serializable, writing an instance with Java serialization
 * also writes both lists, so their QuestionnaireDTO and ReferralOptionDTO elements must be
 * serializable at that time, or the write fails with NotSerializableException.
 */
public class SurveySettingDto implements Serializable {
    private Long id;

    private Long posId;

    /**
     * Public constant texts offered to callers. Nothing in this class reads them, and
     * responseRatingMsg1 to 3 are not defaulted from them.
     */
    public static final String DEFAULT_MSG = "Thank you for your kind words";
    public static final String DEFAULT_MSG_UNDER = "We know you\u2019re not happy & will contact u for a remedy.";

    /**
     * These five texts have no initializer, unlike the other String fields, which start with a
     * text or the empty string. Their getters therefore return null on a fresh instance, and
     * callers must handle null before using them.
     */
    private String remarksTitle;
    private String postComment;
    private String responseRatingMsg1;
    private String responseRatingMsg2;
    private String responseRatingMsg3;

    /**
     * The boxed Boolean flags start false, but their setters accept null. After such a set the
     * getter returns null, and unboxing that value in a condition throws NullPointerException.
     */
    private Boolean enableSurvey = false;
    private Boolean enableSmsSurvey = false;
    private Boolean enableSmsResponse = false;
    private String smsResponseContent = "";
    private String smsResponseLink = "";

    private Boolean enableCustomizeSMS = false;
    private Boolean answerRating = false;
    private Boolean answerYesNo = false;
    /**
     * transAutomatic, transManual and transBoth are independent fields. Nothing here keeps them
     * mutually exclusive, so any combination can be stored, including all three true.
     */
    private Boolean transAutomatic = false;
    private Boolean transManual = false;
    private Boolean transBoth = false;
    /**
     * selectedQuestions, like emailReceiver below, is stored as one raw String that starts empty
     * and is never parsed or validated in this class.
     */
    private String selectedQuestions = "";
    private Boolean enableRemarks = false;

    /**
     * Starts as an empty list, which getQuestionnaires turns into a one-item default list on its
     * first read. setQuestionnaires can later replace it with null or another list, stored by
     * reference.
     */
    private List<QuestionnaireDTO> questionnaires = new ArrayList<>();

    private Boolean enableReferralOption = false;
    /**
     * Unlike questionnaires, this list gets no null or empty handling in its getter.
     */
    private List<ReferralOptionDTO> referralOptions = new ArrayList<>();

    private String emailReceiver = "";

    private Boolean enableQRCode = false;
    private Boolean enableRewardPoint = false;

    private Boolean enablePromo = false;
    private Boolean enablePromoAmount = false;
    /**
     * promoValue and promoExpiredOfDay form a single set of promo values, separate from the
     * per-tier promoValue1 to 3 and promoExpiredOfDay1 to 3 below. No member here copies values
     * between the two sets.
     */
    private Double promoValue = 0d;

    /**
     * Billing and check-in sending use separate primitive flags, each with its own delay
     * defaulting to 30. Being primitives they can never be null, and nothing stops both flags
     * being true at once.
     */
    private boolean sendSurveyAtBilling = true;
    private int surveySmsDelayBilling = 30;

    private boolean sendSurveyAtCheckin = false;
    private int surveySmsDelay = 30;
    /**
     * A boxed Integer defaulting to 0, while the per-tier expiry fields below are primitive ints
     * defaulting to 30. This field alone of the expiry values can be set to null.
     */
    private Integer promoExpiredOfDay = 0;
    /**
     * The default template uses CRLF line breaks and a bracketed placeholder token. This class
     * stores it verbatim and does no substitution, so any replacement of the token must happen in
     * the code that uses the template.
     */
    private String smsTemplate = "THANK YOU for your visit!\r\nPlease click on link for SURVEY\r\n[#link_survey]";

    /**
     * No accessor links customizeSMS to enableCustomizeSMS or to smsTemplate; each is stored on
     * its own.
     */
    private String customizeSMS = "";

    /**
     * Each link is paired with its own enable flag, and the two are stored independently. An
     * enabled flag can therefore coexist with an empty link, and a filled link with a disabled
     * flag.
     */
    private String googleBusinessLink = "";
    private Boolean enableGoogle = false;
    private String facebookPageLink = "";
    private Boolean enableFacebook = false;
    private Boolean enableYelp = false;
    private String yelpLink = "";
    private Boolean enableWebSite = false;
    private String website = "";
    private String instagramLink = "";
    private Boolean enableInstagram = false;

    /**
     * The reward settings pair by index: enableReward1 with rewardPoint1, and enableReward2 with
     * rewardPoint2. Amounts start at 0 and are not range-checked, and the boxed setters accept
     * null.
     */
    private Boolean enableReward1 = false;
    private Boolean enableReward2 = false;
    private Double rewardPoint1 = 0d;
    private Double rewardPoint2 = 0d;

    /**
     * From here down the rating settings form three parallel tiers, keyed by the suffix 1, 2 or 3.
     * The tiers run across enableRating, valueRating, enableEmailRating, enableResponseRating,
     * responseDelay, enablePromoResponseRating, promoPercentage, promoValue, promoExpiredOfDay and
     * responseRatingMsg. Nothing ties the groups together, so a caller must use the same suffix
     * throughout, and adding a fourth tier means adding a field and accessor pair in every group.
     */
    private Boolean enableRating1 = false;
    private Boolean enableRating2 = false;
    private Boolean enableRating3 = false;
    /**
     * Stored as primitive double but exposed as Double: the getter autoboxes and the setter
     * unboxes. Passing null to setValueRating1, 2 or 3 therefore throws NullPointerException
     * instead of storing null.
     */
    private double valueRating1 = 0.0d;
    private double valueRating2 = 0.0d;
    private double valueRating3 = 0.0d;

    private Boolean enableEmailRating1 = false;
    private Boolean enableEmailRating2 = false;
    private Boolean enableEmailRating3 = false;

    private Boolean enableResponseRating1 = false;
    private Boolean enableResponseRating2 = false;
    private Boolean enableResponseRating3 = false;
    /**
     * Each tier has its own delay, all defaulting to 30. They are primitive ints, and their
     * setters accept any value, including zero or negatives.
     */
    private int responseDelay1 = 30;
    private int responseDelay2 = 30;
    private int responseDelay3 = 30;

    private Boolean enablePromoResponseRating1 = false;
    private Boolean enablePromoResponseRating2 = false;
    private Boolean enablePromoResponseRating3 = false;

    /**
     * Same primitive-behind-Double pattern as valueRating: setPromoPercentage1, 2 or 3 with null
     * throws NullPointerException. The promoValue1 to 3 fields just below are boxed and do accept
     * null.
     */
    private double promoPercentage1 = 0.0d;
    private double promoPercentage2 = 0.0d;
    private double promoPercentage3 = 0.0d;
    private Double promoValue1 = 0d;
    private Double promoValue2 = 0d;
    private Double promoValue3 = 0d;
    private int promoExpiredOfDay1 = 30;
    private int promoExpiredOfDay2 = 30;
    private int promoExpiredOfDay3 = 30;

    public String getCustomizeSMS() {
        return customizeSMS;
    }

    public void setCustomizeSMS(String customizeSMS) {
        this.customizeSMS = customizeSMS;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public Boolean getEnableSurvey() {
        return enableSurvey;
    }

    public void setEnableSurvey(Boolean enableSurvey) {
        this.enableSurvey = enableSurvey;
    }

    public Boolean getAnswerRating() {
        return answerRating;
    }

    public void setAnswerRating(Boolean answerRating) {
        this.answerRating = answerRating;
    }

    public Boolean getAnswerYesNo() {
        return answerYesNo;
    }

    public void setAnswerYesNo(Boolean answerYesNo) {
        this.answerYesNo = answerYesNo;
    }

    public Boolean getTransAutomatic() {
        return transAutomatic;
    }

    public void setTransAutomatic(Boolean transAutomatic) {
        this.transAutomatic = transAutomatic;
    }

    public Boolean getTransManual() {
        return transManual;
    }

    public void setTransManual(Boolean transManual) {
        this.transManual = transManual;
    }

    public Boolean getTransBoth() {
        return transBoth;
    }

    public void setTransBoth(Boolean transBoth) {
        this.transBoth = transBoth;
    }

    public String getSelectedQuestions() {
        return selectedQuestions;
    }

    public void setSelectedQuestions(String selectedQuestions) {
        this.selectedQuestions = selectedQuestions;
    }

    public Boolean getEnableRemarks() {
        return enableRemarks;
    }

    public void setEnableRemarks(Boolean enableRemarks) {
        this.enableRemarks = enableRemarks;
    }

    public String getEmailReceiver() {
        return emailReceiver;
    }

    public void setEmailReceiver(String emailReceiver) {
        this.emailReceiver = emailReceiver;
    }

    public Boolean getEnableQRCode() {
        return enableQRCode;
    }

    public void setEnableQRCode(Boolean enableQRCode) {
        this.enableQRCode = enableQRCode;
    }

    public Boolean getEnablePromo() {
        return enablePromo;
    }

    public void setEnablePromo(Boolean enablePromo) {
        this.enablePromo = enablePromo;
    }

    public Boolean getEnablePromoAmount() {
        return enablePromoAmount;
    }

    public void setEnablePromoAmount(Boolean enablePromoAmount) {
        this.enablePromoAmount = enablePromoAmount;
    }

    public Double getPromoValue() {
        return promoValue;
    }

    public void setPromoValue(Double promoValue) {
        this.promoValue = promoValue;
    }

    public Integer getPromoExpiredOfDay() {
        return promoExpiredOfDay;
    }

    public void setPromoExpiredOfDay(Integer promoExpiredOfDay) {
        this.promoExpiredOfDay = promoExpiredOfDay;
    }

    /**
     * Returns the stored list itself, not a copy, after two repairs: a null field is replaced by a
     * new empty list, and an empty list gets one default question. That question has id 1, the
     * fixed satisfaction text and the posId of the LocalDatabase station. For example, on a fresh
     * instance the first call returns a list of size 1. Later calls see a non-empty list and add
     * nothing, so repeated reads never add a second default.
     */
    public List<QuestionnaireDTO> getQuestionnaires() {
        if (questionnaires == null) {
            questionnaires = new ArrayList<>();
        }
        // The default item is built on every call, even when it will not be added, so each read
        // calls LocalDatabase.getInstance().getStation(). If that returns null, this getter throws
        // NullPointerException whatever the list holds.
        QuestionnaireDTO defQues = new QuestionnaireDTO();
        defQues.setId(1L);
        defQues.setPosId(LocalDatabase.getInstance().getStation().getPosId());
        defQues.setQuestion("Please rate your satisfaction");
        // Only an empty list gets the default. A list with any entries, even entries without id 1,
        // is returned unchanged.
        if (questionnaires.isEmpty()) {
            questionnaires.add(defQues);
        }

        // Because the live list is returned, adding or removing items through the result changes
        // this object. The default item added above also stays in the field and is serialized with
        // it.
        return questionnaires;
    }

    /**
     * Stores the given list by reference. A null or empty argument is allowed, because the next
     * getQuestionnaires call replaces null and adds the default question to an empty list.
     */
    public void setQuestionnaires(List<QuestionnaireDTO> questionnaires) {
        this.questionnaires = questionnaires;
    }

    public Boolean getEnableRewardPoint() {
        return enableRewardPoint;
    }

    public void setEnableRewardPoint(Boolean enableRewardPoint) {
        this.enableRewardPoint = enableRewardPoint;
    }

    public Boolean getEnableReferralOption() {
        return enableReferralOption;
    }

    public void setEnableReferralOption(Boolean enableReferralOption) {
        this.enableReferralOption = enableReferralOption;
    }

    /**
     * Returns the field as is, so it returns null if setReferralOptions was given null. Callers
     * share the same list instance, so changes through the result change this object.
     */
    public List<ReferralOptionDTO> getReferralOptions() {
        return referralOptions;
    }

    public void setReferralOptions(List<ReferralOptionDTO> referralOptions) {
        this.referralOptions = referralOptions;
    }

    public boolean isSendSurveyAtCheckin() {
        return sendSurveyAtCheckin;
    }

    public void setSendSurveyAtCheckin(boolean sendSurveyAtCheckin) {
        this.sendSurveyAtCheckin = sendSurveyAtCheckin;
    }

    /**
     * The delay declared with sendSurveyAtCheckin. The billing delay is a separate field read
     * through getSurveySmsDelayBilling, and changing one does not affect the other.
     */
    public int getSurveySmsDelay() {
        return surveySmsDelay;
    }

    public void setSurveySmsDelay(int surveySmsDelay) {
        this.surveySmsDelay = surveySmsDelay;
    }

    public String getSmsTemplate() {
        return smsTemplate;
    }

    public void setSmsTemplate(String smsTemplate) {
        this.smsTemplate = smsTemplate;
    }

    public Boolean getEnableCustomizeSMS() {
        return enableCustomizeSMS;
    }

    public void setEnableCustomizeSMS(Boolean enableCustomizeSMS) {
        this.enableCustomizeSMS = enableCustomizeSMS;
    }

    public String getGoogleBusinessLink() {
        return googleBusinessLink;
    }

    public void setGoogleBusinessLink(String googleBusinessLink) {
        this.googleBusinessLink = googleBusinessLink;
    }

    public Boolean getEnableGoogle() {
        return enableGoogle;
    }

    public void setEnableGoogle(Boolean enableGoogle) {
        this.enableGoogle = enableGoogle;
    }

    public String getFacebookPageLink() {
        return facebookPageLink;
    }

    public void setFacebookPageLink(String facebookPageLink) {
        this.facebookPageLink = facebookPageLink;
    }

    public Boolean getEnableFacebook() {
        return enableFacebook;
    }

    public void setEnableFacebook(Boolean enableFacebook) {
        this.enableFacebook = enableFacebook;
    }

    public Boolean getEnableRating1() {
        return enableRating1;
    }

    public void setEnableRating1(Boolean enableRating1) {
        this.enableRating1 = enableRating1;
    }

    public Boolean getEnableRating2() {
        return enableRating2;
    }

    public void setEnableRating2(Boolean enableRating2) {
        this.enableRating2 = enableRating2;
    }

    public Boolean getEnableRating3() {
        return enableRating3;
    }

    public void setEnableRating3(Boolean enableRating3) {
        this.enableRating3 = enableRating3;
    }

    /**
     * Autoboxes the primitive field, so this never returns null, and a fresh instance returns 0.0.
     */
    public Double getValueRating1() {
        return valueRating1;
    }

    public void setValueRating1(Double valueRating1) {
        this.valueRating1 = valueRating1;
    }

    public Double getValueRating2() {
        return valueRating2;
    }

    public void setValueRating2(Double valueRating2) {
        this.valueRating2 = valueRating2;
    }

    public Double getValueRating3() {
        return valueRating3;
    }

    public void setValueRating3(Double valueRating3) {
        this.valueRating3 = valueRating3;
    }

    public Boolean getEnableResponseRating1() {
        return enableResponseRating1;
    }

    public void setEnableResponseRating1(Boolean enableResponseRating1) {
        this.enableResponseRating1 = enableResponseRating1;
    }

    public Boolean getEnableResponseRating2() {
        return enableResponseRating2;
    }

    public void setEnableResponseRating2(Boolean enableResponseRating2) {
        this.enableResponseRating2 = enableResponseRating2;
    }

    public Boolean getEnableResponseRating3() {
        return enableResponseRating3;
    }

    public void setEnableResponseRating3(Boolean enableResponseRating3) {
        this.enableResponseRating3 = enableResponseRating3;
    }

    public int getResponseDelay1() {
        return responseDelay1;
    }

    public void setResponseDelay1(int responseDelay1) {
        this.responseDelay1 = responseDelay1;
    }

    public int getResponseDelay2() {
        return responseDelay2;
    }

    public void setResponseDelay2(int responseDelay2) {
        this.responseDelay2 = responseDelay2;
    }

    public int getResponseDelay3() {
        return responseDelay3;
    }

    public void setResponseDelay3(int responseDelay3) {
        this.responseDelay3 = responseDelay3;
    }

    public Boolean getEnablePromoResponseRating1() {
        return enablePromoResponseRating1;
    }

    public void setEnablePromoResponseRating1(Boolean enablePromoResponseRating1) {
        this.enablePromoResponseRating1 = enablePromoResponseRating1;
    }

    public Boolean getEnablePromoResponseRating2() {
        return enablePromoResponseRating2;
    }

    public void setEnablePromoResponseRating2(Boolean enablePromoResponseRating2) {
        this.enablePromoResponseRating2 = enablePromoResponseRating2;
    }

    public Boolean getEnablePromoResponseRating3() {
        return enablePromoResponseRating3;
    }

    public void setEnablePromoResponseRating3(Boolean enablePromoResponseRating3) {
        this.enablePromoResponseRating3 = enablePromoResponseRating3;
    }

    /**
     * Never null, since the field is a primitive double; a fresh instance returns 0.0.
     */
    public Double getPromoPercentage1() {
        return promoPercentage1;
    }

    public void setPromoPercentage1(Double promoPercentage1) {
        this.promoPercentage1 = promoPercentage1;
    }

    public Double getPromoPercentage2() {
        return promoPercentage2;
    }

    public void setPromoPercentage2(Double promoPercentage2) {
        this.promoPercentage2 = promoPercentage2;
    }

    public Double getPromoPercentage3() {
        return promoPercentage3;
    }

    public void setPromoPercentage3(Double promoPercentage3) {
        this.promoPercentage3 = promoPercentage3;
    }

    public Double getPromoValue1() {
        return promoValue1;
    }

    public void setPromoValue1(Double promoValue1) {
        this.promoValue1 = promoValue1;
    }

    public Double getPromoValue2() {
        return promoValue2;
    }

    public void setPromoValue2(Double promoValue2) {
        this.promoValue2 = promoValue2;
    }

    public Double getPromoValue3() {
        return promoValue3;
    }

    public void setPromoValue3(Double promoValue3) {
        this.promoValue3 = promoValue3;
    }

    public int getPromoExpiredOfDay1() {
        return promoExpiredOfDay1;
    }

    public void setPromoExpiredOfDay1(int promoExpiredOfDay1) {
        this.promoExpiredOfDay1 = promoExpiredOfDay1;
    }

    public int getPromoExpiredOfDay2() {
        return promoExpiredOfDay2;
    }

    public void setPromoExpiredOfDay2(int promoExpiredOfDay2) {
        this.promoExpiredOfDay2 = promoExpiredOfDay2;
    }

    public int getPromoExpiredOfDay3() {
        return promoExpiredOfDay3;
    }

    public void setPromoExpiredOfDay3(int promoExpiredOfDay3) {
        this.promoExpiredOfDay3 = promoExpiredOfDay3;
    }

    /**
     * Null until set, because the field has no initializer.
     */
    public String getResponseRatingMsg1() {
        return responseRatingMsg1;
    }

    public void setResponseRatingMsg1(String responseRatingMsg1) {
        this.responseRatingMsg1 = responseRatingMsg1;
    }

    public String getResponseRatingMsg2() {
        return responseRatingMsg2;
    }

    public void setResponseRatingMsg2(String responseRatingMsg2) {
        this.responseRatingMsg2 = responseRatingMsg2;
    }

    public String getResponseRatingMsg3() {
        return responseRatingMsg3;
    }

    public void setResponseRatingMsg3(String responseRatingMsg3) {
        this.responseRatingMsg3 = responseRatingMsg3;
    }

    public Boolean getEnableEmailRating1() {
        return enableEmailRating1;
    }

    public void setEnableEmailRating1(Boolean enableEmailRating1) {
        this.enableEmailRating1 = enableEmailRating1;
    }

    public Boolean getEnableEmailRating2() {
        return enableEmailRating2;
    }

    public void setEnableEmailRating2(Boolean enableEmailRating2) {
        this.enableEmailRating2 = enableEmailRating2;
    }

    public Boolean getEnableEmailRating3() {
        return enableEmailRating3;
    }

    public void setEnableEmailRating3(Boolean enableEmailRating3) {
        this.enableEmailRating3 = enableEmailRating3;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean. It starts true, so billing
     * sending is on for a fresh instance unless explicitly turned off.
     */
    public boolean isSendSurveyAtBilling() {
        return sendSurveyAtBilling;
    }

    public void setSendSurveyAtBilling(boolean sendSurveyAtBilling) {
        this.sendSurveyAtBilling = sendSurveyAtBilling;
    }

    public int getSurveySmsDelayBilling() {
        return surveySmsDelayBilling;
    }

    public void setSurveySmsDelayBilling(int surveySmsDelayBilling) {
        this.surveySmsDelayBilling = surveySmsDelayBilling;
    }

    public Boolean getEnableSmsResponse() {
        return enableSmsResponse;
    }

    public void setEnableSmsResponse(Boolean enableSmsResponse) {
        this.enableSmsResponse = enableSmsResponse;
    }

    /**
     * Starts as the empty string rather than null, as does smsResponseLink below, so callers can
     * test length without a null check unless a setter stored null.
     */
    public String getSmsResponseContent() {
        return smsResponseContent;
    }

    public void setSmsResponseContent(String smsResponseContent) {
        this.smsResponseContent = smsResponseContent;
    }

    public String getSmsResponseLink() {
        return smsResponseLink;
    }

    public void setSmsResponseLink(String smsResponseLink) {
        this.smsResponseLink = smsResponseLink;
    }

    public Boolean getEnableSmsSurvey() {
        return enableSmsSurvey;
    }

    public void setEnableSmsSurvey(Boolean enableSmsSurvey) {
        this.enableSmsSurvey = enableSmsSurvey;
    }

    public String getRemarksTitle() {
        return remarksTitle;
    }

    public void setRemarksTitle(String remarksTitle) {
        this.remarksTitle = remarksTitle;
    }

    public String getPostComment() {
        return postComment;
    }

    public void setPostComment(String postComment) {
        this.postComment = postComment;
    }

    public Boolean getEnableYelp() {
        return enableYelp;
    }

    public void setEnableYelp(Boolean enableYelp) {
        this.enableYelp = enableYelp;
    }

    public String getYelpLink() {
        return yelpLink;
    }

    public void setYelpLink(String yelpLink) {
        this.yelpLink = yelpLink;
    }

    public Boolean getEnableWebSite() {
        return enableWebSite;
    }

    public void setEnableWebSite(Boolean enableWebSite) {
        this.enableWebSite = enableWebSite;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Boolean getEnableReward1() {
        return enableReward1;
    }

    public void setEnableReward1(Boolean enableReward1) {
        this.enableReward1 = enableReward1;
    }

    public Boolean getEnableReward2() {
        return enableReward2;
    }

    public void setEnableReward2(Boolean enableReward2) {
        this.enableReward2 = enableReward2;
    }

    /**
     * The field is boxed, unlike valueRating, so this returns null if setRewardPoint1 was given
     * null, and unboxing that result throws NullPointerException.
     */
    public Double getRewardPoint1() {
        return rewardPoint1;
    }

    public void setRewardPoint1(Double rewardPoint1) {
        this.rewardPoint1 = rewardPoint1;
    }

    public Double getRewardPoint2() {
        return rewardPoint2;
    }

    public void setRewardPoint2(Double rewardPoint2) {
        this.rewardPoint2 = rewardPoint2;
    }

    /**
     * Starts empty, and is stored independently of enableInstagram just below, like the other link
     * and flag pairs.
     */
    public String getInstagramLink() {
        return instagramLink;
    }

    public void setInstagramLink(String instagramLink) {
        this.instagramLink = instagramLink;
    }

    public Boolean getEnableInstagram() {
        return enableInstagram;
    }

    public void setEnableInstagram(Boolean enableInstagram) {
        this.enableInstagram = enableInstagram;
    }
}
