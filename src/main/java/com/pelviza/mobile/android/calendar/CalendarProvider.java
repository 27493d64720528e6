package com.pelviza.mobile.android.calendar;

import android.content.Context;

import java.util.Date;
import java.util.List;

/**
 * Provides access to calendars on the device
 */
public interface CalendarProvider {

    public boolean isCalendarSyncAvailable(Context context);

    public void insertEvent(Context context, long calendarId, Date dtstart, Date dtend, String timeZone, String title, String description);

    /**
     * Get all the calendars available on this device.
     */
    public List<CalendarInfo> getCalendars(Context context);

    /**
     * Get all the calendars available on this device for a specific account.
     */
    public List<CalendarInfo> getCalendarsForAccount(Context context, String accountType, String accountName);

}
