/*
 * Turns a report's start and end dates into a week-aligned grid: the first Sunday on or before the
 * start, the number of days through the last Saturday on or after the end, and a half-open period
 * that separates report days from padding. initialize must run before any other call.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import com.pelviza.mobile.android.bean.mobileview.MobileViewCalendarReport;
import com.pelviza.mobile.android.bean.mobileview.MobileViewCalendarReport.Day;
import com.pelviza.mobile.android.bean.mobileview.MobileViewCalendarReport.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.MutableInterval;

class MobileViewCalendarData {
  private LocalDate firstSunday;
  private MutableInterval calendarPeriod;
  public int numOfDatesToShow;

  public void initialize(MobileViewCalendarReport calInfo) {
    checkStartEndDateOfCalInfo(calInfo);

    LocalDate calStartDate = calInfo.getStartDate();
    // getDayOfWeek counts Sunday as 0, so a Wednesday start (3) steps back three days to Sunday.
    firstSunday = calStartDate.minusDays(getDayOfWeek(calStartDate));

    LocalDate calEndDate = calInfo.getEndDate();
    // A Thursday end (4) moves forward 6 - 4 = 2 days to Saturday.
    LocalDate lastSaturday = calEndDate.plusDays(6 - getDayOfWeek(calEndDate));

    numOfDatesToShow = Days.daysBetween(firstSunday, lastSaturday).getDays() + 1;

    // The period ends at the start of the day after calEndDate, so the last report day falls
    // inside it.
    calendarPeriod = new MutableInterval( calStartDate.toDateTimeAtStartOfDay(), calEndDate.plusDays(1).toDateTimeAtStartOfDay() );
  }

  public LocalDate getDateFromFirstSunday(int offset) {
    return firstSunday.plusDays(offset);
  }

  public boolean contains(LocalDate date) {
    return calendarPeriod.contains(date.toDateTimeAtStartOfDay());
  }

  private static int getDayOfWeek(LocalDate date) {
    int day = date.getDayOfWeek();
    return day == 7 ? 0 : day;
  }

  private static void checkStartEndDateOfCalInfo(MobileViewCalendarReport calInfo) {
    // A zero start or end is filled from the earliest or latest date in days, or in rows when days
    // is null; a value already set is kept, and the report itself is changed.
    if (calInfo.startDate == 0 || calInfo.endDate == 0) {
      List<Long> dates = new ArrayList<Long>();
      if (calInfo.days != null) {
        for (Day day : calInfo.days) {
          dates.add(day.date);
        }
      } else if (calInfo.rows != null) {
        for (Row row : calInfo.rows) {
          dates.add(row.date);
        }
      }
      if (dates.size() > 0) {
        Collections.sort(dates);
        if (calInfo.startDate == 0) {
          calInfo.startDate = dates.get(0);
        }
        if (calInfo.endDate == 0) {
          calInfo.endDate = dates.get(dates.size() - 1);
        }
      }
    }
  }

}
