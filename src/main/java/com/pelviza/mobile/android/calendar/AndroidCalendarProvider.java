/*
 * Implements CalendarProvider on the Android calendar content provider: getCalendars queries the
 * Calendars table with a fixed projection and turns each row into a CalendarInfo,
 * getCalendarsForAccount filters that list in memory by account, and insertEvent writes one row to
 * the Events table. The COL_ constants index into CALENDAR_PROJECTION, so the two must change
 * together. isCalendarSyncAvailable always reports false.
 */
package com.pelviza.mobile.android.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AndroidCalendarProvider implements CalendarProvider {

    private String tag = this.getClass().getSimpleName() + ": ";

    @Override
    public boolean isCalendarSyncAvailable(Context context) {
        return false;
    }

    private void logDebug(String logline) {
        AppLog.info("UKGMobile", tag + logline);
    }

    @Override
    public void insertEvent(Context context, long calendarId, Date dtstart, Date dtend, String timeZone, String title, String description) {
        // Start and end are stored as epoch milliseconds from Date.getTime and the time zone
        // string is passed through unchanged; the URI returned by insert is discarded, so the
        // caller gets no id for the new event.
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, dtstart.getTime());
        values.put(Events.DTEND, dtend.getTime());
        values.put(Events.TITLE, title);
        values.put(Events.DESCRIPTION, description);
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.EVENT_TIMEZONE, timeZone);
        cr.insert(Events.CONTENT_URI, values);
    }

    @Override
    public List<CalendarInfo> getCalendars(Context context) {
        List<CalendarInfo> calendars = new ArrayList<CalendarInfo>();

        ContentResolver cr = context.getContentResolver();
        // With no selection every calendar the provider exposes is returned; the finally block
        // closes the cursor even if reading a row throws.
        Cursor cur = cr.query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, null, null, null);
        try {
        while (cur.moveToNext()) {
            boolean primary = false;
            long calID = cur.getLong(COL_ID);
            String displayName = cur.getString(COL_DISPLAY_NAME);
            String accountName = cur.getString(COL_ACCOUNT_NAME);
            // Any IS_PRIMARY value other than 1 counts as not primary.
            if (cur.getInt(COL_IS_PRIMARY) == 1) {
                primary = true;
            }

            String accountType = cur.getString(COL_ACCOUNT_TYPE);

            calendars.add(new CalendarInfo(calID, accountType, displayName, accountName, primary));
            logDebug("Found calender: "
                    + "[id=" + calID + ", " +
                    "accountType=" + accountType + ", " +
                    "displayname=" + displayName + ", " +
                    "accountName=" + accountName + "]" +
                    (primary ? "*primary" : ""));

        }
        } finally {
            cur.close();
        }

        return calendars;
    }

    @Override
    public List<CalendarInfo> getCalendarsForAccount(Context context, String accountType, String accountName) {
        List<CalendarInfo> calendars = getCalendars(context);

        // Walks backwards so that removing index i does not shift the entries still to be visited.
        for (int i = calendars.size() - 1; i >= 0; -- i) {
            CalendarInfo info = calendars.get(i);
            // A calendar is kept only when both its account type and its account name equal the
            // arguments exactly.
            if (!(info.getAccountType().equals(accountType) && info.getAccountName().equals(accountName))) {
                calendars.remove(i);
            }
        }
        return calendars;
    }

    // calendar query
    private static final String[] CALENDAR_PROJECTION = new String[] {
        CalendarContract.Calendars._ID,                     // [0] = COL_ID
        CalendarContract.Calendars.ACCOUNT_NAME,            // [1] = COL_ACCOUNT_NAME
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,   // [2] = COL_DISPLAY_NAME
        CalendarContract.Calendars.IS_PRIMARY,              // [3] = COL_IS_PRIMARY
        CalendarContract.Calendars.ACCOUNT_TYPE             // [4] = COL_ACCOUNT_TYPE
    };

    /**
     * Positions in CALENDAR_PROJECTION; reordering the projection requires updating these indexes.
     */
    private static final int COL_ID = 0;
    private static final int COL_ACCOUNT_NAME = 1;
    private static final int COL_DISPLAY_NAME = 2;
    private static final int COL_IS_PRIMARY = 3;
    private static final int COL_ACCOUNT_TYPE = 4;
}
