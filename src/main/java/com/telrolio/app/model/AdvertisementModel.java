/*
 * Fetches, creates, updates and deletes advertisements through the REST service with ConfigUtil
 * requests, and converts JSON with Gson. Each request appends the access token from tokenInfo to
 * its URL, so setTokenInfo must be called first or the call throws NullPointerException. Only
 * getAllAdvertisements and createAdvertisement change the cached list; the other methods return
 * fresh results without touching it.
 */
package com.telrolio.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.enumuration.AdvertisementLevel;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdvertisementModel {

    /**
     * Filled by getAllAdvertisements and createAdvertisement and never cleared in this class, so
     * its contents grow with each of those calls.
     */
    private List<Advertisement> advertisements = new ArrayList<>();
    private AuthTokenInfo tokenInfo;

    /**
     * Captures the generic List<Advertisement> type so that Gson builds Advertisement elements
     * rather than untyped maps.
     */
    private Type typeJsonClass = new TypeToken<List<Advertisement>>() {
    }.getType();

    public List<Advertisement> getAdvertisements() {
        return advertisements;
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public void getAllAdvertisements() {
        List<Advertisement> advertisements = null;
        // Requests only page 0 with size 100; later pages are not fetched.
        String result = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/advertisements?page=0&size=100&access_token=" + this.tokenInfo.getAccess_token());

        // The pattern expects timestamps with milliseconds and a numeric zone offset such as
        // +0000; every method here builds Gson with this same pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

        // TextUtils.isEmpty treats both a null and an empty response as empty; either one leaves
        // the local list null and the cache unchanged.
        if (!TextUtils.isEmpty(result)) {
            advertisements = gson.fromJson(result, typeJsonClass);
        }

        if (advertisements != null)
            this.advertisements.addAll(advertisements);
    }

    public Advertisement createAdvertisement(Advertisement advertisement) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/advertisements" + "?access_token=" + this.tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();


        // On an empty response the caller's own object is returned and nothing is cached;
        // otherwise the object parsed from the reply is returned and added to the cache.
        String result = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(advertisement), HTTPMethod.POST);
        if (!TextUtils.isEmpty(result)) {
            advertisement = gson.fromJson(result, Advertisement.class);
            this.advertisements.add(advertisement);
        }
        return advertisement;
    }

    public Advertisement updateAdvertisement(Advertisement advertisement) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/advertisements" + "?access_token=" + this.tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();


        // A non-empty reply replaces the returned object, but the cached list is not updated.
        String result = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(advertisement), HTTPMethod.PUT);
        if (!TextUtils.isEmpty(result)) {
            advertisement = gson.fromJson(result, Advertisement.class);
        }
        return advertisement;
    }

    public boolean deleteAdvertisementById(Long id) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/advertisements" + "/" + id + "?access_token=" + this.tokenInfo.getAccess_token();

        // Sent with an empty body, and the response is not read.
        ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.DELETE);

        return true;

    }

    public Advertisement getAdvertisementById(Long id) {
        String result = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/advertisements/" + id + "?access_token=" + this.tokenInfo.getAccess_token());

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        // Stays null, and is returned as null, when the response is empty.
        Advertisement advertisement = null;
        if (!TextUtils.isEmpty(result)) {
            advertisement = gson.fromJson(result, Advertisement.class);
        }
        return advertisement;
    }

    public List<Advertisement> getAdvertisementByPosId(Long posId) {
        String result = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/advertisements/pos/" + posId + "?access_token=" + this.tokenInfo.getAccess_token());

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        List<Advertisement> advertisements = null;
        if (!TextUtils.isEmpty(result)) {
            advertisements = gson.fromJson(result, typeJsonClass);
        }
        // A null or empty response, or one that parses to null, yields a new empty list, so
        // callers never get null here.
        return advertisements == null?new ArrayList<Advertisement>():advertisements;
    }

    public List<Advertisement> getAdvertisementByLevel() {
        // The level path segment is the string form of AdvertisementLevel.COMPANY; no other level
        // can be chosen through this method.
        String result = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/advertisements/level/" + AdvertisementLevel.COMPANY + "?access_token=" + this.tokenInfo.getAccess_token());

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        List<Advertisement> advertisements = null;
        if (!TextUtils.isEmpty(result)) {
            advertisements = gson.fromJson(result, typeJsonClass);
        }
        return advertisements == null?new ArrayList<Advertisement>():advertisements;
    }
}
