/*
 * Wraps the REST service's customer-drinks endpoints for listing, creating, updating, fetching and
 * deleting drink records, and keeps a local list of the drinks it has loaded or created. Each
 * request adds tokenInfo's access token to a URL under ConfigUtil.REST_SERVICE_URI, so
 * setTokenInfo must be called before any request. Gson with one date pattern turns objects into
 * JSON request bodies and turns responses back into CustomerDrink objects. The two per-order reads
 * check ConfigUtil.NETWORK_STATUS_ONLINE first and return an empty list when offline.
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
import java.util.List;

public class CustomerDrinkModel {

	/**
	 * Only getAllCustomerDrinks and createCustomerDrink add to this list; nothing here removes or
	 * clears entries, so repeated loads duplicate them.
	 */
	private List<CustomerDrink> customerDrinks = new ArrayList<>();
	private AuthTokenInfo tokenInfo;

	
	public List<CustomerDrink> getCustomerDrinks() {
		return customerDrinks;
	}
	
	/**
	 * Every list read reuses this type, so Gson builds a typed List<CustomerDrink> instead of
	 * generic maps.
	 */
	private Type typeJsonList = new TypeToken<List<CustomerDrink>>(){}.getType();
	
	public AuthTokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(AuthTokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}
	
	public void getAllCustomerDrinks() {
		// Only page 0 with up to 100 drinks is requested.
		String result = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-drinks" + "?page=0&size=100&access_token=" + this.tokenInfo.getAccess_token());
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		List<CustomerDrink> customerDrinks = gson.fromJson(result, typeJsonList);
		// Gson returns null for a null or empty body, and the cached list is then left unchanged.
		if(customerDrinks != null)
		{
			this.customerDrinks.addAll(customerDrinks);
		}

	}
	
	public CustomerDrink createCustomerDrink(CustomerDrink customerDrink) {
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-drinks" + "?access_token=" + this.tokenInfo.getAccess_token();
		String postData = "";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		postData = gson.toJson(customerDrink);
		String result = ConfigUtil.makeRequestWithJSONData(reqURL, postData, HTTPMethod.POST);
		// With a non-empty body the server's copy replaces the argument; otherwise the caller's
		// object is cached and returned unchanged.
		if(!TextUtils.isEmpty(result))
		{
			customerDrink = gson.fromJson(result, CustomerDrink.class);	
		}
		this.customerDrinks.add(customerDrink);
		return customerDrink;
	}
	

	public CustomerDrink updateCustomerDrink(CustomerDrink customerDrink) {
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-drinks"  + "?access_token=" + this.tokenInfo.getAccess_token();
		String postData = "";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		postData = gson.toJson(customerDrink);
		// The PUT goes to the collection URL without an id, so the record is identified only by
		// the JSON body; the cached list is not updated.
		String result = ConfigUtil.makeRequestWithJSONData(reqURL, postData, HTTPMethod.PUT);
		if(!TextUtils.isEmpty(result))
		{
			customerDrink = gson.fromJson(result, CustomerDrink.class);
		}
		return customerDrink;
	}

	public boolean deleteCustomerDrinkById(Long customerDrinkId) {
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-drinks" + "/" + customerDrinkId+ "?access_token=" + this.tokenInfo.getAccess_token();
		// The response is ignored and true is returned regardless, and any cached copy stays in
		// the list.
		ConfigUtil.makeRequestWithJSONData(reqURL, "", HTTPMethod.DELETE);
		return true;
	}

	public CustomerDrink getCustomerDrinkById(Long id) {
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-drinks" + "/" + id+ "?access_token=" + this.tokenInfo.getAccess_token();
		String result = ConfigUtil.makeGETRequest(reqURL);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		return gson.fromJson(result, CustomerDrink.class);
	}
	
	public boolean deleteCustomerDrinkByOrderId(Long orderId) {
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-drinks" + "/order/" + orderId+ "?access_token=" + this.tokenInfo.getAccess_token();
		// Deletes by order id rather than by drink id, and likewise ignores the response.
		ConfigUtil.makeRequestWithJSONData(reqURL, "", HTTPMethod.DELETE);
		return true;
	}
	
	public List<CustomerDrink> getCustomerDrinksByOrder(Long orderId)
	{
		// The offline check runs before tokenInfo is read, so offline callers get an empty list
		// even when no token was set.
		if(!ConfigUtil.NETWORK_STATUS_ONLINE)
		{
			return new ArrayList<>();
		}
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-drinks" + "/order/" + orderId+ "?access_token=" + this.tokenInfo.getAccess_token();
		String result = ConfigUtil.makeGETRequest(reqURL);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		// A null result from an empty body becomes a new empty list rather than null.
		List<CustomerDrink> customerDrinks = gson.fromJson(result, typeJsonList);
		if(customerDrinks != null)
		{
			return customerDrinks;
		}
		return new ArrayList<>();
	}
	
	/**
	 * Behaves the same as getCustomerDrinksByOrder, except that the request goes through
	 * ConfigUtil.makeGETRequestSync.
	 */
	public List<CustomerDrink> getCustomerDrinksByOrderSync(Long orderId)
	{
		if(!ConfigUtil.NETWORK_STATUS_ONLINE)
		{
			return new ArrayList<>();
		}
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-drinks" + "/order/" + orderId+ "?access_token=" + this.tokenInfo.getAccess_token();
		String result = ConfigUtil.makeGETRequestSync(reqURL);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		List<CustomerDrink> customerDrinks = gson.fromJson(result, typeJsonList);
		if(customerDrinks != null)
		{
			return customerDrinks;
		}
		return new ArrayList<>();
	}

	
}
