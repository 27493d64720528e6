/*
 * Supplies one grid cell per date of a padded calendar that runs from the Sunday on or before the
 * report start to the Saturday on or after its end. Positions map to dates through
 * MobileViewCalendarData, which the constructor initializes. Each cell shows the day of month, the
 * day's caption, an optional icon, and the month number on the first of each month.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewCalendarReport;
import com.pelviza.mobile.android.bean.mobileview.MobileViewCalendarReport.Day;
import com.pelviza.mobile.android.bean.mobileview.MobileViewCalendarReport.Row;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.List;

import org.joda.time.LocalDate;

public class MobileViewCalendarAdapter extends BaseAdapter {

  private final static class FieldsHolder {
    public TextView backgroundText;
    public TextView dayNum;
    public TextView cellText;
    public View icon;
  }

  private MobileViewCalendarData calendarData = new MobileViewCalendarData();
  private final MobileViewCalendarReport calendarInfo;
  private final KMActivity activity;

  public MobileViewCalendarAdapter(KMActivity activity, MobileViewCalendarReport calendarInfo) {
    this.activity = activity;
    this.calendarInfo = calendarInfo;
    // Must run before any position lookup, since getCount and getDate read the values it sets.
    calendarData.initialize(calendarInfo);
  }

  /**
   * Cells outside the report's start-to-end period are disabled, which covers the padding days in
   * the first and last week.
   */
  @Override
  public boolean isEnabled(int pos) {
    LocalDate date = getDate(pos);
    return calendarData.contains(date);
  }

  @Override
  public int getCount() {
    return calendarData.numOfDatesToShow;
  }

  /**
   * Returns null for a date without day info.
   */
  @Override
  public Day getItem(int position) {
    LocalDate date = getDate(position);
    return calendarInfo.getInfo(date);
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public long getItemId(int pos) {
    return pos;
  }

  @Override
  public View getView(int pos, View convertView, ViewGroup parent) {
    View view = convertView;
    FieldsHolder holder;

    if (view == null) {
      view = activity.getKMLayoutInflater().inflate(R.layout.mobile_view_calendar_day, null);

      holder = new FieldsHolder();
      view.setTag(holder);

      holder.dayNum = (TextView) view.findViewById(R.id.calendar_month_day);
      holder.cellText = (TextView) view.findViewById(R.id.calendar_cell_text);
      holder.icon = view.findViewById(R.id.calendar_icon);
      holder.backgroundText = (TextView) view.findViewById(R.id.calendar_cell_month);
    } else {
      holder = (FieldsHolder) view.getTag();
    }

    LocalDate date = getDate(pos);
    Day dayInfo = calendarInfo.getInfo(date);

    holder.dayNum.setText(Integer.toString(date.getDayOfMonth()));
    // A date with no day info gets an empty caption, which clears text left by a recycled cell.
    holder.cellText.setText(dayInfo != null ? dayInfo.cellText : "");

    boolean showIcon = (dayInfo != null && dayInfo.icon != null && dayInfo.icon.length() > 0);
    holder.icon.setVisibility( showIcon? View.VISIBLE : View.GONE );

    // Runs on every bind so a recycled cell drops the month number when it is reused for another
    // day.
    showMonthNumberOnFirstDay(holder, date);

    view.setEnabled(isEnabled(pos));
    return view;
  }

  private void showMonthNumberOnFirstDay(FieldsHolder holder, LocalDate date) {
    // The month label is optional in the layout; when that view is absent, the method does
    // nothing.
    if (holder.backgroundText == null) {
      return;
    }
    if (date.getDayOfMonth() == 1) {
      holder.backgroundText.setVisibility(View.VISIBLE);
      holder.backgroundText.setText(Integer.toString(date.getMonthOfYear()));
    } else {
      holder.backgroundText.setVisibility(View.GONE);
    }
  }

  public List<Row> getDetails(int position) {
    LocalDate date = getDate(position);
    return calendarInfo.getDetails(date);
  }

  public LocalDate getDate(int position) {
    return calendarData.getDateFromFirstSunday(position);
  }

}
