/*
 * Keeps an in-memory list of color categories for one POS and calls the REST service that owns
 * them. loadData replaces the list with the server's copy. create, update and delete send single
 * categories and leave the list alone, and addNewItem and editItem keep it in step. setTokenInfo
 * must be called before any network method, since each builds its URL from the token's access
 * token. The two getters return filtered, name-sorted new lists, so callers cannot add to or
 * remove from the cache through them.
 */
package com.telrolio.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ColorCategoryModel {

    private final String TAG = ColorCategoryModel.class.getSimpleName();
    /**
     * The cache behind every getter and edit method; loadData and setColorCategories replace its
     * contents.
     */
    private List<ColorCategory> colorCategories = new ArrayList<>();

    private AuthTokenInfo tokenInfo;

    public ColorCategoryModel() {
    }


    /**
     * Keeps only categories whose deleted flag is explicitly false; a null flag counts as deleted.
     * Sorted by name, ignoring case.
     */
    public List<ColorCategory> getColorCategories() {
        List<ColorCategory> data = new ArrayList<>();
        for(ColorCategory colorCategory : colorCategories){
            if(colorCategory.getDeleted() == null || colorCategory.getDeleted()){
                continue;
            }
            data.add(colorCategory);
        }


        Collections.sort(data,(c1,c2) -> (c1.getName().compareToIgnoreCase(c2.getName())));
        return data;
    }

    /**
     * Same as getColorCategories, but also drops any category whose status is null or false.
     */
    public List<ColorCategory> getColorCategoriesActive() {
        List<ColorCategory> data = new ArrayList<>();
        for(ColorCategory colorCategory : colorCategories){
            if(colorCategory.getDeleted() == null || colorCategory.getDeleted() || colorCategory.getStatus() == null || !colorCategory.getStatus()){
                continue;
            }
            data.add(colorCategory);
        }


        Collections.sort(data,(c1,c2) -> (c1.getName().compareToIgnoreCase(c2.getName())));
        return data;
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * GETs the categories for posId and replaces the cache. Because the clear runs first, an empty
     * response or a null parse result leaves the cache empty rather than unchanged.
     */
    public void loadData(Long posId){
        String url = ConfigUtil.REST_SERVICE_URI + "/api/color-categories/pos/" + posId + "?access_token="+ tokenInfo.getAccess_token();
        String jsonRequest = "";
        String response = ConfigUtil.makeRequestWithJSONData(url, jsonRequest, HTTPMethod.GET);
        // The date pattern has milliseconds and an RFC 822 zone; every method here uses the same
        // pattern, so dates are written the way they are read.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        List<ColorCategory> categoryDTOS = null;
        if(!TextUtils.isEmpty(response)){
            // The TypeToken keeps the List element type, so Gson builds ColorCategory objects
            // rather than maps.
            Type categoriesType = new TypeToken<List<ColorCategory>>(){}.getType();
            categoryDTOS = gson.fromJson(response, categoriesType);
        }
        colorCategories.clear();
        if(categoryDTOS != null){
            colorCategories.addAll(categoryDTOS);
        }
    }

    /**
     * POSTs the category and returns the server's parsed reply. On an empty reply the argument
     * itself comes back, so the result alone does not show whether the server stored it.
     */
    public ColorCategory createCategory(ColorCategory colorCategory) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/color-categories?access_token="+tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonRequest = gson.toJson(colorCategory);
        String response = ConfigUtil.makeRequestWithJSONData(url, jsonRequest, HTTPMethod.POST);
        if(!TextUtils.isEmpty(response)){
            return gson.fromJson(response, ColorCategory.class);
        }
        return colorCategory;
    }

    /**
     * Same as createCategory, but sent with PUT.
     */
    public ColorCategory updateCategory(ColorCategory colorCategory) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/color-categories?access_token="+tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonRequest = gson.toJson(colorCategory);
        String response = ConfigUtil.makeRequestWithJSONData(url, jsonRequest, HTTPMethod.PUT);
        if(!TextUtils.isEmpty(response)){
            return gson.fromJson(response, ColorCategory.class);
        }
        return colorCategory;
    }

    /**
     * Sends the category by PUT to the same endpoint as updateCategory. The reply is parsed and
     * dropped, and the cache is left unchanged.
     */
    public void deleteCategory(ColorCategory colorCategory) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/color-categories?access_token="+tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonRequest = gson.toJson(colorCategory);
        String response = ConfigUtil.makeRequestWithJSONData(url, jsonRequest, HTTPMethod.PUT);
        if(!TextUtils.isEmpty(response)){
            gson.fromJson(response, ColorCategory.class);
        }

    }


    /**
     * Appends without checking for an existing id, so adding the same category twice leaves two
     * entries.
     */
    public void addNewItem(ColorCategory item) {
        colorCategories.add(item);

    }

    /**
     * Copies the fields of item onto the first cached category with the same id, keeping that
     * object and its position. No match means no change, and Objects.equals makes two null ids
     * match.
     */
    public void editItem(ColorCategory item) {
        for(ColorCategory colorCategory : colorCategories){
            if(!Objects.equals(colorCategory.getId(), item.getId())){
                continue;
            }
            colorCategory.setName(item.getName());
            colorCategory.setDescription(item.getDescription());
            colorCategory.setStatus(item.getStatus());
            colorCategory.setLastModifiedBy(item.getLastModifiedBy());
            colorCategory.setLastModifiedDate(item.getLastModifiedDate());
            colorCategory.setDeleted(item.getDeleted());
            colorCategory.setMetaId(item.getMetaId());
            colorCategory.setCreatedDate(item.getCreatedDate());
            colorCategory.setCreatedBy(item.getCreatedBy());
            colorCategory.setPosId(item.getPosId());
            break;
        }

    }

    /**
     * Searches only the non-deleted categories, so a cached category flagged deleted, or with a
     * null flag, gives false.
     */
    public boolean isCheckExistColorCategory(ColorCategory colorCategory){
        for (ColorCategory item: getColorCategories()) {
            if (Objects.equals(item.getId(), colorCategory.getId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the given list object itself, so later changes the caller makes to it show up here.
     * The clear first empties the list held before.
     */
    public void setColorCategories(List<ColorCategory> colorCategories) {
        this.colorCategories.clear();

        this.colorCategories = colorCategories;


    }
}
