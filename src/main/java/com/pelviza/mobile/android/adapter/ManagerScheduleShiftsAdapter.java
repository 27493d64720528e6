package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.MySchedule;
import com.pelviza.mobile.android.bean.ScheduleAbstractItem;
import com.pelviza.mobile.android.bean.ScheduleItem;
import com.pelviza.mobile.android.bean.SchedulePaycodeItem;
import com.pelviza.mobile.android.bean.ScheduleShiftSegment;
import com.pelviza.mobile.android.scheduling.SchedulingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * An extension of <code>BaseScheduleShiftsAdapter</code> that adds 
 * additional fields needed by the manager to properly view shift details.
 */
public class ManagerScheduleShiftsAdapter extends BaseScheduleShiftsAdapter implements Comparator<ScheduleAbstractItem> {
    
    // Contains fields that are unique to the manager schedule list.
    protected static class MgrFieldsHolder extends FieldsHolder {
        /**
         * Filled in by locateAdditionalFields. populateHeaderView and
         * populateAdditionalRowViewItems cast the row tag to this type, which holds because
         * createFieldsHolder always returns it.
         */
        LinearLayout listItemContainer;
        LinearLayout shiftRegion;
        LinearLayout openShiftRegion;
        LinearLayout openShiftSummaryRegion;
        TextView employeeNameText;
        TextView openShiftText;
        TextView openShiftCount;
        TextView sortTypeLabel;
        ImageView personIcon;
        TextView openShiftLabel;
        TextView openShiftTimeRange;
        TextView openShiftScheduleLabel;
    }

    /**
     * Both are read by init(). setSortBy changes only sortBy, so init() has to run again to
     * refilter and regroup the list.
     */
    protected LocalDate scheduleDay;
    protected ScheduleSort sortBy;
    
    public enum ScheduleSort {START_TIME, END_TIME, JOB};
    
    /**
     * Stores the day and the sort only. The list itself is built later by init().
     */
    public ManagerScheduleShiftsAdapter(Context context, MySchedule sched, LocalDate day, ScheduleSort sort) {
        super(context, sched);
        scheduleDay = day;
        sortBy = sort;
    }
    
    
    /**
     * Return a reference to the schedule item list in its current, sorted state.
     */
    public List<ScheduleAbstractItem> getSortedDataSet() {
        // This is the live list, with header rows and open-shift summaries included, not a copy.
        return scheduleItemList;
    }
    
    
    /**
     * Filters and sorts the schedule items present in <code>MySchedule</code> common field
     * for the day and sort criteria passed upon construction.
     */
    @Override
    public void init() {
        // Order matters here. Headers are placed by comparing neighbouring items, so the list must
        // be sorted first. summarizeOpenShifts then needs those headers to anchor each summary.
        filterByDay(scheduleDay, sortBy);
        doSort(sortBy);
        switch (sortBy) {
        case START_TIME:
        case END_TIME:
            addTimeHeaderRows(scheduleItemList, sortBy);
            break;
        case JOB:
            addJobHeaderRows(scheduleItemList);
            break;
        }
        summarizeOpenShifts();
    }
    

    /**
     * Manager schedule handling doesn't treat paycodes the same as generally done
     * in base class, so its adjacent row view needs to be generated in keeping with
     * how shift list items are drawn.  
     */
    @Override
    protected View createRowViewForPayCode(FieldsHolder holderOld, LayoutInflater inflater, SchedulePaycodeItem paycodeItem) {
        // The null shift makes the paycode row use the shift layout.
        // populateAdditionalRowViewItems then takes its paycode branch.
        return createRowViewForScheduleItem(holderOld, inflater, null);
    }
    
    
    @Override
    protected void populateRowViewForPayCode(View rowView, SchedulePaycodeItem item) {
        FieldsHolder holder = (FieldsHolder)rowView.getTag();
        setTextViewText(holder.scheduleTimeRange, item.name);
        setTextViewText(holder.scheduleLabel, item.name);
        holder.transferIndicator.setVisibility(item.hasTransfer ? View.VISIBLE : View.GONE);
    }
    

    /**
     * Creates a summary list item for every run of consecutive open shifts. 
     */
    protected void summarizeOpenShifts() {
        int openShiftCount = 0;
        // Walks backward so that removing at i never shifts an entry still to be visited. It
        // counts every open shift (non-header, no employee ID) below a header, up to the next
        // header, including across employee shifts. For example, H, open, Ann, open gives H,
        // summary(2), Ann. The summary goes in at an index already passed, so it is never counted
        // or removed.
        for (int i = scheduleItemList.size() - 1; i >= 0; i--) {
            ScheduleAbstractItem item = scheduleItemList.get(i);
            if (item instanceof ScheduleItem) {
                ScheduleItem s = (ScheduleItem)item;
                if (!(s.isHeader || s.employeeID != null)) {
                    openShiftCount++;
                    // We found an open shift; it won't be displayed in its usual form.
                    scheduleItemList.remove(i);
                }
                else if (s.isHeader && openShiftCount > 0) {
                    // We've reached the header above a run of open shifts; show a summary item above them.
                    ScheduleItem summaryItem = createOpenShiftItem(openShiftCount);
                    // Place the summary item right below the header.
                    scheduleItemList.add(i + 1, summaryItem);
                    openShiftCount = 0;
                }
            }
        }
    }

    
    /**
     * Creates an <code>ScheduleItem</code> that represents a count of a consecutive run of open shifts.
     */
    protected ScheduleItem createOpenShiftItem(int openShiftCount) {
        ScheduleItem item = new ScheduleItem();
        item.isOpenShiftSummary = true;
        // The count travels as text and is parsed back with Integer.parseInt when the row is
        // drawn. Times, name and one empty segment are filled so the item has the same fields set
        // as a real shift.
        item.extra = Integer.toString(openShiftCount);
        item.startDateTime = new LocalDateTime();
        item.endDateTime = item.startDateTime;
        item.employeeName = "";
        item.shifts = new ArrayList<ScheduleShiftSegment>();
        ScheduleShiftSegment segment = new ScheduleShiftSegment();
        segment.jobPath = "";
        segment.jobName = "";
        item.shifts.add(segment);
        return item;
    }

    
    protected void doSort(ScheduleSort sort) {
        // The ordering comes entirely from compare(), which switches on the sortBy field.
        Collections.sort(scheduleItemList, this);
    }

    
    protected void addJobHeaderRows(List<ScheduleAbstractItem> data) {
        
        String lastJob = null;
        
        // Expects the list sorted by job, so each job name starts one run and gets one header.
        // getJobName must not return null. Inserting at i pushes the item to i+1, and i++ skips
        // past it. For example, a(J1), b(J1), c(J2) becomes H(J1), a, b, H(J2), c.
        for (int i = 0; i < scheduleItemList.size(); i++) {
            ScheduleAbstractItem scheduleItem = scheduleItemList.get(i);
            String thisJob = SchedulingUtils.getJobName(scheduleItem, context);
            
            if (!thisJob.equals(lastJob)) {
                ScheduleItem headerItem = new ScheduleItem();
                headerItem.isHeader = true;
                headerItem.headerStr = thisJob;
                
                scheduleItemList.add(i, headerItem);
                // Update cycle state for supporting appropriate header insertions.
                lastJob = thisJob;
                i++;
            }
        }
    }

    
    protected void addTimeHeaderRows(List<ScheduleAbstractItem> data, ScheduleSort sort) {
        
        LocalDateTime lastTime = null;
            
        // Uses the same insertion scheme as addJobHeaderRows, keyed on start or end time, which
        // must not be null. Items with equal times share one header. The header text shows only
        // the time of day, while startDateTime keeps the full value.
        for (int i = 0; i < scheduleItemList.size(); i++) {
            
            ScheduleAbstractItem scheduleItem = scheduleItemList.get(i);
            LocalDateTime[] start_end = SchedulingUtils.getTimeSpan(scheduleItem);
            
            LocalDateTime thisTime = (sort == ScheduleSort.START_TIME) ? start_end[0] : start_end[1];

            if (!thisTime.equals(lastTime)) {
                ScheduleItem headerItem = new ScheduleItem();
                headerItem.isHeader = true;
                headerItem.startDateTime = thisTime;
                headerItem.headerStr = Formatting.toClientLocalTimeString(thisTime.toLocalTime());
                
                scheduleItemList.add(i, headerItem);
                // Update cycle state for supporting appropriate header insertions.
                lastTime = thisTime;
                i++;
            }
        }
    }
    
    
    /**
     * Returns true if the schedule item is to be included in 
     * the schedule list else false.
     */
    protected boolean keepItem(ScheduleAbstractItem item) {
        // Subclass hook; this default keeps every item.
        return true;
    }
    

    protected void filterByDay(LocalDate day, ScheduleSort sort) {

        // Replaces the list on every call. Walking commonList backward reverses its order, which
        // doSort then overrides.
        scheduleItemList = new ArrayList<ScheduleAbstractItem>();

        // Keep all items present for the day determined by the sort and time.
        for (int i = schedule.commonList.size() - 1; i >= 0; i--) {

            ScheduleAbstractItem item = schedule.commonList.get(i);
            if (this.keepItem(item)) {
                LocalDate sortDay = null;
                LocalDateTime[] start_end = SchedulingUtils.getTimeSpan(item);
                // The day an item belongs to depends on the sort. A shift from 22:00 Monday to
                // 06:00 Tuesday lists on Monday by start time and on Tuesday by end time. By job,
                // it lists on any day touchesDay accepts.
                switch (sort) {
                case START_TIME:
                    sortDay = start_end[0].toLocalDate();
                    break;
                case END_TIME:
                    sortDay = start_end[1].toLocalDate();
                    break;
                case JOB:
                    if (SchedulingUtils.touchesDay(item, day)) {
                        // We want any job that's worked or scheduled some time on the specified day.
                        sortDay = day;
                    }
                    break;
                }
                // A null sortDay means a JOB item that does not touch the day, and it is dropped.
                if (sortDay != null) {
                    if (sortDay.equals(day)) {
                        scheduleItemList.add(item);
                    }
                }
            }
        }
    }

    @Override
    public int compare(ScheduleAbstractItem lhs, ScheduleAbstractItem rhs) {
        int result = 0;
        LocalDateTime[] lhsTimeSpan = SchedulingUtils.getTimeSpan(lhs);
        LocalDateTime[] rhsTimeSpan = SchedulingUtils.getTimeSpan(rhs);
        // Reads sortBy at call time, so it must match the sort the list was built for.
        switch (sortBy) {
            case START_TIME:
                result = lhsTimeSpan[0].compareTo(rhsTimeSpan[0]);
                break;
            case END_TIME:
                result = lhsTimeSpan[1].compareTo(rhsTimeSpan[1]);
                break;
            case JOB:
                String lhsJobName = SchedulingUtils.getJobName(lhs, context);
                String rhsJobName = SchedulingUtils.getJobName(rhs, context);
                result = lhsJobName.compareTo(rhsJobName);
                if (result == 0) {
                    // Job names are equal; use start times to determine order.
                    result = lhsTimeSpan[0].compareTo(rhsTimeSpan[0]);
                }
                break;
        }
        
        if (result == 0) {
            // Tie-breaker. Compare and order items using employee names. 
            // This is needed to ensure that shifts for the same employee are
            // sorted for proper display.
            result = this.compareEmployeeNamesAlphabetically(lhs, rhs);
        }
        
        return result;
    }
    
    
    private int compareEmployeeNamesAlphabetically(ScheduleAbstractItem lhs, ScheduleAbstractItem rhs) {
        String lhsName = SchedulingUtils.getEmployeeName(lhs);
        String rhsName = SchedulingUtils.getEmployeeName(rhs);
        
        // Treat null names as empty strings for comparison purposes.
        if (lhsName == null) lhsName = "";
        if (rhsName == null) rhsName = "";
        
        // Case-insensitive. A missing name compares as empty and sorts before any non-empty one.
        return lhsName.compareToIgnoreCase(rhsName);
    }

    
    @Override
    protected void populateHeaderView(View view, ScheduleItem item) {
        view.setEnabled(true);
        
        MgrFieldsHolder holder = (MgrFieldsHolder)view.getTag();
        
        holder.headerText.setText(item.headerStr);
        holder.headerText.setTextColor(holder.headerTextColor);
        
        String typeText = "";
        
        // Every header repeats the label of the current sort.
        switch (sortBy) {
        case START_TIME:
            typeText = context.getString(R.string.sched_sort_option_starttime);
            break;
        case END_TIME:
            typeText = context.getString(R.string.sched_sort_option_endtime);
            break;
        case JOB:
            typeText = context.getString(R.string.sched_sort_option_job);
            break;
        }

        holder.sortTypeLabel.setText(typeText);
     }

    @Override
    protected void populateAdditionalRowViewItems(View itemView, ScheduleItem mergedShift, SchedulePaycodeItem paycodeItem) {
        MgrFieldsHolder holder = (MgrFieldsHolder)itemView.getTag();
        
        // Only a real shift with no employee counts as open. A paycode row arrives with a null
        // shift and takes the else branch.
        boolean employeeLess = (mergedShift != null && mergedShift.employeeID == null)? true : false;
        boolean isOpenShiftSummary = (mergedShift != null && mergedShift.isOpenShiftSummary)? true : false;
        
        // Hide everything and clear the background first, so nothing from an item drawn earlier in
        // this view remains. Exactly one region is shown after this.
        holder.shiftRegion.setVisibility(View.GONE);
        holder.openShiftSummaryRegion.setVisibility(View.GONE);
        holder.openShiftRegion.setVisibility(View.GONE);
        holder.listItemContainer.setBackground(null);
        
        if (isOpenShiftSummary) {
            holder.openShiftSummaryRegion.setVisibility(View.VISIBLE);
            
            String extra = mergedShift.extra;
            if (extra != null) {
                int count = Integer.parseInt(extra);
                // Counts up to 98 are padded, so "7" becomes " 7 ". Counts of 99 and above are
                // shown unpadded. A count above one selects the plural label.
                if (count < 99) {
                    // Counts below 99 are padded with spaces.
                    extra = this.pad(extra);
                }
                super.setTextViewText(holder.openShiftCount, extra);
                extra = (count > 1) ? context.getString(R.string.sched_open_shifts) : context.getString(R.string.sched_open_shift);
                super.setTextViewText(holder.openShiftText, extra);
            }
            // Done.
            return;
        }
        
        String employeeName, scheduleLabel;  
        
        if (employeeLess) {
            // Open shifts.
            holder.openShiftRegion.setVisibility(View.VISIBLE);
            
            // Requires at least one segment.
            scheduleLabel = mergedShift.shifts.get(0).jobPath;
            // Open shift job path.
            scheduleLabel = this.chopJobPath(scheduleLabel);
            super.setTextViewText(holder.openShiftScheduleLabel, scheduleLabel);
            
            // Display the common time range for all shifts.
            CharSequence timeRange = holder.scheduleTimeRange.getText();
            // Copies whatever text scheduleTimeRange holds when this runs, so it must already be
            // set for this item.
            holder.openShiftTimeRange.setText(timeRange);
            
            // Use label if available, otherwise try segment type.
            String label = mergedShift.label;
            if (label == null || label.length() == 0) {
                label = mergedShift.shifts.get(0).segmentType;
            }
            holder.openShiftLabel.setText(label);
        }
        else {
            // Non-open shifts. Schedule shift OR paycode.
            ScheduleAbstractItem presenceItem = mergedShift;
            
            // Attempt to fill empty fields.
            if (mergedShift != null) {
                // Populate fields from shift details.
                employeeName = mergedShift.employeeName;
                scheduleLabel = SchedulingUtils.getJobPath(mergedShift);
            }
            else if (paycodeItem != null) {
                // Populate fields from paycode details.
                employeeName = paycodeItem.employeeName;
                scheduleLabel = SchedulingUtils.getJobPath(paycodeItem);
                // Only paycode rows get this background; the reset above clears it for every other
                // item.
                holder.listItemContainer.setBackgroundResource(R.drawable.paycode_item_bg);
                presenceItem = paycodeItem;
            }
            else {
                // Both are empty.
                employeeName = "";
                scheduleLabel = "";
            }
            
            holder.shiftRegion.setVisibility(View.VISIBLE);
            
            super.setTextViewText(holder.employeeNameText, employeeName);
            scheduleLabel = this.chopJobPath(scheduleLabel);
            super.setTextViewText(holder.scheduleLabel, scheduleLabel);
            
            this.indicatePersonPresence(holder.personIcon, presenceItem);
        }
    }
    
    
    /**
     * " xx " with leading and trailing spaces.
     */
    private String pad(String extra) {
        return " " + extra + " ";
    }
    

    /**
     * Chops the trailing "/job-name" from a job path string
     * when sorting by job.
     */
    private String chopJobPath(String jobPath) {
        // The last segment is dropped only under JOB sort, so "Store/Dept/Cashier" becomes
        // "Store/Dept". A path with no slash, or whose only slash is its first character, is
        // returned whole.
        if (sortBy == ScheduleSort.JOB && jobPath != null && jobPath.length() > 0) {
            // Remove the job suffix from the path.
            int id = jobPath.lastIndexOf('/');
            if (id > 0) {
                jobPath = jobPath.substring(0, id);
            }
        }
        return jobPath;
    }
    
    
    public void setSortBy(ScheduleSort sort) {
        sortBy = sort;
    }
    
    
    public ScheduleSort getSortBy() {
        return sortBy;
    }
    
    
    protected void indicatePersonPresence(ImageView imgView, ScheduleAbstractItem shift) {
        // Determine if the shift is currently in progress.
        LocalDateTime now = new LocalDateTime();
        LocalDateTime[] startEnd = SchedulingUtils.getTimeSpan(shift);
        
        LocalDateTime start = startEnd[0];
        LocalDateTime end = startEnd[1];
        
        boolean shiftIsCurrent = false;
        if (start != null && end != null) {
            // Strict on both ends, so at the exact start or end the plain badge shows. A missing
            // start or end also gives the plain badge.
            shiftIsCurrent = start.isBefore(now) && end.isAfter(now);
        }
        
        int resId = (shiftIsCurrent) ? R.drawable.employee_badge_now : R.drawable.employee_badge;
        imgView.setImageResource(resId);
    }
    
    
    @Override
    protected void locateAdditionalFields(FieldsHolder holderOld, View rowView) {
        MgrFieldsHolder holder = (MgrFieldsHolder)holderOld;
        
        holder.listItemContainer = (LinearLayout)rowView.findViewById(R.id.list_item_container);
        holder.shiftRegion = (LinearLayout) rowView.findViewById(R.id.shiftRegion);
        holder.openShiftSummaryRegion = (LinearLayout) rowView.findViewById(R.id.openShiftSummaryRegion);
        holder.openShiftRegion = (LinearLayout) rowView.findViewById(R.id.openShiftRegion);
        holder.employeeNameText = (TextView) rowView.findViewById(R.id.employeeTextEdit);
        holder.openShiftText = (TextView) rowView.findViewById(R.id.openShiftsLabel);
        holder.openShiftCount = (TextView) rowView.findViewById(R.id.openShiftCount);
        holder.sortTypeLabel = (TextView) rowView.findViewById(R.id.sort_type_label);
        holder.personIcon = (ImageView)rowView.findViewById(R.id.shiftEmployeeIcon);
        holder.openShiftScheduleLabel = (TextView) rowView.findViewById(R.id.open_shift_schedule_label);
        holder.openShiftTimeRange = (TextView) rowView.findViewById(R.id.open_shift_schedule_time_range);
        holder.openShiftLabel = (TextView) rowView.findViewById(R.id.open_shift_label);
    }
    
    
    @Override
    protected FieldsHolder createFieldsHolder() {
        return new MgrFieldsHolder();
    }

    
    
    @Override
    protected int getHeaderRowResourceId() {
        return R.layout.schedulemgr_list_header;
    }
    
    
    @Override
    protected int getRowLayout(ScheduleItem item) {
        return R.layout.schedulemgr_list_item;
    }
    
    
}
