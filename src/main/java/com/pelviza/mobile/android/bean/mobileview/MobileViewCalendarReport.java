/*
 * Calendar report view. Per-day cells and detail rows are stored as millisecond timestamps, turned
 * into UTC LocalDates, and looked up through maps built lazily on first access. The cells and rows
 * travel through the parcel after the base view fields, while the lookup maps and time zone are
 * rebuilt locally instead of being parcelled.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.ABean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class MobileViewCalendarReport extends MobileView {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Primitive fields are boxed here, and the constructor unboxes them with matching casts in
        // the same order.
        dest.writeArray(new Object[]{startDate, endDate, timezoneOffset, days, rows});
    }

    public MobileViewCalendarReport(Parcel in) {
        super(in);
        Object[] arr = in.readArray(getClass().getClassLoader());
        startDate = (Long) arr[0];
        endDate = (Long) arr[1];
        timezoneOffset = (Integer) arr[2];
        days = (List<Day>) arr[3];
        rows = (List<Row>) arr[4];
    }

    /**
     * @param date    time in millis since epoch date
     * @param content text shown in the day's cell
     * @param icon    icon indicating the type of information
     */
    public void addDay(long date, String content, String icon) {
        // The list is created on first use, so a report with no days keeps days null.
        if (days == null) {
            days = new ArrayList<Day>();
        }
        Day day = new Day();
        day.date = date;
        day.cellText = content;
        day.icon = icon;
        days.add(day);
    }

    /**
     * @param date Time in millisec since epoch date
     * @param row  Detail lines of the row
     */
    public void addRow(long date, String content, boolean isException, List<String> row) {
        // Entries are appended in call order, and several rows can share one date.
        if (rows == null) {
            rows = new ArrayList<Row>();
        }
        Row rowData = new Row();
        rowData.date = date;
        rowData.dateText = content;
        rowData.isException = isException;
        rowData.details = row;
        rows.add(rowData);
    }

    public long startDate;
    public long endDate;
    /**
     * Parcelled with the report, but date conversion below uses tz, not this offset.
     */
    public int timezoneOffset;
    public List<Day> days;
    public List<Row> rows;

    public MobileViewCalendarReport() {
    }

    public static final Parcelable.Creator<MobileViewCalendarReport> CREATOR = new Parcelable.Creator<MobileViewCalendarReport>() {
        @Override
        public MobileViewCalendarReport createFromParcel(Parcel source) {
            return new MobileViewCalendarReport(source);
        }

        @Override
        public MobileViewCalendarReport[] newArray(int size) {
            return new MobileViewCalendarReport[size];
        }
    };

    /**
     * Filled on the first getInfo or getDetails call and never rebuilt, so days or rows added
     * afterwards are not seen by lookups.
     */
    private Map<LocalDate, Day> info;
    private Map<LocalDate, List<Row>> details;

    /**
     * Timestamps map to UTC calendar days; for example, a timestamp at 23:30 UTC falls on that UTC
     * day whatever the device zone.
     */
    private DateTimeZone tz = DateTimeZone.UTC;

    private LocalDate createLocalDate(long date) {
        return new LocalDate(date, tz);
    }

    public LocalDate getStartDate() {
        return createLocalDate(startDate);
    }

    public LocalDate getEndDate() {
        return createLocalDate(endDate);
    }

    /**
     * Returns null for a date with no cell; if two days share a date, the later one in the list
     * wins.
     */
    public Day getInfo(LocalDate date) {
        if (info == null) {
            info = new TreeMap<LocalDate, Day>();
            if (days != null) {
                for (Day d : days) {
                    info.put(createLocalDate(d.date), d);
                }
            }
        }
        return info.get(date);
    }

    /**
     * Returns the rows for that day in insertion order, or null if the day has none.
     */
    public List<Row> getDetails(LocalDate date) {
        if (details == null) {
            details = new TreeMap<LocalDate, List<Row>>();
            if (rows != null) {
                for (Row row : rows) {
                    LocalDate key = createLocalDate(row.date);
                    List<Row> detailList = details.get(key);
                    if (detailList == null) {
                        detailList = new ArrayList<Row>();
                    }
                    detailList.add(row);
                    // Putting the list back is needed only for a new list, but it does no harm for
                    // an existing one.
                    details.put(key, detailList);
                }
            }
        }
        return details.get(date);
    }

    /**
     * One calendar cell, parcelled as its own array of date, text and icon.
     */
    public static class Day extends ABean {
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeArray(new Object[]{date, cellText, icon});
        }

        public Day(Parcel in) {
            Object[] arr = in.readArray(getClass().getClassLoader());
            date = (Long) arr[0];
            cellText = (String) arr[1];
            icon = (String) arr[2];
        }

        public Day() {
        }

        public static final Parcelable.Creator<Day> CREATOR = new Parcelable.Creator<Day>() {
            @Override
            public Day createFromParcel(Parcel source) {
                return new Day(source);
            }

            @Override
            public Day[] newArray(int size) {
                return new Day[size];
            }
        };

        public long date;
        public String cellText;
        public String icon;
    }

    /**
     * One dated detail entry, with a flag for exception rows and its text lines.
     */
    public static class Row extends ABean {

        public Row(Parcel in) {
            Object[] arr = in.readArray(getClass().getClassLoader());
            date = (Long) arr[0];
            dateText = (String) arr[1];
            // The cast unboxes the value, so a null entry would throw NullPointerException.
            isException = (Boolean) arr[2];
            details = (List<String>) arr[3];
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeArray(new Object[]{date, dateText, isException, details});
        }

        public Row() {
        }

        public static final Parcelable.Creator<Row> CREATOR = new Parcelable.Creator<Row>() {
            @Override
            public Row createFromParcel(Parcel source) {
                return new Row(source);
            }

            @Override
            public Row[] newArray(int size) {
                return new Row[size];
            }
        };

        public long date;
        public String dateText;
        public boolean isException;
        public List<String> details;
        private String detailsString;

        /**
         * Gets a String representation of the details list
         *
         * @return String of details list
         */
        public String getDetailsString() {
            // Built once and cached, so later changes to details are not reflected. For ["a","b"],
            // the buffer holds "a\nb\n", which trims to "a\nb". An empty list gives "", and null
            // details give null.
            if (detailsString == null && details != null) {
                StringBuffer sb = new StringBuffer();
                for (String s : details) {
                    sb.append(s);
                    sb.append('\n');
                }
                // trim out trailing newline
                detailsString = sb.toString().trim();
            }
            return detailsString;
        }
    }
}
