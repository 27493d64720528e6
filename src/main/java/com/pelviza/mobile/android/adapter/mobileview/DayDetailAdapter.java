/*
 * Lists the message blocks of one calendar day. Only the first row shows the formatted date, and
 * flagged blocks are drawn in the error text color.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetail.MessageBlock;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.List;

import org.joda.time.LocalDate;

public class DayDetailAdapter extends BaseAdapter {

    private final List<MessageBlock> details;
    private final LocalDate date;
    private final KMActivity activity;
    private int highlightColor;

    public DayDetailAdapter(KMActivity activity, LocalDate date, List<MessageBlock> details) {
        this.details = details;
        this.date = date;
        this.activity = activity;
        // Read once and reused for every flagged row.
        this.highlightColor = activity.getResources().getColor(R.color.error_msg_text_color);
    }

    @Override
    public MessageBlock getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    private static class DetailViewHolder {
        TextView dateView;
        TextView detailView;
        public ColorStateList defaultColors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DetailViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getKMLayoutInflater().inflate(
                    R.layout.mobile_view_calendar_day_detail_item, null);
            holder = new DetailViewHolder();
            convertView.setTag(holder);

            holder.dateView = (TextView) convertView.findViewById(R.id.mobileview_calendar_day_date);

            holder.detailView = (TextView) convertView
                    .findViewById(R.id.mobileview_calendar_day_details);
            // Taken from a fresh view before any highlight, so unflagged rows on recycled views
            // get their normal colors back.
            holder.defaultColors = holder.detailView.getTextColors();
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        // The date heads only the first row. Later rows get a single space instead of an empty
        // string, which keeps text in the date column.
        if (position == 0) {
            final String detailDate = DateTimeFormatHelper.formatDateAndTime(activity,
                    date.toDateTimeAtStartOfDay().getMillis());
            holder.dateView.setText(detailDate);
        } else {
            holder.dateView.setText(" ");
        }

        final MessageBlock item = getItem(position);
        holder.detailView.setText(item.getText());

        // Both branches set the color, so a recycled view does not keep the highlight from a
        // flagged block.
        if (item.flagged) {
            holder.detailView.setTextColor(highlightColor);
        } else {
            holder.detailView.setTextColor(holder.defaultColors);
        }
        return convertView;
    }

}
