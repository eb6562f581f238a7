/*
 * Stores bills in a local SQLite table and exchanges them with a REST server. saveLocal flattens a
 * Bill into columns plus a full Gson JSON snapshot, and getLocalBills rebuilds each bill from that
 * snapshot before overwriting it with the column values. Every server method builds its URL from
 * ConfigUtil.REST_SERVICE_URI and the access token held in tokenInfo, so setTokenInfo must run
 * before any of them. A bill number fetched by generateBillForPos is cached in billNo until a bill
 * is inserted locally or created on the server, and both of those steps record the number's
 * trailing sequence through the BillSequenceModel.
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
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.HTTPMethod;
import com.telrolio.app.util.LocalDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Model for Bill object
 */
public class BillModel extends SQLiteOpenHelper {

	/* LOCAL SQLite DATABASE */

	private String COLUMN_ID;
	/**
	 * Table and column names are instance fields filled by the constructor; onCreate, saveLocal
	 * and getLocalBills all read them, so changing a value in the constructor changes the schema
	 * and every query at once.
	 */
	private String TABLE_NAME;
	private String COLUMN_BILL_NO;
	private String COLUMN_CREATE_BY;
	private String COLUMN_CREATE_DATE;
	private String COLUMN_LAST_MODIFIED_BY;
	private String COLUMN_LAST_MODIFIED_DATE;
	private String COLUMN_SYNC;
	private String COLUMN_SYNC_TIP;
	private String COLUMN_CASH;
	private String COLUMN_CASH_REBATE;
	private String COLUMN_CASH_DISC;
	private String COLUMN_CONVENIENT;
	private String COLUMN_CHECK;
	private String COLUMN_CREDIT;
	private String COLUMN_DEBIT;
	private String COLUMN_GIFTCARD;
	private String COLUMN_OTHER;
	private String COLUMN_DISCOUNT_CUST;
	private String COLUMN_DISCOUNT;
	private String COLUMN_EXTRA_CHARGE;
	private String COLUMN_GC_SALE;
	private String COLUMN_GRAND_TOTAL;
	private String COLUMN_CHANGE;
	private String COLUMN_TOTAL_PAYMENT;
	private String COLUMN_PROMOTION;
	private String COLUMN_SUB_TOTAL;
	private String COLUMN_TIP;
	private String COLUMN_TOTAL_DUE;
	private String COLUMN_POS_ID;
	private String COLUMN_SUFFIX_INDEX;
	private String COLUMN_TAX_AND_FEE;
	private String COLUMN_TAX_AND_FEE_NAME;
	private String COLUMN_FIX_BILL_NO;
	private String COLUMN_FIXED_TICKET;
	private String COLUMN_STATUS;
	private String COLUMN_EXTRA_CHARGE_DETAILS;
	private String COLUMN_FULL_ATTR;

	/**
	 * Gson type token that getLocalBills uses to decode the extra_charge_details JSON array back
	 * into a list.
	 */
	private Type typeJsonClassExtraChargeDetail = new TypeToken<List<ExtraChargeDetail>>() {
	}.getType();
	private Type typeJsonClassGiftcardBillDTO = new TypeToken<List<GiftcardBillDTO>>() {
	}.getType();

	// current auth token info
	private AuthTokenInfo tokenInfo;

	/**
	 * Cached result of generateBillForPos; null means the next call asks the server. saveLocal
	 * clears it on insert and createFullBill clears it after posting.
	 */
	public String billNo;

	public BillModel(Context context) {
		// Schema version 1: onUpgrade runs only when this number is raised above the version
		// already stored on the device.
		super(context, "LLDTEKDB", null, 1);
		COLUMN_ID = "id";
		TABLE_NAME = "bill";
		COLUMN_BILL_NO = "bill_no";
		COLUMN_CREATE_BY = "created_by";
		COLUMN_CREATE_DATE = "created_date";
		COLUMN_LAST_MODIFIED_BY = "last_modified_by";
		COLUMN_LAST_MODIFIED_DATE = "last_modified_date";
		COLUMN_SYNC = "is_sync";
		COLUMN_SYNC_TIP = "is_sync_tip";
		COLUMN_CASH = "cash";
		COLUMN_CASH_REBATE = "cash_rebate";
		COLUMN_CASH_DISC = "cash_disc";
		COLUMN_CONVENIENT = "convenient_fee";
		COLUMN_CHECK = "check_amount";
		COLUMN_CREDIT = "credit_card";
		COLUMN_DEBIT = "debit_card";
		COLUMN_GIFTCARD = "gift_card";
		COLUMN_OTHER = "other_payment";
		COLUMN_DISCOUNT = "discount";
		COLUMN_DISCOUNT_CUST = "discount_cust";
		COLUMN_EXTRA_CHARGE = "extra_charge";
		COLUMN_GC_SALE = "gc_sale";
		COLUMN_GRAND_TOTAL = "grand_total";
		COLUMN_CHANGE = "changed_value";
		COLUMN_TOTAL_PAYMENT = "total_payment";
		COLUMN_PROMOTION = "promotion";
		COLUMN_SUB_TOTAL = "sub_total";
		COLUMN_TIP = "tip";
		COLUMN_TOTAL_DUE = "total_due";
		COLUMN_POS_ID = "pos_id";
		COLUMN_SUFFIX_INDEX = "suffix_index";
		COLUMN_TAX_AND_FEE = "tax_and_fee";
		COLUMN_TAX_AND_FEE_NAME = "tax_and_fee_name";
		COLUMN_FIX_BILL_NO = "fix_bill_no";
		COLUMN_FIXED_TICKET = "fixed_ticket";
		COLUMN_STATUS = "status";
		COLUMN_EXTRA_CHARGE_DETAILS = "extra_charge_details";
		COLUMN_FULL_ATTR = "full_attr";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("LLDTEK", "BillModel onCreate");
		// DROP IF TABLE EXISTS
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		// CREATE TABLE
		String CREATE_DETAIL_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + this.COLUMN_ID + " INTEGER PRIMARY KEY,"
				+ this.COLUMN_BILL_NO + " TEXT," + this.COLUMN_CREATE_BY + " TEXT," + this.COLUMN_CREATE_DATE
				+ " NUMERIC," + this.COLUMN_LAST_MODIFIED_BY + " TEXT," + this.COLUMN_LAST_MODIFIED_DATE + " NUMERIC,"
				+ this.COLUMN_CASH + " REAL," + this.COLUMN_CASH_REBATE + " REAL," + this.COLUMN_CASH_DISC + " REAL,"
				+ this.COLUMN_CONVENIENT + " REAL," + this.COLUMN_CHECK + " REAL," + this.COLUMN_CREDIT + " REAL,"
				+ this.COLUMN_DEBIT + " REAL," + this.COLUMN_GIFTCARD + " REAL," + this.COLUMN_OTHER + " REAL,"
				+ this.COLUMN_DISCOUNT + " REAL," + this.COLUMN_DISCOUNT_CUST + " REAL," + this.COLUMN_GRAND_TOTAL
				+ " REAL," + this.COLUMN_TOTAL_DUE + " REAL," + this.COLUMN_TOTAL_PAYMENT + " REAL," + this.COLUMN_GC_SALE
				+ " REAL," + this.COLUMN_EXTRA_CHARGE + " REAL," + this.COLUMN_EXTRA_CHARGE_DETAILS + " TEXT,"
				+ this.COLUMN_PROMOTION + " REAL," + this.COLUMN_SUB_TOTAL + " REAL," + this.COLUMN_TIP + " REAL,"
				+ "total REAL," + this.COLUMN_CHANGE + " REAL," + this.COLUMN_STATUS + " TEXT," + this.COLUMN_SUFFIX_INDEX
				+ " TEXT," + this.COLUMN_TAX_AND_FEE_NAME + " TEXT," + this.COLUMN_TAX_AND_FEE + " REAL,"
				+ this.COLUMN_FULL_ATTR + " TEXT," + this.COLUMN_FIX_BILL_NO + " TEXT," + this.COLUMN_FIXED_TICKET
				+ " INTEGER," + this.COLUMN_POS_ID + " INTEGER," + this.COLUMN_SYNC + " INTEGER, "
				+ this.COLUMN_SYNC_TIP + " INTEGER)";
		db.execSQL(CREATE_DETAIL_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every local bill row; there is no migration of old data.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * return authorized token info
	 * 
	 * @return
	 */
	public AuthTokenInfo getTokenInfo() {
		return tokenInfo;
	}

	/**
	 * set authorized token info
	 * 
	 * @param tokeninfo
	 */
	public void setTokenInfo(AuthTokenInfo tokeninfo) {
		// Must be set before any server call: each URL reads tokenInfo.getAccess_token(), so a
		// null tokenInfo throws NullPointerException there.
		this.tokenInfo = tokeninfo;
	}

	/**
	 * Save bill to local database
	 * 
	 * @param bill
	 * @return
	 */
	public Bill saveLocal(Bill bill) {

		SQLiteDatabase db = this.getWritableDatabase();
		Log.d("LLDTEK: BillModel", "saveLocal data =" + bill.toString());
		// Any exception in the block is logged and swallowed, and the caller still gets the bill
		// back with whatever id it had.
		try {
			ContentValues values = new ContentValues();
			// FOR BILL
			if (bill.getId() != null) {
				// The id is put only when known, so an insert without it lets SQLite assign the
				// INTEGER PRIMARY KEY.
				values.put(this.COLUMN_ID, bill.getId());
			}

			// Missing text and dates are stored as empty strings; getLocalBills checks date length
			// and skips parsing when it is zero.
			values.put(this.COLUMN_CREATE_BY, (bill.getCreatedBy() != null ? bill.getCreatedBy() : ""));

			if (bill.getCreatedDate() != null) {
				values.put(this.COLUMN_CREATE_DATE,
						DateUtil.formatDate(bill.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
			} else {
				values.put(this.COLUMN_CREATE_DATE, "");
			}

			values.put(this.COLUMN_LAST_MODIFIED_BY, (bill.getLastModifiedBy() != null ? bill.getLastModifiedBy() : ""));

			if (bill.getLastModifiedDate() != null) {
				values.put(this.COLUMN_LAST_MODIFIED_DATE,
						DateUtil.formatDate(bill.getLastModifiedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
			} else {
				values.put(this.COLUMN_LAST_MODIFIED_DATE, "");
			}

			values.put(this.COLUMN_BILL_NO, bill.getBillNo());
			values.put(this.COLUMN_POS_ID, bill.getPosId());
			values.put(this.COLUMN_CASH, bill.getCash());
			values.put(this.COLUMN_CASH_REBATE, bill.getCashRebate());
			values.put(this.COLUMN_CASH_DISC, bill.getCd());
			values.put(this.COLUMN_CONVENIENT, bill.getConvenientFee());
			values.put(this.COLUMN_CHECK, bill.getCheckAmount());
			values.put(this.COLUMN_CREDIT, bill.getCreditCard());
			values.put(this.COLUMN_DEBIT, bill.getDebitCard());
			values.put(this.COLUMN_GIFTCARD, bill.getGiftCard());
			values.put(this.COLUMN_OTHER, bill.getOtherPayment());
			values.put(this.COLUMN_DISCOUNT, bill.getDiscount());
			values.put(this.COLUMN_DISCOUNT_CUST, bill.getDiscountCust());
			values.put(this.COLUMN_PROMOTION, bill.getPromotion());
			values.put(this.COLUMN_GRAND_TOTAL, bill.getGrandTotal());
			values.put(this.COLUMN_TOTAL_DUE, bill.getTotalDue());
			values.put(this.COLUMN_TOTAL_PAYMENT, bill.getTotalPayment());
			values.put(this.COLUMN_EXTRA_CHARGE, bill.getExtraCharge());
			values.put(this.COLUMN_GC_SALE, bill.getGcSales());

			// get date format for serialization
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

			values.put(this.COLUMN_EXTRA_CHARGE_DETAILS, gson.toJson(bill.getExtraChargeDetails()));
			// full_attr holds the whole bill as JSON, including fields that have no column;
			// getLocalBills uses it as the base object.
			values.put(this.COLUMN_FULL_ATTR, gson.toJson(bill));
			values.put(this.COLUMN_SUB_TOTAL, bill.getSubTotal());
			values.put(this.COLUMN_TIP, bill.getTip());
			values.put(this.COLUMN_CHANGE, bill.getChange());
			values.put(this.COLUMN_SUFFIX_INDEX, bill.getSuffixIndex());
			values.put(this.COLUMN_TAX_AND_FEE_NAME, bill.getTaxAndFeeName());
			values.put(this.COLUMN_TAX_AND_FEE, bill.getTaxAndFee());
			// status.name() is what getLocalBills feeds back to BillStatus.valueOf; a null status
			// throws here, the catch logs it and no row is written.
			values.put(this.COLUMN_STATUS, bill.getStatus().name());
			values.put(this.COLUMN_FIX_BILL_NO, bill.getFixBillNo());
			values.put(this.COLUMN_FIXED_TICKET, bill.getFixedTicket());
			values.put(this.COLUMN_SYNC, bill.getSync() ? 1 : 0);
			// After this, rows with no id or with the tip-sync flag set go through
			// insert-or-replace: with an existing id, CONFLICT_REPLACE deletes the old row with
			// that key and inserts the new values. Otherwise an UPDATE keyed by id changes the row
			// in place.
			values.put(this.COLUMN_SYNC_TIP, bill.getSyncTip() ? 1 : 0);
			// if data is existed then update else then add
			if (bill.getId() == null || bill.getSyncTip()) {
				// inserting Row
				long bill_id = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				Log.d("LLDTEK: BillModel", "saveLocal ID =:" + bill_id);
				// SQLiteDatabase.insertWithOnConflict returns -1 when no row is inserted, and that value becomes
				// the bill's id.
				bill.setId(bill_id);
				//
				this.billNo = null;

				// reset cached giftcard bill number
				if (bill.getGcSales() != null && bill.getGcSales() > 0) {
					// The cached gift card bill number is cleared only when the bill has positive
					// gift card sales.
					LocalDatabase.getInstance().getPromotionModel().gcBillNo = null;
				}

				LocalDatabase localDatabase = LocalDatabase.getInstance();

				BillSequence billSeq = new BillSequence();
				// Keeps the last six characters of the bill number as the sequence: "A1B2000123"
				// (length 10) gives substring(4) = "000123" = 123, while "45" gives substring(0) =
				// 45. A non-digit in that tail throws NumberFormatException, which the outer catch
				// logs after the row is already inserted.
				billSeq.setBillSequence(Long.valueOf(
						bill.getBillNo().substring(Math.max(0, bill.getBillNo().length() - 6))));
				billSeq.setPosId(bill.getPosId());
				// The suffix index comes from the current station, not from the bill.
				billSeq.setSuffixIndex(localDatabase.getStation().getSuffixIndex());
				localDatabase.getBillSequenceModel().saveBillSequenceToLocal(billSeq);
			}
			else {
				// If no row has this id the UPDATE changes nothing and no insert is attempted.
				db.update(TABLE_NAME, values, COLUMN_ID + "=" + bill.getId(), null);
			}
		} catch (Exception ex) {
			Log.e("LLDTEK: BillModel", "SaveLocal ERROR :" + ex.getMessage());
		}

		// Returns the same instance; after an insert it carries the new row id.
		return bill;
	}

	/**
	 * Get bills from local by sync flag
	 * 
	 * @param sync
	 * @return
	 */
	public List<Bill> getLocalBills(Boolean sync) {
		// Boolean.TRUE selects rows flagged 1; FALSE or null selects rows flagged 0.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_SYNC + " = " + (sync == Boolean.TRUE ? 1 : 0);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		Bill billObj = null;
		List<Bill> bills = new ArrayList<Bill>();
		Gson gson = null;
		// The count check plus moveToFirst means an empty result yields an empty list rather than
		// a read from an invalid position.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

				// Try to get attribute Bill object
				billObj = gson.fromJson(cursor.getString(cursor.getColumnIndex(this.COLUMN_FULL_ATTR)), Bill.class);
				// A null snapshot column makes Gson return null, so the bill starts from a fresh
				// object and relies on the columns below.
				billObj = billObj == null ? new Bill() : billObj;
				// Try to get extra charge detail item
				billObj.setExtraChargeDetails((ArrayList<ExtraChargeDetail>) gson.fromJson(
						cursor.getString(cursor.getColumnIndex(this.COLUMN_EXTRA_CHARGE_DETAILS)),
						this.typeJsonClassExtraChargeDetail));
				// put other attributes into bill object
				billObj.setId(cursor.getLong(cursor.getColumnIndex(this.COLUMN_ID)));
				billObj.setBillNo(cursor.getString(cursor.getColumnIndex(this.COLUMN_BILL_NO)));
				billObj.setCreatedBy(cursor.getString(cursor.getColumnIndex(this.COLUMN_CREATE_BY)));
				// convert to date/time if data existed
				if (cursor.getString(cursor.getColumnIndex(this.COLUMN_CREATE_DATE)).length() > 0) {
					Date createDate = DateUtil.formatStringToDate(
							cursor.getString(cursor.getColumnIndex(this.COLUMN_CREATE_DATE)),
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					billObj.setCreatedDate(createDate);
					// The created date also becomes the bill's general date.
					billObj.setDate(createDate);
				}

				billObj.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(this.COLUMN_LAST_MODIFIED_BY)));
				if (cursor.getString(cursor.getColumnIndex(this.COLUMN_LAST_MODIFIED_DATE)).length() > 0) {
					billObj.setLastModifiedDate(DateUtil.formatStringToDate(
							cursor.getString(cursor.getColumnIndex(this.COLUMN_LAST_MODIFIED_DATE)),
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
				}

				// Get amount payment
				billObj.setCash(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_CASH)));
				billObj.setCashRebate(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_CASH_REBATE)));
				billObj.setCd(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_CASH_DISC)));
				billObj.setConvenientFee(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_CONVENIENT)));
				billObj.setCreditCard(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_CREDIT)));
				billObj.setDebitCard(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_DEBIT)));
				billObj.setGiftCard(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_GIFTCARD)));
				billObj.setCheckAmount(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_CHECK)));
				billObj.setOtherPayment(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_OTHER)));
				billObj.setDiscount(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_DISCOUNT)));
				billObj.setDiscountCust(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_DISCOUNT_CUST)));
				billObj.setPromotion(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_PROMOTION)));
				billObj.setGrandTotal(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_GRAND_TOTAL)));
				billObj.setTotalDue(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_TOTAL_DUE)));
				billObj.setTotalPayment(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_TOTAL_PAYMENT)));
				billObj.setExtraCharge(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_EXTRA_CHARGE)));
				billObj.setGcSales(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_GC_SALE)));
				billObj.setSubTotal(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_SUB_TOTAL)));
				billObj.setTip(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_TIP)));
				billObj.setChange(cursor.getDouble(cursor.getColumnIndex(this.COLUMN_CHANGE)));
				billObj.setSuffixIndex(cursor.getString(cursor.getColumnIndex(this.COLUMN_SUFFIX_INDEX)));
				// valueOf needs the exact enum name written by saveLocal; any other text throws
				// IllegalArgumentException.
				billObj.setStatus(BillStatus.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_STATUS))));
				billObj.setPosId(cursor.getLong(cursor.getColumnIndex(COLUMN_POS_ID)));
				// Only the value 1 counts as synced; anything else becomes FALSE.
				billObj.setSync(
						cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1 ? Boolean.TRUE : Boolean.FALSE);

				// add to list
				bills.add(billObj);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return bills;
	}

	/**
	 * Generate bill number
	 * 
	 * @param posId
	 * @param suffixIndex
	 * @param isForcedVoid
	 * @return
	 */
	public String generateBillForPos(Long posId, String suffixIndex, boolean isForcedVoid) {
		// The URL is built on every call but used only when the cache is empty.
		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/generate/" + posId + "/" + suffixIndex
				+ "?access_token=" + tokenInfo.getAccess_token() + "&isForced="+ isForcedVoid;
		// A cached number is returned even if posId, suffixIndex or isForcedVoid differ from the
		// call that filled it. If the request yields null, billNo stays null and the next call
		// repeats the request.
		if (this.billNo == null) {
			this.billNo = ConfigUtil.makeGETRequest(generatedUrl);
		}

		return this.billNo;
	}

	/**
	 * Create full bill on server
	 * 
	 * @param bill
	 * @return
	 */
	public long createFullBill(Bill bill) {

		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/create?access_token="
				+ tokenInfo.getAccess_token();

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

		// Posts the whole bill as JSON, using the same date pattern as local storage.
		String result = ConfigUtil.makeRequestWithJSONData(generatedUrl, gson.toJson(bill), HTTPMethod.POST);

		long id = 0;
		try {
			// The response body is parsed as the new id: "57" gives 57, a blank body leaves 0, and
			// a null or non-numeric body throws inside the try and also leaves 0.
			if (result.trim().length() != 0) {
				id = Long.valueOf(result);
			}
		} catch (Exception ex) {
		}

		// The cached bill number is cleared whether or not the server returned an id.
		this.billNo = null;
		// reset cached giftcard bill number and save both sequences
		if (bill.getGcSales() != null && bill.getGcSales() > 0) {
			LocalDatabase.getInstance().getPromotionModel().gcBillNo = null;
			LocalDatabase localDatabase = LocalDatabase.getInstance();

			BillSequence billSeq = new BillSequence();
			String giftcardBillNo = bill.getGiftCardPayment().getGiftcardBillDTO().getGiftcardBillNo();
			billSeq.setGiftcardBillSequence(
					Long.valueOf(giftcardBillNo.substring(Math.max(0, giftcardBillNo.length() - 6))));
			billSeq.setPosId(localDatabase.getStation().getPosId());
			billSeq.setSuffixIndex(localDatabase.getStation().getSuffixIndex());
			billSeq.setBillSequence(
					Long.valueOf(bill.getBillNo().substring(Math.max(0, bill.getBillNo().length() - 6))));
			localDatabase.getBillSequenceModel().saveBillSequenceAndGCBillSequenceToLocal(billSeq);
		} else {
			LocalDatabase localDatabase = LocalDatabase.getInstance();

			BillSequence billSeq = new BillSequence();
			billSeq.setBillSequence(
					Long.valueOf(bill.getBillNo().substring(Math.max(0, bill.getBillNo().length() - 6))));
			billSeq.setPosId(bill.getPosId());
			billSeq.setSuffixIndex(localDatabase.getStation().getSuffixIndex());
			localDatabase.getBillSequenceModel().saveBillSequenceToLocal(billSeq);
		}

		return id;
	}

	/**
	 * Save tip from Bill
	 * 
	 * @param bill
	 * @return
	 */
	public boolean adjustTip(Bill bill) {
		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/adjusttip" + "?access_token="
				+ tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		String result = ConfigUtil.makeRequestWithJSONData(generatedUrl, gson.toJson(bill), HTTPMethod.POST);
		// Any non-blank response body counts as success; null or whitespace gives false.
		return result != null && result.trim().length() > 0;
	}

	/**
	 * Get bill by billNo and posId on server
	 * 
	 * @param posId
	 * @param billNo
	 * @return
	 */
	public Bill getBillByBillNo(Long posId, String billNo, boolean isVoid, boolean isCancel) {
		// strip dashes from bill number
		billNo = billNo.replaceAll("-", "");

		// isVoid and isCancel are passed as query flags for the server to interpret.
		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/" + posId + "/" + billNo + "?access_token="
				+ tokenInfo.getAccess_token() + "&isVoid=" + isVoid + "&isCancel=" + isCancel;

		String data = ConfigUtil.makeGETRequest(generatedUrl);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

		Bill bill = null;
		// A null or empty response gives null instead of a parse.
		if (!TextUtils.isEmpty(data)) {
			bill = gson.fromJson(data, Bill.class);
		}
		if(bill != null){
			bill.getTaxAndFee();
		}
		return bill;
	}

	/**
	 * Get bill by billNo and posId on server
	 * 
	 * @param posId
	 * @param billNo
	 * @return
	 */
	public Bill getBillByBillNoForSwapTech(Long posId, String billNo) {
		// strip dashes from bill number
		billNo = billNo.replaceAll("-", "");

		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/swaptech/" + posId + "/" + billNo
				+ "?access_token=" + tokenInfo.getAccess_token();

		String data = ConfigUtil.makeGETRequest(generatedUrl);
		// Prints the request path to standard output without the access token.
		System.out.println(ConfigUtil.REST_SERVICE_URI + "/api/bills/swaptech/" + posId + "/" + billNo);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		if (!TextUtils.isEmpty(data)) {
			Bill bill = gson.fromJson(data, Bill.class);
			if(bill != null){
				bill.getTaxAndFee();
			}
			return bill;
		}
		return null;
	}

	/**
	 * Get bill by billNo and posId on server
	 * 
	 * @param posId
	 * @param billNo
	 * @return
	 */
	public Bill getBillByBillNoForSearchTicket(Long posId, String billNo) {
		// strip dashes from bill number
		billNo = billNo.replaceAll("-", "");

		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/search/" + posId + "/" + billNo
				+ "?access_token=" + tokenInfo.getAccess_token();

		String data = ConfigUtil.makeGETRequest(generatedUrl);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

		Bill bill = null;
		if (!TextUtils.isEmpty(data)) {
			bill = gson.fromJson(data, Bill.class);
		}
		if(bill != null){
			bill.getTaxAndFee();
		}
		return bill;
	}

	/**
	 * Get giftcard bill by giftcardbill no
	 * 
	 * @param posId
	 * @param giftcardBillNo
	 * @return
	 */
	public GiftcardBillDTO getGiftcardBillByBillNo(Long posId, String giftcardBillNo, boolean isDetail) {
		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcardbill/" + posId + "/" + giftcardBillNo
				+ "?access_token=" + tokenInfo.getAccess_token() + "&isDetail=" + isDetail;

		String data = ConfigUtil.makeGETRequest(generatedUrl);

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

		// No empty check here; a null response makes Gson return null, which is passed to the
		// caller.
		GiftcardBillDTO billObj = gson.fromJson(data, GiftcardBillDTO.class);

		return billObj;
	}

	/**
	 * FIX ticket
	 * 
	 * @return
	 */
	public FixTicket fixTicket(FixTicket ticket) {
		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/fixticket?access_token="
				+ tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		String data = ConfigUtil.makeRequestWithJSONData(generatedUrl, gson.toJson(ticket), HTTPMethod.POST);
		if (!TextUtils.isEmpty(data)) {
			// A non-empty response replaces the ticket with the server's version; otherwise the
			// ticket that was sent is returned.
			ticket = gson.fromJson(data, FixTicket.class);
		}

		if (ticket != null && ticket.getRefundAmount() != null) {
			// A NaN refund amount is replaced with 0, and a null refund stays null.
			if (ticket.getRefundAmount().isNaN()) {
				ticket.setRefundAmount(0d);
			}
		}
		return ticket;
	}

	/**
	 * submit fix ticket and its lines
	 * 
	 * @param bill
	 * @return
	 */
	public Bill submitFixTicket(Bill bill) {
		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/fixticket/full?access_token="
				+ tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		String data = ConfigUtil.makeRequestWithJSONData(generatedUrl, gson.toJson(bill), HTTPMethod.POST);
		// Returns the server's bill when the response is non-empty, otherwise the bill that was
		// sent.
		return !TextUtils.isEmpty(data) ? gson.fromJson(data, Bill.class) : bill;
	}

	/**
	 * fix customer bill
	 * 
	 * @param bill
	 * @return
	 */
	public Bill fixCustomerBill(Bill bill) {
		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/fixcustomers/full?access_token="
				+ tokenInfo.getAccess_token();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		String data = ConfigUtil.makeRequestWithJSONData(generatedUrl, gson.toJson(bill), HTTPMethod.POST);
		return !TextUtils.isEmpty(data) ? gson.fromJson(data, Bill.class) : bill;
	}

	/**
	 * Swap tech
	 * 
	 * @return
	 */
	public boolean swapTech(Bill bill) {
		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/swapTech?access_token="
				+ tokenInfo.getAccess_token();

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

		String result = ConfigUtil.makeRequestWithJSONData(generatedUrl, gson.toJson(bill), HTTPMethod.POST);

		boolean data;
		try {
			// Boolean.valueOf(String) is true only for "true" in any letter case; null or any
			// other text gives false without throwing.
			data = Boolean.valueOf(result);
		} catch (Exception ex) {
			data = false;
		}

		return data;
	}

	/**
	 * Void/Cancel bill
	 * 
	 * @param bill
	 * @param isVoid
	 * @return
	 */
	public Bill voidOrCancelBill(Bill bill, boolean isVoid) {

		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/voidorcancel?access_token="
				+ tokenInfo.getAccess_token() + "&isVoid=" + isVoid;

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		String data = ConfigUtil.makeRequestWithJSONData(generatedUrl, gson.toJson(bill), HTTPMethod.POST);
		// Like submitFixTicket, an empty response returns the original bill unchanged.
		return !TextUtils.isEmpty(data) ? gson.fromJson(data, Bill.class) : bill;
	}

	/**
	 * Check if table bill exists on local or not
	 * 
	 * @return
	 */
	public boolean isTableExists() {
		Cursor cursor = null;
		boolean isExist = false;
		// sqlite_master lists the schema objects; DISTINCT on the table name gives at most one
		// row, so any row means the table exists.
		String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'";
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			cursor.close();
		}

		return isExist;
	}

	/**
	 * Delete all rows of table
	 */
	public void truncateTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row while keeping the table and its schema; nothing is
		// sent to the server.
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Posts the bill to the delete endpoint and returns the server's bill, or null when the
	 * response is empty. This differs from voidOrCancelBill, which returns the input bill in that
	 * case.
	 */
	public Bill deleteTicket(Bill bill) {
		String generatedUrl = ConfigUtil.REST_SERVICE_URI + "/api/bills/deletebill?access_token="
				+ tokenInfo.getAccess_token();

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		String result = ConfigUtil.makeRequestWithJSONData(generatedUrl, gson.toJson(bill), HTTPMethod.POST);

		if (!TextUtils.isEmpty(result)) {
			return gson.fromJson(result, Bill.class);
		}

		return null;
	}
}
