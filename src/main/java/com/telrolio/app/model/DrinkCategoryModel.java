/*
 * Keeps a local cache of drink categories for one point of sale and wraps the REST calls that read
 * and change them. loadData fills the cache from the server. addNewItem and editItem patch it
 * locally after a create or update call. The two getters return filtered copies sorted by name.
 * Every network method reads tokenInfo, so setTokenInfo must run before any of them. All requests
 * use the same Gson date pattern, so dates go out and come back in the same text form.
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

public class DrinkCategoryModel {

	/**
	 * Raw cache, with deleted entries included; the getters filter it, and setDrinkCategorys may
	 * swap in a caller's own list.
	 */
	private List<DrinkCategory> drinkCategorys = new ArrayList<>();

	private AuthTokenInfo tokenInfo;

	public DrinkCategoryModel() {

	}

	/**
	 * Builds a new list on each call, so callers can sort or change it without touching the cache.
	 */
	public List<DrinkCategory> getDrinkCategorys() {

		List<DrinkCategory> results = new ArrayList<>();

		for (DrinkCategory dc : drinkCategorys) {
			// A null deleted flag is left out, so only entries marked false pass.
			if (dc.getDeleted() != null && !dc.getDeleted()) {
				results.add(dc);
			}
		}

		Collections.sort(results,
				(o1, o2) -> {
					// Null or empty names become "" and sort first; for example "tea", "", "Beer"
					// comes out as "", "Beer", "tea".
					String name1 = !TextUtils.isEmpty(o1.getName()) ? o1.getName() : "";
					String name2 = !TextUtils.isEmpty(o2.getName()) ? o2.getName() : "";
					return name1.compareToIgnoreCase(name2);
				});

		return results;
	}

	/**
	 * Same filter and sort as getDrinkCategorys, but status must also be true; a null status is
	 * left out.
	 */
	public List<DrinkCategory> getDrinkCategoriesActive() {
		List<DrinkCategory> drinkCategoryList = new ArrayList<>();
		for (DrinkCategory dc : drinkCategorys) {
			if (dc.getDeleted() != null && !dc.getDeleted()) {
				if (dc.getStatus() != null && dc.getStatus()) {
					drinkCategoryList.add(dc);
				}
			}
		}

		Collections.sort(drinkCategoryList, (o1, o2) ->
		{
			String name1 = !TextUtils.isEmpty(o1.getName()) ? o1.getName() : "";
			String name2 = !TextUtils.isEmpty(o2.getName()) ? o2.getName() : "";
			return name1.compareToIgnoreCase(name2);
		});

		return drinkCategoryList;
	}

	public AuthTokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(AuthTokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	/**
	 * For posId 7 the request goes to REST_SERVICE_URI +
	 * "/api/drink-categories/pos/7?access_token=" followed by the token.
	 */
	public void loadData(Long posId) {
		String REST_SERVICE_URI = ConfigUtil.REST_SERVICE_URI + "/api/drink-categories/pos/" + posId;
		String result = ConfigUtil.makeGETRequest(REST_SERVICE_URI + "?access_token=" + tokenInfo.getAccess_token());
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		List<DrinkCategory> typeJsonClass = null;
		if (!TextUtils.isEmpty(result)) {
			Type type = new TypeToken<List<DrinkCategory>>() {
			}.getType();
			typeJsonClass = gson.fromJson(result, type);
		}
		// An empty response leaves the old cache in place instead of wiping it.
		if (typeJsonClass != null) {
			// Clears and refills the same list object instead of replacing it, so a list given
			// through setDrinkCategorys stays the one in use.
			drinkCategorys.clear();
			drinkCategorys.addAll(typeJsonClass);
		}
	}

	public void createCategory(DrinkCategory category) {
		String REST_SERVICE_URI = ConfigUtil.REST_SERVICE_URI + "/api/drink-categories?access_token=" + tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		DrinkCategory drinkCategory = null;
		// Does not touch the cache; addNewItem keeps the local list in step.
		String response = ConfigUtil.makeRequestWithJSONData(REST_SERVICE_URI, gson.toJson(category), HTTPMethod.POST);
		if (!TextUtils.isEmpty(response)) {
			drinkCategory = gson.fromJson(response, DrinkCategory.class);
		}
	}

	public void updateCategory(DrinkCategory category) {
		String REST_SERVICE_URI = ConfigUtil.REST_SERVICE_URI + "/api/drink-categories?access_token=" + tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		DrinkCategory drinkCategory = null;
		String response = ConfigUtil.makeRequestWithJSONData(REST_SERVICE_URI, gson.toJson(category), HTTPMethod.PUT);
		if (!TextUtils.isEmpty(response)) {
			drinkCategory = gson.fromJson(response, DrinkCategory.class);
		}
	}

	/**
	 * Sends the category as a PUT to the same URL as updateCategory and ignores the reply; the
	 * cache is not changed.
	 */
	public void deleteCategory(DrinkCategory category) {
		String REST_SERVICE_URI = ConfigUtil.REST_SERVICE_URI + "/api/drink-categories?access_token=" + tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		ConfigUtil.makeRequestWithJSONData(REST_SERVICE_URI, gson.toJson(category), HTTPMethod.PUT);
	}

	/**
	 * Appends without checking ids, so calling it twice for one category adds a duplicate;
	 * isCheckExistDrinkCategory can guard against that.
	 */
	public void addNewItem(DrinkCategory drinkCategory) {
		drinkCategorys.add(drinkCategory);
	}

	/**
	 * Copies every listed field except the id onto the first cached entry with the same id; if no
	 * entry matches, nothing is added.
	 */
	public void editItem(DrinkCategory drinkCategory) {
		for (DrinkCategory dc : drinkCategorys) {
			if (Objects.equals(dc.getId(), drinkCategory.getId())) {
				dc.setName(drinkCategory.getName());
				dc.setDescription(drinkCategory.getDescription());
				dc.setStatus(drinkCategory.getStatus());
				dc.setLastModifiedBy(drinkCategory.getLastModifiedBy());
				dc.setLastModifiedDate(drinkCategory.getLastModifiedDate());
				dc.setDeleted(drinkCategory.getDeleted());
				dc.setMetaId(drinkCategory.getMetaId());
				dc.setCreatedDate(drinkCategory.getCreatedDate());
				dc.setCreatedBy(drinkCategory.getCreatedBy());
				dc.setPosId(drinkCategory.getPosId());
				break;
			}
		}
	}

	/**
	 * Searches only the filtered view, so an id that belongs only to a deleted entry returns
	 * false.
	 */
	public boolean isCheckExistDrinkCategory(DrinkCategory dc) {
		boolean result = false;
		for (DrinkCategory drinkCategory : getDrinkCategorys()) {
			if (Objects.equals(drinkCategory.getId(), dc.getId())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * When the same list is passed in, the clear is skipped so the data about to be kept is not
	 * emptied. Otherwise the old list is emptied and the caller's list becomes the cache.
	 */
	public void setDrinkCategorys(List<DrinkCategory> drinkCategorys) {
		if (this.drinkCategorys != drinkCategorys) {
			this.drinkCategorys.clear();
		}
		this.drinkCategorys = drinkCategorys;
	}
}
