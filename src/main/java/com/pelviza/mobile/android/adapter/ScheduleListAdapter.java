/*
 * Builds the rows for one day of a schedule. Each refresh rebuilds items in a fixed order: load
 * the day's records, sort them, insert group headers, then fold open shifts into summaries.
 * Headers and summaries are synthetic Timecards told apart by flags. A header has paid set. A
 * summary has editable set and carries its count in description. An open shift is a record with no
 * details2. The binding methods read these same markers to choose which row region to show. The
 * adapter is its own Comparator, so the sort order follows the current sortMode.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import app.schedule.ScheduleHelper;
import com.pelviza.mobile.android.bean.AbstractTimeRecord;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Schedule;
import com.pelviza.mobile.android.bean.TimeOffRequest;
import com.pelviza.mobile.android.bean.TimePunch;
import com.pelviza.mobile.android.bean.Timecard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class ScheduleListAdapter extends ScheduleAdapter implements Comparator<AbstractTimeRecord> {

	/**
	 * Read by loading, sorting, header insertion, trimming and header binding.
	 */
	protected SortMode sortMode;
	/**
	 * The day whose records are listed.
	 */
	protected org.joda.time.LocalDate date;

	public ScheduleListAdapter(Context context, Schedule schedule, LocalDate date, SortMode sortMode) {
		super(context, schedule);
		this.date = date;
		this.sortMode = sortMode;
	}

	private String insertPadding(String value) {
		// Used only for open-shift counts below 99.
		return " " + value + " ";
	}

	private String trimValue(String value) {
		// Only in JOB mode, the last '/' segment is dropped: "Store/Dept/Role" becomes
		// "Store/Dept". A slash at index 0 is left alone.
		if (sortMode == SortMode.JOB && value != null && value.length() > 0) {
			int index = value.lastIndexOf('/');
			if (index > 0) {
				value = value.substring(0, index);
			}
		}
		return value;
	}

	public enum SortMode {
		START_TIME,
		END_TIME,
		JOB
	}

	/**
	 * Final tie-breaker. Missing names count as empty, so they sort first, and case is ignored.
	 */
	private int compareByLabel(AbstractTimeRecord record1, AbstractTimeRecord record2) {
		String name1 = ScheduleHelper.getName(record1);
		if (name1 == null) {
			name1 = "";
		}
		String name2 = ScheduleHelper.getName(record2);
		if (name2 == null) {
			name2 = "";
		}
		return name1.compareToIgnoreCase(name2);
	}

	/**
	 * Each bound row shows exactly one of the three regions held here: the shift, the open-shift
	 * summary, or the open shift.
	 */
	protected static class ScheduleHolder extends ViewHolder {
		LinearLayout itemContainer;
		LinearLayout shiftRegion;
		LinearLayout openShiftSummaryRegion;
		LinearLayout openShiftRegion;
		TextView employeeText;
		TextView openShiftsLabel;
		TextView openShiftCount;
		TextView sortTypeLabel;
		TextView openShiftScheduleLabel;
		TextView openShiftScheduleTimeRange;
		TextView openShiftLabel;
		ImageView shiftEmployeeIcon;
	}

	public SortMode getSortMode() {
		return sortMode;
	}

	/**
	 * Returns the live list, so the caller sees, and can disturb, the next refresh's changes.
	 */
	public List<AbstractTimeRecord> getItems2() {
		return items;
	}

	/**
	 * The "now" badge appears only when start is strictly before the current time and end strictly
	 * after it. A missing start or end gives the plain badge.
	 */
	protected void setBadgeImage(ImageView badge, AbstractTimeRecord item) {
		LocalDateTime now = new LocalDateTime();
		LocalDateTime times[] = ScheduleHelper.getTimes(item);
		LocalDateTime start = times[0];
		LocalDateTime end = times[1];
		boolean shiftIsCurrent = start != null && end != null && start.isBefore(now) && end.isAfter(now);
		badge.setImageResource(shiftIsCurrent ? R.drawable.employee_badge_now : R.drawable.employee_badge);
	}

	/**
	 * The list is not rebuilt here. compare uses the new mode at once, but headers change only on
	 * the next refresh.
	 */
	public void setSortMode(SortMode sortMode) {
		this.sortMode = sortMode;
	}

	// collapses the open shifts below each header into a single summary item placed after the header
	protected void removeEmptyGroups() {
		int openShiftCount = 0;
		// The walk runs backwards so that removals never shift entries not yet visited, and open
		// shifts are counted before their header is reached. For example, [H1, O, O, S, H2, O]
		// becomes [H1, Sum2, S, H2, Sum1].
		for (int i = items.size() - 1; i >= 0; i--) {
			AbstractTimeRecord item = items.get(i);
			if (item instanceof Timecard) {
				Timecard timecard = (Timecard) item;
				// Headers have paid set, so they are never counted as empty.
				boolean isEmpty = !timecard.paid && timecard.details2 == null;
				if (isEmpty) {
					openShiftCount++;
					items.remove(i);
				} else if (timecard.paid && openShiftCount > 0) {
					Timecard group = createOpenShiftGroup(openShiftCount);
					items.add(i + 1, group);
					openShiftCount = 0;
				}
			}
		}
	}

	@Override
	protected ViewHolder createHolder() {
		return new ScheduleHolder();
	}

	@Override
	protected View createPaycodeView(ViewHolder holder, LayoutInflater inflater, TimeOffRequest item) {
		// Paycode rows are built with the schedule-row layout.
		return createScheduleView(holder, inflater, null);
	}

	@Override
	public void refresh() {
		// The order matters. Headers need sorted items so that equal keys sit together.
		// removeEmptyGroups needs the headers to place its summaries.
		loadItems(date, sortMode);
		sortItems(sortMode);
		switch (sortMode) {
		case START_TIME:
		case END_TIME:
			insertTimeHeaders(items, sortMode);
			break;
		case JOB:
			groupByJob(items);
			break;
		}
		removeEmptyGroups();
	}

	@Override
	protected void onViewHolderCreated(ViewHolder holder, View view) {
		ScheduleHolder scheduleHolder = (ScheduleHolder) holder;
		scheduleHolder.itemContainer = (LinearLayout) view.findViewById(R.id.list_item_container);
		scheduleHolder.shiftRegion = (LinearLayout) view.findViewById(R.id.shiftRegion);
		scheduleHolder.openShiftSummaryRegion = (LinearLayout) view.findViewById(R.id.openShiftSummaryRegion);
		scheduleHolder.openShiftRegion = (LinearLayout) view.findViewById(R.id.openShiftRegion);
		scheduleHolder.employeeText = (TextView) view.findViewById(R.id.employeeTextEdit);
		scheduleHolder.openShiftsLabel = (TextView) view.findViewById(R.id.openShiftsLabel);
		scheduleHolder.openShiftCount = (TextView) view.findViewById(R.id.openShiftCount);
		scheduleHolder.sortTypeLabel = (TextView) view.findViewById(R.id.sort_type_label);
		scheduleHolder.shiftEmployeeIcon = (ImageView) view.findViewById(R.id.shiftEmployeeIcon);
		scheduleHolder.openShiftScheduleLabel = (TextView) view.findViewById(R.id.open_shift_schedule_label);
		scheduleHolder.openShiftScheduleTimeRange = (TextView) view.findViewById(R.id.open_shift_schedule_time_range);
		scheduleHolder.openShiftLabel = (TextView) view.findViewById(R.id.open_shift_label);
	}

	@Override
	protected void onItemBound(View view, Timecard item, TimeOffRequest paycode) {
		AbstractTimeRecord record = item;
		ScheduleHolder holder = (ScheduleHolder) view.getTag();

		// The summary test comes first, because a Timecard from createOpenShiftGroup never sets
		// details2.
		boolean isOpenShift = item != null && item.details2 == null;
		boolean isSummary = item != null && item.editable;
		holder.shiftRegion.setVisibility(View.GONE);
		holder.openShiftSummaryRegion.setVisibility(View.GONE);
		holder.openShiftRegion.setVisibility(View.GONE);
		// Rows are recycled, so all regions and the background are reset before one is chosen.
		holder.itemContainer.setBackground(null);

		if (isSummary) {
			holder.openShiftSummaryRegion.setVisibility(View.VISIBLE);
			String count = item.description;
			if (count != null) {
				// description holds the count written by createOpenShiftGroup. A count of 1 takes
				// the singular label, and counts of 2 or more take the plural.
				int countInt = Integer.parseInt(count);
				String countText = countInt < 99 ? insertPadding(count) : count;
				setTextIfPresent(holder.openShiftCount, countText);
				int labelResId = countInt > 1 ? R.string.sched_open_shifts : R.string.sched_open_shift;
				setTextIfPresent(holder.openShiftsLabel, context.getString(labelResId));
			}
		} else if (isOpenShift) {
			holder.openShiftRegion.setVisibility(View.VISIBLE);
			String source = trimValue(item.items.get(0).source);
			setTextIfPresent(holder.openShiftScheduleLabel, source);
			// Reuses the text already in the row's timeRange view.
			CharSequence schedTimeRange = holder.timeRange.getText();
			holder.openShiftScheduleTimeRange.setText(schedTimeRange);
			String title = item.title;
			// An empty title falls back to the first punch's code.
			if (title == null || title.length() == 0) {
				title = item.items.get(0).code;
			}
			holder.openShiftLabel.setText(title);
		} else {
			String comment = "";
			String sched = "";
			if (item != null) {
				comment = item.summary;
				sched = ScheduleHelper.getNotes(item);
			} else if (paycode != null) {
				comment = paycode.comment;
				sched = ScheduleHelper.getNotes(paycode);
				record = paycode;
				holder.itemContainer.setBackgroundResource(R.drawable.paycode_item_bg);
			}

			holder.shiftRegion.setVisibility(View.VISIBLE);
			setTextIfPresent(holder.employeeText, comment);

			sched = trimValue(sched);
			setTextIfPresent(holder.label, sched);
			setBadgeImage(holder.shiftEmployeeIcon, record);
		}
	}

	@Override
	protected void bindScheduleItem(View view, Timecard timecard) {
		// Binds a header row: its label, plus a caption naming the active sort mode.
		view.setEnabled(true);
		ScheduleHolder holder = (ScheduleHolder) view.getTag();

		holder.headerDate.setText(timecard.label);
		holder.headerDate.setTextColor(holder.headerTextColors);

		String sortTypeLabel = "";
		switch (sortMode) {
		case START_TIME:
			sortTypeLabel = context.getString(R.string.sched_sort_option_starttime);
			break;
		case END_TIME:
			sortTypeLabel = context.getString(R.string.sched_sort_option_endtime);
			break;
		case JOB:
			sortTypeLabel = context.getString(R.string.sched_sort_option_job);
			break;
		}
		holder.sortTypeLabel.setText(sortTypeLabel);
	}

	@Override
	protected void bindPaycodeView(View view, TimeOffRequest item) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// The note fills both the time range and the label. The transfer indicator shows whether
		// the request is approved.
		setTextIfPresent(holder.timeRange, item.note);
		setTextIfPresent(holder.label, item.note);
		holder.transferIndicator.setVisibility(item.approved ? View.VISIBLE : View.GONE);
	}

	/**
	 * Inserts a paid header before each run of equal job labels, working in place on items. The
	 * extra i++ steps past the record that has just moved down. Jobs [A, A, B] become [H(A), A, A,
	 * H(B), B]. Each job gets only one header only if items were sorted by job first.
	 */
	protected void groupByJob(List<AbstractTimeRecord> output) {
		String activeJob = null;
		for (int i = 0; i < items.size(); i++) {
			AbstractTimeRecord current = items.get(i);
			String job = ScheduleHelper.getJobLabel(current, context);
			if (!job.equals(activeJob)) {
				Timecard group = new Timecard();
				group.paid = true;
				group.label = job;
				items.add(i, group);
				i++;
				activeJob = job;
			}
		}
	}

	/**
	 * Works like groupByJob, but keys on start or end time, stores that time in the header's date,
	 * and uses the formatted local time as the label. Times [9:00, 9:00, 13:00] produce headers
	 * for 9:00 and 13:00 only.
	 */
	protected void insertTimeHeaders(List<AbstractTimeRecord> output, SortMode sortMode) {
		LocalDateTime activeTime = null;
		for (int i = 0; i < items.size(); i++) {
			AbstractTimeRecord current = items.get(i);
			LocalDateTime[] times = ScheduleHelper.getTimes(current);
			// In END_TIME mode this variable holds the end time.
			LocalDateTime start = sortMode == SortMode.START_TIME ? times[0] : times[1];
			if (!start.equals(activeTime)) {
				Timecard group = new Timecard();
				group.paid = true;
				group.date = start;
				group.label = DateTimeFormatHelper.formatLocalTime(start.toLocalTime());
				items.add(i, group);
				i++;
				activeTime = start;
			}
		}
	}

	@Override
	public int compare(AbstractTimeRecord record1, AbstractTimeRecord record2) {
		int ret = 0;
		LocalDateTime[] times1 = ScheduleHelper.getTimes(record1);
		LocalDateTime[] times2 = ScheduleHelper.getTimes(record2);
		switch (sortMode) {
		case START_TIME:
			ret = times1[0].compareTo(times2[0]);
			break;
		case END_TIME:
			ret = times1[1].compareTo(times2[1]);
			break;
		case JOB:
			ret = ScheduleHelper.getJobLabel(record1, context).compareTo(ScheduleHelper.getJobLabel(record2, context));
			if (ret == 0) {
				ret = times1[0].compareTo(times2[0]);
			}
			break;
		}
		if (ret == 0) {
			ret = compareByLabel(record1, record2);
		}
		return ret;
	}

	/**
	 * Builds the summary row placed below a header. editable marks it, and description carries the
	 * count as text.
	 */
	protected Timecard createOpenShiftGroup(int openShiftCount) {
		Timecard group = new Timecard();
		group.editable = true;
		group.description = Integer.toString(openShiftCount);
		// Both times are set to the moment of creation.
		group.date = group.date2 = new LocalDateTime();
		group.summary = "";
		group.items = new ArrayList<TimePunch>();
		TimePunch punch = new TimePunch();
		// The single punch has empty source and job.
		punch.source = "";
		punch.job = "";
		group.items.add(punch);
		return group;
	}

	protected void sortItems(SortMode sortMode) {
		Collections.sort(items, this);
	}

	/**
	 * Rebuilds items from the schedule, walking it backwards, and keeps accepted records that fall
	 * on schedDate. START_TIME uses the start day, END_TIME uses the end day, and JOB asks
	 * ScheduleHelper.isOnDate. For example, a shift running 22:00 Monday to 06:00 Tuesday is
	 * listed on Tuesday only in END_TIME mode.
	 */
	protected void loadItems(LocalDate schedDate, SortMode sortMode) {
		items = new ArrayList<AbstractTimeRecord>();
		for (int i = schedule.items.size() - 1; i >= 0; i--) {
			AbstractTimeRecord item = schedule.items.get(i);
			if (accepts(item)) {
				LocalDate d = null;
				LocalDateTime[] times = ScheduleHelper.getTimes(item);
				switch (sortMode) {
				case START_TIME:
					d = times[0].toLocalDate();
					break;
				case END_TIME:
					d = times[1].toLocalDate();
					break;
				case JOB:
					if (ScheduleHelper.isOnDate(item, schedDate)) {
						d = schedDate;
					}
					break;
				}
				if (d != null && d.equals(schedDate)) {
					items.add(item);
				}
			}
		}
	}

	/**
	 * This hook keeps every record here. Being protected, it can be overridden to filter records.
	 */
	protected boolean accepts(AbstractTimeRecord item) {
		return true;
	}

	@Override
	protected int getHeaderLayout() {
		return R.layout.schedulemgr_list_header;
	}

	@Override
	protected int getItemLayout(Timecard item) {
		return R.layout.schedulemgr_list_item;
	}

}
