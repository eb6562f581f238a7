/*
 * Client-side store and gateway for customer records held by a REST service. Each request method
 * builds an endpoint URL from ConfigUtil.REST_SERVICE_URI plus the access token from tokenInfo,
 * sends it through a ConfigUtil helper, and parses the JSON reply into Customer objects with Gson.
 * setTokenInfo must be called first: a null tokenInfo throws NullPointerException while the URL is
 * being built. Only getAllCustomers and createCustomer add to the cached customers list.
 */
package com.telrolio.app.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerModel {
	/**
	 * getCustomers returns this same list, not a copy, so callers see later additions and can
	 * change it.
	 */
	private List<Customer> customers = new ArrayList<Customer>();
	/**
	 * The anonymous TypeToken subclass keeps the List of Customer element type, so every
	 * list-returning parse yields typed Customer objects.
	 */
	private java.lang.reflect.Type typeJsonClass = new TypeToken<List<Customer>>() {
	}.getType();
	private AuthTokenInfo tokenInfo;

	public CustomerModel() {
	}

	public List<Customer> getCustomers() {
		return this.customers;
	}

	public AuthTokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(AuthTokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	/**
	 * Fetches one page of at most 100 customers and appends it. The cache is not cleared first, so
	 * a second call adds the same records again; an empty reply leaves it unchanged.
	 */
	public void getAllCustomers() {
		String getUrl = ConfigUtil.REST_SERVICE_URI + "/api/customers?page=0&size=100&access_token=" + tokenInfo.getAccess_token();
		String responseGet = ConfigUtil.makeGETRequest(getUrl);
		List<Customer> resultList = null;
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		if (!TextUtils.isEmpty(responseGet)) {
			resultList = gson.fromJson(responseGet, typeJsonClass);
		}

		if (resultList != null) {
			customers.addAll(resultList);
		}
	}

	/**
	 * POSTs the customer as JSON. On a reply, the server's parsed copy replaces the argument and
	 * is cached; on an empty reply the argument comes back unchanged and uncached.
	 */
	public Customer createCustomer(Customer customer) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/customers?access_token=" + tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		String customerJSON = gson.toJson(customer);
		String response = ConfigUtil.makeRequestWithJSONData(url, customerJSON, HTTPMethod.POST);
		if (!TextUtils.isEmpty(response)) {
			customer = gson.fromJson(response, Customer.class);
			customers.add(customer);
		}
		return customer;
	}

	/**
	 * PUTs to the collection URL with no id in the path; the cached list is not updated.
	 */
	public Customer updateCustomer(Customer customer) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/customers?access_token=" + tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		String customerJSON = gson.toJson(customer);
		String response = ConfigUtil.makeRequestWithJSONData(url, customerJSON, HTTPMethod.PUT);

		if (!TextUtils.isEmpty(response)) {
			customer = gson.fromJson(response, Customer.class);
		}
		return customer;
	}

	/**
	 * The reply is not inspected, so the method returns true in every case.
	 */
	public boolean deleteCustomerById(Long customerId) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/customers/" + customerId + "?access_token=" + tokenInfo.getAccess_token();
		ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.DELETE);
		return true;
	}

	public Customer getCustomerById(Long customerId) {
		// Offline or empty response: fall back to a placeholder customer
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			return getNACustomer(customerId);
		}
		String url = ConfigUtil.REST_SERVICE_URI + "/api/customers/" + customerId + "?access_token=" + tokenInfo.getAccess_token();

		String jsonStr = ConfigUtil.makeGETRequest(url);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		// Example: for id 7, an empty reply yields a customer with id 7 and first name NA7.
		return jsonStr.isEmpty() ? getNACustomer(customerId) : gson.fromJson(jsonStr, Customer.class);
	}

	/**
	 * Builds a Customer locally, without a request, with only the id and first name set.
	 */
	public Customer getNACustomer(Long customerId) {
		Customer result = new Customer();
		result.setId(customerId);
		result.setFirstName("NA" + customerId);
		return result;
	}

	/**
	 * A reply that is empty, or that has a null or non-positive id, gives a new empty Customer
	 * rather than null. Callers must check the id to tell a miss from a hit.
	 */
	public Customer getCustomerByPhone(String phone, Long posId) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/customers/getbyphone/" + posId + "/" + phone + "?access_token=" + tokenInfo.getAccess_token();

		String jsonStr = ConfigUtil.makeGETRequest(url);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		Customer result = !TextUtils.isEmpty(jsonStr) ? gson.fromJson(jsonStr, Customer.class) : null;
		return result != null && result.getId() != null && result.getId() > 0 ? result : new Customer();
	}

	/**
	 * Same lookup as by phone, but a miss returns null instead of an empty Customer.
	 */
	public Customer getCustomerByMSR(String msr, Long posId) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/customers/getbymsr/" + posId + "/" + msr + "?access_token=" + tokenInfo.getAccess_token();

		String jsonStr = ConfigUtil.makeGETRequest(url);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		Customer result = !TextUtils.isEmpty(jsonStr) ? gson.fromJson(jsonStr, Customer.class) : null;
		return result != null && result.getId() != null && result.getId() > 0 ? result : null;
	}

	/**
	 * Sends the email as a form parameter in the POST body rather than in the URL.
	 */
	public Customer findCustomerByEmail(String email) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/customers/getbyemail?access_token=" + tokenInfo.getAccess_token();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));

		String jsonStr = ConfigUtil.makePOSTRequest(url, params, HTTPMethod.POST);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		return !TextUtils.isEmpty(jsonStr) ? gson.fromJson(jsonStr, Customer.class) : null;
	}

	/**
	 * Leaves the cache untouched and returns null, not an empty list, on an empty reply.
	 */
	public List<Customer> getAllCustomerByPos(Long posId) {
		String getUrl = ConfigUtil.REST_SERVICE_URI + "/api/customers/forpos/" + posId + "?access_token=" + tokenInfo.getAccess_token();
		String responseGet = ConfigUtil.makeGETRequest(getUrl);
		List<Customer> resultList = null;
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		if (!TextUtils.isEmpty(responseGet)) {
			resultList = gson.fromJson(responseGet, typeJsonClass);
		}
		Log.v("LLDTEK", "all cust=" + responseGet);

		return resultList;
	}

	/**
	 * posId travels both in the path and inside the posted DTO. Returns null on an empty reply.
	 */
	public List<Customer> searchCustomers(Long posId, String keyword) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/customers/search/" + posId + "?access_token=" + tokenInfo.getAccess_token();
		
		ReportSearchDTO dto = new ReportSearchDTO();
		dto.setPosId(posId);
		dto.setKeyword(keyword);

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		String messageJSON = gson.toJson(dto);
		String response = ConfigUtil.makeRequestWithJSONData(url, messageJSON, HTTPMethod.POST);
		List<Customer> resultList = null;
		if (!TextUtils.isEmpty(response)) {
			resultList = gson.fromJson(response, typeJsonClass);
		}
		return resultList;
	}
}
