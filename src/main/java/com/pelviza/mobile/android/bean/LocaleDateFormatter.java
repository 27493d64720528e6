/*
 * Converts between strings and Joda-Time dates, times and durations, and plain numbers. It uses
 * fixed ISO-8601 formats, fixed-separator decimal formats and patterns read from the device's date
 * and time settings. Every formatter field is built in one pass by initFormatters, reached on
 * first use through ensureInitialized and initIfNeeded. That path passes no Context, so the static
 * appContext must be set first. The parse and format methods are synchronized on the instance
 * because the cached DecimalFormat and NumberFormat objects are not thread-safe. The colon-based
 * and locale-based duration parsers share two private helpers, which take the separator and number
 * format to use.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.text.format.DateFormat;

import com.pelviza.mobile.android.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class LocaleDateFormatter {

    /**
     * Shared by all instances. initFormatters falls back to it whenever it gets a null Context,
     * and every lazy initialization passes null, so setAppContext must run before the first parse
     * or format.
     */
    public static Context appContext;

    /**
     * Bound at initialization to the default zone as it stood then, so printing converts a value
     * to that zone and parsing yields values in it.
     */
    private DateTimeFormatter isoDateTimeNoMillis;
    private DateTimeFormatter isoDateTime;
    private DateTimeFormatter isoDate;
    private DateTimeFormatter isoTime;

    /**
     * Both use the pattern "#.######"; decimalFormat has '.' as its decimal separator and
     * commaDecimalFormat has ','. The float and double parsers pick one by whether the input
     * contains a comma.
     */
    private DecimalFormat decimalFormat;
    private DecimalFormat commaDecimalFormat;


    private DateTimeFormatter fullDateFormatter;
    /**
     * Holds only day and month, in the order the device date pattern uses, joined by
     * dateSeparator.
     */
    private DateTimeFormatter shortDateFormatter;
    private DateTimeFormatter localDateFormatter;
    private DateTimeFormatter localTimeFormatter;

    /**
     * Default-locale number format, used only by the locale-dependent time duration parsers.
     */
    private NumberFormat numberFormat;

    String durationPostfix;
    String dayPostfix;

    private final char decimalPoint = '.';
    private final char thousandsSeparator = ',';

    private final String durationSeparator = ":";

    private String dateSeparator;
    private String timeSeparator;


    public LocaleDateFormatter() {
        dayChar = 'd';
        monthChar = 'M';
    }

    private void ensureInitialized() {
        initIfNeeded(null);
    }


    /**
     * Reads the zone offset at the end of an ISO string. Any 'Z' in either case gives UTC;
     * otherwise the text from the last '+' (or, failing that, the last '-') goes to
     * DateTimeZone.forID. Example: "2014-03-05T10:00:00+01:00" yields "+01:00".
     */
    private DateTimeZone parseZone(String dateTime) {
        String tmp = dateTime.toUpperCase(Locale.getDefault());
        if (tmp.lastIndexOf('Z') >= 0) {
            return DateTimeZone.UTC;
        }

        int i = dateTime.lastIndexOf('+');
        if (i < 0) {
            i = dateTime.lastIndexOf('-');
        }

        String zoneStr = dateTime.substring(i);

        return DateTimeZone.forID(zoneStr);
    }

    // Tries the requested ISO format first and falls back to the other one.
    private synchronized DateTime parseIsoDateTime(String dateTime, boolean millis) {
        ensureInitialized();
        DateTimeFormatter df = null;
        if (millis) {
            df = isoDateTime;
        } else {
            df = isoDateTimeNoMillis;
        }

        try {
            return df.parseDateTime(dateTime);
        } catch (RuntimeException e) {
            try {
                if (millis) {
                    df = isoDateTimeNoMillis;
                } else {
                    df = isoDateTime;
                }
                return df.parseDateTime(dateTime);

            } catch (RuntimeException ignored) {
            }
            // Both formats failed, so the exception from the requested format is rethrown and the
            // fallback's error is dropped.
            throw e;
        }
    }


    /**
     * Returns a duration in days. Without the separator, the whole string is one decimal day
     * count. With it, the string must be day, hour and minute joined by the separator, with hours
     * 0 to 23 and minutes 0 to 59, and each part must be consumed completely. A ParseException is
     * wrapped in RuntimeException, and its offset counts from the start of the whole string.
     */
    private synchronized float parseDayDuration(String dateString, String postfix, NumberFormat format) {
        try {
            int d = dateString.indexOf(postfix);
            if (d < 0) {
                ParsePosition pp = new ParsePosition(0);
                // NumberFormat.parse with a ParsePosition returns null when nothing parses, so
                // empty or non-numeric text ends in a NullPointerException here rather than a
                // ParseException.
                float f = format.parse(dateString, pp).floatValue();
                if (pp.getIndex() != dateString.length()) {
                    throw new ParseException("Incorrect day-duration format", pp.getIndex());
                }
                return f;
            }

            int p1 = d;
            // Searched after the first separator. With only one separator p2 is -1, and the
            // substring calls throw StringIndexOutOfBoundsException.
            int p2 = dateString.indexOf(postfix, d + 1);

            String day = dateString.substring(0, p1);
            String hour = dateString.substring(p1 + postfix.length(), p2);
            d += postfix.length();
            String min = dateString.substring(p2 + postfix.length());
            ParsePosition pp = new ParsePosition(0);
            float fd = format.parse(day, pp).floatValue();
            if (pp.getIndex() != day.length()) {
                throw new ParseException("Incorrect day-duration format", pp.getIndex());
            }
            pp.setIndex(0);
            float fh = format.parse(hour, pp).floatValue();
            if (pp.getIndex() != hour.length() || fh < 0 || fh > 23) {
                throw new ParseException("Incorrect day-duration format", d + pp.getIndex());
            }
            pp.setIndex(0);
            float fm = format.parse(min, pp).floatValue();
            if (pp.getIndex() != min.length() || fm < 0 || fm > 59) {
                throw new ParseException("Incorrect day-duration format", p2 + postfix.length() + pp.getIndex());
            }
            // Hours and minutes become fractions of a day: "2:6:30" gives 2 + 6/24 + 30/1440,
            // about 2.2708.
            return fd + fh / 24.0f + fm / 24.0f / 60.0f;
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a duration in whole minutes. Without the separator the string is decimal hours. With
     * it, the string is hours and minutes joined by the separator; minutes must be 0 to 59, hours
     * have no bound, and intValue drops any fraction of the hour part.
     */
    private synchronized int parseDurationMinutes(String durationString, String postfix, NumberFormat format) {
        try {
            int i = durationString.indexOf(postfix);
            if (i < 0) {
                ParsePosition pp = new ParsePosition(0);
                float f = format.parse(durationString, pp).floatValue();
                if (pp.getIndex() != durationString.length()) {
                    throw new ParseException("Incorrect duration format", pp.getIndex());
                }
                // Decimal hours are rounded to the nearest minute: "1.5" gives round(90.0) = 90.
                return Math.round(f * 60.0f);
            }

            String hours = durationString.substring(0, i);
            String mins = durationString.substring(i + postfix.length());
            ParsePosition pp = new ParsePosition(0);
            int ih = format.parse(hours, pp).intValue();
            if (pp.getIndex() != hours.length()) {
                throw new ParseException("Incorrect duration format", pp.getIndex());
            }
            pp.setIndex(0);
            int im = format.parse(mins, pp).intValue();
            if (pp.getIndex() != mins.length() || im < 0 || im > 59) {
                throw new ParseException("Incorrect duration format", i + postfix.length() + pp.getIndex());
            }
            return ih * 60 + im;
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    // interface

    synchronized String[] splitShortDate(long millis) {
        ensureInitialized();
        String s = shortDateFormatter.print(millis);
        String separator = dateSeparator;
        // String.split takes a regular expression, so a '.' separator is escaped to match
        // literally; "05.03" then splits into "05" and "03".
        if (".".equals(separator)) {
            separator = "\\.";
        }
        return s.split(separator);
    }

    synchronized String formatDateMillis(long millis, boolean extended) {
        ensureInitialized();
        if (extended) {
            return fullDateFormatter.print(millis);
        }
        return shortDateFormatter.print(millis);
    }

    synchronized String formatIsoDateTime(DateTime date, boolean millis) {
        ensureInitialized();
        if (millis) {
            return isoDateTime.print(date);
        }
        return isoDateTimeNoMillis.print(date);
    }

    synchronized String formatIsoDate(LocalDate date) {
        ensureInitialized();
        return isoDate.print(date);
    }

    /**
     * Treats the local fields as UTC, sets milliseconds to 0 and prints through the default-zone
     * formatter. With a +01:00 default zone, 10:00 prints as 11:00+01:00. parseLocalDateTime
     * converts back to UTC fields.
     */
    String formatIsoLocalDateTime(LocalDateTime date, boolean millis) {
        DateTime dt = new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), date.getHourOfDay(), date.getMinuteOfHour(), date.getSecondOfMinute(), 0, DateTimeZone.UTC);
        return formatIsoDateTime(dt, millis);
    }

    synchronized String formatIsoTime(LocalTime time) {
        ensureInitialized();
        return isoTime.print(time);
    }

    /**
     * Uses the fixed ':' separator and the '.' decimal format, so the result does not depend on
     * the device locale, unlike parseTimeDuration.
     */
    synchronized float parseDayDurationColon(String duration) {
        ensureInitialized();
        return parseDayDuration(duration, durationSeparator, decimalFormat);
    }

    synchronized int parseDurationColon(String duration) {
        ensureInitialized();
        return parseDurationMinutes(duration, durationSeparator, decimalFormat);
    }

    /**
     * A comma anywhere switches to the ','-decimal format. Any exception yields dflt.
     * DecimalFormat.parse(String) reads the longest numeric prefix, so trailing text after a
     * number does not cause a failure.
     */
    synchronized Double parseDoubleOrDefault(String doubleString, Double dflt) {
        if (doubleString == null) {
            return dflt;
        }
        ensureInitialized();

        try {
            boolean containsComma = doubleString.indexOf(',') >= 0;
            DecimalFormat format = containsComma ? commaDecimalFormat : decimalFormat;
            return format.parse(doubleString).doubleValue();
        } catch (Exception e) {
        }
        return dflt;
    }

    synchronized float parseFloatOrDefault(String floatString, float dflt) {
        if (floatString == null) {
            return dflt;
        }
        ensureInitialized();

        try {
            boolean containsComma = floatString.indexOf(',') >= 0;
            DecimalFormat format = containsComma ? commaDecimalFormat : decimalFormat;
            Number f = format.parse(floatString);

            return f.floatValue();
        } catch (Exception e) {
        }

        return dflt;
    }


    /**
     * Always uses the '.'-decimal format and intValue, so a fraction is dropped rather than
     * rounded; unparseable text gives dflt.
     */
    synchronized int parseIntOrDefault(String value, int dflt) {
        if (value == null) {
            return dflt;
        }
        ensureInitialized();

        try {
            Number f = decimalFormat.parse(value);
            return f.intValue();

        } catch (Exception e) {
        }
        return dflt;
    }

    synchronized long parseLongOrDefault(String value, long dflt) {
        if (value == null) {
            return dflt;
        }
        ensureInitialized();

        try {
            Number f = decimalFormat.parse(value);
            return f.longValue();

        } catch (Exception e) {
        }
        return dflt;
    }

    /**
     * Does not trigger initialization, so it returns null until another method has initialized the
     * formatters.
     */
    public String getDateSeparator() {
        return dateSeparator;
    }

    Context getAppContext() {
        return appContext;
    }

    /**
     * Parses a plain ISO date such as "2014-03-05"; unlike the number parsers, bad input throws
     * instead of returning a default.
     */
    synchronized LocalDate parseIsoDate(String d) {
        ensureInitialized();
        return isoDate.parseDateTime(d).toLocalDate();
    }

    /**
     * Parses with either ISO format, then presents the same instant in the offset written in the
     * string rather than in the default zone.
     */
    DateTime parseDateTimeInZone(String dateTime, boolean millis) {
        DateTime dt = parseIsoDateTime(dateTime, millis);
        DateTimeZone zone = parseZone(dateTime);
        return dt.withZone(zone);
    }

    /**
     * Returns the wall-clock fields in UTC: "2014-03-05T10:00:00+01:00" gives 2014-03-05T09:00.
     */
    LocalDateTime parseLocalDateTime(String dateTime, boolean millis) {
        DateTime dt = parseDateTimeInZone(dateTime, millis);
        return dt.withZone(DateTimeZone.UTC).toLocalDateTime();
    }

    synchronized LocalTime parseIsoTime(String s) {
        ensureInitialized();
        return isoTime.parseDateTime(s).toLocalTime();
    }

    private char dayChar;
    private char monthChar;

    // Builds a day/month pattern in the order day and month appear in the given pattern.
    public String buildDatePattern(Context c, String pattern, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);

            if (ch == dayChar) {
                sb.append("dd");
                sb.append(separator);
                sb.append("MM");
                break;
            } else if (ch == monthChar) {
                sb.append("MM");
                sb.append(separator);
                sb.append("dd");
                break;
            }
        }
        // Empty when the pattern contains neither letter. Example: "M/d/yyyy" with "/" gives
        // "MM/dd", and "dd.MM.yyyy" with "." gives "dd.MM".
        return sb.toString();
    }

    /**
     * Source of the full date pattern; the cast assumes the platform returns a SimpleDateFormat,
     * because toPattern is needed.
     */
    protected SimpleDateFormat getSystemDateFormat(Context c) {
        SimpleDateFormat dateFormat = 
            (SimpleDateFormat) DateFormat.getDateFormat(c);
        return dateFormat;
    }
    
    
    /**
     * Initializes once, using isoDateTimeNoMillis as the marker. Later changes to device settings
     * are picked up only by calling initFormatters directly.
     */
    synchronized void initIfNeeded(Context c) {
        if (isoDateTimeNoMillis == null) {
            initFormatters(c);
        }
    }

    /**
     * Reads the device date and time patterns, derives the date and time separators, and builds
     * every formatter and number format. It also replaces the process-wide Joda default zone,
     * which the ISO formatters then capture.
     */
    protected synchronized void initFormatters(Context c) {
        if (c == null) {
            c = appContext;
        }
        durationPostfix = c.getString(R.string.duration_template_postfix);
        dayPostfix = c.getString(R.string.day_template_postfix);


        SimpleDateFormat deviceFormat = (SimpleDateFormat) DateFormat.getDateFormat(c);
        localDateFormatter = DateTimeFormat.forPattern(deviceFormat.toPattern());

        deviceFormat = (SimpleDateFormat) DateFormat.getTimeFormat(c);
        String pattern = deviceFormat.toPattern();
        localTimeFormatter = DateTimeFormat.forPattern(pattern);

        SimpleDateFormat          sdf          = getSystemDateFormat(c);
        String                    fullPattern  = sdf.toPattern();

        fullDateFormatter = DateTimeFormat.forPattern(fullPattern);

        // Each run of y, M or d becomes a placeholder 'a' and weekday letters are removed, so
        // "dd.MM.yyyy" becomes "a.a.a". The text between the first two placeholders, here ".", is
        // the separator; "M/d/yy" gives "/".
        String shortPattern = fullPattern.replaceAll("[yMd]+", "a");
        shortPattern = shortPattern.trim();
        shortPattern = shortPattern.replaceAll("E, ", "");
        shortPattern = shortPattern.replaceAll("E,", "");
        shortPattern = shortPattern.replaceAll("E", "");
        dateSeparator = shortPattern.replaceFirst("a([^a]+)a.*", "$1");
        // The short pattern follows the day/month order of the full pattern, for example "dd.MM".
        shortPattern  = buildDatePattern(c, fullPattern, dateSeparator);
        
        shortDateFormatter = DateTimeFormat.forPattern(shortPattern);
        

        deviceFormat = (SimpleDateFormat) DateFormat.getTimeFormat(c);
        String timePattern = deviceFormat.toPattern();
        // Same technique for the time separator: the AM/PM marker is removed first, then "h:mm a"
        // becomes "a:a", which gives ":".
        // parseTimeDuration and parseTimeDurationMinutes split on it.
        timePattern = timePattern.replaceAll("a", "");
        timePattern = timePattern.replaceAll("[hHmsS]+", "a");
        timePattern = timePattern.trim();
        timeSeparator = timePattern.replaceFirst("a([^a]+)a.*", "$1");

        Locale loc = Locale.getDefault();
        // Locale-dependent, so the time duration parsers accept the locale's decimal separator.
        numberFormat = NumberFormat.getInstance(loc);

        TimeZone tz = TimeZone.getDefault();
        DateTimeZone dtz = DateTimeZone.forTimeZone(tz);
        // Changes the default zone for all Joda-Time code in the process, not only for this
        // object.
        DateTimeZone.setDefault(dtz);

        isoDateTimeNoMillis = ISODateTimeFormat.dateTimeNoMillis();
        isoDateTimeNoMillis = isoDateTimeNoMillis.withZone(DateTimeZone.getDefault());

        isoDateTime = ISODateTimeFormat.dateTime();
        isoDateTime = isoDateTime.withZone(DateTimeZone.getDefault());

        isoDate = ISODateTimeFormat.date();
        isoDate = isoDate.withZone(DateTimeZone.getDefault());

        isoTime = ISODateTimeFormat.hourMinuteSecond();
        isoTime = isoTime.withZone(DateTimeZone.getDefault());

        // Formats with at most six fraction digits. Only the decimal separator is overridden; the
        // other symbols stay those of the default locale.
        decimalFormat = new DecimalFormat("#.######");
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator(decimalPoint);
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        commaDecimalFormat = new DecimalFormat("#.######");
        decimalFormatSymbols = commaDecimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator(',');
        commaDecimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);


    }

    synchronized void setAppContext(Context appContext) {
        LocaleDateFormatter.appContext = appContext;
    }

    synchronized LocalDate parseLocalDate(String dateString) {
        ensureInitialized();
        return localDateFormatter.parseDateTime(dateString).toLocalDate();
    }

    synchronized String formatLocalDate(LocalDate date) {
        ensureInitialized();
        return localDateFormatter.print(date);

    }

    /**
     * Same day, hour and minute rules as parseDayDurationColon, but it splits on the device time
     * separator and parses with the locale number format.
     */
    synchronized float parseTimeDuration(String duration) {
        ensureInitialized();
        return parseDayDuration(duration, timeSeparator, numberFormat);
    }

    synchronized int parseTimeDurationMinutes(String duration) {
        ensureInitialized();
        return parseDurationMinutes(duration, timeSeparator, numberFormat);
    }

    synchronized LocalTime parseLocalTime(String timeString) {
        ensureInitialized();
        return localTimeFormatter.parseDateTime(timeString).toLocalTime();
    }

    synchronized String formatLocalTime(LocalTime time) {
        ensureInitialized();
        return localTimeFormatter.print(time);
    }

}
