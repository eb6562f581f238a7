/*
 * Talks to the POS REST service for one device. Each method builds a URL from
 * ConfigUtil.REST_SERVICE_URI plus the access token held in tokenInfo, and sends it through
 * ConfigUtil's GET or JSON POST helpers. The reply string is then turned into model objects with
 * Gson. setTokenInfo must be called before any request method, and setContext before getStation or
 * getStationMeta, which also save the station as JSON in the login SharedPreferences. The only
 * state kept between calls is the salons list filled by loadData; updateStation,
 * getSMSBalanceToRefill and getProfileInfos stop early when ConfigUtil.NETWORK_STATUS_ONLINE is
 * false.
 */
package com.telrolio.app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.util.ArrayList;
import java.util.List;

public class SalonModel {
    /**
     * Returned by getSalons as the same live list; loadData clears and refills it in place, so
     * anyone holding the reference sees the new salons.
     */
    private List<Salon> salons = new ArrayList<Salon>();
    private SharedPreferences pref;
    private Context context;
    /**
     * Every request method reads tokenInfo.getAccess_token(); while this is null, loadData catches
     * and logs the resulting NullPointerException, and every other method lets it reach the
     * caller.
     */
    private AuthTokenInfo tokenInfo;

    public SalonModel() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<Salon> getSalons() {
        return salons;
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * Fetches the salons for the logged-in user; a missing token, a network error or a parse error
     * is only logged, and the caller gets no signal.
     */
    public void loadData() {
        try {
            String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/pos-machines/userlogin?access_token=" + tokenInfo.getAccess_token();
            String result = ConfigUtil.makeGETRequest(finalUrl);
            List<Salon> result1 = null;
            // Dates in this reply must be MM/dd/yyyy HH:mm:ss; another format makes fromJson
            // throw, which the catch below logs.
            Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss")
                    .create();
            if (!TextUtils.isEmpty(result)) {
                result1 = gson.fromJson(result, new TypeToken<List<Salon>>() {
                }.getType());
            }
            // The list is replaced only when a list was parsed, so an empty reply or any exception
            // before this point leaves the previous salons as they were.
            if (result1 != null) {
                salons.clear();
                salons.addAll(result1);
            }
        } catch (Exception e) {
            Log.e("SalonModel", "loadData: ", e);
        }

    }


    public Station getStation(String clientId, String secretKey) {
        String serialNumber = Build.SERIAL;
        // clientId and secretKey are appended without URL encoding, so a value containing
        // characters such as & or # would split or cut off the query.
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/pos-machines/station/info?access_token="
                + tokenInfo.getAccess_token() + "&clientId=" + clientId + "&secretKey=" + secretKey + "&serialNumber="
                + serialNumber + "&type=" + ConfigUtil.APP_TYPE;
        String result = ConfigUtil.makeGETRequest(finalUrl);

        Station result1 = null;
        // Station dates are parsed as MM/dd/yyyy without a time part, unlike loadData.
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();
        if (!TextUtils.isEmpty(result)) {
            result1 = gson.fromJson(result, Station.class);
        }
        Gson gsonNormal = new Gson();
        SharedPreferences pref = this.context.getSharedPreferences(
                ConfigUtil.PREFS_LOGIN, 0);
        // The saved copy under PREFS_STATION_INFO is overwritten only when a station was parsed,
        // so an empty reply keeps the last saved station.
        if (pref != null) {
            if(result1 != null){
                String stationData = gsonNormal.toJson(result1);
                pref.edit().putString(ConfigUtil.PREFS_STATION_INFO, stationData).apply();
            }
        }
        // Logs the text "null" when nothing was parsed, since Gson serializes null that way.
        Log.v("STATION", gsonNormal.toJson(result1));
        return result1;
    }

    /**
     * Same query as getStation but against station/meta; only the nested station is saved, under
     * the same PREFS_STATION_INFO key, so the two methods overwrite one shared entry.
     */
    public StationMetaDTO getStationMeta(String clientId, String secretKey){
        StationMetaDTO result1 = null;
        String serialNumber = Build.SERIAL;
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/pos-machines/station/meta?access_token="
                + tokenInfo.getAccess_token() + "&clientId=" + clientId + "&secretKey=" + secretKey + "&serialNumber="
                + serialNumber + "&type=" + ConfigUtil.APP_TYPE;
        String result  = ConfigUtil.makeGETRequest(finalUrl);

        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();
        if (!TextUtils.isEmpty(result)) {
            result1 = gson.fromJson(result, StationMetaDTO.class);
        }
        if(result1 != null){
            Gson gsonNormal = new Gson();
            SharedPreferences pref = this.context.getSharedPreferences(
                    ConfigUtil.PREFS_LOGIN, 0);
            if (pref != null) {
                if(result1.getStation() != null){
                    String stationData = gsonNormal.toJson(result1.getStation());
                    pref.edit().putString(ConfigUtil.PREFS_STATION_INFO, stationData).apply();
                }
            }
            Log.v("STATION META", gsonNormal.toJson(result1));
        }

        return result1;
    }

    public void updateStation(Station station) {
        // While offline the update is dropped without being sent or queued; when online the reply
        // is ignored, so the caller is not told whether the save was accepted.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return;
        }
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/pos-machines/station/save?access_token="
                + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss")
                .create();
        String itemJSONData = gson.toJson(station);
        ConfigUtil.makeRequestWithJSONData(finalUrl, itemJSONData,
                HTTPMethod.POST);
    }

    public List<Station> getStationsAndTerminals(String clientId, String secretKey) {
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/pos-machines/station/terminal?access_token="
                + tokenInfo.getAccess_token() + "&clientId=" + clientId + "&secretKey=" + secretKey;
        String result = ConfigUtil.makeGETRequest(finalUrl);
        List<Station> result1 = null;
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();
        if (!TextUtils.isEmpty(result)) {
            result1 = gson.fromJson(result,
                    new TypeToken<List<Station>>() {
                    }.getType());
        }
        // Never returns null: a missing reply, an empty array or a reply that parses to null all
        // become a new empty list, so callers can iterate directly.
        if (result1 == null || result1.size() == 0) {
            return new ArrayList<Station>();
        }
        return result1;
    }
    /**
     * Same as getStationsAndTerminals in its handling of empty replies, but asks station/list for
     * stations of type StationType.TERMINAL_215 only.
     */
    public List<Station> getListTerminal(String clientId, String secretKey) {
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/pos-machines/station/list?access_token="
                + tokenInfo.getAccess_token() + "&clientId=" + clientId + "&secretKey=" + secretKey + "&type=" + StationType.TERMINAL_215;
        String result = ConfigUtil.makeGETRequest(finalUrl);
        List<Station> result1 = null;
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();
        if (!TextUtils.isEmpty(result)) {
            result1 = gson.fromJson(result,
                    new TypeToken<List<Station>>() {
                    }.getType());
        }
        if (result1 == null || result1.size() == 0) {
            return new ArrayList<Station>();
        }
        return result1;
    }
    /**
     * Same as getListTerminal except that the type parameter is sent with no value.
     */
    public List<Station> getStations(String clientId, String secretKey) {
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/pos-machines/station/list?access_token="
                + tokenInfo.getAccess_token() + "&clientId=" + clientId + "&secretKey=" + secretKey + "&type=";
        String result = ConfigUtil.makeGETRequest(finalUrl);
        List<Station> result1 = null;
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();
        if (!TextUtils.isEmpty(result)) {
            result1 = gson.fromJson(result,
                    new TypeToken<List<Station>>() {
                    }.getType());
        }
        if (result1 == null || result1.size() == 0) {
            return new ArrayList<Station>();
        }
        return result1;
    }
    /**
     * The path takes stationId first and then type; the reply is discarded, so the caller cannot
     * tell whether the switch succeeded.
     */
    public void switchModeTerminal(String type, Long stationId, String mode){
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/pos-machines/station/switch/"+stationId+ "/"+ type
                +"?access_token=" + tokenInfo.getAccess_token() + "&mode=" + mode;
        ConfigUtil.makeGETRequest(finalUrl);
    }
    
    /**
     * Unlike getSMSBalanceToRefill, this sends the request even when NETWORK_STATUS_ONLINE is
     * false; an empty reply gives null.
     */
    public SMSBalanceDTO getSMSBalance(Long salonId) {
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/sms/balances/"
                + salonId + "?access_token=" + tokenInfo.getAccess_token();
        String result = ConfigUtil.makeGETRequest(finalUrl);
        SMSBalanceDTO result1 = null;
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();
        if (!TextUtils.isEmpty(result)) {
            result1 = gson.fromJson(result, SMSBalanceDTO.class);
        }
        return result1;
    }
    public SMSBalanceDTO getSMSBalanceToRefill(Long salonId) {
        // Offline returns null, the same value as an empty reply, so callers cannot tell the two
        // cases apart.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return null;
        }
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/sms/balances/refill/"
                + salonId + "?access_token=" + tokenInfo.getAccess_token();
        String result = ConfigUtil.makeGETRequest(finalUrl);
        SMSBalanceDTO result1 = null;
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();
        if (!TextUtils.isEmpty(result)) {
            result1 = gson.fromJson(result, SMSBalanceDTO.class);
        }
        return result1;
    }
    public List<PaymentInfoDTO> getProfileInfos(Long salonId) {
        // Offline returns null while an empty reply returns an empty list, so callers must handle
        // both results.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return null;
        }
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/payments/profiles/"
                + salonId + "?access_token=" + tokenInfo.getAccess_token();
        String result = ConfigUtil.makeGETRequest(finalUrl);
        List<PaymentInfoDTO> result1 = new ArrayList<PaymentInfoDTO>();
        // Payment profiles use the yyyy-MM-dd'T'HH:mm:ss.SSSZ pattern, unlike the MM/dd/yyyy
        // formats of the station calls; dates in any other form make parsing throw.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        if (!TextUtils.isEmpty(result)) {
            result1 = gson.fromJson(result,
                    new TypeToken<List<PaymentInfoDTO>>() {
                    }.getType());
        }
        return result1;
    }
    public void refillBalanceForPos(PaymentInfoDTO paymentInfo) {
        // Salon id and SMS package id go in the path, and the whole PaymentInfoDTO is posted as
        // the body with MM/dd/yyyy HH:mm:ss dates.
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/sms/balances/refill/"
                + paymentInfo.getSalonId()
                + "/" + paymentInfo.getSmsPackageId()
                +"?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss")
                .create();
        String paymentInfo1 = gson.toJson(paymentInfo);

        String result = ConfigUtil.makeRequestWithJSONData(finalUrl, paymentInfo1,
                HTTPMethod.POST);
        // A refused payment answers an error, read as an empty reply: SMSPaymentDialog shows its failure.
        if (TextUtils.isEmpty(result)) {
            throw new IllegalStateException("SMS package payment refused");
        }
    }

    public boolean depositPayment(PaymentInfoDTO paymentInfo) {
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/payments/deposit/"
                + paymentInfo.getSalonId()
                +"?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        String paymentInfo1 = gson.toJson(paymentInfo);
        String result = ConfigUtil.makeRequestWithJSONData(finalUrl,
                paymentInfo1, HTTPMethod.POST);
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        // Boolean.valueOf is true only for the text "true" in any letter case: a reply of "TRUE"
        // gives true, while "1" or a JSON object gives false.
        return Boolean.valueOf(result);
    }
    public DataInputMetaDTO loadMetaData(Long salonId) {
        DataInputMetaDTO metaDTO = null;
        try {
            String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/pos-machines/meta/"
                    + salonId + "?access_token=" + tokenInfo.getAccess_token();
            String result = ConfigUtil.makeGETRequest(finalUrl);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .create();
            // Only JsonSyntaxException is caught, which leaves metaDTO null; any other exception,
            // such as a missing token, reaches the caller.
            metaDTO = gson.fromJson(result, DataInputMetaDTO.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return metaDTO;
    }
    public boolean updatePosInfo(Salon salon) {
        String finalUrl = ConfigUtil.REST_SERVICE_URI + "/api/pos-machines/profile/save"
                +"?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        String userJSON = gson.toJson(salon);
        String result = ConfigUtil.makeRequestWithJSONData(finalUrl,
                userJSON, HTTPMethod.POST);

        // As in depositPayment, only a reply reading "true" in any letter case counts as saved,
        // and an empty reply returns false.
        if (TextUtils.isEmpty(result)) {
            return false;
        } else {
            return Boolean.valueOf(result);
        }
    }


}
