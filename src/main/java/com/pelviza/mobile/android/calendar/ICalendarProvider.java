/*
 * Declares the calendar operations the app relies on: checking a user's calendar access, listing
 * calendars overall or for one account, and publishing an event to a calendar chosen by id.
 */
package com.pelviza.mobile.android.calendar;

import android.content.Context;

import java.util.Date;
import java.util.List;

public interface ICalendarProvider {
    public boolean userHasCalendarAccess(Context context);

    public List<CalendarInfo> getAllCalendars(Context ctx);

    public List<CalendarInfo> getAllCalendarsForAccount(Context ctx, String accountType, String accountName);

    public void publishEvent(Context context, long calendarId,Date startDate, Date endDate, String eventTimeZone,String eventTitle,String eventDescription);
}
