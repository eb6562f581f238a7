package com.telrolio.app.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	public static final String DATE_FORMAT_YYMMDD = "yyMMdd";
  /**
   * The trailing Z writes the zone as an RFC 822 offset such as -0500.
   */
  public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  public static final String DATE_FORMAT_yyyyMMddHHmmss = "yyyyMMddHHmmss";
  public static final String DATE_FORMAT_yyyyMMddHHmmss_2 = "yyyy-MM-dd HH:mm:ss";
  public static final String DATE_FORMAT_MMDDYYYY = "MM/dd/yyyy";
	public static final String DATE_FORMAT_MMDDYYYY_HMMA = "MM/dd/yyyy h:mm a";
	public static final String DATE_FORMAT_MMDDYYYY_HHMMSS = "MM/dd/yyyy HH:mm:ss";
	public static final String DATE_FORMAT_ON_RECEIPT_INTERNAL = "MM/dd | hh:mm a";
	public static final String DATE_FORMAT_ON_RECEIPT = "MM/dd | hh:mm a";
	public static final String DATE_FORMAT_ON_BANK = "MM/dd/yyyy hh:mm a";
	public static final String DATE_FORMAT_SMS = "MM/dd/yyyy h:mm:ss a";
	public static final String DATE_FORMAT_E ="E";
	/**
	 * Week-of-year number; formatDate sets Monday as the first day of the week before formatting
	 * with it.
	 */
	public static final String DATE_FORMAT_W ="w";
	public static final String TIME_FORMAT_HHMM = "HH:mm";
	public static final String DATE_FORMAT_W_MMDDYYYY = "w - MM/dd/yyyy";
	public static final String MMddyyyyHHmm = "MM/dd/yyyy HH:mm";
	public static final String FORMAT_WEEK = "EEE MM/dd/yyyy";// short day name + date

	public static final String FORMAT_YY = "yy";// 2 digit year
	public static final String DATE_FORMAT_YYYY_MM = "yyyy-MM";
	/**
	 * calculate age base on the input birthday
	 * 
	 * @param birthDay
	 *            is birthday need calculate
	 */
	public static int getAge(Date birthDay) {
		// Throws for a birthday later than the current moment, so the age is never negative.
		Calendar today = Calendar.getInstance();
		Calendar bday = Calendar.getInstance();

		bday.setTime(birthDay);
		if (bday.after(today)) {
			throw new IllegalArgumentException("Can't be born in the future");
		}

		// Whole-year difference; the checks below take one year off when the birthday has not come
		// round yet this year.
		int age = today.get(Calendar.YEAR) - bday.get(Calendar.YEAR);

		// If birth date is greater than todays date (after 2 days adjustment of
		// leap year) then decrement age one year
		if ((bday.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3)
				|| (bday.get(Calendar.MONTH) > today.get(Calendar.MONTH))) {
			age--;
			// If birth date and todays date are of same month and birth day of
			// month is greater than todays day of month then decrement age
		} else if (bday.get(Calendar.MONTH) == today.get(Calendar.MONTH)
				&& bday.get(Calendar.DAY_OF_MONTH) > today
						.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return age;
	}
	/**
	 * Shifts the instant by the target zone's offset minus the source zone's offset. Each offset
	 * includes DST savings when that zone is in daylight time at the given date. Example: from a
	 * zone at UTC+2 to one at UTC-5, neither in DST, gives a Date seven hours earlier. Unknown
	 * zone IDs resolve to GMT, which adds no offset.
	 */
	public static Date convertTimeZone(Date date, String fromZoneId, String toZoneId) {
	TimeZone tz1 = TimeZone.getTimeZone(fromZoneId);
	TimeZone tz2 = TimeZone.getTimeZone(toZoneId);
	
	long msFromEpochGmt = date.getTime();
	
	//gives you the current offset in ms from GMT at the current date
	int offsetFromUTC = tz1.getRawOffset()*-1;
	msFromEpochGmt += offsetFromUTC;
	
	//gives you the DST offset in ms from GMT at the current date
	if(tz1.inDaylightTime(date)){
		int offsetDST = tz1.getDSTSavings()*-1;
		msFromEpochGmt += offsetDST;
	}
	
	//gives you the current offset in ms UTC at the current date
	 offsetFromUTC = tz2.getRawOffset();
	 msFromEpochGmt += offsetFromUTC;
	
	//Same as above but for the target zone's DST offset
	 if(tz2.inDaylightTime(date)){
		int offsetDST = tz2.getDSTSavings();
		msFromEpochGmt += offsetDST;
	}
	
	Date d = new Date(msFromEpochGmt);
	return d;
	}
/**
 * An unknown zone name resolves to GMT, which never reports daylight time.
 */
public static boolean checkDayLightSavingTime(Date date, String tzName){
  TimeZone timeZoneInput = TimeZone.getTimeZone(tzName);
  boolean isDSTOn = timeZoneInput.inDaylightTime(date);
  return isDSTOn;
}
/**
 * Local midnight plus a fixed 86,400,000 ms minus 1,000 ms gives 23:59:59.000 on a 24-hour day.
 * The day is added in milliseconds, not as a calendar day, so a 23-hour day yields 00:59:59 of the
 * next day and a 25-hour day yields 22:59:59.
 */
public static Date getEndDateNew(Date da){
  Calendar c = Calendar.getInstance();
  c.setTime(da);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    c.setTimeInMillis(c.getTimeInMillis() + 86400000); // + 1 day in ms
    c.add(Calendar.MILLISECOND, -1000); // - 1 s in ms
    
  return c.getTime();
}

	/**
	 * current day timestamp
	 * 
	 * @return date
	 */
	public static Date getTodayStartTimeStamp() {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * calculate end time of today timestamp base on real time
	 * 
	 * @return date is end time of today
	 */
	public static Date getTodayEndTimeStamp() {
		// Ends at 23:59:59.999, one millisecond short of the next midnight, whereas getEndDateNew
		// stops at 23:59:59.000.
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime();
	}

	/**
	 * output current timestamp by string
	 * 
	 * @param pattern
	 *            is pattern of date/time
	 * @return string
	 * @pattern
	 */
	public static String getCurrentDateTime(String pattern) {
		Date date = new Date();
		// Formats with the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * @category get first day of this year timestamp
	 * @return datetime
	 */
	public static Date getFistDayOfTheYear() {
		Calendar calendar = GregorianCalendar.getInstance();
		// Month 0 is January; the year stays the current one.
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * @category get date of last day in month
	 * @param month
	 * @param year
	 * @return integer
	 */
	public static int getLastDayOfTheMonth(int month, int year) {
		// month is zero-based as in Calendar, so 1 means February, and February of a leap year
		// gives 29.
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		// Day 1 is set before any field is computed, so a current day of 31 cannot roll the
		// requested month over into the next one.
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMaximum(Calendar.DATE));
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * get one day after date input
	 * 
	 * @param date
	 *            : is datetime want to calculate
	 * @return datetime
	 */
	public static Date getNextDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, 1);
		return cal.getTime();
	}

	/**
	 * plus date input with days
	 * 
	 * @param date
	 *            : is datetime want to calculate
	 * @param days
	 *            is number of day want to plus
	 * @return datetime
	 */
	public static Date getFutureDay(Date date, int days) {
		// Adds calendar days, so the local time of day is kept across DST changes; negative days
		// move back.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * date input plus minutes
	 * 
	 * @param date
	 *            : is datetime want to calculate
	 * @param minutes
	 *            is number of minute you want to plus
	 * @return
	 */
	public static Date getTimeAfterMinutes(Date date, int minutes) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MINUTE, minutes);
		return cal.getTime();
	}

	/**
	 * get yesterday of input
	 * 
	 * @param date
	 *            is after you want to calculate
	 * @return datetime
	 */
	public static Date getYesterday(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, -1);
		return cal.getTime();
	}

	/**
	 * A null date gives an empty string. The Monday week start only affects week-based fields such
	 * as the "w" pattern.
	 */
	public static String formatDate(Date date, String format) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat df = new SimpleDateFormat(format);
		Calendar c = df.getCalendar();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		df.setCalendar(c);
		return df.format(date);
	}
	
	/**
	 * Empty or null text, an invalid pattern, or text that does not parse all give null. The
	 * parser is lenient, so out-of-range fields such as month 13 roll over instead of failing.
	 */
	public static Date formatStringToDate(String text, String format) {
		try {
		if (TextUtils.isEmpty(text)) {
			return null;
		} else {
			SimpleDateFormat df;
			df = new SimpleDateFormat(format);
			df.setTimeZone(Calendar.getInstance().getTimeZone());
			return df.parse(text);
		}
		} catch (Exception e) {

		}

		return null;
	}

	public static Date getStartDate(Date date) {
		
		try{
			
			SimpleDateFormat df;
			df = new SimpleDateFormat("yyyy-MM-dd");
			df.setTimeZone(Calendar.getInstance().getTimeZone());
			
			
			// Formatting to yyyy-MM-dd and parsing back drops the time, giving local midnight of
			// the same day. If anything throws, including on a null date, the input comes back
			// unchanged.
			return df.parse(df.format(date));
			
		}catch (Exception e) {
			
		}
		
		return date;
	}

	public static Date getEndDate(Date date) {
	try{
		
		SimpleDateFormat df;
		df = new SimpleDateFormat("yyyy-MM-dd");
		df.setTimeZone(Calendar.getInstance().getTimeZone());
		
		
		SimpleDateFormat df2;
		df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df2.setTimeZone(Calendar.getInstance().getTimeZone());
		// Local 23:59:59 of the same calendar day as the input.
		date = df2.parse(df.format(date)+" 23:59:59");

		if(DateUtil.checkDayLightSavingTime(date, Calendar.getInstance().getTimeZone().toString())){
			date.setTime(date.getTime() - 3600*1000);	
		}
		
		return date;
		
	}catch (Exception e) {
		
	}
	// Reached only after an exception, returning the date as it stood.
	return date;

	}
	/**
	 * Unlike formatDate, a null date or an invalid pattern gives null rather than an empty string.
	 */
	public static String convertDatetoStringByPattern(String pattern, Date da){
		String s = null;
		try {
	      SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

				s = dateFormat.format(da);
			} catch (Exception e) {
			}
			return s;
	}
	public static String convertDateToString( Date date){
		
		if(date == null){
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// No zero padding: the fifth of March gives "3/5/" followed by the four-digit year.
		String a = month + "/";
		a += day + "/";
		a += year;

		return a;
	}
	/**
	
	 * Validate time in 24 hours format with regular expression
	 
	 * @param time for validate
	
	 * @return true valid time fromat, false invalid format time
	 */
	public static boolean validate24Hours(final String time)
	{
		// The hour may have one or two digits (0–23) and the minutes must have two: "9:05" and
		// "23:59" match, "24:00" and "9:5" do not. A null time throws.
		String TIME24HOURS_PATTERN = "^([0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$";
		Pattern pattern;
		Matcher matcher;
		pattern = Pattern.compile(TIME24HOURS_PATTERN);
		matcher = pattern.matcher(time);
		return matcher.matches();

	}
	/**
	 * get day of monday base on year, month, day selection
	 * 
	 * @return date type
	 */
	public static Date getMonday(int year, int month, int day) {
		// The French locale makes Monday the first day of the week, so the value below is the
		// number of days since Monday. month is zero-based. Example: a Sunday gives 1 - 2 = -1,
		// corrected to 6, so the result is six days earlier. set(year, month, day) leaves the time
		// fields alone, so the current time of day is kept.
		Calendar calendar = GregorianCalendar.getInstance(Locale.FRANCE);
		calendar.set(year, month, day);
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK)
				- calendar.getFirstDayOfWeek();
		if (day_of_week < 0) {
			day_of_week += 7;
		}
		calendar.add(Calendar.DAY_OF_WEEK, -day_of_week);
		return calendar.getTime();
	}
	/**
	 * get day of sunday base on year, month, day selection
	 * 
	 * @return date type
	 */
	public static Date getSunday(int year, int month, int day) {
		Calendar calendar = GregorianCalendar.getInstance(Locale.FRANCE);
		calendar.set(year, month, day);
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK)
				- calendar.getFirstDayOfWeek();
		if (day_of_week < 0) {
			day_of_week += 7;
		}
		calendar.add(Calendar.DAY_OF_WEEK, -day_of_week);
		// Monday of the same week plus six days.
		calendar.add(Calendar.DAY_OF_YEAR, 6);
		return calendar.getTime();
	}
	/**
	 * get week number base on year, month, day seletion
	 * 
	 * @return int type
	 */
	public static int getWeek(int year, int month, int day) {
		// With the French locale, weeks start on Monday, and week 1 is the first week with at
		// least four days in the new year.
		Calendar cal = GregorianCalendar.getInstance(Locale.FRANCE);
		cal.set(year, month, day);
		return cal.get(Calendar.WEEK_OF_YEAR);
	}
	/**
	 * Year, month and day come from d, while hour and minute come from t. Seconds and milliseconds
	 * are zero, and both are read in the default time zone.
	 */
	public static Date summaryDateAndTime(Date d,Date t){

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);

		calendar.setTime(t);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		GregorianCalendar gc = new GregorianCalendar(year, month,date,hourOfDay, minute);
		
		return gc.getTime();
	}
	
	public static boolean isBetweenValidTime(Date from,Date to,Date d){
		
		
		// Both ends are inclusive; a null argument throws.
		if(d.getTime() >= from.getTime() && d.getTime()<= to.getTime()){
			return true;
		}
		return false;
		
	}
	
    /** Gets the first date of the given month. */
    public static Date getFirstDayOfMonth(Date date) {
       Calendar cal = Calendar.getInstance();
       cal.setTime(date);
       cal.set(Calendar.DAY_OF_MONTH, 1);
       cal.set(Calendar.HOUR_OF_DAY, 0);
       cal.set(Calendar.MINUTE, 0);
       cal.set(Calendar.SECOND, 0);
       cal.set(Calendar.MILLISECOND, 0);
       
       return cal.getTime();
    }

    /** Gets the start (midnight) of the given day. */
    public Date getStartOfDay(Date date) {
       Calendar cal = Calendar.getInstance();
       cal.setTime(date);
       
       cal.set(Calendar.HOUR_OF_DAY, 0);
       cal.set(Calendar.MINUTE, 0);
       cal.set(Calendar.SECOND, 0);
       cal.set(Calendar.MILLISECOND, 0);
       
       return cal.getTime();
    }
    
    /**
	 * compares two times given in format "HH:mm"
	 * 
	 * @return difference in milliseconds as int
	 */ public static int compareTime(String startTime, String endTime){
    
	  // Both times parse onto 1 January 1970 in the default zone, so only the clock times differ.
	  // The result is positive when start is later: "10:30" against "09:00" gives 5,400,000. A day
	  // holds at most 86,400,000 ms, which fits in an int. An unparseable time yields null here,
	  // and the subtraction then throws.
	  Date dateFrom = formatStringToDate(startTime, "HH:mm");
	  Date dateTo = formatStringToDate(endTime, "HH:mm");
	  int result = (int) (dateFrom.getTime()- dateTo.getTime());
	  return result;
  }
    
    
    public static Date addMonths(Date date, int monthsToAdd) {
    	Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar clamps the day to the target month's length: 31 January plus one month gives
        // the last day of February.
        calendar.add(Calendar.MONTH, monthsToAdd);
        return calendar.getTime();
    }
}
