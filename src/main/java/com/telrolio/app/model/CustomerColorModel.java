/*
 * Talks to the REST service's customer-colors endpoints and keeps a local list of the colors it
 * has fetched or created. Every request builds its URL from ConfigUtil.REST_SERVICE_URI plus the
 * access token in tokenInfo, so setTokenInfo must run first or the request throws
 * NullPointerException. Gson with one date pattern writes request bodies and turns responses back
 * into CustomerColor objects. Only getAllCustomerColors and createCustomerColor change the cached
 * list.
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

public class CustomerColorModel {

	/**
	 * The list starts empty and is only appended to, never cleared, so loading it twice adds the
	 * same colors again.
	 */
	private List<CustomerColor> customerColors = new ArrayList<>();
	private AuthTokenInfo tokenInfo;

	public List<CustomerColor> getCustomerColors() {
		return customerColors;
	}

	/**
	 * Captures the generic List<CustomerColor> type once so that Gson builds a typed list;
	 * getAllCustomerColors builds an equivalent token inline instead.
	 */
	private Type typeJsonList = new TypeToken<List<CustomerColor>>(){}.getType();

	public AuthTokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(AuthTokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	public void getAllCustomerColors() {
		// Asks for page 0 with size 100, so at most the first 100 colors reach the list.
		String result = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-colors" + "?page=0&size=100&access_token=" + this.tokenInfo.getAccess_token());
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		List<CustomerColor> customerColors = gson.fromJson(result, new TypeToken<List<CustomerColor>>() {
		}.getType());
		// Gson yields null for a null or empty body, and in that case the list is left as it was.
		if (customerColors != null) {
			this.customerColors.addAll(customerColors);
		}

	}

	public CustomerColor createCustomerColor(CustomerColor customerColor) {
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-colors" + "?access_token=" + this.tokenInfo.getAccess_token();
		String postData = "";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		postData = gson.toJson(customerColor);
		String result = ConfigUtil.makeRequestWithJSONData(reqURL, postData, HTTPMethod.POST);
		// When the server sends a body, the server's version replaces the argument, so it is that
		// version that gets cached and returned. An empty body keeps the caller's object.
		if (!TextUtils.isEmpty(result)) {
			customerColor = gson.fromJson(result, CustomerColor.class);
		}
		this.customerColors.add(customerColor);
		return customerColor;
	}

	public CustomerColor updateCustomerColor(CustomerColor customerColor) {
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-colors" + "?access_token=" + this.tokenInfo.getAccess_token();
		String postData = "";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		postData = gson.toJson(customerColor);
		// Follows the same flow as create but uses PUT, and the cached list is not touched, so any
		// earlier copy in it keeps its old values.
		String result = ConfigUtil.makeRequestWithJSONData(reqURL, postData, HTTPMethod.PUT);
		if (!TextUtils.isEmpty(result)) {
			customerColor = gson.fromJson(result, CustomerColor.class);
		}
		return customerColor;
	}

	public boolean deleteCustomerColorById(Long customerColorId) {
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-colors" + "/" + customerColorId + "?access_token=" + this.tokenInfo.getAccess_token();
		// The response is not read, so true is returned whatever the server answered, and the
		// cached list still holds the color.
		ConfigUtil.makeRequestWithJSONData(reqURL, "", HTTPMethod.DELETE);
		return true;
	}

	public CustomerColor getCustomerColorById(Long id) {
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-colors" + "/" + id + "?access_token=" + this.tokenInfo.getAccess_token();
		String result = ConfigUtil.makeGETRequest(reqURL);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		// Returns null when Gson receives a null or empty body.
		return gson.fromJson(result, CustomerColor.class);
	}

	public boolean deleteCustomerColorByOrderId(Long orderId) {
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-colors" + "/order/" + orderId + "?access_token=" + this.tokenInfo.getAccess_token();
		ConfigUtil.makeRequestWithJSONData(reqURL, "", HTTPMethod.DELETE);
		return true;
	}

	public List<CustomerColor> getCustomerColorsByOrder(Long orderId)
	{
		String reqURL = ConfigUtil.REST_SERVICE_URI + "/api/" + "customer-colors" + "/order/" + orderId + "?access_token=" + this.tokenInfo.getAccess_token();
		String result = ConfigUtil.makeGETRequest(reqURL);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		// A null result becomes a new empty list, so callers can iterate without a null check.
		List<CustomerColor> customerColors = gson.fromJson(result, typeJsonList);
		if(customerColors != null)
		{
			return customerColors;
		}
		return new ArrayList<>();
	}



}
