/*
 * Caches drinks grouped by category id and wraps the REST calls that create, update and delete
 * them. loadData fills one category bucket at a time. setListDrinks rebuilds every bucket from a
 * flat list. The getters return filtered copies sorted by name. The network methods read
 * tokenInfo, which must be set first, and none of them change the cache; addNewItem and editItem
 * do that.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DrinkModel {

	/**
	 * Each key is a category id and its value is that category's drinks, deleted ones included.
	 */
	private Map<Long, List<Drink>> drinks = new HashMap<>();
	/**
	 * Built once because Gson needs the full generic type List<Drink> to turn a JSON array into
	 * Drink objects.
	 */
	private Type typeJsonClass = new TypeToken<List<Drink>>() {
	}.getType();
	private AuthTokenInfo tokenInfo;

	public DrinkModel() {

	}

	public List<Drink> getDrinksByCategoryId(Long categoryId) {
		List<Drink> result = drinks.get(categoryId);
		if (result == null) return new ArrayList<>();

		List<Drink> results = new ArrayList<>();
		for (Drink d : result) {
			// A null deleted flag is treated like deleted, so the drink is dropped.
			if (d.getDeleted() != null && !d.getDeleted()) {
				results.add(d);
			}
		}

		// Names are compared directly, so every kept drink needs a non-null name here.
		Collections.sort(results, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));

		return results;
	}

	public AuthTokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(AuthTokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	/**
	 * Replaces only this category's bucket and leaves the others as they are. For categoryId 3 the
	 * URL ends in "/api/drinks/category/3?access_token=" followed by the token.
	 */
	public void loadData(Long categoryId) {
		String REST_SERVICE_URI = ConfigUtil.REST_SERVICE_URI + "/api/drinks/category/" + categoryId;
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		String result = ConfigUtil.makeGETRequest(REST_SERVICE_URI + "?access_token=" + tokenInfo.getAccess_token());
		List<Drink> list = null;
		if (!TextUtils.isEmpty(result)) {
			list = gson.fromJson(result, typeJsonClass);
		}

		// An empty response keeps the previous bucket.
		if (list != null) {
			drinks.put(categoryId, list);
		}
	}

	/**
	 * Returns the live map, so changes made by the caller change the cache.
	 */
	public Map<Long, List<Drink>> getDrinks() {
		return drinks;
	}

	public List<Drink> getAllDrinks() {

		List<Drink> results = new ArrayList<>();
		// Joins every bucket into one list first, then filters and sorts the combined list.
		for (Long key : drinks.keySet()) {
			List<Drink> drinkList = drinks.get(key);
			results.addAll(drinkList);
		}

		List<Drink> drinks = new ArrayList<>();

		for (Drink d : results) {
			if (d.getDeleted() != null && !d.getDeleted()) {
				drinks.add(d);
			}
		}

		Collections.sort(drinks, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));

		return drinks;
	}

	public void createDrink(Drink drink) {
		String REST_SERVICE_URI = ConfigUtil.REST_SERVICE_URI + "/api/drinks?access_token=" + tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		Drink createDrink = null;
		String result = ConfigUtil.makeRequestWithJSONData(REST_SERVICE_URI, gson.toJson(drink), HTTPMethod.POST);
		if (!TextUtils.isEmpty(result)) {
			createDrink = gson.fromJson(result, Drink.class);
		}
	}

	public void updateDrink(Drink drink) {
		String REST_SERVICE_URI = ConfigUtil.REST_SERVICE_URI + "/api/drinks?access_token=" + tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		Drink updateDrink = null;
		String result = ConfigUtil.makeRequestWithJSONData(REST_SERVICE_URI, gson.toJson(drink), HTTPMethod.PUT);
		if (!TextUtils.isEmpty(result)) {
			updateDrink = gson.fromJson(result, Drink.class);
		}
	}

	/**
	 * Uses PUT on the same URL as updateDrink and ignores the reply.
	 */
	public void deleteDrink(Drink drink) {
		String REST_SERVICE_URI = ConfigUtil.REST_SERVICE_URI + "/api/drinks?access_token=" + tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		ConfigUtil.makeRequestWithJSONData(REST_SERVICE_URI, gson.toJson(drink), HTTPMethod.PUT);
	}

	public void addNewItem(Drink drink) {
		List<Drink> lstDrinks;
		// A category not yet in the map gets a new list; the put below stores it.
		if (!drinks.containsKey(drink.getCategoryId())) {
			lstDrinks = new ArrayList<>();
		} else {
			lstDrinks = drinks.get(drink.getCategoryId());
		}
		lstDrinks.add(drink);
		drinks.put(drink.getCategoryId(), lstDrinks);
	}

	public boolean isCheckExistDrink(Drink d) {

		boolean result = false;

		// Searches only non-deleted drinks, across all categories.
		for (Drink drink : getAllDrinks()) {
			if (Objects.equals(drink.getId(), d.getId())) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Removing and then adding puts the edited drink at the end of its bucket. Removal looks only
	 * in the bucket of the drink's current category id, so if that id has changed, the old copy
	 * stays in its former bucket.
	 */
	public void editItem(Drink drink) {
		deleteItem(drink);
		addNewItem(drink);
	}

	private void deleteItem(Drink drink) {
		List<Drink> lstDrinks = drinks.get(drink.getCategoryId());
		if (lstDrinks == null) {
			return;
		}
		Iterator<Drink> iter = lstDrinks.iterator();
		while (iter.hasNext()) {
			Drink item = iter.next();
			if (Objects.equals(item.getId(), drink.getId())) {
				// Removes every entry with the id, not only the first.
				iter.remove();
			}
		}
		drinks.put(drink.getCategoryId(), lstDrinks);
	}

	/**
	 * Searches the list passed in, not the cache, and returns the first drink whose id matches, or
	 * null.
	 */
	public Drink getDrinkById(Long id, List<Drink> drinks) {
		Drink result = null;

		for (Drink e : drinks) {
			if (Objects.equals(id, e.getId())) {
				result = e;
				break;
			}
		}

		return result;
	}

	/**
	 * Clears the map first, so a null list leaves it empty. For example, drinks in categories 1,
	 * 2, 1 give bucket 1 with two drinks and bucket 2 with one, kept in input order.
	 */
	public void setListDrinks(List<Drink> listDrinks) {
		drinks.clear();
		if (listDrinks != null) {
			for (int i = 0; i < listDrinks.size(); i++) {
				Drink drink = listDrinks.get(i);
				if (drinks.containsKey(drink.getCategoryId())) {
					List<Drink> list = drinks.get(drink.getCategoryId());
					list.add(drink);
					drinks.put(drink.getCategoryId(), list);
				} else {
					List<Drink> list = new ArrayList<>();
					list.add(drink);
					drinks.put(drink.getCategoryId(), list);
				}
			}
		}
	}
}
