/*
 * Stores salon orders in two places: a local SQLite table run through SQLiteOpenHelper, and a
 * remote REST service reached through ConfigUtil request helpers and, in one case, a Volley
 * request queue. Every remote method builds its URL from ConfigUtil.REST_SERVICE_URI with the
 * access token from tokenInfo as a query parameter, so setTokenInfo must be called before any of
 * them. Each one sends or reads JSON through a Gson instance set to one shared date pattern. Local
 * writes flatten an Order into text, integer and JSON-text columns, and findOrderByIdInLocal and
 * queryData read that mapping back. updateOrder uses ConfigUtil.NETWORK_STATUS_ONLINE to choose
 * between a local-only write marked unsynced and a server round trip whose reply is stored locally
 * as synced.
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
import com.telrolio.app.datasync.HttpRequestQueue;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.HTTPMethod;
import com.telrolio.app.util.LocalDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel extends SQLiteOpenHelper {

    /**
     * Table and column names shared by the CREATE statement, the ContentValues keys in both
     * writers and the getColumnIndex lookups in both readers; renaming one means changing all four
     * places, and onUpgrade only runs on a version bump.
     */
    private String TABLE_NAME = "salon_order";
    private String COLUMN_ID = "id";
    private String COLUMN_CREATE_BY = "created_by";
    private String COLUMN_CREATE_DATE = "created_date";
    private String COLUMN_LAST_MODIFIED_BY = "last_modified_by";
    private String COLUMN_LAST_MODIFIED_DATE = "last_modified_date";
    private String COLUMN_BILL_NO = "bill_no";
    private String COLUMN_DATE = "date";
    private String COLUMN_INTEREST = "interest";
    private String COLUMN_ORDER_DATE = "order_date";
    private String COLUMN_REMARKS = "remarks";
    private String COLUMN_STATUS = "status";
    private String COLUMN_TIME = "time";
    private String COLUMN_TEMP = "temp";
    private String COLUMN_TYPE = "type";
    private String COLUMN_CUSTOMER = "customer";
    private String COLUMN_POS_ID = "pos_id";
    private String COLUMN_DURATION = "duration";
    private String COLUMN_QUANTITY = "quantity";
    private String COLUMN_TECH = "tech";
    private String COLUMN_CONFIRMATION = "confirm_info";
    private String COLUMN_BOOKING_TECH = "booking_tech";
    private String COLUMN_SELECTING_TECH = "selecting_tech";
    private String COLUMN_SELECTING_SERVICES = "selecting_services";
    private String COLUMN_SELECTING_SER_CAT = "selecting_services_cat";
    private String COLUMN_GROUP_ID = "groupId";
    private String COLUMN_UUID = "uuid";
    private String COLUMN_WI_TIME = "wi_time";
    private String COLUMN_POINT_EARN = "point_earn";
    private String COLUMN_MONEY_EARN = "money_earn";
    private String COLUMN_WARNING = "warning";
    private String COLUMN_SYNC = "is_sync";

    /**
     * Held only for callers through the getter and setter below; no other method in this class
     * reads or fills it.
     */
    private List<Order> lstTemporyStoringLocal = new ArrayList<>();
    /**
     * Gson needs these runtime Type tokens to rebuild generic lists with the right element class;
     * deserializing against a raw List would give map objects instead of Order, Tech, Service or
     * ServiceCategory.
     */
    private Type typeListOrders = new TypeToken<List<Order>>() {
    }.getType();
    private Type typeListTechs = new TypeToken<List<Tech>>() {
    }.getType();
    private Type typeListServiceCat = new TypeToken<List<ServiceCategory>>() {
    }.getType();
    private Type typeListServices = new TypeToken<List<Service>>() {
    }.getType();
    /**
     * Set only by getFullOrderByCustomerPhone, which clears it at the start of each lookup and
     * fills it when the found order belongs to another day.
     */
    Customer customer;

    private AuthTokenInfo tokenInfo;
    private Context context;

    /**
     * Passes schema version 1 to SQLiteOpenHelper, which opens the database file lazily on the
     * first getReadableDatabase or getWritableDatabase call and runs onCreate at that point only
     * if the file is new.
     */
    public OrderModel(Context applicationcontext) {
        super(applicationcontext, "LLDTEKDB", null, 1);
        this.context = applicationcontext;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d("POSAPP", "OrderModel->onCreate");
        String query = "DROP TABLE IF EXISTS " + TABLE_NAME;
        database.execSQL(query);
        String createTableSql =
                "CREATE TABLE "
                        + TABLE_NAME
                        + " ("
                        + COLUMN_ID
                        + " INTEGER PRIMARY KEY,"
                        + COLUMN_CREATE_BY
                        + " TEXT,"
                        + COLUMN_CREATE_DATE
                        + " TEXT,"
                        + COLUMN_LAST_MODIFIED_BY
                        + " TEXT,"
                        + COLUMN_LAST_MODIFIED_DATE
                        + " TEXT,"
                        + COLUMN_BILL_NO
                        + " TEXT,"
                        + COLUMN_DATE
                        + " TEXT,"
                        + COLUMN_INTEREST
                        + " TEXT,"
                        + COLUMN_ORDER_DATE
                        + " TEXT,"
                        + COLUMN_REMARKS
                        + " TEXT,"
                        + COLUMN_STATUS
                        + " TEXT,"
                        + COLUMN_TIME
                        + " TEXT,"
                        + COLUMN_TEMP
                        + " TEXT,"
                        + COLUMN_TYPE
                        + " TEXT,"
                        + COLUMN_CUSTOMER
                        + " TEXT,"
                        + COLUMN_POS_ID
                        + " INTEGER,"
                        + COLUMN_DURATION
                        + " INTEGER,"
                        + COLUMN_QUANTITY
                        + " INTEGER,"
                        + COLUMN_MONEY_EARN
                        + " REAL,"
                        + COLUMN_POINT_EARN
                        + " INTEGER,"
                        + COLUMN_TECH
                        + " TEXT,"
                        + COLUMN_BOOKING_TECH
                        + " TEXT,"
                        + COLUMN_CONFIRMATION
                        + " TEXT,"
                        + COLUMN_SELECTING_TECH
                        + " TEXT,"
                        + COLUMN_SELECTING_SERVICES
                        + " TEXT,"
                        + COLUMN_SELECTING_SER_CAT
                        + " TEXT,"
                        + COLUMN_GROUP_ID
                        + " INTEGER,"
                        + COLUMN_UUID
                        + " TEXT,"
                        + COLUMN_WI_TIME
                        + " TEXT,"
                        + COLUMN_WARNING
                        + " INTEGER,"
                        + COLUMN_SYNC
                        + " INTEGER"
                        + ")";

        database.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        String query = "DROP TABLE IF EXISTS " + TABLE_NAME;
        database.execSQL(query);
        onCreate(database);
    }

    /**
     * Asks sqlite_master for a table with this name and treats any returned row as existing; the
     * cursor is closed on both the true and the false path.
     */
    public boolean isTableExists() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor =
                db.rawQuery(
                        "select DISTINCT tbl_name from sqlite_master " + "where tbl_name = '" + TABLE_NAME + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    public List<Order> getLstTemporyStoringLocal() {
        return lstTemporyStoringLocal;
    }

    public void setLstTemporyStoringLocal(List<Order> lstTemporyStoringLocal) {
        this.lstTemporyStoringLocal = lstTemporyStoringLocal;
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * Posts the whole order as JSON and returns the server's parsed copy. When the reply is empty
     * the argument is returned unchanged, so its id is whatever it was before the call. Nothing is
     * written to the local table here.
     */
    public Order createOrder(Order order) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/orders" + "?access_token=" + tokenInfo.getAccess_token();
        // This pattern must match the one used in the DateUtil calls below, because dates travel
        // as text in both the server JSON and the local columns; a Date becomes text such as
        // year-month-day, a T, hour:minute:second.millis and a numeric zone offset like +0000.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String result = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(order), HTTPMethod.POST);
        if (!TextUtils.isEmpty(result)) {
            return gson.fromJson(result, Order.class);
        } else {
            return order;
        }
    }

    /**
     * Stamps lastModifiedDate on the passed order before choosing a branch, so the stamp is
     * present whether the order goes to the local table or to the server.
     */
    public Order updateOrder(Order order) {
        order.setLastModifiedDate(new Date());
        // Offline, the order is marked unsynced and written locally, so
        // findOrderBySyncFlagInLocal(false) can return it later for a retry. updateOrderToLocal
        // matches by id, so an order with no local row is not stored here.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            order.setSync(false);
            updateOrderToLocal(order);
            return order;
        } else {
            // Online, the order is sent with PUT and replaced by the server's reply, which is
            // marked synced before being written locally. An empty reply returns the stamped order
            // and leaves the local row unchanged.
            String url = ConfigUtil.REST_SERVICE_URI + "/api/orders" + "?access_token=" + tokenInfo.getAccess_token();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            String result = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(order), HTTPMethod.PUT);
            if (!TextUtils.isEmpty(result)) {
                order = gson.fromJson(result, Order.class);
                order.setSync(true);
                updateOrderToLocal(order);
                return order;
            } else {
                return order;
            }
        }
    }

    /**
     * Gets one customer's appointments at one station, with both ids placed in the URL path.
     */
    public List<Order> getListAppointmentsForCustomer(Long customerId, Long posId) {
        List<Order> list = null;
        String url =
                ConfigUtil.REST_SERVICE_URI + "/api/orders/appointments/" + customerId + "/" + posId + "?access_token=" +
                        tokenInfo.getAccess_token();
        String json = ConfigUtil.makeGETRequest(url);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(json)) {
            list = gson.fromJson(json, typeListOrders);
        }
        // Covers both an empty reply and a JSON body that Gson maps to null, so the caller gets a
        // list in every case and never a null.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * The phone number and posId go into the URL path. An empty reply yields a default ApptWarnDTO
     * rather than null.
     */
    public ApptWarnDTO checkWaringByCustomerPhone(String phoneNumber, Long posId) {
        String url =
                ConfigUtil.REST_SERVICE_URI + "/api/orders/checkwarning/" + posId + "/" + phoneNumber +
                        "?access_token=" + tokenInfo.getAccess_token();
        String json = ConfigUtil.makeGETRequest(url);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

        ApptWarnDTO result = new ApptWarnDTO();
        if (!TextUtils.isEmpty(json)) {
            result = gson.fromJson(json, ApptWarnDTO.class);
        }
        return result;
    }

    /**
     * The customer and station ids go into the path, and the date range goes into the POST body as
     * an OrderSearch. Any exception is printed and the method returns the empty list it started
     * with.
     */
    public List<Order> getCheckinsForCustomer(Date fromDate, Date toDate, Long customerId, Long posId) {
        String url =
                ConfigUtil.REST_SERVICE_URI + "/api/orders/checkin/" + customerId + "/" + posId + "?access_token=" +
                        tokenInfo.getAccess_token();
        List<Order> list = new ArrayList<Order>();
        try {

            OrderSearch s = new OrderSearch();
            s.setFrom(fromDate);
            s.setTo(toDate);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            String json = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(s), HTTPMethod.POST);

            if (!TextUtils.isEmpty(json)) {
                list = gson.fromJson(json, typeListOrders);
            }
            if (list == null) {

                list = new ArrayList<>();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Gets the appointments of one tech; an empty reply gives an empty list.
     */
    public List<Order> getAppointmentForTech(Long techId) {
        List<Order> list = null;
        String url =
                ConfigUtil.REST_SERVICE_URI + "/api/orders/appointment/tech/" + techId + "?access_token=" +
                        tokenInfo.getAccess_token();
        String json = ConfigUtil.makeGETRequest(url);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(json)) {
            list = gson.fromJson(json, typeListOrders);
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Gets the appointments of one station; an empty reply gives an empty list.
     */
    public List<Order> getAppointmentForPos(Long posId) {
        List<Order> list = null;
        String url =
                ConfigUtil.REST_SERVICE_URI + "/api/orders/appointment/pos/" + posId + "?access_token=" +
                        tokenInfo.getAccess_token();
        String json = ConfigUtil.makeGETRequest(url);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(json)) {
            list = gson.fromJson(json, typeListOrders);
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Same as getAppointmentForPos but on the group path of the service; an empty reply gives an
     * empty list.
     */
    public List<Order> getAppointmentIncludeGroupForPos(Long posId) {
        List<Order> list = null;
        String url =
                ConfigUtil.REST_SERVICE_URI + "/api/orders/appointment/group/pos/" + posId + "?access_token=" +
                        tokenInfo.getAccess_token();
        String json = ConfigUtil.makeGETRequest(url);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(json)) {
            list = gson.fromJson(json, typeListOrders);
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Posts the range and status as an OrderSearch to the date path. A null status is left out of
     * the JSON, because Gson skips null fields by default. Exceptions are printed and give an
     * empty list.
     */
    public List<Order> getOrdersForPosFromdateToDate(Long posId, Date fromDate, Date toDate, OrderStatus status) {
        List<Order> list = new ArrayList<Order>();
        try {

            OrderSearch s = new OrderSearch();
            s.setFrom(fromDate);
            s.setTo(toDate);
            s.setStatus(status);

            String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/date/pos/" + posId + "?access_token=" +
                    tokenInfo.getAccess_token();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            String json = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(s), HTTPMethod.POST);

            if (!TextUtils.isEmpty(json)) {
                list = gson.fromJson(json, typeListOrders);
            }
            if (list == null) {
                list = new ArrayList<>();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Ignores any caller range and always searches today. The current time is formatted as
     * MM/dd/yyyy and parsed back, which drops the time of day, and that date goes to
     * DateUtil.getStartDate and getEndDate for the two bounds of the search.
     */
    public List<Order> getMetaOrdersForPosFromdateToDate(Long posId) {
        List<Order> list = new ArrayList<Order>();
        try {
            String countByDateString = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
            Date date = DateUtil.formatStringToDate(countByDateString, "MM/dd/yyyy");
            OrderSearch s = new OrderSearch();
            s.setFrom(DateUtil.getStartDate(date));
            s.setTo(DateUtil.getEndDate(date));

            String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/meta/pos/" + posId + "?access_token=" +
                    tokenInfo.getAccess_token();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            String json = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(s), HTTPMethod.POST);

            if (!TextUtils.isEmpty(json)) {
                list = gson.fromJson(json, typeListOrders);
            }
            if (list == null) {
                list = new ArrayList<>();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Posts only the from and to dates to the appt path for the station; status is not set.
     */
    public List<Order> getApptFromDateToDate(Long posId, Date fromDate, Date toDate) {
        List<Order> list = new ArrayList<Order>();
        try {

            OrderSearch s = new OrderSearch();
            s.setFrom(fromDate);
            s.setTo(toDate);

            String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/appt/pos/" + posId + "?access_token=" +
                    tokenInfo.getAccess_token();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            String json = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(s), HTTPMethod.POST);

            if (!TextUtils.isEmpty(json)) {
                list = gson.fromJson(json, typeListOrders);
            }
            if (list == null) {
                list = new ArrayList<>();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Uses the same endpoint as the four-argument overload and also sends includeGroup in the
     * search body, so the server can choose whether grouped orders are included.
     */
    public List<Order> getOrdersForPosFromDateToDate(
            Long posId, Date fromDate, Date toDate, OrderStatus status, boolean includeGroup) {
        List<Order> list = new ArrayList<Order>();
        try {

            OrderSearch s = new OrderSearch();
            s.setFrom(fromDate);
            s.setTo(toDate);
            s.setStatus(status);
            s.setIncludeGroup(includeGroup);
            String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/date/pos/" + posId + "?access_token=" +
                    tokenInfo.getAccess_token();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            String json = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(s), HTTPMethod.POST);

            if (!TextUtils.isEmpty(json)) {
                list = gson.fromJson(json, typeListOrders);
            }
            if (list == null) {

                list = new ArrayList<>();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Sends a GET and ignores the reply, so the caller gets no sign of whether the reminder was
     * sent.
     */
    public void reminderAppointment(Long orderId) {

        String url = ConfigUtil.REST_SERVICE_URI + "/api/order/reminder/" + orderId + "?access_token=" +
                tokenInfo.getAccess_token();
        ConfigUtil.makeGETRequest(url);
    }

    /**
     * Same as reminderAppointment but on the checkin reminder path; the reply is ignored.
     */
    public void reminderCheckin(Long orderId) {

        String url = ConfigUtil.REST_SERVICE_URI + "/api/order/reminder/checkin/" + orderId + "?access_token=" +
                tokenInfo.getAccess_token();
        ConfigUtil.makeGETRequest(url);
    }

    /**
     * Reads one row by id with the same column mapping as queryData, so any change to a writer
     * must be mirrored in both readers. When no row matches, a blank new Order with a null id is
     * returned rather than null.
     */
    public Order findOrderByIdInLocal(Long orderId) {
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " +
                COLUMN_ID + " = " + orderId;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        Order si = new Order();

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                si.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                si.setCreatedBy(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_BY)));
                // The writers store "" for a null date, so only non-empty text is parsed; an empty
                // column leaves the date field null.
                if (cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)).length() > 0) {
                    si.setCreatedDate(DateUtil.formatStringToDate(cursor.getString
                            (cursor.getColumnIndex(COLUMN_CREATE_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                }
                si.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_BY)));
                if (cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)).length() > 0) {
                    si.setLastModifiedDate(DateUtil.formatStringToDate(cursor
                            .getString
                            (cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                }
                si.setBillNo(cursor.getString(cursor.getColumnIndex(COLUMN_BILL_NO)));

                if (cursor.getString(cursor.getColumnIndex(COLUMN_DATE)).length() > 0) {
                    si.setDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                }
                si.setInterest(cursor.getString(cursor.getColumnIndex(COLUMN_INTEREST)));
                if (cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_DATE)).length() > 0) {
                    si.setOrderDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex
                            (COLUMN_ORDER_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                }
                si.setRemarks(cursor.getString(cursor.getColumnIndex(COLUMN_REMARKS)));
                // Status and type are read back with valueOf. A status or type written as ""
                // (the writers' value for null) reads back as null.
                String status = cursor.getString(cursor.getColumnIndex(COLUMN_STATUS));
                si.setStatus(status.length() > 0 ? OrderStatus.valueOf(status) : null);
                if (cursor.getString(cursor.getColumnIndex(COLUMN_TIME)).length() > 0) {
                    si.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_TIME)));
                }
                si.setTemp(cursor.getString(cursor.getColumnIndex(COLUMN_TEMP)));
                String type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                si.setType(type.length() > 0 ? OrderType.valueOf(type) : null);
                // The customer column holds "" when there was no customer, and Gson returns null
                // for empty input, so the field comes back null. The same holds for the tech,
                // confirmation and list columns below.
                si.setCustomer(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_CUSTOMER)), Customer.class));
                si.setPosId(cursor.getLong(cursor.getColumnIndex(COLUMN_POS_ID)));
                // The writers replace a null duration with 15 and a null quantity with 1, so these
                // reads return those defaults rather than null.
                si.setDuration(cursor.getInt(cursor.getColumnIndex(COLUMN_DURATION)));
                si.setQuantity(cursor.getInt(cursor.getColumnIndex(COLUMN_QUANTITY)));
                si.setCheckinMoneyEarned(cursor.getDouble(cursor.getColumnIndex(COLUMN_MONEY_EARN)));
                si.setCheckinPointEarned(cursor.getInt(cursor.getColumnIndex(COLUMN_POINT_EARN)));
                si.setTech(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_TECH)), Tech.class));
                si.setBookingTechs(
                        (List<Tech>) gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_BOOKING_TECH)),
                                typeListTechs));
                si.setConfirmation(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_CONFIRMATION)),
                        Payment.class));
                si.setSelectingTechs(
                        (List<Tech>) gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_SELECTING_TECH)),
                                typeListTechs));
                si.setSelectedServices(
                        (List<Service>) gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_SELECTING_SERVICES)),
                                typeListServices));
                si.setSelectedServicesCat(
                        (List<ServiceCategory>) gson.fromJson(cursor.getString(cursor.getColumnIndex
                                        (COLUMN_SELECTING_SER_CAT)),
                                typeListServiceCat));

                long groupId = cursor.getLong(cursor.getColumnIndex(COLUMN_GROUP_ID));

                // 0 is stored for orders without a group
                si.setGroupId(groupId > 0 ? groupId : null);

                si.setUuid(cursor.getString(cursor.getColumnIndex(COLUMN_UUID)));
                if (cursor.getString(cursor.getColumnIndex(COLUMN_WI_TIME)).length() > 0) {
                    si.setWiTime(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_WI_TIME)),
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                }

                // Flags are stored as 1 or 0; any value other than 1 reads back as false.
                si.setWarning(cursor.getInt(cursor.getColumnIndex(COLUMN_WARNING)) == 1);
                si.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1);

            }
        }
        // Only the cursor is closed here; the database handle stays open because SQLiteOpenHelper
        // keeps it for later calls.
        cursor.close();
        return si;
    }

    /**
     * Deletes every row when the where clause is null; the table and its schema stay in place.
     */
    public void truncateTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Inserts one order inside a transaction and, on success, writes the row id back into the
     * passed object. Any exception is printed and the transaction ends without being marked
     * successful, so nothing is stored and the id on si is left as it was. An id that already
     * exists makes insertOrThrow fail, so nothing is stored in that case either.
     */
    public void saveNewOrderToLocal(Order si) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        Log.d("POSAPP", "OrderModel=>saveNewOrderToLocal data =" + si.toString());
        try {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

            ContentValues values = new ContentValues();
            // A server id is kept as the row key, so a later updateOrderToLocal or
            // findOrderByIdInLocal with that id finds the row. A null id is left out so SQLite
            // assigns the next rowid.
            if (si.getId() != null) {
                values.put(COLUMN_ID, si.getId());
            }
            // Null text is stored as "" rather than SQL NULL, because both readers call length()
            // on the date, status, type, time and wi_time columns.
            values.put(COLUMN_CREATE_BY, si.getCreatedBy() != null ? si.getCreatedBy() : "");
            if (si.getCreatedDate() != null) {
                values.put(COLUMN_CREATE_DATE, DateUtil.formatDate(si.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                values.put(COLUMN_CREATE_DATE, "");
            }

            values.put(COLUMN_LAST_MODIFIED_BY, si.getLastModifiedBy() != null ? si.getLastModifiedBy() : "");
            if (si.getLastModifiedDate() != null) {
                values.put(COLUMN_LAST_MODIFIED_DATE, DateUtil.formatDate(si.getLastModifiedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                values.put(COLUMN_LAST_MODIFIED_DATE, "");
            }
            values.put(COLUMN_BILL_NO, si.getBillNo() != null ? si.getBillNo() : "");
            if (si.getDate() != null) {
                values.put(COLUMN_DATE, DateUtil.formatDate(si.getDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                values.put(COLUMN_DATE, "");
            }

            values.put(COLUMN_INTEREST, si.getInterest() != null ? si.getInterest() : "");
            if (si.getOrderDate() != null) {
                values.put(COLUMN_ORDER_DATE, DateUtil.formatDate(si.getOrderDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                values.put(COLUMN_ORDER_DATE, "");
            }
            values.put(COLUMN_REMARKS, si.getRemarks() != null ? si.getRemarks() : "");
            // Enum names are stored through toString, and the readers rebuild them with valueOf,
            // so the two must produce the same text.
            values.put(COLUMN_STATUS, si.getStatus() != null ? si.getStatus().toString() : "");
            values.put(COLUMN_TIME, (si.getTime() != null ? si.getTime() : ""));
            values.put(COLUMN_TEMP, si.getTemp() != null ? si.getTemp() : "");
            values.put(COLUMN_TYPE, si.getType() != null ? si.getType().toString() : "");
            values.put(COLUMN_CUSTOMER, si.getCustomer() != null ? gson.toJson(si.getCustomer()) : "");
            // posId is stored as given, with no default when it is null.
            values.put(COLUMN_POS_ID, si.getPosId());
            // A null duration is stored as 15 and a null quantity as 1.
            values.put(COLUMN_DURATION, si.getDuration() != null ? si.getDuration() : 15);
            values.put(COLUMN_QUANTITY, si.getQuantity() != null ? si.getQuantity() : 1);
            // The earned points and money are passed to ContentValues as the getters return them,
            // with no default applied.
            values.put(COLUMN_POINT_EARN, si.getCheckinPointEarned());
            values.put(COLUMN_MONEY_EARN, si.getCheckinMoneyEarned());
            values.put(COLUMN_TECH, si.getTech() != null ? gson.toJson(si.getTech()) : "");
            values.put(COLUMN_CONFIRMATION, si.getConfirmation() != null ? gson.toJson(si.getConfirmation()) : "");
            values.put(COLUMN_BOOKING_TECH, si.getBookingTechs() != null ? gson.toJson(si.getBookingTechs()) : "");
            values.put(COLUMN_SELECTING_TECH, si.getSelectingTechs() != null ? gson.toJson(si.getSelectingTechs()) :
                    "");
            values.put(COLUMN_SELECTING_SERVICES,
                    si.getSelectedServices() != null ? gson.toJson(si.getSelectedServices()) : "");
            values.put(COLUMN_SELECTING_SER_CAT,
                    si.getSelectedServicesCat() != null ? gson.toJson(si.getSelectedServicesCat()) : "");
            // A missing group is stored as 0, and the readers turn any value of 0 or less back
            // into null.
            values.put(COLUMN_GROUP_ID, si.getGroupId() != null ? si.getGroupId() : 0);
            values.put(COLUMN_UUID, si.getUuid() != null ? si.getUuid() : "");
            if (si.getWiTime() != null) {
                values.put(COLUMN_WI_TIME, DateUtil.formatDate(si.getWiTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                values.put(COLUMN_WI_TIME, "");
            }

            // Objects.equals lets a null Boolean count as false, so a null warning or sync flag is
            // stored as 0.
            values.put(COLUMN_WARNING, Objects.equals(si.getWarning(), Boolean.TRUE) ? 1 : 0);
            values.put(COLUMN_SYNC, Objects.equals(si.getSync(), Boolean.TRUE) ? 1 : 0);

            // insertOrThrow throws on failure, so a failed insert never reaches the id write-back
            // below.
            long id = db.insertOrThrow(TABLE_NAME, null, values);
            Log.d("POSAPP", "OrderModel=>saveNewOrderToLocal ID =" + id);
            si.setId(id);
            // Marks the transaction successful only after the insert has returned; endTransaction
            // in finally commits when this flag is set and rolls back when it is not.
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes every column except id with the same null rules and defaults as saveNewOrderToLocal,
     * inside a transaction. A null id throws when the where clause is built, which happens inside
     * the try, so the exception is printed and nothing is written.
     */
    public void updateOrderToLocal(Order si) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        Log.d("POSAPP", "OrderModel=>updateOrderToLocal data =" + si.toString());
        try {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

            ContentValues values = new ContentValues();


            values.put(COLUMN_CREATE_BY, si.getCreatedBy() != null ? si.getCreatedBy() : "");
            if (si.getCreatedDate() != null) {
                values.put(COLUMN_CREATE_DATE, DateUtil.formatDate(si.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                values.put(COLUMN_CREATE_DATE, "");
            }

            values.put(COLUMN_LAST_MODIFIED_BY, si.getLastModifiedBy() != null ? si.getLastModifiedBy() : "");
            if (si.getLastModifiedDate() != null) {
                values.put(COLUMN_LAST_MODIFIED_DATE, DateUtil.formatDate(si.getLastModifiedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                values.put(COLUMN_LAST_MODIFIED_DATE, "");
            }
            values.put(COLUMN_BILL_NO, si.getBillNo() != null ? si.getBillNo() : "");
            if (si.getDate() != null) {
                values.put(COLUMN_DATE, DateUtil.formatDate(si.getDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                values.put(COLUMN_DATE, "");
            }

            values.put(COLUMN_INTEREST, si.getInterest() != null ? si.getInterest() : "");
            if (si.getOrderDate() != null) {
                values.put(COLUMN_ORDER_DATE, DateUtil.formatDate(si.getOrderDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                values.put(COLUMN_ORDER_DATE, "");
            }
            values.put(COLUMN_REMARKS, si.getRemarks() != null ? si.getRemarks() : "");
            values.put(COLUMN_STATUS, si.getStatus() != null ? si.getStatus().toString() : "");
            values.put(COLUMN_TIME, si.getTime() != null ? si.getTime() : "");
            values.put(COLUMN_TEMP, si.getTemp() != null ? si.getTemp() : "");
            values.put(COLUMN_TYPE, si.getType() != null ? si.getType().toString() : "");
            values.put(COLUMN_CUSTOMER, si.getCustomer() != null ? gson.toJson(si.getCustomer()) : "");
            values.put(COLUMN_POS_ID, si.getPosId());
            values.put(COLUMN_DURATION, si.getDuration() != null ? si.getDuration() : 15);
            values.put(COLUMN_QUANTITY, si.getQuantity() != null ? si.getQuantity() : 1);
            values.put(COLUMN_POINT_EARN, si.getCheckinPointEarned());
            values.put(COLUMN_MONEY_EARN, si.getCheckinMoneyEarned());
            values.put(COLUMN_TECH, si.getTech() != null ? gson.toJson(si.getTech()) : "");
            values.put(COLUMN_CONFIRMATION, si.getConfirmation() != null ? gson.toJson(si.getConfirmation()) : "");
            values.put(COLUMN_BOOKING_TECH, si.getBookingTechs() != null ? gson.toJson(si.getBookingTechs()) : "");
            values.put(COLUMN_SELECTING_TECH, si.getSelectingTechs() != null ? gson.toJson(si.getSelectingTechs()) :
                    "");
            values.put(COLUMN_SELECTING_SERVICES,
                    si.getSelectedServices() != null ? gson.toJson(si.getSelectedServices()) : "");
            values.put(COLUMN_SELECTING_SER_CAT,
                    si.getSelectedServicesCat() != null ? gson.toJson(si.getSelectedServicesCat()) : "");
            values.put(COLUMN_GROUP_ID, si.getGroupId() != null ? si.getGroupId() : 0);
            values.put(COLUMN_UUID, si.getUuid() != null ? si.getUuid() : "");
            if (si.getWiTime() != null) {
                values.put(COLUMN_WI_TIME, DateUtil.formatDate(si.getWiTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                values.put(COLUMN_WI_TIME, "");
            }

            values.put(COLUMN_WARNING, Objects.equals(si.getWarning(), Boolean.TRUE) ? 1 : 0);
            values.put(COLUMN_SYNC, Objects.equals(si.getSync(), Boolean.TRUE) ? 1 : 0);

            // Matches on id only. When no row has that id, nothing changes and no row is added.
            db.update(TABLE_NAME, values, COLUMN_ID + "=" + si.getId().toString(), null);
            Log.d("POSAPP", "OrderModel=>updateOrderToLocal ID =" + si.getId());
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The flag is compared by reference with Boolean.TRUE: a boxed true selects rows where is_sync
     * is 1, and false or null select rows where it is 0.
     */
    public List<Order> findOrderBySyncFlagInLocal(Boolean syncFlag) {
        List<Order> list = null;
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " +
                COLUMN_SYNC + " = " + (syncFlag == Boolean.TRUE ? 1 : 0);

        list = queryData(selectQuery);
        return list;

    }

    /**
     * Passes a null toDate, so the three-argument version searches from fromDate through
     * DateUtil.getEndDate(fromDate).
     */
    public List<Order> findOrderByStatusInLocal(OrderStatus status, Date fromDate) {
        return findOrderByStatusInLocal(status, fromDate, null);
    }

    /**
     * Returns the order's 1-based place among walk-ins whose order_date falls between the start of
     * today and the end of that day, sorted by walk-in time ascending and matched by id. For
     * walk-ins at 9:00, 9:10 and 9:30, the one at 9:10 gets 2.
     */
    public int getOrderIndex(Order order) {
        List<Order> list = getWalkedInOrders(DateUtil.getStartDate(new Date()), null);
        // The comparator treats a missing walk-in time as equal to any other; Collections.sort is
        // stable, so such rows keep their query order.
        Collections.sort(list, (o2, o1) -> {
            if (o2.getWiTime() != null && o1.getWiTime() != null) {
                return o2.getWiTime().compareTo(o1.getWiTime());
            }
            return 0;
        });

        // 1-based position in today's walk-in queue, 0 when not found
        int index = 0;
        for (Order o : list) {
            index++;
            if (Objects.equals(o.getId(), order.getId())) {
                return index;
            }
        }
        return 0;
    }

    /**
     * "WHERE 1" is always true, so each optional filter can be appended with AND. For status APPT
     * and a fromDate with no toDate, the query becomes status='APPT' AND order_date BETWEEN the
     * formatted start and the formatted end of that day.
     */
    public List<Order> findOrderByStatusInLocal(OrderStatus status, Date fromDate, Date toDate) {
        List<Order> list = null;
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE 1 ";

        if (status != null) {
            selectQuery += " AND " + COLUMN_STATUS + "='" + status.name() + "'";
        }

        if (fromDate != null) {
            if (toDate == null) {
                toDate = DateUtil.getEndDate(fromDate);
            }
            // BETWEEN compares the formatted text, so the result follows time order only when the
            // stored values and both bounds use the same pattern and the same zone offset.
            selectQuery += " AND (" +
                    COLUMN_ORDER_DATE + " BETWEEN " +
                    "'" + DateUtil.formatDate(fromDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ") + "' AND " +
                    "'" + DateUtil.formatDate(toDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ") + "'" +
                    ")";

        }
        list = queryData(selectQuery);
        return list;
    }

    /**
     * Walk-ins are the rows whose wi_time is not ""; the writers store "" whenever the walk-in
     * time is null. The optional order_date range follows the same rules as
     * findOrderByStatusInLocal.
     */
    private List<Order> getWalkedInOrders(Date fromDate, Date toDate) {
        List<Order> list = null;
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_WI_TIME + "!=''";

        if (fromDate != null) {
            if (toDate == null) {
                toDate = DateUtil.getEndDate(fromDate);
            }
            selectQuery += " AND (" +
                    COLUMN_ORDER_DATE + " BETWEEN " +
                    "'" + DateUtil.formatDate(fromDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ") + "' AND " +
                    "'" + DateUtil.formatDate(toDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ") + "'" +
                    ")";

        }
        list = queryData(selectQuery);
        return list;
    }

    /**
     * Runs the given SQL and maps each row as findOrderByIdInLocal does. It returns an empty list,
     * never null, when nothing matches, and creates one Gson instance for all the rows.
     */
    private List<Order> queryData(String selectQuery) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Order> list = new ArrayList<>();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                do {
                    Order si = new Order();
                    si.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    si.setCreatedBy(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_BY)));
                    if (cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)).length() > 0) {
                        si.setCreatedDate(DateUtil.formatStringToDate(cursor.getString
                                (cursor.getColumnIndex(COLUMN_CREATE_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }
                    si.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_BY)));
                    if (cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)).length() > 0) {
                        si.setLastModifiedDate(DateUtil.formatStringToDate(cursor
                                .getString
                                (cursor.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }
                    si.setBillNo(cursor.getString(cursor.getColumnIndex(COLUMN_BILL_NO)));
                    if (cursor.getString(cursor.getColumnIndex(COLUMN_DATE)).length() > 0) {
                        si.setDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }
                    si.setInterest(cursor.getString(cursor.getColumnIndex(COLUMN_INTEREST)));
                    if (cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_DATE)).length() > 0) {
                        si.setOrderDate(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex
                                (COLUMN_ORDER_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }
                    si.setRemarks(cursor.getString(cursor.getColumnIndex(COLUMN_REMARKS)));
                    // As in findOrderByIdInLocal, an empty status or type, the writers' value for
                    // null, reads back as null.
                    String status = cursor.getString(cursor.getColumnIndex(COLUMN_STATUS));
                    si.setStatus(status.length() > 0 ? OrderStatus.valueOf(status) : null);
                    if (cursor.getString(cursor.getColumnIndex(COLUMN_TIME)).length() > 0) {
                        si.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_TIME)));
                    }
                    si.setTemp(cursor.getString(cursor.getColumnIndex(COLUMN_TEMP)));
                    String type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                    si.setType(type.length() > 0 ? OrderType.valueOf(type) : null);
                    si.setCustomer(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_CUSTOMER)),
                            Customer.class));
                    si.setPosId(cursor.getLong(cursor.getColumnIndex(COLUMN_POS_ID)));
                    si.setDuration(cursor.getInt(cursor.getColumnIndex(COLUMN_DURATION)));
                    si.setQuantity(cursor.getInt(cursor.getColumnIndex(COLUMN_QUANTITY)));
                    si.setCheckinMoneyEarned(cursor.getDouble(cursor.getColumnIndex(COLUMN_MONEY_EARN)));
                    si.setCheckinPointEarned(cursor.getInt(cursor.getColumnIndex(COLUMN_POINT_EARN)));
                    si.setTech(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_TECH)), Tech.class));
                    si.setBookingTechs(
                            (List<Tech>) gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_BOOKING_TECH)),
                                    typeListTechs));
                    si.setConfirmation(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_CONFIRMATION)),
                            Payment.class));
                    si.setSelectingTechs(
                            (List<Tech>) gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_SELECTING_TECH)),
                                    typeListTechs));
                    si.setSelectedServices(
                            (List<Service>) gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_SELECTING_SERVICES)),
                                    typeListServices));
                    si.setSelectedServicesCat(
                            (List<ServiceCategory>) gson.fromJson(cursor.getString(cursor.getColumnIndex
                                            (COLUMN_SELECTING_SER_CAT)),
                                    typeListServiceCat));

                    long groupId = cursor.getLong(cursor.getColumnIndex(COLUMN_GROUP_ID));

                    // 0 is stored for orders without a group
                    si.setGroupId(groupId > 0 ? groupId : null);

                    si.setUuid(cursor.getString(cursor.getColumnIndex(COLUMN_UUID)));
                    if (cursor.getString(cursor.getColumnIndex(COLUMN_WI_TIME)).length() > 0) {
                        si.setWiTime(DateUtil.formatStringToDate(cursor.getString(cursor.getColumnIndex(COLUMN_WI_TIME)),
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }

                    si.setWarning(cursor.getInt(cursor.getColumnIndex(COLUMN_WARNING)) == 1);
                    si.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1);

                    list.add(si);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return list;
    }

    /**
     * status.name() is called without a null check, so a null status throws a NullPointerException
     * before any query runs. The sync flag is mapped to 1 or 0 as in findOrderBySyncFlagInLocal.
     */
    public List<Order> findOrderByStatusAndSyncFlagInLocal(OrderStatus status, Boolean syncFlag) {
        List<Order> list = null;
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " +
                COLUMN_SYNC + " = " + (syncFlag == Boolean.TRUE ? 1 : 0) + " AND " +
                COLUMN_STATUS + "='" + status.name() +
                "'";

        list = queryData(selectQuery);
        return list;
    }

    /**
     * Loads every local row; the offline branch of getAppointmentForTechByDate uses it and filters
     * the rows in memory.
     */
    private List<Order> getAllOrderInLocal() {
        List<Order> list = null;
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        list = queryData(selectQuery);
        return list;
    }

    /**
     * Queues an asynchronous PUT and returns at once. The order is serialized by Gson and parsed
     * into a JSONObject, which throws JSONException if the text is not a JSON object. That object
     * becomes the request body.
     */
    public void updateOrderToServer(Order si) throws JSONException {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/orders" + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String orderStr = gson.toJson(si);

        final JSONObject orderJSON = new JSONObject(orderStr);

        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(com.android
                .volley.Request.Method.PUT, url,
                response -> {
                    Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                    Order oder = g.fromJson(response, Order.class);
                    oder.setSync(true);
                    LocalDatabase.getInstance().getOrderModel().updateOrderToLocal(oder);
                    Log.v("POSAPP", "OrderModel=>updateOrderToServer=>onResponse data =" + response);
                },
                error -> Log.e("POSAPP", "OrderModel=>updateOrderToServer=>onErrorResponse=" + error.getMessage())
        ) {
            @Override
            public byte[] getBody() {
                return orderJSON.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // The queue is a shared instance; this model's context is set on it before the request is
        // added.
        HttpRequestQueue requestQueue = HttpRequestQueue.getInstance();
        requestQueue.setContext(context);
        requestQueue.addToRequestQueue(request);
    }

    /**
     * Deletes by id without a transaction, and errors are only logged. A null id makes the
     * condition id=null, which SQL never treats as true, so no row is removed.
     */
    public void deleteOrderToLocal(Order order) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("POSAPP", "OrderModel=>deleteOrderToLocal data =" + order.toString());
        try {
            db.delete(TABLE_NAME, COLUMN_ID + "=" + order.getId(), null);
        } catch (Exception ex) {
            Log.e("POSAPP", "OrderModel=>deleteOrderToLocal ERROR :" + ex.getMessage());
        }
    }

    /**
     * Loads every APPT row, with no date limit because fromDate is null, and removes the rows one
     * at a time.
     */
    public void deleteAllAppointment() {
        List<Order> list = findOrderByStatusInLocal(OrderStatus.APPT, null);
        for (Order o : list) {
            deleteOrderToLocal(o);
        }

    }

    /**
     * countByDateString is expected in MM/dd/yyyy form. Offline, the local rows are filtered in
     * memory against the order's date column, not order_date. Online, the day range, tech id and
     * station posId are posted to the service.
     */
    public List<Order> getAppointmentForTechByDate(Long techId, String countByDateString) {

        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            List<Order> list = new ArrayList<>();
            List<Order> orders = getAllOrderInLocal();
            for (Order o : orders) {
                String orderDate = DateUtil.formatDate(o.getDate(), "MM/dd/yyyy");
                // An APPT, WI or TURN order must belong to techId and fall on countByDateString,
                // compared as MM/dd/yyyy text ignoring case. A TURN order must also have type APPT.
                if ((o.getStatus() == OrderStatus.APPT
                        || o.getStatus() == OrderStatus.WI
                        || (o.getStatus() == OrderStatus.TURN &&
                        o.getType() == OrderType.APPT)) &&
                        o.getTech() != null &&
                        Objects.equals(o.getTech().getId(), techId) &&

                        countByDateString.equalsIgnoreCase(orderDate)
                ) {
                    list.add(o);
                }
            }

            return list;
        } else {
            List<Order> list = null;

            String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/date/tech/" + techId + "?access_token=" +
                    tokenInfo.getAccess_token();
            OrderSearch s = new OrderSearch();

            try {
                // When parsing fails the exception is printed and from and to stay unset, but the
                // request is still sent.
                s.setFrom(DateUtil.formatStringToDate(countByDateString, "MM/dd/yyyy"));
                s.setTo(DateUtil.getEndDate(s.getFrom()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The station comes from the LocalDatabase singleton, so that station must be loaded
            // before this branch runs.
            s.setPosId(LocalDatabase.getInstance().getStation().getPosId());

            s.setTechId(techId);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            String json = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(s), HTTPMethod.POST);

            if (!TextUtils.isEmpty(json)) {
                list = gson.fromJson(json, typeListOrders);
            }
            return list == null ? new ArrayList<>() : list;

        }
    }

    /**
     * Selects APPT rows whose order_date text sorts after the formatted start of fromDate's day; a
     * null fromDate selects every APPT row.
     */
    public List<Order> findAllAppointmentFromStartDate(Date fromDate) {
        List<Order> list = null;
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " +
                COLUMN_STATUS + "='" + OrderStatus.APPT.name() + "'";
        if (fromDate != null) {
            selectQuery += " AND " + COLUMN_ORDER_DATE + ">'" +
                    DateUtil.formatDate(DateUtil.getStartDate(fromDate), "yyyy-MM-dd'T'HH:mm:ss.SSSZ") +
                    "'";
        }
        list = queryData(selectQuery);
        return list;

    }

    /**
     * Returns a blank Order rather than null when the reply is empty.
     */
    public Order getOrderForCustomer(Long customerId, Long orderId) {
        Order order = null;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/" + customerId + "/" + orderId + "?access_token=" +
                tokenInfo.getAccess_token();
        String json = ConfigUtil.makeGETRequest(url);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(json)) {
            order = gson.fromJson(json, Order.class);
        }
        return order == null ? new Order() : order;
    }

    /**
     * Never returns null. A found order is returned as is when its date is null or falls on today.
     * Otherwise a blank Order is returned, carrying the customer of an order from another day, or
     * a new Customer when nothing was found.
     */
    public Order getFullOrderByCustomerPhone(String phone, Long posId) {
        Order order = null;
        // Cleared at the start of each lookup, so a customer from an earlier phone number cannot
        // be attached to this result.
        this.customer = null;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/getbyphone/" + posId + "/" + phone +
                "?access_token=" +
                tokenInfo.getAccess_token();
        String json = ConfigUtil.makeGETRequest(url);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(json)) {
            order = gson.fromJson(json, Order.class);
        }
        // An order from another day is dropped, but its customer is kept
        if (order != null) {
            if (order.getDate() != null
                    &&
                    !DateUtil.getStartDate(order.getDate()).equals(DateUtil.getStartDate(new Date()))) {
                // kept for this lookup only (cleared above), so another phone never gets this customer
                this.customer = order.getCustomer();
                order = null;
            }
        }
        if (order == null) {
            order = new Order();
            order.setCustomer(this.customer != null ? this.customer : new Customer());
        }
        return order;
    }

    /**
     * Unlike getOrderForCustomer, this returns null when the reply is empty, so callers must check
     * for it.
     */
    public Order getFullOrderByOrderId(Long orderId) {
        Order order = null;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/full/" + orderId + "?access_token=" +
                tokenInfo.getAccess_token();
        String json = ConfigUtil.makeGETRequest(url);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(json)) {
            order = gson.fromJson(json, Order.class);
        }
        return order;
    }

    /**
     * Reads the server's reply as a single Boolean; an empty reply or a JSON null gives false.
     */
    public Boolean createGroupOrder(GroupOrderDTO dto) {
        Boolean result = false;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/group" + "?access_token=" +
                tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(dto), HTTPMethod.POST);
        if (!TextUtils.isEmpty(json)) {
            result = gson.fromJson(json, Boolean.class);
        }
        return result == null ? false : result;
    }

    /**
     * Gets the group appointments of one station; an empty reply gives an empty list.
     */
    public List<Order> getGroupAppointmentByPosId(Long posId) {
        List<Order> result = null;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/group/appointment/pos/" + posId + "?access_token=" +
                tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = ConfigUtil.makeGETRequest(url);
        if (!TextUtils.isEmpty(json)) {
            result = gson.fromJson(json, typeListOrders);
        }
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * Gets the multi-tech appointments of one station; an empty reply gives an empty list.
     */
    public List<Order> getMultiTechAppointmentByPosId(Long posId) {
        List<Order> result = null;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/multitech/appointment/pos/" + posId + "?access_token=" +
                tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = ConfigUtil.makeGETRequest(url);
        if (!TextUtils.isEmpty(json)) {
            result = gson.fromJson(json, typeListOrders);
        }
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * parent is added to the query string as text, so a null value is sent as the word null.
     */
    public List<Order> getGroupAppointmentByGroup(Long groupId, Boolean parent) {
        List<Order> result = null;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/appointment/group/" + groupId + "?access_token=" +
                tokenInfo.getAccess_token() + "&parent=" + parent;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = ConfigUtil.makeGETRequest(url);
        if (!TextUtils.isEmpty(json)) {
            result = gson.fromJson(json, typeListOrders);
        }
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * Sends the order with PUT and returns the list of orders the server replies with, or an empty
     * list when the reply is empty.
     */
    public List<Order> updateGroupAppointmentByGroup(Order order) {
        List<Order> result = null;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/appointment/group" + "?access_token=" +
                tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(order), HTTPMethod.PUT);
        if (!TextUtils.isEmpty(json)) {
            result = gson.fromJson(json, typeListOrders);
        }
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * Sends the order with PUT to the repeat path and returns the server's list, or an empty list
     * when the reply is empty.
     */
    public List<Order> updateAppointmentRepeat(Order order) {
        List<Order> result = null;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/orders/appointment/repeat" + "?access_token=" +
                tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(order), HTTPMethod.PUT);
        if (!TextUtils.isEmpty(json)) {
            result = gson.fromJson(json, typeListOrders);
        }
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * Scans today's local walk-ins for the first TURN order whose customer id matches, and returns
     * null when none does. customer must be non-null, because its id is read on every pass.
     */
    public Order getLocalTurnTracker(Customer customer) {
        List<Order> list = getWalkedInOrders(DateUtil.getStartDate(new Date()), null);
        for (Order o : list) {
            if (o.getStatus() == OrderStatus.TURN && Objects.equals(customer.getId(), o.getCustomer().getId())) {
                return o;
            }
        }
        return null;
    }

}
