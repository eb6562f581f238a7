/*
 * Keeps one record per technician and day in a local SQLite table and mirrors it to a REST
 * service. The three writers (createTechDaily, updateTechDaily, updateTechDailyTurnTracker) save
 * the record locally with is_sync 0 when the network flag is off or the server returns nothing,
 * and otherwise save the server's copy marked synced. All of them funnel into saveLocal, which
 * updates by id or inserts and writes the new row id back into the object. Reads either filter the
 * local table through getLocals or ask the server directly without storing the answer.
 * setTokenInfo must be called before any method that builds a URL, since each one reads the access
 * token from tokenInfo.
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
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.datasync.HttpRequestQueue;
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
 * Owns the tech_daily table inside the "LLDTEKDB" database at schema version 1; raising that
 * version number makes SQLiteOpenHelper call onUpgrade, which discards every stored row.
 */
public class TechDailyModel extends SQLiteOpenHelper {

    private static final String TAG = "LLDTEK";
    // table name
    private String TABLE_NAME = "tech_daily";
    // table columns
    private String COLUMN_ID = "id";
    /**
     * These three columns hold whole lists as Gson JSON text, written by saveLocal and decoded in
     * getLocals with the matching TypeToken below.
     */
    private String COLUMN_TURN_HISTORY = "turnHistories";
    private String COLUMN_APPOINTMENTS = "appointments";
    private String COLUMN_TURNTRACKERS = "turnTrackers";
    private String COLUMN_AMT_CURRENT_TURN = "amount_currentturn";
    private String COLUMN_AMT_LAST_TURN = "amount_lastturn";
    private String COLUMN_BUSY = "busy";
    /**
     * Date columns are TEXT in the fixed-width form "yyyy-MM-dd HH:mm:ss", so SQLite's string
     * comparison in getLocals also orders them chronologically.
     */
    private String COLUMN_CLOCK_IN = "clockin";
    private String COLUMN_ACTIVE = "active";
    private String COLUMN_DATE = "date";
    private String COLUMN_TIME_AVAILABLE = "time_available";
    private String COLUMN_PREV_TIME_AVAILABLE = "prev_time_available";
    private String COLUMN_EST_TIME_AVAILABLE = "est_time_available";
    private String COLUMN_TIP = "tip";
    private String COLUMN_TOTAL = "total";

    private String COLUMN_TURN = "turn";
    private String COLUMN_TURN_ORDER = "turn_order";

    private String COLUMN_TOTAL_APPT = "total_appt";
    private String COLUMN_TOTAL_TRANS = "total_trans";
    private String COLUMN_TOTAL_SERVICE = "total_services";
    private String COLUMN_TOTAL_GEL = "total_gel";
    private String COLUMN_TOTAL_MANI = "total_mani";


    private String COLUMN_TECH_ID = "tech_id";
    private String COLUMN_POS_ID = "pos_id";
    /**
     * Stored as 1 when the row matches the server copy and 0 when it still waits to be sent.
     */
    private String COLUMN_SYNC = "is_sync";


    /**
     * Null until setTokenInfo runs; every URL in this class appends its access token.
     */
    private AuthTokenInfo tokenInfo;

    /**
     * Handed to HttpRequestQueue before pushTechDaily queues its request.
     */
    private Context context;

    /**
     * Shared by getLocals to decode the list columns; its date format is the same one used for
     * every REST body here.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    /**
     * TypeTokens keep the generic element type, which Gson cannot recover from a plain Class, so
     * each list column decodes into the right element class.
     */
    private Type typeJsonClassTurnHistory = new TypeToken<List<TurnHistory>>() {
    }.getType();
    private Type typeJsonClassOrder = new TypeToken<List<Order>>() {
    }.getType();
    private Type typeJsonClassCustomer = new TypeToken<List<Customer>>() {
    }.getType();
    /**
     * Used only to decode the array returned by getTechDailysByPosIdAndDate.
     */
    private Type typeJsonTechDaily = new TypeToken<List<TechDaily>>() {
    }.getType();

    /**
     * Only records the context; the database file is opened lazily by the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public TechDailyModel(Context c) {
        super(c, "LLDTEKDB", null, 1);
        this.context = c;

    }

    /**
     * SQLiteOpenHelper calls this only when the database is first created; the leading DROP lets
     * onUpgrade reuse it to rebuild an empty table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "TechDailyModel->onCreate");

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert when saveLocal leaves it
        // out.
        String query = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_AMT_CURRENT_TURN + " REAL,"
                + COLUMN_AMT_LAST_TURN + " REAL,"
                + COLUMN_BUSY + " INTEGER,"
                + COLUMN_CLOCK_IN + " TEXT,"
                + COLUMN_ACTIVE + " INTEGER,"
                + COLUMN_DATE + " TEXT,"
                + COLUMN_TIME_AVAILABLE + " TEXT,"
                + COLUMN_PREV_TIME_AVAILABLE + " TEXT,"
                + COLUMN_EST_TIME_AVAILABLE + " TEXT,"
                + COLUMN_TURN_HISTORY + " TEXT,"
                + COLUMN_APPOINTMENTS + " TEXT,"
                + COLUMN_TURNTRACKERS + " TEXT,"
                + COLUMN_TIP + " REAL,"
                + COLUMN_TOTAL + " REAL,"
                + COLUMN_TURN + " REAL,"
                + COLUMN_TURN_ORDER + " INTEGER,"
                + COLUMN_TECH_ID + " INTEGER,"
                + COLUMN_POS_ID + " INTEGER,"
                + COLUMN_TOTAL_APPT + " INTEGER,"
                + COLUMN_TOTAL_TRANS + " INTEGER,"
                + COLUMN_TOTAL_GEL + " INTEGER,"
                + COLUMN_TOTAL_MANI + " INTEGER,"
                + COLUMN_TOTAL_SERVICE + " INTEGER,"
                + COLUMN_SYNC + " INTEGER" + ")";
        db.execSQL(query);
    }

    /**
     * Checks sqlite_master for the table name; opening the database runs onCreate first if the
     * file is new, so the table exists before the check runs.
     */
    public boolean isTableExists() {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'";
        Cursor cursor = db.rawQuery(query, null);
        boolean isExists = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExists = true; //table is already created.
            }
            cursor.close();
        }
        return isExists;
    }


    /**
     * Deleting with no where clause removes every row, synced or not, and keeps the schema.
     */
    public void truncateTable() {
        // Truncate table
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }


    /**
     * Rebuilds from scratch, so rows still marked is_sync 0 are lost on an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // create fresh table
        this.onCreate(db);
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Must be set before any network method runs; those methods read the token from it without
     * checking for null.
     */
    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * Sends the record asynchronously through the Volley queue and returns at once. On success the
     * server's copy is marked synced, given the local row id passed in and stored through the
     * LocalDatabase singleton; on error the message is only logged and the stored row keeps its
     * is_sync value. Throws JSONException if the serialized record is not a JSON object.
     */
    public void pushTechDaily(final TechDaily techDaily, final long id) throws JSONException {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/tech-dailys?access_token=" + tokenInfo.getAccess_token() + "";

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        final Gson adapter = gsonBuilder.create();
        String techDailyListJSON = adapter.toJson(techDaily);
        // The Gson text is parsed into a JSONObject once here; getBody sends that object's string
        // form.
        JSONObject techDailyListJSONObject = new JSONObject(techDailyListJSON);

        // A record without an id is created with POST; one with an id is replaced with PUT on the
        // same URL.
        int method = techDaily.getId() == null ? Request.Method.POST : Request.Method.PUT;
        StringRequest request = new StringRequest
                (method, url, response -> {
                    GsonBuilder gsonBuilder1 = new GsonBuilder();
                    gsonBuilder1.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    Gson adapter1 = gsonBuilder1.create();
                    TechDaily techDaily1 = adapter1.fromJson(response, TechDaily.class);
                    techDaily1.setSync(true);
                    // Overwrites the server's id with the local row key so that saveLocal updates
                    // the existing row. For example, pushing local row 7 stores the reply through
                    // UPDATE ... WHERE id=7 whatever id the server returned; a null id makes
                    // saveLocal insert a new row.
                    techDaily1.setId(id);

                    // The callback runs later on Volley's delivery thread, so the save goes
                    // through the singleton's model instead of this instance.
                    LocalDatabase.getInstance().getTechDailyModel().saveLocal(techDaily1);
                    Log.v(TAG, "TechDaily onResponse data =" + response);
                }, error -> Log.e(TAG, "TechDaily onErrorResponse=" + error.getMessage())) {
            @Override
            public byte[] getBody() {
                // Replaces Volley's form-encoded body with the JSON text, encoded by getBytes with
                // the platform default charset.
                return techDailyListJSONObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // add it to the RequestQueue
        HttpRequestQueue.getInstance().setContext(context);
        HttpRequestQueue.getInstance().addToRequestQueue(request);
    }


    /**
     * Creates a record on the server with a POST through ConfigUtil.makeRequestWithJSONData and
     * keeps a local copy either way. The id argument becomes the stored row key; when it is null,
     * saveLocal inserts a new row and assigns the key.
     */
    public void createTechDaily(TechDaily techDaily, Long id) {
        // A tech with no clock-in has no time available; each writer, and saveLocal itself,
        // applies this before storing.
        if (techDaily.getClockin() == null) {
            techDaily.setTimeAvailable(null);
        }
        // Offline, the record is stored unsynced without any request being sent.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            techDaily.setSync(false);
            saveLocal(techDaily);
            return;
        }
        String url = ConfigUtil.REST_SERVICE_URI
                + "/api/tech-dailys?access_token="
                + tokenInfo.getAccess_token() + "";

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        final Gson adapter = gsonBuilder.create();
        String techDailyListJSON = adapter.toJson(techDaily);
        String result = ConfigUtil.makeRequestWithJSONData(url, techDailyListJSON, HTTPMethod.POST);

        // An empty result stores the record locally with is_sync = 0, as when offline.
        if (!TextUtils.isEmpty(result)) {
            GsonBuilder gsonBuilder1 = new GsonBuilder();
            gsonBuilder1.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Gson adapter1 = gsonBuilder1.create();
            TechDaily techDaily1 = adapter1.fromJson(result, TechDaily.class);
            techDaily1.setSync(true);
            // As in pushTechDaily, the server's id is replaced by the caller's local id so the
            // reply lands on the intended row.
            techDaily1.setId(id);
            saveLocal(techDaily1);
        } else {
            techDaily.setSync(false);
            saveLocal(techDaily);
        }
    }

    /**
     * Single writer for the table: a record with an id updates that row, one without is inserted
     * and receives the new row id. An id with no matching row updates nothing and inserts nothing.
     * Any exception is caught and logged, so the caller cannot tell whether the write happened.
     */
    public void saveLocal(TechDaily techDaily) {
        if (techDaily.getClockin() == null) {
            techDaily.setTimeAvailable(null);
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d(TAG, "TechDaily saveLocal =" + techDaily.toString());
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

            ContentValues values = new ContentValues();
            if (techDaily.getId() != null) {
                values.put(COLUMN_ID, techDaily.getId());
            }
            if (techDaily.getDate() != null) {
                // A null date is stored as an empty string; getLocals skips empty dates when
                // reading, and the date filter there never matches them.
                values.put(COLUMN_DATE, DateUtil.formatDate(techDaily.getDate(), "yyyy-MM-dd HH:mm:ss"));
            } else {
                values.put(COLUMN_DATE, "");
            }

            values.put(COLUMN_AMT_CURRENT_TURN, techDaily.getAmountForCurrentTurn());
            values.put(COLUMN_AMT_LAST_TURN, techDaily.getAmountForLastTurn());
            values.put(COLUMN_BUSY, techDaily.getBusy());
            // A null clock-in or time available is stored as NULL, so an update clears it (a
            // clocked-out tech); the other null date columns are left out and an update keeps
            // the stored value.
            if (techDaily.getClockin() != null) {
                values.put(COLUMN_CLOCK_IN, DateUtil.formatDate(techDaily.getClockin(), "yyyy-MM-dd HH:mm:ss"));
            } else {
                values.putNull(COLUMN_CLOCK_IN);
            }

            // Compared with Boolean.TRUE, so a null active flag is stored as 0.
            values.put(COLUMN_ACTIVE, techDaily.getActive() == Boolean.TRUE ? 1 : 0);

            if (techDaily.getTimeAvailable() != null) {
                values.put(COLUMN_TIME_AVAILABLE, DateUtil.formatDate(techDaily.getTimeAvailable(), "yyyy-MM-dd HH:mm:ss"));
            } else {
                values.putNull(COLUMN_TIME_AVAILABLE);
            }
            // A null previous or estimated time is left out, so an update keeps whatever value the
            // row already holds.
            if (techDaily.getPrevTimeAvailable() != null) {
                values.put(COLUMN_PREV_TIME_AVAILABLE, DateUtil.formatDate(techDaily.getPrevTimeAvailable(), "yyyy-MM-dd HH:mm:ss"));
            }
            if (techDaily.getEstTimeAvailable() != null) {
                values.put(COLUMN_EST_TIME_AVAILABLE, DateUtil.formatDate(techDaily.getEstTimeAvailable(), "yyyy-MM-dd HH:mm:ss"));
            }

            // A null list is stored as an empty string; Gson turns an empty string back into null
            // in getLocals, so null survives the round trip.
            values.put(COLUMN_TURN_HISTORY, techDaily.getTurnHistoryList() != null ? gson.toJson(techDaily.getTurnHistoryList()) : "");
            values.put(COLUMN_APPOINTMENTS, techDaily.getAppointments() != null ? gson.toJson(techDaily.getAppointments()) : "");
            values.put(COLUMN_TURNTRACKERS, techDaily.getTurnTrackers() != null ? gson.toJson(techDaily.getTurnTrackers()) : "");
            values.put(COLUMN_TOTAL_SERVICE, techDaily.getTotalServices());
            values.put(COLUMN_TOTAL_APPT, techDaily.getTotalAppt());
            values.put(COLUMN_TOTAL_TRANS, techDaily.getTotalTrans());
            values.put(COLUMN_TOTAL_GEL, techDaily.getTotalGel());
            values.put(COLUMN_TOTAL_MANI, techDaily.getTotalMani());
            values.put(COLUMN_TIP, techDaily.getTip());
            values.put(COLUMN_TOTAL, techDaily.getTotal());
            values.put(COLUMN_TURN, techDaily.getTurn());
            values.put(COLUMN_TURN_ORDER, techDaily.getTurnOrder());
            values.put(COLUMN_TECH_ID, techDaily.getTechId());
            values.put(COLUMN_POS_ID, techDaily.getPosId());


            // Like active, a null sync flag is stored as 0, which marks the row as unsynced.
            values.put(COLUMN_SYNC, techDaily.getSync() == Boolean.TRUE ? 1 : 0);
            if (techDaily.getId() != null) {
                // The id is appended to the where clause as a number, with no bound arguments.
                db.update(TABLE_NAME, values, COLUMN_ID + "=" + techDaily.getId(), null);
                Log.d(TAG, "TechDaily update ID =" + techDaily.getId());
            } else {
                // insert returns the new rowid, or -1 when the insert fails, and that value
                // becomes the object's id.
                long ID = db.insert(TABLE_NAME, null, values);
                Log.d(TAG, "TechDaily ID =" + ID);
                techDaily.setId(ID);
            }
        } catch (Exception e) {
            Log.e(TAG, "TechDaily ERROR :" + e.getMessage());
        }

    }

    /**
     * Builds a SELECT on sync state plus an optional tech and an optional calendar day, newest id
     * first. For a day D formatted as yyyy-MM-dd, the clause is date BETWEEN 'D 00:00:00' AND 'D
     * 23:59:59', which matches the stored "yyyy-MM-dd HH:mm:ss" text of every time on that day. A
     * null techId or date drops that filter.
     */
    private List<TechDaily> getLocals(Boolean isSync, Long techId, Date date) {
        int syncValue = 0;
        // Only Boolean.TRUE selects synced rows; false and null both select is_sync = 0.
        if (isSync == Boolean.TRUE) {
            syncValue = 1;
        }
        String WHERE = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_SYNC + " = " + syncValue;

        if (techId != null) {
            WHERE += " AND " + COLUMN_TECH_ID + " = " + techId;
        }
        if (date != null) {
            String rDate = DateUtil.formatDate(date, "yyyy-MM-dd");
            WHERE += " AND (" + COLUMN_DATE + " BETWEEN '" + rDate + " 00:00:00'" + " AND '" + rDate + " 23:59:59'" + ")";
        }
        WHERE += " order by id desc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(WHERE, null);
        List<TechDaily> techDailyList = new ArrayList<>();
        // With no matching rows the loop is skipped and an empty list, not null, is returned.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    TechDaily techDaily = new TechDaily();
                    techDaily.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));

                    techDaily.setTotal(cursor.getDouble(cursor.getColumnIndex(COLUMN_TOTAL)));
                    techDaily.setTip(cursor.getDouble(cursor.getColumnIndex(COLUMN_TIP)));

                    techDaily.setAmountForCurrentTurn(cursor.getDouble(cursor.getColumnIndex(COLUMN_AMT_CURRENT_TURN)));
                    techDaily.setAmountForLastTurn(cursor.getDouble(cursor.getColumnIndex(COLUMN_AMT_LAST_TURN)));
                    // Empty or NULL date text is skipped, so the matching field stays null instead
                    // of reaching the parser.
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)))) {
                        techDaily.setDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)), "yyyy-MM-dd HH:mm:ss"));
                    }
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(COLUMN_TIME_AVAILABLE)))) {
                        techDaily.setTimeAvailable(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_TIME_AVAILABLE)), "yyyy-MM-dd HH:mm:ss"));
                    }
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(COLUMN_PREV_TIME_AVAILABLE)))) {
                        techDaily.setPrevTimeAvailable(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_PREV_TIME_AVAILABLE)), "yyyy-MM-dd HH:mm:ss"));
                    }
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(COLUMN_EST_TIME_AVAILABLE)))) {
                        techDaily.setEstTimeAvailable(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_EST_TIME_AVAILABLE)), "yyyy-MM-dd HH:mm:ss"));
                    }
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(COLUMN_CLOCK_IN)))) {
                        techDaily.setClockin(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_CLOCK_IN)), "yyyy-MM-dd HH:mm:ss"));
                    }
                    // Only a stored 1 counts as true for active, busy and sync.
                    techDaily.setActive(cursor.getInt(cursor.getColumnIndex(COLUMN_ACTIVE)) == 1 ? Boolean.TRUE : Boolean.FALSE);
                    techDaily.setBusy(cursor.getInt(cursor.getColumnIndex(COLUMN_BUSY)) == 1);
                    techDaily.setTurn(cursor.getDouble(cursor.getColumnIndex(COLUMN_TURN)));
                    techDaily.setTurnOrder(cursor.getInt(cursor.getColumnIndex(COLUMN_TURN_ORDER)));
                    techDaily.setTechId(cursor.getLong(cursor.getColumnIndex(COLUMN_TECH_ID)));
                    techDaily.setPosId(cursor.getLong(cursor.getColumnIndex(COLUMN_POS_ID)));


                    techDaily.setTotalAppt(cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_APPT)));
                    techDaily.setTotalTrans(cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_TRANS)));
                    techDaily.setTotalGel(cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_GEL)));
                    techDaily.setTotalMani(cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_MANI)));
                    techDaily.setTotalServices(cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_SERVICE)));

                    // The list columns are decoded with the shared gson and the TypeTokens
                    // declared above; an empty string comes back as a null list.
                    techDaily.setTurnHistoryList(gson.<List<TurnHistory>>fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_TURN_HISTORY)), typeJsonClassTurnHistory));
                    techDaily.setAppointments(gson.<List<Order>>fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_APPOINTMENTS)), typeJsonClassOrder));
                    techDaily.setTurnTrackers(gson.<List<Customer>>fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_TURNTRACKERS)), typeJsonClassCustomer));
                    techDaily.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1 ? Boolean.TRUE : Boolean.FALSE);

                    techDailyList.add(techDaily);
                } while (cursor.moveToNext());
            }
        }
        // The cursor is closed on both the empty and the non-empty path before the list is
        // returned.
        cursor.close();
        return techDailyList;
    }


    /**
     * Sends the record with PUT and stores the server's reply in place of the input. The reply is
     * matched to a local row by its own tech id and date: an existing row is overwritten,
     * otherwise a new row is inserted. For example, a reply for tech 12 whose day already has
     * local row 30 is saved as row 30 with is_sync 1.
     */
    public void updateTechDaily(TechDaily techDaily) {
        if (techDaily.getClockin() == null) {
            techDaily.setTimeAvailable(null);
        }
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            techDaily.setSync(false);
            saveLocal(techDaily);
            return;
        }

        String url = ConfigUtil.REST_SERVICE_URI
                + "/api/tech-dailys?access_token="
                + tokenInfo.getAccess_token() + "";

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        final Gson adapter = gsonBuilder.create();
        String techDailyListJSON = adapter.toJson(techDaily);
        String result = ConfigUtil.makeRequestWithJSONData(url, techDailyListJSON, HTTPMethod.PUT);
        if (!TextUtils.isEmpty(result)) {
            GsonBuilder gsonBuilder1 = new GsonBuilder();
            gsonBuilder1.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Gson adapter1 = gsonBuilder1.create();
            TechDaily techDaily1 = adapter1.fromJson(result, TechDaily.class);

            // Update techDaily
            if (techDaily1 != null && techDaily1.getId() != null) {
                TechDaily localTechDaily = getLocalTechDaily(techDaily1.getTechId(), techDaily1.getDate());
                if (localTechDaily == null) {
                    // Clearing the id makes saveLocal insert the reply as a new row instead of
                    // updating one.
                    techDaily1.setId(null);
                } else {
                    techDaily1.setId(localTechDaily.getId());
                }
                techDaily1.setSync(true);
                saveLocal(techDaily1);
            }
        } else {
            techDaily.setSync(false);
            saveLocal(techDaily);
        }
    }

    /**
     * Same offline, empty-reply and row-matching flow as updateTechDaily, but sent with PUT to the
     * tech-dailys/turn endpoint.
     */
    public void updateTechDailyTurnTracker(TechDaily techDaily) {
        if (techDaily.getClockin() == null) {
            techDaily.setTimeAvailable(null);
        }
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            techDaily.setSync(false);
            saveLocal(techDaily);
            return;
        }
        String url = ConfigUtil.REST_SERVICE_URI
                + "/api/tech-dailys/turn/?access_token="
                + tokenInfo.getAccess_token() + "";

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        final Gson adapter = gsonBuilder.create();
        String techDailyListJSON = adapter.toJson(techDaily);
        String result = ConfigUtil.makeRequestWithJSONData(url, techDailyListJSON, HTTPMethod.PUT);
        if (!TextUtils.isEmpty(result)) {
            GsonBuilder gsonBuilder1 = new GsonBuilder();
            gsonBuilder1.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Gson adapter1 = gsonBuilder1.create();
            TechDaily techDaily1 = adapter1.fromJson(result, TechDaily.class);

            // Update techDaily
            if (techDaily1 != null && techDaily1.getId() != null) {
                TechDaily localTechDaily = getLocalTechDaily(techDaily1.getTechId(), techDaily1.getDate());
                if (localTechDaily == null) {
                    techDaily1.setId(null);
                } else {
                    techDaily1.setId(localTechDaily.getId());
                }
                techDaily1.setSync(true);
                saveLocal(techDaily1);
            }
        } else {
            techDaily.setSync(false);
            saveLocal(techDaily);
        }
    }

    /**
     * Concatenates the unsynced rows and then the synced rows, each newest id first, and returns
     * the first one. For example, with synced rows 5 and 9 and unsynced row 8 for the same tech
     * and day, row 8 is returned. Returns null when no row matches.
     */
    public TechDaily getLocalTechDaily(Long techId, Date date) {
        List<TechDaily> techDailyList = getLocals(false, techId, date);
        techDailyList.addAll(getLocals(true, techId, date));
        if (techDailyList.size() > 0) {
            return techDailyList.get(0);
        }
        return null;
    }

    /**
     * Asks the server for one tech's record on one day without checking the network flag and
     * without storing the reply. The day goes in the URL as MM/dd/yyyy, while the body carries the
     * tech id, the day's start and end, and the station's POS id. An empty reply returns the
     * request object itself, which has no id.
     */
    public TechDaily getTechDailyByTechIdAndDateOnline(Long techId, Date date) {
        TechDaily techDaily = new TechDaily();
        techDaily.setTechId(techId);
        Date from = DateUtil.getStartDate(date);
        Date to = DateUtil.getEndDate(date);
        techDaily.setFromDate(from);
        techDaily.setToDate(to);
        // Relies on LocalDatabase already holding a station, since its POS id is read without a
        // null check.
        techDaily.setPosId(LocalDatabase.getInstance().getStation().getPosId());
        String url = ConfigUtil.REST_SERVICE_URI
                + "/api/tech-dailys/date/" + techId + "?access_token="
                + tokenInfo.getAccess_token() + "&date=" + DateUtil.formatDate(date, "MM/dd/yyyy");
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        final Gson adapter = gsonBuilder.create();
        String techDailyListJSON = adapter.toJson(techDaily);
        String result = ConfigUtil.makeRequestWithJSONData(url, techDailyListJSON, HTTPMethod.POST);
        if (!TextUtils.isEmpty(result)) {
            GsonBuilder gsonBuilder1 = new GsonBuilder();
            gsonBuilder1.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Gson adapter1 = gsonBuilder1.create();
            // Any non-empty reply replaces the request object entirely.
            techDaily = adapter1.fromJson(result, TechDaily.class);
        }
        return techDaily;
    }

    /**
     * Same request as getTechDailyByTechIdAndDateOnline, except that when offline it answers from
     * the local table and may return null.
     */
    public TechDaily getTechDailyByTechIdAndDate(Long techId, Date date) {

        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return getLocalTechDaily(techId, date);
        }
        TechDaily techDaily = new TechDaily();
        techDaily.setTechId(techId);
        Date from = DateUtil.getStartDate(date);
        Date to = DateUtil.getEndDate(date);
        techDaily.setFromDate(from);
        techDaily.setToDate(to);
        techDaily.setPosId(LocalDatabase.getInstance().getStation().getPosId());
        String url = ConfigUtil.REST_SERVICE_URI
                + "/api/tech-dailys/date/" + techId + "?access_token="
                + tokenInfo.getAccess_token() + "&date=" + DateUtil.formatDate(date, "MM/dd/yyyy");
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        final Gson adapter = gsonBuilder.create();
        String techDailyListJSON = adapter.toJson(techDaily);
        String result = ConfigUtil.makeRequestWithJSONData(url, techDailyListJSON, HTTPMethod.POST);
        if (!TextUtils.isEmpty(result)) {
            GsonBuilder gsonBuilder1 = new GsonBuilder();
            gsonBuilder1.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Gson adapter1 = gsonBuilder1.create();
            techDaily = adapter1.fromJson(result, TechDaily.class);
        }
        return techDaily;
    }

    //tech-dailys/pos/:pos-id
    public List<TechDaily> getTechDailysByPosIdAndDate(Long posId, Date date) {
        // The body's range starts at the beginning of the previous day and ends at the end of the
        // given day, while the URL carries only the given day.
        Date yesterday = DateUtil.getYesterday(date);

        TechDaily techDaily = new TechDaily();
        techDaily.setPosId(posId);
        Date from = DateUtil.getStartDate(yesterday);
        Date to = DateUtil.getEndDate(date);
        techDaily.setFromDate(from);
        techDaily.setToDate(to);
        techDaily.setPosId(posId);
        String url = ConfigUtil.REST_SERVICE_URI
                + "/api/tech-dailys/pos/" + posId + "?access_token="
                + tokenInfo.getAccess_token() + "&date=" + DateUtil.formatDate(date, "MM/dd/yyyy");
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        final Gson adapter = gsonBuilder.create();
        String techDailyListJSON = adapter.toJson(techDaily);
        String result = ConfigUtil.makeRequestWithJSONData(url, techDailyListJSON, HTTPMethod.POST);
        // Stays an empty list when the server returns nothing; the reply is never written to the
        // local table.
        List<TechDaily> resultPos = new ArrayList<>();
        if (!TextUtils.isEmpty(result)) {
            GsonBuilder gsonBuilder1 = new GsonBuilder();
            gsonBuilder1.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Gson adapter1 = gsonBuilder1.create();
            // The reply is decoded as a JSON array through typeJsonTechDaily.
            resultPos = adapter1.fromJson(result, typeJsonTechDaily);
        }
        return resultPos;
    }
}
