/*
 * Lists the detail rows of a single calendar date, showing the date beside the first row only and
 * a blank beside the others. Rows flagged as exceptions get the error text colour, and other rows
 * get the colour captured when their view was inflated.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.mobileview.MobileViewCalendarReport.Row;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.List;

import org.joda.time.LocalDate;

public class MobileViewCalendarDayDetailsAdapter extends BaseAdapter {

  private final static class FieldsHolder {
    TextView dateField;
    TextView detailsField;
    public ColorStateList defaultTextColor;
  }

  /**
   * Read by position on every call, and it must be non-null because getCount calls size on it.
   */
  private final List<Row> rowDetails;
  private final LocalDate dateOfDetails;
  private final KMActivity activity;
  private int errorTextColor;

  public MobileViewCalendarDayDetailsAdapter(KMActivity activity, LocalDate dateOfDetails, List<Row> rowDetails) {
    this.rowDetails = rowDetails;
    this.dateOfDetails = dateOfDetails;
    this.activity = activity;
    this.errorTextColor = activity.getResources().getColor(R.color.error_msg_text_color);
  }

  @Override
  public int getCount() {
    return rowDetails.size();
  }

  @Override
  public Row getItem(int position) {
    return rowDetails.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    FieldsHolder holder;

    if (view == null) {
      view = activity.getKMLayoutInflater().inflate(R.layout.mobile_view_calendar_day_detail_item, null);

      holder = new FieldsHolder();
      view.setTag(holder);

      holder.dateField = (TextView) view.findViewById(R.id.mobileview_calendar_day_date);
      holder.detailsField = (TextView) view.findViewById(R.id.mobileview_calendar_day_details);
      // Read before any recolouring, so it holds the layout's own colours for restoring recycled
      // rows.
      holder.defaultTextColor = holder.detailsField.getTextColors();
    } else {
      holder = (FieldsHolder) view.getTag();
    }

    if (position == 0) {
      String date = Formatting.toClientShortDateUsingNames(activity, dateOfDetails.toDateTimeAtStartOfDay().getMillis());
      holder.dateField.setText(date);
    } else {
      // Set on every bind so that a recycled view which once held row 0 does not keep showing the
      // date.
      holder.dateField.setText(" ");
    }

    Row item = getItem(position);
    holder.detailsField.setText(item.getDetailsString());
    // Both branches set a colour; otherwise a recycled exception row would keep the error colour.
    if (item.isException) {
      holder.detailsField.setTextColor(errorTextColor);
    } else {
      holder.detailsField.setTextColor(holder.defaultTextColor);
    }

    return view;
  }

}
