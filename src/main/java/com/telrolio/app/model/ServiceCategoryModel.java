/*
 * Manages service categories across three stores: the SQLite table, the in-memory list and the
 * server. Each server call (createCategory, updateCategory, deleteCategory) sends the category as
 * JSON with DATE_PATTERN dates. When the reply carries an id, the call marks the reply as synced
 * and writes it to both the table and the list through saveNewServiceCategoryToLocal or
 * updateServiceCategoryToLocal. getServiceCategories reads only the in-memory list, which
 * setServiceCategories fills and the local save methods keep current, while the find methods read
 * the table. A renamed category also renames the category on the services held by serviceModel,
 * when one is set.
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Keeps the service categories in the local service_category table, in a list in memory, and in
 * step with the REST resource /api/service-categories. Every server URL carries the access token
 * from tokenInfo, so tokenInfo must be set before any server call.
 */
public class ServiceCategoryModel extends SQLiteOpenHelper {

    private static final String TAG = "ServiceCategoryModel";
    /**
     * One pattern serves both the JSON exchanged with the server and the date text stored in the
     * table. Changing it changes both, and rows already stored with the old pattern would then be
     * parsed with the new one.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * The CREATE TABLE statement, toContentValues and fromCursor all use these column names.
     * Renaming one changes the schema, and onCreate applies that change only to a table built
     * afresh.
     */
    private String TABLE_NAME = "service_category";
    private String COLUMN_ID = "id";
    private String COLUMN_CREATE_BY = "created_by";
    private String COLUMN_CREATE_DATE = "created_date";
    private String COLUMN_LAST_MODIFIED_BY = "last_modified_by";
    private String COLUMN_LAST_MODIFIED_DATE = "last_modified_date";
    private String COLUMN_NAME = "name";
    private String COLUMN_DESCRIPTION = "description";
    private String COLUMN_CATEGORY_COLOR = "category_color";
    private String COLUMN_DISPLAY_ORDER = "display_order";
    private String COLUMN_ENABLE_ONLINE = "enable_online";
    private String COLUMN_STATUS = "status";
    private String COLUMN_IS_DELETED = "is_deleted";
    private String COLUMN_POS_ID = "pos_id";
    private String COLUMN_SYNC = "is_sync";

    /**
     * tokenInfo is read afresh on every server call, so a token replaced through setTokenInfo
     * applies from the next request. A null tokenInfo makes those calls throw
     * NullPointerException.
     */
    private AuthTokenInfo tokenInfo;

    /**
     * The services cache, whose category names follow a renamed category.
     */
    private ServiceModel serviceModel;

    /**
     * The list holds deleted categories too, and getServiceCategories filters them out. It changes
     * only through setServiceCategories and saveServiceCategoryToCaching.
     */
    private List<ServiceCategory> serviceCategories = new ArrayList<>();

    /**
     * SQLiteOpenHelper opens the database lazily, on the first getReadableDatabase or
     * getWritableDatabase call, so constructing this does no disk work.
     */
    public ServiceCategoryModel(Context context) {
        // Same database file and version as the other table models.
        super(context, "LLDTEKDB", null, 1);
    }

    /**
     * SQLiteOpenHelper calls onCreate only when the database file itself is first made. If another
     * helper has already made the file, this table is not created here; isTableExists lets a
     * caller check.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "ServiceCategoryModel->onCreate");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_CREATE_BY + " TEXT, "
                + COLUMN_CREATE_DATE + " TEXT, "
                + COLUMN_LAST_MODIFIED_BY + " TEXT, "
                + COLUMN_LAST_MODIFIED_DATE + " TEXT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_CATEGORY_COLOR + " TEXT, "
                + COLUMN_DISPLAY_ORDER + " INTEGER, "
                + COLUMN_ENABLE_ONLINE + " INTEGER, "
                + COLUMN_STATUS + " INTEGER, "
                + COLUMN_IS_DELETED + " INTEGER, "
                + COLUMN_POS_ID + " INTEGER, "
                + COLUMN_SYNC + " INTEGER)";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table along with every local row, synced or not, and then rebuilds
        // it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean isTableExists() {
        SQLiteDatabase db = getReadableDatabase();
        // sqlite_master lists every table in the database file, so this finds the table whichever
        // helper created it.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{TABLE_NAME});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public void setServiceModel(ServiceModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    /**
     * Returns a new list of the categories not flagged deleted, by display order (categories
     * without one last), then by name ignoring case. Callers index into it by position, so the
     * order is the same on every call.
     */
    public List<ServiceCategory> getServiceCategories() {
        List<ServiceCategory> result = new ArrayList<>();
        for (ServiceCategory category : serviceCategories) {
            // Boolean.TRUE.equals counts a null deleted flag as not deleted.
            if (!Boolean.TRUE.equals(category.getDeleted())) {
                result.add(category);
            }
        }
        // Null display orders and values not above zero both rank as Integer.MAX_VALUE. Example:
        // Nails(2), Wax(null), Hair(1) and brows(0) sort as Hair, Nails, then brows and Wax
        // ordered by name, ignoring case.
        Collections.sort(result, (c1, c2) -> {
            int order1 = c1.getDisplayOrder() != null && c1.getDisplayOrder() > 0 ? c1.getDisplayOrder() : Integer.MAX_VALUE;
            int order2 = c2.getDisplayOrder() != null && c2.getDisplayOrder() > 0 ? c2.getDisplayOrder() : Integer.MAX_VALUE;
            if (order1 != order2) {
                return order1 < order2 ? -1 : 1;
            }
            String name1 = c1.getName() != null ? c1.getName() : "";
            String name2 = c2.getName() != null ? c2.getName() : "";
            return name1.compareToIgnoreCase(name2);
        });
        // The list is new, but its elements are the cached objects themselves, so changing one
        // changes the cache.
        return result;
    }

    /**
     * Replaces the list in memory; null leaves it empty.
     */
    public void setServiceCategories(List<ServiceCategory> serviceCategories) {
        // The references are copied into a new list, so later adds or removes on the caller's list
        // do not reach the cache, though the category objects themselves are shared.
        this.serviceCategories = new ArrayList<>();
        if (serviceCategories != null) {
            this.serviceCategories.addAll(serviceCategories);
        }
    }

    /**
     * Creates the category on the server, then keeps the server's copy locally and in memory.
     */
    public void createCategory(ServiceCategory category) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/service-categories?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat(DATE_PATTERN).create();
        String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(category), HTTPMethod.POST);
        // When the reply is empty or carries no id, nothing is stored locally and no signal is
        // returned to the caller.
        if (!TextUtils.isEmpty(response)) {
            ServiceCategory created = gson.fromJson(response, ServiceCategory.class);
            if (created != null && created.getId() != null) {
                // The server's reply is stored, not the argument, and sync is set true to mark
                // that the row matches the server.
                created.setSync(true);
                // The reply is inserted as a new row under its server id. SQLiteDatabase.insert
                // reports a clash with an existing id by returning -1 rather than throwing, and
                // the in-memory list is updated regardless.
                saveNewServiceCategoryToLocal(created, true);
            }
        }
    }

    /**
     * Updates the category on the server, then keeps the server's copy locally and in memory.
     */
    public void updateCategory(ServiceCategory category) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/service-categories?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat(DATE_PATTERN).create();
        String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(category), HTTPMethod.PUT);
        if (!TextUtils.isEmpty(response)) {
            ServiceCategory updated = gson.fromJson(response, ServiceCategory.class);
            if (updated != null && updated.getId() != null) {
                updated.setSync(true);
                // Unlike createCategory, this checks the table first, so a reply for a category
                // not yet stored locally is inserted rather than dropped.
                saveOrUpdateInLocal(updated);
            }
        }
    }

    /**
     * Deletion is a PUT of the category with its deleted flag set, as for the other catalogue
     * items. True when the server answered; the deleted copy then replaces the local one, which
     * hides it from getServiceCategories.
     */
    public boolean deleteCategory(ServiceCategory category) {
        // The flag is set on the caller's object before the request and stays set when false is
        // returned. Because getServiceCategories hands out the cached objects, a category taken
        // from it is hidden from later calls even then.
        category.setDeleted(true);
        String url = ConfigUtil.REST_SERVICE_URI + "/api/service-categories?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat(DATE_PATTERN).create();
        String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(category), HTTPMethod.PUT);
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        ServiceCategory deleted = gson.fromJson(response, ServiceCategory.class);
        // A reply that parses to no category or to one without an id counts as failure; malformed
        // JSON makes gson.fromJson throw instead.
        if (deleted == null || deleted.getId() == null) {
            return false;
        }
        deleted.setSync(true);
        saveOrUpdateInLocal(deleted);
        return true;
    }

    private void saveOrUpdateInLocal(ServiceCategory category) {
        // findServiceCategoryByIdInLocal returns an empty category instead of null, and fromCursor
        // always sets an id, so a null id here means no row exists.
        if (findServiceCategoryByIdInLocal(category.getId()).getId() == null) {
            saveNewServiceCategoryToLocal(category, true);
        } else {
            updateServiceCategoryToLocal(category, true);
        }
    }

    /**
     * The id column is left out, so the same values serve both insert and update. Null text and
     * dates become empty strings and null or false Booleans become 0, while name and posId are
     * stored as given, possibly as SQL NULL.
     */
    private ContentValues toContentValues(ServiceCategory data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CREATE_BY, data.getCreatedBy() != null ? data.getCreatedBy() : "");
        values.put(COLUMN_CREATE_DATE, data.getCreatedDate() != null ? DateUtil.formatDate(data.getCreatedDate(), DATE_PATTERN) : "");
        values.put(COLUMN_LAST_MODIFIED_BY, data.getLastModifiedBy() != null ? data.getLastModifiedBy() : "");
        values.put(COLUMN_LAST_MODIFIED_DATE, data.getLastModifiedDate() != null ? DateUtil.formatDate(data.getLastModifiedDate(), DATE_PATTERN) : "");
        values.put(COLUMN_NAME, data.getName());
        values.put(COLUMN_DESCRIPTION, data.getDescription() != null ? data.getDescription() : "");
        values.put(COLUMN_CATEGORY_COLOR, data.getCategoryColor() != null ? data.getCategoryColor() : "");
        // A missing display order is stored as 0 and read back as null.
        values.put(COLUMN_DISPLAY_ORDER, data.getDisplayOrder() != null ? data.getDisplayOrder() : 0);
        values.put(COLUMN_ENABLE_ONLINE, Boolean.TRUE.equals(data.getEnableOnline()) ? 1 : 0);
        values.put(COLUMN_STATUS, Boolean.TRUE.equals(data.getStatus()) ? 1 : 0);
        values.put(COLUMN_IS_DELETED, Boolean.TRUE.equals(data.getDeleted()) ? 1 : 0);
        values.put(COLUMN_POS_ID, data.getPosId());
        values.put(COLUMN_SYNC, Boolean.TRUE.equals(data.getSync()) ? 1 : 0);
        return values;
    }

    /**
     * Reverses toContentValues with some differences. Empty dates and an empty colour come back
     * null, but empty createdBy, lastModifiedBy and description come back as empty strings, and
     * every Boolean comes back true or false, never null. Example: a category saved with status
     * null reads back with status false.
     */
    private ServiceCategory fromCursor(Cursor cursor) {
        ServiceCategory category = new ServiceCategory();
        category.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        category.setCreatedBy(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_BY)));
        String createdDate = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE));
        if (!TextUtils.isEmpty(createdDate)) {
            category.setCreatedDate(DateUtil.formatStringToDate(createdDate, DATE_PATTERN));
        }
        category.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_BY)));
        String lastModifiedDate = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE));
        if (!TextUtils.isEmpty(lastModifiedDate)) {
            category.setLastModifiedDate(DateUtil.formatStringToDate(lastModifiedDate, DATE_PATTERN));
        }
        category.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        category.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
        String color = cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY_COLOR));
        category.setCategoryColor(TextUtils.isEmpty(color) ? null : color);
        // A stored 0 or negative order reads back as null, which getServiceCategories sorts last.
        int displayOrder = cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_ORDER));
        category.setDisplayOrder(displayOrder > 0 ? displayOrder : null);
        category.setEnableOnline(cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE_ONLINE)) == 1);
        category.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)) == 1);
        category.setDeleted(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DELETED)) == 1);
        category.setPosId(cursor.getLong(cursor.getColumnIndex(COLUMN_POS_ID)));
        category.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1);
        return category;
    }

    /**
     * Inserts the category under its own id (SQLite assigns one when it has none); with
     * isSaveToCached it also replaces or joins the entry in memory.
     */
    public void saveNewServiceCategoryToLocal(ServiceCategory data, boolean isSaveToCached) {
        // getWritableDatabase sits outside the try, here and in updateServiceCategoryToLocal, so a
        // failure to open the database reaches the caller, while errors inside the try are only
        // logged.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = toContentValues(data);
            // With an id, the row keeps that id; without one, the INTEGER PRIMARY KEY column takes
            // SQLite's next rowid, which is then written back into data.
            if (data.getId() != null) {
                values.put(COLUMN_ID, data.getId());
            }
            long id = db.insert(TABLE_NAME, null, values);
            // insert returns -1 on failure, so the id is copied only for a real new row. A failed
            // insert is logged with ID -1, and the cache is still updated.
            if (data.getId() == null && id > 0) {
                data.setId(id);
            }
            Log.v(TAG, "ServiceCategoryModel->saveNewServiceCategoryToLocal ID =:" + id);
            if (isSaveToCached) {
                saveServiceCategoryToCaching(data);
            }
        } catch (Exception ex) {
            Log.e(TAG, "ServiceCategoryModel->saveNewServiceCategoryToLocal ERROR :" + ex.getMessage());
        }
    }

    /**
     * Writes every column but the id over the row with the category's id; with isSaveToCached it
     * also replaces the entry in memory and renames the category on its cached services.
     */
    public void updateServiceCategoryToLocal(ServiceCategory data, boolean isSaveToCached) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // With a null id no row is written, yet with isSaveToCached the cache still gains the
            // category, replacing any other entry whose id is null.
            if (data.getId() != null) {
                db.update(TABLE_NAME, toContentValues(data), COLUMN_ID + " = ?", new String[]{String.valueOf(data.getId())});
            }
            if (isSaveToCached) {
                saveServiceCategoryToCaching(data);
                // The services are looked up in serviceModel.getServices() by category id, and
                // each service found takes the new name, so cached service lists follow the rename
                // without reloading.
                if (serviceModel != null && serviceModel.getServices().get(data.getId()) != null) {
                    for (Service service : serviceModel.getServices().get(data.getId())) {
                        service.setCategoryName(data.getName());
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "ServiceCategoryModel->updateServiceCategoryToLocal ERROR :" + ex.getMessage());
        }
    }

    /**
     * Removes every entry with the same id, duplicates included, then appends the new one;
     * position does not matter because getServiceCategories sorts. Objects.equals makes two null
     * ids match.
     */
    private void saveServiceCategoryToCaching(ServiceCategory data) {
        Iterator<ServiceCategory> iterator = serviceCategories.iterator();
        while (iterator.hasNext()) {
            if (Objects.equals(iterator.next().getId(), data.getId())) {
                iterator.remove();
            }
        }
        serviceCategories.add(data);
    }

    /**
     * Returns an empty ServiceCategory (null id) rather than null when no row has the id.
     */
    public ServiceCategory findServiceCategoryByIdInLocal(Long id) {
        ServiceCategory result = new ServiceCategory();
        // A null id returns the empty category without touching the database.
        if (id == null) {
            return result;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        // id is the primary key, so at most one row matches and only the first is read.
        if (cursor.moveToFirst()) {
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the rows whose sync flag matches, deleted ones included, read straight from the
     * table rather than the cache. The list is empty when none match.
     */
    public List<ServiceCategory> findServiceCategoryBySyncFlagInLocal(boolean syncFlag) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_SYNC + " = ?", new String[]{syncFlag ? "1" : "0"});
        List<ServiceCategory> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                result.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Deletes every row but keeps the table; the in-memory list and any services cache are left as
     * they are.
     */
    public void truncateTable() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
