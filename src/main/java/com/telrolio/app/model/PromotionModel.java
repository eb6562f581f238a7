/*
 * Keeps a local SQLite copy of gift-card bills and gift cards, and also calls the REST service for
 * promotions, gift cards, gift-card bills, SMS sending and automatic discount settings. Network
 * methods build their URL from ConfigUtil.REST_SERVICE_URI plus the access token in tokenInfo, so
 * setTokenInfo has to run first. Several methods first check ConfigUtil.NETWORK_STATUS_ONLINE and,
 * when offline, return null, an empty list or their argument. Responses are parsed with Gson using
 * one shared date pattern. State kept between calls is the cached PromotionSpecial, the in-memory
 * auto-discount settings and the reserved bill number gcBillNo, which generateGiftCardBillForPos
 * fills and a payment save or a new local bill insert clears after recording the bill's numeric
 * tail as the station's bill sequence.
 */
package com.telrolio.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.GiftCardStatus;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.HTTPMethod;
import com.telrolio.app.util.LocalDatabase;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * As an SQLiteOpenHelper the database opens lazily: the framework runs onCreate the first time
 * getReadableDatabase or getWritableDatabase finds no database file, and runs onUpgrade when the
 * stored version is lower than DATABASE_VERSION.
 */
public class PromotionModel extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade on existing installs. That drops and
     * rebuilds both tables, so every locally stored bill and gift card is lost, synced or not.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Database file name handed to SQLiteOpenHelper. Another helper built with the same name opens
     * the same file and shares its version number.
     */
    private static final String DATABASE_NAME = "LLDTEKDB";
    /**
     * Supplies the access token appended to every REST URL. Set it before any network method runs.
     * Methods with an offline check return before reading it when offline; in all other cases it
     * is dereferenced while the URL is built, and a null value throws NullPointerException.
     */
    private AuthTokenInfo tokenInfo;

    /**
     * Table and column names are instance fields. They are used both in the CREATE statements and
     * in every ContentValues write and cursor read, so a rename here reaches all of them. A table
     * that already exists keeps its old columns until DATABASE_VERSION is raised.
     */
    private String TABLE_NAME_GIFT_CARD_BILL = "giftcardbill";
    private String COLUMN_ID = "id";
    private String COLUMN_GIFTCARD_BILL_NO = "giftcard_bill_no";
    private String COLUMN_BUYER_ID = "buyer_id";
    private String COLUMN_BUYER_NAME = "buyer_name";
    private String COLUMN_BUYER_PHONE = "buyer_phone";
    private String COLUMN_PURCHASE_AMOUNT = "purchase_amount";
    private String COLUMN_DISCOUNT_AMOUNT = "discount_amount";
    private String COLUMN_BONUS_AMOUNT = "bonus_amount";
    private String COLUMN_BALANCE = "balance";
    private String COLUMN_REMARK = "remark";
    private String COLUMN_POST_ID = "post_id";
    private String COLUMN_SUFFIX_INDEX = "suffixIndex";
    private String COLUMN_TOTAL_DUE = "total_due";
    private String COLUMN_PAYMENT = "payment";
    private String COLUMN_CASH = "cash";
    private String COLUMN_CASH_REBATE = "cash_rebate";
    private String COLUMN_CASH_DISC = "cash_disc";
    private String COLUMN_CONVENIENT = "convenient_fee";
    private String COLUMN_CREDIT_CARD = "credit_card";
    private String COLUMN_DEBIT_CARD = "debit_card";
    private String COLUMN_CHECK_AMOUNT = "check_amount";
    private String COLUMN_OTHER_PAYMENT = "other_payment";
    private String COLUMN_SYNC = "is_sync";
    private String COLUMN_CHANGE = "change";
    private String COLUMN_CREATE_BY = "created_by";
    private String COLUMN_CREATE_DATE = "created_date";
    private String COLUMN_LAST_MODIFIED_BY = "last_modified_by";
    private String COLUMN_LAST_MODIFIED_DATE = "last_modified_date";
    private String COLUMN_GIFTCARD_MESSAGE = "giftcard_message";
    private String COLUMN_BANK_STATUS = "bank_status";

    /**
     * The gift-card table reuses names such as id, remark and created_by from the bill table. This
     * works because each name is only used against its own table.
     */
    private String TABLE_NAME_GIFT_CARD = "giftcard";
    private String COLUMN_ID_GIFT_CARD = "id";
    /**
     * Holds the local bill row id that a gift card belongs to. getLocalGiftCards selects cards by
     * this column, so a card saved without it cannot be found under its bill later.
     */
    private String COLUMN_ID_GIFT_CARD_BILL_ID = "giftcard_bill_Id";
    private String COLUMN_RECIPIENT_ID = "recipient_id";
    private String COLUMN_RECIPIENT_NAME = "recipient_name";
    private String COLUMN_RECIPIENT_PHONE = "recipient_phone";
    private String COLUMN_LAST_NAME = "last_name";
    private String COLUMN_CLASSIFICATION = "classification";
    private String COLUMN_REFILL = "refill";
    private String COLUMN_REMARK_GIFT_CARD = "remark";
    private String COLUMN_STATUS = "status";
    private String COLUMN_CODE = "code";
    private String COLUMN_MSR_ID = "msr_id";
    private String COLUMN_CREATE_BY_GIFT_CARD = "created_by";
    private String COLUMN_CREATE_DATE_GIFT_CARD = "created_date";
    private String COLUMN_LAST_MODIFIED_BY_GIFT_CARD = "last_modified_by";
    private String COLUMN_LAST_MODIFIED_DATE_GIFT_CARD = "last_modified_date";
    private String COLUMN_EXPIRATION_DATE = "expiration_date";
    private String COLUMN_REMAINING_AMOUNT = "remaining_amount";
    private String COLUMN_USED_AMOUNT = "used_amount";
    private String COLUMN_IS_BUYER = "is_buyer";
    private String COLUMN_BONUS = "bonus";
    private String COLUMN_DISCOUNT = "discount";
    private String COLUMN_PERCENT = "percent";
    private String COLUMN_TOTAL_BALANCE = "total_balance";
    private String COLUMN_LINK_SALON = "link_salon";
    private String COLUMN_SALON_ID = "salon_id";
    private String COLUMN_SELECT_BONUS = "selected_bonus";
    private String COLUMN_SELECT_AMOUNT = "selected_amount";

    /**
     * Cache for getPromotionSpecialInfos. Once it is non-null it is returned without any request.
     * It is replaced only by savePromotionSpecial on a non-empty response, or by
     * setPromotionSpecial.
     */
    private PromotionSpecial promotionSpecial;

    /**
     * Auto-discount settings held in memory. loadAutoDiscountSettings and the list overload of
     * saveAutoDiscountSetting replace this list, while updateDiscountSettingLocal and editItem
     * change it in place. Those two iterate it without a null check, so it should never be set to
     * null.
     */
    private List<AutoDiscountSetting> discountSettingList = new ArrayList<>();

    /**
     * Bill number reserved by generateGiftCardBillForPos and returned again on later calls. It is
     * set back to null when saveGiftCardPayment gets a non-empty response or when
     * saveGCBillToLocal inserts a new bill.
     */
    public String gcBillNo = null;

    /**
     * Only records the name and version. No table exists until the first getReadableDatabase or
     * getWritableDatabase call triggers onCreate. The null argument selects the default cursor
     * factory.
     */
    public PromotionModel(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("LLDTEK", "PromotionModel onCreate");
        // Both tables are dropped before creation so that onCreate also works when reached from
        // onUpgrade or on a file where the tables already exist. On a new file the IF EXISTS
        // clauses turn the drops into no-ops.
        db.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME_GIFT_CARD_BILL);
        db.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME_GIFT_CARD);

        // id is INTEGER PRIMARY KEY, an alias of SQLite's rowid, so an insert without an id gets
        // the next rowid, which insert() returns. The date columns are declared NUMERIC but
        // receive formatted date strings or an empty string. With NUMERIC affinity, SQLite keeps
        // such non-numeric text as TEXT, which is what the readers expect.
        String CREATE_GIFT_CARD_BILL_TABLE = "CREATE TABLE "
                + TABLE_NAME_GIFT_CARD_BILL + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_GIFTCARD_BILL_NO + " TEXT,"
                + COLUMN_BUYER_ID + " INTEGER,"
                + COLUMN_BUYER_NAME + " TEXT,"
                + COLUMN_BUYER_PHONE + " TEXT,"
                + COLUMN_PURCHASE_AMOUNT + " REAL,"
                + COLUMN_DISCOUNT_AMOUNT + " REAL,"
                + COLUMN_BONUS_AMOUNT + " REAL,"
                + COLUMN_BALANCE + " REAL,"
                + COLUMN_REMARK + " TEXT,"
                + COLUMN_POST_ID + " INTEGER,"
                + COLUMN_SUFFIX_INDEX + " TEXT,"
                + COLUMN_TOTAL_DUE + " REAL,"
                + COLUMN_PAYMENT + " REAL,"
                + COLUMN_CASH + " REAL,"
                + COLUMN_CASH_REBATE + " REAL,"
                + COLUMN_CASH_DISC + " REAL,"
                + COLUMN_CONVENIENT + " REAL,"
                + COLUMN_CREDIT_CARD + " REAL,"
                + COLUMN_DEBIT_CARD + " REAL,"
                + COLUMN_CHECK_AMOUNT + " REAL,"
                + COLUMN_OTHER_PAYMENT + " REAL,"
                + COLUMN_SYNC + " INTEGER,"
                + COLUMN_CHANGE + " REAL,"
                + COLUMN_CREATE_BY + " INTEGER,"
                + COLUMN_CREATE_DATE + " NUMERIC,"
                + COLUMN_LAST_MODIFIED_BY + " TEXT,"
                + COLUMN_LAST_MODIFIED_DATE + " NUMERIC,"
                + COLUMN_GIFTCARD_MESSAGE + " TEXT,"
                + COLUMN_BANK_STATUS + " TEXT"
                + ")";
        db.execSQL(CREATE_GIFT_CARD_BILL_TABLE);

        // The INTEGER flag columns is_buyer, link_salon, selected_bonus and selected_amount
        // receive Java booleans through ContentValues, which are stored as 1 or 0. The readers
        // treat exactly 1 as true.
        String CREATE_GIFT_CARD_TABLE = "CREATE TABLE "
                + TABLE_NAME_GIFT_CARD + " ("
                + COLUMN_ID_GIFT_CARD + " INTEGER PRIMARY KEY,"
                + COLUMN_ID_GIFT_CARD_BILL_ID + " INTEGER,"
                + COLUMN_RECIPIENT_ID + " INTEGER,"
                + COLUMN_RECIPIENT_NAME + " TEXT,"
                + COLUMN_RECIPIENT_PHONE + " TEXT,"
                + COLUMN_LAST_NAME + " TEXT,"
                + COLUMN_CLASSIFICATION + " TEXT,"
                + COLUMN_REFILL + " REAL,"
                + COLUMN_REMARK_GIFT_CARD + " TEXT,"
                + COLUMN_STATUS + " TEXT,"
                + COLUMN_CODE + " TEXT,"
                + COLUMN_MSR_ID + " TEXT,"
                + COLUMN_CREATE_BY_GIFT_CARD + " TEXT,"
                + COLUMN_CREATE_DATE_GIFT_CARD + " NUMERIC,"
                + COLUMN_LAST_MODIFIED_BY_GIFT_CARD + " TEXT,"
                + COLUMN_LAST_MODIFIED_DATE_GIFT_CARD + " NUMERIC,"
                + COLUMN_EXPIRATION_DATE + " NUMERIC,"
                + COLUMN_REMAINING_AMOUNT + " REAL,"
                + COLUMN_USED_AMOUNT + " REAL,"
                + COLUMN_IS_BUYER + " INTEGER,"
                + COLUMN_BONUS + " REAL,"
                + COLUMN_DISCOUNT + " REAL,"
                + COLUMN_PERCENT + " REAL,"
                + COLUMN_TOTAL_BALANCE + " REAL,"
                + COLUMN_LINK_SALON + " INTEGER,"
                + COLUMN_SALON_ID + " INTEGER,"
                + COLUMN_SELECT_BONUS + " INTEGER,"
                + COLUMN_SELECT_AMOUNT + " INTEGER"
                + ")";
        db.execSQL(CREATE_GIFT_CARD_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all rows in both tables and then reuses onCreate to rebuild
        // the current schema. No rows are carried over.
        db.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME_GIFT_CARD_BILL);
        db.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME_GIFT_CARD);
        this.onCreate(db);
    }

    public void truncateTable() {
        // Removes every row from both tables but keeps the schema. Ids are plain rowids without
        // AUTOINCREMENT, so they restart afterwards: once the tables are empty, the next insert
        // gets id 1.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_GIFT_CARD_BILL, null, null);
        db.delete(TABLE_NAME_GIFT_CARD, null, null);
    }

    public boolean isTableExists() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Looks for only the bill table's name in sqlite_master; the gift-card table is not
        // checked. Any returned row makes the result true.
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME_GIFT_CARD_BILL + "'";
        Cursor cursor = db.rawQuery(sql, null);
        boolean exist = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exist = true;
            }
            cursor.close();
        }
        return exist;
    }

    /**
     * Returns null when offline, when the response body is empty, or when the body is the JSON
     * literal null. The code and salon id go into the path exactly as given.
     */
    public Promotion findPromotionBycode(String code, Long salonId) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return null;
        }
        Promotion promotion = null;
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/code/" + code + "/" + salonId + "?access_token=" + tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, "", HTTPMethod.GET);
        // The date pattern expects milliseconds and an RFC 822 zone offset. A server date in
        // another shape makes Gson throw JsonSyntaxException while parsing. The same pattern is
        // used by every request and response in this class.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(jsonStr)){
            promotion = gson.fromJson(jsonStr, Promotion.class);

        }
        return promotion;
    }

    public GiftCard findGiftCardByCode(String code, Long salonId, boolean linkSalon) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return null;
        }
        GiftCard giftCard = null;
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcard/code/" + code + "/" + salonId + "?access_token=" + tokenInfo.getAccess_token() + "&linkSalon=" + linkSalon;
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, "", HTTPMethod.GET);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(jsonStr)){
            giftCard = gson.fromJson(jsonStr, GiftCard.class);
        }
        // The link-salon flag is set only when the caller asked for linked salons and the card's
        // salon id equals the requested one. Objects.equals compares the Long values, whereas ==
        // would compare boxed instances and fail for equal ids outside the -128..127 cache, for
        // example two separately boxed 500s. In every other case the flag keeps whatever Gson
        // parsed.
        if (giftCard != null && giftCard.getSalonId() != null && linkSalon) {
            if (Objects.equals(giftCard.getSalonId(), salonId)) {
                giftCard.setLinkSalon(true);
            }
        }
        return giftCard;
    }

    public GiftCardBalanceDTO getGiftcardBalance(String giftcard, String customer, Long salonId, boolean linkSalon) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return null;
        }
        GiftCardBalanceDTO giftCard = null;
        // The customer keyword goes through Uri.encode, so spaces and symbols in names or phone
        // numbers survive in the query string.
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcard/balance/" + salonId + "?access_token=" + tokenInfo.getAccess_token() + "&keyword=" + Uri.encode(customer) + "&filterBy=" + giftcard + "&linkSalon=" + linkSalon;
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, "", HTTPMethod.GET);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(jsonStr)){
            giftCard = gson.fromJson(jsonStr, GiftCardBalanceDTO.class);
        }
        return giftCard;
    }

    /**
     * Posts the balance DTO to the salon's refund endpoint, with no offline check. A non-empty
     * response replaces the result with the server's copy; an empty one returns the same object
     * that was passed in.
     */
    public GiftCardBalanceDTO refund(GiftCardBalanceDTO giftCardBalance) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcard/balance/refund/" +
                giftCardBalance.getSalonId() + "" +
                "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        // The same Gson instance serializes the outgoing DTO, so request dates use the same
        // pattern that the response is parsed with.
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(giftCardBalance), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)){
            giftCardBalance = gson.fromJson(jsonStr, GiftCardBalanceDTO.class);
        }
        return giftCardBalance;
    }

    /**
     * The type enum is appended as an extra path segment through string concatenation, which uses
     * its toString value. Apart from that segment, the request matches the overload below.
     */
    public GiftCard findGiftCardByPhone(GiftCard.Type type, String phone, Long salonId, boolean linkSalon) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return null;
        }
        GiftCard giftCard = null;
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcard/mobile/" + phone + "/" + salonId + "/" + type + "?access_token=" + tokenInfo.getAccess_token() + "&linkSalon=" + linkSalon;
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, "", HTTPMethod.GET);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(jsonStr)){
            giftCard = gson.fromJson(jsonStr, GiftCard.class);
        }
        return giftCard;
    }

    /**
     * Looks up a card by phone without a card type. Returns null when offline, on an empty body,
     * or on a JSON null body.
     */
    public GiftCard findGiftCardByPhone(String phone, Long salonId, boolean linkSalon) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return null;
        }
        GiftCard giftCard = null;
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcard/mobile/" + phone + "/" + salonId + "?access_token=" + tokenInfo.getAccess_token() + "&linkSalon=" + linkSalon;
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, "", HTTPMethod.GET);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        if (!TextUtils.isEmpty(jsonStr)){
            giftCard = gson.fromJson(jsonStr, GiftCard.class);
        }
        return giftCard;
    }

    /**
     * Has no offline check and fetches through makeGETRequest. It never returns null: an empty
     * body or a JSON null leaves giftCard null, and a blank GiftCard is returned instead. Callers
     * must therefore test its fields, such as the id, to learn whether a card was found.
     */
    public GiftCard getGiftCardByMSRId(Long salonId, String msr_id, boolean linkSalon) {
        GiftCard giftCard = null;
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcard/msr/" + msr_id + "/" + salonId + "?access_token=" + tokenInfo.getAccess_token() + "&linkSalon=" + linkSalon;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeGETRequest(requestUrl);
        if (!TextUtils.isEmpty(jsonStr)){
            giftCard =  gson.fromJson(jsonStr, GiftCard.class);
        }
        if(giftCard == null) {
            giftCard = new GiftCard();
        }
        return giftCard;
    }

    /**
     * Posts the promotion as JSON to the individual-promotion save endpoint, with no offline
     * check. Nothing is returned to the caller.
     */
    public void createIndividualPromotion(Promotion promotion) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/individual/save?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(promotion), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)){
            promotion = gson.fromJson(jsonStr, Promotion.class);

        }
    }

    /**
     * Same request shape as createIndividualPromotion, sent to the campaign save endpoint.
     */
    public void createCampaignPromotion(Promotion promotion) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/campaign/save?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(promotion), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)){
            promotion = gson.fromJson(jsonStr, Promotion.class);

        }
    }

    /**
     * The code comes back as the raw response body, without JSON parsing. Whatever
     * ConfigUtil.makeGETRequest yields, including an empty string, is what the caller receives.
     */
    public String generateCodeForCampaignPromotion() {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/campaign/generatecode?access_token=" + tokenInfo.getAccess_token();
        String jsonStr = ConfigUtil.makeGETRequest(requestUrl);
        if (TextUtils.isEmpty(jsonStr)) {
            return jsonStr;
        } else {
            return jsonStr;
        }
    }

    /**
     * Posts the search condition and parses the matching group information. Returns null on an
     * empty body, with no offline check.
     */
    public InforGroupTypePromotion findCustomerInfoByGroup(ConditionSearchPromotion condition) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/group/find?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(condition), HTTPMethod.POST);
        InforGroupTypePromotion inforGroupTypePromotion = null;
        if (!TextUtils.isEmpty(jsonStr)){
            inforGroupTypePromotion = gson.fromJson(jsonStr, InforGroupTypePromotion.class);
        }
        return inforGroupTypePromotion;
    }

    /**
     * Posts the group code to the group save endpoint. No value is returned to the caller.
     */
    public void createPromotionGroup(PromotionGroupCode promotionGroupCode) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/group/save?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(promotionGroupCode), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)){
            promotionGroupCode = gson.fromJson(jsonStr, PromotionGroupCode.class);

        }
    }

    /**
     * Returns the server's copy of the card, which may carry server-filled fields such as an id.
     * Returns the argument itself when the response body is empty.
     */
    public GiftCard createGiftCard(GiftCard giftCard) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcard?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(giftCard), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)){
            giftCard = gson.fromJson(jsonStr, GiftCard.class);
        }
        return giftCard;
    }

    public List<GiftCard> createMultiGiftCard(List<GiftCard> giftCards) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcard/multi?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(giftCards), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)){
            // A TypeToken is needed because List<GiftCard>.class cannot carry the element type
            // after erasure. Without it, Gson would fill the list with maps instead of GiftCard
            // objects.
            giftCards = gson.fromJson(jsonStr,
                    new TypeToken<List<GiftCard>>() {
                    }.getType());
        }
        return giftCards;
    }

    /**
     * Returns an empty list when offline or on an empty body. A body holding JSON null makes
     * fromJson return null, so callers cannot rely on getting a non-null list.
     */
    public List<Promotion> getPromotionForCustomer(Long customerId, Long salonId) {
        List<Promotion> list = new ArrayList<>();
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return list;
        }
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/customer/" + customerId
                + "/" + salonId
                + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, "", HTTPMethod.GET);
        if (!TextUtils.isEmpty(jsonStr)){
            list = gson.fromJson(jsonStr,
                    new TypeToken<List<Promotion>>() {
                    }.getType());
        }
        return list;
    }

    /**
     * Sends all customer ids in one POST body rather than one request per customer. Empty and null
     * results follow the same rules as getPromotionForCustomer.
     */
    public List<Promotion> getPromotionForCustomers(List<Long> customerIds, Long salonId) {
        List<Promotion> list = new ArrayList<>();
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return list;
        }
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/customers/"
                + salonId
                + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(customerIds), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)){
            list = gson.fromJson(jsonStr,
                    new TypeToken<List<Promotion>>() {
                    }.getType());
        }
        return list;
    }

    /**
     * Returns an empty list when offline or on an empty body. The list is parsed through a
     * TypeToken for the same reason as in createMultiGiftCard.
     */
    public List<GiftCard> getGiftCardForRecipient(Long recipientId, Long salonId) {
        List<GiftCard> list = new ArrayList<>();
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return list;
        }
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcard/recipient/" + recipientId
                + "/" + salonId
                + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, "", HTTPMethod.GET);
        if (!TextUtils.isEmpty(jsonStr)){
            list = gson.fromJson(jsonStr,
                    new TypeToken<List<GiftCard>>() {
                    }.getType());
        }
        return list;
    }

    /**
     * When offline, the card is returned unchanged and nothing is sent or queued, so the edit
     * exists only in memory. When online, the card is sent with PUT, and the server's copy is
     * returned if the body is non-empty.
     */
    public GiftCard updateGiftCard(GiftCard giftCard) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return giftCard;
        }
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcard/recipient?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(giftCard), HTTPMethod.PUT);
        if (!TextUtils.isEmpty(jsonStr)){
            giftCard = gson.fromJson(jsonStr, GiftCard.class);
        }
        return giftCard;
    }

    /**
     * Same offline and PUT behavior as updateGiftCard, applied to promotions.
     */
    public Promotion updatePromotion(Promotion promotion) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return promotion;
        }
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/customer?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(promotion), HTTPMethod.PUT);
        if (!TextUtils.isEmpty(jsonStr)){
            promotion = gson.fromJson(jsonStr, Promotion.class);
        }
        return promotion;
    }

    /**
     * Codes are produced on the device with no network call; generateCodeByLocal does the work.
     */
    public String generateCode(int salonId, String fullPhoneNumber) {
        return generateCodeByLocal(salonId, fullPhoneNumber);

    }

    // Two-digit prefix chosen by salonId range, followed by eight random digits
    private String generateCodeByLocal(int salonId, String fullPhoneNumber) {
        StringBuilder sbCode = new StringBuilder();
        // SecureRandom supplies every digit of the code, both the prefix and the eight-digit tail.
        Random random = new SecureRandom();
        int bankId = 0;
        // Prefix ranges by salonId: below 9, including negative values, nextInt(30) gives 0..29,
        // zero-padded to 00..29. Exactly 9 gives 31..39, and anything above 9 gives 41..49. For
        // example, salonId 3 drawing 7 yields prefix 07. The values 30 and 40 are never produced.
        // Every prefix is two characters, so every code is ten characters long.
        if (salonId < 9) {
            bankId = random.nextInt(30);
            sbCode.append(String.valueOf(bankId < 10 ? "0" + bankId : bankId));
        } else {
            if (salonId == 9) {
                bankId = random.nextInt(9) + 31;
            } else {
                bankId = random.nextInt(9) + 41;
            }
            sbCode.append(String.valueOf(bankId));
        }

        // The tail is built as a string of eight separate digits from 0 to 9, so leading zeros are
        // kept, which a single random int would drop. For example, salonId 12 with prefix 44 and
        // tail 03918275 yields 4403918275.
        String salt = new String();
        salt += random.nextInt(10);
        salt += random.nextInt(10);
        salt += random.nextInt(10);
        salt += random.nextInt(10);
        salt += random.nextInt(10);
        salt += random.nextInt(10);
        salt += random.nextInt(10);
        salt += random.nextInt(10);

        sbCode.append(salt);
        return sbCode.toString();
    }

    public PromotionSpecial getPromotionSpecial() {
        return promotionSpecial;
    }

    public void setPromotionSpecial(PromotionSpecial promotionSpecial) {
        this.promotionSpecial = promotionSpecial;
    }

    /**
     * After the first successful load, the cached value is returned even for a different salonId,
     * so switching salons needs setPromotionSpecial(null) first. With no cache and an empty body,
     * the result is null.
     */
    public PromotionSpecial getPromotionSpecialInfos(Long salonId) {
        if (promotionSpecial != null) {
            return promotionSpecial;
        }
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/special/" + String.valueOf(salonId) + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeGETRequest(requestUrl);
        if (!TextUtils.isEmpty(jsonStr)){
            promotionSpecial = gson.fromJson(jsonStr, PromotionSpecial.class);
        }
        return promotionSpecial;
    }

    /**
     * The parameter shadows the field, so the cache is written through this.promotionSpecial. This
     * happens only when the server answers with a non-empty body; otherwise the old cached value
     * stays.
     */
    public void savePromotionSpecial(PromotionSpecial promotionSpecial) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/special?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(promotionSpecial), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)){
            this.promotionSpecial = gson.fromJson(jsonStr, PromotionSpecial.class);
        }
    }

    /**
     * Here the response is parsed without an emptiness check. Gson returns null for a null or
     * empty string, so an empty response gives null rather than the argument.
     */
    public GiftcardBillDTO saveGiftCardBill(GiftcardBillDTO giftcardBillDTO) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcardbill?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(giftcardBillDTO), HTTPMethod.POST);
        return gson.fromJson(jsonStr, GiftcardBillDTO.class);
    }

    /**
     * Posts the test SMS request to the testing endpoint. The caller gets no result back.
     */
    public void sendPromotionSMSTesting(PromotionTestSMS smsObj) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/testingsms?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(smsObj), HTTPMethod.POST);
        if ("SUCCESS".equals(jsonStr)) {
        }
    }

    /**
     * Posts the SMS request to the endpoint for all customers. Like the test variant, it returns
     * nothing.
     */
    public void sendCustomSms(PromotionTestSMS smsObj) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/sendsms/allcust?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(smsObj), HTTPMethod.POST);
        if ("SUCCESS".equals(jsonStr)) {
        }
    }

    public void saveGiftCardPayment(GiftCardPaymentTransaction giftCardPayment) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcard/payment/transaction?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(giftCardPayment), HTTPMethod.POST);
        // On a non-empty response, gcBillNo is released and the last six characters of the bill
        // number are saved as the local gift-card bill sequence. For example, PS1000457 has length
        // 9, so substring(3) gives 000457, stored as 457. Thanks to Math.max, a number shorter
        // than six characters is used whole. A non-digit among those characters throws
        // NumberFormatException, which is not caught here.
        if (!TextUtils.isEmpty(jsonStr)) {
            giftCardPayment = gson.fromJson(jsonStr, GiftCardPaymentTransaction.class);
            this.gcBillNo = null;
            LocalDatabase database = LocalDatabase.getInstance();
            BillSequence billSequence = new BillSequence();
            billSequence.setGiftcardBillSequence(Long.valueOf(giftCardPayment.getGiftcardBillDTO().getGiftcardBillNo().substring(Math.max(0, giftCardPayment.getGiftcardBillDTO().getGiftcardBillNo().length() - 6))));
            // posId and suffixIndex come from the station held by the LocalDatabase singleton, not
            // from the bill. The sequence is therefore recorded for the device that makes this
            // call.
            billSequence.setPosId(database.getStation().getPosId());
            billSequence.setSuffixIndex(database.getStation().getSuffixIndex());
            database.getBillSequenceModel().saveGCBillSequenceToLocal(billSequence);
        }
    }

    public List<AutoDiscountSetting> getDiscountSettingList() {
        return discountSettingList;
    }

    public void setDiscountSettingList(List<AutoDiscountSetting> discountSettingList) {
        this.discountSettingList = discountSettingList;
    }

    /**
     * When offline, the method returns before touching the field, so the previous list stays. When
     * online, an empty body or a JSON null both leave an empty list in the field, discarding what
     * was loaded before.
     */
    public void loadAutoDiscountSettings(Long salonId) {
        List<AutoDiscountSetting> discountSettingList = new ArrayList<>();
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            return;
        }
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/auto/discount/" + salonId + "?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, "", HTTPMethod.GET);
        if (!TextUtils.isEmpty(jsonStr)) {
            discountSettingList = gson.fromJson(jsonStr,
                    new TypeToken<List<AutoDiscountSetting>>() {
                    }.getType());
        }
        // fromJson returns null for a JSON null body. This fallback keeps the field non-null for
        // updateDiscountSettingLocal and editItem.
        if (discountSettingList == null) {
            discountSettingList = new ArrayList<>();
        }
        this.discountSettingList = discountSettingList;
    }

    /**
     * Posts the whole list. On a non-empty reply, the field is replaced with the server's list, or
     * with an empty list for JSON null. On an empty reply, the field keeps the local list,
     * including any entry that was just appended.
     */
    private void saveAutoDiscountSetting(List<AutoDiscountSetting> discountSettings) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/auto/discount/list?access_token=" + tokenInfo.getAccess_token();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(discountSettings), HTTPMethod.POST);
        if (!TextUtils.isEmpty(jsonStr)) {
            discountSettings = gson.fromJson(jsonStr,
                    new TypeToken<List<AutoDiscountSetting>>() {
                    }.getType());
            if (discountSettings == null) {
                discountSettings = new ArrayList<>();
            }
            this.discountSettingList = discountSettings;
        }
    }

    /**
     * First merges the setting into the in-memory list. A new setting (null id, or an id not in
     * the list) is appended, and then the whole list is posted. An existing one has its fields
     * copied locally and only it is posted; the server's copy is then merged again. For example,
     * with list ids [1, 2], a setting with id 2 updates entry 2 and posts one object, while a
     * setting with a null id makes the list [1, 2, null] and posts all three.
     */
    public void saveAutoDiscountSetting(AutoDiscountSetting discountSetting) {
        boolean isExist = updateDiscountSettingLocal(discountSetting);
        if (!isExist) {
            // Passes the field itself, which already contains the newly appended setting.
            saveAutoDiscountSetting(this.discountSettingList);
        } else {
            String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/promotion/auto/discount?access_token=" + tokenInfo.getAccess_token();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            String jsonStr = ConfigUtil.makeRequestWithJSONData(requestUrl, gson.toJson(discountSetting), HTTPMethod.POST);
            if (!TextUtils.isEmpty(jsonStr)) {
                updateDiscountSettingLocal(gson.fromJson(jsonStr, AutoDiscountSetting.class));
            }
        }
    }

    /**
     * When an entry with the same non-null id exists, copies the fields into it through editItem
     * and returns true. Otherwise it appends the argument and returns false. A null id never
     * matches, so each call with one adds another entry.
     */
    public boolean updateDiscountSettingLocal(AutoDiscountSetting autoDiscountSetting) {
        boolean isExist = false;
        for (AutoDiscountSetting setting : this.discountSettingList) {
            if (autoDiscountSetting.getId() != null) {
                if (Objects.equals(setting.getId(), autoDiscountSetting.getId())) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist) {
            this.discountSettingList.add(autoDiscountSetting);
        } else {
            editItem(autoDiscountSetting);
        }
        return isExist;
    }

    /**
     * Copies only the status, the activation and inactivation times and the created date into the
     * first entry with an equal id. Every other field of that entry is left as it was.
     */
    private void editItem(AutoDiscountSetting autoDiscountSetting) {
        for (AutoDiscountSetting setting : this.discountSettingList) {
            if (Objects.equals(setting.getId(), autoDiscountSetting.getId())) {
                setting.setStatus(autoDiscountSetting.getStatus());
                setting.setTimeActived(autoDiscountSetting.getTimeActived());
                setting.setTimeInactived(autoDiscountSetting.getTimeInactived());
                setting.setCreatedDate(autoDiscountSetting.getCreatedDate());
                break;
            }
        }
    }

    public void saveGiftcardToLocal(GiftCard giftCard) {
        // Writes the card into the local gift-card table: an update when the card has an id, an
        // insert otherwise.
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            // Most fields are put only when they are non-null. On update, that leaves the existing
            // column untouched. On insert, the column stays NULL, which the reader detects with
            // isNull.
            if (giftCard.getId() != null) {
                contentValues.put(COLUMN_ID_GIFT_CARD, giftCard.getId());
            }
            if (giftCard.getGiftcardBillId() != null) {
                contentValues.put(COLUMN_ID_GIFT_CARD_BILL_ID, giftCard.getGiftcardBillId());
            }
            if (giftCard.getRecipientId() != null) {
                contentValues.put(COLUMN_RECIPIENT_ID, giftCard.getRecipientId());
            }
            if (giftCard.getRecipientName() != null) {
                contentValues.put(COLUMN_RECIPIENT_NAME, giftCard.getRecipientName());
            }
            if (giftCard.getRecipientPhone() != null) {
                contentValues.put(COLUMN_RECIPIENT_PHONE, giftCard.getRecipientPhone());
            }
            if (giftCard.getLastName() != null) {
                contentValues.put(COLUMN_LAST_NAME, giftCard.getLastName());
            }
            if (giftCard.getClassification() != null) {
                contentValues.put(COLUMN_CLASSIFICATION, giftCard.getClassification().toString());
            }
            if (giftCard.getRefill() != null) {
                contentValues.put(COLUMN_REFILL, giftCard.getRefill());
            }
            if (giftCard.getRemark() != null) {
                contentValues.put(COLUMN_REMARK_GIFT_CARD, giftCard.getRemark());
            }
            if (giftCard.getStatus() != null) {
                contentValues.put(COLUMN_STATUS, giftCard.getStatus().toString());
            }
            if (giftCard.getCode() != null) {
                contentValues.put(COLUMN_CODE, giftCard.getCode());
            }
            if (giftCard.getMsrId() != null) {
                contentValues.put(COLUMN_MSR_ID, giftCard.getMsrId());
            }

            // created_by and the three date columns get an empty string instead of NULL.
            // getLocalGiftCards calls length() on getString for the created, last-modified and
            // expiration dates without a null check, so a NULL there would throw
            // NullPointerException.
            contentValues.put(COLUMN_CREATE_BY_GIFT_CARD, giftCard.getCreatedBy() != null ? giftCard.getCreatedBy() : "");

            if (giftCard.getCreatedDate() != null) {
                contentValues.put(COLUMN_CREATE_DATE_GIFT_CARD, DateUtil.formatDate(giftCard.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                contentValues.put(COLUMN_CREATE_DATE_GIFT_CARD, "");
            }
            contentValues.put(COLUMN_LAST_MODIFIED_BY_GIFT_CARD, giftCard.getLastModifiedBy() != null ? giftCard.getLastModifiedBy() : "");
            // The condition is true exactly when the last-modified date is null, so this column
            // follows the same empty-string rule as the created date.
            if (!(giftCard.getLastModifiedDate() != null && true)) {
                contentValues.put(COLUMN_LAST_MODIFIED_DATE_GIFT_CARD, "");
            } else {
                contentValues.put(COLUMN_LAST_MODIFIED_DATE_GIFT_CARD, DateUtil.formatDate(giftCard.getLastModifiedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            }
            if (giftCard.getExpirationDate() != null) {
                contentValues.put(COLUMN_EXPIRATION_DATE, DateUtil.formatDate(giftCard.getExpirationDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                contentValues.put(COLUMN_EXPIRATION_DATE, "");
            }
            if (giftCard.getRemainingAmount() != null) {
                contentValues.put(COLUMN_REMAINING_AMOUNT, giftCard.getRemainingAmount());
            }
            if (giftCard.getUsedAmount() != null) {
                contentValues.put(COLUMN_USED_AMOUNT, giftCard.getUsedAmount());
            }
            // Booleans are stored as 1 or 0, and getLocalGiftCards turns exactly 1 back into true.
            contentValues.put(COLUMN_IS_BUYER, giftCard.isBuyer());
            if (giftCard.getBonus() != null) {
                contentValues.put(COLUMN_BONUS, giftCard.getBonus());
            }

            // These columns are written without a null check, so on update they are always
            // overwritten, with NULL if the getter returns null.
            contentValues.put(COLUMN_DISCOUNT, giftCard.getDiscount());

            contentValues.put(COLUMN_PERCENT, giftCard.getPercent());
            contentValues.put(COLUMN_TOTAL_BALANCE, giftCard.getTotalBalance());

            contentValues.put(COLUMN_LINK_SALON, giftCard.isLinkSalon());
            contentValues.put(COLUMN_SALON_ID, giftCard.getSalonId());

            contentValues.put(COLUMN_SELECT_BONUS, giftCard.isSelectedBonus());
            contentValues.put(COLUMN_SELECT_AMOUNT, giftCard.isSelectedAmount());

            // A card with an id is only updated, matched by the id concatenated into the where
            // clause. If no local row has that id, zero rows change and nothing is inserted.
            if (giftCard.getId() != null) {
                database.update(this.TABLE_NAME_GIFT_CARD, contentValues, COLUMN_ID_GIFT_CARD + "=" + giftCard.getId(), null);
            } else {
                // insert returns the new rowid, or -1 when the insert fails. Either value is
                // stored on the card as its id.
                long id = database.insert(this.TABLE_NAME_GIFT_CARD, null, contentValues);
                Log.v("LLDTECK: PromotionModel", "saveLocal ID =:" + id);
                giftCard.setId(id);
            }
        } catch (Exception ex) {
            Log.e("LLDTECK: PromotionModel", "SaveLocal ERROR :" + ex.getMessage());
        }
    }

    /**
     * Reserves a bill number once and reuses it. A null or whitespace-only gcBillNo triggers a
     * GET; any other value is returned without a request, even if posId or suffixIndex differ from
     * the first call. Later calls return the fetched number until a payment save or a local bill
     * insert clears the field. If the GET yields null or blank text, the next call tries again.
     */
    public String generateGiftCardBillForPos(Long posId, String suffixIndex) {
        String requestUrl = ConfigUtil.REST_SERVICE_URI + "/api/giftcardbill/generate/" + posId + "/" + suffixIndex
                + "?access_token=" + tokenInfo.getAccess_token();
        if (this.gcBillNo == null ||
                (this.gcBillNo != null && this.gcBillNo.trim().length() == 0)) {
            this.gcBillNo = ConfigUtil.makeGETRequest(requestUrl);
        }
        return this.gcBillNo;
    }

    public GiftcardBillDTO saveGCBillToLocal(GiftcardBillDTO giftcardBillDTO) {
        // Writes the bill into the local bill table, following the same insert-or-update-by-id
        // rules as saveGiftcardToLocal.
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            if (giftcardBillDTO.getId() != null) {
                contentValues.put(COLUMN_ID, giftcardBillDTO.getId());
            }
            if (giftcardBillDTO.getGiftcardBillNo() != null) {
                contentValues.put(COLUMN_GIFTCARD_BILL_NO, giftcardBillDTO.getGiftcardBillNo());
            }
            if (giftcardBillDTO.getBuyerId() != null) {
                contentValues.put(COLUMN_BUYER_ID, giftcardBillDTO.getBuyerId());
            }
            if (giftcardBillDTO.getBuyerName() != null) {
                contentValues.put(COLUMN_BUYER_NAME, giftcardBillDTO.getBuyerName());
            }
            if (giftcardBillDTO.getBuyerPhone() != null) {
                contentValues.put(COLUMN_BUYER_PHONE, giftcardBillDTO.getBuyerPhone());
            }
            if (giftcardBillDTO.getPurchaseAmount() != null) {
                contentValues.put(COLUMN_PURCHASE_AMOUNT, giftcardBillDTO.getPurchaseAmount());
            }
            if (giftcardBillDTO.getDiscountAmount() != null) {
                contentValues.put(COLUMN_DISCOUNT_AMOUNT, giftcardBillDTO.getDiscountAmount());
            }
            if (giftcardBillDTO.getBonusAmount() != null) {
                contentValues.put(COLUMN_BONUS_AMOUNT, giftcardBillDTO.getBonusAmount());
            }
            if (giftcardBillDTO.getBalance() != null) {
                contentValues.put(COLUMN_BALANCE, giftcardBillDTO.getBalance());
            }
            if (giftcardBillDTO.getRemark() != null) {
                contentValues.put(COLUMN_REMARK, giftcardBillDTO.getRemark());
            }
            if (giftcardBillDTO.getPosId() != null) {
                contentValues.put(COLUMN_POST_ID, giftcardBillDTO.getPosId());
            }

            // is_sync is written in every case, as 1 or 0, because getLocalGiftCardBill filters on
            // it. A row holding NULL here would match neither filter value.
            contentValues.put(COLUMN_SYNC, giftcardBillDTO.getSync() ? 1 : 0);

            if (giftcardBillDTO.getSuffixIndex() != null) {
                contentValues.put(COLUMN_SUFFIX_INDEX, giftcardBillDTO.getSuffixIndex());
            }
            if (giftcardBillDTO.getTotalDue() != null) {
                contentValues.put(COLUMN_TOTAL_DUE, giftcardBillDTO.getTotalDue());
            }
            if (giftcardBillDTO.getPayment() != null) {
                contentValues.put(COLUMN_PAYMENT, giftcardBillDTO.getPayment());
            }
            if (giftcardBillDTO.getCash() != null) {
                contentValues.put(COLUMN_CASH, giftcardBillDTO.getCash());
            }
            if (giftcardBillDTO.getCashRebate() != null) {
                contentValues.put(COLUMN_CASH_REBATE, giftcardBillDTO.getCashRebate());
            }
            // The cash discount from getCd and the convenience fee are written without a null
            // check, unlike the columns around them.
            contentValues.put(COLUMN_CASH_DISC, giftcardBillDTO.getCd());
            contentValues.put(COLUMN_CONVENIENT, giftcardBillDTO.getConvenientFee());
            if (giftcardBillDTO.getCreditCard() != null) {
                contentValues.put(COLUMN_CREDIT_CARD, giftcardBillDTO.getCreditCard());
            }
            if (giftcardBillDTO.getDebitCard() != null) {
                contentValues.put(COLUMN_DEBIT_CARD, giftcardBillDTO.getDebitCard());
            }
            if (giftcardBillDTO.getCheckAmount() != null) {
                contentValues.put(COLUMN_CHECK_AMOUNT, giftcardBillDTO.getCheckAmount());
            }
            if (giftcardBillDTO.getOtherPayment() != null) {
                contentValues.put(COLUMN_OTHER_PAYMENT, giftcardBillDTO.getOtherPayment());
            }
            if (giftcardBillDTO.getChange() != null) {
                contentValues.put(COLUMN_CHANGE, giftcardBillDTO.getChange());
            }

            // Uses the same empty-string defaults as saveGiftcardToLocal. getLocalGiftCardBill
            // calls length() on both date columns, so they must never be NULL.
            contentValues.put(COLUMN_CREATE_BY, giftcardBillDTO.getCreatedBy() != null ? giftcardBillDTO.getCreatedBy() : "");

            if (giftcardBillDTO.getCreatedDate() != null) {
                contentValues.put(COLUMN_CREATE_DATE, DateUtil.formatDate(giftcardBillDTO.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                contentValues.put(COLUMN_CREATE_DATE, "");
            }
            contentValues.put(COLUMN_LAST_MODIFIED_BY, giftcardBillDTO.getLastModifiedBy() != null ? giftcardBillDTO.getLastModifiedBy() : "");
            if (giftcardBillDTO.getLastModifiedDate() != null) {
                contentValues.put(COLUMN_LAST_MODIFIED_DATE, DateUtil.formatDate(giftcardBillDTO.getLastModifiedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                contentValues.put(COLUMN_LAST_MODIFIED_DATE, "");
            }
            if (giftcardBillDTO.getGiftcardMessage() != null) {
                contentValues.put(COLUMN_GIFTCARD_MESSAGE, giftcardBillDTO.getGiftcardMessage());
            }
            if (giftcardBillDTO.getBankStatus() != null) {
                contentValues.put(COLUMN_BANK_STATUS, giftcardBillDTO.getBankStatus());
            }
            if (giftcardBillDTO.getId() != null) {
                // The bill is updated only when it has an id. If no local row has that id, nothing
                // is written and no bill sequence is recorded.
                database.update(this.TABLE_NAME_GIFT_CARD_BILL, contentValues, COLUMN_ID + "=" + giftcardBillDTO.getId(), null);
            } else {
                // Only a fresh insert releases gcBillNo and records the sequence; updating an
                // existing bill does neither.
                long id = database.insert(this.TABLE_NAME_GIFT_CARD_BILL, null, contentValues);
                Log.v("LLDTECK: PromotionModel", "saveLocal ID =:" + id);
                giftcardBillDTO.setId(id);

                this.gcBillNo = null;
                LocalDatabase database1 = LocalDatabase.getInstance();
                BillSequence billSequence = new BillSequence();
                // Uses the same last-six-characters rule as saveGiftCardPayment. Here a
                // NumberFormatException or NullPointerException is caught by the catch below after
                // the row is already inserted, leaving the bill stored but the sequence
                // unrecorded.
                billSequence.setGiftcardBillSequence(Long.valueOf(giftcardBillDTO.getGiftcardBillNo().substring(Math.max(0, giftcardBillDTO.getGiftcardBillNo().length() - 6))));
                billSequence.setPosId(database1.getStation().getPosId());
                billSequence.setSuffixIndex(database1.getStation().getSuffixIndex());
                database1.getBillSequenceModel().saveGCBillSequenceToLocal(billSequence);
            }
        } catch (Exception ex) {
            Log.e("LLDTECK: PromotionModel", "SaveLocal ERROR :" + ex.getMessage());
        }
        // Returns the same object it was given, with the new rowid set after an insert.
        return giftcardBillDTO;
    }

    public List<GiftcardBillDTO> getLocalGiftCardBill(Boolean syncStatus) {
        // Boolean.TRUE, including an autoboxed true, selects rows with is_sync 1. False or null
        // selects rows with 0.
        String QUERY = "SELECT * FROM " + this.TABLE_NAME_GIFT_CARD_BILL
                + " WHERE " + COLUMN_SYNC + " = " + ((syncStatus == Boolean.TRUE) ? 1 : 0);
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(QUERY, null);
        List<GiftcardBillDTO> listGCBill = new ArrayList<>();
        // An empty result skips the loop and returns an empty list, and the cursor is still closed
        // on that path.
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    GiftcardBillDTO giftcardBillDTO = new GiftcardBillDTO();
                    giftcardBillDTO.setId(c.getLong(c.getColumnIndex(COLUMN_ID)));
                    giftcardBillDTO.setGiftcardBillNo(c.getString(c.getColumnIndex(COLUMN_GIFTCARD_BILL_NO)));
                    giftcardBillDTO.setCreatedBy(c.getString(c.getColumnIndex(COLUMN_CREATE_BY)));
                    // Dates are stored as formatted text or an empty string. Only non-empty text
                    // is parsed back, using the same pattern as the writer.
                    if (c.getString(c.getColumnIndex(COLUMN_CREATE_DATE)).length() > 0) {
                        giftcardBillDTO.setCreatedDate(DateUtil.formatStringToDate(c.getString(c.getColumnIndex(COLUMN_CREATE_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }
                    giftcardBillDTO.setLastModifiedBy(c.getString(c.getColumnIndex(COLUMN_LAST_MODIFIED_BY)));
                    if (c.getString(c.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)).length() > 0) {
                        giftcardBillDTO.setLastModifiedDate(DateUtil.formatStringToDate(c.getString(c.getColumnIndex(COLUMN_LAST_MODIFIED_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }
                    // Columns that are written only when non-null are read behind isNull checks.
                    // Absent values therefore stay unset in the DTO instead of becoming 0 or an
                    // empty string.
                    if (!c.isNull(c.getColumnIndex(COLUMN_BUYER_ID))) {
                        giftcardBillDTO.setBuyerId(c.getLong(c.getColumnIndex(COLUMN_BUYER_ID)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_BUYER_NAME))) {
                        giftcardBillDTO.setBuyerName(c.getString(c.getColumnIndex(COLUMN_BUYER_NAME)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_BUYER_PHONE))) {
                        giftcardBillDTO.setBuyerPhone(c.getString(c.getColumnIndex(COLUMN_BUYER_PHONE)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_PURCHASE_AMOUNT))) {
                        giftcardBillDTO.setPurchaseAmount(c.getDouble(c.getColumnIndex(COLUMN_PURCHASE_AMOUNT)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_DISCOUNT_AMOUNT))) {
                        giftcardBillDTO.setDiscountAmount(c.getDouble(c.getColumnIndex(COLUMN_DISCOUNT_AMOUNT)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_BONUS_AMOUNT))) {
                        giftcardBillDTO.setBonusAmount(c.getDouble(c.getColumnIndex(COLUMN_BONUS_AMOUNT)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_BALANCE))) {
                        giftcardBillDTO.setBalance(c.getDouble(c.getColumnIndex(COLUMN_BALANCE)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_REMARK))) {
                        giftcardBillDTO.setRemark(c.getString(c.getColumnIndex(COLUMN_REMARK)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_POST_ID))) {
                        giftcardBillDTO.setPosId(c.getLong(c.getColumnIndex(COLUMN_POST_ID)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_SUFFIX_INDEX))) {
                        giftcardBillDTO.setSuffixIndex(c.getString(c.getColumnIndex(COLUMN_SUFFIX_INDEX)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_TOTAL_DUE))) {
                        giftcardBillDTO.setTotalDue(c.getDouble(c.getColumnIndex(COLUMN_TOTAL_DUE)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_PAYMENT))) {
                        giftcardBillDTO.setPayment(c.getDouble(c.getColumnIndex(COLUMN_PAYMENT)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_CASH))) {
                        giftcardBillDTO.setCash(c.getDouble(c.getColumnIndex(COLUMN_CASH)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_CASH_REBATE))) {
                        giftcardBillDTO.setCashRebate(c.getDouble(c.getColumnIndex(COLUMN_CASH_REBATE)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_CASH_DISC))) {
                        giftcardBillDTO.setCd(c.getDouble(c.getColumnIndex(COLUMN_CASH_DISC)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_CONVENIENT))) {
                        giftcardBillDTO.setConvenientFee(c.getDouble(c.getColumnIndex(COLUMN_CONVENIENT)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_CREDIT_CARD))) {
                        giftcardBillDTO.setCreditCard(c.getDouble(c.getColumnIndex(COLUMN_CREDIT_CARD)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_DEBIT_CARD))) {
                        giftcardBillDTO.setDebitCard(c.getDouble(c.getColumnIndex(COLUMN_DEBIT_CARD)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_CHECK_AMOUNT))) {
                        giftcardBillDTO.setCheckAmount(c.getDouble(c.getColumnIndex(COLUMN_CHECK_AMOUNT)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_OTHER_PAYMENT))) {
                        giftcardBillDTO.setOtherPayment(c.getDouble(c.getColumnIndex(COLUMN_OTHER_PAYMENT)));
                    }

                    // saveGCBillToLocal writes is_sync in every case, so it is read directly here,
                    // and exactly 1 means synced.
                    giftcardBillDTO.setSync((c.getInt(c.getColumnIndex(COLUMN_SYNC)) == 1));
                    giftcardBillDTO.setChange(c.getDouble(c.getColumnIndex(COLUMN_CHANGE)));
                    giftcardBillDTO.setGiftcardMessage(c.getString(c.getColumnIndex(COLUMN_GIFTCARD_MESSAGE)));
                    giftcardBillDTO.setBankStatus(c.getString(c.getColumnIndex(COLUMN_BANK_STATUS)));
                    listGCBill.add(giftcardBillDTO);
                } while (c.moveToNext());
            }
        }
        c.close();
        return listGCBill;
    }

    public List<GiftCard> getLocalGiftCards(long giftcardBillId) {
        // Selects every card whose bill-id column equals the given local bill id. An unknown id
        // gives an empty list.
        String QUERY = "SELECT * FROM " + this.TABLE_NAME_GIFT_CARD
                + " WHERE " + COLUMN_ID_GIFT_CARD_BILL_ID + " = " + giftcardBillId;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(QUERY, null);
        List<GiftCard> listGiftCard = new ArrayList<>();
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    GiftCard giftCard = new GiftCard();
                    giftCard.setId(c.getLong(c.getColumnIndex(COLUMN_ID_GIFT_CARD)));
                    giftCard.setCreatedBy(c.getString(c.getColumnIndex(COLUMN_CREATE_BY_GIFT_CARD)));
                    // Rows written by saveGiftcardToLocal hold text, never NULL, in the three date
                    // columns, which makes the length() checks here safe to call.
                    if (c.getString(c.getColumnIndex(COLUMN_CREATE_DATE_GIFT_CARD)).length() > 0) {
                        giftCard.setCreatedDate(DateUtil.formatStringToDate(c.getString(c.getColumnIndex(COLUMN_CREATE_DATE_GIFT_CARD)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }
                    giftCard.setLastModifiedBy(c.getString(c.getColumnIndex(COLUMN_LAST_MODIFIED_BY_GIFT_CARD)));
                    boolean hasLastModifiedDate = c.getString(c.getColumnIndex(COLUMN_LAST_MODIFIED_DATE_GIFT_CARD)).length() > 0;
                    if (hasLastModifiedDate) {
                        giftCard.setLastModifiedDate(DateUtil.formatStringToDate(c.getString(c.getColumnIndex(COLUMN_LAST_MODIFIED_DATE_GIFT_CARD)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_ID_GIFT_CARD_BILL_ID))) {
                        giftCard.setGiftcardBillId(c.getLong(c.getColumnIndex(COLUMN_ID_GIFT_CARD_BILL_ID)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_RECIPIENT_ID))) {
                        giftCard.setRecipientId(c.getLong(c.getColumnIndex(COLUMN_RECIPIENT_ID)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_RECIPIENT_NAME))) {
                        giftCard.setRecipientName(c.getString(c.getColumnIndex(COLUMN_RECIPIENT_NAME)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_RECIPIENT_PHONE))) {
                        giftCard.setRecipientPhone(c.getString(c.getColumnIndex(COLUMN_RECIPIENT_PHONE)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_LAST_NAME))) {
                        giftCard.setLastName(c.getString(c.getColumnIndex(COLUMN_LAST_NAME)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_CLASSIFICATION))) {
                        // Enum columns are read back with valueOf, which matches the constant
                        // name. The round trip works as long as toString on Classification and
                        // GiftCardStatus yields that name. Unknown text throws
                        // IllegalArgumentException, and nothing here catches it.
                        giftCard.setClassification(Classification.valueOf(c.getString(c.getColumnIndex(COLUMN_CLASSIFICATION))));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_REFILL))) {
                        giftCard.setRefill(c.getDouble(c.getColumnIndex(COLUMN_REFILL)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_REMARK_GIFT_CARD))) {
                        giftCard.setRemark(c.getString(c.getColumnIndex(COLUMN_REMARK_GIFT_CARD)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_STATUS))) {
                        giftCard.setStatus(GiftCardStatus.valueOf(c.getString(c.getColumnIndex(COLUMN_STATUS))));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_CODE))) {
                        giftCard.setCode(c.getString(c.getColumnIndex(COLUMN_CODE)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_MSR_ID))) {
                        giftCard.setMsrId(c.getString(c.getColumnIndex(COLUMN_MSR_ID)));
                    }
                    if (c.getString(c.getColumnIndex(COLUMN_EXPIRATION_DATE)).length() > 0) {
                        giftCard.setExpirationDate(DateUtil.formatStringToDate(c.getString(c.getColumnIndex(COLUMN_EXPIRATION_DATE)), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_REMAINING_AMOUNT))) {
                        giftCard.setRemainingAmount(c.getDouble(c.getColumnIndex(COLUMN_REMAINING_AMOUNT)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_USED_AMOUNT))) {
                        giftCard.setUsedAmount(c.getDouble(c.getColumnIndex(COLUMN_USED_AMOUNT)));
                    }

                    // saveGiftcardToLocal stores these flags as 1 or 0, and only 1 becomes true.
                    giftCard.setBuyer((c.getInt(c.getColumnIndex(COLUMN_IS_BUYER)) == 1));

                    if (!c.isNull(c.getColumnIndex(COLUMN_BONUS))) {
                        giftCard.setBonus(c.getDouble(c.getColumnIndex(COLUMN_BONUS)));
                    }
                    if (!c.isNull(c.getColumnIndex(COLUMN_DISCOUNT))) {
                        giftCard.setDiscount(c.getDouble(c.getColumnIndex(COLUMN_DISCOUNT)));
                    }

                    giftCard.setPercent(c.getDouble(c.getColumnIndex(COLUMN_PERCENT)));
                    giftCard.setTotalBalance(c.getDouble(c.getColumnIndex(COLUMN_TOTAL_BALANCE)));

                    //set flag for salon id
                    giftCard.setLinkSalon(c.getInt(c.getColumnIndex(COLUMN_LINK_SALON)) == 1);
                    giftCard.setSalonId(c.getLong(c.getColumnIndex(COLUMN_SALON_ID)));

                    giftCard.setSelectedBonus((c.getInt(c.getColumnIndex(COLUMN_SELECT_BONUS)) == 1));
                    giftCard.setSelectedAmount((c.getInt(c.getColumnIndex(COLUMN_SELECT_AMOUNT)) == 1));
                    listGiftCard.add(giftCard);
                } while (c.moveToNext());
            }
        }
        c.close();
        return listGiftCard;
    }
}
