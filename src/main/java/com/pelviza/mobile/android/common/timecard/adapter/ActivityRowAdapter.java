/*
 * Renders one row per timecard activity event, showing its name, start and stop times and duration
 * in a colour based on the event. The row background is coloured by manager and employee approval.
 * Rows are indexed by the events list rather than the inherited day list, so getCount, getItem and
 * getView are overridden and bindRow is left empty. The first constructor collects events from
 * every line of every day; the second takes a prepared events list and an approval-mode flag. Taps
 * go to ActivityClickListener, and rows with named, undeleted events are registered for the
 * fragment's context menu.
 */
package com.pelviza.mobile.android.common.timecard.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardActivityEvent;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardView;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

public class ActivityRowAdapter extends DetailRowAdapter<ActivityRowAdapter.ActivityViewHolder> {
    Fragment fragment;
    ActivityClickListener listener;
    /**
     * Source of the rows; the inherited items list does not set the row count here.
     */
    List<TimecardActivityEvent> events;
    /**
     * Flattened lines, filled only by the first constructor.
     */
    List<TimecardView> days;
    /**
     * Passed to the approval colour lookup; it stays false unless the second constructor sets it.
     */
    boolean approvalMode;

    public interface ActivityClickListener {
        public void onActivityClicked(int position, TimecardActivityEvent event);
    }

    public static class ActivityTag {
        public TimecardActivityEvent event;
    }

    public static class ActivityViewHolder extends DetailRowAdapter.RowViewHolder {
        TextView nameLabel, startLabel, stopLabel, totalLabel;
        ImageView indicator;
        public ActivityTag tag;
    }

    public ActivityRowAdapter(Context context, List<TimecardDay> items, ActivityClickListener l, Fragment f) {
        super(context, items);
        // Flattens in nested order, so events follow day order, then line order, then each line's
        // own event order.
        days = new ArrayList<TimecardView>();
        for (TimecardDay d : items) {
            for (TimecardView v : d.lines) {
                days.add(v);
            }
        }
        events = new ArrayList<TimecardActivityEvent>();
        for (TimecardView v : days) {
            for (TimecardActivityEvent a : v.events) {
                events.add(a);
            }
        }
        listener = l;
        fragment = f;
    }

    public ActivityRowAdapter(Context context, List<TimecardDay> items, boolean approvalMode, List<TimecardActivityEvent> events,
            ActivityClickListener l, Fragment f) {
        super(context, items);
        // The given list is used directly as the source of the rows.
        this.events = events;
        listener = l;
        fragment = f;
        this.approvalMode = approvalMode;
    }

    private void bindEvent(View row, ActivityViewHolder holder, final TimecardActivityEvent event, final int position) {
        // A null event is skipped, so nothing on the row is changed.
        if (event != null) {
            int colorRes = TimecardUtils.getPunchColor(event);
            int color = context.getResources().getColor(colorRes);

            holder.nameLabel.setText(event.activityName);
            holder.nameLabel.setTextColor(color);
            if (event.orphaned) {
                holder.indicator.setBackground(context.getDrawable(R.drawable.orphanrecord));
            } else {
                // Cleared explicitly because rows are reused.
                holder.indicator.setBackground(null);
            }

            LocalDateTime startTime = event.actualStartDtm;
            // A missing start or stop time shows as an empty label.
            holder.startLabel.setText(startTime == null ? "" : DateTimeFormatHelper.formatLocalTime(startTime.toLocalTime()));
            holder.startLabel.setTextColor(color);
            LocalDateTime stopTime = event.actualStopDtm;
            holder.stopLabel.setText(stopTime == null ? "" : DateTimeFormatHelper.formatLocalTime(stopTime.toLocalTime()));
            holder.stopLabel.setTextColor(color);

            // Cleared first so a reused row never keeps an earlier event's total.
            holder.totalLabel.setText("");
            // A duration is shown only for unmodified events with nonzero seconds; integer
            // division drops leftover seconds, so 5430 seconds gives 90 minutes.
            if (event.actualSeconds != 0 && !event.modified) {
                int minutes = (int) event.actualSeconds / 60;
                String totalText = DateTimeFormatHelper.formatDurationMinutes(fragment.getActivity(), minutes, AppPreferences.getTimeFormat(context),
                        false);
                holder.totalLabel.setText(totalText);
            }
            holder.totalLabel.setTextColor(color);

            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onActivityClicked(position, event);
                }
            });

            ActivityTag tag = new ActivityTag();
            tag.event = event;
            holder.tag = tag;

            // Unregistered first because a reused row may still be registered for an earlier
            // event; it is registered again only for an undeleted event with a name.
            fragment.unregisterForContextMenu(row);
            if (!event.deleted && event.activityName != null) {
                fragment.registerForContextMenu(row);
            }
        }
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Indexes events, not days, because getCount returns the size of events.
        TimecardActivityEvent event = events.get(position);

        if (row == null) {
            ActivityViewHolder holder = createHolder();
            View rowView = LayoutInflater.from(context).inflate(getLayoutId(), null);
            rowView.setTag(holder);
            bindViews(holder, rowView);
            row = rowView;
        }

        ActivityViewHolder holder = (ActivityViewHolder) row.getTag();
        bindEvent(row, holder, event, position);

        // The approval colour replaces the base class's rowColor step, which this getView does not
        // apply.
        row.setBackgroundColor(TimecardUtils.getApprovalColor(context, approvalMode, event.mgrApproved, event.empApproved));

        return row;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.day_details_fragment_activity_row;
    }

    @Override
    protected ActivityViewHolder createHolder() {
        return new ActivityViewHolder();
    }

    @Override
    protected void bindViews(ActivityViewHolder holder, View view) {
        holder.indicator = (ImageView) view.findViewById(R.id.activityIndicator);
        holder.nameLabel = (TextView) view.findViewById(R.id.textViewName);
        holder.startLabel = (TextView) view.findViewById(R.id.textViewStart);
        holder.stopLabel = (TextView) view.findViewById(R.id.textViewStop);
        holder.totalLabel = (TextView) view.findViewById(R.id.textViewTotal);
    }

    @Override
    protected void bindRow(View row, ActivityViewHolder holder, TimecardDay item, int position) {
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
