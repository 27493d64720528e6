/*
 * Backs a calendar grid where each position is one day of the week-padded range computed by
 * WeekLayout. The day's schedule entry comes from the MobileViewDetail. Days outside the
 * calendar's real start and end are shown but disabled.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetail;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetail.MessageBlock;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetail.ScheduleEntry;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.List;

import org.joda.time.LocalDate;

public class CalendarAdapter extends BaseAdapter {

    private final KMActivity activity;

    private final MobileViewDetail calendar;
    private WeekLayout weekLayout = new WeekLayout();

    public CalendarAdapter(KMActivity activity, MobileViewDetail calendar) {
        this.activity = activity;
        this.calendar = calendar;
        // Sets up the week grid once, so getCount and getDate depend on this call having run.
        weekLayout.setCalendar(calendar);
    }

    @Override
    public boolean isEnabled(int position) {
        final LocalDate day = getDate(position);
        // Padding days before the start or after the end of the range are disabled, which is why
        // areAllItemsEnabled returns false.
        return weekLayout.containsDate(day);
    }

    private void bindMonthLabel(DayViewHolder holder, LocalDate day) {
        // Some cell layouts may not have a month label, and this check skips the step for them.
        if (holder.monthLabel != null) {
            // Only the first day of a month shows the label, as the month number. For example, the
            // first of March shows "3".
            if (day.getDayOfMonth() == 1) {
                holder.monthLabel.setVisibility(View.VISIBLE);
                holder.monthLabel.setText(Integer.toString(day.getMonthOfYear()));
            } else {
                holder.monthLabel.setVisibility(View.GONE);
            }
        }
    }

    public LocalDate getDate(int position) {
        return weekLayout.getDate(position);
    }

    public List<MessageBlock> getDayDetails(final int position) {
        final LocalDate day = getDate(position);
        return calendar.getBlocksOn(day);
    }

    @Override
    public ScheduleEntry getItem(final int position) {
        final LocalDate day = getDate(position);
        // Returns null on a day with no entry, and getView treats that as a blank cell.
        return calendar.getEntryOn(day);
    }

    @Override
    public int getCount() {
        // Always a multiple of 7, because WeekLayout pads the range out to whole weeks.
        return weekLayout.dayCount;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    private static class DayViewHolder {
        public TextView textView;
        public View iconView;
        public TextView dayNumberView;
        public TextView monthLabel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = activity.getKMLayoutInflater();
            convertView = inflater.inflate(R.layout.mobile_view_calendar_day, null);
            final DayViewHolder holder = new DayViewHolder();
            convertView.setTag(holder);

            holder.dayNumberView = (TextView) convertView.findViewById(R.id.calendar_month_day);
            holder.textView = (TextView) convertView.findViewById(R.id.calendar_cell_text);
            holder.iconView = convertView.findViewById(R.id.calendar_icon);
            holder.monthLabel = (TextView) convertView.findViewById(R.id.calendar_cell_month);
        }

        final DayViewHolder holder = (DayViewHolder) convertView.getTag();

        final LocalDate day = getDate(position);
        final ScheduleEntry item = calendar.getEntryOn(day);

        holder.dayNumberView.setText(Integer.toString(day.getDayOfMonth()));
        // Recycled cells are set to an empty string, so no label is carried over from another day.
        holder.textView.setText((item != null) ? item.label : "");
        // The icon shows only when the entry has non-empty detail text, the same rule that
        // createCalendarGroups uses for its icon.
        holder.iconView.setVisibility(
                (item != null && item.detail != null && item.detail.length() > 0) ? View.VISIBLE
                        : View.GONE);
        bindMonthLabel(holder, day);
        convertView.setEnabled(isEnabled(position));

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
