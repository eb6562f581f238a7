/*
 * Carries one snapshot of every settings group for a salon, each in its own field with a getter.
 * Only getters are declared, so the class offers no way to replace a group. The four lists are
 * handed out by reference, so their contents can still change.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * All of a salon's settings, as the server returns them in one response.
 */
public class SettingMetaDTO implements Serializable {

    /**
     * Fixed at 1 so Java serialization accepts streams written with this same class layout;
     * changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each group field stays null when nothing fills it, so callers must check a getter's result
     * before reading through it.
     */
    private GeneralSetting generalSetting;
    private GiftCardSetting giftcardSetting;
    private DayEndProcessSetting dayEndProcessSetting;
    private AppointmentSetting appointmentSetting;
    private PromotionSetting promotionSetting;
    private CommissionSetting commissionSetting;
    private WeekEndProcessSetting weekEndProcessSetting;
    private CustDisplaySetting custDisplaySetting;
    private MemberSetting memberSetting;
    private UserGuideSetting userGuideSetting;
    /**
     * The four list fields may be null rather than empty when the response carries none.
     */
    private List<TechSetting> techSettings;
    private AnnouncementSetting announcementSetting;
    private SMSStatusSetting smsStatusSetting;
    private RegisterSettingDto registerSettingDto;
    private List<QuestionnaireDTO> questionnaires;
    private SurveySettingDto surveySetting;
    private List<ReferralOptionDTO> referralOptions;
    private List<PermissionMeta> permissionMetas;

    public GeneralSetting getGeneralSetting() {
        return generalSetting;
    }

    public GiftCardSetting getGiftcardSetting() {
        return giftcardSetting;
    }

    public DayEndProcessSetting getDayEndProcessSetting() {
        return dayEndProcessSetting;
    }

    public AppointmentSetting getAppointmentSetting() {
        return appointmentSetting;
    }

    public PromotionSetting getPromotionSetting() {
        return promotionSetting;
    }

    public CommissionSetting getCommissionSetting() {
        return commissionSetting;
    }

    public WeekEndProcessSetting getWeekEndProcessSetting() {
        return weekEndProcessSetting;
    }

    public CustDisplaySetting getCustDisplaySetting() {
        return custDisplaySetting;
    }

    public MemberSetting getMemberSetting() {
        return memberSetting;
    }

    public UserGuideSetting getUserGuideSetting() {
        return userGuideSetting;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries changes this
     * object's settings as well.
     */
    public List<TechSetting> getTechSettings() {
        return techSettings;
    }

    public AnnouncementSetting getAnnouncementSetting() {
        return announcementSetting;
    }

    public SMSStatusSetting getSmsStatusSetting() {
        return smsStatusSetting;
    }

    public RegisterSettingDto getRegisterSettingDto() {
        return registerSettingDto;
    }

    public List<QuestionnaireDTO> getQuestionnaires() {
        return questionnaires;
    }

    public SurveySettingDto getSurveySetting() {
        return surveySetting;
    }

    public List<ReferralOptionDTO> getReferralOptions() {
        return referralOptions;
    }

    public List<PermissionMeta> getPermissionMetas() {
        return permissionMetas;
    }
}
