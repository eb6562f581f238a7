/*
 * Keeps payment requests in three places: a SQLite table where each request is one row of Gson
 * JSON keyed by its tablet bill number, an in-memory list supplied from outside, and the server's
 * payments request API. Local methods read and write the table. The REST methods build URLs from
 * the POS id and the access token in tokenInfo, so setTokenInfo must be called before any of them.
 * getReversePayments and dayEndForPaymentRequestStore work on the in-memory list, and the day-end
 * check also empties the table when the first listed request was created on another day.
 */
package com.telrolio.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.HTTPMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PaymentRequestModel extends SQLiteOpenHelper {
	private final String TAG = PaymentRequestModel.class.getSimpleName();

	/**
	 * Dates held as Date inside requests use this pattern; createDateOnTable is a plain string and
	 * is not affected.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
	private AuthTokenInfo tokenInfo;
	
	private String TABLE_NAME = "payment_request";
	private String COLUMN_BILL_TABLET = "bill_tablet";
	private String COLUMN_DATA = "data";
	private String COLUMN_POS_ID = "pos_id";

	private List<PaymentRequest> paymentRequests = new ArrayList<PaymentRequest>();

	public PaymentRequestModel(Context context) {
		// Opens database LLDTEKDB at version 1; raising the version runs onUpgrade, which discards
		// every stored request.
		super(context, "LLDTEKDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		Log.d(TAG, "ServiceModel->onCreate");
		// Drops any leftover table first, so the CREATE cannot fail on an existing one.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		String query = "CREATE TABLE " + TABLE_NAME + " (" +
				"id INTEGER PRIMARY KEY," +
				COLUMN_BILL_TABLET + " TEXT," +
				COLUMN_DATA + " TEXT," +
				COLUMN_POS_ID + " INTEGER" +
				")";
		sqLiteDatabase.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(sqLiteDatabase);
	}

	public boolean isTableExists() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Any row in sqlite_master with this table name counts as the table existing.
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Store one payment request locally as JSON.
	 */
	public void savePaymentRequesetToLocal(PaymentRequest paymentRequest, Long posId) {
		SQLiteDatabase db = this.getWritableDatabase();
		Log.d(TAG, "PaymentRequestModel->savePaymentRequesetToLocal data =" + paymentRequest.toString());
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_BILL_TABLET, paymentRequest.getBilNumberOnTablet());
			values.put(COLUMN_DATA, gson.toJson(paymentRequest));
			values.put(COLUMN_POS_ID, posId);
			// Always adds a new row, even when one with the same bill number exists; insert
			// returns -1 on failure rather than throwing, and other exceptions are only logged.
			long new_rowId = db.insert(TABLE_NAME, null, values);
			Log.v("LLDTEK", "PaymentRequestModel->savePaymentRequesetToLocals ID =:" + new_rowId);
		} catch (Exception e) {
			Log.e("LLDTEK", "savePaymentRequesetToLocal->savePaymentRequesetToLocals ERROR :" + e.getMessage());
		}
	}

	/**
	 * Update the locally stored payment request with the same tablet bill number.
	 */
	public void updatePaymentRequesetToLocal(PaymentRequest paymentRequest, Long posId) {
		SQLiteDatabase db = this.getWritableDatabase();
		Log.d(TAG,"PaymentRequestModel->updatePaymentRequesetToLocal data =" + paymentRequest.toString());
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_BILL_TABLET, paymentRequest.getBilNumberOnTablet());
			values.put(COLUMN_DATA, gson.toJson(paymentRequest));
			values.put(COLUMN_POS_ID, posId);
			// Matches rows by bill_tablet; the value returned is the count of rows changed, 0 when
			// none match, and no row is inserted in that case.
			long new_rowId = db.update(TABLE_NAME, values, COLUMN_BILL_TABLET + "=?",
					new String[]{paymentRequest.getBilNumberOnTablet()});
			Log.d(TAG,"PaymentRequestModel->updatePaymentRequesetToLocal ID =:" + new_rowId);
		} catch (Exception e) {
			Log.e(TAG, "ServiceModel->updateServiceToLocal ERROR :" + e.getMessage());
		}
	}
	
	public void truncateTable(){
		SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table; the in-memory list is left unchanged.
        db.delete(TABLE_NAME, null, null);
	}
	/**
	 * Delete PaymentRequest info in local
	 */
	public void deletePaymentRequestInLocal(PaymentRequest paymentRequest){
		Log.d(TAG, paymentRequest.toString());
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			// The transaction is marked successful only when at least one row was deleted;
			// endTransaction in finally closes it either way, and exceptions are printed and then
			// swallowed.
			db.beginTransaction();
			if (db.delete(TABLE_NAME, COLUMN_BILL_TABLET + "=?",
					new String[]{paymentRequest.getBilNumberOnTablet()}) > 0) {
				db.setTransactionSuccessful();
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally {
			db.endTransaction();
		}
	}

	public List<PaymentRequest> getPaymentRequests() {
		return this.paymentRequests;
	}

	/**
	 * Null becomes an empty list, so getPaymentRequests never returns null; a non-null list is
	 * kept by reference, not copied.
	 */
	public void setPaymentRequests(List<PaymentRequest> paymentRequests) {
		if(paymentRequests == null){
			this.paymentRequests = new ArrayList<>();
		}else{
			this.paymentRequests = paymentRequests;
		}
	}

	/**
	 * Copy of the payment requests, newest first
	 */
	public List<PaymentRequest> getReversePayments() {
		// The JSON round trip produces independent copies, so sorting or editing the result leaves
		// the stored list untouched.
		String json = gson.toJson(getPaymentRequests());
		Type listType = new TypeToken<List<PaymentRequest>>() {
		}.getType();
		List<PaymentRequest> temp = gson.fromJson(json, listType);
		if (temp != null) {
			final Date now = Calendar.getInstance().getTime();
			Collections.sort(temp, (o1, o2) -> {
				// A date DateUtil returns as null counts as now; with date02.compareTo(date01) the
				// order is newest first, so a request at 10:00 sorts before one at 09:00 on the
				// same day.
				Date date01 = DateUtil.formatStringToDate(o1.getCreateDateOnTable(), "MM/dd/yyyy  HH:mm");
				if (date01 == null) {
					date01 = now;
				}
				Date date02 = DateUtil.formatStringToDate(o2.getCreateDateOnTable(), "MM/dd/yyyy  HH:mm");
				if (date02 == null) {
					date02 = now;
				}
				return date02.compareTo(date01);
			});
		} else {
			temp = new ArrayList<PaymentRequest>();
		}
		return temp;
	}

	/**
	 * Get all paymentRequest in local
	 */
	public List<PaymentRequest> getAllPaymentRequestInLocal() {
		String selectQuery = "SELECT * FROM " + TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		List<PaymentRequest> results = new ArrayList<>();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					// Rows come back in SQLite's order and are not added to the in-memory list.
					String data = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));
					results.add(gson.fromJson(data, PaymentRequest.class));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return results;
	}

	public AuthTokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(AuthTokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	/**
	 * Make payment request
	 */
	public void makePaymentRequest(PaymentRequest paymentRequest, long posId) {
		// Groups without a customer are removed from the caller's own request, even when offline
		// and nothing is sent.
		for (Iterator<PaymentGroup> it = paymentRequest.getPaymentGroups().listIterator(); it.hasNext();) {
			if (it.next().getCustomer() == null) {
				it.remove();
			}
		}
		// Offline, the method returns here without sending or storing the request.
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			return;
		}
		// Throws NullPointerException if setTokenInfo has not been called beforehand.
		String url = ConfigUtil.REST_SERVICE_URI + "/api/payments/request/" + posId + "?access_token=" + tokenInfo.getAccess_token();
		String requestBody = gson.toJson(paymentRequest);
		ConfigUtil.makeRequestWithJSONData(url, requestBody, HTTPMethod.POST);
	}

	/**
	 * get payment request by bill number
	 */

	public PaymentRequest getPaymentRequestByBill(long posId, String billNumber) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/payments/request/" + posId + "/" + billNumber + "?access_token="
				+ tokenInfo.getAccess_token();
		String result = ConfigUtil.makeGETRequest(url);
		// A null or empty response yields null rather than an empty request.
		if (!TextUtils.isEmpty(result)) {
			return gson.fromJson(result, PaymentRequest.class);
		}
		return null;
	}

	/**
	 * get list payment request
	 */
	public List<PaymentRequest> getPaymentRequests(long posId) {
		// Unlike the no-argument getPaymentRequests, this fetches from the server, leaves the
		// in-memory list alone, and returns null on an empty response.
		String url = ConfigUtil.REST_SERVICE_URI + "/api/payments/request/" + posId + "?access_token=" + tokenInfo.getAccess_token();
		String result = ConfigUtil.makeGETRequest(url);
		if (!TextUtils.isEmpty(result)) {
			Type listType = new TypeToken<List<PaymentRequest>>() {
			}.getType();
			return gson.fromJson(result, listType);
		}
		return null;
	}

	public void dayEndForPaymentRequestStore() {
		if (!getPaymentRequests().isEmpty()) {
			// Only the first request in the list is checked; if it was created on a day other than
			// today, both the table and the list are emptied.
			Date date = DateUtil.formatStringToDate(getPaymentRequests().get(0).getCreateDateOnTable(), "MM/dd/yyyy  HH:mm");
			String strDate = DateUtil.formatDate(date, "MM/dd/yyyy");
			String currentDate = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
			if (!currentDate.equals(strDate)) {
				truncateTable();
				// Clears the same list object that getPaymentRequests hands out, so callers still
				// holding it see it empty.
				getPaymentRequests().clear();
			}
		}
	}	
}
