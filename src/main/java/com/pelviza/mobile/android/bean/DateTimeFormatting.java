/*
 * Converts between strings and Joda-Time or numeric values using two families of formats: ISO-8601
 * formatters plus dot- or comma-decimal number formats for fixed wire formats, and formatters
 * built from the device's locale date and time patterns for user-facing text. All formatters and
 * separators are instance fields filled by reinitialize, which the conversion methods trigger
 * lazily through check() and initialize(null) on first use. Because of that, a default Context
 * must be stored with setDefaultContext before the first conversion. Parse failures surface as
 * runtime exceptions, except in the asInt/asLong/asFloat/asDouble helpers, which return the
 * caller's default.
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

/**
 * Client-facing Date functions use the device's date and time formats for date and time string parsing.
 * ISO-8601 values and numbers use fixed formats.
 */
public class DateTimeFormatting {

    /**
     * Static and shared by every instance; reinitialize falls back to it when given a null
     * Context, and check() always passes null, so it must be set before the first lazy
     * initialization or getString throws NullPointerException.
     */
    public static Context DEFAULT_APP_CONTEXT;

    private final char ISO_DECIMAL_SEPARATOR = '.';
    private final char ISO_ALT_DECIMAL_SEPARATOR = ',';
    private final String ISO_TIME_FIELD_SEPARATOR = ":";

    /**
     * Null until reinitialize runs; initialize treats it as the marker that all formatters have
     * been built.
     */
    private DateTimeFormatter ISO8601_FMTR;
    private DateTimeFormatter ISO8601_MILLIS_FMTR;
    private DateTimeFormatter ISO8601_DATE_FMTR;
    private DateTimeFormatter ISO8601_TIME_FMTR;
    /**
     * Pattern #.###### keeps up to six fraction digits when printing; the two instances differ
     * only in decimal separator, '.' versus ','.
     */
    private DecimalFormat ISO_NUMBER_FMTR;
    private DecimalFormat ISO_NUMBER_ALT_FMTR;

    private DateTimeFormatter PHONE_DATE_FMTR;
    private DateTimeFormatter PHONE_TIME_FMTR;

    private DateTimeFormatter SHORT_DATE_FMTR;
    private DateTimeFormatter SHORT_DATE_NO_YEAR_FMTR;
    private NumberFormat NUMBER_FMTR;
    /**
     * Derived from the device patterns in reinitialize, e.g. ":" for "HH:mm" and "/" for
     * "dd/MM/yyyy".
     */
    private String TIME_FIELD_SEPARATOR;
    private String DATE_FIELD_SEPARATOR;
    /**
     * Pattern letters getNoYearPattern looks for to decide whether day or month comes first.
     */
    private char DATE_FORMAT = 'd';
    private char MONTH_FORMAT = 'M';
    /**
     * Localized suffix strings loaded from string resources in reinitialize.
     */
    String hoursDurationPostfix;
    String daysDurationPostfix;

    synchronized void setDefaultContext(Context context) {
        DEFAULT_APP_CONTEXT = context;
    }

    Context getDefaultContext() {
        return DEFAULT_APP_CONTEXT;
    }

    /**
     * Supplies the pattern for SHORT_DATE_FMTR, DATE_FIELD_SEPARATOR and the no-year formatter;
     * PHONE_DATE_FMTR reads the device format directly, so an override changes only those three.
     * The cast assumes the platform returns a SimpleDateFormat.
     */
    protected SimpleDateFormat getShortDateFormat(Context context) {
        return (SimpleDateFormat) DateFormat.getDateFormat(context);
    }

    /**
     * Rebuilds every formatter and separator from the given Context, or from DEFAULT_APP_CONTEXT
     * when null; calling it again picks up changed device settings or time zone.
     */
    protected synchronized void reinitialize(Context context) {
        if (context == null) {
            context = DEFAULT_APP_CONTEXT;
        }

        hoursDurationPostfix = context.getString(R.string.duration_template_postfix);
        daysDurationPostfix = context.getString(R.string.day_template_postfix);

        PHONE_DATE_FMTR = DateTimeFormat.forPattern(((SimpleDateFormat) DateFormat.getDateFormat(context)).toPattern());
        PHONE_TIME_FMTR = DateTimeFormat.forPattern(((SimpleDateFormat) DateFormat.getTimeFormat(context)).toPattern());

        String shortDateFormat = getShortDateFormat(context).toPattern();

        SHORT_DATE_FMTR = DateTimeFormat.forPattern(shortDateFormat);
        // Collapses each run of y, M or d to 'a', drops day-of-week letters with their commas,
        // then keeps the text between the first two 'a's: "dd.MM.yyyy" becomes "a.a.a" and yields
        // "."; "M/d/yy" yields "/".
        DATE_FIELD_SEPARATOR = shortDateFormat.replaceAll("[yMd]+", "a").trim().replaceAll("E, ", "").replaceAll("E,", "").replaceAll("E", "").replaceFirst("a([^a]+)a.*", "$1");
        SHORT_DATE_NO_YEAR_FMTR = DateTimeFormat.forPattern(getNoYearPattern(context, shortDateFormat, DATE_FIELD_SEPARATOR));
        // Same extraction for the time pattern: "HH:mm" becomes "a:a" and yields ":".
        TIME_FIELD_SEPARATOR = ((SimpleDateFormat) DateFormat.getTimeFormat(context)).toPattern().replaceAll("[hHmsS]+", "a").trim().replaceFirst("a([^a]+)a.*", "$1");
        // Locale-aware number parser for client durations, so the device locale's decimal
        // separator applies.
        NUMBER_FMTR = NumberFormat.getInstance(Locale.getDefault());

        // Makes Joda's process-wide default zone match the JVM default; it must come before the
        // ISO formatters below, which capture DateTimeZone.getDefault() when built.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));

        ISO8601_FMTR = ISODateTimeFormat.dateTimeNoMillis().withZone(DateTimeZone.getDefault());
        ISO8601_MILLIS_FMTR = ISODateTimeFormat.dateTime().withZone(DateTimeZone.getDefault());
        ISO8601_DATE_FMTR = ISODateTimeFormat.date().withZone(DateTimeZone.getDefault());
        ISO8601_TIME_FMTR = ISODateTimeFormat.hourMinuteSecond().withZone(DateTimeZone.getDefault());
        ISO_NUMBER_FMTR = new DecimalFormat("#.######");
        // The symbols object is a copy, so it must be written back with setDecimalFormatSymbols
        // for the separator to take effect.
        DecimalFormatSymbols sy = ISO_NUMBER_FMTR.getDecimalFormatSymbols();

        sy.setDecimalSeparator(ISO_DECIMAL_SEPARATOR);
        ISO_NUMBER_FMTR.setDecimalFormatSymbols(sy);

        ISO_NUMBER_ALT_FMTR = new DecimalFormat("#.######");
        sy = ISO_NUMBER_ALT_FMTR.getDecimalFormatSymbols();

        sy.setDecimalSeparator(ISO_ALT_DECIMAL_SEPARATOR);
        ISO_NUMBER_ALT_FMTR.setDecimalFormatSymbols(sy);

    }

    /**
     * Builds "dd<sep>MM" or "MM<sep>dd", ordered by whichever of 'd' or 'M' appears first in
     * shortDateFormat; e.g. "M/d/yy" with "/" gives "MM/dd". If neither letter occurs the result
     * is empty.
     */
    public String getNoYearPattern(Context context, String shortDateFormat, String dateFieldSeparator) {
        int ind = 0;
        StringBuffer ret = new StringBuffer();
        while (ind < shortDateFormat.length()) {
            char let = shortDateFormat.charAt(ind);
            if (let == DATE_FORMAT) {
                ret.append("dd");
                ret.append(dateFieldSeparator);
                ret.append("MM");
                break;
            }
            if (let == MONTH_FORMAT) {
                ret.append("MM");
                ret.append(dateFieldSeparator);
                ret.append("dd");
                break;
            }
            ind++;
        }
        return ret.toString();
    }

    /**
     * Builds the formatters only while ISO8601_FMTR is null; later calls do nothing, so refreshing
     * them needs a direct reinitialize call.
     */
    synchronized void initialize(Context context) {

        if (ISO8601_FMTR == null) {
            reinitialize(context);
        }
    }

    /**
     * Lazy-initialization guard used by the conversion methods; passing null means
     * DEFAULT_APP_CONTEXT is used.
     */
    private void check() {
        initialize(null);
    }

    /**
     * Tries the formatter matching the millis flag first and the other as fallback, so
     * "2020-05-01T10:00:00Z" and "2020-05-01T10:00:00.123Z" both parse with either flag; if both
     * fail, the first formatter's exception is rethrown.
     */
    private synchronized DateTime parseISO8601DateTime(String isoDate, boolean millis) {

        check();

        try {
            return (millis ? ISO8601_MILLIS_FMTR : ISO8601_FMTR).parseDateTime(isoDate);
        } catch (RuntimeException ex) {

            try {
                return (millis ? ISO8601_FMTR : ISO8601_MILLIS_FMTR).parseDateTime(isoDate);
            } catch (RuntimeException ex2) {
                throw ex;
            }
        }
    }

    /**
     * The parsed instant is re-expressed in the offset written in the string itself rather than in
     * the formatter's default zone.
     */
    DateTime getISO8601DateTime(String isoDate, boolean millis) {
        return parseISO8601DateTime(isoDate, millis).withZone(getISO8601TZ(isoDate));
    }

    /**
     * A 'Z' anywhere means UTC; otherwise the zone ID is the text from the last '+', or else from
     * the last '-', to the end: "2020-05-01T10:00:00+02:00" yields "+02:00".
     */
    private DateTimeZone getISO8601TZ(String isoDate) {

        if (isoDate.toUpperCase(Locale.getDefault()).lastIndexOf('Z') >= 0) {
            return DateTimeZone.UTC;
        }

        int pt = isoDate.lastIndexOf('+');

        return DateTimeZone.forID(isoDate.substring(pt < 0 ? isoDate.lastIndexOf('-') : pt));
    }

    LocalDateTime getISO8601DateTimeUTC(String isoDate, boolean millis) {

        // The date's own offset (a Z suffix, or a +HH:MM or -HH:MM suffix) is applied, then converted to UTC.

        return getISO8601DateTime(isoDate, millis).withZone(DateTimeZone.UTC).toLocalDateTime();

    }

    synchronized LocalDate getISO8601Date(String isoDate) {
        check();
        return ISO8601_DATE_FMTR.parseDateTime(isoDate).toLocalDate();
    }

    synchronized LocalTime getISO8601Time(String isoDate) {
        check();
        return ISO8601_TIME_FMTR.parseDateTime(isoDate).toLocalTime();
    }

    /**
     * Prints in the default zone captured at initialization, whatever zone the DateTime carries.
     */
    synchronized String toISO8601String(DateTime dateToFormat, boolean millis) {
        check();
        return (millis ? ISO8601_MILLIS_FMTR : ISO8601_FMTR).print(dateToFormat);
    }

    synchronized String toISO8601String(LocalDate dateToFormat) {
        check();
        return ISO8601_DATE_FMTR.print(dateToFormat);
    }

    synchronized String toISO8601String(LocalTime timeToFormat) {
        check();
        return ISO8601_TIME_FMTR.print(timeToFormat);
    }

    /**
     * The fields are taken as UTC with milliseconds dropped, then printed by the overload above in
     * the default zone; e.g. 10:00 fields with a +02:00 default zone print as 12:00+02:00.
     */
    String toISO8601String(LocalDateTime dateToFormat, boolean millis) {
        return toISO8601String(new DateTime(dateToFormat.getYear(), dateToFormat.getMonthOfYear(),
                                            dateToFormat.getDayOfMonth(), dateToFormat.getHourOfDay(), dateToFormat.getMinuteOfHour(),
                                            dateToFormat.getSecondOfMinute(), 0, DateTimeZone.UTC), millis);
    }

    /**
     * Uses the device's date pattern, so the accepted text varies with locale and user settings.
     */
    synchronized LocalDate toClientLocalDate(String clientString) {
        check();
        return PHONE_DATE_FMTR.parseDateTime(clientString).toLocalDate();
    }

    synchronized LocalTime toClientLocalTime(String clientString) {
        check();
        return PHONE_TIME_FMTR.parseDateTime(clientString).toLocalTime();
    }

    synchronized String toClientLocalDateString(LocalDate clientLocalDate) {
        check();
        return PHONE_DATE_FMTR.print(clientLocalDate);
    }

    synchronized String toClientLocalTimeString(LocalTime clientLocalTime) {
        check();
        return PHONE_TIME_FMTR.print(clientLocalTime);
    }

    /**
     * Client durations use the device time separator and locale number format; toLocalDuration
     * below uses ':' and the dot-decimal format instead.
     */
    synchronized int toClientLocalDuration(String clientString) {
        check();
        return toClientLocalDuration(clientString, TIME_FIELD_SEPARATOR, NUMBER_FMTR);
    }

    synchronized float toClientLocalDayDuration(String clientString) {
        check();
        return toClientLocalDayDuration(clientString, TIME_FIELD_SEPARATOR, NUMBER_FMTR);
    }

    synchronized int toLocalDuration(String durationString) {
        check();
        return toClientLocalDuration(durationString, ISO_TIME_FIELD_SEPARATOR, ISO_NUMBER_FMTR);
    }

    synchronized float toLocalDayDuration(String durationString) {
        check();
        return toClientLocalDayDuration(durationString, ISO_TIME_FIELD_SEPARATOR, ISO_NUMBER_FMTR);
    }

    /**
     * Returns whole minutes. Without a separator the text is decimal hours, e.g. "1.5" gives 90;
     * with one it is hours and minutes, e.g. "2:30" gives 150. Each part must be consumed fully
     * and minutes must be 0 to 59, otherwise a RuntimeException wrapping a ParseException is
     * thrown.
     */
    private synchronized int toClientLocalDuration(String clientString, String timeSep, NumberFormat decFmtr) {

        try {

            int sepPos = clientString.indexOf(timeSep);

            if (sepPos < 0) {

                ParsePosition pp = new ParsePosition(0);

                float minutes = decFmtr.parse(clientString, pp).floatValue() * 60;

                if (pp.getIndex() != clientString.length()) {
                    throw new ParseException("Incorrect duration format", pp.getIndex());
                }

                // Rounds to the nearest minute, so "0.01" hours (0.6 minutes) gives 1.
                return Math.round(minutes);
            }

            String hours = clientString.substring(0, sepPos);
            String mins = clientString.substring(sepPos + timeSep.length());

            ParsePosition pp = new ParsePosition(0);

            // intValue drops any fractional hour part, so "1.9:00" counts as 60 minutes.
            int out_hours = decFmtr.parse(hours, pp).intValue();

            if (pp.getIndex() != hours.length()) {
                throw new ParseException("Incorrect duration format", pp.getIndex());
            }

            // The same ParsePosition is reused, so it is reset before parsing the minutes.
            pp.setIndex(0);

            int out_mins = decFmtr.parse(mins, pp).intValue();

            if ((pp.getIndex() != mins.length()) || (out_mins < 0) || (out_mins > 59)) {
                throw new ParseException("Incorrect duration format", sepPos + timeSep.length() + pp.getIndex());
            }

            return out_hours * 60 + out_mins;
        } catch (ParseException nex) {
            throw new RuntimeException(nex);
        }
    }

    /**
     * Returns fractional days. Without a separator the text is decimal days; otherwise it is days,
     * hours and minutes, e.g. "1:12:30" gives 1 + 12/24 + 30/1440 ≈ 1.5208. Hours must be 0 to 23
     * and minutes 0 to 59.
     */
    private synchronized float toClientLocalDayDuration(String clientString, String timeSep, NumberFormat decFmtr) {

        try {

            int sepPos = clientString.indexOf(timeSep);

            if (sepPos < 0) {

                float out_days;

                ParsePosition pp = new ParsePosition(0);

                out_days = decFmtr.parse(clientString, pp).floatValue();

                if (pp.getIndex() != clientString.length()) {
                    throw new ParseException("Incorrect day-duration format", pp.getIndex());
                }

                return out_days;
            }

            int tlen = timeSep.length();
            // Once one separator is present a second is required; the minutes part takes
            // everything after it.
            int secondSepPos = clientString.indexOf(timeSep, sepPos + 1);

            String days = clientString.substring(0, sepPos);
            String hours = clientString.substring(sepPos + tlen, secondSepPos);
            String mins = clientString.substring(secondSepPos + tlen);

            ParsePosition pp = new ParsePosition(0);

            float out_days = decFmtr.parse(days, pp).floatValue();

            if (pp.getIndex() != days.length()) {
                throw new ParseException("Incorrect day-duration format", pp.getIndex());
            }

            pp.setIndex(0);

            float out_hours = decFmtr.parse(hours, pp).floatValue();

            if ((pp.getIndex() != hours.length()) || (out_hours < 0) || (out_hours > 23)) {
                throw new ParseException("Incorrect day-duration format", sepPos + tlen + pp.getIndex());
            }

            pp.setIndex(0);

            float out_mins = decFmtr.parse(mins, pp).floatValue();

            if ((pp.getIndex() != mins.length()) || (out_mins < 0) || (out_mins > 59)) {
                throw new ParseException("Incorrect day-duration format", secondSepPos + tlen + pp.getIndex());
            }

            return out_days + out_hours / 24 + out_mins / 24 / 60;
        } catch (ParseException nex) {
            throw new RuntimeException(nex);
        }
    }

    synchronized String toClientShortNumericDateString(long clientTimeMillis, boolean nocentury) {
        check();
        if (nocentury) {
            return SHORT_DATE_FMTR.print(clientTimeMillis);
        }
        else {
            return SHORT_DATE_NO_YEAR_FMTR.print(clientTimeMillis);
        }
    }

    /**
     * Returns the two fields of the no-year form in device order, e.g. {"05","01"} for May 1 with
     * "MM/dd"; a "." separator is escaped because split takes a regular expression.
     */
    synchronized String[] toClientMonthAndDayNumbers(long clientTimeMillis) {
        check();

        String dateString = SHORT_DATE_NO_YEAR_FMTR.print(clientTimeMillis);

        String sepRegex = DATE_FIELD_SEPARATOR;
        if (".".equals(sepRegex)) {
            sepRegex = "\\.";
        }

        return dateString.split(sepRegex);

    }

    /**
     * Null returns dflt without initializing, and any parse failure also returns dflt. Parsing
     * stops at the first unparsable character and intValue truncates, so "12.7abc" gives 12.
     */
    synchronized int asInt(String source, int dflt) {

        if (source == null) {
            return dflt;
        }

        check();

        try {
            return ISO_NUMBER_FMTR.parse(source).intValue();
        } catch (Exception ex) {
            return dflt;
        }
    }

    synchronized long asLong(String source, long dflt) {

        if (source == null) {
            return dflt;
        }

        check();

        try {
            return ISO_NUMBER_FMTR.parse(source).longValue();
        } catch (Exception ex) {
            return dflt;
        }
    }

    /**
     * Picks the comma-decimal format whenever the text contains ',', so "1,5" gives 1.5; otherwise
     * '.' is the decimal separator.
     */
    synchronized float asFloat(String source, float dflt) {

        if (source == null) {
            return dflt;
        }

        check();

        try {

            NumberFormat fmt = (source.indexOf(ISO_ALT_DECIMAL_SEPARATOR) >= 0) ? ISO_NUMBER_ALT_FMTR : ISO_NUMBER_FMTR;
            return fmt.parse(source).floatValue();

        } catch (Exception ex) {
            return dflt;
        }
    }

    /**
     * Same format selection as asFloat, but keeps double precision and returns the boxed default
     * on null or failure.
     */
    synchronized Double asDouble(String source, Double dflt) {

        if (source == null) {
            return dflt;
        }

        check();

        try {
            NumberFormat fmt = (source.indexOf(ISO_ALT_DECIMAL_SEPARATOR) >= 0) ? ISO_NUMBER_ALT_FMTR : ISO_NUMBER_FMTR;
            return fmt.parse(source).doubleValue();

        } catch (Exception ex) {
            return dflt;
        }
    }

    /**
     * This getter does not call check(), so it returns null before the first initialization.
     */
    public String getDATE_FIELD_SEPARATOR() {
        return DATE_FIELD_SEPARATOR;
    }

}
