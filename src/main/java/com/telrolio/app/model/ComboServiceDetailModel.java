/*
 * Sends single combo service details to the REST service as JSON, using POST to create and PUT to
 * update. It reads a combo's live details by fetching the whole combo. It holds no cache, and
 * tokenInfo is its only state; tokenInfo must be set before any call because each URL appends its
 * access token.
 */
package com.telrolio.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.util.ArrayList;
import java.util.List;

import static com.telrolio.app.util.ConfigUtil.REST_SERVICE_URI;
import static com.telrolio.app.util.ConfigUtil.makeRequestWithJSONData;

public class ComboServiceDetailModel {
    private AuthTokenInfo tokenInfo;

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public void createComboServiceDetail(ComboServiceDetail comboServiceDetail){
        String url = REST_SERVICE_URI + "/api/combo-service-details?access_token=" + tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(comboServiceDetail);
        String strResponse = makeRequestWithJSONData(url, json, HTTPMethod.POST);

        ComboServiceDetail response = null;
        if(!TextUtils.isEmpty(strResponse)) {
            response = gson.fromJson(strResponse, ComboServiceDetail.class);
        }

    }

    public void updateComboServiceDetail(ComboServiceDetail comboServiceDetail){
        String url = REST_SERVICE_URI + "/api/combo-service-details?access_token=" + tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(comboServiceDetail);
        String strResponse = makeRequestWithJSONData(url, json, HTTPMethod.PUT);

        ComboServiceDetail response = null;
        if(!TextUtils.isEmpty(strResponse)) {
            response = gson.fromJson(strResponse, ComboServiceDetail.class);
        }

    }

    /**
     * Fetches the parent combo rather than a detail endpoint and returns only the details whose
     * deleted flag is false. An empty response gives an empty list, never null.
     */
    public List<ComboServiceDetail> getComboDetailByComboId(Long comboId){
        String url = REST_SERVICE_URI + "/api/combo-services/"+comboId+"?access_token=" + tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        // Goes through makeGETRequest, while the other methods here use makeRequestWithJSONData.
        String strResponse = ConfigUtil.makeGETRequest(url);

        ComboService combo;
        List<ComboServiceDetail> list = new ArrayList<>();
        if(!TextUtils.isEmpty(strResponse)){
            combo = gson.fromJson(strResponse, ComboService.class);
            for(ComboServiceDetail d: combo.getComboServieDetails()){
                // This is a reference comparison. Autoboxed booleans come from Boolean.valueOf,
                // which returns the shared FALSE constant. A detail whose flag is null is left
                // out.
                if(d.getDeleted() == Boolean.FALSE){
                    list.add(d);
                }
            }

        }

        return list;
    }

}
