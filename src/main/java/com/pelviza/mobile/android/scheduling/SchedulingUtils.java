/*
 * Static helpers that read the job, employee, label and time span from schedule entries, whether
 * each is a ScheduleItem or a SchedulePaycodeItem, so callers can treat the two kinds alike. For a
 * ScheduleItem, job data comes from the first shift segment, so its shifts list must not be empty.
 * toScheduleItem uses these getters to turn a paycode item into a ScheduleItem with one segment.
 * getTimeRange formats only the time-of-day parts of a span.
 */
package com.pelviza.mobile.android.scheduling;

import android.content.Context;
import android.text.TextUtils;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.ScheduleAbstractItem;
import com.pelviza.mobile.android.bean.ScheduleItem;
import com.pelviza.mobile.android.bean.SchedulePaycodeItem;
import com.pelviza.mobile.android.bean.ScheduleShiftSegment;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class SchedulingUtils {

    /**
     * ScheduleItem takes the first segment's jobName, and a paycode item takes the last path
     * component. TextUtils.isEmpty is true for both null and "", so either case falls back to the
     * no-job string resource.
     */
    public static String getJobName(ScheduleAbstractItem item, Context context) {
        String jobName = "";
        if(item instanceof ScheduleItem) {
            jobName = ((ScheduleItem)item).shifts.get(0).jobName;
        } else if(item instanceof SchedulePaycodeItem) {
            String jobPath = getJobPath(item);
            // Example: "a/b/c" gives preIndex 3, substring(3) is "/c", and stripping slashes
            // leaves "c". A path with no slash (-1) or with its only slash at index 0 keeps
            // jobName empty, so it gets the no-job label rather than the raw path.
            int preIndex = jobPath.lastIndexOf('/');
            if(preIndex > 0) {
                jobName = jobPath.substring(preIndex).replaceAll("/", "");
            }
        }
        if (TextUtils.isEmpty(jobName)) {
            jobName = context.getString(R.string.schedulemgr_no_job_label);
        }
        return jobName;
    }

    /**
     * Null becomes "" so getJobName can call lastIndexOf without a null check. Any other subtype
     * also yields "".
     */
    public static String getJobPath(ScheduleAbstractItem item) {
        String jobPath = "";
        if(item instanceof ScheduleItem) {
            jobPath = ((ScheduleItem)item).shifts.get(0).jobPath;
        } else if(item instanceof SchedulePaycodeItem) {
            jobPath = ((SchedulePaycodeItem)item).jobPath;
        }
        if(jobPath==null) {
            jobPath = "";
        }
        return jobPath;
    }

    /**
     * A null name on a known subtype is returned as null; only unknown subtypes give "".
     * toScheduleItem replaces null with "" itself.
     */
    public static String getEmployeeName(ScheduleAbstractItem item) {
        String employeeName = "";
        if(item instanceof ScheduleItem) {
            employeeName = ((ScheduleItem)item).employeeName;
        } else if(item instanceof SchedulePaycodeItem) {
            employeeName = ((SchedulePaycodeItem)item).employeeName;
        }
        return employeeName;
    }

    public static String getLabel(ScheduleAbstractItem item) {
        String name = "";
        if(item instanceof ScheduleItem) {
            name = ((ScheduleItem)item).label;
        } else if(item instanceof SchedulePaycodeItem) {
            name = ((SchedulePaycodeItem)item).name;
        }
        return name;
    }

    /**
     * Returns a two-element array of start and end, or null for any other subtype. touchesDay
     * indexes the result without a check.
     */
    public static LocalDateTime[] getTimeSpan(ScheduleAbstractItem item) {
        LocalDateTime[] timeSpan = null;
        if(item instanceof ScheduleItem) {
            ScheduleItem i = ((ScheduleItem)item);
            timeSpan = new LocalDateTime[] { i.startDateTime, i.endDateTime };
        } else if(item instanceof SchedulePaycodeItem) {
            timeSpan = ((SchedulePaycodeItem)item).computeTimeSpan(); 
        }
        return timeSpan;
    }

    /**
     * Inclusive test on calendar days only, ignoring times. A span from late on day D to early on
     * day D+1 touches both D and D+1.
     */
    public static boolean touchesDay(ScheduleAbstractItem item, LocalDate today) {
        LocalDateTime[] timeSpan = SchedulingUtils.getTimeSpan(item);
        LocalDate firstDay = timeSpan[0].toLocalDate();
        LocalDate lastDay = timeSpan[1].toLocalDate();
        return !firstDay.isAfter(today) && !lastDay.isBefore(today);
    }

    public static boolean isOpenShift(ScheduleItem item) {
        // Both the ID and the name must be null. Either one alone does not make the shift open.
        return item.employeeID == null && item.employeeName == null;
    }
    
    /**
     * Copies the shared flags and text from the paycode, then builds one segment covering the
     * computed span. The segment carries the paycode name as segmentType, with unit and amount in
     * extra1 and extra2.
     */
    public static ScheduleItem toScheduleItem(SchedulePaycodeItem payCode, Context context) {
        LocalDateTime[] timeSpan = SchedulingUtils.getTimeSpan(payCode);

        ScheduleItem scheduleItem = new ScheduleItem();
        scheduleItem.comments = payCode.comments;
        scheduleItem.employeeName = getEmployeeName(payCode);
        if(scheduleItem.employeeName == null) {
            scheduleItem.employeeName = "";
        }
        scheduleItem.startDateTime = timeSpan[0];
        scheduleItem.endDateTime = timeSpan[1];
        scheduleItem.extra = payCode.extra;
        scheduleItem.hasTransfer = payCode.hasTransfer;
        scheduleItem.isHeader = payCode.isHeader;
        scheduleItem.isOpenShiftSummary = payCode.isOpenShiftSummary;
        scheduleItem.label = getLabel(payCode);
        scheduleItem.shifts = new ArrayList<ScheduleShiftSegment>();
        ScheduleShiftSegment segment = new ScheduleShiftSegment();
        segment.segmentType = payCode.name;
        segment.startDateTime = timeSpan[0];
        segment.endDateTime = timeSpan[1];
        segment.jobName = getJobName(payCode, context);
        segment.jobPath = getJobPath(payCode);
        segment.extra1 = payCode.unit;
        segment.extra2 = payCode.amount;
        scheduleItem.shifts.add(segment);
        return scheduleItem;
    }
    
    public static String getTimeRange(ScheduleItem item, Context context) {
        return getTimeRange(item.startDateTime, item.endDateTime, context);
    }
    
    public static String getTimeRange(ScheduleShiftSegment segment, Context context) {
        return getTimeRange(segment.startDateTime, segment.endDateTime, context);
    }

    /**
     * The dates are dropped before formatting, so a span crossing midnight is shown from its clock
     * times alone.
     */
    private static String getTimeRange(LocalDateTime start, LocalDateTime end, Context context) {
        long startMs = Formatting.toMillis(start.toLocalTime());
        long endMs = Formatting.toMillis(end.toLocalTime());
        return Formatting.toClientShortTimeRangeWithoutDates(context, startMs, endMs);
    }
}
