/*
 * Stores payments in a local SQLite table named payment and sends them to a REST endpoint.
 * saveLocal turns a Payment into a row, and getLocal and getLocalByGiftcardBillId turn rows back
 * into Payment objects, so the column set, the date pattern and the 1/0 sync flag must agree
 * across all three. createPayment posts a payment when the static online flag is set and stores
 * the server's copy locally as synced; when offline it stores the item as it is.
 * createPaymentServer only posts. Both requests take their access token from tokenInfo, which
 * setTokenInfo must supply before either online call.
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
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.HTTPMethod;

import java.util.ArrayList;
import java.util.List;

public class PaymentModel extends SQLiteOpenHelper {
    /**
     * Holds the access token that createPayment and createPaymentServer append to the request URL;
     * it stays null until setTokenInfo is called, and an online call made before that throws a
     * NullPointerException.
     */
    private AuthTokenInfo tokenInfo;
    /**
     * These names are shared by the schema in onCreate and by every query and ContentValues key
     * below, so renaming one changes both the stored column and every read of it.
     */
    private String TABLE_NAME = "payment";
    private String COLUMN_ID = "id";
    private String COLUMN_CREATE_BY = "created_by";
    private String COLUMN_CREATE_DATE = "created_date";
    private String COLUMN_LAST_MODIFIED_BY = "last_modified_by";
    private String COLUMN_LAST_MODIFIED_DATE = "last_modified_date";
    private String COLUMN_SYNC = "is_sync";
    private String COLUMN_TYPE = "type";
    private String COLUMN_STATUS = "status";
    private String COLUMN_DISCOUNT = "discount";
    private String COLUMN_TOTAL = "total";
    private String COLUMN_PAY_AMOUNT = "pay_amount";
    private String COLUMN_PERCENT = "percent";
    private String COLUMN_PROMO_CODE = "promotion_code";
    private String COLUMN_GIFT_CODE = "gift_code";
    private String COLUMN_BILL_ID = "bill_id";
    private String COLUMN_PROMO_ID = "promotion_id";
    private String COLUMN_GIFTCARD_ID = "giftcard_id";
    private String COLUMN_GIFTCARD_BILL_ID = "giftcard_bill_id";
    private String COLUMN_CUSTOMER_ID = "customer_id";
    private String COLUMN_CHECKING_NUMBER = "checking_number";

    /**
     * Returns true when sqlite_master lists a table with this name, and false when the query
     * returns no row or a null cursor.
     */
    public boolean isTableExists() {

        // Opening the database this way also creates it and runs onCreate when no database file of
        // this name exists yet.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db
                .rawQuery(
                        "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                                + TABLE_NAME + "'", null);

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
     * Opens the database named LLDTEKDB at schema version 1; onCreate runs only when that file is
     * first created, and onUpgrade runs only when this number is raised above the stored version.
     */
    public PaymentModel(Context context) {
        super(context, "LLDTEKDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("ACMEPOS", "PaymentModel onCreate");
        // The drop makes the method usable as a reset: onUpgrade calls it after its own drop, and
        // on a brand-new database the drop simply does nothing.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // The dates are stored as formatted text even though they are declared NUMERIC, and every
        // text column accepts null except where saveLocal substitutes an empty string.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_CREATE_BY + " TEXT," +
                COLUMN_CREATE_DATE + " NUMERIC," +
                COLUMN_LAST_MODIFIED_BY + " TEXT," +
                COLUMN_LAST_MODIFIED_DATE + " NUMERIC," +
                COLUMN_DISCOUNT + " REAL," +
                COLUMN_PAY_AMOUNT + " REAL," +
                COLUMN_PERCENT + " REAL," +
                COLUMN_TOTAL + " REAL," +
                COLUMN_BILL_ID + " INTEGER," +
                COLUMN_CUSTOMER_ID + " INTEGER," +
                COLUMN_PROMO_ID + " INTEGER," +
                COLUMN_GIFTCARD_ID + " INTEGER," +
                COLUMN_GIFTCARD_BILL_ID + " INTEGER," +
                COLUMN_PROMO_CODE + " TEXT," +
                COLUMN_GIFT_CODE + " TEXT," +
                COLUMN_CHECKING_NUMBER + " TEXT," +
                COLUMN_STATUS + " TEXT," +
                COLUMN_TYPE + " TEXT," +
                COLUMN_SYNC + " INTEGER" + ")");
    }

    /**
     * Raising the version discards every stored payment, including unsynced ones, because the
     * table is dropped and rebuilt empty rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }


    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * When offline, the payment is stored locally with whatever sync flag it already carries, and
     * null is returned when it could not be stored. When
     * online, a non-empty response replaces the item with the server's copy, which is marked
     * synced and saved. An empty response returns the original item and stores nothing locally.
     */
    public Payment createPayment(Payment item)
    {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return saveLocal(item);
        }


        // The token is placed in the query string, so the URL depends on getAccess_token returning
        // the current value at the moment of the call.
        String serverUrl = ConfigUtil.REST_SERVICE_URI + "/api/payments?access_token="+ this.tokenInfo.getAccess_token();
        // Gson uses the same date pattern that saveLocal writes and getLocal parses, so a date
        // keeps one text form from the server through to the local row.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = ConfigUtil.makeRequestWithJSONData(serverUrl, gson.toJson(item), HTTPMethod.POST);

        if (!TextUtils.isEmpty(json)) {
            // The server's copy replaces the caller's object, so its id, which may differ from any
            // local id, decides whether saveLocal updates an existing row or inserts a new one.
            item = gson.fromJson(json, Payment.class);
            item.setSync(true);
            // The result of saveLocal is not checked here, so the server copy is returned even
            // when the local write returned null.
            saveLocal(item);
        }

        return item;
    }

    /**
     * Posts the payment exactly as createPayment does but never touches the local table or the
     * sync flag. It returns the parsed server copy, or the original item when the response is
     * empty.
     */
    public Payment createPaymentServer(Payment item)
    {
        String serverUrl = ConfigUtil.REST_SERVICE_URI + "/api/payments?access_token="+ this.tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = ConfigUtil.makeRequestWithJSONData(serverUrl, gson.toJson(item), HTTPMethod.POST);

        if (!TextUtils.isEmpty(json)) {
            item = gson.fromJson(json, Payment.class);
        }

        return item;
    }

    /**
     * Writes one payment. With an id it updates the row with that id, inserting it with that id when
     * no such row exists; without one it inserts and
     * writes the new row id back into the payment. Returns the payment, or null when no row was
     * written (an exception, which is logged, or a failed insert).
     */
    public Payment saveLocal(Payment payment) {
        // The database is opened outside the try block, so a failure to open it propagates to the
        // caller instead of producing the null return described above.
        SQLiteDatabase database = this.getWritableDatabase();

        Log.d("ACMEPOS: PaymentModel", "saveLocal data =" + payment.toString());
        try {
            ContentValues data = new ContentValues();
            if (payment.getId() != null) {
                data.put(COLUMN_ID, payment.getId());
            }

            // A missing creator or date is stored as an empty string instead of null, because the
            // readers call length() on the date columns and would fail on a null value.
            data.put(COLUMN_CREATE_BY, payment.getCreatedBy()!=null?payment.getCreatedBy():"");
            if (payment.getCreatedDate() != null) {
                data.put(COLUMN_CREATE_DATE, DateUtil.formatDate(payment.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                data.put(COLUMN_CREATE_DATE, "");
            }

            data.put(COLUMN_LAST_MODIFIED_BY, payment.getLastModifiedBy()!=null?payment.getLastModifiedBy():"");
            if (payment.getLastModifiedDate() != null) {
                data.put(COLUMN_LAST_MODIFIED_DATE, DateUtil.formatDate(payment.getLastModifiedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                data.put(COLUMN_LAST_MODIFIED_DATE, "");
            }

            // Amounts and foreign ids are written as they come from the payment, so a null id here
            // is stored as SQL null, which the readers test with isNull before setting the field.
            data.put(COLUMN_DISCOUNT, payment.getDiscount());
            data.put(COLUMN_TOTAL, payment.getTotal());
            data.put(COLUMN_PAY_AMOUNT, payment.getPayAmount());
            data.put(COLUMN_PERCENT, payment.getPercent());
            data.put(COLUMN_BILL_ID, payment.getBillId());
            data.put(COLUMN_CUSTOMER_ID, payment.getCustomerId());
            data.put(COLUMN_PROMO_ID, payment.getPromotionId());
            data.put(COLUMN_GIFTCARD_ID, payment.getGiftcardId());
            data.put(COLUMN_GIFTCARD_BILL_ID, payment.getGiftcardBillId());
            data.put(COLUMN_PROMO_CODE, payment.getPromotionCode());
            data.put(COLUMN_GIFT_CODE, payment.getGiftCode());
            data.put(COLUMN_CHECKING_NUMBER, payment.getCheckingNumber());
            // Status and type must be non-null. A null here throws inside the try, so the payment
            // is not saved and null is returned.
            data.put(COLUMN_STATUS, payment.getStatus().name());
            data.put(COLUMN_TYPE, payment.getType().name());

            // The flag is stored as 1 or 0, and the readers treat only 1 as synced.
            data.put(COLUMN_SYNC, payment.getSync() ? 1 : 0);

            if (payment.getId() != null) {
                // update returns the number of rows it changed, so 0 means no row has this id yet.
                // For example, a payment with id 42 and no row 42 falls through to insert, and
                // because the values include the id, the new row also gets id 42.
                if (database.update(TABLE_NAME, data, COLUMN_ID + "=" + payment.getId(), null) == 0) {
                    if (database.insert(TABLE_NAME, null, data) == -1) {
                        return null;
                    }
                }
            } else {
                // When the values carry no id, SQLite assigns one to the INTEGER PRIMARY KEY
                // column, and insert returns that id. So if the largest id is 10, nextId becomes
                // 11 and is written back into the payment.
                long nextId = database.insert(TABLE_NAME, null, data);
                Log.v("ACMEPOS: PaymentModel", "saveLocal ID =:" + nextId);
                if (nextId == -1) {
                    return null;
                }
                payment.setId(nextId);
            }

        } catch (Exception e) {
            Log.e("ACMEPOS: PaymentModel", "SaveLocal ERROR :" + e.getMessage());
            return null;
        }
        return payment;
    }

    /**
     * Returns every payment for the bill whose sync flag matches isSync, or an empty list when
     * none match. A null or false isSync selects unsynced rows, and a null billId yields "bill_id
     * = null", which matches no row.
     */
    public List<Payment> getLocal(Long billId, Boolean isSync) {
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_SYNC + " = " + (isSync == Boolean.TRUE ? 1 : 0) + " AND " + COLUMN_BILL_ID + " = " + billId;

        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        List<Payment> paymentList = new ArrayList<Payment>();

        // Checking the count before moveToFirst means an empty result skips the loop and returns
        // the empty list after the cursor is closed.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    Payment payment = new Payment();
                    payment.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    payment.setCreatedBy(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_BY)));

                    // An empty string, which saveLocal writes for a missing date, leaves the date
                    // unset instead of being parsed.
                    if (cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)).length() > 0) {
                        payment.setCreatedDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }

                    payment.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_BY)));

                    if (cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)).length() > 0) {
                        payment.setLastModifiedDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }

                    payment.setDiscount(cursor.getDouble(cursor.getColumnIndex(COLUMN_DISCOUNT)));
                    payment.setTotal(cursor.getDouble(cursor.getColumnIndex(COLUMN_TOTAL)));
                    payment.setPayAmount(cursor.getDouble(cursor.getColumnIndex(COLUMN_PAY_AMOUNT)));
                    payment.setPercent(cursor.getDouble(cursor.getColumnIndex(COLUMN_PERCENT)));

                    // Each nullable id and code is read only when the column is not null, so a
                    // missing value leaves the payment's field at its default instead of turning a
                    // stored null into 0.
                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_BILL_ID))) {
                        payment.setBillId(cursor.getLong(cursor.getColumnIndex(COLUMN_BILL_ID)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_CUSTOMER_ID))) {
                        payment.setCustomerId(cursor.getLong(cursor.getColumnIndex(COLUMN_CUSTOMER_ID)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_PROMO_ID))) {
                        payment.setPromotionId(cursor.getLong(cursor.getColumnIndex(COLUMN_PROMO_ID)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_GIFTCARD_ID))) {
                        payment.setGiftcardId(cursor.getLong(cursor.getColumnIndex(COLUMN_GIFTCARD_ID)));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_GIFTCARD_BILL_ID))) {
                        payment.setGiftcardBillId(cursor.getLong(cursor.getColumnIndex(COLUMN_GIFTCARD_BILL_ID)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_PROMO_CODE))) {
                        payment.setPromotionCode(cursor.getString(cursor.getColumnIndex(COLUMN_PROMO_CODE)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_GIFT_CODE))) {
                        payment.setGiftCode(cursor.getString(cursor.getColumnIndex(COLUMN_GIFT_CODE)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_CHECKING_NUMBER))) {
                        payment.setCheckingNumber(cursor.getString(cursor.getColumnIndex(COLUMN_CHECKING_NUMBER)));
                    }

                    // valueOf needs the stored text to be exactly a constant name, as saveLocal
                    // writes with name(); any other text throws IllegalArgumentException, which
                    // this method does not catch.
                    payment.setStatus(PaymentStatus.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_STATUS))));
                    payment.setType(PaymentType.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE))));

                    // Any stored value other than 1 reads back as not synced.
                    payment.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1);
                    paymentList.add(payment);
                } while (cursor.moveToNext());
            }
        }
        // The cursor is closed on both the empty path and the full path before the list is
        // returned.
        cursor.close();
        return paymentList;
    }

    /**
     * Uses the same row-to-payment mapping as getLocal but filters on the gift card bill id, so a
     * column added to or removed from the table must be handled in both methods. A null
     * giftcardBillId matches no row, and a null or false isSync selects unsynced rows.
     */
    public List<Payment> getLocalByGiftcardBillId(Long giftcardBillId, Boolean isSync) {
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_SYNC + " = " + (isSync == Boolean.TRUE ? 1 : 0) + " AND " + COLUMN_GIFTCARD_BILL_ID + " = " + giftcardBillId;
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        List<Payment> paymentList = new ArrayList<Payment>();

        // As in getLocal, an empty result skips the mapping loop and returns an empty list.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    Payment payment = new Payment();
                    payment.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    payment.setCreatedBy(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_BY)));

                    // An empty date string marks a missing date, so the date is left unset rather
                    // than parsed.
                    if (cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)).length() > 0) {
                        payment.setCreatedDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }

                    payment.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_BY)));

                    if (cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)).length() > 0) {
                        payment.setLastModifiedDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }

                    payment.setDiscount(cursor.getDouble(cursor.getColumnIndex(COLUMN_DISCOUNT)));
                    payment.setTotal(cursor.getDouble(cursor.getColumnIndex(COLUMN_TOTAL)));
                    payment.setPayAmount(cursor.getDouble(cursor.getColumnIndex(COLUMN_PAY_AMOUNT)));
                    payment.setPercent(cursor.getDouble(cursor.getColumnIndex(COLUMN_PERCENT)));

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_BILL_ID))) {
                        payment.setBillId(cursor.getLong(cursor.getColumnIndex(COLUMN_BILL_ID)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_CUSTOMER_ID))) {
                        payment.setCustomerId(cursor.getLong(cursor.getColumnIndex(COLUMN_CUSTOMER_ID)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_PROMO_ID))) {
                        payment.setPromotionId(cursor.getLong(cursor.getColumnIndex(COLUMN_PROMO_ID)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_GIFTCARD_ID))) {
                        payment.setGiftcardId(cursor.getLong(cursor.getColumnIndex(COLUMN_GIFTCARD_ID)));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_GIFTCARD_BILL_ID))) {
                        payment.setGiftcardBillId(cursor.getLong(cursor.getColumnIndex(COLUMN_GIFTCARD_BILL_ID)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_PROMO_CODE))) {
                        payment.setPromotionCode(cursor.getString(cursor.getColumnIndex(COLUMN_PROMO_CODE)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_GIFT_CODE))) {
                        payment.setGiftCode(cursor.getString(cursor.getColumnIndex(COLUMN_GIFT_CODE)));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(COLUMN_CHECKING_NUMBER))) {
                        payment.setCheckingNumber(cursor.getString(cursor.getColumnIndex(COLUMN_CHECKING_NUMBER)));
                    }

                    // These conversions throw for any stored name that is not a constant of the
                    // enum, just as in getLocal.
                    payment.setStatus(PaymentStatus.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_STATUS))));
                    payment.setType(PaymentType.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE))));
                    payment.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1);
                    paymentList.add(payment);
                } while (cursor.moveToNext());
            }
        }
        // The cursor is released before returning, whether or not any rows were read.
        cursor.close();
        return paymentList;
    }

    /**
     * Deletes every row but keeps the table and its schema; new inserts without an id then receive
     * ids from SQLite as usual.
     */
    public void truncateTable() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause makes delete remove all rows of the table.
        db.delete(this.TABLE_NAME, null, null);
    }

}
