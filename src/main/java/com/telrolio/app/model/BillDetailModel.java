/*
 * Keeps bill-detail rows in a local SQLite table and, when the app is online, sends new ones to
 * the REST service first. createBillDetail either saves the object locally with its current sync
 * flag (offline), or POSTs it with the access token from tokenInfo and saves the server's reply
 * marked as synced, so setTokenInfo must run before any online call. Each row holds a few
 * queryable columns plus full_attr, the whole object as Gson JSON; getLocalBillDetails rebuilds
 * objects from that JSON and then overwrites the fields that have columns. The helper opens
 * database "LLDTEKDB" at version 1, and a version change drops the table with all its rows.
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
import com.telrolio.app.util.HTTPMethod;

import java.util.ArrayList;
import java.util.List;

public class BillDetailModel extends SQLiteOpenHelper{
    /**
     * Column names live in instance fields used by both the CREATE statement and the queries;
     * renaming one changes the SQL, while a table already on a device keeps the old column until
     * it is recreated.
     */
    private String TABLE_NAME = "bill_detail";
    private String COLUMN_ID = "id";
    private String COLUMN_SYNC = "is_sync";
    private String COLUMN_BILL_ID = "bill_id";
    private String COLUMN_CUSTOMER_ID = "customer_id";
    private String COLUMN_SERVICE_ID = "service_id";
    private String COLUMN_SERVICE_NAME = "service_name";
    private String COLUMN_SERVICE_PRICE = "service_price";
    private String COLUMN_SERVICE_DISCOUNT = "service_discount";
    private String COLUMN_ORIGIN_PRICE = "origin_price";
    private String COLUMN_COMBO_SERVICE_ID = "combo_service_id";
    private String COLUMN_NO_OF_TURN = "no_of_turn";
    private String COLUMN_TECH_ID = "tech_id";
    private String COLUMN_TECH_NAME = "tech_name";
    private String COLUMN_MAIN_TECH = "main_tech";
    private String COLUMN_FULL_ATTR = "full_attr";



    private List<BillDetail> billDetails = new ArrayList<>();


    /**
     * Provides the access token added to request URLs; createBillDetail (online) and
     * createBillDetailServer dereference it, so a null value throws there.
     */
    private AuthTokenInfo tokenInfo;

    public BillDetailModel(Context context) {
        // SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when this
        // version number is higher than the stored one.
        super(context, "LLDTEKDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("LLDTEK", "BillDetailModel onCreate");
        // Dropping first lets onUpgrade reuse onCreate and start from an empty table even when one
        // already exists.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // id is INTEGER PRIMARY KEY, so it aliases SQLite's rowid: an insert without an id gets
        // the next rowid, and an insert with an id already in use fails.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER" + " PRIMARY KEY," +
                "created_by TEXT,created_date NUMERIC,last_modified_by TEXT,last_modified_date NUMERIC,"+
                COLUMN_BILL_ID + " INTEGER," +
                COLUMN_CUSTOMER_ID + " INTEGER," +
                COLUMN_SERVICE_ID + " INTEGER," +
                COLUMN_SERVICE_NAME + " TEXT," +
                COLUMN_SERVICE_PRICE + " REAL," +
                COLUMN_SERVICE_DISCOUNT + " REAL," +
                COLUMN_ORIGIN_PRICE + " REAL," +
                COLUMN_NO_OF_TURN + " REAL," +
                COLUMN_COMBO_SERVICE_ID + " INTEGER," +
                COLUMN_TECH_ID + " INTEGER," +
                COLUMN_TECH_NAME + " TEXT," +
                COLUMN_MAIN_TECH + " INTEGER," +
                COLUMN_FULL_ATTR + " TEXT," +
                COLUMN_SYNC + " INTEGER" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Keeps no data: every row, synced or not, is dropped before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public List<BillDetail> getBillDetails() {
        return billDetails;
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }


    public BillDetail createBillDetail(BillDetail billDetailCreate) {
        // Offline path: nothing is sent, the object keeps its own isSync (false by default),
        // saveLocal assigns an id if it had none, and the same instance is returned.
        if(!ConfigUtil.NETWORK_STATUS_ONLINE) {
            saveLocal(billDetailCreate);
            return billDetailCreate;
        }

        // The token travels in the query string; a null tokenInfo throws here.
        String uriToGetBillDetailsWithAuth =
                ConfigUtil.REST_SERVICE_URI + "/api/bill-details?access_token="
                        + tokenInfo.getAccess_token();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

        String billDetailCreateJSONString = ConfigUtil.makeRequestWithJSONData(uriToGetBillDetailsWithAuth, gson.toJson(billDetailCreate),HTTPMethod.POST);

        // TextUtils.isEmpty is true for both null and "", so either reply skips the local save.
        if (!TextUtils.isEmpty(billDetailCreateJSONString)) {
            //get created DATA
            billDetailCreate = gson.fromJson(billDetailCreateJSONString, BillDetail.class);
            billDetailCreate.setSync(true);

            // With an id in the reply this updates the row stored under that id, or inserts one
            // with that id when none exists yet.
            saveLocal(billDetailCreate);
        }

        // With an empty reply, the caller's own object comes back unchanged and is not saved
        // locally.
        return billDetailCreate;
    }

    public BillDetail createBillDetailServer(BillDetail billDetailCreate) {

        // Reads tokenInfo, so it must be set; the object passed in is returned unchanged, and
        // nothing is sent or stored.
        String uriToGetBillDetailsWithAuth =
                ConfigUtil.REST_SERVICE_URI + "/api/bill-details?access_token="
                        + tokenInfo.getAccess_token();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

        String billDetailCreateJSONString = gson.toJson(billDetailCreate);

        return billDetailCreate;
    }

    public boolean isTableExists() {
        // Opening the database runs onCreate on a new file, so on first use this check already
        // finds the table.
        SQLiteDatabase mDatabase=this.getReadableDatabase();
        String tbName = TABLE_NAME;
        // sqlite_master is SQLite's catalog of schema objects; a count above zero means the table
        // is present.
        String sqlQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tbName + "'";
        Cursor cursor = mDatabase.rawQuery(sqlQuery, null);
        if(cursor!=null) {
            boolean exists = cursor.getCount()>0;
            cursor.close();
            return exists;
        }
        return false;
    }

    /**
     * A non-null id updates the row with that id, or inserts one with that id when no row has it.
     * A null id inserts and writes the new rowid back
     * into the object. Errors are logged and caught here, so the caller gets no signal that
     * nothing was written.
     */
    public void saveLocal(BillDetail billDetail) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("LLDTEK: BillDetail","saveLocal data =" + billDetail.toString());
        try {
            ContentValues values = new ContentValues();

            // With no id the column is left out, so SQLite assigns the rowid.
            if(billDetail.getId() != null) {
                values.put(COLUMN_ID, billDetail.getId());
            }

            values.put(COLUMN_BILL_ID, billDetail.getBillId());
            values.put(COLUMN_CUSTOMER_ID, billDetail.getCustomerId());
            values.put(COLUMN_SERVICE_ID, billDetail.getServiceId());
            values.put(COLUMN_SERVICE_NAME, billDetail.getServiceName());
            values.put(COLUMN_SERVICE_PRICE, billDetail.getServicePrice());
            values.put(COLUMN_SERVICE_DISCOUNT, billDetail.getServiceDiscount());
            values.put(COLUMN_ORIGIN_PRICE, billDetail.getOriginalPrice());
            values.put(COLUMN_COMBO_SERVICE_ID, billDetail.getComboServiceId());
            values.put(COLUMN_NO_OF_TURN, billDetail.getNumberOfTurn());
            values.put(COLUMN_TECH_ID, billDetail.getTechId());
            values.put(COLUMN_TECH_NAME, billDetail.getTechNick());
            // ContentValues binds a Boolean as 1 or 0, and a null mainTech is stored as NULL.
            values.put(COLUMN_MAIN_TECH, billDetail.getMainTech());

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            // full_attr carries every field, including discounts and promotion values that have no
            // column; on the insert path it is built before the new id exists, so its JSON id is
            // null and readers take the id from the column instead.
            String fullAttr = gson.toJson(billDetail);
            values.put(COLUMN_FULL_ATTR, fullAttr);

            // getSync() is unboxed here, so a null isSync throws, and the catch below logs it
            // without writing anything.
            values.put(COLUMN_SYNC, billDetail.getSync() ? 1 : 0);

            long newrowID;

            if (billDetail.getId() != null) {
                // update returns the number of rows changed; 0 means no row has this id, so the
                // same values, id included, are inserted.
                if (db.update(TABLE_NAME, values, COLUMN_ID + "=" + billDetail.getId(), null) == 0) {
                    db.insert(TABLE_NAME, null, values);
                }
            } else {
                // insert returns -1 when the row cannot be written, and that -1 then becomes the
                // object's id.
                newrowID = db.insert(TABLE_NAME, null, values);
                Log.v("LLDTEK: BillDetail", "saveLocal ID =:" + newrowID);
                //get the last inserted record id.
                billDetail.setId(newrowID);
            }

        } catch (Exception er) {
            Log.e("LLDTEK: BillDetail", "SaveLocal ERROR :" + er.getMessage());
        }
    }

    public List<BillDetail> getLocalBillDetails(Long billID, Boolean isSync) {
        // A null isSync counts as false and selects unsynced rows; a null billID yields "bill_id =
        // null", which matches no row in SQL, so the list comes back empty.
        String ALLQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_SYNC + " = " + (isSync == Boolean.TRUE ? 1 : 0) +" AND "  + COLUMN_BILL_ID + " = " + billID;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(ALLQuery, null);
        List<BillDetail> billDetails = new ArrayList<>();
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                    // fromJson returns null when full_attr is NULL, so an object with default
                    // values is built instead.
                    BillDetail billDetail = gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_FULL_ATTR)), BillDetail.class);
                    if(billDetail == null) {
                        billDetail = new BillDetail();
                    }

                    // Column values override the JSON for these fields, and SQL NULLs read back as
                    // 0, 0.0 or false, so a customer id never set comes back as 0 rather than
                    // null. Fields without a column, such as deduction or promotion, keep the
                    // values from full_attr.
                    billDetail.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    billDetail.setBillId(cursor.getLong(cursor.getColumnIndex(COLUMN_BILL_ID)));
                    billDetail.setCustomerId(cursor.getLong(cursor.getColumnIndex(COLUMN_CUSTOMER_ID)));
                    billDetail.setTechId(cursor.getLong(cursor.getColumnIndex(COLUMN_TECH_ID)));
                    billDetail.setTechNick(cursor.getString(cursor.getColumnIndex(COLUMN_TECH_NAME)));
                    billDetail.setMainTech(cursor.getInt(cursor.getColumnIndex(COLUMN_MAIN_TECH)) == 1 ? true : false);
                    billDetail.setServiceId(cursor.getLong(cursor.getColumnIndex(COLUMN_SERVICE_ID)));
                    billDetail.setServiceName(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE_NAME)));
                    billDetail.setServicePrice(cursor.getDouble(cursor.getColumnIndex(COLUMN_SERVICE_PRICE)));
                    // setServiceDiscount rounds the value again to two places as it is stored.
                    billDetail.setServiceDiscount(cursor.getDouble(cursor.getColumnIndex(COLUMN_SERVICE_DISCOUNT)));
                    billDetail.setOriginalPrice(cursor.getDouble(cursor.getColumnIndex(COLUMN_ORIGIN_PRICE)));
                    billDetail.setComboServiceId(cursor.getLong(cursor.getColumnIndex(COLUMN_COMBO_SERVICE_ID)));
                    billDetail.setNumberOfTurn(cursor.getDouble(cursor.getColumnIndex(COLUMN_NO_OF_TURN)));
                    billDetail.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1 ? true : false);

                    billDetails.add(billDetail);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return billDetails;

    }

    public void truncateTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row but keeps the table, unlike onUpgrade, which drops and recreates it.
        db.delete(TABLE_NAME, null, null);
    }


}
