/*
 * Wraps the order-detail REST endpoints, using the access token in tokenInfo, which must be set
 * before any call. Creating posts one detail and returns the parsed reply, or the argument when
 * the reply is empty. Deleting sends DELETE to the order's detail path. The two fetchers read the
 * details of one order and return an empty list when offline or when nothing usable comes back;
 * they differ only in calling makeGETRequest versus makeGETRequestSync.
 */
package com.telrolio.app.model;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailModel {
	/**
	 * Built once in the constructor: the anonymous TypeToken subclass keeps the List<OrderDetail>
	 * element type that erasure would drop, so Gson builds OrderDetail objects rather than maps.
	 */
	private Type typeJsonClass;
	private AuthTokenInfo tokenInfo;

	public OrderDetailModel() {
		typeJsonClass = new TypeToken<List<OrderDetail>>() {
		}.getType();
	}

	public AuthTokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(AuthTokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	public OrderDetail createOrderDetail(OrderDetail orderDetail) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/order-details?access_token=" + this.tokenInfo.getAccess_token();
		String json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().toJson(orderDetail);

		String response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.POST);
		if (!TextUtils.isEmpty(response))
			orderDetail = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().fromJson(response,
					OrderDetail.class);

		// If the server replied with nothing, this is the same object the caller passed in, still
		// without any server-assigned values.
		return orderDetail;
	}

	/**
	 * Sends an empty body; the reply is not read, and true is returned once the request call
	 * returns.
	 */
	public boolean deleteOrderDetailByOrderId(Long orderId) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/order-details/order/" + orderId + "?access_token="
				+ this.tokenInfo.getAccess_token();

		ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.DELETE);
		return true;
	}

	public List<OrderDetail> getOrderDetailsByOrder(Long orderId) {
		// With the offline flag set, no request is made and the result is an empty list, the same
		// as for a failed read.
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			return new ArrayList<OrderDetail>();
		}
		String url = ConfigUtil.REST_SERVICE_URI + "/api/order-details/order/" + orderId + "?access_token="
				+ this.tokenInfo.getAccess_token();
		String responseString = ConfigUtil.makeGETRequest(url);

		List<OrderDetail> ojOrderDetails = null;
		if (!TextUtils.isEmpty(responseString))
			ojOrderDetails = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()
					.fromJson(responseString, typeJsonClass);

		// A parse that yields null also becomes a fresh empty list, so these methods never return
		// null.
		return (ojOrderDetails != null) ? ojOrderDetails : new ArrayList<OrderDetail>();
	}
	public List<OrderDetail> getOrderDetailsByOrderSync(Long orderId) {
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			return new ArrayList<OrderDetail>();
		}
		String url = ConfigUtil.REST_SERVICE_URI + "/api/order-details/order/" + orderId + "?access_token="
				+ this.tokenInfo.getAccess_token();
		String responseString = ConfigUtil.makeGETRequestSync(url);

		List<OrderDetail> ojOrderDetails = null;
		if (!TextUtils.isEmpty(responseString))
			ojOrderDetails = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()
					.fromJson(responseString, typeJsonClass);

		return (ojOrderDetails != null) ? ojOrderDetails : new ArrayList<OrderDetail>();
	}
}
