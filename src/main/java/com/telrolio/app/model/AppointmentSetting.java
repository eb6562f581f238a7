/*
 * Holds one set of appointment settings as a serializable bag of values: message texts, switches
 * for each notice channel, booking limits and online-booking switches. Each field has a plain
 * getter and setter that read or replace it with no checks. The only logic is in getOpenHoursList:
 * when the list is null or empty, it builds a seven-day default through getDefaultOpenHour and
 * stores it, so reading open hours can change the object. Collections are handed out and taken in
 * by reference, so callers share them with the instance. toString reports only part of the state.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Java deserialization runs neither the field initializers nor the constructor of this class, so
 * every field takes its value from the stream. A field added after a stream was written comes back
 * as null, 0 or false, not the default declared here. For example, a new Boolean field reads as
 * null, and unboxing its getter's result then throws NullPointerException. Serializing an instance
 * also writes the open-hours entries and the color-map values, so their types must be serializable
 * for writeObject to succeed.
 */
public class AppointmentSetting implements Serializable {
    /**
     * Held fixed so that streams stay readable after compatible edits such as adding a field.
     * Changing a field's declared type, for example int bookingBefore to Integer, makes streams
     * written before that change unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Has no initializer, so it stays null until setId is called. It is the only field besides
     * openHoursList that starts as null.
     */
    private Long id;
    /**
     * Starts as null. Only getOpenHoursList swaps in the default, so any code in this class that
     * reads the field directly still sees null or an empty list.
     */
    private List<OpenHours> openHoursList = null;
    private String custApptMsg = "";
    private String techApptMsg = "";
    /**
     * Boxed, so setReminderMinute(null) is stored as is and later unboxing throws
     * NullPointerException.
     */
    private Integer reminderMinute=0;
    /**
     * duration is boxed and can be set to null. minimumDuration and bookingBefore below are
     * primitive ints that always hold a number. All three start at 15, and nothing here keeps
     * duration at or above minimumDuration.
     */
    private Integer duration=15;
    private int minimumDuration=15;
    private int bookingBefore=15;
    private Boolean fixedDuration=false;
    private String custReminderMsg="";
    private String techReminderMsg="";
    private String techDelayMsg="";
    private String custDelayMsg="";
    /**
     * Starts true, while cancelMinute next to it starts at 0; the two are stored independently.
     */
    private Boolean enableAutoCancel = true;
    private Integer cancelMinute=0;
    private String custCancelMsg="";
    private String techCancelMsg="";
    /**
     * Like every Boolean setting here, this is boxed: its setter accepts null and the getter
     * returns it, so code such as if (s.getCustomerScheduleSMSMode()) throws NullPointerException
     * on unboxing. Starting values differ by field. The schedule and reminder email switches start
     * true, while the change and cancel email switches start false.
     */
    private Boolean customerScheduleSMSMode = false;
    private Boolean techScheduleSMSMode = false;
    private Boolean custScheduleEmail = true;
    private Boolean techScheduleEmail = true;
    private Boolean customerReminderSMSMode = false;
    private Boolean techReminderSMSMode = false;
    private Boolean custReminderEmail = true;
    private Boolean techReminderEmail = true;
    private Boolean customerDelaySMSMode = false;
    private Boolean techDelaySMSMode = false;
    private Boolean custChangeEmail = false;
    private Boolean techChangeEmail = false;
    private Boolean customerCancelSMSMode = false;
    private Boolean techCancelSMSMode = false;
    private Boolean custCancelEmail = false;
    private Boolean techCancelEmail = false;
    private Boolean format24H = false;
    private Boolean enableUnlimitedBooking = false;
    private Boolean applyTechColor = false;
    private Boolean enableSmsOwner = false;
    private Boolean enableEmailOwner = false;
    /**
     * Each is a single String with no splitting or validation here, so the format is whatever the
     * reading code expects.
     */
    private String ownerMobiles="";
    private String ownerEmails="";
    /**
     * Stored separately from cancelNumber and cancelDay. Nothing here ties them together, so
     * enabling it with both left at 0 is accepted.
     */
    private Boolean enableCancelAware = false;
    private Integer cancelNumber = 0;
    private Integer cancelDay = 0;
    private Boolean enableBlackListAware = false;
    /**
     * Both phone lists are raw Strings starting empty. No parsing, deduplication or cross-check
     * between them happens in this class.
     */
    private String blackListPhones = "";
    private String passedListPhones = "";
    private Boolean enableReminderFirst = false;
    private Integer minutesReminderFirst = 0;
    private Boolean enableReminderSecond = false;
    private Integer minutesReminderSecond = 0;
    /**
     * These four switches start true, unlike most other Boolean settings here.
     */
    private Boolean enableFullCustPhoneNotify = true;
    private Boolean enableFullCustPhoneReminder = true;
    private Boolean enableFullCustPhoneChange = true;
    private Boolean enableFullCustPhoneCancel = true;
    private Boolean enableService = false;
    private Boolean applyServiceDuration = false;
    private Boolean enableServiceCategory = false;
    private Boolean enableBookingManagement = false;
    /**
     * Boxed and starting at 10. maxGroupOnline below also starts at 10 but is a primitive int.
     */
    private Integer techNumber = 10;
    private Boolean enableMultiRandom = false;
    private Boolean enableRepeatBooking = false;
    private Boolean enableOnline = true;
    private Boolean enableOnlineToday = true;
    private Boolean enableRandomOnline = true;
    private Boolean existedCustomerOnly = false;
    private Boolean enableAppToday = true;
    private Boolean enableOnlineService = true;
    private Boolean enableOnlineTech = true;
    private Boolean enableOnlineGroup = false;
    /**
     * A primitive int, so it can never be null. The same holds for noofDaysCannotBookOnline and
     * offMinutesOnline, which start at 0.
     */
    private int maxGroupOnline = 10;
    private int noofDaysCannotBookOnline = 0;
    private Boolean enableColorOnline = false;
    /**
     * This field, enableOnlineConfirm and requireAdaptTypes are the primitive booleans in this
     * class. Their accessors are named isX rather than getX and can never return null.
     */
    private boolean enableOnlineMulti= false;
    private boolean enableOnlineConfirm= false;
    private boolean requireAdaptTypes = false;
    /**
     * An opaque String starting empty; this class never reads its contents.
     */
    private String serviceTypeData="";
    private int offMinutesOnline = 0;
    private String successMesg = "";
    private Boolean enablePrice = false;
    private Boolean enableTechOrderAppt = false;
    private Boolean displayTechOffBehind = true;


    /**
     * Each new object gets its own empty list or map, so two fresh settings never share them. The
     * getters return these live objects, and the setters store the caller's reference as given,
     * including null.
     */
    private ArrayList<String> orderedTechNicks = new ArrayList<>();
    /**
     * A HashMap, so iteration order is unspecified and it accepts a null key and null values.
     */
    private HashMap<String, Tech.TechColor> techColorMap = new HashMap<>();
    private ArrayList<String> dayOffs = new ArrayList<>();
    /**
     * Starts at 0L rather than null, so toString prints posId=0 on a new object.
     */
    private Long posId=0L;

    /**
     * Sets nothing beyond the field initializers. A new instance therefore has id and
     * openHoursList null and every other field at its declared default.
     */
    public AppointmentSetting() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    // Falls back to 8:00-20:00 every day when no open hours are set
    public List<OpenHours> getOpenHoursList() {
        // Treats null and an empty list alike. The default is stored in the field, not just
        // returned, so later calls return that same list and edits made through it persist.
        // Example: after setOpenHoursList(new ArrayList<>()), the next call returns seven entries,
        // MON through SUN, and drops the empty list the caller passed.
        if(openHoursList==null || (openHoursList != null && openHoursList.size() ==0)){
            openHoursList = getDefaultOpenHour();
        }
        // Returns the live field, so if a caller empties the returned list, the next call rebuilds
        // the defaults.
        return openHoursList;
    }

    /**
     * Builds a new list of seven entries in the order MON, TUE, WED, THU, FRI, SAT, SUN, so index
     * 0 holds MON and index 6 holds SUN. Each call makes fresh objects, so no two settings share
     * default entries.
     */
    private List<OpenHours> getDefaultOpenHour() {
        List<OpenHours> list = new ArrayList<>();
        OpenHours openHour = new OpenHours();
        openHour.initpenHours("MON", true, 8, 0, 20, 0);
        list.add(openHour);
        // A new OpenHours is created before each day is set up. If the same object were
        // reinitialised and added again, all seven slots would point to one entry left holding
        // SUN.
        openHour = new OpenHours();
        openHour.initpenHours("TUE",true,8,0,20,0);
        list.add(openHour);
        openHour = new OpenHours();
        openHour.initpenHours("WED",true,8,0,20,0);
        list.add(openHour);
        openHour = new OpenHours();
        openHour.initpenHours("THU",true,8,0,20,0);
        list.add(openHour);
        openHour = new OpenHours();
        openHour.initpenHours("FRI",true,8,0,20,0);
        list.add(openHour);
        openHour = new OpenHours();
        openHour.initpenHours("SAT",true,8,0,20,0);
        list.add(openHour);
        openHour = new OpenHours();
        openHour.initpenHours("SUN",true,8,0,20,0);
        list.add(openHour);
        return list;
    }

    /**
     * Stores the reference with no copy or check. A null or empty list is kept until the next
     * getOpenHoursList, which swaps in the defaults.
     */
    public void setOpenHoursList(List<OpenHours> openHoursList) {
        this.openHoursList = openHoursList;
    }

    public String getCustApptMsg() {
        return custApptMsg;
    }

    public void setCustApptMsg(String custApptMsg) {
        this.custApptMsg = custApptMsg;
    }

    public String getTechApptMsg() {
        return techApptMsg;
    }

    public void setTechApptMsg(String techApptMsg) {
        this.techApptMsg = techApptMsg;
    }

    public Integer getReminderMinute() {
        return reminderMinute;
    }

    public void setReminderMinute(Integer reminderMinute) {
        this.reminderMinute = reminderMinute;
    }

    public String getCustReminderMsg() {
        return custReminderMsg;
    }

    public void setCustReminderMsg(String custReminderMsg) {
        this.custReminderMsg = custReminderMsg;
    }

    public String getTechReminderMsg() {
        return techReminderMsg;
    }

    public void setTechReminderMsg(String techReminderMsg) {
        this.techReminderMsg = techReminderMsg;
    }

    public String getTechDelayMsg() {
        return techDelayMsg;
    }

    public void setTechDelayMsg(String techDelayMsg) {
        this.techDelayMsg = techDelayMsg;
    }

    public Integer getCancelMinute() {
        return cancelMinute;
    }

    public void setCancelMinute(Integer cancelMinute) {
        this.cancelMinute = cancelMinute;
    }

    public String getCustCancelMsg() {
        return custCancelMsg;
    }

    public void setCustCancelMsg(String custCancelMsg) {
        this.custCancelMsg = custCancelMsg;
    }

    public String getTechCancelMsg() {
        return techCancelMsg;
    }

    public void setTechCancelMsg(String techCancelMsg) {
        this.techCancelMsg = techCancelMsg;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public Boolean getCustomerScheduleSMSMode() {
        return customerScheduleSMSMode;
    }

    public void setCustomerScheduleSMSMode(Boolean customerScheduleSMSMode) {
        this.customerScheduleSMSMode = customerScheduleSMSMode;
    }

    public Boolean getTechScheduleSMSMode() {
        return techScheduleSMSMode;
    }

    public void setTechScheduleSMSMode(Boolean techScheduleSMSMode) {
        this.techScheduleSMSMode = techScheduleSMSMode;
    }

    public Boolean getCustomerReminderSMSMode() {
        return customerReminderSMSMode;
    }

    public void setCustomerReminderSMSMode(Boolean customerReminderSMSMode) {
        this.customerReminderSMSMode = customerReminderSMSMode;
    }

    public Boolean getTechReminderSMSMode() {
        return techReminderSMSMode;
    }

    public void setTechReminderSMSMode(Boolean techReminderSMSMode) {
        this.techReminderSMSMode = techReminderSMSMode;
    }

    public Boolean getCustomerDelaySMSMode() {
        return customerDelaySMSMode;
    }

    public void setCustomerDelaySMSMode(Boolean customerDelaySMSMode) {
        this.customerDelaySMSMode = customerDelaySMSMode;
    }

    public Boolean getTechDelaySMSMode() {
        return techDelaySMSMode;
    }

    public void setTechDelaySMSMode(Boolean techDelaySMSMode) {
        this.techDelaySMSMode = techDelaySMSMode;
    }

    public Boolean getCustomerCancelSMSMode() {
        return customerCancelSMSMode;
    }

    public void setCustomerCancelSMSMode(Boolean customerCancelSMSMode) {
        this.customerCancelSMSMode = customerCancelSMSMode;
    }

    public Boolean getTechCancelSMSMode() {
        return techCancelSMSMode;
    }

    public void setTechCancelSMSMode(Boolean techCancelSMSMode) {
        this.techCancelSMSMode = techCancelSMSMode;
    }

    public String getCustDelayMsg() {
        return custDelayMsg;
    }

    public void setCustDelayMsg(String custDelayMsg) {
        this.custDelayMsg = custDelayMsg;
    }

    public Boolean getFormat24H() {
        return format24H;
    }

    public void setFormat24H(Boolean format24H) {
        this.format24H = format24H;
    }

    /**
     * Covers id, the eight message texts, reminderMinute, cancelMinute, the eight SMS-mode
     * switches, format24H and posId. Open hours, email switches, online-booking settings and the
     * collections are left out. Because it never touches openHoursList, printing an object
     * installs no default hours. String values sit inside single quotes, so a null message prints
     * as custApptMsg='null'.
     */
    @Override
    public String toString() {
        return "AppointmentSetting{" +
                "id=" + id +
                ", custApptMsg='" + custApptMsg + '\'' +
                ", techApptMsg='" + techApptMsg + '\'' +
                ", reminderMinute=" + reminderMinute +
                ", custReminderMsg='" + custReminderMsg + '\'' +
                ", techReminderMsg='" + techReminderMsg + '\'' +
                ", techDelayMsg='" + techDelayMsg + '\'' +
                ", custDelayMsg='" + custDelayMsg + '\'' +
                ", cancelMinute=" + cancelMinute +
                ", custCancelMsg='" + custCancelMsg + '\'' +
                ", techCancelMsg='" + techCancelMsg + '\'' +
                ", customerScheduleSMSMode=" + customerScheduleSMSMode +
                ", techScheduleSMSMode=" + techScheduleSMSMode +
                ", customerReminderSMSMode=" + customerReminderSMSMode +
                ", techReminderSMSMode=" + techReminderSMSMode +
                ", customerDelaySMSMode=" + customerDelaySMSMode +
                ", techDelaySMSMode=" + techDelaySMSMode +
                ", customerCancelSMSMode=" + customerCancelSMSMode +
                ", techCancelSMSMode=" + techCancelSMSMode +
                ", format24H=" + format24H +
                ", posId=" + posId +
                '}';
    }

    public Boolean getEnableCancelAware() {
        return enableCancelAware;
    }

    public void setEnableCancelAware(Boolean enableCancelAware) {
        this.enableCancelAware = enableCancelAware;
    }

    public Boolean getEnableBlackListAware() {
        return enableBlackListAware;
    }

    public void setEnableBlackListAware(Boolean enableBlackListAware) {
        this.enableBlackListAware = enableBlackListAware;
    }

    public Integer getCancelNumber() {
        return cancelNumber;
    }

    public void setCancelNumber(Integer cancelNumber) {
        this.cancelNumber = cancelNumber;
    }

    public Integer getCancelDay() {
        return cancelDay;
    }

    public void setCancelDay(Integer cancelDay) {
        this.cancelDay = cancelDay;
    }

    public String getBlackListPhones() {
        return blackListPhones;
    }

    public void setBlackListPhones(String blackListPhones) {
        this.blackListPhones = blackListPhones;
    }

    public String getPassedListPhones() {
        return passedListPhones;
    }

    public void setPassedListPhones(String passedListPhones) {
        this.passedListPhones = passedListPhones;
    }

    public Boolean getEnableReminderFirst() {
        return enableReminderFirst;
    }

    public void setEnableReminderFirst(Boolean enableReminderFirst) {
        this.enableReminderFirst = enableReminderFirst;
    }

    /**
     * No range check. A negative value, or one larger than minutesReminderSecond, is stored as
     * given.
     */
    public Integer getMinutesReminderFirst() {
        return minutesReminderFirst;
    }

    public void setMinutesReminderFirst(Integer minutesReminderFirst) {
        this.minutesReminderFirst = minutesReminderFirst;
    }

    public Boolean getEnableReminderSecond() {
        return enableReminderSecond;
    }

    public void setEnableReminderSecond(Boolean enableReminderSecond) {
        this.enableReminderSecond = enableReminderSecond;
    }

    public Integer getMinutesReminderSecond() {
        return minutesReminderSecond;
    }

    public void setMinutesReminderSecond(Integer minutesReminderSecond) {
        this.minutesReminderSecond = minutesReminderSecond;
    }

    public Boolean getEnableFullCustPhoneNotify() {
        return enableFullCustPhoneNotify;
    }

    public void setEnableFullCustPhoneNotify(Boolean enableFullCustPhoneNotify) {
        this.enableFullCustPhoneNotify = enableFullCustPhoneNotify;
    }

    public Boolean getEnableFullCustPhoneReminder() {
        return enableFullCustPhoneReminder;
    }

    public void setEnableFullCustPhoneReminder(Boolean enableFullCustPhoneReminder) {
        this.enableFullCustPhoneReminder = enableFullCustPhoneReminder;
    }

    public Boolean getEnableFullCustPhoneChange() {
        return enableFullCustPhoneChange;
    }

    public void setEnableFullCustPhoneChange(Boolean enableFullCustPhoneChange) {
        this.enableFullCustPhoneChange = enableFullCustPhoneChange;
    }

    public Boolean getEnableFullCustPhoneCancel() {
        return enableFullCustPhoneCancel;
    }

    public void setEnableFullCustPhoneCancel(Boolean enableFullCustPhoneCancel) {
        this.enableFullCustPhoneCancel = enableFullCustPhoneCancel;
    }

    public Boolean getEnableService() {
        return enableService;
    }

    public void setEnableService(Boolean enableService) {
        this.enableService = enableService;
    }

    public Boolean getEnableServiceCategory() {
        return enableServiceCategory;
    }

    public void setEnableServiceCategory(Boolean enableServiceCategory) {
        this.enableServiceCategory = enableServiceCategory;
    }

    public Boolean getEnableUnlimitedBooking() {
        return enableUnlimitedBooking;
    }

    public void setEnableUnlimitedBooking(Boolean enableUnlimitedBooking) {
        this.enableUnlimitedBooking = enableUnlimitedBooking;
    }

    public Boolean getApplyServiceDuration() {
        return applyServiceDuration;
    }

    public void setApplyServiceDuration(Boolean applyServiceDuration) {
        this.applyServiceDuration = applyServiceDuration;
    }

    /**
     * Returns the boxed value, which is null only after setDuration(null); assigning it to an int
     * then throws NullPointerException.
     */
    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Boolean getFixedDuration() {
        return fixedDuration;
    }

    public void setFixedDuration(Boolean fixedDuration) {
        this.fixedDuration = fixedDuration;
    }

    public Boolean getEnableBookingManagement() {
        return enableBookingManagement;
    }

    public void setEnableBookingManagement(Boolean enableBookingManagement) {
        this.enableBookingManagement = enableBookingManagement;
    }

    /**
     * A primitive int. A caller passing a null Integer to setBookingBefore fails with
     * NullPointerException during unboxing, before the setter body runs.
     */
    public int getBookingBefore() {
        return bookingBefore;
    }

    public void setBookingBefore(int bookingBefore) {
        this.bookingBefore = bookingBefore;
    }

    public int getMinimumDuration() {
        return minimumDuration;
    }

    public void setMinimumDuration(int minimumDuration) {
        this.minimumDuration = minimumDuration;
    }

    public Boolean getEnableSmsOwner() {
        return enableSmsOwner;
    }

    public void setEnableSmsOwner(Boolean enableSmsOwner) {
        this.enableSmsOwner = enableSmsOwner;
    }

    /**
     * Returns the stored String as is; an empty String is the starting value.
     */
    public String getOwnerMobiles() {
        return ownerMobiles;
    }

    public void setOwnerMobiles(String ownerMobiles) {
        this.ownerMobiles = ownerMobiles;
    }

    public String getOwnerEmails() {
        return ownerEmails;
    }

    public void setOwnerEmails(String ownerEmails) {
        this.ownerEmails = ownerEmails;
    }

    public Boolean getEnableEmailOwner() {
        return enableEmailOwner;
    }

    public void setEnableEmailOwner(Boolean enableEmailOwner) {
        this.enableEmailOwner = enableEmailOwner;
    }

    public Boolean getEnableMultiRandom() {
        return enableMultiRandom;
    }

    public void setEnableMultiRandom(Boolean enableMultiRandom) {
        this.enableMultiRandom = enableMultiRandom;
    }

    /**
     * Returns the boxed count starting at 10. Any limit it implies is enforced outside this class.
     */
    public Integer getTechNumber() {
        return techNumber;
    }

    public void setTechNumber(Integer techNumber) {
        this.techNumber = techNumber;
    }

    public Boolean getEnableRepeatBooking() {
        return enableRepeatBooking;
    }

    public void setEnableRepeatBooking(Boolean enableRepeatBooking) {
        this.enableRepeatBooking = enableRepeatBooking;
    }

    public Boolean getEnableOnline() {
        return enableOnline;
    }

    public void setEnableOnline(Boolean enableOnline) {
        this.enableOnline = enableOnline;
    }

    public Boolean getEnableRandomOnline() {
        return enableRandomOnline;
    }

    public void setEnableRandomOnline(Boolean enableRandomOnline) {
        this.enableRandomOnline = enableRandomOnline;
    }
    public Boolean getEnableTechOrderAppt() {
        return enableTechOrderAppt;
    }

    public void setEnableTechOrderAppt(Boolean enableTechOrderAppt) {
        this.enableTechOrderAppt = enableTechOrderAppt;
    }

    /**
     * Returns the live list, so adding or removing nicks through it changes this object. Order is
     * the list's insertion order.
     */
    public ArrayList<String> getOrderedTechNicks() {
        return orderedTechNicks;
    }

    /**
     * Takes a concrete ArrayList, so a List built by List.of must be copied into an ArrayList
     * before it can be passed. The reference is stored, not copied.
     */
    public void setOrderedTechNicks(ArrayList<String> orderedTechNicks) {
        this.orderedTechNicks = orderedTechNicks;
    }

    public Boolean getCustScheduleEmail() {
        return custScheduleEmail;
    }

    public void setCustScheduleEmail(Boolean custScheduleEmail) {
        this.custScheduleEmail = custScheduleEmail;
    }

    public Boolean getTechScheduleEmail() {
        return techScheduleEmail;
    }

    public void setTechScheduleEmail(Boolean techScheduleEmail) {
        this.techScheduleEmail = techScheduleEmail;
    }

    public Boolean getCustReminderEmail() {
        return custReminderEmail;
    }

    public void setCustReminderEmail(Boolean custReminderEmail) {
        this.custReminderEmail = custReminderEmail;
    }

    public Boolean getTechReminderEmail() {
        return techReminderEmail;
    }

    public void setTechReminderEmail(Boolean techReminderEmail) {
        this.techReminderEmail = techReminderEmail;
    }

    public Boolean getCustChangeEmail() {
        return custChangeEmail;
    }

    public void setCustChangeEmail(Boolean custChangeEmail) {
        this.custChangeEmail = custChangeEmail;
    }

    public Boolean getTechChangeEmail() {
        return techChangeEmail;
    }

    public void setTechChangeEmail(Boolean techChangeEmail) {
        this.techChangeEmail = techChangeEmail;
    }

    public Boolean getCustCancelEmail() {
        return custCancelEmail;
    }

    public void setCustCancelEmail(Boolean custCancelEmail) {
        this.custCancelEmail = custCancelEmail;
    }

    public Boolean getTechCancelEmail() {
        return techCancelEmail;
    }

    public void setTechCancelEmail(Boolean techCancelEmail) {
        this.techCancelEmail = techCancelEmail;
    }

    /**
     * Returns the live map, so put and remove calls on it change this object's colors directly.
     */
    public HashMap<String, Tech.TechColor> getTechColorMap() {
        return techColorMap;
    }

    /**
     * Stores the caller's map by reference. Later edits the caller makes to that map show through
     * this object.
     */
    public void setTechColorMap(HashMap<String, Tech.TechColor> techColorMap) {
        this.techColorMap = techColorMap;
    }

    public Boolean getDisplayTechOffBehind() {
        return displayTechOffBehind;
    }

    public void setDisplayTechOffBehind(Boolean displayTechOffBehind) {
        this.displayTechOffBehind = displayTechOffBehind;
    }

    public Boolean getExistedCustomerOnly() {
        return existedCustomerOnly;
    }

    public void setExistedCustomerOnly(Boolean existedCustomerOnly) {
        this.existedCustomerOnly = existedCustomerOnly;
    }

    /**
     * Returns the live list; there is no fallback, so after setDayOffs(null) this returns null.
     */
    public ArrayList<String> getDayOffs() {
        return dayOffs;
    }

    /**
     * Stores the reference as given, with no copy, sorting or duplicate removal.
     */
    public void setDayOffs(ArrayList<String> dayOffs) {
        this.dayOffs = dayOffs;
    }

    public Boolean getEnableOnlineToday() {
        return enableOnlineToday;
    }

    public void setEnableOnlineToday(Boolean enableOnlineToday) {
        this.enableOnlineToday = enableOnlineToday;
    }

    /**
     * Primitive int starting at 0. No range check, so negative values are stored as given.
     */
    public int getNoofDaysCannotBookOnline() {
        return noofDaysCannotBookOnline;
    }

    public void setNoofDaysCannotBookOnline(int noofDaysCannotBookOnline) {
        this.noofDaysCannotBookOnline = noofDaysCannotBookOnline;
    }

    public Boolean getEnableColorOnline() {
        return enableColorOnline;
    }

    public void setEnableColorOnline(Boolean enableColorOnline) {
        this.enableColorOnline = enableColorOnline;
    }

    /**
     * Primitive int starting at 0. The setter accepts any int value.
     */
    public int getOffMinutesOnline() {
        return offMinutesOnline;
    }

    public void setOffMinutesOnline(int offMinutesOnline) {
        this.offMinutesOnline = offMinutesOnline;
    }

    public String getSuccessMesg() {
        return successMesg;
    }

    public void setSuccessMesg(String successMesg) {
        this.successMesg = successMesg;
    }

    public Boolean getEnablePrice() {
        return enablePrice;
    }

    public void setEnablePrice(Boolean enablePrice) {
        this.enablePrice = enablePrice;
    }

    public Boolean getEnableAutoCancel() {
        return enableAutoCancel;
    }

    public void setEnableAutoCancel(Boolean enableAutoCancel) {
        this.enableAutoCancel = enableAutoCancel;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean; it returns false on a new
     * object.
     */
    public boolean isEnableOnlineConfirm() {
        return enableOnlineConfirm;
    }

    public void setEnableOnlineConfirm(boolean enableOnlineConfirm) {
        this.enableOnlineConfirm = enableOnlineConfirm;
    }

    public boolean isRequireAdaptTypes() {
        return requireAdaptTypes;
    }

    public void setRequireAdaptTypes(boolean requireAdaptTypes) {
        this.requireAdaptTypes = requireAdaptTypes;
    }

    /**
     * Returns the raw String, empty by default.
     */
    public String getServiceTypeData() {
        return serviceTypeData;
    }

    public void setServiceTypeData(String serviceTypeData) {
        this.serviceTypeData = serviceTypeData;
    }

    public boolean isEnableOnlineMulti() {
        return enableOnlineMulti;
    }

    public void setEnableOnlineMulti(boolean enableOnlineMulti) {
        this.enableOnlineMulti = enableOnlineMulti;
    }

    /**
     * Primitive int starting at 10. setMaxGroupOnline stores any value, including 0 or negatives.
     */
    public int getMaxGroupOnline() {
        return maxGroupOnline;
    }

    public void setMaxGroupOnline(int maxGroupOnline) {
        this.maxGroupOnline = maxGroupOnline;
    }

    public Boolean getEnableOnlineGroup() {
        return enableOnlineGroup;
    }

    public void setEnableOnlineGroup(Boolean enableOnlineGroup) {
        this.enableOnlineGroup = enableOnlineGroup;
    }

    public Boolean getEnableAppToday() {
        return enableAppToday;
    }

    public void setEnableAppToday(Boolean enableAppToday) {
        this.enableAppToday = enableAppToday;
    }

    public Boolean getEnableOnlineService() {
        return enableOnlineService;
    }

    public void setEnableOnlineService(Boolean enableOnlineService) {
        this.enableOnlineService = enableOnlineService;
    }

    public Boolean getApplyTechColor() {
        return applyTechColor;
    }

    public void setApplyTechColor(Boolean applyTechColor) {
        this.applyTechColor = applyTechColor;
    }

    public Boolean getEnableOnlineTech() {
        return enableOnlineTech;
    }

    /**
     * Stores the value as given; null is accepted and returned by getEnableOnlineTech, which
     * starts as true.
     */
    public void setEnableOnlineTech(Boolean enableOnlineTech) {
        this.enableOnlineTech = enableOnlineTech;
    }
}
