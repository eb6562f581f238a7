/*
 * Persists CustomerBill objects in the customer_bill table of the LLDTEKDB SQLite database and
 * sends them to the customer-bills REST endpoint. Each row keeps some columns for querying and
 * copying back, plus full_attr, a Gson JSON snapshot of the whole bill. getLocalCustomerBills
 * rebuilds a bill from that snapshot and then overwrites it with the column values.
 * createCustomerBill and updateCustomerBill reach the server only when
 * ConfigUtil.NETWORK_STATUS_ONLINE is true; otherwise they fall back to saveLocal. Server replies
 * are marked synced before they are stored. The JSON and the date columns share one date pattern,
 * so text written by one path parses in the other.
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
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.HTTPMethod;

import java.util.ArrayList;
import java.util.List;

public class CustomerBillModel extends SQLiteOpenHelper {
	private String                                 TABLE_NAME = "customer_bill";
	private String                                 COLUMN_ID  = "id";
	private String                                 COLUMN_CREATE_BY = "created_by";
	private String                                 COLUMN_CREATE_DATE = "created_date";
	private String                                 COLUMN_LAST_MODIFIED_BY = "last_modified_by";
	private String                                 COLUMN_LAST_MODIFIED_DATE = "last_modified_date";
	private String                                 COLUMN_DATE = "date";
	private String                                 COLUMN_SYNC = "is_sync";
	private String                                 COLUMN_DISCOUNT = "discount";
	private String                                 COLUMN_PROMOTION = "promotion";
	private String                                 COLUMN_SUB_TOTAL = "sub_total";
	private String                                 COLUMN_TIP = "tip";
	private String                                 COLUMN_TOTAL = "total";
	private String                                 COLUMN_CUSTOMER_ID = "customer_id";
	private String                                 COLUMN_POINT_EARN = "point_earn";
	private String                                 COLUMN_MONEY_EARN = "money_earn";
	private String                                 COLUMN_BILL_ID = "bill_id";
	private String                                 COLUMN_FULL_ATTR = "full_attr";
	
	/**
	 * Supplies the access token appended to every request URL; it is null until setTokenInfo is
	 * called, so each server method needs it set first.
	 */
	private AuthTokenInfo                          tokenInfo;

	public CustomerBillModel(Context context) {
		// Database version 1; raising it runs onUpgrade, which drops this table.
		super(context, "LLDTEKDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("LLDTEK", "CustomerBillModel onCreate");
		// Dropping first means the CREATE cannot fail on a leftover table of the same name.
		String dropSQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(dropSQL);
		// Dates go into NUMERIC columns as formatted text; SQLite keeps such non-numeric text as
		// TEXT, which getLocalCustomerBills reads back with getString.
		String createSQL = "CREATE TABLE " + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY,"
				+ COLUMN_CREATE_BY + " TEXT,"
				+ COLUMN_CREATE_DATE + " NUMERIC,"
				+ COLUMN_LAST_MODIFIED_BY + " TEXT,"
				+ COLUMN_LAST_MODIFIED_DATE + " NUMERIC,"
				+ COLUMN_DATE + " NUMERIC,"
				+ COLUMN_DISCOUNT + " REAL,"
				+ COLUMN_PROMOTION + " REAL,"
				+ COLUMN_SUB_TOTAL + " REAL,"
				+ COLUMN_TIP + " REAL,"
				+ COLUMN_TOTAL + " REAL,"
				+ COLUMN_BILL_ID + " INTEGER,"
				+ COLUMN_FULL_ATTR + " TEXT,"
				+ COLUMN_MONEY_EARN + " REAL,"
				+ COLUMN_POINT_EARN + " INTEGER,"
				+ COLUMN_CUSTOMER_ID + " INTEGER,"
				+ COLUMN_SYNC + " INTEGER)";
		db.execSQL(createSQL);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored bill, synced or not, is lost on a version change.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	public boolean isTableExists(){
		// SQLiteOpenHelper runs onCreate only when the database file is first created, so the
		// table can be absent if the file already existed. This check looks in sqlite_master
		// rather than relying on onCreate.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'", null);
		if(cursor!=null) {
			if(cursor.getCount()>0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
	    return false;
	}

	public AuthTokenInfo getTokenInfo() {
		return tokenInfo;
	}



	public void setTokenInfo(AuthTokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}
	
	
	
		
		/**
		 * A non-null id updates the row with that id; if no such row exists, it is inserted with
		 * that id. A null id inserts and assigns the new rowid to data (-1 if insert fails). Any
		 * exception, such as a null bill, customer or sync flag, is logged and swallowed, and
		 * nothing is saved.
		 */
		public void saveLocal(CustomerBill data) {
			// A null data fails on the toString log below, before the try block, so that exception
			// reaches the caller.
			SQLiteDatabase writableDb = this.getWritableDatabase();
			Log.d("LLDTEK: CustomerBill", "saveLocal data =" + data.toString());
			try {
				ContentValues contentValues = new ContentValues();
				// The id is written only when present, so an update keeps it and a fallback insert
				// reuses it instead of taking a new rowid.
				if (data.getId() != null) {
					contentValues.put(COLUMN_ID, data.getId());
				}
				
				// Missing creators and dates are stored as empty strings rather than NULL.
				// getLocalCustomerBills depends on this, since it calls length() on those columns
				// without a null check.
				contentValues.put(COLUMN_CREATE_BY, data.getCreatedBy() != null ? data.getCreatedBy() : "");
				if(data.getCreatedDate()!= null){
					contentValues.put(COLUMN_CREATE_DATE, DateUtil.formatDate(data.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
		        }
		        else{
		        	contentValues.put(COLUMN_CREATE_DATE, "");
		        }
		        contentValues.put(COLUMN_LAST_MODIFIED_BY, data.getLastModifiedBy() != null ? data.getLastModifiedBy() : "");
		        if(data.getLastModifiedDate()!= null){
		        	contentValues.put(COLUMN_LAST_MODIFIED_DATE, DateUtil.formatDate(data.getLastModifiedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
		        }
		        else{
		        	contentValues.put(COLUMN_LAST_MODIFIED_DATE, "");
		        }
		        contentValues.put(COLUMN_DATE, DateUtil.formatDate(data.getDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
				// getDiscount here is the live sum of the non-deleted items, not a stored value.
				contentValues.put(COLUMN_DISCOUNT, data.getDiscount());
				contentValues.put(COLUMN_PROMOTION, data.getPromotion());
				contentValues.put(COLUMN_TOTAL, data.getTotal());
				contentValues.put(COLUMN_POINT_EARN, data.getPointEarned());
				contentValues.put(COLUMN_MONEY_EARN, data.getMoneyEarned());
				contentValues.put(COLUMN_SUB_TOTAL, data.getSubTotal());
				contentValues.put(COLUMN_TIP, data.getTip());
				contentValues.put(COLUMN_BILL_ID, data.getBill().getId());
				contentValues.put(COLUMN_CUSTOMER_ID, data.getCustomer().getId());
				Gson gSon = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
				.create();
				// The snapshot is taken before an insert assigns the id. A bill saved with a null
				// id therefore has a null id inside full_attr, which getLocalCustomerBills
				// restores from the id column.
				String full_string = gSon.toJson(data);
				contentValues.put(COLUMN_FULL_ATTR, full_string);
				contentValues.put(COLUMN_SYNC, data.getSync() == true ? 1 : 0);
				
				int updated = 0;
				if (data.getId() != null) {
					// The id is concatenated into the WHERE clause; update returns the count of
					// matched rows, so 0 means no such row exists yet.
					updated = writableDb.update(TABLE_NAME, contentValues, COLUMN_ID + "=" + data.getId(), null);
				}
				if (updated == 0) {
					long rowid = writableDb.insert(TABLE_NAME, null, contentValues);
					Log.v("LLDTECK: CustomerBill", "saveLocal ID =:" + rowid);
					data.setId(rowid);
				}
			} catch (Exception ex) {
				Log.e("LLDTECK: CustomerBill", "SaveLocal ERROR :" +  ex.getMessage());
			}
					
		}
		public List<CustomerBill> getLocalCustomerBills(Long billId,Boolean sync) {
			// A null billId produces "bill_id = null", which matches no row in SQL, so the list
			// comes back empty. sync is compared with Boolean.TRUE by reference; anything else,
			// including null, selects unsynced rows.
			String selectQuery = "SELECT * FROM " + TABLE_NAME +
					" WHERE " + COLUMN_SYNC + " = " + (sync == Boolean.TRUE ? 1 : 0) +
					" AND " + COLUMN_BILL_ID + " = " + billId;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			List<CustomerBill> list = new ArrayList<CustomerBill> ();
			if (cursor.getCount() > 0 ) {
				if (cursor.moveToFirst()) {
					do {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
						String full_string = cursor.getString(cursor.getColumnIndex(COLUMN_FULL_ATTR));
						
						// A null or empty full_attr parses to null and is replaced by an empty
						// bill, so the column values can still be filled in.
						CustomerBill databean = gson.fromJson(full_string, CustomerBill.class);
						if (databean == null) {
							databean = new CustomerBill();
						}
						databean.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
						databean.setCreatedBy(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_BY)));
				        // saveLocal writes "" when a bill has no date, and such values leave the
				        // snapshot's date in place.
				        if(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)).length()>0){
				        	databean.setCreatedDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
				        }
				        databean.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_BY)));
				        if(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)).length()>0){
				        	databean.setLastModifiedDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
				        }
						// date is read from its column when non-empty; otherwise the snapshot
						// value stays.
						String dateValue = cursor.getString(cursor.getColumnIndex(COLUMN_DATE));
						if (dateValue != null && dateValue.length() > 0) {
							databean.setDate(DateUtil.formatStringToDate(dateValue, "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
						}
						databean.setMoneyEarned(cursor.getDouble(cursor.getColumnIndex(COLUMN_MONEY_EARN)));
						databean.setPointEarned(cursor.getInt(cursor.getColumnIndex(COLUMN_POINT_EARN)));
						// setDiscount stores the column value in a field that getDiscount does not
						// read; getDiscount keeps summing the snapshot's items.
						databean.setDiscount(cursor.getDouble(cursor.getColumnIndex(COLUMN_DISCOUNT)));
						databean.setPromotion(cursor.getDouble(cursor.getColumnIndex(COLUMN_PROMOTION)));
						databean.setTotal(cursor.getDouble(cursor.getColumnIndex(COLUMN_TOTAL)));
						databean.setSubTotal(cursor.getDouble(cursor.getColumnIndex(COLUMN_SUB_TOTAL)));
						databean.setTip(cursor.getDouble(cursor.getColumnIndex(COLUMN_TIP)));
						// The customer from the snapshot is replaced by one holding only the
						// stored id, so any other customer fields in full_attr are dropped.
						Customer customer = new Customer();
						customer.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_CUSTOMER_ID)));
						databean.setCustomer(customer);
						databean.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1 ? true : false );
						list.add(databean);
					} while (cursor.moveToNext() == true);
				}
			}
			// An empty result skips the loop and returns an empty list.
			cursor.close();
			return list;
		}
		public CustomerBill updateCustomerBill(CustomerBill customerBill) {
			CustomerBill databack = customerBill;
			// Offline, the bill is only stored locally and keeps whatever sync flag it had;
			// saveLocal may set its id in place on insert.
			if (ConfigUtil.NETWORK_STATUS_ONLINE == false) {
				saveLocal(customerBill);
				return databack;
			}
			String url = ConfigUtil.REST_SERVICE_URI + "/api/customer-bills?access_token=" + tokenInfo.getAccess_token();
			Gson gSon = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			.create();
			String inputJson = gSon.toJson(customerBill);
			// The PUT body is the full bill as JSON, items included.
			String strReturn = ConfigUtil.makeRequestWithJSONData(url, inputJson, HTTPMethod.PUT);
			// On an empty reply the input is returned as is, and nothing is stored locally on this
			// path.
			if (TextUtils.isEmpty(strReturn) == false) {
				// The server's copy replaces the input and is marked synced before saveLocal, so
				// the stored row reads back as synced.
				databack = gSon.fromJson(strReturn, CustomerBill.class);
				//Write to local
				databack.setSync(true);
				saveLocal(databack);
			}
			
			return databack;
		}
		
		/**
		 * Offline, a bill with no id is inserted and receives its local rowid. Online, a POST
		 * response carries its own id, and saveLocal updates or inserts the row with that id.
		 */
		public CustomerBill createCustomerBill(CustomerBill customerBill) {
			CustomerBill databack = customerBill;
			if (ConfigUtil.NETWORK_STATUS_ONLINE == false) {
				saveLocal(customerBill);
				return databack;
			}
			String url = ConfigUtil.REST_SERVICE_URI + "/api/customer-bills?access_token=" + tokenInfo.getAccess_token();
			Gson gSon = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			.create();
			String inputJson = gSon.toJson(customerBill);
			String strReturn = ConfigUtil.makeRequestWithJSONData(url, inputJson, HTTPMethod.POST);
			// As in updateCustomerBill, an empty reply returns the input unchanged, and nothing is
			// stored locally.
			if (TextUtils.isEmpty(strReturn) == false) {
				databack = gSon.fromJson(strReturn, CustomerBill.class);
				//Write to local
				databack.setSync(true);
				saveLocal(databack);
			}
			
			return databack;
		}
		/**
		 * Posts the bill without checking the online flag and without writing to the local table;
		 * on an empty reply the input object is returned.
		 */
		public CustomerBill createCustomerBillServer(CustomerBill customerBill) {
			CustomerBill databack = customerBill;
			String url = ConfigUtil.REST_SERVICE_URI + "/api/customer-bills?access_token=" + tokenInfo.getAccess_token();
			Gson gSon = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			.create();
			String inputJson = gSon.toJson(customerBill);
			String strReturn = ConfigUtil.makeRequestWithJSONData(url, inputJson, HTTPMethod.POST);
			if (TextUtils.isEmpty(strReturn) == false) {
				databack = gSon.fromJson(strReturn, CustomerBill.class);
			}
			return databack;
		}

		public CustomerBill getCustomerBillById(Long billId) {
			CustomerBill returnedCustomerBill = null;
			// The given id goes into the request path; an empty reply returns null rather than a
			// bill.
			String url = ConfigUtil.REST_SERVICE_URI + "/api/customer-bills/" + billId + "?access_token=" + tokenInfo.getAccess_token();
			String strReturn = ConfigUtil.makeGETRequest(url);
			Gson gSon = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			.create();
			if (TextUtils.isEmpty(strReturn) == false) {
				returnedCustomerBill = gSon.fromJson(strReturn, CustomerBill.class);
			}
			return returnedCustomerBill;
		}
		
		public void truncateTable(){
			SQLiteDatabase db = this.getWritableDatabase();
			// Removes every row but keeps the table, unlike onUpgrade, which drops and recreates
			// it.
			db.delete(TABLE_NAME, null, null);
		}
}
