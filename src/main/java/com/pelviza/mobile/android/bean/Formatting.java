package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.timecard.DurationDisplay;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Static facade over a shared DateTimeFormatting instance. Most converters return null, 0 or 0.0f
 * for null or empty input instead of delegating, so callers must handle those results.
 */
public abstract class Formatting {

	/**
	 * Not final because reset() swaps in a fresh instance. Reach it through DF on every call
	 * rather than keeping a reference.
	 */
	static private DateTimeFormatting DF = new DateTimeFormatting();
	/**
	 * Used by toClientShortDateRange so each date becomes an instant in the middle of its day,
	 * well away from the midnight boundary.
	 */
	private static final LocalTime NOON = new LocalTime(12, 0);

	public static void setDefaultContext(Context ctx) {
		DF.setDefaultContext(ctx);
	}

	public static Context getDefaultContext() {
		return DF.getDefaultContext();
	}

	public static void initialize(Context ctx, boolean isForLocalizations) {
		// The flag picks between reinitialize and initialize on the shared instance.
		if (isForLocalizations)
			DF.reinitialize(ctx);
		else
			DF.initialize(ctx);
	}

	/**
	 * Converts an ISO8601-formatted string to a {@link DateTime}.
	 */
	public static DateTime toISO8601DateTime(String s, boolean isTimezoneAbsent) {
		if (s == null || s.length() == 0) {
			return null;
		}
		return DF.getISO8601DateTime(s, isTimezoneAbsent);
	}

	/**
	 * Converts an ISO8601-formatted string to a {@link LocalDateTime} in UTC timezone.
	 */
	public static LocalDateTime toISO8601DateTimeUTC(String s, boolean isTimezoneAbsent) {
		if (s == null || s.length() == 0) {
			return null;
		}
		return DF.getISO8601DateTimeUTC(s, isTimezoneAbsent);
	}

	/**
	 * Converts an ISO8601-formatted string to a {@link LocalDate}.
	 */
	public static LocalDate toISO8601Date(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		return DF.getISO8601Date(s);
	}

	/**
	 * Converts an ISO8601-formatted string to a {@link LocalTime}.
	 */
	public static LocalTime toISO8601Time(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		return DF.getISO8601Time(s);
	}

	/**
	 * Converts an ISO8601-formatted string to a {@link LocalDate} in client's timezone.
	 */
	public static LocalDate toClientLocalDate(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		return DF.toClientLocalDate(s);
	}

	/**
	 * Converts an ISO8601-formatted string to a {@link LocalTime} in client's timezone.
	 */
	public static LocalTime toClientLocalTime(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		return DF.toClientLocalTime(s);
	}

	/**
	 * Converts a {@link LocalDate} to a string in client's timezone.
	 */
	public static String toClientLocalDateString(LocalDate d) {
		if (d == null) {
			return null;
		}
		return DF.toClientLocalDateString(d);
	}

	/**
	 * Converts a {@link LocalTime} to a string in client's timezone.
	 */
	public static String toClientLocalTimeString(LocalTime t) {
		if (t == null) {
			return null;
		}
		return DF.toClientLocalTimeString(t);
	}

	/**
	 * Converts a UTC duration string into client's local minutes.
	 */
	public static int toClientLocalDuration(String utcHHmmss) {
		// An absent duration yields 0 minutes, the same result as a real zero duration.
		if (utcHHmmss == null || utcHHmmss.length() == 0) {
			return 0;
		}
		return DF.toClientLocalDuration(utcHHmmss);
	}

	/**
	 * Converts a UTC day duration string into client's local days.
	 */
	public static float toClientLocalDayDuration(String utcDay) {
		if (utcDay == null || utcDay.length() == 0) {
			return 0.0f;
		}
		return DF.toClientLocalDayDuration(utcDay);
	}

	/**
	 * Converts a system duration string into client's local minutes.
	 */
	public static int toLocalDuration(String sysHHmmss) {
		if (sysHHmmss == null || sysHHmmss.length() == 0) {
			return 0;
		}
		return DF.toLocalDuration(sysHHmmss);
	}

	/**
	 * Converts a system day duration string into client's local days.
	 */
	public static float toLocalDayDuration(String sysDay) {
		if (sysDay == null || sysDay.length() == 0) {
			return 0.0f;
		}
		return DF.toLocalDayDuration(sysDay);
	}

	/**
	 * Converts a {@link DateTime} to a string for the server.
	 */
	public static String toISO8601String(DateTime d, boolean excludeOnMidnight) {
		if (d == null) {
			return null;
		}
		return DF.toISO8601String(d, excludeOnMidnight);
	}

	/**
	 * Converts a {@link LocalDate} to a string for the server.
	 */
	public static String toISO8601String(final LocalDate d) {
		if (d == null) {
			return null;
		}
		return DF.toISO8601String(d);
	}

	/**
	 * Converts a {@link LocalTime} to a string for the server.
	 */
	public static String toISO8601String(LocalTime t) {
		if (t == null) {
			return null;
		}
		return DF.toISO8601String(t);
	}

	/**
	 * Converts a {@link LocalDateTime} to a string for the server.
	 */
	public static String toISO8601String(LocalDateTime d, boolean excludeOnMidnight) {
		if (d == null) {
			return null;
		}
		return DF.toISO8601String(d, excludeOnMidnight);
	}


	/**
	 * Converts a {@link LocalDate} to a short numeric date in the client's 
	 * time zone and the client's locale.
	 */
	public static String toClientShortNumericDateString(LocalDate d, boolean useShortYear) {
		if (d == null) {
			return null;
		}
		// The null check comes first because toMillis would turn a null date into 0, the epoch.
		return DF.toClientShortNumericDateString(toMillis(d), useShortYear);
	}

	/**
	 * Converts milliseconds to a short numeric date in the client's 
	 * time zone and the client's locale.
	 */
	public static String toClientShortNumericDateString(long millis, boolean useShortYear) {
		return DF.toClientShortNumericDateString(millis, useShortYear);
	}

	/**
	 * Formats milliseconds as a numeric month and day without the year.
	 */
	public static String toClientMonthAndDayNumbers(Context ctx, long millis) {
		return DateUtils.formatDateTime(ctx, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_ALL);
	}

	/**
	 * Converts a {@link LocalDate} to milliseconds as of Jan 1st, 1970.
	 */
	public static long toMillis(LocalDate d) {
		// Null maps to 0 so that toLocalTime and toLocalDate, which read 0 back as null, keep a
		// null through a round trip.
		if(d == null) {
			return 0;
		}
		// Uses the default time zone's start of day, so the same date gives different millis on
		// devices in different zones.
		return d.toDateTimeAtStartOfDay().getMillis();
	}
	
	/**
	 * Converts a {@link LocalTime} to milliseconds as of Jan 1st, 1970.
	 */
	public static long toMillis(LocalTime t) {
		if(t == null) {
			return 0;
		}
		// Combines the time with today's date in the default zone, so the result depends on the
		// day it is called.
		return t.toDateTimeToday().getMillis();
	}

	/**
	 * Converts a {@link LocalDateTime} to milliseconds as of Jan 1st, 1970.
	 */
	public static long toMillis(LocalDateTime ldt) {
		if(ldt == null) {
			return 0;
		}
		return ldt.toDateTime().getMillis();
	}

	/**
	 * Converts milliseconds past Jan 1st, 1970 to a {@link LocalTime}.
	 */
	public static LocalTime toLocalTime(long time) {
		//Special case, 0 considered null
		if(time == 0) {
			return null;
		}
		// An instant exactly at the epoch also comes back as null. Any other time is taken in the
		// default zone.
		return new LocalTime(time);
	}
	
	/**
	 * Converts milliseconds past Jan 1st, 1970 to a {@link LocalDate}.
	 */
	public static LocalDate toLocalDate(long milliseconds) {
		//Special case, 0 considered null
		if(milliseconds == 0) {
			return null;
		}
		return new LocalDate(milliseconds);
	}

	public static boolean asBoolean(final String s, final boolean defValue) {
		try {
			// Only "true" or "false", in any case, are parsed; null or any other text gives
			// the supplied default.
			if (s == null || !("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s))) {
				return defValue;
			}
			return Boolean.parseBoolean(s);
		}
		catch (Exception e) {
			return defValue;
		}
	}

	public static int asInt(final String s, final int defValue) {
		return DF.asInt(s, defValue);
	}

	public static long asLong(final String s, final long defValue) {
		return DF.asLong(s, defValue);
	}

	public static float asFloat(String s, float defValue) {
		return DF.asFloat(s, defValue);
	}

	public static Double asDouble(String s, Double defValue) {
		return DF.asDouble(s, defValue);
	}

	/**
	 * Converts a duration in minutes to a human readable string.   Returns a 
	 * string like "8:30h" that represents the passed minutes in the client's
	 * locale.
	 */
	public static String asClientDuration(final Context ctx,
	                                      final int minutes,
	                                      final DurationDisplay durationFormat) {
		return asClientDuration(ctx, minutes, durationFormat, true);
	}

	/**
	 * Converts a duration in minutes to a human readable string.   Returns a
	 * string like "8:30h" that represents the passed minutes in the client's
	 * locale.
	 */
	public static String asClientDuration(final Context ctx,
	                                      final int minutes,
	                                      final DurationDisplay durationFormat,
	                                      final boolean addHourSuffix) {
		if (DurationDisplay.HOURS_MINUTES.equals(durationFormat)) {
			int hours = minutes / 60;
			// Java's % keeps the sign of the dividend, so the minutes are made positive and the
			// sign is carried by hours. Example: -90 gives hours -1 and mins 30.
			int mins = Math.abs(minutes % 60); 
			StringBuffer sb = new StringBuffer();
			// Between -59 and -1 minutes the truncated hours are 0 and carry no sign, so it is
			// added here. Example: -30 gives hours 0, mins 30 and a leading '-'.
			if (hours == 0 && minutes < 0) {
				sb.append('-');
			}
			// Whole hours use the shorter template. Example: 480 uses duration_template_h with 8,
			// and 510 uses duration_template_hm with 8 and 30.
			if (mins > 0) {
				sb.append(ctx.getString(R.string.duration_template_hm, hours, mins));
			}
			else {
				sb.append(ctx.getString(R.string.duration_template_h, hours)); 
			}
			if(addHourSuffix) {
			    sb.append(DF.hoursDurationPostfix);
            }
			return sb.toString();
		}
		else {
			// Decimal hours. Example: 510 minutes become 8.5 before the template is applied, and
			// trailing zeros of the formatted number are then stripped.
			String hoursOnly = ctx.getString(R.string.duration_template_hh, minutes / 60.0);
			hoursOnly = removeRightPadding(hoursOnly);
            return addHourSuffix ? hoursOnly + DF.hoursDurationPostfix : hoursOnly;
		}
	}

	/**
	 * Converts a dayDuration in days to a hh:mm format or days as per user settings.  Returns a
	 * string like "6:30h" that represents the passed days in the client's
	 * locale.
	 */
	public static String asClientString(final Context ctx,
	                                    final SchedulePaycodeItem scheduledPayCode,
	                                    final DurationDisplay durationFormat) {
		if (scheduledPayCode == null || scheduledPayCode.unit == null || scheduledPayCode.amount == null)
			return null;

		// Throws NumberFormatException when unit is not an integer. Parsing the amount below does
		// the same for non-numeric text.
		int unit = Integer.parseInt(scheduledPayCode.unit);
		String amount = scheduledPayCode.amount;

		// unit codes: -1 hours, -2 days, -3 currency
		if (unit == Paycode.UNIT_TIME) {
			// The parsed amount is truncated toward zero to whole minutes, so "90.9" shows as 90
			// minutes.
			return asClientDuration(ctx, Double.valueOf(Double.parseDouble(amount)).intValue(), durationFormat);
		}
		else if (unit == Paycode.UNIT_DAY) {
			Double days = Double.parseDouble(amount);

			if (DurationDisplay.HOURS_MINUTES.equals(durationFormat)) {
				return dayToHoursMinutesDisplay(ctx, days);
			}
			String dayText = ctx.getString(R.string.day_template, days);
			double diff = Math.abs(days - days.intValue());
			// Only whole days drop their trailing zeros. A fractional day keeps the template's
			// precision.
			if (!(diff > 0)) {
				dayText = removeRightPadding(dayText);
			}
			StringBuilder sb = new StringBuilder(dayText);
			sb.append(DF.daysDurationPostfix);
			return sb.toString();
		}
		else if (unit == Paycode.UNIT_MONEY) {
			// The currency symbol argument is empty, so no symbol is shown.
			return ctx.getString(R.string.money_template_prefix, "", Double.parseDouble(amount));
		}
		else {
			// Unknown unit codes pass the amount through unformatted.
			return (amount);
		}
	}

	/**
	 * Converts a dayDuration in days to a hh:mm format or days as per user settings.  Returns a
	 * string like "6:30h" that represents the passed days in the client's
	 * locale.
	 */
	public static String asClientString(final Context ctx, PayCodeTotal<?> groupTotal, final boolean attestation, DurationDisplay durationFormat) {
		return asClientString(ctx, groupTotal, null, attestation, durationFormat);
	}

	/**
	 * Converts a dayDuration in days to a hh:mm format or days as per user settings.  Returns a
	 * string like "6:30h" that represents the passed days in the client's
	 * locale.
	 */
	public static String asClientString(final Context ctx, PayCodeTotal<?> groupTotal, DurationDisplay durationFormat) {
		return asClientString(ctx, groupTotal, null, durationFormat);
	}

	/**
	 * Converts a dayDuration in days to a hh:mm format or days as per user settings.  Returns a
	 * string like "6:30h" that represents the passed days in the client's
	 * locale.
	 */
	public static String asClientString(final Context ctx,
	                                    PayCodeTotal<?> groupTotal,
	                                    final CurrencyFormat currencyPreference,
	                                    DurationDisplay durationFormat) {
		return asClientString(ctx, groupTotal, currencyPreference, false, durationFormat);
	}

	/**
	 *	Converts a dayDuration in days to a hh:mm format or days as per user settings.  Returns a
	 *	string like "6:30h" that represents the passed days in the client's
	 *	locale.
	 */
	public static String asClientString(final Context ctx, PayCodeTotal<?> groupTotal, final CurrencyFormat currencyPreference,
			                            final boolean attestation,
			                            DurationDisplay durationFormat) {
		if (groupTotal == null ) {
			return null;
		}

		Number value = groupTotal.getValue();
		if (value == null ) {
			return null;
		}

		if (groupTotal instanceof PayCodeTotal.Hours) {
			// intValue truncates a fractional minute value toward zero.
			return asClientDuration(ctx, value.intValue(), durationFormat); 
		}
		else if (groupTotal instanceof PayCodeTotal.Days) {
			Double days = value.doubleValue(); 

			int intDays = days.intValue();
			String dayText = ctx.getString(R.string.day_template, days);
			double diff = Math.abs(days - intDays);
			// For attestation any fraction counts as a half day. Example: 1.25 and 1.5 both give
			// half_day, and 2.0 gives full_day.
			if (attestation) {
				return ctx.getString( (diff > 0) ? R.string.half_day : R.string.full_day);
			}
			else { 
				if (DurationDisplay.HOURS_MINUTES.equals(durationFormat)) {
					return dayToHoursMinutesDisplay(ctx, days);
				}
				if (!(diff > 0)) {
					dayText = removeRightPadding(dayText);
				}
				StringBuilder sb = new StringBuilder(dayText);
				sb.append(DF.daysDurationPostfix);
				return sb.toString();
			}
		}
		else if (groupTotal instanceof PayCodeTotal.Money) {
			if (currencyPreference == null)
				// No currency symbol without a currency preference.
				return ctx.getString(R.string.money_template_prefix, "",  value.doubleValue());
			else
				return TimecardUtils.formatCurrency(Double.toString(value.doubleValue()), currencyPreference);
		}

		return value.toString();    //if the Total object is not correct.
	}

	/**
	 * Example: 1.5 days gives intDays 1, diff 0.5 and totalMin 720, so 1 day, 12 hours and 0
	 * minutes. For -1.5 the parts are taken as absolute values and the sign is written once in
	 * front.
	 */
	private static String dayToHoursMinutesDisplay(final Context ctx, Double days) {
		// The fractional part of the day is converted using 24 hours per day.
		int intDays = days.intValue();
		String dayText = ctx.getString(R.string.day_template, days);
		double diff = days.doubleValue() - intDays;

		// Rounded to the nearest minute so that thirds of a day come out even: 0.3333 days is
		// 479.95 minutes, rounded to 480, which is 8 hours.
		int totalMin = (int) Math.round(Math.abs(diff) * 24 * 60);
		int dayCarry = totalMin / (24 * 60);
		totalMin = totalMin % (24 * 60);
		int hrs = totalMin / 60;
		int min = Math.abs(totalMin % 60);

		StringBuffer durationText = new StringBuffer();
		if (days < 0) {
			durationText.append('-');
		}
		durationText.append(ctx.getString(R.string.duration_template_dhm, Math.abs(intDays) + dayCarry, hrs, min)).append(DF.daysDurationPostfix);
		return durationText.toString();
	}

	public static String toClientShortTime(final Context ctx, final LocalTime t) {
		if (t == null)
			return null;

		return toClientShortTime(ctx, toMillis(t));
	}
	
	public static String toClientShortTime(final Context ctx, final long time) {
		// Example: a formatted "9:00 AM" is returned as "9:00AM".
		String res = android.text.format.DateUtils.formatDateTime(ctx, time, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_ABBREV_TIME);
		// remove all whitespace from the formatted time
		return res.replaceAll("\\s", "");
	}

	public static String toClientShortTimeRange(final Context ctx, final long timeFrom, final long timeTo) {
		return android.text.format.DateUtils.formatDateRange(ctx, timeFrom, timeTo, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_ABBREV_ALL);
	}

	public static String toClientShortTimeRangeWithoutDates(final Context ctx, final org.joda.time.LocalDateTime timeFrom, final org.joda.time.LocalDateTime timeTo) {
		return ctx.getString(R.string.date_range_format, toClientShortTime(ctx, toMillis(timeFrom)), toClientShortTime(ctx, toMillis(timeTo)));
	}


	public static String toClientShortTimeRangeWithoutDates(final Context ctx, final long timeFrom, final long timeTo) {
		return ctx.getString(R.string.date_range_format, toClientShortTime(ctx, timeFrom), toClientShortTime(ctx, timeTo));
	}

	public static String toClientShortDateUsingNames(final Context ctx, final long date) {
		return DateUtils.formatDateTime(ctx, date, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	public static String toClientShortDateAndYearUsingNames(final Context ctx, final long date) {
		return DateUtils.formatDateTime(ctx, date, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	public static String toClientShortDateUsingNumbers(final Context ctx, final LocalDate date, boolean yearShort) {
		if(date == null) {
			return null;
		}
		return toClientShortDateUsingNumbers(ctx, date.toDateTimeAtStartOfDay().getMillis(), yearShort);
	}

	/**
	 * Converts milliseconds to a short numeric date in the client's 
	 * time zone and the client's locale.
	 */					
	public static String toClientShortDateUsingNumbers(final Context ctx, final long date, boolean yearShort) {
		return toClientShortNumericDateString(date, yearShort);
	}
	
	public static String toClientDateWeekDayAndNumeric(final Context ctx, final long date) {
		return DateUtils.formatDateTime(ctx, date, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	
	public static String toClientShortDateRange(final Context ctx, final LocalDate startDate, final LocalDate endDate) {
		if (startDate == null || endDate == null) {
			return null;
		}
		// Both ends use the same time of day, so equal dates give equal millis and take the
		// single-date branch.
		long startTime = startDate.toDateTime(NOON).getMillis();
		long endTime = endDate.toDateTime(NOON).getMillis();

		if (startTime == endTime) {
			return DateUtils.formatDateTime(ctx, startTime, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		} else {
			return android.text.format.DateUtils.formatDateRange(ctx, startTime, endTime,
																 DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		}
	}

	/**
	 * Strips trailing '0' characters and, when a non-digit separator precedes them, the separator
	 * too. Examples: "8.50" becomes "8.5" and "8,00" becomes "8". Expects formatted text with
	 * fractional digits after a separator, since zeros are counted from the right end regardless
	 * of where the separator is.
	 */
	private static String removeRightPadding(String hrs) {
		boolean hasDrop = false;
		char zero = Character.forDigit(0, 10);
		int dropFrom = -1;
		for (int i = hrs.length() - 1; i >= 0; i--) {
			char c = hrs.charAt(i);
			if (c == zero) {
				dropFrom = i;
			} else {
				// stop at the first character that is not a trailing zero
				break;
			}
		}

		if (dropFrom >= 0) {
			hasDrop = true;
		}

		if (hasDrop) {
			// Any non-digit counts as the separator, so locales using either "." or "," are
			// handled.
			if (Character.isDigit(hrs.charAt(dropFrom - 1))) {
				//keep the digits before the trailing zeros
				hrs = hrs.substring(0, dropFrom);
			} else {
				hrs = hrs.substring(0, dropFrom - 1);
				//the decimal separator before the zeros is dropped as well
			}
		}
		return hrs;
	}

	/**
	 * Converts milliseconds past Jan 1st, 1970 to short numeric date format.
	 *
	 */
	public static String toSystemDateFormate(final Context ctx, long time) {
		java.util.Date myDate = new java.util.Date(time);
		// Follows the device's date format setting for the given context.
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ctx);
		return dateFormat.format(myDate);
	}


	/**
	 * Converts decimal geo location information to Degrees Minutes Seconds.
	 *
	 */
	public static String decimalToDMS(double coord) {
		StringBuffer sbDeg = new StringBuffer();
		// % on a double keeps the sign, so the fraction is negative for negative input and is
		// flipped below.
		double mod = coord % 1;
		int intPart = (int)coord;

		if (coord < 0) {
			mod *= -1;
			// the integer part carries no sign between -1 and 0
			if (intPart == 0)
				sbDeg.append('-');
		}
		else
			sbDeg.append('+');

		// A default context must have been set, since the degree symbol is a string resource.
		sbDeg.append(intPart).append(getDefaultContext().getString(R.string.map_location_degree_symbol)).append(" ");
		mod = mod * 60.0;
		intPart = (int)mod;
		sbDeg.append(intPart).append("' ");

		mod = mod % 1;
		mod = mod * 60.0;
		String modText = "00";
		try {
			// If formatting fails, the seconds fall back to "00".
			modText = String.format(Locale.getDefault(), "%.2f", mod);
		} catch (Exception e) {
			AppLog.error("KronosMobile", "Formatting exception in geo coordinates.");
		}
		sbDeg.append(modText).append("\"");
		return sbDeg.toString();
	}

	/**
	 * Cached for the process. Call clearTimeSeparator when the default locale changes, or the old
	 * separator keeps being returned.
	 */
	private static String timeSeparator;

	/**
	 * Clears the locally cached time separator so that it is determined again.
	 */
	public static void clearTimeSeparator() {
		timeSeparator = null;
	}

	/**
	 * Determine and return the separator symbol used in the time display, typically ":".
	 */
	public static String getTimeSeparator() {

		if (timeSeparator != null) {
			return timeSeparator;
		}

		Locale defLocale = Locale.getDefault();
		java.text.DateFormat daf = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, defLocale);
		DateFormatSymbols dfs = new DateFormatSymbols(defLocale);

		// Any time works, since only the separator is needed. The epoch is formatted in the
		// default time zone.
		String localizedTime = daf.format(new Date(0L));
		timeSeparator = getTimeSeparator(localizedTime, dfs.getAmPmStrings());
		return timeSeparator;
	}

	/**
	 * @param timeWithAmPm - the time string to parse
	 * @param amPmString - the am/pm strings used in formatting
	 *
	 * @return - returns the first non-digit character
	 */
	public static String getTimeSeparator(String timeWithAmPm, String[] amPmString) {
		// Example: "12:00 AM" with {"AM", "PM"} becomes "12:00", giving ":". Empty text, or text
		// left with only digits after trimming, also gives ":".
		String s = timeWithAmPm;
		// remove all am/pm strings from the time string
		for (int i = 0; i < amPmString.length; i++) {
			s = s.replace(amPmString[i], "");
		}
		// first character that isn't a digit is the time separator, defaults to ":"
		s = s.trim();
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return s.substring(i, i+1);
			}
		}
		return ":";
	}

	/**
	 * Allows the DF object instance to be reset (so that its
	 * initialization can be re-attempted in the event of a change).
	 */
	public static void reset() {
		DF = new DateTimeFormatting();
	}

	/**
	 * Return the date separator symbol (for instance, "/", "-").
	 *
	 */
	public static String getDateSeparatorSymbol() {
		return DF.getDATE_FIELD_SEPARATOR();
	}
}
