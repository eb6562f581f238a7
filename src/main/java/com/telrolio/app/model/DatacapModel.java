/*
 * Keeps card-payment transaction records in a local SQLite table and exchanges transaction and
 * settlement data with a REST backend as JSON. The transaction save paths check a global online
 * flag. When offline, the record is written locally with its sync flag cleared. When online, it is
 * posted and the server's id is copied back onto it. Unsynced rows are read back with
 * getLocalTrans and can be sent with pushToServer, whose callback rewrites the same row as synced.
 * Every remote call puts the access token from tokenInfo into its URL, so setTokenInfo must run
 * before any of them.
 */
package com.telrolio.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.datasync.HttpRequestQueue;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.HTTPMethod;
import com.telrolio.app.util.LocalDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SQLiteOpenHelper for database "LLDTEKDB" at schema version 1, owning a single table. The
 * column-name fields below are concatenated straight into SQL strings, so renaming one changes
 * both the schema and every query that uses it.
 */
public class DatacapModel extends SQLiteOpenHelper {
    /**
     * Also spliced into the sqlite_master lookup in isTableExists, so that check follows any
     * rename.
     */
    private String TABLE_NAME = "datacap_transaction";
    private String COLUMN_ID = "id";
    private String COLUMN_BILL_NO = "bill_no";
    private String COLUMN_GIFTCARD_BILL_NO = "giftcard_bill_no";
    private String COLUMN_SALON_ID = "salon_id";
    private String COLUMN_CLIENT_ID = "client_id";
    private String COLUMN_SUFFIX_INDEX = "suffix_index";
    private String COLUMN_REFNO = "ref_no";
    private String COLUMN_TRAN_CODE = "tran_code";
    private String COLUMN_INVOICE_NO = "invoice_no";
    private String COLUMN_AUTH_CODE = "auth_code";
    private String COLUMN_MERCHANT_ID = "merchant_id";
    private String COLUMN_TERMINAL_ID = "terminal_id";
    private String COLUMN_CMD_STATUS = "cmd_status";
    private String COLUMN_TEXT_RESPONSE = "text_response";
    private String COLUMN_ACCT_NO = "acct_no";
    private String COLUMN_ACCT_TYPE = "acct_type";
    private String COLUMN_CARD_TYPE = "card_type";
    private String COLUMN_GRATUITY = "gratuity";
    private String COLUMN_PURCHASE = "purchase";
    private String COLUMN_AUTHORIZE = "authorize";
    private String COLUMN_DATE = "date";
    private String COLUMN_TIME = "time";
    /**
     * Stored as 1 when the server holds the record and 0 when it still has to be pushed;
     * getLocalTrans filters on this value.
     */
    private String COLUMN_SYNC = "is_sync";
    /**
     * Stored as 1 or 0 and read back as true only for exactly 1.
     */
    private String COLUMN_VOID_BEFORE = "void_before";
    private String COLUMN_REMARKS = "remarks";
    private String COLUMN_UUID = "uuid";
    private String COLUMN_SEQUENCE = "sequence";

    /**
     * Kept only to hand to the shared HTTP request queue in pushToServer.
     */
    private Context context;
    /**
     * Null until setTokenInfo is called; every remote method reads getAccess_token() from it, so
     * calling one earlier throws a NullPointerException.
     */
    private AuthTokenInfo tokenInfo;

    public DatacapModel(Context context) {
        // Raising this version number makes Android call onUpgrade, which drops the table, so any
        // unsynced local rows are lost.
        super(context, "LLDTEKDB", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("POSAPP", "DatacapModel->onCreate");
        // Dropping first lets onUpgrade reuse this method even when the table already exists.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // The id column is INTEGER PRIMARY KEY, so SQLite assigns it on insert when no id is
        // given. The created_by, created_date, last_modified_by and last_modified_date columns are
        // never written by saveLocal.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                "created_by"+" TEXT," +
                "created_date"+" TEXT," +
                "last_modified_by"+" TEXT," +
                "last_modified_date"+" TEXT," +
                COLUMN_BILL_NO + " TEXT," +
                COLUMN_GIFTCARD_BILL_NO + " TEXT," +
                COLUMN_SALON_ID + " INTEGER," +
                COLUMN_SUFFIX_INDEX + " TEXT," +
                COLUMN_CLIENT_ID + " TEXT," +
                COLUMN_SEQUENCE + " TEXT," +
                COLUMN_REFNO + " TEXT," +
                COLUMN_TRAN_CODE + " TEXT," +
                COLUMN_INVOICE_NO + " TEXT," +
                COLUMN_AUTH_CODE + " TEXT," +
                COLUMN_MERCHANT_ID + " TEXT," +
                COLUMN_TERMINAL_ID + " TEXT," +
                COLUMN_CMD_STATUS + " TEXT," +
                COLUMN_TEXT_RESPONSE + " TEXT," +
                COLUMN_ACCT_NO + " TEXT," +
                COLUMN_ACCT_TYPE + " TEXT," +
                COLUMN_CARD_TYPE + " TEXT," +
                COLUMN_GRATUITY + " REAL," +
                COLUMN_PURCHASE + " REAL," +
                COLUMN_AUTHORIZE + " REAL," +
                COLUMN_DATE + " TEXT," +
                COLUMN_TIME + " TEXT," +
                COLUMN_REMARKS + " TEXT," +
                COLUMN_UUID + " TEXT," +
                COLUMN_VOID_BEFORE + " INTEGER," +
                COLUMN_SYNC + " INTEGER" + ")";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // No migration happens: whatever the old and new versions are, the table is rebuilt empty.
        this.onCreate(db);
    }

    public boolean isTableExists() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts rows in sqlite_master whose table name matches, so the result is true as soon as
        // one matching entry exists.
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'";
        Cursor cursor = db.rawQuery(query, null);
        final boolean result = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }


    /**
     * Upserts by id. A null id inserts a new row and writes the generated key back onto the DTO,
     * so a later save of the same object updates instead of duplicating. A non-null id updates
     * that row only; if no such row exists nothing is written. Any exception is logged and
     * swallowed, so callers get no failure signal.
     */
    private void saveLocal(DataCapTransactionDTO trans) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("POSAPP: DatacapModel", "saveLocal data =" + trans.toString());
        try {
            ContentValues values = new ContentValues();
            if (trans.getId() != null) {
                values.put(COLUMN_ID, trans.getId());
            }

            values.put(COLUMN_BILL_NO, trans.getBillNo());
            values.put(COLUMN_SALON_ID, trans.getSalonId());
            values.put(COLUMN_SUFFIX_INDEX, trans.getSuffixIndex());
            values.put(COLUMN_CLIENT_ID, trans.getClientId());
            values.put(COLUMN_GIFTCARD_BILL_NO, trans.getGiftcardBillNo());
            values.put(COLUMN_REFNO, trans.getRefNo());
            values.put(COLUMN_TRAN_CODE, trans.getTranCode());
            values.put(COLUMN_INVOICE_NO, trans.getInvoiceNo());
            values.put(COLUMN_AUTH_CODE, trans.getAuthCode());
            values.put(COLUMN_MERCHANT_ID, trans.getMerchantID());
            values.put(COLUMN_TERMINAL_ID, trans.getTerminalID());
            values.put(COLUMN_CMD_STATUS, trans.getCmdStatus());
            values.put(COLUMN_TEXT_RESPONSE, trans.getTextResponse());
            values.put(COLUMN_ACCT_NO, trans.getAcctNo());
            values.put(COLUMN_ACCT_TYPE, trans.getAcctType());
            values.put(COLUMN_CARD_TYPE, trans.getCardType());
            values.put(COLUMN_GRATUITY, trans.getGratuity());
            values.put(COLUMN_PURCHASE, trans.getPurchase());
            values.put(COLUMN_AUTHORIZE, trans.getAuthorize());
            values.put(COLUMN_DATE, trans.getDate());
            values.put(COLUMN_TIME, trans.getTime());
            values.put(COLUMN_REMARKS, trans.getRemarks());
            values.put(COLUMN_UUID, trans.getUuid());
            values.put(COLUMN_SEQUENCE, trans.getSequenceNo());
            // Booleans are stored as 1 or 0 because getLocalTrans converts them back by comparing
            // with 1.
            values.put(COLUMN_VOID_BEFORE, trans.getVoidBefore() ? 1 : 0);
            values.put(COLUMN_SYNC, trans.getSync() ? 1 : 0);
            if (trans.getId() != null) {
                // The id is a number concatenated into the WHERE clause, so at most the one row
                // with that primary key changes.
                db.update(TABLE_NAME, values, COLUMN_ID + "=" + trans.getId(), null);
            } else {
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
                // is stored on the DTO in either case.
                long id = db.insert(TABLE_NAME, null, values);
                Log.v("POSAPP: DatacapModel", "saveLocal ID =:" + id);
                trans.setId(id);
            }
        } catch (Exception e) {
            Log.e("POSAPP: DatacapModel", "SaveLocal ERROR :" + e.getMessage());
        }
    }

    /**
     * Selects rows whose sync flag matches the argument. Only a reference equal to Boolean.TRUE
     * maps to 1; false and null both select unsynced rows. The method returns a new list, empty
     * when nothing matches.
     */
    public List<DataCapTransactionDTO> getLocalTrans(Boolean sync) {
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_SYNC + " = " + (sync == Boolean.TRUE ? 1 : 0);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<DataCapTransactionDTO> trans = new ArrayList<DataCapTransactionDTO>();
        // looping through all rows and adding to list
        int index = 0;
        // Both checks guard the do-while so that an empty result never reads a row.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                DataCapTransactionDTO tran = new DataCapTransactionDTO();
                tran.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                tran.setBillNo(cursor.getString(cursor.getColumnIndex(COLUMN_BILL_NO)));
                tran.setGiftcardBillNo(cursor.getString(cursor.getColumnIndex(COLUMN_GIFTCARD_BILL_NO)));
                tran.setSalonId(cursor.getLong(cursor.getColumnIndex(COLUMN_SALON_ID)));
                tran.setSuffixIndex(cursor.getString(cursor.getColumnIndex(COLUMN_SUFFIX_INDEX)));
                tran.setClientId(cursor.getString(cursor.getColumnIndex(COLUMN_CLIENT_ID)));
                tran.setGratuity(cursor.getDouble(cursor.getColumnIndex(COLUMN_GRATUITY)));
                tran.setPurchase(cursor.getDouble(cursor.getColumnIndex(COLUMN_PURCHASE)));
                tran.setAuthorize(cursor.getDouble(cursor.getColumnIndex(COLUMN_AUTHORIZE)));
                tran.setRefNo(cursor.getString(cursor.getColumnIndex(COLUMN_REFNO)));
                tran.setTranCode(cursor.getString(cursor.getColumnIndex(COLUMN_TRAN_CODE)));
                tran.setInvoiceNo(cursor.getString(cursor.getColumnIndex(COLUMN_INVOICE_NO)));
                tran.setAuthCode(cursor.getString(cursor.getColumnIndex(COLUMN_AUTH_CODE)));
                tran.setMerchantID(cursor.getString(cursor.getColumnIndex(COLUMN_MERCHANT_ID)));
                tran.setTerminalID(cursor.getString(cursor.getColumnIndex(COLUMN_TERMINAL_ID)));
                tran.setCmdStatus(cursor.getString(cursor.getColumnIndex(COLUMN_CMD_STATUS)));
                tran.setTextResponse(cursor.getString(cursor.getColumnIndex(COLUMN_TEXT_RESPONSE)));
                tran.setAcctNo(cursor.getString(cursor.getColumnIndex(COLUMN_ACCT_NO)));
                tran.setAcctType(cursor.getString(cursor.getColumnIndex(COLUMN_ACCT_TYPE)));
                tran.setCardType(cursor.getString(cursor.getColumnIndex(COLUMN_CARD_TYPE)));
                tran.setDate(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)));
                tran.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_TIME)));
                tran.setRemarks(cursor.getString(cursor.getColumnIndex(COLUMN_REMARKS)));
                tran.setUuid(cursor.getString(cursor.getColumnIndex(COLUMN_UUID)));
                tran.setSequenceNo(cursor.getString(cursor.getColumnIndex(COLUMN_SEQUENCE)));
                tran.setVoidBefore(cursor.getInt(cursor.getColumnIndex(COLUMN_VOID_BEFORE)) == 1 ? true : false);
                tran.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1 ? true : false);
                // The index is a 1-based position within this result, not a stored column: three
                // matching rows get 1, 2 and 3, and the numbering restarts on every call.
                index++;
                tran.setIndex(index);
                trans.add(tran);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed; the database handle stays with the helper for reuse.
        cursor.close();
        return trans;
    }

    /**
     * Captures the generic List<PaymentBillDTO> type that Gson needs to build typed list elements
     * in getPaymentQueues; a plain List.class would not carry the element type.
     */
    private Type typeListDataCapTransaction = new TypeToken<List<PaymentBillDTO>>() {
    }.getType();

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo authTokenInfo) {
        this.tokenInfo = authTokenInfo;
    }

    /**
     * Clears the id first so the local fallback always inserts a new row rather than overwriting
     * one. When offline, the record is stored unsynced and returns immediately. When online, it is
     * posted, and on a parsed reply only the server id is copied onto the caller's object; nothing
     * is written locally on that path.
     */
    public void saveDataCapRequest(DataCapTransactionDTO datacapTrans, long posId) {
        datacapTrans.setId(null);
        if (ConfigUtil.NETWORK_STATUS_ONLINE == false) {
            datacapTrans.setSync(false);
            saveLocal(datacapTrans);
            return;
        }
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/saverequest/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        String data = null;
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        data = gson.toJson(datacapTrans);
        String responseStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST);
        DataCapTransactionDTO tran = gson.fromJson(responseStr, DataCapTransactionDTO.class);
        // Gson returns null for a null or empty reply, which sends the record to the local table
        // instead. Here the sync flag is left as the caller set it and is not forced to false.
        if (tran == null) {
            saveLocal(datacapTrans);
            return;
        } else {
            datacapTrans.setId(tran.getId());
        }
    }

    /**
     * Posts to the same saverequest endpoint as saveDataCapRequest but keeps the caller's id and
     * ignores the parsed reply. When offline it does nothing at all, not even a local save.
     */
    public void updateDataCapRequest(DataCapTransactionDTO datacapTrans, long posId) {
        if (ConfigUtil.NETWORK_STATUS_ONLINE == false) {
            return;
        }
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/saverequest/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        String data = null;
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        data = gson.toJson(datacapTrans);
        String responseStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST);
        DataCapTransactionDTO tran = gson.fromJson(responseStr, DataCapTransactionDTO.class);
    }

    /**
     * Same offline path as saveDataCapRequest, returning the caller's object after storing it
     * locally. When online, it posts to sendrequest with 30000 passed as the extra argument and
     * returns the server's parsed copy, which is null on an empty reply. Nothing is saved locally
     * on that path.
     */
    public DataCapTransactionDTO sendDataCapRequest(DataCapTransactionDTO datacapTrans, long posId) {
        datacapTrans.setId(null);
        if (ConfigUtil.NETWORK_STATUS_ONLINE == false) {
            datacapTrans.setSync(false);
            saveLocal(datacapTrans);
            return datacapTrans;
        }
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/sendrequest/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        String data = null;
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        data = gson.toJson(datacapTrans);
        String responseStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST, 30000);
        return gson.fromJson(responseStr, DataCapTransactionDTO.class);
    }

    /**
     * Has no online check and no local fallback. The reply is parsed and then dropped, so a
     * malformed JSON reply still throws JsonSyntaxException to the caller.
     */
    public void notifyBatchSummary(DataCapSettlementDTO settlementDTO, long posId) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/notifyBatchSummary/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        String data = gson.toJson(settlementDTO);
        String responseStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST);
        DataCapSettlementDTO obj = gson.fromJson(responseStr, DataCapSettlementDTO.class);
    }

    public void notifyBatchSettlement(DataCapSettlementDTO settlementDTO, long posId) {
        // A missing or empty status is sent as CmdStatus.Success, so an unset status counts as a
        // successful settlement.
        if (settlementDTO.getCmdStatus() == null || "".equals(settlementDTO.getCmdStatus())) {
            settlementDTO.setCmdStatus(CmdStatus.Success.toString());
        }
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/notifyBatchSettlement/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        String data = gson.toJson(settlementDTO);
        String responseStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST, 30000);
        DataCapSettlementDTO obj = gson.fromJson(responseStr, DataCapSettlementDTO.class);
    }

    /**
     * Has the same shape as notifyBatchSettlement but posts to a separate endpoint and applies no
     * default status.
     */
    public void notifyInvidualSettlement(DataCapSettlementDTO settlementDTO, long posId) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/notifyInvidualSettlement/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        String data = gson.toJson(settlementDTO);
        String responseStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST, 30000);
        DataCapSettlementDTO obj = gson.fromJson(responseStr, DataCapSettlementDTO.class);
    }

    /**
     * Uses a GET with the POS and batch ids as path segments. It returns null when the reply is
     * empty.
     */
    public DataCapSettlementDTO getBatchSummary(long posId, long batchId) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/batchsummary/" + posId + "/" + batchId + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        String responseStr = ConfigUtil.makeGETRequest(url);
        return gson.fromJson(responseStr, DataCapSettlementDTO.class);
    }

    /**
     * Sends a search range running from the given date to DateUtil.getEndDate(date) and returns
     * the parsed settlement report.
     */
    public DataCapSettlementDTO getHistory(Long posId, Date date) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/report/settlement/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        String data = null;
        ReportSearchDTO reportSearchDTO = new ReportSearchDTO();
        reportSearchDTO.setPosId(posId);
        reportSearchDTO.setFromDate(date);
        reportSearchDTO.setToDate(DateUtil.getEndDate(date));
        data = gson.toJson(reportSearchDTO);
        String responseStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST);
        return gson.fromJson(responseStr, DataCapSettlementDTO.class);
    }

    /**
     * Posts an empty body. A reply that is not valid JSON yields an empty DTO instead of an
     * exception, but an empty reply still returns null, because Gson returns null there without
     * throwing.
     */
    public DataCapSettlementDTO settlement(long posId, long batchId) {

        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/settlement/" + posId + "/" + batchId + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        String responseStr = ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.POST, 30000);

        // This first instance is always replaced, either by the parsed result or by the one built
        // in the catch.
        DataCapSettlementDTO settlement = new DataCapSettlementDTO();
        try {
            settlement = gson.fromJson(responseStr, DataCapSettlementDTO.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            settlement = new DataCapSettlementDTO();
        }
        return settlement;
    }

    /**
     * Sends the record asynchronously through Volley and returns before any reply arrives. The URL
     * path carries the record's salon id, and the id argument is the local row id that the success
     * callback rewrites. It throws JSONException if the Gson output cannot be parsed by
     * JSONObject.
     */
    public void pushToServer(final DataCapTransactionDTO obj, final long id) throws JSONException {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/saverequest/" + obj.getSalonId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        final String data = gson.toJson(obj);

        // Parsed once here and serialized again in getBody; the raw string is also kept for the
        // error log.
        JSONObject jsonRequest = new JSONObject(data);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Gson gson1 = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                            .create();
                    // The server's copy, when it sends one, replaces the local fields. Setting id to the local row id
                    // makes saveLocal update that row rather than insert a new one, and marks it
                    // synced.
                    DataCapTransactionDTO obj1 = gson1.fromJson(response, DataCapTransactionDTO.class);
                    // An empty reply leaves obj1 null, so the original record is saved instead,
                    // and the row is still marked synced.
                    if (obj1 == null) {
                        obj1 = obj;
                    }
                    obj1.setSync(true);
                    obj1.setId(id);
                    LocalDatabase.getInstance().getDatacapModel().saveLocal(obj1);
                    Log.v("POSAPP", "DatacapModel=>pushToServer=>onResponse data =" + response);
                }, error -> {
            // Failures are only logged: the row keeps is_sync 0, so it stays in
            // getLocalTrans(false) results and can be pushed again.
            Log.e("POSAPP", "DatacapModel onErrorResponse=" + error.getMessage() + " data:" + data);
        }
        ) {

            @Override
            public byte[] getBody() {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                return jsonRequest.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                // This override makes the body go out as JSON instead of StringRequest's
                // form-encoded default.
                return "application/json";
            }
        };

        // The shared queue is given this helper's context before the request is added to it.
        HttpRequestQueue.getInstance().setContext(this.context);
        HttpRequestQueue.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Returns false only when offline. When online it returns true whatever the server replies,
     * because the reply string is never examined.
     */
    public Boolean requestRemoteVoidOrCancel(DataCapTransactionDTO datacapTrans, long posId) {
        if (ConfigUtil.NETWORK_STATUS_ONLINE == false) {
            return false;
        }
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/remote/voidcancel/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        String data = null;
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        data = gson.toJson(datacapTrans);
        String responseStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST);
        return true;
    }

    /**
     * Posts the whole Bill rather than a transaction. It does nothing offline and ignores the
     * parsed reply, though malformed JSON would still throw.
     */
    public void requestAdjust(Bill bill, long posId) {
        if (ConfigUtil.NETWORK_STATUS_ONLINE == false) {
            return;
        }
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/remote/adjust/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        String data = null;
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        data = gson.toJson(bill);

        String responseStr = ConfigUtil.makeRequestWithJSONData(url, data, HTTPMethod.POST);

        DataCapTransactionDTO obj = gson.fromJson(responseStr, DataCapTransactionDTO.class);
    }

    /**
     * A null or empty reply gives an empty list instead of the null Gson would return, so callers
     * can iterate without checking.
     */
    public List<PaymentBillDTO> getPaymentQueues(long posId) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/datacap/bankcard/paymentqueue/" + posId + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        String responseStr = ConfigUtil.makeGETRequest(url);
        if (TextUtils.isEmpty(responseStr)) {
            return new ArrayList<>();
        }

        return gson.fromJson(responseStr, typeListDataCapTransaction);
    }

}
