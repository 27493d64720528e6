/*
 * Gives one view over Timecard and TimeOffRequest records by picking the matching field of each
 * for name, job, notes, code and times. Other record types yield empty strings, or null from
 * getTimes. convertToShift builds a Timecard with these same getters, so reading it back returns
 * the request's values.
 */
package app.schedule;

import android.content.Context;
import android.text.TextUtils;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AbstractTimeRecord;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.TimeOffRequest;
import com.pelviza.mobile.android.bean.TimePunch;
import com.pelviza.mobile.android.bean.Timecard;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class ScheduleHelper {

	public static String getName(AbstractTimeRecord shift) {
		// A Timecard supplies its summary and a request its comment; a null field is returned as
		// is.
		String name = "";
		if (shift instanceof Timecard) {
			Timecard t = (Timecard) shift;
			name = t.summary;
		} else if (shift instanceof TimeOffRequest) {
			TimeOffRequest r = (TimeOffRequest) shift;
			name = r.comment;
		}
		return name;
	}

	/*
	 * get job from timecard or request
	 */
	public static String getJobLabel(AbstractTimeRecord shift, Context context) {
		String job = "";
		if (shift instanceof Timecard) {
			Timecard t = (Timecard) shift;
			// Reads the first punch, so a Timecard with no items throws.
			job = t.items.get(0).job;
		} else if (shift instanceof TimeOffRequest) {
			String note = getNotes(shift);
			// The job is the text after the last slash of the request's reason; "Front/Cashier"
			// gives "Cashier", while "/Cashier" has its slash at index 0 and gets no job.
			int i = note.lastIndexOf('/');
			if (i > 0) {
				job = note.substring(i).replaceAll("/", "");
			}
		}

		// An empty or null job falls back to the localized no-job label.
		if (TextUtils.isEmpty(job)) {
			job = context.getString(R.string.schedulemgr_no_job_label);
		}
		return job;
	}

	public static String getNotes(AbstractTimeRecord shift) {
		String notes = "";
		if (shift instanceof Timecard) {
			Timecard t = (Timecard) shift;
			notes = t.items.get(0).source;
		} else if (shift instanceof TimeOffRequest) {
			TimeOffRequest r = (TimeOffRequest) shift;
			notes = r.reason;
		}
		// Null becomes empty, which getJobLabel relies on before calling lastIndexOf.
		if (notes == null) {
			notes = "";
		}
		return notes;
	}

	public static String getCode(AbstractTimeRecord shift) {
		String code = "";
		if (shift instanceof Timecard) {
			Timecard t = (Timecard) shift;
			code = t.title;
		} else if (shift instanceof TimeOffRequest) {
			TimeOffRequest r = (TimeOffRequest) shift;
			code = r.note;
		}
		return code;
	}

	public static String getTimeRangeText(Timecard shift, Context c) {
		return formatTimeRange(shift.date, shift.date2, c);
	}

	public static String getTimeRangeText(TimePunch shift, Context c) {
		return formatTimeRange(shift.start, shift.end, c);
	}

	private static String formatTimeRange(LocalDateTime date1, LocalDateTime date2, Context c) {
		// Only the time-of-day parts of both values reach the formatter; their dates are dropped.
		return DateTimeFormatHelper.formatCompactRange(c, DateTimeFormatHelper.todayMillisOf(date1.toLocalTime()),
				DateTimeFormatHelper.todayMillisOf(date2.toLocalTime()));
	}

	/*
	 * extracts time range from either shift type, or null if is not recognized
	 */
	public static LocalDateTime[] getTimes(AbstractTimeRecord shift) {
		LocalDateTime[] times = null;
		if (shift instanceof Timecard) {
			Timecard t = (Timecard) shift;
			times = new LocalDateTime[] { t.date, t.date2 };
		} else if (shift instanceof TimeOffRequest) {
			TimeOffRequest r = (TimeOffRequest) shift;
			times = r.getTimeRange();
		}
		return times;
	}

	/*
	 * tests whether this timecard has no label
	 */
	public static boolean isUnlabeled(Timecard t) {
		// Only details2 and summary are checked; other text fields such as title do not count.
		return (t.details2 == null) && (t.summary == null);
	}

	public static Timecard convertToShift(TimeOffRequest request, Context c) {
		// Relies on getTimeRange returning at least two entries, start then end.
		LocalDateTime[] times = getTimes(request);
		Timecard timecard = new Timecard();
		timecard.details = request.details;
		timecard.summary = getName(request);
		if (timecard.summary == null) {
			timecard.summary = "";
		}
		timecard.date = times[0];
		timecard.date2 = times[1];
		timecard.description = request.description;
		timecard.approved = request.approved;
		timecard.paid = request.paid;
		timecard.editable = request.editable;
		timecard.title = getCode(request);
		timecard.items = new ArrayList<TimePunch>();

		TimePunch punch = new TimePunch();
		// request.note lands in both the title (through getCode) and the punch code; the punch's
		// source and job both come from reason.
		punch.code = request.note;
		punch.start = times[0];
		punch.end = times[1];
		punch.job = getJobLabel(request, c);
		punch.source = getNotes(request);
		punch.unitCode = request.unitCode;
		punch.amount = request.amount;
		timecard.items.add(punch);

		return timecard;
	}

	public static boolean isOnDate(AbstractTimeRecord event, LocalDate date) {
		LocalDateTime times[] = getTimes(event);
		LocalDate start = times[0].toLocalDate();
		LocalDate end = times[1].toLocalDate();
		// Inclusive at both ends and by calendar date only, so an event from 22:00 one day to
		// 02:00 the next counts on both days.
		return !start.isAfter(date) && !end.isBefore(date);
	}
}
