package com.pelviza.mobile.android.adapter;

import app.schedule.ScheduleHelper;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.PayAmount.HourAmount;
import com.pelviza.mobile.android.bean.TimePunch;
import com.pelviza.mobile.android.bean.Timecard;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.List;

/**
 * Adapter to list the segments of a Schedule.
 * 
 */
public class ScheduleSegmentAdapter extends BaseAdapter {

    /**
     * Views of one segment row, plus the container's padding as inflated, so applyPadding always
     * starts from the original values.
     */
    private static class SegmentViewHolder {
        RelativeLayout headerBar;
        TextView segmentType;
        TextView timespan;
        TextView duration;
        TextView durationLabel;
        TextView job;
        TextView location;
        TextView laborLevel;
        TextView workRule;

        ViewGroup sectionsContainer;
        ViewGroup jobSection;
        ViewGroup locationSection;

        ViewGroup laborLevelSection;
        ViewGroup workRuleSection;
        Rect padding;

    }

    private final Context context;
    private final List<TimePunch> segments;
    /**
     * Picks the header background: 2 for pay code, 3 for open shift, anything else the default.
     */
    private final int colorMode;

    public ScheduleSegmentAdapter(Context ctx, Timecard timecard, int colorMode) {

        this.context = ctx;
        // Shares the timecard's list rather than copying it; changes appear after
        // notifyDataSetChanged.
        this.segments = timecard.items;

        this.colorMode = colorMode;
    }

    /**
     * Doubles the top padding of the first row and the bottom padding of the last, so 8px becomes
     * 16px; a single-row list gets both. Starting from the cached padding stops a recycled row
     * doubling it again.
     */
    private void applyPadding(int position, SegmentViewHolder holder) {
        Rect padding = holder.padding;
        int paddingTop = padding.top;
        int paddingBottom = padding.bottom;

        if (position == 0) {
            paddingTop *= 2;
        }
        if (position == getCount() - 1) {
            paddingBottom *= 2;
        }

        holder.sectionsContainer.setPadding(padding.left, paddingTop, padding.right, paddingBottom);
    }

    /**
     * Rows with an empty source (view type 1) hide the job and location sections. This runs only
     * on inflation, which is enough because a recycled view comes from a row of the same type.
     */
    private void hideEmptySections(int position, SegmentViewHolder sections) {
        boolean isOpenShift = getItemViewType(position) == 1;
        if (isOpenShift) {
            sections.jobSection.setVisibility(View.GONE);
            sections.locationSection.setVisibility(View.GONE);
        }
    }

    private View createView(SegmentViewHolder holder) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View row = inflater.inflate(R.layout.schedule_segment_list_item, null);

        // Cache back views in the View Object
        holder.headerBar = (RelativeLayout) row.findViewById(R.id.segment_header_bar);
        holder.segmentType = (TextView) row.findViewById(R.id.segment_type);
        holder.timespan = (TextView) row.findViewById(R.id.segment_timespan);
        holder.duration = (TextView) row.findViewById(R.id.segment_duration);
        holder.durationLabel = (TextView) row.findViewById(R.id.segment_duration_label);

        holder.job = (TextView) row.findViewById(R.id.segment_job);
        holder.location = (TextView) row.findViewById(R.id.segment_location);
        holder.laborLevel = (TextView) row.findViewById(R.id.segment_laborLevel);
        holder.workRule = (TextView) row.findViewById(R.id.segment_workRule);

        holder.sectionsContainer = (ViewGroup) row.findViewById(R.id.segment_sections_container);
        // set the level of the section separator background
        holder.sectionsContainer.getChildAt(1).getBackground().setLevel(7);

        holder.jobSection = (ViewGroup) row.findViewById(R.id.jobSection);
        holder.locationSection = (ViewGroup) row.findViewById(R.id.locationSection);
        holder.laborLevelSection = (ViewGroup) row.findViewById(R.id.laborLevelSection);
        holder.workRuleSection = (ViewGroup) row.findViewById(R.id.workRuleSection);

        holder.padding = new Rect(holder.sectionsContainer.getPaddingLeft(), holder.sectionsContainer.getPaddingTop(),
                holder.sectionsContainer.getPaddingRight(), holder.sectionsContainer.getPaddingBottom());
        return row;
    }

    /**
     * Sets the background for the segment based on the colorMode that was
     * passed into the adapter
     * 
     * 
     * @param item
     * @param segDetViewHolder
     */
    private void applyBackground(TimePunch item, SegmentViewHolder segDetViewHolder) {
        int backgroundResourceId = R.drawable.android_schedule_detail_type_bg; // default

        switch (colorMode) {
            case 2:
                // pay code color scheme
                backgroundResourceId = R.drawable.android_schedule_paycode_detail_bg;
                break;
            case 3:
                // Open shift color scheme
                backgroundResourceId = R.drawable.open_shift_item_bg;
                break;
        }

        segDetViewHolder.headerBar.setBackgroundResource(backgroundResourceId);
    }

    /**
     * Binds all data in the segment item to the correct views in the layout for
     * the segment.
     * 
     * @param item
     *            - The segment to bind.
     * @param holder
     *            - The views to bind with.
     */
    private void bindSegment(TimePunch item, SegmentViewHolder holder) {
        applyBackground(item, holder);

        holder.segmentType.setText(item.code);

        if (item.start != null && item.end != null) {
            String timeRange = ScheduleHelper.getTimeRangeText(item, context);

            // Duration in whole minutes, truncated: 5,430,000 ms is 90.5 minutes and becomes 90.
            long durationMillis = item.end.toDateTime().getMillis() - item.start.toDateTime().getMillis();
            long minutes = Long.valueOf(durationMillis / 60000);
            HourAmount durationHours = new HourAmount(Long.valueOf(minutes));

            // Unit code "-3" shows the amount as text; the time range is blanked and the
            // label reads as an amount.
            if (item.unitCode != null && item.unitCode.equals(Integer.toString(Paycode.UNIT_MONEY))) {
                String currAmount = item.amount;

                // Show the text amount
                holder.timespan.setText("");
                holder.duration.setText(currAmount);
                // This is not duration, it is amount
                holder.durationLabel.setText(R.string.my_schedule_activity_amount_label);
            } else if (item.unitCode != null && item.unitCode.equals(Integer.toString(Paycode.UNIT_DAY))) {
                // Workgroup day template
                String dayTemplatePostfix = context.getString(R.string.day_template_postfix);
                holder.timespan.setText(timeRange);
                // The day template shows amount followed by the localized postfix instead of a
                // computed duration.
                holder.duration.setText(item.amount + dayTemplatePostfix);
                holder.durationLabel.setText(R.string.my_schedule_activity_duration_label);
            } else {
                holder.timespan.setText(timeRange);
                holder.duration.setText(DateTimeFormatHelper.formatHours(context, durationHours, AppPreferences
                        .getTimeFormat(context)));
                holder.durationLabel.setText(R.string.my_schedule_activity_duration_label);
            }

        } else {
            holder.timespan.setText("");
            holder.duration.setText("");
            holder.durationLabel.setText("");
        }

        // The job view shows job and the location view shows source, both only when job is
        // non-empty.
        if (!TextUtils.isEmpty(item.job)) {
            holder.job.setText(item.job);
            holder.location.setText(item.source);
        } else {
            holder.job.setText("");
            holder.location.setText("");
        }

        if (!TextUtils.isEmpty(item.location)) {
            holder.laborLevel.setText(item.location);
            holder.laborLevelSection.setVisibility(View.VISIBLE);
        } else {
            // no laborlvl1 hide the row.
            holder.laborLevelSection.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.remarks)) {
            holder.workRule.setText(item.remarks);
            holder.workRuleSection.setVisibility(View.VISIBLE);
        } else {
            // no laborlvl2 hide the row.
            holder.workRuleSection.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true if all items in the list are selectable, false otherwise.
     * 
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * No item in the list is selectable.
     * 
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    public boolean isEnabled(int position) {
        return false;

    }

    @Override
    public TimePunch getItem(int position) {
        return segments.get(position);
    }

    @Override
    public int getCount() {
        return segments.size();
    }

    @Override
    public long getItemId(int position) {
        // start must be non-null for every segment, since the id is its hash code.
        return segments.get(position).start.hashCode();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        TimePunch tp = segments.get(position);

        // 1 when source is null or empty, 0 otherwise; hideEmptySections relies on this test.
        return (tp.source == null || tp.source.length() <= 0) ? 1 : 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        TimePunch punch = segments.get(position);

        SegmentViewHolder itemHolder = null;

        if (row == null) {
            itemHolder = new SegmentViewHolder();
            row = createView(itemHolder);

            hideEmptySections(position, itemHolder);
            row.setTag(itemHolder);
        } else {
            // recycle the already inflated view
            itemHolder = (SegmentViewHolder) row.getTag();
        }

        // Runs for new and recycled views alike, because padding depends on whether the position
        // is first or last.
        applyPadding(position, itemHolder);
        bindSegment(punch, itemHolder);

        return row;
    }

}
