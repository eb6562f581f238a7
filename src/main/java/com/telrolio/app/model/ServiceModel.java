/*
 * Keeps service records in step across a local SQLite table, an in-memory cache keyed by category
 * id, and a REST server. The cache is filled by loadData or setListServices and read by the
 * getters, which drop entries not explicitly marked not-deleted and then order the rest.
 * saveNewServiceToLocal and updateServiceToLocal write a row and then mirror it into the cache,
 * while deleteServiceInLocal removes both only when a row was actually deleted. Most server
 * methods send the service as JSON with the access token from setTokenInfo in the query string,
 * then write the server's reply back through those local methods with the sync flag set; the bulk
 * push only refreshes the cache.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.datasync.HttpRequestQueue;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.HTTPMethod;
import com.telrolio.app.util.LocalDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceModel extends SQLiteOpenHelper {

    private static final String TAG = "ServiceModel";
    /**
     * Table and column names are shared by onCreate, the ContentValues writes and the cursor
     * reads, so each is defined once here.
     */
    private String TABLE_NAME = "service";
    private String COLUMN_ID = "id";
    private String COLUMN_CREATE_BY = "created_by";
    private String COLUMN_CREATE_DATE = "created_date";
    private String COLUMN_LAST_MODIFIED_BY = "last_modified_by";
    private String COLUMN_LAST_MODIFIED_DATE = "last_modified_date";
    private String COLUMN_DEDUCTION = "deduction";
    private String COLUMN_IS_PLUS_AMOUNT = "is_plus_amount";
    private String COLUMN_ALTERNATE_COLOR = "alternate_color";
    private String COLUMN_ALTERNATE_COLOR_PINK = "alternate_color_pink";
    private String COLUMN_SERVICE_COLOR = "service_color";
    private String COLUMN_GEL = "gel";
    private String COLUMN_MANI = "mani";
    private String COLUMN_IS_DELETED = "is_deleted";
    private String COLUMN_DESCRIPTION = "description";
    private String COLUMN_IMAGE_URL = "image_url";
    private String COLUMN_META_ID = "meta_id";
    private String COLUMN_NAME = "name";
    private String COLUMN_NO_OF_TURN = "no_of_turn";
    private String COLUMN_SALE_PRICE = "sale_price";
    private String COLUMN_TIME = "time";
    private String COLUMN_ADAPT_TYPE = "adapt_types";
    private String COLUMN_SERVICE_TYPE = "service_types";
    private String COLUMN_VIDEO_URL = "video_url";
    private String COLUMN_CATEGORY_ID = "category_id";
    private String COLUMN_DISPLAY_ORDER = "display_order";
    private String COLUMN_POS_ID = "pos_id";
    private String COLUMN_SYNC = "is_sync";

    /**
     * Handed to the shared Volley queue before each asynchronous request.
     */
    private Context context;

    /**
     * Plain Gson without a date format, used only to turn the adapt_types and service_types lists
     * into and out of their TEXT columns.
     */
    private Gson gson = new Gson();

    /**
     * Gson target type for reading the adapt_types column back into a list.
     */
    private Type typeOfServices = new TypeToken<List<Service.ServiceType>>() {}.getType();

    /**
     * Gson target type for reading the service_types column back into a list.
     */
    private Type typeOfServiceTypes = new TypeToken<List<ServiceType>>() {}.getType();

    /**
     * Supplies the access token appended to every server URL; it must be set through setTokenInfo
     * before loadData or any server call, since each reads it without a check.
     */
    private AuthTokenInfo tokenInfo;

    /**
     * Cache of services grouped by category id. It holds the very objects passed in or produced by
     * Gson, and the save and delete methods mutate its lists in place.
     */
    private Map<Long, List<Service>> services = new HashMap<>();

    public ServiceModel(Context context) {
        // Every ServiceModel opens the database named "LLDTEKDB" at version 1; raising that
        // version runs onUpgrade, which drops this table.
        super(context, "LLDTEKDB", null, 1);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "ServiceModel->onCreate");
        // Dropping first means a leftover table of the same name is replaced by the schema below
        // rather than making CREATE TABLE fail.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // id is INTEGER PRIMARY KEY, so SQLite fills it with a new row id when an insert leaves it
        // out. Booleans are stored as INTEGER 1/0, dates as formatted TEXT (empty for none), the
        // service color as its enum name, and the two type lists as JSON text.
        String CREATE_SERVICES_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                "" + COLUMN_ID + " INTEGER PRIMARY KEY, " +
                "" + COLUMN_CREATE_BY + " TEXT, " +
                "" + COLUMN_CREATE_DATE + " TEXT, " +
                "" + COLUMN_LAST_MODIFIED_BY + " TEXT, " +
                "" + COLUMN_LAST_MODIFIED_DATE + " TEXT, " +
                "" + COLUMN_DEDUCTION + " BLOB, " +
                "" + COLUMN_IS_DELETED + " INTEGER, " +
                "" + COLUMN_IS_PLUS_AMOUNT + " INTEGER, " +
                "" + COLUMN_ALTERNATE_COLOR + " INTEGER, " +
                "" + COLUMN_ALTERNATE_COLOR_PINK + " INTEGER, " +
                "" + COLUMN_SERVICE_COLOR + " TEXT, " +
                "" + COLUMN_GEL + " INTEGER, " +
                "" + COLUMN_MANI + " INTEGER, " +
                "" + COLUMN_DESCRIPTION + " TEXT, " +
                "" + COLUMN_IMAGE_URL + " TEXT, " +
                "" + COLUMN_META_ID + " INTEGER, " +
                "" + COLUMN_NAME + " TEXT, " +
                "" + COLUMN_NO_OF_TURN + " REAL, " +
                "" + COLUMN_SALE_PRICE + " BLOB, " +
                "" + COLUMN_TIME + " INTEGER, " +
                "" + COLUMN_ADAPT_TYPE + " TEXT, " +
                "" + COLUMN_SERVICE_TYPE + " TEXT, " +
                "" + COLUMN_VIDEO_URL + " TEXT, " +
                "" + COLUMN_CATEGORY_ID + " INTEGER , "
                + COLUMN_DISPLAY_ORDER + " INTEGER, "
                + COLUMN_POS_ID + " INTEGER, "
                + COLUMN_SYNC + " INTEGER)";


        db.execSQL(CREATE_SERVICES_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Any version change discards every local service row; nothing is migrated before the
        // table is rebuilt.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        onCreate(sqLiteDatabase);
    }

    /**
     * SQLiteOpenHelper calls onCreate only when the database file is first created, so opening the
     * database does not by itself show this table exists; this asks sqlite_master for a row naming
     * it and returns true when at least one is found.
     */
    public boolean isTableExists() {
        SQLiteDatabase db = getReadableDatabase();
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
     * Returns a new list, so sorting or editing it leaves the cache alone. A category with no
     * cache entry gives an empty list.
     */
    public List<Service> getServicesByCategoryId(Long categoryId) {
        List<Service> services = this.services.get(categoryId);
        if (services == null) {
            services = new ArrayList<>();
        }
        List<Service> servicesInCategory = new ArrayList<>();
        for (Service service : services) {
            // Only services whose deleted flag is explicitly FALSE pass; a null flag is treated
            // like deleted and left out.
            if (service.getDeleted() != null && !service.getDeleted()) {
                servicesInCategory.add(service);
            }
        }

        // Case-insensitive by name, e.g. "acrylic" comes before "Base".
        Collections.sort(servicesInCategory, (service1, service2) -> service1.getName().compareToIgnoreCase(service2.getName()));

        return servicesInCategory;
    }

    /**
     * Same filter as getServicesByCategoryId, but ordered by display order ascending with ties
     * broken by name.
     */
    public List<Service> getServicesByCategoryIdOrderByDisplayOrder(Long categoryId) {
        List<Service> services = this.services.get(categoryId);
        if (services == null) {
            services = new ArrayList<>();
        }
        List<Service> servicesInCategory = new ArrayList<>();
        for (Service service : services) {
            if (service.getDeleted() != null && !service.getDeleted()) {
                servicesInCategory.add(service);
            }
        }

        // services without a display order are sorted last
        Collections.sort(servicesInCategory, (service1, service2) -> {
            // Null display orders are replaced by 999999999 for the comparison, e.g. orders 3,
            // null, 1 sort as 1, 3, null.
            int result = Integer.valueOf(service1.getDisplayOrder() != null ? service1.getDisplayOrder() : 999999999).compareTo(
                    Integer.valueOf(service2.getDisplayOrder() != null ? service2.getDisplayOrder() : 999999999)
            );
            if (result == 0) {
                // The tie-break is case-sensitive and treats a null name as the empty string,
                // unlike the case-insensitive name sort in getServicesByCategoryId.
                result = (service1.getName() != null ? service1.getName() : "").compareTo(service2.getName() != null ? service2.getName() : "");
            }
            return result;
        });

        return servicesInCategory;
    }

    /**
     * Lays out a category for the main screen: display orders act as 1-based positions and
     * services without one fill the gaps in name order. Example: A has order 2, and unordered B
     * and C are named "b" and "a"; slot 1 gets C, slot 2 gets A, slot 3 gets B, giving C, A, B.
     */
    public List<Service> getServicesByCategoryIdForMainScreen(Long categoryId) {
        List<Service> services = this.services.get(categoryId);
        if (services == null) {
            services = new ArrayList<>();
        }
        List<Service> servicesInCategory = new ArrayList<>();
        for (Service service : services) {
            if (service.getDeleted() != null && !service.getDeleted()) {
                servicesInCategory.add(service);
            }
        }

        // Split so ordered services can be placed by position and the unordered ones consumed
        // front to back.
        List<Service> hasDisplayOrders = new ArrayList<>();
        List<Service> noDisplayOrders = new ArrayList<>();

        for (Service service : servicesInCategory) {
            if (service.getDisplayOrder() != null) {
                hasDisplayOrders.add(service);
            } else {
                noDisplayOrders.add(service);
            }
        }

        // hasDisplayOrders only holds non-null orders, so this compare needs no null guard.
        Collections.sort(hasDisplayOrders, (service1, service2) -> service1.getDisplayOrder().compareTo(service2.getDisplayOrder()));
        Collections.sort(noDisplayOrders, (service1, service2) -> service1.getName().compareToIgnoreCase(service2.getName()));

        List<Service> finalResult = new ArrayList<>();

        // each slot takes the service with that display order, otherwise the next unordered service
        for (int i = 1; i <= servicesInCategory.size(); i++) {
            boolean isFound = false;
            for (Service service: hasDisplayOrders) {
                // Positions only run from 1 to the number of services, so an order of 0, a
                // negative one or one beyond the count never matches here. With A at order 5 and
                // unordered B, slot 1 takes B, slot 2 finds nothing, and A is added by the loop
                // after this one.
                if (service.getDisplayOrder() != null && service.getDisplayOrder() == i) {
                    isFound = true;
                    finalResult.add(service);
                    break;
                }
            }

            if (!isFound && !noDisplayOrders.isEmpty()) {
                finalResult.add(noDisplayOrders.get(0));
                // Drops the head just used, so the next empty slot takes the next name in order.
                noDisplayOrders = noDisplayOrders.subList(1, noDisplayOrders.size());
            }
        }

        // services no slot took are appended so none is left off
        for (Service service : hasDisplayOrders) {
            // This also catches a second service sharing a display order, since the slot loop
            // stops at the first match; contains relies on Service's equals.
            if (!finalResult.contains(service)) {
                finalResult.add(service);
            }
        }
        finalResult.addAll(noDisplayOrders);

        return finalResult;
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * Returns the live map, not a copy, so changes by the caller reach the cache.
     */
    public Map<Long, List<Service>> getServices() {
        return services;
    }

    /**
     * Stores the caller's map itself; later saves, deletes and setListServices mutate that same
     * map.
     */
    public void setServices(Map<Long, List<Service>> services) {
        this.services = services;
    }

    /**
     * Each service goes through the replace-then-append step of saveNewServiceToCaching; nothing
     * is written to SQLite.
     */
    public void saveServicesToCaching(List<Service> serviceList) {
        for (Service service : serviceList) {
            saveNewServiceToCaching(service);
        }
    }

    /**
     * Fetches one category from the server and replaces that category's cached list wholesale.
     */
    public void loadData(Long categoryId) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/services/category/" + categoryId + "?access_token=" + tokenInfo.getAccess_token();

        String jsonResponse = ConfigUtil.makeGETRequest(url);
        // Dates in the JSON are parsed with the same pattern the local table uses for its date
        // columns.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        Type listType = new TypeToken<List<Service>>() {
        }.getType();

        List<Service> listOfServices = gson.fromJson(jsonResponse, listType);

        // A null result, which Gson gives for an empty response, leaves the cached list for this
        // category unchanged.
        if (listOfServices != null) {
            this.services.put(categoryId, listOfServices);
        }
    }

    /**
     * Flattens every category list into one, keeps only entries explicitly marked not deleted, and
     * sorts by name ignoring case; the returned list is new.
     */
    public List<Service> getAllService() {
        List<Service> temp = new ArrayList<Service>();
        for (Long categoryId: this.services.keySet()) {
            temp.addAll(this.services.get(categoryId));
        }

        List<Service> allService = new ArrayList<Service>();
        for (Service service : temp) {
            if (service.getDeleted() != null && !service.getDeleted()) {
                allService.add(service);
            }
        }

        Collections.sort(allService, (service1, service2) -> service1.getName().compareToIgnoreCase(service2.getName()));

        return allService;
    }

    /**
     * Orders by category name, then display order with null as 999999999, then name; both name
     * comparisons are case-sensitive and treat null as the empty string. Example: within category
     * "Nails", a service with order 2 comes before one with no order.
     */
    public List<Service> getAllServiceByGroupCategoryName() {
        List<Service> allService = getAllService();
        Collections.sort(allService, (service1, service2) -> {
            int result = (service1.getCategoryName() != null ? service1.getCategoryName() : "").compareTo(
                    service2.getCategoryName() != null ? service2.getCategoryName() : ""
            );
            if (result == 0) {
                result = Integer.valueOf(service1.getDisplayOrder() != null ? service1.getDisplayOrder() : 999999999).compareTo(
                        Integer.valueOf(service2.getDisplayOrder() != null ? service2.getDisplayOrder() : 999999999)
                );
                if (result == 0) {
                    result = (service1.getName() != null ? service1.getName() : "").compareTo(
                            service2.getName() != null ? service2.getName() : ""
                    );
                    return result;
                }
            }
            return result;
        });
        return allService;
    }

    /**
     * Replaces any cached entry with the same id in any category, then appends the new
     * one. The duplicate check runs over getAllService, so it only sees entries not flagged
     * deleted.
     */
    private void saveNewServiceToCaching (Service service) {
        boolean isAlreadyInCaching = false;
        for (Service serviceInList: getAllService()) {
            if (Objects.equals(serviceInList.getId(), service.getId())) {
                isAlreadyInCaching = true;
                break;
            }
        }
        // Fetched before the removal below; if the service was already in this category, the
        // removal takes its old copy out of this same list object, so the append leaves one copy.
        // Example: id 7 moving from category 1 to 2 is removed from list 1 and appended to list 2.
        List<Service> existingServicesInCategory = this.services.get(service.getCategoryId());

        if (existingServicesInCategory == null) {
            existingServicesInCategory = new ArrayList<>();
        }

        if (isAlreadyInCaching) {
            for (List<Service> cachedList : this.services.values()) {
                Iterator<Service> iterator = cachedList.iterator();
                while (iterator.hasNext()) {
                    Service serviceInCache = iterator.next();
                    if (Objects.equals(serviceInCache.getId(), service.getId())) {
                        iterator.remove();
                    }
                }
            }
        }
        existingServicesInCategory.add(service);

        // Needed when the category had no list yet, since the new ArrayList is not in the map
        // until put.
        this.services.put(service.getCategoryId(), existingServicesInCategory);
    }

    /**
     * Looks only in the list of the category named by the passed service, so a cached copy filed
     * under another category id stays. Nothing in SQLite changes here.
     */
    public void deleteServiceInCaching (Service service) {
        List<Service> existingServicesInCategory = this.services.get(service.getCategoryId());
        Iterator<Service> iterator = existingServicesInCategory.iterator();
        while (iterator.hasNext()) {
            Service serviceInCache = iterator.next();
            if (Objects.equals(serviceInCache.getId(), service.getId())) {
                iterator.remove();
            }
        }

        this.services.put(service.getCategoryId(), existingServicesInCategory);
    }

    /**
     * Inserts one row and, if isSaveToCached, puts the same object into the cache. Any exception,
     * e.g. an id already taken under the primary key, is only logged; callers get no signal.
     */
    public void saveNewServiceToLocal(Service data, boolean isSaveToCached) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d(TAG, "ServiceModel->saveNewServiceToLocal data =" + data.toString());
        try {
            ContentValues dataValue = new ContentValues();
            // Leaving the id out lets SQLite assign one; an id from the server is kept as the row
            // id so later updates and lookups by id find it.
            if (data.getId() != null) {
                dataValue.put(COLUMN_ID, data.getId());
            }

            // Null text fields become empty strings, which the readers treat as no date for the
            // two date columns.
            dataValue.put(COLUMN_CREATE_BY, data.getCreatedBy() != null ? data.getCreatedBy() : "");
            if (data.getCreatedDate() != null) {
                dataValue.put(COLUMN_CREATE_DATE, DateUtil.formatDate(data.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                dataValue.put(COLUMN_CREATE_DATE, "");
            }

            dataValue.put(COLUMN_LAST_MODIFIED_BY, data.getLastModifiedBy() != null ? data.getLastModifiedBy() : "");
            if (data.getLastModifiedDate() != null) {
                dataValue.put(COLUMN_LAST_MODIFIED_DATE, DateUtil.formatDate(data.getLastModifiedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                dataValue.put(COLUMN_LAST_MODIFIED_DATE, "");
            }
            dataValue.put(COLUMN_DEDUCTION, data.getDeduction());
            // Comparing with Boolean.TRUE maps null to 0, so a null flag reads back as FALSE.
            dataValue.put(COLUMN_IS_DELETED, data.getDeleted() == Boolean.TRUE ? 1 : 0);
            dataValue.put(COLUMN_IS_PLUS_AMOUNT, data.isPlusAmount() == Boolean.TRUE ? 1 : 0);
            dataValue.put(COLUMN_ALTERNATE_COLOR, data.isAltColor() == Boolean.TRUE ? 1 : 0);
            dataValue.put(COLUMN_ALTERNATE_COLOR_PINK, data.isAltColorPink() == Boolean.TRUE ? 1 : 0);
            // Stored by enum name so the readers can restore it with ServiceColor.valueOf.
            dataValue.put(COLUMN_SERVICE_COLOR, data.getServiceColor().name());
            dataValue.put(COLUMN_GEL, data.isGel() == Boolean.TRUE ? 1 : 0);
            dataValue.put(COLUMN_MANI, data.isMani() == Boolean.TRUE ? 1 : 0);
            dataValue.put(COLUMN_DESCRIPTION, data.getDescription());
            dataValue.put(COLUMN_IMAGE_URL, data.getImageUrl() != null ? data.getImageUrl() : "");
            dataValue.put(COLUMN_META_ID, data.getMetaId() != null ? data.getMetaId() : 0);
            dataValue.put(COLUMN_NAME, data.getName());
            dataValue.put(COLUMN_NO_OF_TURN, data.getNumberOfTurn());
            dataValue.put(COLUMN_SALE_PRICE, data.getSalePrice());
            dataValue.put(COLUMN_TIME, data.getTime());
            dataValue.put(COLUMN_VIDEO_URL, data.getVideoUrl() != null ? data.getVideoUrl() : "");
            // The two type lists are kept as JSON text and parsed back with typeOfServices and
            // typeOfServiceTypes.
            dataValue.put(COLUMN_ADAPT_TYPE, gson.toJson(data.getAdaptTypes()));
            dataValue.put(COLUMN_SERVICE_TYPE, gson.toJson(data.getServiceTypes()));
            dataValue.put(COLUMN_CATEGORY_ID, data.getCategoryId());
            // A null display order is stored as 0; the readers turn 0 or less back into null.
            dataValue.put(COLUMN_DISPLAY_ORDER, data.getDisplayOrder() != null ? data.getDisplayOrder() : 0);
            dataValue.put(COLUMN_POS_ID, data.getPosId());
            dataValue.put(COLUMN_SYNC, data.getSync() == Boolean.TRUE ? 1 : 0);

            // insertOrThrow returns the new row id and throws on error, so a failed insert never
            // reaches data or the cache.
            long id = db.insertOrThrow(TABLE_NAME, null, dataValue);
            data.setId(id);

            Log.v(TAG, "ServiceModel->saveNewServiceToLocal ID =:" + id);
            if (isSaveToCached) {
                saveNewServiceToCaching(data);
            }
        } catch (Exception ex) {
            Log.e(TAG, "ServiceModel->saveNewServiceToLocal ERROR :" + ex.getMessage());
        }
    }

    /**
     * Overwrites the row whose id matches data's id with every column except id, then replaces the
     * cached copy. The number of rows updated is not checked, so the cache is refreshed even when
     * no row had that id. The passed object is returned whether or not the write happened;
     * exceptions are only logged.
     */
    public Service updateServiceToLocal(Service data) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d(TAG, "ServiceModel->updateServiceToLocal data =" + data.toString());
        try {
            ContentValues dataValue = new ContentValues();

            dataValue.put(COLUMN_CREATE_BY, data.getCreatedBy() != null ? data.getCreatedBy() : "");
            if (data.getCreatedDate() != null) {
                dataValue.put(COLUMN_CREATE_DATE, DateUtil.formatDate(data.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                dataValue.put(COLUMN_CREATE_DATE, "");
            }

            dataValue.put(COLUMN_LAST_MODIFIED_BY, data.getLastModifiedBy() != null ? data.getLastModifiedBy() : "");
            if (data.getLastModifiedDate() != null) {
                dataValue.put(COLUMN_LAST_MODIFIED_DATE, DateUtil.formatDate(data.getLastModifiedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                dataValue.put(COLUMN_LAST_MODIFIED_DATE, "");
            }
            dataValue.put(COLUMN_DEDUCTION, data.getDeduction());
            dataValue.put(COLUMN_IS_DELETED, data.getDeleted() == Boolean.TRUE ? 1 : 0);
            dataValue.put(COLUMN_IS_PLUS_AMOUNT, data.isPlusAmount() == Boolean.TRUE ? 1 : 0);
            dataValue.put(COLUMN_ALTERNATE_COLOR, data.isAltColor() == Boolean.TRUE ? 1 : 0);
            dataValue.put(COLUMN_ALTERNATE_COLOR_PINK, data.isAltColorPink() == Boolean.TRUE ? 1 : 0);
            dataValue.put(COLUMN_SERVICE_COLOR, data.getServiceColor().name());
            dataValue.put(COLUMN_GEL, data.isGel() == Boolean.TRUE ? 1 : 0);
            dataValue.put(COLUMN_MANI, data.isMani() == Boolean.TRUE ? 1 : 0);
            dataValue.put(COLUMN_DESCRIPTION, data.getDescription());
            dataValue.put(COLUMN_IMAGE_URL, data.getImageUrl() != null ? data.getImageUrl() : "");
            dataValue.put(COLUMN_META_ID, data.getMetaId() != null ? data.getMetaId() : 0);
            dataValue.put(COLUMN_NAME, data.getName());
            dataValue.put(COLUMN_NO_OF_TURN, data.getNumberOfTurn());
            dataValue.put(COLUMN_SALE_PRICE, data.getSalePrice());
            dataValue.put(COLUMN_TIME, data.getTime());
            dataValue.put(COLUMN_VIDEO_URL, data.getVideoUrl() != null ? data.getVideoUrl() : "");
            dataValue.put(COLUMN_ADAPT_TYPE, gson.toJson(data.getAdaptTypes()));
            dataValue.put(COLUMN_SERVICE_TYPE, gson.toJson(data.getServiceTypes()));
            dataValue.put(COLUMN_CATEGORY_ID, data.getCategoryId());
            dataValue.put(COLUMN_DISPLAY_ORDER, data.getDisplayOrder() != null ? data.getDisplayOrder() : 0);
            dataValue.put(COLUMN_POS_ID, data.getPosId());
            dataValue.put(COLUMN_SYNC, data.getSync() == Boolean.TRUE ? 1 : 0);

            // The id goes into the WHERE clause, so data must carry a non-null id.
            db.update(TABLE_NAME, dataValue, COLUMN_ID + "=" + data.getId().toString(), null);
            Log.d(TAG, "ServiceModel->updateServiceToLocal ID =:" + data.getId());
            saveNewServiceToCaching(data);
        } catch (Exception ex) {
            Log.e(TAG, "ServiceModel->updateServiceToLocal ERROR :" + ex.getMessage());
        }
        return data;

    }

    /**
     * Loads every row whose is_sync equals the flag, where TRUE means 1 and FALSE or null means 0,
     * and rebuilds a Service from each row's columns.
     */
    public List<Service> findServiceBySyncFlagInLocal(Boolean syncFlag) {

        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_SYNC + " = " + (syncFlag == Boolean.TRUE ? 1 : 0);
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        List<Service> result = new ArrayList<>();
        // looping through all rows and adding to list
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Service service = new Service();
                service.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                service.setCreatedBy(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_BY)));
                // An empty string stands for no date, as written by the save methods; only
                // non-empty text is parsed back with the same pattern.
                if (cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)).length() > 0) {
                    service.setCreatedDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                }
                service.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_BY)));
                if (cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)).length() > 0) {
                    service.setLastModifiedDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                }
                service.setDeduction(cursor.getDouble(cursor.getColumnIndex(COLUMN_DEDUCTION)));
                service.setDeleted(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DELETED)) == 1? Boolean.TRUE : Boolean.FALSE);
                service.setPlusAmount(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PLUS_AMOUNT)) == 1? Boolean.TRUE : Boolean.FALSE);
                service.setGel(cursor.getInt(cursor.getColumnIndex(COLUMN_GEL)) == 1? Boolean.TRUE : Boolean.FALSE);
                service.setMani(cursor.getInt(cursor.getColumnIndex(COLUMN_MANI)) == 1? Boolean.TRUE : Boolean.FALSE);
                service.setAltColor(cursor.getInt(cursor.getColumnIndex(COLUMN_ALTERNATE_COLOR)) == 1);
                service.setAltColorPink(cursor.getInt(cursor.getColumnIndex(COLUMN_ALTERNATE_COLOR_PINK)) == 1);
                // valueOf needs the stored text to be a ServiceColor constant name, which is how
                // the save methods write it.
                service.setServiceColor(Service.ServiceColor.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE_COLOR))));
                service.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
                service.setImageUrl(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_URL)));
                service.setMetaId(cursor.getLong(cursor.getColumnIndex(COLUMN_META_ID)));
                service.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
                service.setNumberOfTurn(cursor.getDouble(cursor.getColumnIndex(COLUMN_NO_OF_TURN)));
                service.setSalePrice(cursor.getDouble(cursor.getColumnIndex(COLUMN_SALE_PRICE)));
                service.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
                service.setVideoUrl(cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_URL)));
                service.setCategoryId(cursor.getLong(cursor.getColumnIndex(COLUMN_CATEGORY_ID)));
                service.setAdaptTypes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_ADAPT_TYPE)), typeOfServices));
                service.setServiceTypes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE_TYPE)), typeOfServiceTypes));
                // Reverses the write-side mapping: a stored 0 becomes a null display order.
                int displayOrder = cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_ORDER));
                if (displayOrder > 0) {
                    service.setDisplayOrder(displayOrder);
                } else {
                    service.setDisplayOrder(null);
                }
                service.setPosId(cursor.getLong(cursor.getColumnIndex(COLUMN_POS_ID)));
                service.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1 ? Boolean.TRUE : Boolean.FALSE);
                result.add(service);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return result;
    }

    /**
     * Deletes the row in a transaction; the transaction is marked successful, and the cache entry
     * removed, only when at least one row matched the id. endTransaction in finally commits in
     * that case and rolls back otherwise, including after an exception.
     */
    private void deleteServiceInLocal(Service service) {
        Log.d(TAG, "ServiceModel->deleteServiceByIdInLocal data= " + service.toString());
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.beginTransaction();
            if (db.delete(TABLE_NAME, COLUMN_ID + "=" + service.getId().toString(), null) > 0) {
                db.setTransactionSuccessful();
                deleteServiceInCaching(service);
                Log.d(TAG, "ServiceModel->deleteServiceByIdInLocal successful id= " + service.getId());
            }
        } catch (Exception ex) {
            Log.e(TAG, "ServiceModel->deleteServiceByIdInLocal has id= " + service.getId() + " ERROR :" + ex.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * When no row matches, returns a new Service with nothing set rather than null;
     * saveNewServiceToServer checks its id for null to choose insert or update.
     */
    public Service findServiceByIdInLocal(Long id) {

        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Service result = new Service();
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            result.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            result.setCreatedBy(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_BY)));
            if (cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)).length() > 0) {
                result.setCreatedDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            }
            result.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_BY)));
            if (cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)).length() > 0) {
                result.setLastModifiedDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            }
            result.setDeduction(cursor.getDouble(cursor.getColumnIndex(COLUMN_DEDUCTION)));
            result.setAltColor(cursor.getInt(cursor.getColumnIndex(COLUMN_ALTERNATE_COLOR)) == 1);
            result.setAltColorPink(cursor.getInt(cursor.getColumnIndex(COLUMN_ALTERNATE_COLOR_PINK)) == 1);
            result.setServiceColor(Service.ServiceColor.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE_COLOR))));
            result.setDeleted(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DELETED)) == 1? Boolean.TRUE : Boolean.FALSE);
            result.setPlusAmount(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PLUS_AMOUNT)) == 1? Boolean.TRUE : Boolean.FALSE);
            result.setGel(cursor.getInt(cursor.getColumnIndex(COLUMN_GEL)) == 1? Boolean.TRUE : Boolean.FALSE);
            result.setMani(cursor.getInt(cursor.getColumnIndex(COLUMN_MANI)) == 1? Boolean.TRUE : Boolean.FALSE);
            result.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
            result.setImageUrl(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_URL)));
            result.setMetaId(cursor.getLong(cursor.getColumnIndex(COLUMN_META_ID)));
            result.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            result.setNumberOfTurn(cursor.getDouble(cursor.getColumnIndex(COLUMN_NO_OF_TURN)));
            result.setSalePrice(cursor.getDouble(cursor.getColumnIndex(COLUMN_SALE_PRICE)));
            result.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
            result.setVideoUrl(cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_URL)));
            result.setCategoryId(cursor.getLong(cursor.getColumnIndex(COLUMN_CATEGORY_ID)));
            result.setAdaptTypes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_ADAPT_TYPE)), typeOfServices));
            result.setServiceTypes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE_TYPE)), typeOfServiceTypes));
            int displayOrder = cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_ORDER));
            if (displayOrder > 0) {
                result.setDisplayOrder(displayOrder);
            } else {
                result.setDisplayOrder(null);
            }
            result.setPosId(cursor.getLong(cursor.getColumnIndex(COLUMN_POS_ID)));
            result.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1 ? Boolean.TRUE : Boolean.FALSE);
        }
        cursor.close();
        return result;
    }

    /**
     * Posts one service and stores the server's reply locally with the sync flag set: inserted and
     * cached when no local row has its id, otherwise updated. An empty reply or one without an id
     * stores nothing; only JSON parse errors are caught here.
     */
    public void saveNewServiceToServer(Service service) {
        try {
            String url = ConfigUtil.REST_SERVICE_URI + "/api/services?access_token=" + tokenInfo.getAccess_token();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            // The request goes through ConfigUtil and its returned string is handled within this
            // same call.
            String jsonResponse = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(service), HTTPMethod.POST);
            Service serviceResponse = null;
            if (!TextUtils.isEmpty(jsonResponse)) {
                serviceResponse = gson.fromJson(jsonResponse, Service.class);
            }
            if (serviceResponse != null && serviceResponse.getId() != null) {
                serviceResponse.setSync(Boolean.TRUE);
                if (findServiceByIdInLocal(serviceResponse.getId()).getId() == null) {
                    saveNewServiceToLocal(serviceResponse, true);
                } else {
                    updateServiceToLocal(serviceResponse);
                }
            }
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "ServiceModel->saveNewServiceToServer ERROR :" + e.getMessage());
        }
    }

    /**
     * Queues an asynchronous PUT through Volley and returns at once; the local row is updated only
     * later, when the reply arrives. A JSONException from building the body is thrown to the
     * caller before anything is queued.
     */
    public void updateServiceToServer(Service service) throws JSONException {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/services?access_token=" + tokenInfo.getAccess_token() ;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String mRequestBody = gson.toJson(service);

        // The Gson output is parsed into a JSONObject so getBody can send it; this parse is where
        // JSONException can arise.
        JSONObject jsonBody = new JSONObject(mRequestBody);

        StringRequest dataRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                        Service serviceResponse = gson.fromJson(response, Service.class);
                        serviceResponse.setSync(Boolean.TRUE);
                        // The reply is written through the ServiceModel held by LocalDatabase, so
                        // that instance's cache is the one refreshed.
                        LocalDatabase.getInstance().getServiceModel().updateServiceToLocal(serviceResponse);
                        Log.v(TAG, "ServiceModel=>updateServiceToServer=>onResponse data =" + response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "ServiceModel=>updateServiceToServer=>onErrorResponse=" + error.getMessage());
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                // String.getBytes() with no argument encodes with the platform default charset.
                return jsonBody.toString().getBytes();
            }
        };

        HttpRequestQueue.getInstance().setContext(context);
        HttpRequestQueue.getInstance().addToRequestQueue(dataRequest);
    }

    /**
     * Sends the service as JSON in a PUT to the same endpoint as updateServiceToServer, through
     * Volley, and on reply deletes the local row and cache entry for the service the server
     * returns. Nothing local changes when the request fails.
     */
    public void deleteServiceToServer(Service service) throws JSONException {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/services?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String mRequestBody = gson.toJson(service);
        JSONObject jsonBody = new JSONObject(mRequestBody);

        JsonObjectRequest dataRequest = new JsonObjectRequest
                (Request.Method.PUT, url, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                        Service serviceResponse = gson.fromJson(response.toString(), Service.class);

                        // The service parsed from the reply drives the delete, so its id picks the
                        // row and its category id picks the cached list.
                        LocalDatabase.getInstance().getServiceModel().deleteServiceInLocal(serviceResponse);
                        Log.v(TAG, "deleteServiceToServer=>onResponse data =" + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "deleteServiceToServer=>onResponse ERROR =" + error.getMessage());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        HttpRequestQueue.getInstance().setContext(context);
        HttpRequestQueue.getInstance().addToRequestQueue(dataRequest);
    }

    /**
     * Sends the whole list in one PUT to the bulk endpoint and returns the server's list when the
     * reply is non-empty, otherwise the list it was given. Only the cache is updated from the
     * reply; SQLite rows and their sync flags are not touched.
     */
    public List<Service> pushServicesLocalToServer(List<Service> serviceList) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/services/bulk?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonResponse = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(serviceList), HTTPMethod.PUT);
        List<Service> serviceResponseList = serviceList;
        if (!TextUtils.isEmpty(jsonResponse)) {
            Type listType = new TypeToken<List<Service>>(){}.getType();
            serviceResponseList = gson.fromJson(jsonResponse, listType);
            // Each returned service replaces any cached entry with the same id, as in
            // saveNewServiceToCaching.
            saveServicesToCaching(serviceResponseList);
        }
        return serviceResponseList;
    }

    /**
     * Removes every row but leaves the in-memory cache as it is.
     */
    public void truncateTable() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Rebuilds the cache from a flat list, grouping by category id in list order. Example: a in
     * category 1, b in 2, c in 1 gives {1: [a, c], 2: [b]}. Clearing acts on the current map
     * object, so a map given to setServices is emptied too; a null list leaves the cache empty.
     */
    public void setListServices (List<Service> newServices) {
        this.services.clear();

        if (newServices != null) {
            for (int i = 0; i < newServices.size(); i++) {
                Service service = newServices.get(i);
                if (this.services.containsKey(service.getCategoryId())) {
                    List<Service> serviceList = this.services.get(service.getCategoryId());
                    serviceList.add(service);
                    this.services.put(service.getCategoryId(), serviceList);
                } else {
                    List<Service> serviceList = new ArrayList<>();
                    serviceList.add(service);
                    this.services.put(service.getCategoryId(), serviceList);
                }
            }
        }
    }
}
