/*
 * Formats and parses dates, times, durations, pay amounts and coordinates for display, all through
 * static methods. Most parse and format methods first turn null or empty input into null or zero.
 * They then delegate to one shared LocaleDateFormatter in converter. The other methods build
 * Android DateUtils flag sets and need a Context. Pay amount and time-off formatting branch on
 * unit type and TimeDisplayMode, using string resources plus the converter's day and duration
 * postfixes. The time separator is worked out from the default locale once and cached until
 * clearLocaleCache.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public abstract class DateTimeFormatHelper
{
	/**
	 * Shared by every delegating method. The static block creates it at class load and resetHelper
	 * replaces it. initHelper must give it the application context before getAppContext, and so
	 * formatGeoCoordinate, can be used.
	 */
	private static LocaleDateFormatter converter;

	private static final String SPACE = " ";
	/**
	 * Dates are turned into instants at noon rather than midnight, so the instant sits well inside
	 * the calendar day being formatted.
	 */
	private static final LocalTime NOON = new LocalTime(12, 0);
	/**
	 * Cached separator, where null means not yet computed. It is filled by computeTimeSeparator
	 * and reset by clearLocaleCache.
	 */
	private static String timeSeparator = null;

	public static String formatDate(LocalDate date)
	{
		if (date == null)
			return null;
		return converter.formatLocalDate(date);
	}

	public static float parseFloatOrZero(String string)
	{
		// Null or empty input returns 0 without reaching the converter. Any other text goes to the
		// converter's duration parser.
		if (string == null || string.length() == 0)
			return 0f;
		return converter.parseTimeDuration(string);
	}

	public static int parseIntOrZero(String string)
	{
		if (string == null || string.length() == 0)
			return 0;
		return converter.parseTimeDurationMinutes(string);
	}

	public static LocalTime parseLocalTime(String string)
	{
		if (string == null || string.length() == 0)
			return null;
		return converter.parseLocalTime(string);
	}

	public static String formatLocalTime(LocalTime time)
	{
		if (time == null)
			return null;
		return converter.formatLocalTime(time);
	}

	/**
	 * Formats date as a numeric date without the year.
	 */
	public static String formatFullDateTime(Context context, long millis)
	{
		int flags = DateUtils.FORMAT_SHOW_DATE;
		flags |= DateUtils.FORMAT_NO_YEAR;
		flags |= DateUtils.FORMAT_NUMERIC_DATE;
		flags |= DateUtils.FORMAT_ABBREV_ALL;
		return DateUtils.formatDateTime(context, millis, flags);
	}

	public static String formatDateTimeMedium(Context context, long millis)
	{
		int flags = DateUtils.FORMAT_SHOW_DATE;
		flags |= DateUtils.FORMAT_SHOW_YEAR;
		flags |= DateUtils.FORMAT_SHOW_WEEKDAY;
		flags |= DateUtils.FORMAT_ABBREV_ALL;
		return DateUtils.formatDateTime(context, millis, flags);
	}

	public static String formatDateOrRange(Context context, LocalDate start, LocalDate end)
	{
		if (start == null || end == null)
			return null;

		// Both dates are taken at noon in the default zone, so equal millis mean the same calendar
		// date and a single date is formatted instead of a range.
		long startMillis = start.toDateTime(NOON).getMillis();
		long endMillis = end.toDateTime(NOON).getMillis();
		if (startMillis == endMillis)
		{
			return DateUtils.formatDateTime(context, startMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
							| DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL);
		}
		return DateUtils.formatDateRange(context, startMillis, endMillis,
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
	}

	public static String formatDateAndTime(Context context, long date)
	{
		int flags = DateUtils.FORMAT_SHOW_DATE;
		flags |= DateUtils.FORMAT_NO_YEAR;
		flags |= DateUtils.FORMAT_SHOW_WEEKDAY;
		flags |= DateUtils.FORMAT_ABBREV_ALL;
		return DateUtils.formatDateTime(context, date, flags);
	}

	public static String formatTimestamp(Context context, long date, boolean includeDate)
	{
		return formatMillis(date, includeDate);
	}

	public static String formatStartOfDay(Context context, LocalDate date, boolean includeDate)
	{
		if (date == null)
		{
			return null;
		}
		// Midnight at the start of the given day, in the default zone, is what gets formatted.
		return formatMillis(date.toDateTimeAtStartOfDay().getMillis(), includeDate);
	}

	public static String formatMillis(long date, boolean includeDate)
	{
		return converter.formatDateMillis(date, includeDate);
	}

	public static String formatLocalDate(LocalDate date, boolean compact)
	{
		if (date == null)
			return null;
		return converter.formatDateMillis(startOfDayMillis(date), compact);
	}

	/**
	 * Formats a millis as a time without whitespace.
	 */
	public static String formatMillisCompact(Context context, long utcTime)
	{
		int flags = DateUtils.FORMAT_SHOW_TIME;
		flags |= DateUtils.FORMAT_NO_YEAR;
		flags |= DateUtils.FORMAT_ABBREV_TIME;
		flags |= DateUtils.FORMAT_NO_NOON;
		flags |= DateUtils.FORMAT_NO_MIDNIGHT;

		String actualTime = DateUtils.formatDateTime(context, utcTime, flags);
		// removes white space, so "Mon, 8:00 am" becomes "Mon,8:00am".
		return actualTime.replaceAll("\\s", "");
	}

	public static String formatLocalTimeCompact(final Context context, final LocalTime localTime)
	{
		if (localTime == null)
		{
			return null;
		}
		// The time is placed on today's date in the device zone. The flags show only the time, so
		// the date chosen does not appear in the result.
		return formatMillisCompact(context, todayMillisOf(localTime));
	}
	
	
	public static String formatMillisRange(Context context, long startMillis, long endMillis)
	{
		int flags = DateUtils.FORMAT_SHOW_TIME;
		flags |= DateUtils.FORMAT_NO_YEAR;
		flags |= DateUtils.FORMAT_ABBREV_TIME;
		flags |= DateUtils.FORMAT_NO_NOON;
		flags |= DateUtils.FORMAT_NO_MIDNIGHT;
		flags |= DateUtils.FORMAT_ABBREV_ALL;

		return DateUtils.formatDateRange(context, startMillis, endMillis, flags);
	}


	public static String formatCompactRange(Context context, long startMillis, long endMillis)
	{
		// Each endpoint is compacted on its own, then both are joined by the date_range_format
		// resource with the start as the first argument.
		return context.getString(R.string.date_range_format, formatMillisCompact(context, startMillis), 
				formatMillisCompact(context, endMillis));
	}


	public static String formatLocalDateTimeRange(Context context, LocalDateTime start, LocalDateTime end)
	{
		// A null start or end becomes 0 via toMillis and is formatted as that instant rather than
		// left out.
		return context.getString(R.string.date_range_format, formatMillisCompact(context, toMillis(start)), 
				formatMillisCompact(context, toMillis(end)));
	}
	
	
	public static LocalDate parseLocalDate(String string)
	{
		if (string == null || string.length() == 0)
			return null;
		return converter.parseLocalDate(string);
	}

	public static DateTime parseDateTime(String string, boolean compact)
	{
		if (string == null || string.length() == 0)
			return null;
		return converter.parseDateTimeInZone(string, compact);
	}

	public static LocalDateTime parseLocalDateTime(String string, boolean compact)
	{
		if (string == null || string.length() == 0)
			return null;
		return converter.parseLocalDateTime(string, compact);
	}

	public static String formatDateTime(DateTime dateTime, boolean compact)
	{
		if (dateTime == null)
			return null;
		return converter.formatIsoDateTime(dateTime, compact);
	}

	public static String formatDateIso(LocalDate date)
	{
		if (date == null)
			return null;
		return converter.formatIsoDate(date);
	}

	public static String formatLocalDateTime(LocalDateTime dateTime, boolean compact)
	{
		if (dateTime == null)
			return null;
		return converter.formatIsoLocalDateTime(dateTime, compact);
	}

	public static String formatTimeIso(LocalTime time)
	{
		if (time == null)
			return null;
		return converter.formatIsoTime(time);
	}

	public static LocalTime parseTime(String string)
	{
		if (string == null || string.length() == 0)
			return null;
		return converter.parseIsoTime(string);
	}

	public static boolean parseBooleanOr(String value, boolean defaultValue)
	{
		return Formatting.asBoolean(value, defaultValue);
	}

	public static LocalDate localDateFromMillis(long millis)
	{
		// Zero is treated as "no date", so the epoch instant itself cannot be turned into a
		// LocalDate here.
		if (millis == 0)
			return null;
		return new LocalDate(millis);
	}

	public static String formatDuration(Context context, int minutes, TimeDisplayMode mode)
	{
		return formatDurationMinutes(context, minutes, mode, true);
	}

	public static float parseDecimal(String duration)
	{
		if (duration == null || duration.length() == 0)
			return 0f;
		return converter.parseDayDurationColon(duration);
	}

	/**
	 * Formats a duration in minutes as hours:minutes or as a decimal hour value.
	 */
	public static String formatDurationMinutes(Context context, int minutes, TimeDisplayMode mode, boolean isCompact)
	{
		// Java division truncates toward zero, so for -30 minutes hours is 0 and the sign would be
		// lost. The check below then prepends '-'. For -90, hours is -1 and carries the sign
		// itself, with min 30.
		if (TimeDisplayMode.HOURS_MINUTES.equals(mode))
		{
			int hours = (minutes / 60);
			int min = Math.abs(minutes % 60);

			StringBuffer result = new StringBuffer();
			if (hours == 0 && minutes < 0)
			{
				result.append('-');
			}

			// A whole number of hours, such as 120 minutes giving 2, uses the hours-only template.
			if (min > 0)
			{
				result.append(context.getString(R.string.duration_template_hm, hours, min));
			}
			else
			{
				result.append(context.getString(R.string.duration_template_h, hours));
			}

			if (isCompact)
			{
				// The duration postfix is added only in compact form.
				result.append(converter.durationPostfix);
			}

			return result.toString();
		}
		else
		{
			// The value is decimal hours: 90 minutes becomes 1.5. Trailing zeros left by the
			// template are then trimmed, so "2.00" becomes "2".
			double hours = (double) minutes / 60.0;
			String strHours = context.getString(R.string.duration_template_hh, hours);
			strHours = trimTrailingZeros(strHours);
			return isCompact ? (strHours + converter.durationPostfix) : strHours;
		}

	}

	public static int parseIntValue(String string)
	{
		if (string == null || string.length() == 0)
			return 0;
		return converter.parseDurationColon(string);
	}

	/**
	 * Formats a <code>PayAmount</code> and returns its string representation, using the given currency format for money
	 * amounts.
	 */
	public static String formatQuantity(Context context, PayAmount<?> amount, CurrencyFormat format, TimeDisplayMode timeMode)
	{
		return formatAmount(context, amount, format, false, timeMode);
	}

	/**
	 * The reverse of localTimeFromMillis: the time today, in the device's time zone, as milliseconds.
	 */
	public static long millisFromLocalTime(LocalTime time)
	{
		// A null time throws NullPointerException here, whereas todayMillisOf returns 0 for null.
		return time.toDateTimeToday().getMillis();
	}

	/**
	 * Returns a LocalTime instance for the given milliseconds, or null for zero.
	 */
	public static LocalTime localTimeFromMillis(long millis)
	{
		if (millis == 0)
		{
			return null;
		}
		return new LocalTime(millis);
	}

	/**
	 * Formats a <code>PayAmount</code> and returns its string representation. Hour amounts are formatted as durations, day
	 * amounts as days (or as half/full day when <code>timeLimit</code> is set), and money amounts with the given format.
	 */
	public static String formatAmount(Context context, PayAmount<?> amount, CurrencyFormat format, boolean timeLimit,
					TimeDisplayMode timeMode)
	{
		if (amount == null)
			return null;
		Number n = amount.getValue();
		if (n == null)
			return null;
		if (amount instanceof PayAmount.HourAmount)
		{
			// The value is read as minutes, and intValue drops any fraction.
			return formatDuration(context, n.intValue(), timeMode);
		}
		if (amount instanceof PayAmount.DayAmount)
		{
			Double amt = n.doubleValue();
			int dayInt = amt.intValue();
			String str = context.getString(R.string.day_template, amt);
			// For 2.5, dayInt is 2 and frac is 0.5. For -1.5, dayInt is -1 and the absolute value
			// keeps frac at 0.5.
			double frac = Math.abs(amt.doubleValue() - dayInt);
			// With timeLimit set, any fractional part shows as a half day and a whole value as a
			// full day, whatever the magnitude. This check comes before the display mode.
			if (timeLimit)
				return context.getString(frac > 0 ? R.string.half_day : R.string.full_day);
			if (TimeDisplayMode.HOURS_MINUTES.equals(timeMode))
				return formatDaysHoursMinutes(context, amt);

			// Whole values lose their zero decimals, so "3.00" becomes "3". Fractional values keep
			// the template output. The day postfix is added in both cases.
			return (frac > 0 ? str : trimTrailingZeros(str)) + converter.dayPostfix;
		}
		if (amount instanceof PayAmount.MoneyAmount)
		{
			// Without a currency format, money uses the prefix template with an empty prefix.
			if (format == null)
			{
				return context.getString(R.string.money_template_prefix, "", n.doubleValue());
			}
			return TimecardUtils.formatCurrency(Double.toString(n.doubleValue()), format);
		}
		// Any other PayAmount subtype falls back to the number's own toString.
		return n.toString();
	}

	public static long startOfDayMillis(final LocalDate date)
	{
		if (date == null)
		{
			// Null maps to 0, the same "absent" value that localDateFromMillis reads back as null.
			return 0L;
		}
		else
		{
			return date.toDateTimeAtStartOfDay().getMillis();
		}
	}

	public static String formatHours(Context context, PayAmount<?> amount, TimeDisplayMode timeMode)
	{
		return formatQuantity(context, amount, null, timeMode);
	}

	public static long toMillis(final LocalDateTime dateTime)
	{
		if (dateTime == null)
		{
			return 0L;
		}
		else
		{
			return dateTime.toDateTime().getMillis();
		}
	}

	public static String formatQuantityPlain(Context context, PayAmount<?> amount, boolean timeLimit, TimeDisplayMode timeMode)
	{
		return formatAmount(context, amount, null, timeLimit, timeMode);
	}

	public static long todayMillisOf(final LocalTime time)
	{
		if (time == null)
		{
			return 0L;
		}
		else
		{
			return time.toDateTimeToday().getMillis();
		}
	}

	public static String formatStoredValue(Context context, TimeOffRequest request, TimeDisplayMode displayMode)
	{
		if (request == null)
		{
			return null;
		}
		String unit = request.unitCode;
		String amount = request.amount;

		if (unit == null || amount == null)
		{
			return null;
		}

		// Integer.parseInt and Double.parseDouble throw NumberFormatException on non-numeric text,
		// and nothing here catches it.
		int unitCode = Integer.parseInt(unit);
		// -1: hours, -2: days, -3: money
		if (unitCode == Paycode.UNIT_TIME)
		{
			Double dub = Double.parseDouble(amount);
			// Time amounts are minutes held as decimal text, cut down to an int: "90.7" becomes
			// 90.
			int intAmount = dub.intValue();

			return formatDuration(context, intAmount, displayMode);
		}
		else if (unitCode == Paycode.UNIT_DAY)
		{
			Double dub = Double.parseDouble(amount);
			if (TimeDisplayMode.HOURS_MINUTES.equals(displayMode))
			{
				return formatDaysHoursMinutes(context, dub);
			}
			else
			{
				String str = context.getString(R.string.day_template, dub);
				double frac = Math.abs(dub - dub.intValue());
				return (frac > 0 ? str : trimTrailingZeros(str)) + converter.dayPostfix;
			}
		}
		else if (unitCode == Paycode.UNIT_MONEY)
		{
			return context.getString(R.string.money_template_prefix, "", Double.parseDouble(amount));
		}
		else
		{
			// An unrecognised unit code returns the stored amount text unchanged.
			return amount;
		}
	}

	public static String formatSystemDate(final Context context, final long millis)
	{
		final Date date = new Date(millis);
		return DateFormat.getDateFormat(context).format(date);
	}

	public static Double parseDoubleOr(String value, Double defaultValue)
	{
		return converter.parseDoubleOrDefault(value, defaultValue);
	}

	public static float parseFloatOr(String value, float defaultValue)
	{
		return converter.parseFloatOrDefault(value, defaultValue);
	}

	public static int parseIntOr(String value, int defaultValue)
	{
		return converter.parseIntOrDefault(value, defaultValue);
	}

	public static long parseLongOr(String value, long defaultValue)
	{
		return converter.parseLongOrDefault(value, defaultValue);
	}

	public static void clearLocaleCache()
	{
		timeSeparator = null;
	}

	/**
	 * Formats a number as "days hours:minutes"
	 * 
	 * @param context
	 * @param days
	 *            Containing the whole days and the fraction of a day.
	 * @return The formatted string representation of the given number.
	 */
	private static String formatDaysHoursMinutes(Context context, Double days)
	{
		// For 1.75 days, wholeDays is 1 and the fraction 0.75 gives round(0.75 × 1440) = 1080
		// minutes, which is 18 h 0 m. For -0.5, wholeDays is 0, so the sign comes from the days <
		// 0 check and the template gets abs(wholeDays).
		int wholeDays = days.intValue();
		double fractional = Math.abs(days.doubleValue() - wholeDays);
		String dayString = context.getString(R.string.day_template, days);

		int totalMinutes = (int) Math.round(fractional * (24. * 60.));
		int hours = totalMinutes / 60;
		int minutes = Math.abs(totalMinutes % 60);

		StringBuffer result = new StringBuffer();
		if (days < 0)
		{
			result.append('-');
		}
		result.append(context.getString(R.string.duration_template_dhm, Math.abs(wholeDays), hours, minutes));

		result.append(converter.dayPostfix);
		return result.toString();
	}

	public static String formatGeoCoordinate(double coordinate)
	{
		StringBuffer bufferedCoordinate = new StringBuffer();
		// Java's % keeps the dividend's sign: -73.5 % 1 is -0.5. That is why the fraction is
		// flipped positive below.
		double coordinateFraction = coordinate % 1;
		if (coordinate < 0)
		{
			coordinateFraction = coordinateFraction * (-1);
			// The integer part carries no sign between -1 and 0
			if ((int) coordinate == 0)
			{
				bufferedCoordinate.append('-');
			}
		}
		else
		{
			bufferedCoordinate.append('+');
		}
		bufferedCoordinate.append((int) coordinate);
		// This depends on initHelper having set the application context.
		bufferedCoordinate.append(getAppContext().getString(R.string.map_location_degree_symbol)).append(" ");
		// The fraction 0.5 becomes 30 whole minutes. The rest of the minute is then turned into
		// seconds, formatted to two decimals in the default locale.
		double minutes = coordinateFraction * 60;
		bufferedCoordinate.append((int) minutes).append("\' ");
		minutes = minutes % 1;

		String seconds = "";
		try
		{
			seconds = String.format(Locale.getDefault(), "%.2f", minutes * 60);
		}
		catch (Exception e)
		{
			AppLog.error("ExampleApp", "Formatting exception in geo coordinates.");
			// If String.format fails, close out the sequence with two zeroes.
			seconds = "00";
		}
		bufferedCoordinate.append(seconds).append("\"");

		return bufferedCoordinate.toString();
	}

	public static String getDateSeparator()
	{
		return converter.getDateSeparator();
	}

	public static Context getAppContext()
	{
		return converter.getAppContext();
	}

	public static String getTimeSeparator()
	{
		if (timeSeparator != null)
		{
			return timeSeparator;
		}
		Locale defaultLocale = Locale.getDefault();
		computeTimeSeparator(defaultLocale);
		// A separator containing a space or only letters is rejected. It is recomputed for a
		// Locale built from the default locale's display-name string, and that second result is
		// kept whatever it is.
		if (timeSeparator.contains(SPACE) || timeSeparator.matches("[a-zA-Z]+"))
		{
			computeTimeSeparator(new Locale(Locale.getDefault().getDisplayName()));
		}
		return timeSeparator;
	}

	public static String extractUnitSuffix(String localized, String[] ampm)
	{
		// Removes every AM/PM marker and trims the result, then returns the first non-digit
		// character. If only digits remain, it returns ":". With "AM" as a marker, "1:00 AM"
		// becomes "1:00", which gives ":".
		String result = localized;
		for (int i = 0; i < ampm.length; ++i)
		{
			result = result.replace(ampm[i], "");
		}
		result = result.trim();
		int index = 0;
		while (index < result.length())
		{
			if (!Character.isDigit(result.charAt(index)))
			{
				return result.substring(index, index + 1);
			}
			index++;
		}
		return ":";
	}

	public static String computeTimeSeparator(Locale locale)
	{
		final java.text.DateFormat timeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale);
		final DateFormatSymbols sym = new DateFormatSymbols(locale);
		// The epoch instant is only a sample. Only the character between the digits is used, not
		// the time shown.
		final String localizedTime = timeFormat.format(new Date(0));
		// timeSeparator holds that single separator, not an AM/PM string.
		timeSeparator = extractUnitSuffix(localizedTime, sym.getAmPmStrings());
		return timeSeparator;
	}

	public static void setTwentyFourHour(final Context context, final boolean value)
	{
		// Either value rebuilds the formatters, so a change of clock mode takes effect.
		converter.initFormatters(context);
	}

	private static String trimTrailingZeros(String str)
	{
		// '0' in radix 10.
		char digit0 = Character.forDigit(0, 10);
		int firstZeroPos = -1;

		// Find right-most zeros
		for (int strPos = str.length() - 1; strPos >= 0; strPos--)
		{
			if (str.charAt(strPos) != digit0)
			{
				break;
			}
			firstZeroPos = strPos;
		}

		if (firstZeroPos < 0)
		{
			// No zeros at all
			return str;
		}

		// "8.50" has its zeros after a digit, so it becomes "8.5". "8.00" has them after the
		// separator, so the separator goes too and it becomes "8".
		if (Character.isDigit(str.charAt(firstZeroPos - 1)))
		{
			return str.substring(0, firstZeroPos);
		}
		else
		{
			// Something like 8.00 -- get rid of decimal
			return str.substring(0, firstZeroPos - 1);
		}
	}

	public static void resetHelper()
	{
		// The new instance has not had setAppContext called by this class, so initHelper must run
		// again before getAppContext is relied on.
		DateTimeFormatHelper.converter = new LocaleDateFormatter();
	}

	public static void initHelper(Context context)
	{
		DateTimeFormatHelper.converter.setAppContext(context);
	}

	public static String formatDateTimeShort(Context context, long date)
	{
		int flags = DateUtils.FORMAT_SHOW_DATE;
		flags |= DateUtils.FORMAT_SHOW_YEAR;
		flags |= DateUtils.FORMAT_SHOW_WEEKDAY;
		flags |= DateUtils.FORMAT_NUMERIC_DATE;
		flags |= DateUtils.FORMAT_ABBREV_ALL;
		return DateUtils.formatDateTime(context, date, flags);
	}

	public static LocalDate parseDateIso(String string)
	{
		if (string == null || string.length() == 0)
			return null;
		return converter.parseIsoDate(string);
	}

	static
	{
		// Creating the converter at class load lets the delegating methods work before resetHelper
		// or initHelper is ever called.
		DateTimeFormatHelper.converter = new LocaleDateFormatter();
	}
}
