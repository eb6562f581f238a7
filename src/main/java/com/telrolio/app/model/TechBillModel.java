/*
 * Keeps tech-bill records in a local SQLite table and reads or updates them through a REST
 * service. saveLocal flattens a TechBill into typed columns and also stores a full JSON copy in
 * data_full. getLocalTechBills reverses this: it parses that JSON first, overwrites fields from
 * the columns, and resolves the tech through the cache in LocalDatabase. The remote methods build
 * their URLs from ConfigUtil.REST_SERVICE_URI and the token in tokenInfo, so setTokenInfo must be
 * called before any of them. Stored dates use the same pattern string as the Gson instance.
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
import com.telrolio.app.util.LocalDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each instance opens the database file through SQLiteOpenHelper, so onCreate or onUpgrade runs on
 * the first getReadableDatabase or getWritableDatabase call.
 */
public class TechBillModel extends SQLiteOpenHelper {
    private String TABLE_NAME = "tech_bill";
    private String COLUMN_ID = "id";

    private String COLUMN_CREATE_BY = "created_by";
    private String COLUMN_CREATE_DATE = "created_date";

    private String COLUMN_LAST_MODIFIED_BY = "last_modified_by";
    private String COLUMN_LAST_MODIFIED_DATE = "last_modified_date";

    private String COLUMN_SYNC = "is_sync";

    private String COLUMN_DATA_FULL = "data_full";

    private String COLUMN_DEDUCTION = "deduction";
    private String COLUMN_DISCOUNT = "discount";
    private String COLUMN_DISCOUNT_CUST = "discount_cust";
    private String COLUMN_DISCOUNT_EXPENSE = "discount_expense";
    private String COLUMN_EARNING = "earning";
    private String COLUMN_MAIN_TECH = "main_tech";
    private String COLUMN_PAYMENT = "payment";
    private String COLUMN_PROMOTION = "promotion";
    private String COLUMN_PROMO_EXPENSE = "promo_expense";
    private String COLUMN_SUB_TOTAL = "sub_total";
    private String COLUMN_TIP = "tip";
    private String COLUMN_TIP_REDUCTION = "tip_reduction";
    private String COLUMN_TIP_CHECK_PAYOUT_RATIO = "tip_check_payout_ratio";
    private String COLUMN_CK_CA_RATIO = "ck_ca_ratio";
    private String COLUMN_PAY_AT_COUNTER = "pay_at_counter";
    private String COLUMN_TOTAL = "total";
    private String COLUMN_TECH_ID = "tech_id";
    private String COLUMN_BILL_ID = "bill_id";

    private AuthTokenInfo tokenInfo;
    /**
     * Gson needs this captured generic type to turn a JSON array into a typed List<TechBill> in
     * getTechBills.
     */
    private Type typeJsonList = new TypeToken<List<TechBill>>() {}.getType();
    /**
     * The pattern matches the one saveLocal and getLocalTechBills pass to DateUtil, so JSON dates
     * and column dates share one text form.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    public TechBillModel(Context context) {
        // Raising the version number from 1 makes SQLiteOpenHelper call onUpgrade on existing
        // installs.
        super(context, "LLDTEKDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("LLDTEK", "TechBillModel onCreate");
        // Dropping first lets onCreate replace a leftover table of the same name instead of
        // failing on CREATE TABLE.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // The date columns are declared NUMERIC but hold formatted text or an empty string.
        // main_tech is never written by saveLocal, so rows saved there keep it NULL.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_CREATE_BY + " TEXT,"
            + COLUMN_CREATE_DATE + " NUMERIC,"
            + COLUMN_LAST_MODIFIED_BY + " TEXT,"
            + COLUMN_LAST_MODIFIED_DATE + " NUMERIC,"
            + COLUMN_DEDUCTION + " REAL,"
            + COLUMN_DISCOUNT + " REAL,"
            + COLUMN_DISCOUNT_CUST + " REAL,"
            + COLUMN_EARNING + " REAL,"
            + COLUMN_MAIN_TECH + " INTEGER,"
            + COLUMN_PAYMENT + " REAL,"
            + COLUMN_PROMO_EXPENSE + " REAL,"
            + COLUMN_DISCOUNT_EXPENSE + " REAL,"
            + COLUMN_PROMOTION + " REAL,"
            + COLUMN_SUB_TOTAL + " REAL,"
            + COLUMN_TIP + " REAL,"
            + COLUMN_TIP_REDUCTION + " REAL,"
            + COLUMN_TIP_CHECK_PAYOUT_RATIO + " REAL,"
            + COLUMN_CK_CA_RATIO + " REAL,"
            + COLUMN_PAY_AT_COUNTER + " INTEGER,"
            + COLUMN_TOTAL + " REAL,"
            + COLUMN_DATA_FULL + " TEXT,"
            + COLUMN_BILL_ID + " INTEGER,"
            + COLUMN_TECH_ID + " INTEGER,"
            + COLUMN_SYNC + " INTEGER" + ")";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every local row is discarded on upgrade, including rows not yet synced.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean isTableExists() {
        // sqlite_master lists each table by name, so any returned row means the table exists.
        String TABLES_DB = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'";
        SQLiteDatabase mdb = this.getReadableDatabase();
        Cursor mCur = mdb.rawQuery(TABLES_DB, null);
        boolean exists = false;
        if (mCur != null) {
            if (mCur.getCount() > 0) {
                exists = true;
            }
            mCur.close();
        }
        return exists;
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * Updates the row when the model has an id, and otherwise inserts one and writes the new row
     * id back into the model. Exceptions are only logged, so a failed save does not reach the
     * caller.
     */
    public void saveLocal(TechBill model) {
        SQLiteDatabase db = getWritableDatabase();
        Log.d("LLDTEK: TechBillModel", "saveLocal data =" + model.toString());
        try {
            ContentValues values = new ContentValues();
            // Leaving the id out on insert lets SQLite assign the INTEGER PRIMARY KEY.
            if(model.getId() != null){
                values.put(COLUMN_ID, model.getId());
            }
            // Null strings are stored as "" so the readers in getLocalTechBills can call length()
            // on the date columns without a null check.
            values.put(COLUMN_CREATE_BY, model.getCreatedBy()!= null? model.getCreatedBy() : "");
            if(model.getCreatedDate() != null){
                values.put(COLUMN_CREATE_DATE, DateUtil.formatDate(model.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            }
            else{
                // An empty string marks a missing date; getLocalTechBills skips parsing when the
                // length is 0.
                values.put(COLUMN_CREATE_DATE, "");
            }
            values.put(COLUMN_LAST_MODIFIED_BY, model.getLastModifiedBy()!= null? model.getLastModifiedBy() : "");
            if(model.getLastModifiedDate() != null){
                values.put(COLUMN_LAST_MODIFIED_DATE, DateUtil.formatDate(model.getLastModifiedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            }
            else{
                values.put(COLUMN_LAST_MODIFIED_DATE, "");
            }
            values.put(COLUMN_DEDUCTION, model.getDeduction());
            values.put(COLUMN_EARNING, model.getEarning());
            values.put(COLUMN_PAYMENT, model.getPayment());
            values.put(COLUMN_PROMO_EXPENSE, model.getPromoExpense());
            values.put(COLUMN_DISCOUNT_EXPENSE, model.getDiscountExpense());
            // The JSON is built before insert assigns the id, so for a new row data_full holds no
            // id. getLocalTechBills restores it from the id column.
            values.put(COLUMN_DATA_FULL, gson.toJson(model));
            values.put(COLUMN_DISCOUNT, model.getDiscount());
            values.put(COLUMN_DISCOUNT_CUST, model.getDiscountCust());
            values.put(COLUMN_PROMOTION, model.getPromotion());
            values.put(COLUMN_TOTAL, model.getTotal());
            values.put(COLUMN_SUB_TOTAL, model.getSubTotal());
            values.put(COLUMN_TIP, model.getTip());
            values.put(COLUMN_TIP_REDUCTION, model.getTipReduction());
            values.put(COLUMN_TIP_CHECK_PAYOUT_RATIO, model.getTipCheckPayoutRatio());
            values.put(COLUMN_CK_CA_RATIO, model.getCkCaRatio());
            values.put(COLUMN_PAY_AT_COUNTER, model.isPayAtCounter());
            // Both getBill() and getTech() must be non-null. If either is null, the exception is
            // caught and logged and nothing is written.
            values.put(COLUMN_BILL_ID, model.getBill().getId());
            values.put(COLUMN_TECH_ID, model.getTech().getId());
            values.put(COLUMN_SYNC, model.getSync()?1:0);

            if(model.getId() != null){
              // If no row has this id, the update changes nothing and no insert follows.
              db.update(TABLE_NAME, values, COLUMN_ID +"="+ model.getId(), null);
            }
            else{
                // SQLiteDatabase.insert returns -1 when the insert fails, and that value is then
                // set as the model id.
                long id = db.insert(TABLE_NAME, null, values);
                Log.v("LLDTEK: TechBillModel", "saveLocal ID =:" + id);
                model.setId(id);
            }
        } catch (Exception e) {
            Log.e("LLDTEK: TechBillModel", "SaveLocal ERROR :" + e.getMessage());
        }
    }

    public TechBill getTechBillById(Long id){
        // tokenInfo must be set first. The raw response is parsed directly, so an empty body gives
        // null.
        String URI = ConfigUtil.REST_SERVICE_URI + "/api/tech-bills/" + id +"?access_token=" + tokenInfo.getAccess_token();
        String responseData = ConfigUtil.makeGETRequest(URI);
        return gson.fromJson(responseData, TechBill.class);
    }

    /**
     * When ConfigUtil.NETWORK_STATUS_ONLINE is false, this returns an empty list without any
     * request. Online, an empty response makes Gson return null instead of a list.
     */
    public List<TechBill> getTechBills(Long techId, Long posId, String fromDateStr, String toDateStr){
        List<TechBill> bills = new ArrayList<>();
        if(ConfigUtil.NETWORK_STATUS_ONLINE){
            String URI = ConfigUtil.REST_SERVICE_URI + "/api/tech-bills/" + posId+"/"+techId +"?access_token=" + tokenInfo.getAccess_token();
            // Both bounds are parsed as MM/dd/yyyy text, and the upper bound is then passed
            // through DateUtil.getEndDate before it is sent.
            Date fromDate = DateUtil.formatStringToDate(fromDateStr, "MM/dd/yyyy");
            Date toDate =  DateUtil.formatStringToDate(toDateStr, "MM/dd/yyyy");

            ReportSearchDTO request = new ReportSearchDTO();
            request.setPosId(posId);
            request.setFromDate(fromDate);
            request.setToDate(DateUtil.getEndDate(toDate));
            // The search DTO is posted as JSON to a URL that also carries posId and techId in its
            // path.
            String responseString = ConfigUtil.makeRequestWithJSONData(URI, gson.toJson(request), HTTPMethod.POST);
            bills = gson.fromJson(responseString, typeJsonList);

        }
        return bills;
    }

    public List<TechBill> getLocalTechBills(Long billId, Boolean isSync){
        // Only rows with the given sync flag and bill id are selected. A null isSync picks the
        // unsynced rows (0), and a null billId yields "= null", which matches no row.
        String selectQuery = "SELECT * FROM " + TABLE_NAME   + " WHERE " + COLUMN_SYNC +" = " + (isSync == Boolean.TRUE? 1:0) + " AND " + COLUMN_BILL_ID + " = " + billId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<TechBill> techBills = new ArrayList<>();
        // An empty cursor skips the loop, so the method returns an empty list.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String result = cursor.getString(cursor.getColumnIndex(COLUMN_DATA_FULL));
                // The JSON supplies fields that have no column, such as nested objects. The column
                // values below then override the rest, and null JSON falls back to an empty
                // TechBill.
                TechBill techBill = gson.fromJson(result, TechBill.class);
                if(techBill == null){
                    techBill = new TechBill();
                }
                techBill.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                techBill.setCreatedBy(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_BY)));
                // Dates are parsed only when the stored text is non-empty, which matches the ""
                // that saveLocal writes for a missing date.
                if(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)).length() > 0){
                    Date date = DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    techBill.setCreatedDate(date);
                    // The created date also fills the bill's date field.
                    techBill.setDate(date);
                }
                techBill.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_BY)));
                if(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)).length() > 0){
                    techBill.setLastModifiedDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                }
                // A NULL main_tech, as saveLocal leaves it, keeps whatever value the JSON
                // supplied.
                if(!cursor.isNull(cursor.getColumnIndex(COLUMN_MAIN_TECH))){
                    techBill.setMainTech(cursor.getInt(cursor.getColumnIndex(COLUMN_MAIN_TECH)) == 1);
                }
                techBill.setDeduction(cursor.getDouble(cursor.getColumnIndex(COLUMN_DEDUCTION)));
                techBill.setEarning(cursor.getDouble(cursor.getColumnIndex(COLUMN_EARNING)));
                techBill.setPayment(cursor.getDouble(cursor.getColumnIndex(COLUMN_PAYMENT)));
                techBill.setPromoExpense(cursor.getDouble(cursor.getColumnIndex(COLUMN_PROMO_EXPENSE)));
                techBill.setDiscount(cursor.getDouble(cursor.getColumnIndex(COLUMN_DISCOUNT)));
                techBill.setDiscountCust(cursor.getDouble(cursor.getColumnIndex(COLUMN_DISCOUNT_CUST)));
                techBill.setDiscountExpense(cursor.getDouble(cursor.getColumnIndex(COLUMN_DISCOUNT_EXPENSE)));
                techBill.setPromotion(cursor.getDouble(cursor.getColumnIndex(COLUMN_PROMOTION)));
                techBill.setTotal(cursor.getDouble(cursor.getColumnIndex(COLUMN_TOTAL)));
                techBill.setSubTotal(cursor.getDouble(cursor.getColumnIndex(COLUMN_SUB_TOTAL)));
                techBill.setTip(cursor.getDouble(cursor.getColumnIndex(COLUMN_TIP)));
                techBill.setTipReduction(cursor.getDouble(cursor.getColumnIndex(COLUMN_TIP_REDUCTION)));
                techBill.setTipCheckPayoutRatio(cursor.getDouble(cursor.getColumnIndex(COLUMN_TIP_CHECK_PAYOUT_RATIO)));
                techBill.setCkCaRatio(cursor.getDouble(cursor.getColumnIndex(COLUMN_CK_CA_RATIO)));
                // Booleans are stored as integers; only 1 reads as true.
                techBill.setPayAtCounter(cursor.getInt(cursor.getColumnIndex(COLUMN_PAY_AT_COUNTER)) == 1);
                // The tech comes from the cached tech list. On a cache miss, a bare Tech carrying
                // only the id is attached instead.
                Tech tech = LocalDatabase.getInstance().getTechModel().findTechByIdInCache(cursor.getLong(cursor.getColumnIndex(COLUMN_TECH_ID)));
                if(tech == null){
                    tech = new Tech();
                    tech.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_TECH_ID)));
                }
                techBill.setTech(tech);
                techBill.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1);
                techBills.add(techBill);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return techBills;
    }


    /**
     * All rows are deleted but the table stays, unlike the drop in onUpgrade.
     */
    public void truncateTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * The detail is sent with PUT, and an empty or null response leaves the result null.
     */
    public TechBillDetail updateTechBillDetail(TechBillDetail techBillDetail){
        TechBillDetail result = null;
        String URL = ConfigUtil.REST_SERVICE_URI + "/api/tech-bills/detail" +"?access_token=" + tokenInfo.getAccess_token();
        String responseData = ConfigUtil.makeRequestWithJSONData(URL, gson.toJson(techBillDetail), HTTPMethod.PUT);
        if(!TextUtils.isEmpty(responseData)){
            result = gson.fromJson(responseData, TechBillDetail.class);

        }
        return result;
    }

}
