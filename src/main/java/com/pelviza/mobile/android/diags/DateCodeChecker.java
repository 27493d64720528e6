/*
 * Accepts a diagnostics code only if it equals the one-time code that OtpGenerator derives, with
 * fixed seed and key, from the midnight timestamp of one of the next 365 days. isValidCode and
 * printCodes walk the days the same way. A calendar is set to today's midnight and moved forward a
 * day. The result is formatted with DATE_TIME_FORMAT and passed to the generator.
 */
package com.pelviza.mobile.android.diags;

import com.pelviza.mobile.android.logging.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import app.otp.OtpGenerator;

/**
 * Checks diagnostics codes that are generated for each day.
 */
public class DateCodeChecker {

    private static final String TRACE_KEY = "00000000-0000-0000-0000-000000000000";
    private static final int CODE_SEED = 17;

    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public static boolean isValidCode(String enteredCode) {
        if (enteredCode == null) return false;

        boolean valid = false;

        Calendar today = new GregorianCalendar();
        resetTime(today);
        String todayDate = DATE_TIME_FORMAT.format(today.getTime());

        // Check future dates
        Calendar date = new GregorianCalendar();
        resetTime(date);
        // The day is added before the check, so d = 0 tests tomorrow and d = 364 tests 365 days
        // ahead; the first match ends the search.
        for (int d=0; d<365; d++) {
            //Add 1 day
            date.add(Calendar.DATE, +1);
            String dateTime = DATE_TIME_FORMAT.format(date.getTime());

            String code = OtpGenerator.generateOtpWithCounter(CODE_SEED, TRACE_KEY, dateTime);
            if (code.equals(enteredCode)) {
                AppLog.info("DemoApp","BINGO");
                valid = true;
                break;
            }
        }

        return valid;
    }

    /**
     * Writes the codes for the next 1000 days to standard output, one "yyyy-MM-dd .... code" line
     * each, using the same stepping as isValidCode.
     */
    public static void printCodes(String args[]) {
        Calendar date = new GregorianCalendar();
        resetTime(date);
        Date d;
        Set codes = new HashSet();
        for (int i = 0; i < 1000; i++) {
            //Add 1 day
            date.add(Calendar.DATE, +1);
            d = date.getTime();
            String dateTime = DATE_TIME_FORMAT.format(d);
            String dateText = DATE_FORMAT.format(d);

            String code = OtpGenerator.generateOtpWithCounter(CODE_SEED, TRACE_KEY, dateTime);
            System.out.println(dateText + " .... " + code);
        }
    }

    /**
     * Zeroing hour, minute, second and millisecond makes every formatted timestamp end in
     * T00:00:00, so a code depends only on the date.
     */
    private static void resetTime(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
    }
}
