/*
 * Expands a calendar's date range to whole Sunday-to-Saturday weeks for grid display. setCalendar
 * must be called first, because getDate, containsDate and dayCount all rely on the fields it sets.
 * It fills in a missing start or end time on the calendar itself, taken from the entry times,
 * before computing the grid.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.MutableInterval;

import com.pelviza.mobile.android.bean.mobileview.MobileViewDetail;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetail.MessageBlock;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetail.ScheduleEntry;

/**
 * Lays out the calendar's date range in whole weeks starting on Sunday.
 */
class WeekLayout {

    /**
     * The Sunday on or before the calendar's start date, and position 0 of the grid.
     */
    private LocalDate weekStart;
    /**
     * Covers only the real start through end days, without the padding, and is used to enable or
     * disable cells.
     */
    private MutableInterval weekInterval;

    public int dayCount;

    // Fills in missing start/end bounds from the earliest and latest entry times
    private static void initBounds(MobileViewDetail calendar) {
        // A value of zero means a bound is missing. If both bounds are set, the calendar is left
        // unchanged.
        if (calendar.startMillis != 0 && calendar.endMillis != 0) return;

        List<Long> range = new ArrayList<Long>();
        final List<ScheduleEntry> items = calendar.entries;
        // Block times are used only when the entries list is null. An empty entries list yields no
        // times, and both bounds stay zero.
        if (items != null) {
            for (final ScheduleEntry item : items) {
                range.add(item.timeMillis);
            }

        } else {
            final List<MessageBlock> details = calendar.blocks;
            if (details != null) {
                for (final MessageBlock detail : details) {
                    range.add(detail.timeMillis);
                }
            }
        }

        if (range.size() > 0) {
            // After sorting, the first element is the earliest time and the last is the latest.
            // Each bound is filled only if it was zero.
            Collections.sort(range);

            if (calendar.startMillis == 0) {
                calendar.startMillis = range.get(0);
            }

            if (calendar.endMillis == 0) {
                calendar.endMillis = range.get(range.size() - 1);
            }
        }
    }

    // Sunday (7) maps to 0
    private static int dayOfWeekIndex(LocalDate day) {
        int index = day.getDayOfWeek();
        // Joda numbers Monday as 1 through Sunday as 7, and this maps the days onto a Sunday-first
        // index from 0 to 6.
        return (index == 7) ? 0 : index;
    }

    public boolean containsDate(LocalDate day) {
        // The interval is half-open, so checking a day by its start of day includes the end date
        // and excludes the day after it.
        return weekInterval.contains(day.toDateTimeAtStartOfDay());
    }

    public LocalDate getDate(int position) {
        return weekStart.plusDays(position);
    }

    public void setCalendar(MobileViewDetail calendar) {

        // Runs first, so the calendar's millisecond bounds are filled in before the start and end
        // dates are read.
        initBounds(calendar);

        final LocalDate startDay = calendar.getStartDate();
        final LocalDate endDay = calendar.getEndDate();

        weekStart = startDay.minusDays(dayOfWeekIndex(startDay));
        // Moves forward to the Saturday on or after the end date. For example, a Wednesday start
        // (index 3) moves back 3 days to a Sunday, and a Monday end 12 days later (index 1) moves
        // forward 5 days. That spans 20 days between, so dayCount is 21.
        final LocalDate weekEnd = endDay.plusDays(6 - dayOfWeekIndex(endDay));

        dayCount = Days.daysBetween(weekStart, weekEnd).getDays() + 1;
        // The end is the start of the day after endDay, so the whole end day falls inside the
        // interval.
        weekInterval = new MutableInterval(startDay.toDateTimeAtStartOfDay(), endDay.plusDays(1)
                .toDateTimeAtStartOfDay());
    }
}
