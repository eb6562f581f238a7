/*
 * Holds a merchant's settings, grouped into one field per settings group, and moves them to and
 * from a REST service as JSON. Every network method builds its URL from
 * ConfigUtil.REST_SERVICE_URI, an endpoint path and the access token held in tokenInfo, so
 * setTokenInfo must be called before any of them. Load methods parse the reply with Gson and store
 * it, and fall back to a freshly constructed object when the reply is empty or parses to null.
 * Create and update methods post the object as JSON and store the server's echoed copy in its
 * place. loadData fills all groups from one combined reply, the loadData* methods refresh one
 * group each, and storing a GeneralSetting through loadData or setGeneralSetting also rewrites the
 * static PrinterUtils.MAXLENGTH.
 */
package com.telrolio.app.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each settings field stays null until a load, create or setter call fills it. Only
 * getCustDisplaySetting and getRegisterSettingDto build a default object when read, so callers of
 * the other getters must handle null.
 */
public class GeneralSettingModel {

    /**
     * Read by the printer width logic: whenever it is stored through loadData or
     * setGeneralSetting, its per-line character count is copied into PrinterUtils.MAXLENGTH.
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
     * Kept in the order the server returns; loadDataTechSetting stores an empty list rather than
     * null when the reply is empty.
     */
    private List<TechSetting> techSettings;
    private AnnouncementSetting announcementSetting;
    private SMSStatusSetting smsStatusSetting;
    private RegisterSettingDto registerSettingDto;
    private List<QuestionnaireDTO> metaQuestionnaires;
    private SurveySettingDto surveySetting;
    /**
     * Assigned only in loadData and there is no setter, so it changes only when the combined
     * settings are reloaded.
     */
    private List<ReferralOptionDTO> metaReferralOptions;
    private List<PermissionMeta> permissionMetas;

    /**
     * Dereferenced while building every request URL. If it is still null, any network method
     * throws NullPointerException before a request is sent.
     */
    private AuthTokenInfo tokenInfo;


    /**
     * Fetches all settings groups in one request and overwrites every field from that reply.
     * loadMetaSetting never returns null, so the null check always passes and each field is
     * replaced, even by whatever an empty SettingMetaDTO holds when the request fails. That can
     * clear groups loaded earlier by the single-group loaders.
     */
    public void loadData(Long id) {
        SettingMetaDTO metaSetting = this.loadMetaSetting(id);
        if (metaSetting != null) {
            this.generalSetting = metaSetting.getGeneralSetting();
            if (this.generalSetting != null) {
                // Copies the server's per-line limit into the static printer width, which is
                // shared by every user of PrinterUtils.
                PrinterUtils.MAXLENGTH = this.generalSetting.getMaxCharacterPerline();
            }

            // Must come after the line above so that it wins. On a PAXE800 station the fixed value
            // 44 replaces whatever the server sent, whatever its letter case in
            // ConfigUtil.APP_TYPE.
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                PrinterUtils.MAXLENGTH = 44;
            }

            // The remaining groups are copied as they are, with no fallback objects, so a group
            // missing from the reply leaves its field as whatever the DTO getter returns.
            this.giftcardSetting = metaSetting.getGiftcardSetting();
            this.dayEndProcessSetting = metaSetting.getDayEndProcessSetting();
            this.appointmentSetting = metaSetting.getAppointmentSetting();
            this.promotionSetting = metaSetting.getPromotionSetting();
            this.commissionSetting = metaSetting.getCommissionSetting();
            this.weekEndProcessSetting = metaSetting.getWeekEndProcessSetting();
            this.custDisplaySetting = metaSetting.getCustDisplaySetting();
            this.memberSetting = metaSetting.getMemberSetting();
            this.techSettings = metaSetting.getTechSettings();
            this.announcementSetting = metaSetting.getAnnouncementSetting();
            this.smsStatusSetting = metaSetting.getSmsStatusSetting();
            this.userGuideSetting = metaSetting.getUserGuideSetting();
            this.registerSettingDto = metaSetting.getRegisterSettingDto();
            this.metaQuestionnaires = metaSetting.getQuestionnaires();
            this.metaReferralOptions = metaSetting.getReferralOptions();
            this.surveySetting = metaSetting.getSurveySetting();
            this.permissionMetas = metaSetting.getPermissionMetas();
        }
    }


    /**
     * Posts a "version" parameter carrying ConfigUtil.USER_GUIDE_VERSION and parses the whole
     * reply as one SettingMetaDTO. It returns an empty SettingMetaDTO instead of null when the
     * reply is empty or parses to null.
     */
    private SettingMetaDTO loadMetaSetting(Long id) {
        // For id 5 this yields REST_SERVICE_URI + "/api/generalsetting/meta/5?access_token=" + the
        // token. A null id is concatenated as the text "null".
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/meta/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("version", ConfigUtil.USER_GUIDE_VERSION));
        String jsonStr = ConfigUtil.makePOSTRequest(url, nameValuePairs, HTTPMethod.POST);
        // The date pattern expects milliseconds and a numeric zone offset such as +0000 both when
        // writing and when reading dates. Pretty printing only adds whitespace to serialized
        // output and does not affect parsing.
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        SettingMetaDTO metaDTO = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            metaDTO = gson.fromJson(jsonStr, SettingMetaDTO.class);
        }

        // Guarantees a non-null result, which loadData relies on.
        if (metaDTO == null) {
            metaDTO = new SettingMetaDTO();
        }
        return metaDTO;
    }

    /**
     * Uses an empty-body GET through makeRequestWithJSONData rather than makeGETRequest. It stores
     * an empty SMSStatusSetting when nothing usable comes back.
     */
    public void loadDataSMSStatusSetting(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/smsstatussetting/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.GET);
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        SMSStatusSetting setting = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            setting = gson.fromJson(jsonStr, SMSStatusSetting.class);
        }

        if (setting == null) {
            setting = new SMSStatusSetting();
        }

        setSmsStatusSetting(setting);
    }

    /**
     * Posts the caller's setting and stores the server's echo. If the reply is empty, the caller's
     * own object is stored, the same reference and not a copy, so later edits by the caller show
     * up here too.
     */
    public void createSMSStatusSetting(SMSStatusSetting smsStatusSetting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/smsstatussetting?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String data = gson.toJson(smsStatusSetting);
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST);
        Log.d("", "createSMSStatusSetting:\n " + data);
        if (!TextUtils.isEmpty(jsonStr)) {
            smsStatusSetting = gson.fromJson(jsonStr, SMSStatusSetting.class);
        }
        if (smsStatusSetting == null) {
            smsStatusSetting = new SMSStatusSetting();
        }

        setSmsStatusSetting(smsStatusSetting);
    }

    public SMSStatusSetting getSmsStatusSetting() {
        return smsStatusSetting;
    }

    public void setSmsStatusSetting(SMSStatusSetting smsStatusSetting) {
        this.smsStatusSetting = smsStatusSetting;
    }

    /**
     * Assigns the field directly rather than through setGeneralSetting, so PrinterUtils.MAXLENGTH
     * is left unchanged by this reload.
     */
    public void loadDataGeneralSetting(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeGETRequest(url);
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        GeneralSetting gSetting = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            gSetting = gson.fromJson(jsonStr, GeneralSetting.class);
        }

        // A parsed setting with no id counts as absent, so a reply such as {} still produces a
        // fresh GeneralSetting rather than a partly filled one.
        if (gSetting == null || gSetting.getId() == null) {
            gSetting = new GeneralSetting();
        }

        this.generalSetting = gSetting;
    }

    /**
     * Follows the same rule as loadDataGeneralSetting: a reply that parses but has a null id is
     * replaced by an empty GiftCardSetting.
     */
    public void loadDataGiftCardSetting(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/giftcard/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();

        String jsonStr = ConfigUtil.makeGETRequest(url);
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        GiftCardSetting gSetting = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            gSetting = gson.fromJson(jsonStr, GiftCardSetting.class);
        }

        if (gSetting == null || gSetting.getId() == null) {
            gSetting = new GiftCardSetting();
        }

        this.giftcardSetting = gSetting;
    }

    /**
     * Unlike the general and gift card loaders, this one checks only for null, so a parsed object
     * without an id is kept.
     */
    public void loadDataDayEndSetting(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/dayendproc/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeGETRequest(url);
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        DayEndProcessSetting gSetting = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            gSetting = gson.fromJson(jsonStr, DayEndProcessSetting.class);
        }

        if (gSetting == null) {
            gSetting = new DayEndProcessSetting();
        }

        this.setDayEndProcessSetting(gSetting);
    }

    /**
     * Same pattern as loadDataDayEndSetting, against the weekendproc endpoint.
     */
    public void loadDataWeekEndSetting(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/weekendproc/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeGETRequest(url);
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        WeekEndProcessSetting gSetting = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            gSetting = gson.fromJson(jsonStr, WeekEndProcessSetting.class);
        }
        if (gSetting == null) {
            gSetting = new WeekEndProcessSetting();
        }

        setWeekEndProcessSetting(gSetting);

    }

    /**
     * Stores an empty AppointmentSetting when the reply is empty or parses to null. A parsed
     * object without an id is kept.
     */
    public void loadDataAppointmentSetting(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/appointment/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeGETRequest(url);
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        AppointmentSetting gSetting = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            gSetting = gson.fromJson(jsonStr, AppointmentSetting.class);
        }

        if (gSetting == null) {
            gSetting = new AppointmentSetting();
        }
        this.setAppointmentSetting(gSetting);
    }

    /**
     * Same fetch-parse-fallback pattern for promotion settings. It only checks the parsed result
     * for null.
     */
    public void loadDataPromotionSetting(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/promotion/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeGETRequest(url);
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        PromotionSetting gSetting = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            gSetting = gson.fromJson(jsonStr, PromotionSetting.class);
        }
        if (gSetting == null) {
            gSetting = new PromotionSetting();
        }
        this.setPromotionSetting(gSetting);
    }

    /**
     * Same pattern for commission settings, stored through setCommissionSetting.
     */
    public void loadDataCommissionSetting(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/commission/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeGETRequest(url);
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        CommissionSetting gSetting = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            gSetting = gson.fromJson(jsonStr, CommissionSetting.class);
        }
        if (gSetting == null) {
            gSetting = new CommissionSetting();
        }
        this.setCommissionSetting(gSetting);
    }

    /**
     * Uses an empty-body GET through makeRequestWithJSONData, like the SMS and membership loaders.
     */
    public void loadDataCustomerDisplaySetting(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/customerdisplay/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.GET);
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        CustDisplaySetting gSetting = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            gSetting = gson.fromJson(jsonStr, CustDisplaySetting.class);
        }
        if (gSetting == null) {
            gSetting = new CustDisplaySetting();
        }
        this.setCustDisplaySetting(gSetting);
    }


    public void loadDataMembershipSetting(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/membership/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.GET);
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        MemberSetting gSetting = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            gSetting = gson.fromJson(jsonStr, MemberSetting.class);
        }
        if (gSetting == null) {
            gSetting = new MemberSetting();
        }
        this.setMemberSetting(gSetting);
    }


    /**
     * The reply is a JSON array, so it is parsed as a list. An empty reply stores an empty list,
     * never null.
     */
    public void loadDataTechSetting(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/techsetting/" + id + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.GET);
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        List<TechSetting> techSettings = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            // An anonymous TypeToken subclass keeps the element type TechSetting, which erasure
            // would otherwise drop, so Gson builds TechSetting objects instead of generic maps.
            Type listType = new TypeToken<List<TechSetting>>() {
            }.getType();
            techSettings = gson.fromJson(jsonStr, listType);
        }
        if (techSettings == null) {
            techSettings = new ArrayList<>();
        }
        this.setTechSettings(techSettings);
    }

    /**
     * Posts the list and returns the server's echo without storing it in techSettings; callers
     * that want it kept must call setTechSettings. On an empty reply the input list itself is
     * returned, or a new empty list if the input was null.
     */
    public List<TechSetting> createTechSettings(List<TechSetting> techSettings) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/techsetting/create?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(techSettings), HTTPMethod.POST);

        if (!TextUtils.isEmpty(jsonStr)) {
            Type listType = new TypeToken<List<TechSetting>>() {
            }.getType();
            techSettings = gson.fromJson(jsonStr, listType);
        }

        if (techSettings == null) {
            techSettings = new ArrayList<>();
        }
        return techSettings;
    }

    /**
     * Parses with a plain Gson, without the custom date pattern used elsewhere. On an empty reply
     * an already loaded guide is kept as it is, and a new UserGuideSetting is created only if the
     * field is still null.
     */
    public void loadUserGuide() {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/userguide?" + "access_token=" + this.tokenInfo.getAccess_token();

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("version", ConfigUtil.USER_GUIDE_VERSION));
        String jsonStr = ConfigUtil.makePOSTRequest(url, nameValuePairs, HTTPMethod.POST);
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(jsonStr)) {
            userGuideSetting = gson.fromJson(jsonStr, UserGuideSetting.class);
        }

        if (userGuideSetting == null) {
            userGuideSetting = new UserGuideSetting();
        }
    }


    /**
     * Posts the whole GeneralSetting and stores the echo through setGeneralSetting, which also
     * resets the printer width. An empty reply stores the caller's object itself.
     */
    public void createGeneralSetting(GeneralSetting setting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/setting?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(setting), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            setting = gson.fromJson(jsonStr, GeneralSetting.class);
        }
        if (setting == null) {
            setting = new GeneralSetting();
        }
        this.setGeneralSetting(setting);
    }

    /**
     * Posts the same GeneralSetting type to the guestlist endpoint. The reply replaces the entire
     * stored general setting, not only the guest list part.
     */
    public void createGuestList(GeneralSetting setting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/guestlist?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(setting), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            setting = gson.fromJson(jsonStr, GeneralSetting.class);
        }
        if (setting == null) {
            setting = new GeneralSetting();
        }
        this.setGeneralSetting(setting);
    }

    /**
     * Works like createGuestList against clockinturntracker. The whole stored general setting and
     * the printer width are replaced from the echo.
     */
    public void createClockInTurnOrder(GeneralSetting setting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/clockinturntracker?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(setting), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            setting = gson.fromJson(jsonStr, GeneralSetting.class);
        }
        if (setting == null) {
            setting = new GeneralSetting();
        }
        this.setGeneralSetting(setting);
    }

    /**
     * Posts the gift card setting and stores the echo. Unlike loadDataGiftCardSetting, an echo
     * without an id is kept here.
     */
    public void createGiftCardSetting(GiftCardSetting setting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/giftcard?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(setting), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            setting = gson.fromJson(jsonStr, GiftCardSetting.class);
        }
        if (setting == null) {
            setting = new GiftCardSetting();
        }
        this.setGiftcardSetting(setting);
    }

    /**
     * Receipt options travel as a full GeneralSetting, so the echo overwrites the stored general
     * setting and, through setGeneralSetting, the printer width.
     */
    public void createReceipts(GeneralSetting receiptsSetting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/receipts?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(receiptsSetting), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            receiptsSetting = gson.fromJson(jsonStr, GeneralSetting.class);
        }
        if (receiptsSetting == null) {
            receiptsSetting = new GeneralSetting();
        }
        this.setGeneralSetting(receiptsSetting);
    }

    /**
     * Despite its parameter name this handles the week-end setting. It posts to weekendproc and
     * stores the result through setWeekEndProcessSetting.
     */
    public void createWeekEnd(WeekEndProcessSetting dayEndSetting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/weekendproc?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(dayEndSetting), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            dayEndSetting = gson.fromJson(jsonStr, WeekEndProcessSetting.class);
        }
        if (dayEndSetting == null) {
            dayEndSetting = new WeekEndProcessSetting();
        }
        this.setWeekEndProcessSetting(dayEndSetting);
    }

    /**
     * Posts to dayendproc and stores the echo, or the caller's object on an empty reply.
     */
    public void createDayEnd(DayEndProcessSetting dayEndSetting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/dayendproc?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(dayEndSetting), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            dayEndSetting = gson.fromJson(jsonStr, DayEndProcessSetting.class);
        }
        if (dayEndSetting == null) {
            dayEndSetting = new DayEndProcessSetting();
        }
        this.setDayEndProcessSetting(dayEndSetting);
    }

    /**
     * The debug log runs only when the server replied with something, and then records both the
     * sent and the received JSON.
     */
    public void createAppointmentSetting(AppointmentSetting setting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/appointment?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String data = gson.toJson(setting);
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            Log.d("", "createAppointmentSetting:\n " + data + "\n " + jsonStr);
            setting = gson.fromJson(jsonStr, AppointmentSetting.class);
        }
        if (setting == null) {
            setting = new AppointmentSetting();
        }

        this.setAppointmentSetting(setting);
    }

    /**
     * Same post-and-store pattern for promotion settings.
     */
    public void createPromotionSetting(PromotionSetting setting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/promotion?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(setting), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            setting = gson.fromJson(jsonStr, PromotionSetting.class);
        }
        if (setting == null) {
            setting = new PromotionSetting();
        }
        this.setPromotionSetting(setting);
    }

    /**
     * Sends the full permission list and replaces the stored list with the server's echo, parsed
     * through a TypeToken like the tech settings. An empty reply keeps the caller's list, and a
     * null list becomes an empty one.
     */
    public void updatePermissionSetting(List<PermissionMeta> permissionMetas) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/permission?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(permissionMetas), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            Type listType = new TypeToken<List<PermissionMeta>>() {
            }.getType();
            permissionMetas = gson.fromJson(jsonStr, listType);
        }

        if (permissionMetas == null) {
            permissionMetas = new ArrayList<>();
        }
        this.setPermissionMetas(permissionMetas);
    }

    /**
     * Returns false on an empty reply. Otherwise the raw body is read with Boolean.valueOf, which
     * is true only for "true" in any letter case, so "TRUE" gives true while "1" or "yes" give
     * false.
     */
    public boolean getPassCode(Long merchantId) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/sendpasscode/" + merchantId + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.GET);

        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }


        return Boolean.valueOf(jsonStr);
    }

    /**
     * Post-and-store for commission settings. The sent JSON is logged only when a reply arrives.
     */
    public void createCommissionSetting(CommissionSetting setting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/commission?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String data = gson.toJson(setting);
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            Log.d("", "createCommissionSetting:\n " + data);
            setting = gson.fromJson(jsonStr, CommissionSetting.class);
        }
        if (setting == null) {
            setting = new CommissionSetting();
        }
        this.setCommissionSetting(setting);
    }

    /**
     * Post-and-store for the customer display setting, against the same customerdisplay path the
     * loader uses, without an id.
     */
    public void createCustDisplaySetting(CustDisplaySetting setting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/customerdisplay?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(setting), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            setting = gson.fromJson(jsonStr, CustDisplaySetting.class);
        }
        if (setting == null) {
            setting = new CustDisplaySetting();
        }
        this.setCustDisplaySetting(setting);
    }

    /**
     * Logs the outgoing JSON at verbose level before posting, then stores the echo or the caller's
     * object.
     */
    public void createMembershipSetting(MemberSetting setting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/membership?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String data = gson.toJson(setting);
        Log.v("MSG", data);
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            setting = gson.fromJson(jsonStr, MemberSetting.class);
        }
        if (setting == null) {
            setting = new MemberSetting();
        }
        this.setMemberSetting(setting);
    }


    public GeneralSetting getGeneralSetting() {
        return generalSetting;
    }

    /**
     * Besides storing the setting, this updates the shared PrinterUtils.MAXLENGTH. A null setting
     * leaves the width as it was, and a PAXE800 station always ends at 44 because that override
     * runs last.
     */
    public void setGeneralSetting(GeneralSetting generalSetting) {
        this.generalSetting = generalSetting;

        if (this.generalSetting != null) {
            PrinterUtils.MAXLENGTH = this.generalSetting.getMaxCharacterPerline();
        }

        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterUtils.MAXLENGTH = 44;
        }
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Must be called before any network method, since each reads the access token from this
     * object.
     */
    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public GiftCardSetting getGiftcardSetting() {
        return giftcardSetting;
    }

    public void setGiftcardSetting(GiftCardSetting giftcardSetting) {
        this.giftcardSetting = giftcardSetting;
    }

    public DayEndProcessSetting getDayEndProcessSetting() {
        return dayEndProcessSetting;
    }

    public void setDayEndProcessSetting(DayEndProcessSetting dayEndProcessSetting) {
        this.dayEndProcessSetting = dayEndProcessSetting;
    }

    public AppointmentSetting getAppointmentSetting() {
        return appointmentSetting;
    }

    public void setAppointmentSetting(AppointmentSetting appointmentSetting) {
        this.appointmentSetting = appointmentSetting;
    }

    public PromotionSetting getPromotionSetting() {
        return promotionSetting;
    }

    public void setPromotionSetting(PromotionSetting promotionSetting) {
        this.promotionSetting = promotionSetting;
    }

    public CommissionSetting getCommissionSetting() {
        return commissionSetting;
    }

    public void setCommissionSetting(CommissionSetting commissionSetting) {
        this.commissionSetting = commissionSetting;
    }

    public WeekEndProcessSetting getWeekEndProcessSetting() {
        return weekEndProcessSetting;
    }

    public void setWeekEndProcessSetting(WeekEndProcessSetting weekEndProcessSetting) {
        this.weekEndProcessSetting = weekEndProcessSetting;
    }

    /**
     * Never returns null: a missing setting is replaced once by an empty CustDisplaySetting that
     * is kept in the field, so later calls return the same instance.
     */
    public CustDisplaySetting getCustDisplaySetting() {
        if (custDisplaySetting == null) {
            custDisplaySetting = new CustDisplaySetting();
        }
        return custDisplaySetting;
    }

    public void setCustDisplaySetting(CustDisplaySetting custDisplaySetting) {
        this.custDisplaySetting = custDisplaySetting;
    }

    public MemberSetting getMemberSetting() {
        return memberSetting;
    }

    public void setMemberSetting(MemberSetting memberSetting) {
        this.memberSetting = memberSetting;
    }

    public UserGuideSetting getUserGuideSetting() {
        return userGuideSetting;
    }

    public void setUserGuideSetting(UserGuideSetting userGuideSetting) {
        this.userGuideSetting = userGuideSetting;
    }

    public List<TechSetting> getTechSettings() {
        return techSettings;
    }

    public void setTechSettings(List<TechSetting> techSettings) {
        this.techSettings = techSettings;
    }

    public AnnouncementSetting getAnnouncementSetting() {
        return announcementSetting;
    }

    public void setAnnouncementSetting(AnnouncementSetting announcementSetting) {
        this.announcementSetting = announcementSetting;
    }

    /**
     * The raw response goes straight into fromJson with no emptiness check. When parsing yields
     * null, an empty AnnouncementSetting is stored instead.
     */
    public void createAnnouncementSetting(AnnouncementSetting announcementSetting) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/announcement?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String data = gson.toJson(announcementSetting);
        Log.v("data", data);
        announcementSetting = gson.fromJson(ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST), AnnouncementSetting.class);
        if (announcementSetting == null) {
            announcementSetting = new AnnouncementSetting();
        }
        this.setAnnouncementSetting(announcementSetting);
    }

    /**
     * A reply that is empty, parses to null or has no id leads to a built-in default with a 10
     * unit duration and four messages. Each message is made of three parts joined by "|".
     */
    public void loadAnnouncementSetting(Long merchantId) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/announcement/" + merchantId + "?" + "access_token=" + this.tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.GET);

        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        AnnouncementSetting setting = gson.fromJson(jsonStr, AnnouncementSetting.class);
        if (setting == null || setting.getId() == null) {
            setting = new AnnouncementSetting();
            setting.setAnnounceDuration(10);
            setting.setAvailableTech("THANK YOU!" + "|" + "Your registration is submitted SUCCESSFULLY" + "|" + "The selected tech will assist you in a moment.");
            setting.setBusyUnknown("THANK YOU!" + "|" + "Your registration is submitted SUCCESSFULLY" + "|" + "A representative will assist you in a moment.");
            // The token "[#remain_time]" is stored verbatim inside the message text; nothing in
            // this method substitutes it.
            setting.setBusyAvailEst("THANK YOU!" + "|" + "Your registration is submitted SUCCESSFULLY" + "|" + "Estimate wait time is: [#remain_time] minutes");
            setting.setAppointmentSalon("THANK YOU!" + "|" + "Your appointment is submitted SUCCESSFULLY" + "|" + "Look forward to serving you.");
        }
        this.setAnnouncementSetting(setting);
    }

    /**
     * Creates and keeps an empty RegisterSettingDto on first read, so callers always get an object
     * they can edit.
     */
    public RegisterSettingDto getRegisterSettingDto() {
        if (registerSettingDto == null) {
            registerSettingDto = new RegisterSettingDto();
        }
        return registerSettingDto;
    }

    public void setRegisterSettingDto(RegisterSettingDto registerSettingDto) {
        this.registerSettingDto = registerSettingDto;
    }

    /**
     * Posts the DTO and discards the reply. The registerSettingDto field is not changed by this
     * call.
     */
    public void createRegisterSetting(RegisterSettingDto registerSettingDto) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/registersetting?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        ConfigUtil.makeRequestWithJSONData(url, gson.toJson(registerSettingDto), HTTPMethod.POST);

    }

    /**
     * Returns the server's parsed echo, or null when the reply is empty. The surveySetting field
     * is not updated here.
     */
    public SurveySettingDto createSurveySetting(SurveySettingDto surveySettingDto) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/surveysetting?" + "access_token=" + this.tokenInfo.getAccess_token();
        GsonBuilder builders = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = builders.create();
        String json = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(surveySettingDto), HTTPMethod.POST);
        if (!TextUtils.isEmpty(json)) {
            return gson.fromJson(json, SurveySettingDto.class);
        }
        return null;
    }

    public List<QuestionnaireDTO> getMetaQuestionnaires() {
        return metaQuestionnaires;
    }

    public void setMetaQuestionnaires(List<QuestionnaireDTO> metaQuestionnaires) {
        this.metaQuestionnaires = metaQuestionnaires;
    }

    public SurveySettingDto getSurveySetting() {
        return surveySetting;
    }

    public void setSurveySetting(SurveySettingDto surveySetting) {
        this.surveySetting = surveySetting;
    }

    public List<ReferralOptionDTO> getMetaReferralOptions() {
        return metaReferralOptions;
    }


    public List<PermissionMeta> getPermissionMetas() {
        return permissionMetas;
    }

    public void setPermissionMetas(List<PermissionMeta> permissionMetas) {
        this.permissionMetas = permissionMetas;
    }
}
