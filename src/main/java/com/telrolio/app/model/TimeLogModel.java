/*
 * Keeps time log records in a local SQLite table and also sends and fetches time logs through a
 * REST service. The helper creates the table when the database is first opened and rebuilds it
 * when the version rises. The local methods write a TimeLog as ContentValues and read cursor rows
 * back the same way: dates as "yyyy-MM-dd HH:mm:ss" text, missing text and dates as "", and the
 * sync flag as 1 or 0. The remote methods build a URL from ConfigUtil.REST_SERVICE_URI plus the
 * access token from tokenInfo, send the model as Gson JSON and parse the reply. setTokenInfo must
 * be called before any remote method, because they read tokenInfo without a null check.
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
import java.util.Date;
import java.util.List;

public class TimeLogModel extends SQLiteOpenHelper {

    /** Logcat tag */
    private static final String TAG = TimeLogModel.class.getSimpleName();

    /**
     * Supplies the access token appended to every REST URL; it stays null until setTokenInfo is
     * called, and the remote methods then throw NullPointerException.
     */
    private AuthTokenInfo tokenInfo ;

    /**
     * These names are used both in the CREATE statement and in every query, but an installed
     * database keeps its old schema until the version given to the super constructor rises and
     * onUpgrade runs.
     */
    private String TABLE_NAME = "time_log";
    private String COLUMN_ID = "id";
    private String COLUMN_MSR_ID = "msr_id";
    private String COLUMN_EMP_ID = "emp_id";
    private String COLUMN_USER_ID = "user_id";
    private String COLUMN_REMARKS = "remarks";
    private String COLUMN_START_TIME = "start_time";
    private String COLUMN_END_TIME = "end_time";
    private String COLUMN_POS_ID = "pos_id";
    private String COLUMN_SYNC = "is_sync";

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }


    /**
     * Gson needs this TypeToken to rebuild a generic List<TimeLog>; with a raw List it would give
     * maps instead of TimeLog objects.
     */
    private Type typeJsonClass = new TypeToken<List<TimeLog>>(){}.getType();


    /**
     * Version 1 is passed here, so onUpgrade runs only after this number is raised.
     */
    public TimeLogModel(Context context) {
        super(context, "LLDTEKDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("LLDTEK","TimeLogModel onCreate");
        // Dropping first lets this method run even when the table already exists.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        // Dates are kept as zero-padded text, so comparing them as strings gives time order, which
        // the BETWEEN filters need; the id is INTEGER PRIMARY KEY, so an insert without an id gets
        // a new one from SQLite.
        String sql = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_MSR_ID + " TEXT,"
                + COLUMN_EMP_ID + " TEXT,"
                + COLUMN_USER_ID + " INTEGER,"
                + COLUMN_REMARKS + " TEXT,"
                + COLUMN_START_TIME + " TEXT,"
                + COLUMN_END_TIME + " TEXT,"
                + COLUMN_POS_ID + " INTEGER,"
                + COLUMN_SYNC + " INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every local row, synced or not, is lost before the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);
    }

    /**
     * A null where clause deletes every row, but the table itself stays.
     */
    public void truncateTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns true when sqlite_master lists at least one entry with this table name.
     */
    public boolean isTableExists() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+TABLE_NAME+"'", null);
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * If the model already has an id, that id becomes the row's key; otherwise SQLite assigns one.
     * insert returns -1 on failure without throwing, for example when the id is already taken, and
     * that -1 is then written into the model. If an exception is thrown earlier, the model comes
     * back with its id unchanged.
     */
    public TimeLog save2Local(TimeLog model){
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d(TAG, "save2Local data ="+ model.toString());
        try {
            ContentValues values = new ContentValues();
            if(model.getId()!=null){
                values.put(COLUMN_ID, model.getId());
            }
            // Missing text is stored as "" rather than NULL, and missing dates below are stored
            // the same way, so the readers can call length() on them.
            values.put(COLUMN_MSR_ID, (!TextUtils.isEmpty(model.getMsrId()))? model.getMsrId():"");
            values.put(COLUMN_EMP_ID,(!TextUtils.isEmpty(model.getEmpId()))? model.getEmpId():"" );
            values.put(COLUMN_USER_ID, model.getUserId());
            values.put(COLUMN_REMARKS, (!TextUtils.isEmpty(model.getRemark()))? model.getRemark():"");
            if(model.getStartTime()!=null)
                values.put(COLUMN_START_TIME, DateUtil.formatDate(model.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
            else
                values.put(COLUMN_START_TIME, "");
            if(model.getEndTime()!=null)
                values.put(COLUMN_END_TIME, DateUtil.formatDate(model.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
            else
                values.put(COLUMN_END_TIME, "");
            values.put(COLUMN_POS_ID,model.getPosId());
            // Stores 1 only when getSync() returns Boolean.TRUE; false and null both become 0.
            values.put(COLUMN_SYNC, (model.getSync()== Boolean.TRUE)? 1:0);
            long newId = db.insert(TABLE_NAME, null, values);
            model.setId(newId);
            Log.d(TAG, "save2Local ID ="+ newId);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "save2Local ERROR :"+ e.getMessage());
        }
        return model;
    }

    /**
     * Rewrites every column of the row whose id equals model.getId(). The id must be non-null.
     * Returns null when the update throws.
     */
    public TimeLog update2Local(TimeLog model){
        // The key column is left out of the values, so the row keeps its id. If no row has that
        // id, nothing changes and the model is still returned.
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d(TAG, "update2Local data ="+ model.toString());
        try {
            ContentValues values = new ContentValues();

            values.put(COLUMN_MSR_ID, (!TextUtils.isEmpty(model.getMsrId()))? model.getMsrId():"");
            values.put(COLUMN_EMP_ID,(!TextUtils.isEmpty(model.getEmpId()))? model.getEmpId():"" );
            values.put(COLUMN_USER_ID, model.getUserId());
            values.put(COLUMN_REMARKS, (!TextUtils.isEmpty(model.getRemark()))? model.getRemark():"");
            if(model.getStartTime()!=null)
                values.put(COLUMN_START_TIME, DateUtil.formatDate(model.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
            else
                values.put(COLUMN_START_TIME, "");
            if(model.getEndTime()!=null)
                values.put(COLUMN_END_TIME, DateUtil.formatDate(model.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
            else
                values.put(COLUMN_END_TIME, "");
            values.put(COLUMN_POS_ID,model.getPosId());
            values.put(COLUMN_SYNC, (model.getSync()== Boolean.TRUE)? 1:0);
            // update returns the number of rows changed, not an id: 1 when the row exists, 0 when
            // it doesn't.
            long newId = db.update(TABLE_NAME, values, COLUMN_ID+"="+model.getId().toString(),null);
            Log.d(TAG, "update2Local ID ="+ newId);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return model;
    }

    /**
     * Uses the model as a filter: rows with the same posId and userId whose start_time lies
     * between the model's start and end, both ends included. A start of 00:00:00 and an end of
     * 23:59:59 on one day selects that day's rows. On an exception the list built so far is
     * returned, which is empty if reading never began.
     */
    public List<TimeLog> findOnCurrentDay2Local(TimeLog model){
        List<TimeLog> list = new ArrayList<>();
        try {
            String fromStatement = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_POS_ID + "=" + model.getPosId() ;
            fromStatement += " AND "+COLUMN_USER_ID+"="+model.getUserId();
            String condition = " AND ("+COLUMN_START_TIME + " BETWEEN '"+DateUtil.formatDate(model.getStartTime(),"yyyy-MM-dd HH:mm:ss") + "' AND '"+DateUtil.formatDate(model.getEndTime(),"yyyy-MM-dd HH:mm:ss")+"')";
            fromStatement  += " "+condition;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(fromStatement, null);
            // Each column is read by name; start and end are parsed back only when non-empty, so
            // "" leaves the Date null, and a stored 1 gives TRUE while any other value gives
            // FALSE.
            if(c.getCount()>0){
                if (c.moveToFirst()) {
                    do {
                        TimeLog cr = new TimeLog();
                        cr.setId(c.getLong(c.getColumnIndex(COLUMN_ID)));
                        cr.setMsrId(c.getString(c.getColumnIndex(COLUMN_MSR_ID)));
                        cr.setEmpId(c.getString(c.getColumnIndex(COLUMN_EMP_ID)));
                        cr.setUserId(c.getLong(c.getColumnIndex(COLUMN_USER_ID)));
                        cr.setRemark(c.getString(c.getColumnIndex(COLUMN_REMARKS)));
                        if(c.getString(c.getColumnIndex(COLUMN_START_TIME)).length()>0)
                            cr.setStartTime(DateUtil.formatStringToDate( c.getString(c.getColumnIndex(COLUMN_START_TIME)), "yyyy-MM-dd HH:mm:ss"));
                        if(c.getString(c.getColumnIndex(COLUMN_END_TIME)).length()>0)
                            cr.setEndTime(DateUtil.formatStringToDate( c.getString(c.getColumnIndex(COLUMN_END_TIME)), "yyyy-MM-dd HH:mm:ss"));
                        cr.setPosId(c.getLong(c.getColumnIndex(COLUMN_POS_ID)));
                        cr.setSync((c.getInt(c.getColumnIndex(COLUMN_SYNC))==1)? Boolean.TRUE:Boolean.FALSE);
                        list.add(cr);
                    }while (c.moveToNext());
                }
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Both BETWEEN bounds are the same string, so a row matches only when its start_time equals
     * startDate to the second. Only the first match is returned; the result is null when nothing
     * matches or an exception occurs.
     */
    public TimeLog findByPosIdAndTechIdAndStartDate2Local(Long posId,Long techId, Date startDate){
        TimeLog result = null;
        try {
            String fromStatement = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_POS_ID + "=" + posId ;
            fromStatement += " AND "+COLUMN_USER_ID+"="+techId;
            String condition = " AND ("+COLUMN_START_TIME + " BETWEEN '"+DateUtil.formatDate(startDate,"yyyy-MM-dd HH:mm:ss") + "' AND '"+DateUtil.formatDate(startDate,"yyyy-MM-dd HH:mm:ss")+"')";
            fromStatement  += " "+condition;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(fromStatement, null);
            if(c.getCount()>0){
                if (c.moveToFirst()) {
                    TimeLog cr = new TimeLog();
                    cr.setId(c.getLong(c.getColumnIndex(COLUMN_ID)));
                    cr.setMsrId(c.getString(c.getColumnIndex(COLUMN_MSR_ID)));
                    cr.setEmpId(c.getString(c.getColumnIndex(COLUMN_EMP_ID)));
                    cr.setUserId(c.getLong(c.getColumnIndex(COLUMN_USER_ID)));
                    cr.setRemark(c.getString(c.getColumnIndex(COLUMN_REMARKS)));
                    if(c.getString(c.getColumnIndex(COLUMN_START_TIME)).length()>0)
                        cr.setStartTime(DateUtil.formatStringToDate( c.getString(c.getColumnIndex(COLUMN_START_TIME)), "yyyy-MM-dd HH:mm:ss"));
                    if(c.getString(c.getColumnIndex(COLUMN_END_TIME)).length()>0)
                        cr.setEndTime(DateUtil.formatStringToDate( c.getString(c.getColumnIndex(COLUMN_END_TIME)), "yyyy-MM-dd HH:mm:ss"));
                    cr.setPosId(c.getLong(c.getColumnIndex(COLUMN_POS_ID)));
                    cr.setSync((c.getInt(c.getColumnIndex(COLUMN_SYNC))==1)? Boolean.TRUE:Boolean.FALSE);
                    result = cr;
                }
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes by primary key and returns true when at least one row went; it returns false when no
     * row matched or delete threw.
     */
    public boolean delete2Local(Long id){
        SQLiteDatabase db = this.getWritableDatabase();
        int status = 0;
        try {
            status = db.delete(TABLE_NAME,COLUMN_ID+"="+id, null);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return status>0;
    }

    /**
     * Returns every row for the POS with the given sync flag; a null flag is treated as false and
     * selects rows stored as 0.
     */
    public List<TimeLog> findByPosIdAndSyncFlag2Local(Long posId, Boolean sync){
        List<TimeLog> list = new ArrayList<>();
        try {
            String fromStatement = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_POS_ID + "=" + posId ;
            // Must use the same 1/0 mapping as save2Local, or rows will not match.
            fromStatement += " AND "+COLUMN_SYNC+"="+(sync == Boolean.TRUE?1:0);
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(fromStatement, null);
            if(c.getCount()>0){
                if (c.moveToFirst()) {
                    do {
                        TimeLog cr = new TimeLog();
                        cr.setId(c.getLong(c.getColumnIndex(COLUMN_ID)));
                        cr.setMsrId(c.getString(c.getColumnIndex(COLUMN_MSR_ID)));
                        cr.setEmpId(c.getString(c.getColumnIndex(COLUMN_EMP_ID)));
                        cr.setUserId(c.getLong(c.getColumnIndex(COLUMN_USER_ID)));
                        cr.setRemark(c.getString(c.getColumnIndex(COLUMN_REMARKS)));
                        if(c.getString(c.getColumnIndex(COLUMN_START_TIME)).length()>0)
                            cr.setStartTime(DateUtil.formatStringToDate( c.getString(c.getColumnIndex(COLUMN_START_TIME)), "yyyy-MM-dd HH:mm:ss"));
                        if(c.getString(c.getColumnIndex(COLUMN_END_TIME)).length()>0)
                            cr.setEndTime(DateUtil.formatStringToDate( c.getString(c.getColumnIndex(COLUMN_END_TIME)), "yyyy-MM-dd HH:mm:ss"));
                        cr.setPosId(c.getLong(c.getColumnIndex(COLUMN_POS_ID)));
                        cr.setSync((c.getInt(c.getColumnIndex(COLUMN_SYNC))==1)? Boolean.TRUE:Boolean.FALSE);
                        list.add(cr);
                    }while (c.moveToNext());
                }
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * POSTs the model as the filter body, with userId and posId in the path, and returns the
     * parsed list. It returns an empty list, never null, when the reply is empty or parses to
     * null.
     */
    public List<TimeLog> getTimeLogHistoriesByTech(Long posId, TimeLog model){
        String url = ConfigUtil.REST_SERVICE_URI + "/api/timelogs/tech/detail/"+model.getUserId()+"/"+posId+"?access_token="+tokenInfo.getAccess_token();
        // This date pattern (ISO-style, with milliseconds and a zone offset) is used for both the
        // request and the reply; a reply date in another form makes fromJson throw, and nothing
        // here catches it.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String data = gson.toJson(model);
        String result = ConfigUtil.makeRequestWithJSONData(url, data,HTTPMethod.POST);
        if (!TextUtils.isEmpty(result)) {
            List<TimeLog> list =  gson.fromJson(result, typeJsonClass);
            if(list!=null){
                return list;
            }else
                return new ArrayList<>();
        }
        return new ArrayList<>();
    }

    /**
     * Same request and reply handling as the technician version, but only posId is in the path, so
     * the body's fields are the only other filter.
     */
    public List<TimeLog> getTimeLogHistoriesBySalon(Long posId, TimeLog model){
        String url = ConfigUtil.REST_SERVICE_URI + "/api/timelogs/salon/detail/" + posId+"?access_token="+tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String data = gson.toJson(model);
        String result = ConfigUtil.makeRequestWithJSONData(url, data,HTTPMethod.POST);
        if (!TextUtils.isEmpty(result)) {
            List<TimeLog> list =  gson.fromJson(result, typeJsonClass);
            if(list!=null){
                return list;
            }else
                return new ArrayList<>();
        }
        return new ArrayList<>();
    }

    /**
     * POSTs the model to create a record. A non-empty reply is parsed as the saved record; an
     * empty reply returns the input model unchanged; a reply that parses to null gives a new empty
     * TimeLog, so the caller never gets null.
     */
    public TimeLog createTimeLog(TimeLog model){
        String url = ConfigUtil.REST_SERVICE_URI + "/api/timelogs?access_token="+tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String data = gson.toJson(model);
        String result = ConfigUtil.makeRequestWithJSONData(url, data,HTTPMethod.POST);
        TimeLog entity = model;
        if (!TextUtils.isEmpty(result)) {
            entity = gson.fromJson(result, TimeLog.class);
        }
        if(entity == null)
            return new TimeLog();
        return entity;
    }

    /**
     * Like createTimeLog but sends a PUT to the same URL; the URL holds no id, so the record can
     * only be identified from the body.
     */
    public TimeLog updateTimeLog(TimeLog model){
        String url = ConfigUtil.REST_SERVICE_URI + "/api/timelogs?access_token="+tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String data = gson.toJson(model);
        String result = ConfigUtil.makeRequestWithJSONData(url, data,HTTPMethod.PUT);
        TimeLog entity = model;
        if (!TextUtils.isEmpty(result)) {
            entity = gson.fromJson(result, TimeLog.class);
        }
        if(entity == null)
            return new TimeLog();
        return entity;
    }

    /**
     * Uses the technician path without the detail segment; request, parsing and the empty-list
     * fallback match the other list calls.
     */
    public List<TimeLog> getTimeLogHistoriesReportFromDateToDate(Long posId, TimeLog model){
        String url = ConfigUtil.REST_SERVICE_URI + "/api/timelogs/tech/"+model.getUserId()+"/"+posId+"?access_token="+tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String data = gson.toJson(model);
        String result = ConfigUtil.makeRequestWithJSONData(url, data,HTTPMethod.POST);
        if (!TextUtils.isEmpty(result)) {
            List<TimeLog> list =  gson.fromJson(result, typeJsonClass);
            if(list!=null){
                return list;
            }else
                return new ArrayList<>();
        }
        return new ArrayList<>();
    }

    /**
     * Looks up one row by primary key and maps it as the other finders do; it returns null when
     * the id is absent or an exception occurs.
     */
    public TimeLog findByTimeLogIdInLocal(Long id){
        TimeLog result = null;
        try {
            String fromStatement = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + id ;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(fromStatement, null);
            if(c.getCount()>0){
                if (c.moveToFirst()) {
                    TimeLog cr = new TimeLog();
                    cr.setId(c.getLong(c.getColumnIndex(COLUMN_ID)));
                    cr.setMsrId(c.getString(c.getColumnIndex(COLUMN_MSR_ID)));
                    cr.setEmpId(c.getString(c.getColumnIndex(COLUMN_EMP_ID)));
                    cr.setUserId(c.getLong(c.getColumnIndex(COLUMN_USER_ID)));
                    cr.setRemark(c.getString(c.getColumnIndex(COLUMN_REMARKS)));
                    if(c.getString(c.getColumnIndex(COLUMN_START_TIME)).length()>0)
                        cr.setStartTime(DateUtil.formatStringToDate( c.getString(c.getColumnIndex(COLUMN_START_TIME)), "yyyy-MM-dd HH:mm:ss"));
                    if(c.getString(c.getColumnIndex(COLUMN_END_TIME)).length()>0)
                        cr.setEndTime(DateUtil.formatStringToDate( c.getString(c.getColumnIndex(COLUMN_END_TIME)), "yyyy-MM-dd HH:mm:ss"));
                    cr.setPosId(c.getLong(c.getColumnIndex(COLUMN_POS_ID)));
                    cr.setSync((c.getInt(c.getColumnIndex(COLUMN_SYNC))==1)? Boolean.TRUE:Boolean.FALSE);
                    result = cr;
                }
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a GET for the salon and returns true only when the reply text parses to true;
     * Boolean.valueOf ignores case and treats any other text as false. Any exception is rethrown
     * as a plain Exception that carries only the original message.
     */
    public boolean clockInAllTechs(Long salonId) throws Exception {
        try {
            String url = ConfigUtil.REST_SERVICE_URI + "/api/timelogs/autologinall/" + salonId + "?access_token=" + tokenInfo.getAccess_token();
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            String result = ConfigUtil.makeGETRequest(url);
            return (!TextUtils.isEmpty(result) && Boolean.valueOf(result).equals(Boolean.TRUE));
        }catch (Exception exception){
            throw new Exception(exception.getMessage());
        }
    }
}
