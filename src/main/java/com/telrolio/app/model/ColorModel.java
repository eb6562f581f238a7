/*
 * Caches colors fetched for one posId from the REST service in a map keyed by category id, and
 * sends create, update and delete requests for single colors. loadData and setListColors fill the
 * map, addNewItem and editItem change it locally without any request, and getAllColors,
 * getColorsByCategoryId and isCheckExistColor read it. The readers return only colors whose
 * deleted flag is exactly false, sorted by name ignoring case. Every network method reads
 * tokenInfo, so setTokenInfo must be called first or they throw a NullPointerException.
 */
package com.telrolio.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.util.HTTPMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static com.telrolio.app.util.ConfigUtil.REST_SERVICE_URI;
import static com.telrolio.app.util.ConfigUtil.makeRequestWithJSONData;

public class ColorModel {
    private AuthTokenInfo tokenInfo;
    /**
     * Category id to the colors in it. A null category id is a valid HashMap key, so colors
     * without a category are grouped under it. getColors hands out this map itself, not a copy.
     */
    private Map<Long, List<Color>> colors = new HashMap<>();

    /**
     * Runtime type of List<Color>. Gson needs it because a plain List.class carries no element
     * type, and without it the elements would not be built as Color.
     */
    private Type typeJsonClass = new TypeToken<List<Color>>() {
    }.getType();

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * Appends the fetched colors to the lists already in the map without clearing it, so loading
     * the same posId twice holds each color twice. setListColors is the variant that replaces the
     * map's contents. An empty response leaves the map as it was.
     */
    public void loadData(Long posId) {
        String strResponse = makeRequestWithJSONData(REST_SERVICE_URI + "/api/colors/pos/" + posId + "?access_token=" + tokenInfo.getAccess_token(), "", HTTPMethod.GET);
        List<Color> colorList = null;
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(strResponse)) {
            colorList = gson.fromJson(strResponse, typeJsonClass);
        }
        if (colorList != null) {
            for (int i = 0; i < colorList.size(); i++) {
                Color color = colorList.get(i);
                // Groups by category id: an existing list is extended, otherwise a one-element
                // list is created.
                if (colors.containsKey(color.getCategoryId())) {
                    List<Color> colorItemsByCategory = colors.get(color.getCategoryId());
                    colorItemsByCategory.add(color);
                    colors.put(color.getCategoryId(), colorItemsByCategory);
                } else {
                    List<Color> colorItemsByCategory = new ArrayList<>();
                    colorItemsByCategory.add(color);
                    colors.put(color.getCategoryId(), colorItemsByCategory);
                }
            }
        }
    }

    /**
     * Flattens every category and keeps colors whose deleted flag is exactly false; null counts
     * like true. The result is a new list, so changing it leaves the cache unchanged.
     */
    public List<Color> getAllColors() {

        List<Color> items = new ArrayList<>();
        // This loop variable shadows the field; it holds one category's list.
        for (List<Color> colors : colors.values()) {
            for (Color item : colors) {
                if (item.getDeleted() == null) {
                    continue;
                }
                if (!item.getDeleted()) {
                    items.add(item);
                }
            }
        }
        Collections.sort(items, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        return items;
    }

    /**
     * Applies the same filter and sort as getAllColors to one category. An unknown category gives
     * a new empty list, never null.
     */
    public List<Color> getColorsByCategoryId(Long categoryId) {
        List<Color> colorItems = colors.get(categoryId);
        if (colorItems == null) {
            return new ArrayList<>();
        }

        List<Color> items = new ArrayList<>();
        for (Color item : colorItems) {
            if (item.getDeleted() == null) {
                continue;
            }
            if (!item.getDeleted()) {
                items.add(item);
            }
        }
        Collections.sort(items, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        return items;
    }

    public void createColor(Color color) {
        String url = REST_SERVICE_URI + "/api/colors?access_token=" + tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(color);
        String strResponse = makeRequestWithJSONData(url, json, HTTPMethod.POST);
        Color response = null;
        if (!TextUtils.isEmpty(strResponse)) {
            response = gson.fromJson(strResponse, Color.class);
        }
    }

    public void updateColor(Color color) {
        String url = REST_SERVICE_URI + "/api/colors?access_token=" + tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(color);
        String strResponse = makeRequestWithJSONData(url, json, HTTPMethod.PUT);
        Color response = null;
        if (!TextUtils.isEmpty(strResponse)) {
            response = gson.fromJson(strResponse, Color.class);
        }
    }

    /**
     * Fetches one color straight from the service without touching the cache. Returns null when
     * the response is empty.
     */
    public Color getColorById(Long colorId) {
        String url = REST_SERVICE_URI + "/api/colors/" + colorId + "?access_token=" + tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String strResponse = makeRequestWithJSONData(url, "", HTTPMethod.GET);
        Color response = null;
        if (!TextUtils.isEmpty(strResponse)) {
            response = gson.fromJson(strResponse, Color.class);
        }
        return response;
    }

    public void deleteColor(Color item) {
        String url = REST_SERVICE_URI + "/api/colors?access_token=" + tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(item);
        String strResponse = makeRequestWithJSONData(url, json, HTTPMethod.PUT);
    }

    public boolean deleteColorById(Long colorID) {
        String url = REST_SERVICE_URI + "/api/colors/" + colorID + "?access_token=" + tokenInfo.getAccess_token();
        String strResponse = makeRequestWithJSONData(url, "", HTTPMethod.DELETE);
        return true;
    }

    /**
     * Returns the live map, so changes made by callers act on the cache.
     */
    public Map<Long, List<Color>> getColors() {
        return colors;
    }

    /**
     * Replaces the map by reference, so a later setListColors call clears the map given here.
     */
    public void setColors(Map<Long, List<Color>> colors) {
        this.colors = colors;
    }

    /**
     * Rebuilds the cache from a list. It clears first, so a null list leaves the map empty, and
     * then it groups the colors as loadData does.
     */
    public void setListColors(List<Color> colorList) {
        colors.clear();
        if (colorList != null) {
            for (int i = 0; i < colorList.size(); i++) {
                Color color = colorList.get(i);
                if (colors.containsKey(color.getCategoryId())) {
                    List<Color> colorItemsByCategory = colors.get(color.getCategoryId());
                    colorItemsByCategory.add(color);
                    colors.put(color.getCategoryId(), colorItemsByCategory);
                } else {
                    List<Color> colorItemsByCategory = new ArrayList<>();
                    colorItemsByCategory.add(color);
                    colors.put(color.getCategoryId(), colorItemsByCategory);
                }
            }
        }
    }

    /**
     * A category key that maps to null is treated like a missing one, so a fresh list is created.
     */
    public void addNewItem(Color color) {
        List<Color> colorItems;
        if (!colors.containsKey(color.getCategoryId())) {
            colorItems = new ArrayList<>();
        } else {
            colorItems = colors.get(color.getCategoryId());
            if (colorItems == null) {
                colorItems = new ArrayList<>();
            }
        }
        colorItems.add(color);
        colors.put(color.getCategoryId(), colorItems);
    }

    /**
     * Replaces a color by id. Removal looks only in the list for the given item's category id, and
     * then the item is appended to the end of that list.
     */
    public void editItem(Color colorItem) {
        deleteItem(colorItem);
        addNewItem(colorItem);
    }

    /**
     * Removes every entry in the item's category whose id equals the item's id; with
     * Objects.equals, two null ids count as equal.
     */
    private void deleteItem(Color colorItem) {
        List<Color> colorItems = colors.get(colorItem.getCategoryId());
        if (colorItems == null) {
            return;
        }
        // An explicit iterator is required, because removing through the list inside a for-each
        // loop throws ConcurrentModificationException.
        for (Iterator<Color> iter = colorItems.listIterator(); iter.hasNext(); ) {
            Color item = iter.next();
            if (Objects.equals(colorItem.getId(), item.getId())) {
                iter.remove();
            }
        }
        colors.put(colorItem.getCategoryId(), colorItems);
    }

    /**
     * Looks for the id among non-deleted colors only, so a cached color flagged deleted gives
     * false.
     */
    public boolean isCheckExistColor(Color c) {

        for (Color item : getAllColors()) {
            if (Objects.equals(item.getId(), c.getId())) {
                return true;
            }
        }
        return false;
    }
}
