/*
 * Keeps tech records in step across three places: a remote REST service, a local SQLite table, and
 * the in-memory techs list. loadData empties the list and the table, fetches one POS id's techs
 * and inserts each into both. createTech and updateTech send one tech to the server and mirror the
 * reply locally; updateTech writes only locally when offline. The lookup methods rebuild the list
 * from SQLite when it is empty, overlaying yesterday's and today's TechDaily values. Every remote
 * call reads tokenInfo, so setTokenInfo must run first; the remaining methods forward history
 * records to server endpoints.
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.enumuration.UserStatus;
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

/**
 * Acts both as the SQLiteOpenHelper for the tech table and as the holder of the cached tech list,
 * so one instance must be shared wherever a screen expects to see another screen's edits to the
 * cache.
 */
public class TechModel extends SQLiteOpenHelper {

    /**
     * Log tag used only by getAllTechInLocal; the other log calls in this class pass their own
     * literal tag instead.
     */
    private final String TAG = "TechModel";
    /**
     * Stays null until setTokenInfo is called; every method that builds a REST URL dereferences
     * it, so calling one of them first throws a NullPointerException.
     */
    private AuthTokenInfo tokenInfo;
    /**
     * Shared by the SQLite read methods and updateTechToLocal to turn the list-valued columns to
     * and from JSON; its date pattern matches the one used for every REST body, so dates look the
     * same in both.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    /**
     * The table is dropped and rebuilt by onCreate and onUpgrade, so any rows in it exist only
     * until the next schema rebuild or loadData.
     */
    private String TABLE_NAME = "user";
    /**
     * Each COLUMN_ constant below is used by onCreate, the two read methods and the two write
     * methods; renaming one without raising the version passed to super leaves existing databases
     * with the old column, and getColumnIndex then returns -1 for the new name.
     */
    private String COLUMN_ID = "id";
    //user infos
    private String
            COLUMN_FIRST_NAME = "first_name",
            COLUMN_MIDDLE_NAME = "middle_name",
            COLUMN_LAST_NAME = "last_name",
            COLUMN_NICK_NAME = "nick_name",
            COLUMN_USER_STATUS = "user_status",
            COLUMN_PERSONAL_ADDRESS = "personal_address",
            COLUMN_CITY = "city",
            COLUMN_STATE = "state",
            COLUMN_ZIP_CODE = "zip_code",
            COLUMN_MOBILE_PHONE = "mobile_phone",
            COLUMN_HOME_PHONE = "home_phone",
            COLUMN_MSR_ID = "msr_id",
            COLUMN_EMP_ID = "emp_id",
            COLUMN_EMAIL = "email",
            COLUMN_SOCIAL_SECURITY = "social_security",
            COLUMN_DRIVER_LICENSE = "driver_license",
            COLUMN_DRIVER_LICENSE_EXP_DATE = "driver_license_exp_date",
            COLUMN_DRIVER_LICENSE_STATUS = "driver_license_status",
            COLUMN_LICENSE_NO = "license_no",
            COLUMN_LICENSE_EXP = "license_exp",
            COLUMN_LICENSE_TYPE = "license_type",
            COLUMN_TECH_COLOR = "tech_color",
            COLUMN_TECH_TYPE = "tech_type",
            COLUMN_OFF_DAYS = "off_days",
            COLUMN_OFF_TIME = "off_times",
            COLUMN_WORKING_TIME = "working_time",
            COLUMN_ENABLE_ARCYLIC = "enable_arcycli",
            COLUMN_DISCOUNT_ARCYLIC = "discount_arcycli",
            COLUMN_TURN_APPT_PERCENT = "turn_appt_percent",
            COLUMN_BIRTHDAY = "birthday",
            COLUMN_COMMISSION_RATE = "commission_rate",
            COLUMN_TIP_REDUCTION = "tip_reduction",
            COLUMN_TIP_CHECK_PAYOUT = "tip_check_payout",
            COLUMN_PAY_AT_COUNTER = "pay_at_counter",
            COLUMN_CK_CA_RATIO = "ck_ca_ratio",
            COLUMN_ADAPT_TYPE = "adapt_types",
            COLUMN_SERVICE_TYPE = "service_types",
            COLUMN_REMARKS = "remarks",
            COLUMN_IS_COVERAGE = "is_coverage",
            COLUMN_COVERAGE_AMOUNT = "coverage_amount",
            COLUMN_COVERAGE_DATE = "coverage_date",
            COLUMN_COVERAGE_WEEK_NUMBER = "coverage_week_number",
            COLUMN_PRINT_DETAIL = "print_detail",
            COLUMN_PRINT_SUMMARY = "print_summary",
            COLUMN_PRINT_CYCLE_SUMMARY = "print_cycle_summary",
            COLUMN_SMS_DAYEND_SUMMARY = "sms_dayend_summary",
            COLUMN_SMS_CYCLEEND_SUMMARY = "sms_cycle_end_summary",
            COLUMN_SALON_STAFF = "salon_staff",
            COLUMN_DISPLAY_STAFF = "display_staff",
            COLUMN_POS_ID = "pos_id",
            COLUMN_SYNC = "is_sync";

    /**
     * The in-memory cache that every lookup reads. loadData clears it, setTokenInfo leaves it
     * alone, setTechs replaces it with a new list, and editItem and updateTurnValuesOffline change
     * its Tech objects in place. Lists handed out by the lookup methods hold these same objects,
     * so a caller that changes a returned Tech changes the cache too.
     */
    private List<Tech> techs;
    /**
     * Rebuilt on each call to getRandomTechs; getRandomTech(String) searches only this list, so it
     * finds nothing until getRandomTechs has run at least once.
     */
    private List<Tech> randomTechs;
    /**
     * Starts at -1 because getAutoTechRotation increments before it reads, making the first pick
     * index 0.
     */
    public int autoTechRotationIndex = -1;

    /**
     * Gson needs these captured generic types to rebuild typed lists from the JSON text columns;
     * the working-time and off-time columns both use the open-hours type, and the adapt-type
     * column uses the Service.ServiceType list type rather than the ServiceType one.
     */
    private Type
            typeOpenHours = new TypeToken<List<OpenHours>>() {
    }.getType(),
            typeOffDays = new TypeToken<List<OffDay>>() {
            }
                    .getType(),
            typeOfServices = new TypeToken<List<Service.ServiceType>>() {
            }
                    .getType(),
            typeOfServiceTypes = new TypeToken<List<ServiceType>>() {
            }
                    .getType();


    /**
     * Both lists start empty, so the first lookup call falls into the rebuild-from-SQLite branch.
     */
    public TechModel(Context context) {
        // The database file is opened lazily: the first getReadableDatabase or getWritableDatabase
        // call creates it and runs onCreate, and a later rise in the version argument would run
        // onUpgrade.
        super(context, "LLDTEKDB", null, 1);
        this.techs = new ArrayList<Tech>();
        this.randomTechs = new ArrayList<Tech>();
    }

    /**
     * Keeps nothing across a version change: the whole table goes, including rows stored with
     * is_sync 0 by offline updates, and it is refilled only by a later loadData or insert.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before onCreate is harmless here because onCreate drops the table again itself.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Because getReadableDatabase runs onCreate on a database file that does not exist yet, a
     * first call on a fresh install already finds the table and returns true.
     */
    public boolean isTableExists() {
        boolean isExists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        // sqlite_master holds one row per table and per index, each carrying the owning table's
        // name in tbl_name; DISTINCT collapses these, so any count above zero means the table is
        // present.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExists = true;
            }
            cursor.close();
        }
        return isExists;
    }

    /**
     * Sends the tech to the server and, when a body comes back, copies only the server-assigned id
     * onto the caller's object and adds it to the cache; the SQLite table is not written. With an
     * empty response the tech is returned unchanged and nothing is cached.
     */
    public Tech createTech(Tech tech) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches?access_token=" + tokenInfo.getAccess_token();
        Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson1.toJson(tech);
        // POST creates the record; updateTech sends the same body shape to the same URL with PUT.
        String response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            Tech emp = gson1.fromJson(response, Tech.class);
            // Other fields in the server's reply are ignored; the caller's own values stay on the
            // returned object.
            tech.setId(emp.getId());
            // Goes through saveNewTechToCaching, so if a cached tech already has this id its
            // fields are overwritten instead of a second entry being added.
            saveNewTechToCaching(tech);
        }
        return tech;
    }

    /**
     * Offline: marks the tech unsynced and writes it to SQLite and the cache. Online: PUTs it and,
     * only when a body comes back, marks it synced and writes it locally. An online call with an
     * empty response changes nothing locally, not even the sync flag.
     */
    public void updateTech(Tech tech) {
        // A static flag read once at the start; a network change during the request does not send
        // the call back to the offline branch.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            tech.setSync(false);
            updateTechToLocal(tech);
            return;
        }

        // The URL carries no tech id, so the server must identify the record from the id inside
        // the JSON body.
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches?access_token=" + tokenInfo.getAccess_token();
        Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson1.toJson(tech);
        // Blocks until ConfigUtil returns, so callers must not invoke this on a thread where a
        // network wait is not allowed.
        String response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.PUT);
        if (!TextUtils.isEmpty(response)) {
            gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            Tech entity = gson1.fromJson(response, Tech.class);
            // The id from the reply replaces the local one before the SQLite update, so the row
            // that gets updated is the one matching the server's id.
            tech.setId(entity.getId());
            // Setting sync to true before the write stores is_sync as 1 in the row and, through
            // editItem, in the cache.
            tech.setSync(true);
            updateTechToLocal(tech);
        }
    }

    /**
     * The order matters: the cache and the table are both emptied before the request, so if the
     * request fails or returns nothing, both stay empty, and later lookups rebuild from an empty
     * table and return empty lists.
     */
    public void loadData(Long posId) {
        //clear cache
        techs.clear();
        String response;

        //clear local db
        truncateTable();

        // The POS id is put straight into the path; a null posId becomes the text "null" in the
        // URL.
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/pos/" + posId + "?access_token=" + tokenInfo.getAccess_token();

        response = ConfigUtil.makeGETRequest(url);
        List<Tech> employees = null;
        Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

        if (!TextUtils.isEmpty(response)) {
            gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            // The anonymous TypeToken subclass keeps the List<Tech> element type, which Gson needs
            // to build Tech objects instead of generic maps.
            employees = gson1.fromJson(response, new TypeToken<List<Tech>>() {
            }.getType());
        }
        if (employees != null) {
            for (int i = 0; i < employees.size(); i++) {
                Tech emp = employees.get(i);
                // Stamping the POS id here is what lets getAllTechInLocal(posId) find these rows
                // again later, whatever the server sent for that field.
                emp.setPosId(posId);
                Log.d("LLDTEK", "TechModel=>loadData ID =" + emp.getId());
                // Inserts with addToCache set, so each row that inserts also lands in the cleared
                // cache; a row whose insert fails is left out of both. For example, two entries
                // with id 7 in the response give one row and one cached tech.
                saveNewTechToLocal(emp, true);
            }
        }
    }


    /**
     * Replaces the reference rather than copying, so the rebuilt list becomes the cache itself.
     */
    private void setTechs(List<Tech> _techs) {
        this.techs = _techs;
    }

    /**
     * Returns the live cache, including inactive techs and the RANDOM placeholder, in insertion
     * order.
     */
    public List<Tech> getAllTechs() {
        return techs;
    }

    /**
     * Finds the placeholder tech whose nick name is RANDOM in any letter case; with none cached, a
     * new blank Tech is returned instead of null. Every cached tech needs a non-null nick name,
     * because equalsIgnoreCase is called on it.
     */
    public Tech getRandomTech() {
        for (Tech tech : techs) {
            if (tech.getNickName().equalsIgnoreCase("RANDOM")) {
                return tech;
            }
        }
        return new Tech();
    }

    /**
     * Searches randomTechs, not techs, so it sees only the list built by the last getRandomTechs
     * call; a miss returns a new blank Tech.
     */
    public Tech getRandomTech(String nickName) {
        for (Tech tech : randomTechs) {
            if (tech.getNickName().equalsIgnoreCase(nickName)) {
                return tech;
            }
        }
        return new Tech();
    }

    /**
     * Builds a fresh list each call: index 0 is always the result of getRandomTech(), a blank Tech
     * if no placeholder exists, followed by the activated techs of type RANDOM in cache order.
     */
    public List<Tech> getRandomTechs() {
        randomTechs = new ArrayList<>();
        // Added before the loop so that pickers showing this list always offer the placeholder
        // first.
        randomTechs.add(getRandomTech());
        for (Tech tech : techs) {
            // Status is compared by enum name, so getUserStatus must be non-null for every cached
            // tech.
            if ((tech.getTechType() == Tech.TechType.RANDOM) && tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())) {
                randomTechs.add(tech);
            }
        }
        return randomTechs;
    }

    /**
     * Filters only on the RANDOM nick name, keeping inactive techs and any type, in cache order
     * without sorting.
     */
    public List<Tech> getAllExcludedRandomTech() {
        List<Tech> techList = new ArrayList<>();
        for (Tech tech : techs) {
            if (!tech.getNickName().equalsIgnoreCase("RANDOM")) {
                techList.add(tech);
            }
        }
        return techList;
    }

    /**
     * When the cache is empty, rebuilds it from SQLite for the current station's POS id and
     * overlays daily turn data; then returns the activated techs except the RANDOM placeholder,
     * sorted by nick name. Once the cache holds anything, the rebuild is skipped and the in-memory
     * state is used as it stands.
     */
    public List<Tech> getActivatedTechsAndStaffs() {
        if (techs == null || techs.isEmpty()) {
            // The same rebuild block appears in getActivatedTechsAndStaffs, getActivatedStaffs,
            // getActivatedStaffsbyId and getAvailableTechsAndStaffs; whichever of them runs first
            // on an empty cache fills it for all of them.
            LocalDatabase db = LocalDatabase.getInstance();
            List<Tech> techList = getAllTechInLocal(db.getStation().getPosId());
            for (Tech tech : techList) {
                // Busy starts false so that only today's daily record can mark a tech busy after a
                // rebuild.
                tech.setBusy(false);
                // A null clock-in setting counts as false. With clock-in off, yesterday's record
                // seeds turn order and availability; with it on, yesterday is ignored and only
                // today's record applies.
                boolean flag = db.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? db.getGeneralSettingModel().getGeneralSetting().getClockIn() : false;
                if (!flag) {
                    // Reads yesterday's record by tech id from the local TechDaily store; no
                    // network call is made here.
                    TechDaily prev = db.getTechDailyModel().getLocalTechDaily(tech.getId(), DateUtil.getYesterday(new Date()));
                    // A record with a null or zero id is treated as not stored, so its values are
                    // not copied.
                    if (prev != null && prev.getId()!=null && prev.getId() != 0) {
                        // Missing counts default to 0 here, so a tech with no stored turn order
                        // still gets a number to sort by.
                        tech.setTurnOrder(prev.getTurnOrder() != null ? prev.getTurnOrder() : 0);
                        tech.setYesterdayTurn(prev.getTurn() != null ? prev.getTurn() : 0);
                        tech.setTimeAvailable(prev.getTimeAvailable());
                        tech.setPrevTimeAvailable(prev.getPrevTimeAvailable());
                    }
                }
                //calculate from current day transaction
                TechDaily today = db.getTechDailyModel().getLocalTechDaily(tech.getId(), new Date());
                // Today's record runs after yesterday's, so its values win. For example, yesterday
                // turnOrder 3 and today turnOrder 5 leave the tech at 5; with no record today, the
                // 3 from yesterday stays.
                if (today != null && today.getId() != null && today.getId() != 0) {
                    tech.setTurn(today.getTurn());
                    tech.setAmountForLastTurn(today.getAmountForLastTurn());
                    tech.setAmountForCurrentTurn(today.getAmountForCurrentTurn());

                    // Unlike the yesterday branch, no null guard is applied, so a null turn order
                    // in today's record replaces any value set from yesterday.
                    tech.setTurnOrder(today.getTurnOrder());
                    tech.setTotalPerDay(today.getTotal());
                    tech.setTipPerDay(today.getTip());
                    tech.setBusy(today.getBusy());
                    // Clock-in is overwritten only when today's record has one, keeping whatever
                    // the SQLite row gave otherwise.
                    if (today.getClockin() != null) {
                        tech.setClockin(today.getClockin());
                    }
                    tech.setActive(today.getActive());
                    tech.setTotalAppt(today.getTotalAppt());
                    tech.setTotalTrans(today.getTotalTrans());
                    tech.setTotalGel(today.getTotalGel());
                    tech.setTotalMani(today.getTotalMani());
                    tech.setTotalServices(today.getTotalServices());
                    tech.setAppointments(today.getAppointments());
                    tech.setQueued(today.getQueued());
                    tech.setTurnTrackers(today.getTurnTrackers());
                    // A busy tech keeps its estimated free time and takes the record's date as its
                    // start time; an idle one has the estimate cleared and takes today's stored
                    // available time instead.
                    if (tech.getBusy()) {
                        tech.setEstTimeAvailable(today.getEstTimeAvailable());
                        tech.setStartTime(today.getDate());
                    } else {
                        tech.setEstTimeAvailable(null);
                        tech.setTimeAvailable(today.getTimeAvailable());
                    }

                    // Always taken from today's record when one exists, replacing the value copied
                    // from yesterday.
                    tech.setPrevTimeAvailable(today.getPrevTimeAvailable());
                }
            }
            // If the table had no rows for this POS, the empty list is installed and the rebuild
            // runs again on the next call.
            setTechs(techList);
        }

        List<Tech> activateTechs = new ArrayList<>();
        // Iterates the cache rather than techList, so this filter also runs when the rebuild was
        // skipped.
        for (Tech tech : techs) {
            if (tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name()) && !tech.getNickName().equalsIgnoreCase("RANDOM")) {
                activateTechs.add(tech);
            }
        }
        // Sorting a new list leaves the cache order alone; names compare without regard to case,
        // so "amy", "Bob", "carl" stay in that order.
        Collections.sort(activateTechs, (obj1, obj2) -> obj1.getNickName().compareToIgnoreCase(obj2.getNickName()));
        return activateTechs;
    }

    /**
     * Same cache rebuild as getActivatedTechsAndStaffs, then keeps activated techs of type BOTH or
     * STAFF sorted by nick name; the RANDOM nick name is not filtered out here, only by type.
     */
    public List<Tech> getActivatedStaffs() {
        if (techs == null || techs.isEmpty()) {
            LocalDatabase db = LocalDatabase.getInstance();
            // Rebuild follows the same yesterday-then-today overlay rules described in
            // getActivatedTechsAndStaffs.
            List<Tech> techList = getAllTechInLocal(db.getStation().getPosId());
            for (Tech tech : techList) {
                tech.setBusy(false);
                boolean flag = db.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? db.getGeneralSettingModel().getGeneralSetting().getClockIn() : false;
                if (!flag) {
                    TechDaily prev = db.getTechDailyModel().getLocalTechDaily(tech.getId(), DateUtil.getYesterday(new Date()));
                    if (prev != null && prev.getId()!=null && prev.getId() != 0) {
                        tech.setTurnOrder(prev.getTurnOrder() != null ? prev.getTurnOrder() : 0);
                        tech.setYesterdayTurn(prev.getTurn() != null ? prev.getTurn() : 0);
                        tech.setTimeAvailable(prev.getTimeAvailable());
                        tech.setPrevTimeAvailable(prev.getPrevTimeAvailable());
                    }
                }
                //calculate from current day transaction
                TechDaily today = db.getTechDailyModel().getLocalTechDaily(tech.getId(), new Date());
                if (today != null && today.getId() != null && today.getId() != 0) {
                    tech.setTurn(today.getTurn());
                    tech.setAmountForLastTurn(today.getAmountForLastTurn());
                    tech.setAmountForCurrentTurn(today.getAmountForCurrentTurn());

                    tech.setTurnOrder(today.getTurnOrder());
                    tech.setTotalPerDay(today.getTotal());
                    tech.setTipPerDay(today.getTip());
                    tech.setBusy(today.getBusy());
                    if (today.getClockin() != null) {
                        tech.setClockin(today.getClockin());
                    }
                    tech.setActive(today.getActive());
                    tech.setTotalAppt(today.getTotalAppt());
                    tech.setTotalTrans(today.getTotalTrans());
                    tech.setTotalGel(today.getTotalGel());
                    tech.setTotalMani(today.getTotalMani());
                    tech.setTotalServices(today.getTotalServices());
                    tech.setAppointments(today.getAppointments());
                    tech.setQueued(today.getQueued());
                    tech.setTurnTrackers(today.getTurnTrackers());
                    if (tech.getBusy()) {
                        tech.setEstTimeAvailable(today.getEstTimeAvailable());
                        tech.setStartTime(today.getDate());
                    } else {
                        tech.setEstTimeAvailable(null);
                        tech.setTimeAvailable(today.getTimeAvailable());
                    }

                    tech.setPrevTimeAvailable(today.getPrevTimeAvailable());
                }
            }
            setTechs(techList);
        }

        List<Tech> staffList = new ArrayList<>();
        for (Tech tech : techs) {
            // Plain techs of other types are left out; only BOTH and STAFF count as staff here.
            if (tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())
                    && (tech.getTechType() == Tech.TechType.BOTH || tech.getTechType() == Tech.TechType.STAFF)) {
                staffList.add(tech);
            }
        }
        // Case-insensitive nick name order, matching the other activated lists.
        Collections.sort(staffList, (obj1, obj2) -> obj1.getNickName().compareToIgnoreCase(obj2.getNickName()));
        return staffList;
    }

    /**
     * Returns the first activated tech of type BOTH or STAFF whose id equals empId, or null if
     * none; the result is the cached object itself, so changes to it change the cache.
     */
    public Tech getActivatedStaffsbyId(Long empId) {
        if (techs == null || techs.isEmpty()) {
            LocalDatabase db = LocalDatabase.getInstance();
            List<Tech> techList = getAllTechInLocal(db.getStation().getPosId());
            for (Tech tech : techList) {
                tech.setBusy(false);
                boolean flag = db.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? db.getGeneralSettingModel().getGeneralSetting().getClockIn() : false;
                if (!flag) {
                    TechDaily prev = db.getTechDailyModel().getLocalTechDaily(tech.getId(), DateUtil.getYesterday(new Date()));
                    if (prev != null && prev.getId()!=null && prev.getId() != 0) {
                        tech.setTurnOrder(prev.getTurnOrder() != null ? prev.getTurnOrder() : 0);
                        tech.setYesterdayTurn(prev.getTurn() != null ? prev.getTurn() : 0);
                        tech.setTimeAvailable(prev.getTimeAvailable());
                        tech.setPrevTimeAvailable(prev.getPrevTimeAvailable());
                    }
                }
                //calculate from current day transaction
                TechDaily today = db.getTechDailyModel().getLocalTechDaily(tech.getId(), new Date());
                if (today != null && today.getId() != null && today.getId() != 0) {
                    tech.setTurn(today.getTurn());
                    tech.setAmountForLastTurn(today.getAmountForLastTurn());
                    tech.setAmountForCurrentTurn(today.getAmountForCurrentTurn());

                    tech.setTurnOrder(today.getTurnOrder());
                    tech.setTotalPerDay(today.getTotal());
                    tech.setTipPerDay(today.getTip());
                    tech.setBusy(today.getBusy());
                    if (today.getClockin() != null) {
                        tech.setClockin(today.getClockin());
                    }
                    tech.setActive(today.getActive());
                    tech.setTotalAppt(today.getTotalAppt());
                    tech.setTotalTrans(today.getTotalTrans());
                    tech.setTotalGel(today.getTotalGel());
                    tech.setTotalMani(today.getTotalMani());
                    tech.setTotalServices(today.getTotalServices());
                    tech.setAppointments(today.getAppointments());
                    tech.setQueued(today.getQueued());
                    tech.setTurnTrackers(today.getTurnTrackers());
                    if (tech.getBusy()) {
                        tech.setEstTimeAvailable(today.getEstTimeAvailable());
                        tech.setStartTime(today.getDate());
                    } else {
                        tech.setEstTimeAvailable(null);
                        tech.setTimeAvailable(today.getTimeAvailable());
                    }

                    tech.setPrevTimeAvailable(today.getPrevTimeAvailable());
                }
            }
            setTechs(techList);
        }
        // Scans in cache order and stops at the first match; no sorting is needed for a single
        // result.
        for (Tech tech : techs) {
            if (tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())
                    && (tech.getTechType() == Tech.TechType.BOTH || tech.getTechType() == Tech.TechType.STAFF)) {
            	// getId is compared to a primitive long, which unboxes both sides, so empId must
            	// be non-null and the compared tech's id must be non-null or a
            	// NullPointerException is thrown.
            	if(tech.getId()==empId.longValue())
                return tech;
            }
        }
        // Null, not a blank Tech, is the miss result here, unlike getRandomTech.
        return null;
    }
    
    /**
     * Same cache rebuild, then keeps activated techs that are neither STAFF nor RANDOM type, not
     * nicknamed RANDOM, and not salon staff hidden from display; the result is sorted by nick
     * name.
     */
    public List<Tech> getAvailableTechsAndStaffs() {
        List<Tech> activateTechs = new ArrayList<>();
        if (techs == null || techs.isEmpty()) {
            LocalDatabase db = LocalDatabase.getInstance();
            List<Tech> techList = getAllTechInLocal(db.getStation().getPosId());
            for (Tech tech : techList) {
                tech.setBusy(false);
                boolean flag = db.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? db.getGeneralSettingModel().getGeneralSetting().getClockIn() : false;
                if (!flag) {
                    TechDaily prev = db.getTechDailyModel().getLocalTechDaily(tech.getId(), DateUtil.getYesterday(new Date()));
                    if (prev != null && prev.getId()!=null &&prev.getId() != 0) {
                        tech.setTurnOrder(prev.getTurnOrder() != null ? prev.getTurnOrder() : 0);
                        tech.setYesterdayTurn(prev.getTurn() != null ? prev.getTurn() : 0);
                        tech.setTimeAvailable(prev.getTimeAvailable());
                        tech.setPrevTimeAvailable(prev.getPrevTimeAvailable());
                    }
                }
                //calculate from current day transaction
                TechDaily today = db.getTechDailyModel().getLocalTechDaily(tech.getId(), new Date());
                if (today != null && today.getId() != null && today.getId() != 0) {
                    tech.setTurn(today.getTurn());
                    tech.setAmountForLastTurn(today.getAmountForLastTurn());
                    tech.setAmountForCurrentTurn(today.getAmountForCurrentTurn());

                    tech.setTurnOrder(today.getTurnOrder());
                    tech.setTotalPerDay(today.getTotal());
                    tech.setTipPerDay(today.getTip());
                    tech.setBusy(today.getBusy());
                    if (today.getClockin() != null) {
                        tech.setClockin(today.getClockin());
                    }
                    tech.setActive(today.getActive());
                    tech.setTotalAppt(today.getTotalAppt());
                    tech.setTotalTrans(today.getTotalTrans());
                    tech.setTotalGel(today.getTotalGel());
                    tech.setTotalMani(today.getTotalMani());
                    tech.setTotalServices(today.getTotalServices());
                    tech.setAppointments(today.getAppointments());
                    tech.setQueued(today.getQueued());
                    tech.setTurnTrackers(today.getTurnTrackers());
                    if (tech.getBusy()) {
                        tech.setEstTimeAvailable(today.getEstTimeAvailable());
                        tech.setStartTime(today.getDate());
                    } else {
                        tech.setEstTimeAvailable(null);
                        tech.setTimeAvailable(today.getTimeAvailable());
                    }

                    tech.setPrevTimeAvailable(today.getPrevTimeAvailable());
                }
            }
            setTechs(techList);
        }

        // Each continue drops the tech before the status check, so the order of the skip tests
        // does not change the result.
        for (Tech tech : techs) {
        	 // Only a tech with salonStaff true and displayStaff explicitly false is skipped; a
        	 // null displayStaff lets the tech through to the later checks.
        	 if ( tech.getSalonStaff() !=null && tech.getSalonStaff() ) {
        		 if(tech.getDisplayStaff() !=null && !tech.getDisplayStaff()) {
        			 continue;
        		 }
        	 }
        	 // STAFF-only techs never appear in this list, though BOTH techs do; for example,
        	 // types BOTH, STAFF and RANDOM give one kept tech.
        	 if( tech.getTechType() == Tech.TechType.STAFF){
        		 continue;
        	 }
        	 if ( tech.getTechType() == Tech.TechType.RANDOM  ) {
        		  continue;
        	 }
            // The nick-name test still applies, so a RANDOM-nicknamed tech of another type is
            // dropped as well.
            if (tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name()) && !tech.getNickName().equalsIgnoreCase("RANDOM")) {
            	activateTechs.add(tech);
            }
        }
        // The rotation in getAutoTechRotation depends on this order, so changing the sort key
        // changes which tech comes next.
        Collections.sort(activateTechs, (obj1, obj2) -> obj1.getNickName().compareToIgnoreCase(obj2.getNickName()));
        return activateTechs;
    }

    /**
     * Returns whatever setTokenInfo last stored, or null before it was called.
     */
    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Must be called before any REST method; later calls take effect on the next request since
     * each URL reads the token afresh.
     */
    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * Adds the tech to the cache when no cached tech has its id, otherwise copies its fields onto
     * the cached one through editItem. Objects.equals matches two null ids, so a second tech
     * without an id overwrites the first instead of being appended.
     */
    private void saveNewTechToCaching(Tech tech) {
        boolean isItemExits = false;
        for (Tech emp : techs) {
            // The loop only detects the match; editItem searches again to apply the copy.
            if (Objects.equals(emp.getId(), tech.getId())) {
                isItemExits = true;
                break;
            }
        }
        if (!isItemExits) {
            techs.add(tech);
        } else {
            // The caller's object is not put in the cache here; its values are copied onto the
            // entry already there.
            editItem(tech);
        }
    }

    /**
     * Copies the sync flag and the daily turn and total counters onto every cached tech with the
     * same id; it writes nothing to SQLite and leaves busy, times and appointments untouched.
     */
    public void updateTurnValuesOffline(Tech techSelected) {
        for (Tech tech : techs) {
            if (Objects.equals(tech.getId(), techSelected.getId())) {
                tech.setSync(techSelected.getSync());
                tech.setTurn(techSelected.getTurn());
                tech.setAmountForLastTurn(techSelected.getAmountForLastTurn());
                tech.setAmountForCurrentTurn(techSelected.getAmountForCurrentTurn());

                tech.setTurnOrder(techSelected.getTurnOrder());
                tech.setTotalPerDay(techSelected.getTotalPerDay());
                tech.setTipPerDay(techSelected.getTipPerDay());
                tech.setTotalAppt(techSelected.getTotalAppt());
                tech.setTotalTrans(techSelected.getTotalTrans());
                tech.setTotalServices(techSelected.getTotalServices());
                tech.setTotalGel(techSelected.getTotalGel());
                tech.setTotalMani(techSelected.getTotalMani());
            }
        }
    }

    /**
     * Searches only the cache, with no SQLite fallback; a null id matches a cached tech whose id
     * is also null.
     */
    public Tech findTechByIdInCache(Long id) {
        for (Tech tech : techs) {
            if (Objects.equals(tech.getId(), id)) {
                return tech;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match, unlike the RANDOM checks elsewhere; the first of several techs
     * with the same nick name wins.
     */
    public Tech findTechByNick(String nickName) {
        for (Tech tech : techs) {
            if (Objects.equals(tech.getNickName(), nickName)) {
                return tech;
            }
        }
        return null;
    }

    /**
     * Called by SQLiteOpenHelper when the database file is first created, and by onUpgrade after
     * it drops the table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("LLDTEK", "TechModel->onCreate");
        // Dropping first lets onUpgrade and any repeat call rebuild the table from scratch without
        // a "table exists" error.
        String drop = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(drop);
        // id is INTEGER PRIMARY KEY, so it is the row id: an insert without an id gets one
        // assigned and insert returns it. The money-like columns are declared BLOB, which gives
        // them no type affinity, so a double written through ContentValues is stored as a real and
        // reads back with getDouble. Display order has no column, so a tech read from this table
        // carries no stored display order.
        String create = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_FIRST_NAME + " TEXT,"
                + COLUMN_MIDDLE_NAME + " TEXT,"
                + COLUMN_LAST_NAME + " TEXT,"
                + COLUMN_NICK_NAME + " TEXT,"
                + COLUMN_USER_STATUS + " TEXT,"
                + COLUMN_PERSONAL_ADDRESS + " TEXT,"
                + COLUMN_CITY + " TEXT,"
                + COLUMN_STATE + " TEXT,"
                + COLUMN_ZIP_CODE + " TEXT,"
                + COLUMN_MOBILE_PHONE + " TEXT,"
                + COLUMN_HOME_PHONE + " TEXT,"
                + COLUMN_MSR_ID + " TEXT,"
                + COLUMN_EMP_ID + " TEXT,"
                + COLUMN_EMAIL + " TEXT,"
                + COLUMN_SOCIAL_SECURITY + " TEXT,"
                + COLUMN_DRIVER_LICENSE + " TEXT,"
                + COLUMN_DRIVER_LICENSE_EXP_DATE + " TEXT,"
                + COLUMN_DRIVER_LICENSE_STATUS + " TEXT,"
                + COLUMN_LICENSE_NO + " TEXT,"
                + COLUMN_LICENSE_EXP + " TEXT,"
                + COLUMN_LICENSE_TYPE + " TEXT,"
                + COLUMN_TECH_COLOR + " TEXT,"
                + COLUMN_TECH_TYPE + " TEXT,"
                + COLUMN_OFF_DAYS + " TEXT,"
                + COLUMN_WORKING_TIME + " TEXT,"
                + COLUMN_OFF_TIME + " TEXT,"
                + COLUMN_ENABLE_ARCYLIC + " INTEGER,"
                + COLUMN_BIRTHDAY + " TEXT,"
                + COLUMN_COMMISSION_RATE + " BLOB,"
                + COLUMN_TIP_REDUCTION + " BLOB,"
                + COLUMN_TIP_CHECK_PAYOUT + " BLOB,"
                + COLUMN_DISCOUNT_ARCYLIC + " BLOB,"
                + COLUMN_TURN_APPT_PERCENT + " REAL,"
                + COLUMN_CK_CA_RATIO + " BLOB,"
                + COLUMN_PAY_AT_COUNTER + " INTEGER,"
                + COLUMN_PRINT_DETAIL + " INTEGER,"
                + COLUMN_PRINT_SUMMARY + " INTEGER,"
                + COLUMN_PRINT_CYCLE_SUMMARY + " INTEGER,"
                + COLUMN_SMS_DAYEND_SUMMARY + " INTEGER,"
                + COLUMN_SMS_CYCLEEND_SUMMARY + " INTEGER,"
                + COLUMN_SALON_STAFF + " INTEGER,"
                + COLUMN_DISPLAY_STAFF + " INTEGER,"
                + COLUMN_REMARKS + " TEXT,"
                + COLUMN_ADAPT_TYPE + " TEXT,"
                + COLUMN_SERVICE_TYPE + " TEXT,"
                + COLUMN_IS_COVERAGE + " INTEGER,"
                + COLUMN_COVERAGE_AMOUNT + " BLOB,"
                + COLUMN_COVERAGE_DATE + " TEXT,"
                + COLUMN_COVERAGE_WEEK_NUMBER + " INTEGER,"
                + COLUMN_POS_ID + " INTEGER,"
                + COLUMN_SYNC + " INTEGER)";
        db.execSQL(create);
    }

    /**
     * Copies the profile and setting fields of tech onto the first cached entry with the same id,
     * using Objects.equals; daily values such as turn, busy and totals, and the POS id, are not
     * copied. With no matching entry, nothing happens.
     */
    private void editItem(Tech tech) {
        for (Tech item : techs) {
            if (Objects.equals(item.getId(), tech.getId())) {
                item.setFirstName(tech.getFirstName());
                item.setMiddleName(tech.getMiddleName());
                item.setLastName(tech.getLastName());
                item.setNickName(tech.getNickName());
                item.setUserStatus(tech.getUserStatus());
                item.setPersonalAddress(tech.getPersonalAddress());
                item.setCity(tech.getCity());
                item.setState(tech.getState());
                item.setZipCode(tech.getZipCode());
                item.setMobilePhone(tech.getMobilePhone());
                item.setHomePhone(tech.getHomePhone());
                item.setEmail(tech.getEmail());
                item.setSocialSecurity(tech.getSocialSecurity());
                item.setDriverLicenseNo(tech.getDriverLicenseNo());
                item.setDriverLicenseExpDate(tech.getDriverLicenseExpDate());
                item.setDriverLicenseState(tech.getDriverLicenseState());
                item.setLicenseNo(tech.getLicenseNo());
                item.setLicenseExp(tech.getLicenseExp());
                item.setLicenseType(tech.getLicenseType());
                item.setTechColor(tech.getTechColor());
                item.setTechType(tech.getTechType());
                item.setBirthday(tech.getBirthday());
                item.setCommissionRate(tech.getCommissionRate());
                item.setTipReduction(tech.getTipReduction());
                item.setTipCheckPayoutRatio(tech.getTipCheckPayoutRatio());
                item.setCkCaRatio(tech.getCkCaRatio());
                item.setPayAtCounter(tech.isPayAtCounter());
                item.setPrintDetail(tech.isPrintDetail());
                item.setPrintSummary(tech.isPrintSummary());
                item.setPrintCycleEndSummary(tech.isPrintCycleEndSummary());
                item.setSmsDayendSummary(tech.isSmsDayendSummary());
                item.setSmsCycleEndSummary(tech.isSmsCycleEndSummary());
                item.setRemarks(tech.getRemarks());
                item.setWorkingTimes(tech.getWorkingTimes());
                item.setOffTimes(tech.getOffTimes());
                item.setOffDays(tech.getOffDays());
                item.setCoverage(tech.getCoverage());
                item.setCoverageAmount(tech.getCoverageAmount());
                item.setCoverageDate(tech.getCoverageDate());
                item.setCoverageWeekNumber(tech.getCoverageWeekNumber());
                item.setSalonStaff(tech.getSalonStaff());
                item.setDisplayStaff(tech.getDisplayStaff());
                item.setEnableAcrylic(tech.getEnableAcrylic());
                item.setDiscountAcrylic(tech.getDiscountAcrylic());
                item.setTurnApptByPercent(tech.getTurnApptByPercent());
                item.setMsrId(tech.getMsrId());
                item.setEmpId(tech.getEmpId());
                // Copying sync keeps the cache in line with the is_sync value just written by
                // updateTechToLocal.
                item.setSync(tech.getSync());
                item.setDisplayOrder(tech.getDisplayOrder());
                item.setAdaptTypes(tech.getAdaptTypes());
                item.setServiceTypes(tech.getServiceTypes());
                // Stops at the first match, so only one cached entry is updated even if two share
                // the id.
                break;
            }
        }

    }

    /**
     * Reads a single row by id and returns it as a new Tech, or a blank Tech, not null, when no
     * row matches, so callers must check the returned id.
     */
    public Tech findTechByIdInLocal(Long id) {
        // A null id gives "id = null", which matches no row in SQLite, so the blank Tech comes
        // back.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        Tech employee = new Tech();
        // Since id is the primary key, at most one row can match, and only the first row is read.
        if (cursor.getCount() > 0) {
            // Move to first row
            if (cursor.moveToFirst()) {
                employee.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                employee.setFirstName(cursor.getString(cursor.getColumnIndex(COLUMN_FIRST_NAME)));
                employee.setMiddleName(cursor.getString(cursor.getColumnIndex(COLUMN_MIDDLE_NAME)));
                employee.setLastName(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_NAME)));
                employee.setNickName(cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME)));
                // valueOf throws when the stored text is null or not a constant name, and that
                // exception reaches the caller because nothing here catches it.
                employee.setUserStatus(UserStatus.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_USER_STATUS))));
                employee.setPersonalAddress(cursor.getString(cursor.getColumnIndex(COLUMN_PERSONAL_ADDRESS)));
                employee.setCity(cursor.getString(cursor.getColumnIndex(COLUMN_CITY)));
                employee.setState(cursor.getString(cursor.getColumnIndex(COLUMN_STATE)));
                employee.setZipCode(cursor.getString(cursor.getColumnIndex(COLUMN_ZIP_CODE)));
                employee.setMobilePhone(cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_PHONE)));
                employee.setHomePhone(cursor.getString(cursor.getColumnIndex(COLUMN_HOME_PHONE)));
                employee.setMsrId(cursor.getString(cursor.getColumnIndex(COLUMN_MSR_ID)));
                employee.setEmpId(cursor.getString(cursor.getColumnIndex(COLUMN_EMP_ID)));
                employee.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
                employee.setSocialSecurity(cursor.getString(cursor.getColumnIndex(COLUMN_SOCIAL_SECURITY)));
                employee.setDriverLicenseNo(cursor.getString(cursor.getColumnIndex(COLUMN_DRIVER_LICENSE)));
                employee.setDriverLicenseExpDate(cursor.getString(cursor.getColumnIndex(COLUMN_DRIVER_LICENSE_EXP_DATE)));
                employee.setDriverLicenseState(cursor.getString(cursor.getColumnIndex(COLUMN_DRIVER_LICENSE_STATUS)));
                employee.setLicenseNo(cursor.getString(cursor.getColumnIndex(COLUMN_LICENSE_NO)));
                employee.setLicenseExp(cursor.getString(cursor.getColumnIndex(COLUMN_LICENSE_EXP)));
                employee.setLicenseType(cursor.getString(cursor.getColumnIndex(COLUMN_LICENSE_TYPE)));
                employee.setBirthday(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHDAY)));
                employee.setCommissionRate(cursor.getDouble(cursor.getColumnIndex(COLUMN_COMMISSION_RATE)));
                employee.setDiscountAcrylic(cursor.getDouble(cursor.getColumnIndex(COLUMN_DISCOUNT_ARCYLIC)));
                employee.setTurnApptByPercent(cursor.getDouble(cursor.getColumnIndex(COLUMN_TURN_APPT_PERCENT)));
                employee.setTipReduction(cursor.getDouble(cursor.getColumnIndex(COLUMN_TIP_REDUCTION)));
                employee.setTipCheckPayoutRatio(cursor.getDouble(cursor.getColumnIndex(COLUMN_TIP_CHECK_PAYOUT)));
                employee.setCkCaRatio(cursor.getDouble(cursor.getColumnIndex(COLUMN_CK_CA_RATIO)));
                // Only a stored 1 reads as true; 0, or any other number, reads as false.
                employee.setPayAtCounter(cursor.getInt(cursor.getColumnIndex(COLUMN_PAY_AT_COUNTER))==1 ? true : false);
                // Color and type are stored by name(), so renaming an enum constant makes existing
                // rows fail to read here.
                employee.setTechColor(Tech.TechColor.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_TECH_COLOR))));
                employee.setTechType(Tech.TechType.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_TECH_TYPE))));
                employee.setEnableAcrylic(cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE_ARCYLIC))==1 ? true : false);
                employee.setPrintDetail(cursor.getInt(cursor.getColumnIndex(COLUMN_PRINT_DETAIL))==1 ? true : false);
                employee.setPrintSummary(cursor.getInt(cursor.getColumnIndex(COLUMN_PRINT_SUMMARY))==1 ? true : false);
                employee.setPrintCycleEndSummary(cursor.getInt(cursor.getColumnIndex(COLUMN_PRINT_CYCLE_SUMMARY))==1 ? true : false);
                employee.setSmsDayendSummary(cursor.getInt(cursor.getColumnIndex(COLUMN_SMS_DAYEND_SUMMARY))==1 ? true : false);
                employee.setSmsCycleEndSummary(cursor.getInt(cursor.getColumnIndex(COLUMN_SMS_CYCLEEND_SUMMARY))==1 ? true : false);
                boolean salonStaff = cursor.getInt(cursor.getColumnIndex(COLUMN_SALON_STAFF)) ==  1 ? true : false;
                employee.setSalonStaff(salonStaff);
                boolean displayStaff = cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_STAFF)) ==  1 ? true : false;
                employee.setDisplayStaff(displayStaff);
                employee.setRemarks(cursor.getString(cursor.getColumnIndex(COLUMN_REMARKS)));
                // A list stored as null was written by gson.toJson as the text "null", which
                // fromJson turns back into null rather than an empty list.
                employee.setServiceTypes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE_TYPE)), typeOfServiceTypes));
                // Adapt types and service types are parsed with different list types, matching
                // what each setter expects.
                employee.setAdaptTypes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_ADAPT_TYPE)), typeOfServices));
                employee.setOffDays(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_OFF_DAYS)), typeOffDays));
                employee.setWorkingTimes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_WORKING_TIME)), typeOpenHours));
                // Off times are stored in the same open-hours shape as working times, so both use
                // typeOpenHours.
                employee.setOffTimes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_OFF_TIME)), typeOpenHours));
                employee.setCoverage(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_COVERAGE))==1? Boolean.TRUE : Boolean.FALSE);
                employee.setCoverageAmount(cursor.getDouble(cursor.getColumnIndex(COLUMN_COVERAGE_AMOUNT)));
                employee.setCoverageDate(cursor.getString(cursor.getColumnIndex(COLUMN_COVERAGE_DATE)));
                employee.setCoverageWeekNumber(cursor.getInt(cursor.getColumnIndex(COLUMN_COVERAGE_WEEK_NUMBER)));
                employee.setPosId(cursor.getLong(cursor.getColumnIndex(COLUMN_POS_ID)));
                employee.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC))==1? Boolean.TRUE : Boolean.FALSE);
            }
        }
        cursor.close();
        return employee;
    }

    /**
     * Returns every row for the given POS id, or all rows when posId is null. A row that throws
     * while being read ends the loop, and the techs read so far are returned: with rows 1, 2 and 3
     * where row 2 holds an unknown tech type, only row 1 comes back.
     */
    public List<Tech> getAllTechInLocal(Long posId) {
        String sql = "SELECT * FROM " + TABLE_NAME;
        // posId is appended as a number, so only rows stamped with that exact POS id, as loadData
        // does, are selected.
        if (posId != null) {
            sql += " WHERE " + COLUMN_POS_ID + " = " + posId;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<Tech> employees = new ArrayList<Tech>();
        Log.d(TAG, "TechModel=>getAllTechInLocal cursor size=" + cursor.getCount());
        try {
            // An empty table yields an empty list, which makes the lookup methods install an empty
            // cache.
            if (cursor.getCount() > 0) {
                // Move to first row
                if (cursor.moveToFirst()) {
                    //Iterate the cursor
                    do {
                        Tech employee = new Tech();
                        employee.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                        employee.setFirstName(cursor.getString(cursor.getColumnIndex(COLUMN_FIRST_NAME)));
                        employee.setMiddleName(cursor.getString(cursor.getColumnIndex(COLUMN_MIDDLE_NAME)));
                        employee.setLastName(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_NAME)));
                        employee.setNickName(cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME)));
                        employee.setUserStatus(UserStatus.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_USER_STATUS))));
                        employee.setPersonalAddress(cursor.getString(cursor.getColumnIndex(COLUMN_PERSONAL_ADDRESS)));
                        employee.setCity(cursor.getString(cursor.getColumnIndex(COLUMN_CITY)));
                        employee.setState(cursor.getString(cursor.getColumnIndex(COLUMN_STATE)));
                        employee.setZipCode(cursor.getString(cursor.getColumnIndex(COLUMN_ZIP_CODE)));
                        employee.setMobilePhone(cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_PHONE)));
                        employee.setHomePhone(cursor.getString(cursor.getColumnIndex(COLUMN_HOME_PHONE)));
                        employee.setMsrId(cursor.getString(cursor.getColumnIndex(COLUMN_MSR_ID)));
                        employee.setEmpId(cursor.getString(cursor.getColumnIndex(COLUMN_EMP_ID)));
                        employee.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
                        employee.setSocialSecurity(cursor.getString(cursor.getColumnIndex(COLUMN_SOCIAL_SECURITY)));
                        employee.setDriverLicenseNo(cursor.getString(cursor.getColumnIndex(COLUMN_DRIVER_LICENSE)));
                        employee.setDriverLicenseExpDate(cursor.getString(cursor.getColumnIndex(COLUMN_DRIVER_LICENSE_EXP_DATE)));
                        employee.setDriverLicenseState(cursor.getString(cursor.getColumnIndex(COLUMN_DRIVER_LICENSE_STATUS)));
                        employee.setLicenseNo(cursor.getString(cursor.getColumnIndex(COLUMN_LICENSE_NO)));
                        employee.setLicenseExp(cursor.getString(cursor.getColumnIndex(COLUMN_LICENSE_EXP)));
                        employee.setLicenseType(cursor.getString(cursor.getColumnIndex(COLUMN_LICENSE_TYPE)));
                        employee.setBirthday(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHDAY)));
                        employee.setCommissionRate(cursor.getDouble(cursor.getColumnIndex(COLUMN_COMMISSION_RATE)));
                        employee.setDiscountAcrylic(cursor.getDouble(cursor.getColumnIndex(COLUMN_DISCOUNT_ARCYLIC)));
                        employee.setTurnApptByPercent(cursor.getDouble(cursor.getColumnIndex(COLUMN_TURN_APPT_PERCENT)));
                        employee.setTipReduction(cursor.getDouble(cursor.getColumnIndex(COLUMN_TIP_REDUCTION)));
                        employee.setTipCheckPayoutRatio(cursor.getDouble(cursor.getColumnIndex(COLUMN_TIP_CHECK_PAYOUT)));
                        employee.setPayAtCounter(cursor.getInt(cursor.getColumnIndex(COLUMN_PAY_AT_COUNTER))==1 ? true : false);
                        employee.setTechColor(Tech.TechColor.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_TECH_COLOR))));
                        employee.setTechType(Tech.TechType.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_TECH_TYPE))));
                        employee.setEnableAcrylic(cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE_ARCYLIC))==1 ? true : false);
                        employee.setPrintDetail(cursor.getInt(cursor.getColumnIndex(COLUMN_PRINT_DETAIL))==1 ? true : false);
                        employee.setPrintSummary(cursor.getInt(cursor.getColumnIndex(COLUMN_PRINT_SUMMARY))==1 ? true : false);
                        employee.setPrintCycleEndSummary(cursor.getInt(cursor.getColumnIndex(COLUMN_PRINT_CYCLE_SUMMARY))==1 ? true : false);
                        employee.setSmsDayendSummary(cursor.getInt(cursor.getColumnIndex(COLUMN_SMS_DAYEND_SUMMARY))==1 ? true : false);
                        employee.setSmsCycleEndSummary(cursor.getInt(cursor.getColumnIndex(COLUMN_SMS_CYCLEEND_SUMMARY))==1 ? true : false);
                        boolean salonStaff = cursor.getInt(cursor.getColumnIndex(COLUMN_SALON_STAFF)) ==  1 ? true : false;
                        employee.setSalonStaff(salonStaff);
                        boolean displayStaff = cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_STAFF)) ==  1 ? true : false;
                        employee.setDisplayStaff(displayStaff);
                        employee.setCkCaRatio(cursor.getDouble(cursor.getColumnIndex(COLUMN_CK_CA_RATIO)));
                        employee.setRemarks(cursor.getString(cursor.getColumnIndex(COLUMN_REMARKS)));
                        employee.setServiceTypes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE_TYPE)), typeOfServiceTypes));
                        employee.setAdaptTypes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_ADAPT_TYPE)), typeOfServices));
                        employee.setOffDays(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_OFF_DAYS)), typeOffDays));
                        employee.setWorkingTimes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_WORKING_TIME)), typeOpenHours));
                        employee.setOffTimes(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_OFF_TIME)), typeOpenHours));
                        employee.setCoverage(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_COVERAGE))==1? Boolean.TRUE : Boolean.FALSE);
                        employee.setCoverageAmount(cursor.getDouble(cursor.getColumnIndex(COLUMN_COVERAGE_AMOUNT)));
                        employee.setCoverageDate(cursor.getString(cursor.getColumnIndex(COLUMN_COVERAGE_DATE)));
                        employee.setCoverageWeekNumber(cursor.getInt(cursor.getColumnIndex(COLUMN_COVERAGE_WEEK_NUMBER)));
                        employee.setPosId(cursor.getLong(cursor.getColumnIndex(COLUMN_POS_ID)));
                        employee.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC))==1? Boolean.TRUE : Boolean.FALSE);
                        employees.add(employee);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // The failure is only logged; callers cannot tell a partial list from a complete one.
            Log.e(TAG, "TechModel=>getAllTechInLocal ERROR=" + e.getMessage());
        }
        cursor.close();

        return employees;
    }

    /**
     * Writes all columns as a new row; the id is left out when null so SQLite assigns one. On
     * success the stored id is written back onto data and, if addToCache is true, the tech goes
     * into the cache; on failure neither happens.
     */
    public void saveNewTechToLocal(Tech data, boolean addToCache) {
        SQLiteDatabase database = this.getWritableDatabase();
        Log.d("LLDTEK", "TechModel=>saveNewTechToLocal data ID =" + data.getId());
        try {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

            ContentValues values = new ContentValues();
            // When an id is given, inserting a second row with the same id fails and insert
            // returns -1.
            if (data.getId() != null) {
                values.put(COLUMN_ID, data.getId());
            }
            values.put(COLUMN_FIRST_NAME, data.getFirstName());
            values.put(COLUMN_MIDDLE_NAME, data.getMiddleName());
            values.put(COLUMN_LAST_NAME, data.getLastName());
            values.put(COLUMN_NICK_NAME, data.getNickName());
            // Stored with toString but read back with valueOf, so the two must produce and accept
            // the same constant name; a null status throws here and the catch block skips the
            // insert.
            values.put(COLUMN_USER_STATUS, data.getUserStatus().toString());
            values.put(COLUMN_PERSONAL_ADDRESS, data.getPersonalAddress());
            values.put(COLUMN_CITY, data.getCity());
            values.put(COLUMN_STATE, data.getState());
            values.put(COLUMN_ZIP_CODE, data.getZipCode());
            values.put(COLUMN_MOBILE_PHONE, data.getMobilePhone());
            values.put(COLUMN_HOME_PHONE, data.getHomePhone());
            // Empty or null msr and emp ids are stored as empty text, never SQL NULL, and read
            // back as "".
            values.put(COLUMN_MSR_ID, TextUtils.isEmpty(data.getMsrId()) ? "" : data.getMsrId());
            values.put(COLUMN_EMP_ID, !TextUtils.isEmpty(data.getEmpId()) ? data.getEmpId() : "");
            values.put(COLUMN_EMAIL, data.getEmail());
            values.put(COLUMN_SOCIAL_SECURITY, data.getSocialSecurity());
            values.put(COLUMN_DRIVER_LICENSE, data.getDriverLicenseNo());
            values.put(COLUMN_DRIVER_LICENSE_EXP_DATE, data.getDriverLicenseExpDate());
            values.put(COLUMN_DRIVER_LICENSE_STATUS, data.getDriverLicenseState());
            values.put(COLUMN_LICENSE_NO, data.getLicenseNo());
            values.put(COLUMN_LICENSE_EXP, data.getLicenseExp());
            values.put(COLUMN_LICENSE_TYPE, data.getLicenseType());
            values.put(COLUMN_BIRTHDAY, data.getBirthday());
            values.put(COLUMN_COMMISSION_RATE, data.getCommissionRate());
            // A null discount or turn percentage is stored as 0; the other numeric values are
            // written as given, so a null one becomes SQL NULL.
            values.put(COLUMN_DISCOUNT_ARCYLIC, data.getDiscountAcrylic() != null ? data.getDiscountAcrylic() : 0);
            values.put(COLUMN_TURN_APPT_PERCENT, data.getTurnApptByPercent() != null ? data.getTurnApptByPercent() : 0);
            values.put(COLUMN_TIP_REDUCTION, data.getTipReduction());
            values.put(COLUMN_TIP_CHECK_PAYOUT, data.getTipCheckPayoutRatio());
            values.put(COLUMN_TECH_COLOR, data.getTechColor().name());
            values.put(COLUMN_TECH_TYPE, data.getTechType().name());
            // Each flag becomes 1 only when it equals Boolean.TRUE; false and null both become 0.
            values.put(COLUMN_ENABLE_ARCYLIC, data.getEnableAcrylic()==Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_PAY_AT_COUNTER, data.isPayAtCounter()==Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_PRINT_DETAIL, data.isPrintDetail()==Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_PRINT_SUMMARY, data.isPrintSummary()==Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_PRINT_CYCLE_SUMMARY, data.isPrintCycleEndSummary()==Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_SMS_DAYEND_SUMMARY, data.isSmsDayendSummary()==Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_SMS_CYCLEEND_SUMMARY, data.isSmsCycleEndSummary()==Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_SALON_STAFF, data.getSalonStaff()==Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_DISPLAY_STAFF, data.getDisplayStaff()==Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_CK_CA_RATIO, data.getCkCaRatio());
            values.put(COLUMN_REMARKS, data.getRemarks());
            // This local Gson uses the same date pattern as the field, so rows written here read
            // back through the shared gson.
            values.put(COLUMN_SERVICE_TYPE, gson.toJson(data.getServiceTypes()));
            values.put(COLUMN_ADAPT_TYPE, gson.toJson(data.getAdaptTypes()));
            values.put(COLUMN_OFF_DAYS, gson.toJson(data.getOffDays()));
            values.put(COLUMN_WORKING_TIME, gson.toJson(data.getWorkingTimes()));
            values.put(COLUMN_OFF_TIME, gson.toJson(data.getOffTimes()));

            values.put(COLUMN_IS_COVERAGE, data.getCoverage() == Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_COVERAGE_AMOUNT, data.getCoverageAmount());
            values.put(COLUMN_COVERAGE_DATE, data.getCoverageDate());
            values.put(COLUMN_COVERAGE_WEEK_NUMBER, data.getCoverageWeekNumber());

            values.put(COLUMN_POS_ID, data.getPosId());
            values.put(COLUMN_SYNC, data.getSync()==Boolean.TRUE ? 1 : 0);

            // Inserting Row
            long id = database.insert(TABLE_NAME, null, values);
            Log.d("LLDTEK", "TechModel=>saveNewTechToLocal ID =" + id);
            // insert returns -1 on any failure, such as a duplicate id, and the tech is then
            // neither renumbered nor cached.
            if (id == -1) {
                return;
            }
            // With an explicit id the returned row id is the same value, so this only changes data
            // when SQLite assigned a new one.
            data.setId(id);

            // loadData passes true to fill the cache; a caller passing false must add the tech to
            // the cache itself if lookups should see it.
            if (addToCache) {
                saveNewTechToCaching(data);
            }

        } catch (Exception e) {
            // Exceptions from building the values or inserting are logged and swallowed, so the
            // caller gets no sign the row was not saved.
            Log.e("LLDTEK", "TechModel=>saveNewServiceToLocal ERROR :" + e.getMessage());
        }


    }

    /**
     * Overwrites every column except id on the row whose id matches data.getId(), then copies the
     * same values into the cache through editItem. If no row matches, nothing is inserted, but the
     * cache entry is still updated.
     */
    public void updateTechToLocal(Tech data) {
        SQLiteDatabase database = this.getWritableDatabase();
        Log.d("LLDTEK", "TechModel=>updateTechToLocal data ID =" + data.getId());
        try {
            ContentValues cvUpdate = new ContentValues();
            cvUpdate.put(COLUMN_FIRST_NAME, data.getFirstName());
            cvUpdate.put(COLUMN_MIDDLE_NAME, data.getMiddleName());
            cvUpdate.put(COLUMN_LAST_NAME, data.getLastName());
            cvUpdate.put(COLUMN_NICK_NAME, data.getNickName());
            cvUpdate.put(COLUMN_USER_STATUS, data.getUserStatus().toString());
            cvUpdate.put(COLUMN_PERSONAL_ADDRESS, data.getPersonalAddress());
            cvUpdate.put(COLUMN_CITY, data.getCity());
            cvUpdate.put(COLUMN_STATE, data.getState());
            cvUpdate.put(COLUMN_ZIP_CODE, data.getZipCode());
            cvUpdate.put(COLUMN_MOBILE_PHONE, data.getMobilePhone());
            cvUpdate.put(COLUMN_HOME_PHONE, data.getHomePhone());
            cvUpdate.put(COLUMN_MSR_ID, TextUtils.isEmpty(data.getMsrId()) ? "" : data.getMsrId());
            cvUpdate.put(COLUMN_EMP_ID, !TextUtils.isEmpty(data.getEmpId()) ? data.getEmpId() : "");
            cvUpdate.put(COLUMN_EMAIL, data.getEmail());
            cvUpdate.put(COLUMN_SOCIAL_SECURITY, data.getSocialSecurity());
            cvUpdate.put(COLUMN_DRIVER_LICENSE, data.getDriverLicenseNo());
            cvUpdate.put(COLUMN_DRIVER_LICENSE_EXP_DATE, data.getDriverLicenseExpDate());
            cvUpdate.put(COLUMN_DRIVER_LICENSE_STATUS, data.getDriverLicenseState());
            cvUpdate.put(COLUMN_LICENSE_NO, data.getLicenseNo());
            cvUpdate.put(COLUMN_LICENSE_EXP, data.getLicenseExp());
            cvUpdate.put(COLUMN_LICENSE_TYPE, data.getLicenseType());
            cvUpdate.put(COLUMN_BIRTHDAY, data.getBirthday());
            cvUpdate.put(COLUMN_COMMISSION_RATE, data.getCommissionRate());
            cvUpdate.put(COLUMN_DISCOUNT_ARCYLIC, data.getDiscountAcrylic() != null ? data.getDiscountAcrylic() : 0);
            cvUpdate.put(COLUMN_TURN_APPT_PERCENT, data.getTurnApptByPercent() != null ? data.getTurnApptByPercent() : 0);
            cvUpdate.put(COLUMN_TIP_REDUCTION, data.getTipReduction());
            cvUpdate.put(COLUMN_TIP_CHECK_PAYOUT, data.getTipCheckPayoutRatio());
            cvUpdate.put(COLUMN_PAY_AT_COUNTER, data.isPayAtCounter()==Boolean.TRUE ? 1 : 0);
            cvUpdate.put(COLUMN_TECH_COLOR, data.getTechColor().name());
            cvUpdate.put(COLUMN_TECH_TYPE, data.getTechType().name());
            cvUpdate.put(COLUMN_ENABLE_ARCYLIC, data.getEnableAcrylic()==Boolean.TRUE ? 1 : 0);
            cvUpdate.put(COLUMN_PRINT_DETAIL, data.isPrintDetail()==Boolean.TRUE ? 1 : 0);
            cvUpdate.put(COLUMN_PRINT_SUMMARY, data.isPrintSummary()==Boolean.TRUE ? 1 : 0);
            cvUpdate.put(COLUMN_PRINT_CYCLE_SUMMARY, data.isPrintCycleEndSummary()==Boolean.TRUE ? 1 : 0);
            cvUpdate.put(COLUMN_SMS_DAYEND_SUMMARY, data.isSmsDayendSummary()==Boolean.TRUE ? 1 : 0);
            cvUpdate.put(COLUMN_SMS_CYCLEEND_SUMMARY, data.isSmsCycleEndSummary()==Boolean.TRUE ? 1 : 0);
            cvUpdate.put(COLUMN_SALON_STAFF, data.getSalonStaff()==Boolean.TRUE ? 1 : 0);
            cvUpdate.put(COLUMN_DISPLAY_STAFF, data.getDisplayStaff()==Boolean.TRUE ? 1 : 0);
            cvUpdate.put(COLUMN_CK_CA_RATIO, data.getCkCaRatio());
            cvUpdate.put(COLUMN_REMARKS, data.getRemarks());
            // Uses the shared field gson, while saveNewTechToLocal builds its own with the same
            // date pattern, so both produce the same JSON.
            cvUpdate.put(COLUMN_SERVICE_TYPE, gson.toJson(data.getServiceTypes()));
            cvUpdate.put(COLUMN_ADAPT_TYPE, gson.toJson(data.getAdaptTypes()));
            cvUpdate.put(COLUMN_OFF_DAYS, gson.toJson(data.getOffDays()));
            cvUpdate.put(COLUMN_WORKING_TIME, gson.toJson(data.getWorkingTimes()));
            cvUpdate.put(COLUMN_OFF_TIME, gson.toJson(data.getOffTimes()));

            cvUpdate.put(COLUMN_IS_COVERAGE, data.getCoverage()==Boolean.TRUE ? 1 : 0);
            cvUpdate.put(COLUMN_COVERAGE_AMOUNT, data.getCoverageAmount());
            cvUpdate.put(COLUMN_COVERAGE_DATE, data.getCoverageDate());
            cvUpdate.put(COLUMN_COVERAGE_WEEK_NUMBER, data.getCoverageWeekNumber());

            cvUpdate.put(COLUMN_POS_ID, data.getPosId());
            cvUpdate.put(COLUMN_SYNC, data.getSync() ==Boolean.TRUE ? 1 : 0);
            // Updating row
            database.update(TABLE_NAME, cvUpdate, COLUMN_ID + "=" + data.getId(), null);
            Log.d("LLDTEK", "TechModel=>updateTechToLocal ID =" + data.getId());
            // The cache is updated even when the row count from update is zero, so cache and table
            // can differ for a tech missing from SQLite.
            editItem(data);
        } catch (Exception e) {
            Log.e("LLDTEK", "TechModel->updateTechToLocal ERROR :" + e.getMessage());
        }

    }

    /**
     * Deletes all rows but keeps the table and leaves the cache as it is; loadData clears the
     * cache itself before calling this.
     */
    public void truncateTable() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_NAME, null, null);
    }
    //commRateHistory
    public List<CommRateHistory> getCommRatesHistorys(Long posId) {
        // Each GET helper in this class returns an empty list, never null, when the response is
        // empty or parses to null.
        String response = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/teches/commrateshist/" + posId + "?access_token=" + tokenInfo.getAccess_token());
        List<CommRateHistory> commRates = null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(response)) {
            commRates = gson.fromJson(response, new TypeToken<List<CommRateHistory>>() {
            }.getType());
        }
        // Callers can iterate the result without a null check.
        return commRates != null ? commRates : new ArrayList<>();
    }

    /**
     * The date text is appended as given, so it must already be in the format the server expects
     * and safe for a URL.
     */
    public boolean validateCommRates(Long techId, String fromDate) {
        String response = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/teches/commrateshist/validate/" + techId + "?access_token=" + tokenInfo.getAccess_token() + "&startDate=" + fromDate);
        if (!TextUtils.isEmpty(response)) {
            // Boolean.valueOf is true only for "true" in any letter case: "TRUE" gives true, while
            // "1" or "yes" gives false.
            return Boolean.valueOf(response);
        }
        return false;
    }

    /**
     * Returns the server's parsed copy, which may carry a new id, or the caller's object unchanged
     * when the response is empty.
     */
    public CommRateHistory addCommRatesHistorys(CommRateHistory commRate) {
        String response = null;
        CommRateHistory updated = commRate;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/commrateshist/add/" + commRate.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(commRate);
        Log.d("LLDTEK", json);
        response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            updated = gson.fromJson(response, CommRateHistory.class);
        }
        return updated;
    }

    /**
     * Sent with POST to the update path rather than PUT; the tech id in the path comes from the
     * record itself.
     */
    public CommRateHistory updateCommRatesHistorys(CommRateHistory commRate) {
        String response = null;
        CommRateHistory updated = commRate;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/commrateshist/update/" + commRate.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(commRate);
        response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            updated = gson.fromJson(response, CommRateHistory.class);
        }
        return updated;
    }
    
    //tipHistory
    public List<TipHistory> getTipHistorys(Long posId) {
        // Same fetch pattern as the commission history, but against the tip history path for a POS
        // id.
        String response = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/teches/tiphist/" + posId + "?access_token=" + tokenInfo.getAccess_token());
        List<TipHistory> commRates = null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(response)) {
            commRates = gson.fromJson(response, new TypeToken<List<TipHistory>>() {
            }.getType());
        }
        return commRates != null ? commRates : new ArrayList<>();
    }

    /**
     * Falls back to returning the argument when no response body arrives.
     */
    public TipHistory addTipHistorys(TipHistory tipHistory) {
        String response = null;
        TipHistory updated = tipHistory;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/tiphist/add/" + tipHistory.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(tipHistory);
        Log.d("LLDTEK", json);
        response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            updated = gson.fromJson(response, TipHistory.class);
        }
        return updated;
    }

    /**
     * A response of "null" parses to null, which is then returned as is.
     */
    public TipHistory updateTipHistorys(TipHistory tipHistory) {
        String response = null;
        TipHistory updated = tipHistory;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/tiphist/update/" + tipHistory.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(tipHistory);
        Log.d("LLDTEK", json);
        response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            updated = gson.fromJson(response, TipHistory.class);
        }
        return updated;
    }
    
    // coverage
    public List<CoverageHistory> getCoverageHistorys(Long posId) {
        // The path text must match the server's route exactly as written.
        String response = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/teches/covaragehist/" + posId + "?access_token=" + tokenInfo.getAccess_token());
        List<CoverageHistory> covarageList = null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(response)) {
            covarageList = gson.fromJson(response, new TypeToken<List<CoverageHistory>>() {
            }.getType());
        }
        return covarageList != null ? covarageList : new ArrayList<>();
    }
    /**
     * Builds a TechHistoryRequestDTO from the coverage's dates, cycle count, update flag and cycle
     * mode and posts it; the result is true only when the body is "true", so an empty or failed
     * response means not allowed.
     */
    public boolean validateCommCovarage(CoverageHistory covarage, boolean update) {
        boolean allow = false;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/covaragehist/validate/" + covarage.getTechId() + "?access_token=" + tokenInfo.getAccess_token();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        TechHistoryRequestDTO dto = new TechHistoryRequestDTO();
        dto.setStartedDate(covarage.getStartedDate());
        dto.setEndedDate(covarage.getEndedDate());
        // A null cycle count is left off, so the DTO keeps whatever default it has.
        if(covarage.getNumberOfCycles()!=null) {
            dto.setNumberOfCycle(covarage.getNumberOfCycles());
        }
        dto.setUpdate(update);
        // isEnableByCycle is passed through as given; validateHRC does not set this field at all.
        dto.setEnableByCycle(covarage.isEnableByCycle());
        String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(dto), HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            allow = Boolean.valueOf(response);
        }
        return allow;
    }
    /**
     * POST to the coverage update path; the returned object is the server's copy, or the argument
     * if no body arrived.
     */
    public CoverageHistory updateCoverageHistorys(CoverageHistory covarage) {
        String response = null;
        CoverageHistory updated = covarage;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/covaragehist/update/" + covarage.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(covarage);
        Log.d("LLDTEK", json);
        response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            updated = gson.fromJson(response, CoverageHistory.class);
        }
        return updated;
    }
    /**
     * Same request as the update method, sent to the add path.
     */
    public CoverageHistory addCoverageHistorys(CoverageHistory covarage) {
        String response = null;
        CoverageHistory updated = covarage;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/covaragehist/add/" + covarage.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(covarage);
        Log.d("LLDTEK", json);
        response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            updated = gson.fromJson(response, CoverageHistory.class);
        }
        return updated;
    }

    //HRCHistory
    public List<HRCHistory> getHRCHistorys(Long posId) {
        // Fetches HRC history for a POS id and returns an empty list on an empty reply.
        String response = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/teches/hrchist/" + posId + "?access_token=" + tokenInfo.getAccess_token());
        List<HRCHistory> commRates = null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(response)) {
            commRates = gson.fromJson(response, new TypeToken<List<HRCHistory>>() {
            }.getType());
        }
        return commRates != null ? commRates : new ArrayList<>();
    }

    /**
     * Uses the general-setting path with tech id first and POS id second; swapping the arguments
     * queries a different record.
     */
    public List<TechSetting> getOtherDeductions(Long techId, Long posId) {
        String response = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/generalsetting/techsetting/" + techId + "/" + posId + "?access_token=" + tokenInfo.getAccess_token());
        List<TechSetting> otherDeductions = null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(response)) {
            otherDeductions = gson.fromJson(response, new TypeToken<List<TechSetting>>() {
            }.getType());
        }
        return otherDeductions != null ? otherDeductions : new ArrayList<>();
    }

    /**
     * Logs the JSON body before posting, then returns the parsed reply or the argument.
     */
    public HRCHistory addHRCHistorys(HRCHistory hrc) {
        String response = null;
        HRCHistory updated = hrc;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/hrchist/add/" + hrc.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(hrc);
        Log.d("LLDTEK", json);
        response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            updated = gson.fromJson(response, HRCHistory.class);
        }
        return updated;
    }

    /**
     * POST to the HRC update path keyed by the record's tech id.
     */
    public HRCHistory updateHRCHistorys(HRCHistory hrc) {
        String response = null;
        HRCHistory updated = hrc;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/hrchist/update/" + hrc.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(hrc);
        Log.d("LLDTEK", json);
        response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            updated = gson.fromJson(response, HRCHistory.class);
        }
        return updated;
    }

    /**
     * Shares the DTO with coverage validation but fixes the cycle count at 0 and leaves cycle mode
     * unset, so HRC ranges are checked by dates alone.
     */
    public boolean validateHRC(Long techId, Date startedDate, Date endedDate, boolean update) {
        boolean allow = false;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/hrchist/validate/" + techId + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        TechHistoryRequestDTO dto = new TechHistoryRequestDTO();
        dto.setStartedDate(startedDate);
        dto.setEndedDate(endedDate);
        // 0 cycles is always sent here, whatever the dates span.
        dto.setNumberOfCycle(0);
        dto.setUpdate(update);
        String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(dto), HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            allow = Boolean.valueOf(response);
        }
        return allow;
    }

    /**
     * The response is ignored: true means only that the request call returned without throwing,
     * and false that it threw.
     */
    public boolean deleteHRCHistory(Long id) {
        try {
            String response = ConfigUtil.makeRequestWithJSONData(ConfigUtil.REST_SERVICE_URI + "/api/teches/hrchist/delete/" + id + "?access_token=" + tokenInfo.getAccess_token(), "", HTTPMethod.DELETE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same result rule as deleteHRCHistory: true unless the request call throws.
     */
    public boolean deleteCoverageHistory(Long id) {
        try {
            String response = ConfigUtil.makeRequestWithJSONData(ConfigUtil.REST_SERVICE_URI + "/api/teches/covaragehist/delete/" + id + "?access_token=" + tokenInfo.getAccess_token(), "", HTTPMethod.DELETE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes by record id with DELETE, while deleteVacationHistorys posts the whole record to a
     * path keyed by tech id.
     */
    public boolean deleteVacationHistory(Long id) {
        try {
            String response = ConfigUtil.makeRequestWithJSONData(ConfigUtil.REST_SERVICE_URI + "/api/teches/vacation/delete/" + id + "?access_token=" + tokenInfo.getAccess_token(), "", HTTPMethod.DELETE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fetches staff pay rate history for a POS id; an empty reply gives an empty list.
     */
    public List<StaffPayRatesHistory> getStaffPayRatesHistories(Long posId) {
        String response = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/teches/staffpayrateshist/" + posId + "?access_token=" + tokenInfo.getAccess_token());
        List<StaffPayRatesHistory> staffPayRatesHistories = null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(response)) {
            staffPayRatesHistories = gson.fromJson(response, new TypeToken<List<StaffPayRatesHistory>>() {
            }.getType());
        }
        return staffPayRatesHistories != null ? staffPayRatesHistories : new ArrayList<>();
    }

    /**
     * Posts the whole entity, not a DTO, to the validate path; true only when the body is "true".
     */
    public boolean validateStaffPayRates(StaffPayRatesHistory entity) {
        boolean allow = false;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/staffpayrateshist/validate/" + entity.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(entity), HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            allow = Boolean.valueOf(response);
        }
        return allow;
    }

    /**
     * Unlike the other add methods, never returns null: a reply of "null" gives a new blank
     * StaffPayRatesHistory.
     */
    public StaffPayRatesHistory addStaffPayRatesHistory(StaffPayRatesHistory addedVacationHistory) {
        StaffPayRatesHistory updatedVacationHistory = addedVacationHistory;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/staffpayrateshist/add/" + addedVacationHistory.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(addedVacationHistory), HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            updatedVacationHistory = gson.fromJson(response, StaffPayRatesHistory.class);
        }
        // A blank result has no id, which lets callers tell it apart from a stored record.
        return updatedVacationHistory != null ? updatedVacationHistory : new StaffPayRatesHistory();
    }

    /**
     * Same null-to-blank rule as addStaffPayRatesHistory.
     */
    public StaffPayRatesHistory updateStaffPayRatesHistory(StaffPayRatesHistory updatedVacationHistory) {
        StaffPayRatesHistory vacationHistory = updatedVacationHistory;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/staffpayrateshist/update/" + updatedVacationHistory.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(updatedVacationHistory), HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            vacationHistory = gson.fromJson(response, StaffPayRatesHistory.class);
        }
        return vacationHistory != null ? vacationHistory : new StaffPayRatesHistory();
    }

    /**
     * Posts the entity to a delete path keyed by its tech id and returns true once the call
     * returns; only JsonSyntaxException is caught, so other runtime exceptions reach the caller.
     */
    public boolean deleteStaffPayRatesHistory(StaffPayRatesHistory entity) {
        try {
            String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/staffpayrateshist/delete/" + entity.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(entity), HTTPMethod.POST);
            return true;
        } catch (JsonSyntaxException e) {
            // Prints the trace rather than logging through Log, unlike most failures in this
            // class.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Vacation history for a whole POS; getVacationHistorys below fetches it for a single tech id
     * instead.
     */
    public List<VacationHistory> getVacationHistorysByPos(Long posId) {
        String response = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/teches/vacation/pos/" + posId + "?access_token=" + tokenInfo.getAccess_token());
        List<VacationHistory> vacationHistoryList = null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(response)) {
            vacationHistoryList = gson.fromJson(response, new TypeToken<List<VacationHistory>>() {
            }.getType());
        }
        return vacationHistoryList != null ? vacationHistoryList : new ArrayList<>();
    }

    /**
     * The path differs from the POS variant only by the missing "pos" segment, so the id type must
     * match the method called.
     */
    public List<VacationHistory> getVacationHistorys(Long techId) {
        String response = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/teches/vacation/" + techId + "?access_token=" + tokenInfo.getAccess_token());
        List<VacationHistory> vacationHistoryList = null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(response)) {
            vacationHistoryList = gson.fromJson(response, new TypeToken<List<VacationHistory>>() {
            }.getType());
        }
        return vacationHistoryList != null ? vacationHistoryList : new ArrayList<>();
    }

    /**
     * Returns the parsed reply or the argument; a reply of "null" makes this return null, unlike
     * the staff pay rate variant.
     */
    public VacationHistory addVacationHistorys(VacationHistory addedVacationHistory) {
        VacationHistory updatedVacationHistory = addedVacationHistory;
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/vacation/add/" + addedVacationHistory.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(addedVacationHistory), HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            updatedVacationHistory = gson.fromJson(response, VacationHistory.class);
        }
        return updatedVacationHistory;
    }

    /**
     * Returns a boxed Boolean; true only means the request call returned without throwing.
     */
    public Boolean deleteVacationHistorys(VacationHistory addedVacationHistory) {
        try {
            String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/vacation/delete/" + addedVacationHistory.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(addedVacationHistory), HTTPMethod.POST);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reassigns the parameter with the server's copy, so the caller's own object keeps its old
     * values.
     */
    public VacationHistory updateVacationHistorys(VacationHistory updatedVacationHistory) {
        String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/vacation/update/" + updatedVacationHistory.getTechId() + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String response = ConfigUtil.makeRequestWithJSONData(url, gson.toJson(updatedVacationHistory), HTTPMethod.POST);
        if (!TextUtils.isEmpty(response)) {
            updatedVacationHistory = gson.fromJson(response, VacationHistory.class);
        }
        return updatedVacationHistory;
    }

    /**
     * Picks the next active tech in round-robin order from getAvailableTechsAndStaffs. With active
     * A, B and C, successive calls return A, B, C, then A again. The index advances before the
     * list is read, so if the list shrinks from three to two while the index is 1, the next call
     * moves it to 2, wraps it to 0 and returns the first tech.
     */
    public Tech getAutoTechRotation() {
        // Advanced even when no tech is active, so the null result still moves the index.
        autoTechRotationIndex++;
        List<Tech> techsAndStaffs = getAvailableTechsAndStaffs();
        List<Tech> resultList = new ArrayList<>();
        for(Tech tech : techsAndStaffs) {
            // Clears payment elements on every available tech, active or not, on each call; these
            // are the cached objects, so the clearing is visible elsewhere, and getPaymentElements
            // must be non-null.
            tech.getPaymentElements().clear();
            if((tech.getActive() != null && tech.getActive())) {
                resultList.add(tech);
            }
        }

        // Null, not a blank Tech, signals that nobody is active.
        if (resultList.isEmpty()) {
            return null;
        }
        // Wraps only past the end; an index left at -1 cannot occur here because it was just
        // incremented from at least -1.
        if(autoTechRotationIndex >= resultList.size()) {
            autoTechRotationIndex = 0;
        }
        return resultList.get(autoTechRotationIndex);
    }

    /**
     * Sends a GET with an empty body to the platform path and returns true only when the body is
     * "true"; an empty response gives false.
     */
    public boolean sendTechplatform(long platformId) {
        try{
            String url = ConfigUtil.REST_SERVICE_URI + "/api/teches/techplatform/" + platformId+
                             "?access_token=" + tokenInfo.getAccess_token();
            // GET is sent through the JSON-data helper with an empty string as body.
            String response = ConfigUtil.makeRequestWithJSONData(url, "", HTTPMethod.GET);
            if (!TextUtils.isEmpty(response)) {
                return Boolean.valueOf(response);
            }
            return false;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public boolean checkStaffAccess(String code) {
        // Only activated techs of type STAFF are checked, not BOTH; emp ids shorter than four
        // characters never match, and the letter case of the code does not matter. For example,
        // emp id "EMP12345" accepts "2345", and code must be non-null once any tech reaches the
        // comparison.
        for (Tech tech : techs) {
            // matches the code against the last 4 characters of the employee id
            if (tech.getUserStatus() == UserStatus.ACTIVATED
                    && tech.getTechType() == Tech.TechType.STAFF
                    && tech.getEmpId() != null && tech.getEmpId().length() >= 4
                    && code.equalsIgnoreCase(tech.getEmpId().substring(tech.getEmpId().length() - 4))) {
                return true;
            }
        }
        return false;
    }
}
