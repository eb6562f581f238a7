/*
 * Builds and formats the operating-hours time slots, 8 to 21 o'clock in quarter-hour steps, used
 * for display and booking. Static tables map 12-hour labels to 24-hour hours, and static helpers
 * convert between them. An instance fills a per-hour TimeUnit cache once in its constructor, which
 * only getListUnitTimeFromHourToHour reads; the other instance methods build fresh lists. The two
 * date-based methods compare the given date, as MM/dd/yyyy, with the device clock to drop past
 * slots for today.
 */
package com.telrolio.app.util;

import com.telrolio.app.model.TimeGroup;
import com.telrolio.app.model.TimeUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TimeUtil {

    public static String[] HOURS_1 = {"8 AM", "9 AM", "10 AM", "11 AM", "12 PM", "1 PM", "2 PM"};
    public static String[] HOURS_2 = {"3 PM", "4 PM", "5 PM", "6 PM", "7 PM", "8 PM", "9 PM"};
    /**
     * Entry i stands for hour MIN_TIME + i, so getDisplayTimes depends on this array staying
     * contiguous and starting at 8 AM.
     */
    public static String[] ARR_HOURS = {"8 AM", "9 AM", "10 AM", "11 AM", "12 PM", "1 PM", "2 PM",
            "3 PM", "4 PM", "5 PM", "6 PM", "7 PM", "8 PM", "9 PM"};

    // minute values of operating hours
    public static String[] ARRAY_UNIT_MINUTES = {"00", "15", "30", "45"};

    // min time
    public static final int MIN_TIME = 8;

    // mid time
    public static final int MID_TIME = 14;

    // max time
    public static final int MAX_TIME = 21;

    /**
     * Maps each 12-hour label to its 24-hour hour as a string, one hour past ARR_HOURS to cover 10
     * PM; insertion order is kept, so lookups scan in clock order.
     */
    public static LinkedHashMap<String, String> HOUR_MAP = new LinkedHashMap<String, String>() {
        {
            this.put("8 AM", "8");
            this.put("9 AM", "9");
            this.put("10 AM", "10");
            this.put("11 AM", "11");
            this.put("12 PM", "12");
            this.put("1 PM", "13");
            this.put("2 PM", "14");
            this.put("3 PM", "15");
            this.put("4 PM", "16");
            this.put("5 PM", "17");
            this.put("6 PM", "18");
            this.put("7 PM", "19");
            this.put("8 PM", "20");
            this.put("9 PM", "21");
            this.put("10 PM", "22");
        }
    };

    /**
     * Returns the labels whose hour lies in start..end inclusive, e.g. start 9, end 11 gives 9 AM,
     * 10 AM, 11 AM. ARR_HOURS stops at 9 PM, so an end of 22 appends 10 PM separately.
     */
    public static String[] getDisplayTimes(int start, int end) {

        List<String> times = new ArrayList<>();

        int key = MIN_TIME;
        for (String str : ARR_HOURS) {
            if (key >= start && key <= end) {
                times.add(str);
            }
            key++;
        }
        if (end == 22 && !times.contains("10 PM")) {
            times.add("10 PM");
        }
        return times.toArray(new String[]{});
    }

    /**
     * Hour 8..21 mapped to its four quarter-hour TimeUnits, filled once by init.
     */
    private HashMap<Integer, List<TimeUnit>> range = new HashMap<>();

    public TimeUtil() {
        init();
    }

    /**
     * Turns a 24-hour "HH:mm" string into 12-hour form: "13:30" gives "1:30 PM", "09:15" gives
     * "9:15 AM", "12:05" gives "12:05 PM". Parts after a second colon are dropped, and input
     * without a colon comes back unchanged.
     */
    public static String getDisplayTime(String time) {
        String displayTime = time;
        String key;
        String min;
        String temp = time.replace(" AM", "")
                .replace(" PM", "");

        String[] timeBlock = temp.split(":");
        if (timeBlock.length < 2) {
            return displayTime;
        }

        int eachHour = NumberUtil.parseInt(timeBlock[0]);

        min = ":" + timeBlock[1];
        key = (eachHour == 12) ? "12" : (eachHour % 12) + "";

        key += min + (eachHour >= 12 ? " PM" : " AM");

        displayTime = key;
        return displayTime;
    }

    /**
     * Returns the first key whose value equals value, comparing null-safely, or null if none; with
     * HOUR_MAP, "13" returns "1 PM".
     */
    public static Object getKeyFromValue(Map hm, Object value) {
        for (Object o : hm.keySet()) {
            if (Objects.equals(hm.get(o), value)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Four zero-padded slots per hour, e.g. "08:00" to "08:45", for hours 8 through 21.
     */
    private void init() {

        for (int i = MIN_TIME; i <= MAX_TIME; i++) {
            List<TimeUnit> units = new ArrayList<>();
            for (String minute : ARRAY_UNIT_MINUTES) {
                String strTime = (i < 10 ? "0" + i : "" + i) + ":" + minute;
                TimeUnit timeUnit = new TimeUnit();
                timeUnit.setTime(strTime);
                units.add(timeUnit);
            }
            this.range.put(i, units);
        }
    }

    /**
     * Hour-major list of all 56 slots, 08:00 to 21:45, built as new TimeUnits on each call.
     */
    public List<TimeUnit> getAllTimesGrid() {
        List<TimeUnit> units = new ArrayList<>();
        for (int i = MIN_TIME; i <= MAX_TIME; i++) {
            for (String minute : ARRAY_UNIT_MINUTES) {
                String strTime = (i < 10 ? "0" + i : "" + i) + ":" + minute;
                TimeUnit unit = new TimeUnit();
                unit.setTime(strTime);
                units.add(unit);
            }
        }
        return units;
    }

    /**
     * Returns cached slots grouped by minute, not hour: from 9 to 10 gives 09:00, 10:00, 09:15,
     * 10:15, 09:30, 10:30, 09:45, 10:45. The same TimeUnit objects come back on every call. from
     * and to must lie in 8..21, since other hours have no entry; from above to gives an empty
     * list.
     */
    public List<TimeUnit> getListUnitTimeFromHourToHour(int from, int to) {
        List<TimeUnit> units = new ArrayList<>();
        if (this.range.size() == 0) {
            return units;
        }

        for (int i = 0; i < 4; i++) {
            for (int j = from; j <= to; j++) {
                units.add(this.range.get(j).get(i));
            }
        }
        return units;
    }

    // excludes times before now plus the configured booking-before offset
    public List<String> getExcludeTimeIfDateIsToday(String date) {
        List<String> exclude = new ArrayList<>();
        try {
            Calendar now = Calendar.getInstance();
            // Shifting now by the booking-before minutes makes slots inside that lead time count
            // as past; the date check then uses the shifted time.
            now.add(Calendar.MINUTE,
                    LocalDatabase.getInstance()
                            .getGeneralSettingModel()
                            .getAppointmentSetting().getBookingBefore());

            if (DateUtil.formatDate(now.getTime(), "MM/dd/yyyy").equals(date)) {
                int currentHour = now.get(Calendar.HOUR_OF_DAY);
                for (int i = MIN_TIME; i < currentHour; i++) {
                    for (String minute : ARRAY_UNIT_MINUTES) {
                        String time = (i < 10 ? "0" + i : "" + i) + ":" + minute;
                        exclude.add(time);
                    }
                }
                int currentMinute = now.get(Calendar.MINUTE);
                // With the current time shifted to 10:50, hours 8 and 9 are fully excluded above
                // and here 10:00 to 10:45; at 10:20 only 10:00 and 10:15.
                for (String minute : ARRAY_UNIT_MINUTES) {
                    if (NumberUtil.parseInt(minute) < currentMinute) {
                        String time = (currentHour < 10 ? "0" + currentHour : "" + currentHour) + ":" + minute;
                        exclude.add(time);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return exclude;
    }

    /**
     * Hours holds "HH:00" strings and minutes holds full "HH:mm" slots; a date other than today
     * gets 08:00 to 20:00 and their 52 slots, since the loops stop below MAX_TIME.
     */
    public TimeGroup getAvailTimeScheduleByDate(String date) {
        TimeGroup timeGroup = new TimeGroup();
        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();
        try {
            Calendar now = Calendar.getInstance();
            if (DateUtil.formatDate(now.getTime(), "MM/dd/yyyy").equals(date)) {
                // Before opening, distanceMinute is 0 and the next-hour loop starts at MIN_TIME,
                // so the whole day from 08:00 is offered.
                int currentHour = now.get(Calendar.HOUR_OF_DAY);
                // Minutes left in the hour, or 0 before opening. At 10:20 this is 40, so 10:30 and 10:45 are offered.
                // The current hour's :00 slot is never added to the minutes.
                int distanceMinute = currentHour < MIN_TIME ? 0 : 60 - now.get(Calendar.MINUTE);

                // time unit of hour ex: 11:00
                boolean isExistCurrentHour = false;

                // Each threshold admits one slot: minute below 15 keeps :15, below 30 keeps :30,
                // below 45 keeps :45. At exactly 10:15 the distance is 45, so only 10:30 and 10:45
                // remain.
                if (distanceMinute > 45) {
                    String time = (currentHour < 10 ? "0" + currentHour : "" + currentHour) + ":15";
                    minutes.add(time);
                    isExistCurrentHour = true;
                }

                if (distanceMinute > 30) {
                    String time = (currentHour < 10 ? "0" + currentHour : "" + currentHour) + ":30";
                    minutes.add(time);
                    isExistCurrentHour = true;
                }

                if (distanceMinute > 15) {
                    String time = (currentHour < 10 ? "0" + currentHour : "" + currentHour) + ":45";
                    minutes.add(time);
                    isExistCurrentHour = true;
                }

                // only care if 11:00 existing
                if (isExistCurrentHour) {
                    // The current hour is listed only while one of its slots remains, so at 10:50
                    // hours starts at 11:00.
                    String time = (currentHour < 10 ? "0" + currentHour : "" + currentHour) + ":00";
                    hours.add(time);
                }

                // loop from next hour
                for (int i = Math.max(currentHour + 1, MIN_TIME); i < MAX_TIME; i++) {
                    String eachHour = (i < 10 ? "0" + i : "" + i) + ":00";
                    hours.add(eachHour);
                    for (String minute : ARRAY_UNIT_MINUTES) {
                        String eachMinute = (i < 10 ? "0" + i : "" + i) + ":" + minute;
                        minutes.add(eachMinute);
                    }
                }
            } else {
                for (int i = MIN_TIME; i < MAX_TIME; i++) {
                    String eachHour = (i < 10 ? "0" + i : "" + i) + ":00";
                    hours.add(eachHour);
                    for (String minute : ARRAY_UNIT_MINUTES) {
                        String eachMinute = (i < 10 ? "0" + i : "" + i) + ":" + minute;
                        minutes.add(eachMinute);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the TimeGroup is returned with neither list set.
            e.printStackTrace();
            return timeGroup;
        }
        timeGroup.setHoursAvail(hours);
        timeGroup.setMinutesAvail(minutes);
        return timeGroup;
    }
}
