/*
 * Feeds an expandable list in which each header is a Group and each expanded row is a Child. Two
 * static factories build the groups: one group per calendar date that has day info, or one per
 * datum of an accordion report. The caller hands that list to the constructor, and the adapter
 * then reads it by position without changing it. Header and row views are inflated once and
 * recycled through holders kept on the view tag, so each bind must reset every property it
 * touches.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.mobileview.MobileViewAccordianReport;
import com.pelviza.mobile.android.bean.mobileview.MobileViewCalendarReport;
import com.pelviza.mobile.android.bean.mobileview.MobileViewCalendarReport.Day;
import com.pelviza.mobile.android.bean.mobileview.MobileViewCalendarReport.Row;
import com.pelviza.mobile.android.bean.mobileview.MobileviewReportDatum;
import com.pelviza.mobile.android.bean.mobileview.MobileviewReportDetail;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class MobileViewAccordionAdapter extends BaseExpandableListAdapter {

  /**
   * Walks every date of the padded week grid, skips dates without day info, and turns each
   * remaining date into a CalendarGroup whose children are that date's detail rows.
   */
  public static List<MobileViewAccordionAdapter.Group> getGroups(KMActivity activity, MobileViewCalendarReport calInfo) {
    List<MobileViewAccordionAdapter.Group> groups = new ArrayList<MobileViewAccordionAdapter.Group>();
    MobileViewCalendarData calData = new MobileViewCalendarData();

    // Must run before the loop, because it sets numOfDatesToShow and the first Sunday that
    // getDateFromFirstSunday counts from.
    calData.initialize(calInfo);

    for (int idx = 0; idx < calData.numOfDatesToShow; idx++) {
      LocalDate date = calData.getDateFromFirstSunday(idx);
      Day dayInfo = calInfo.getInfo(date);
      if (dayInfo == null) {
        continue;
      }

      List<Row> details = calInfo.getDetails(date);
      // id unique per date, also across years
      int id = date.getDayOfYear() + (date.getYear() - 1900) * 400;

      List<Child> children = getChildrenFromRows(activity, details);
      String leftText = Formatting.toClientShortDateUsingNames(activity, date.toDateTimeAtStartOfDay().getMillis());
      // A null cellText becomes an empty caption, and the icon shows only for a non-empty icon
      // string.
      String rightText = (dayInfo != null && dayInfo.cellText != null) ? dayInfo.cellText : "";
      boolean showIcon = (dayInfo != null && dayInfo.icon != null && dayInfo.icon.length() > 0);
      // Padding dates before the start or after the end still get a group when they have day info,
      // but that group is disabled.
      boolean enabled = calData.contains(date);

      CalendarGroup group = new CalendarGroup(enabled, children, id, leftText, rightText, showIcon);

      groups.add(group);
    }

    return groups;
  }

  /**
   * Numbers children 1, 2, 3 in list order, so child ids are unique only within one group; a null
   * list yields no children.
   */
  private static List<Child> getChildrenFromRows(KMActivity activity, List<Row> rowDetails) {
    List<Child> children = new ArrayList<Child>();
    if (rowDetails == null) return children;

    for (int idx = 0; idx < rowDetails.size(); idx++) {
      Row row = rowDetails.get(idx);
      Child child = new CalendarChild(idx + 1, row.isException, row.getDetailsString());
      children.add(child);
    }
    return children;
  }

  /**
   * Builds one AccordionGroup per report datum, numbering groups from 1 in list order; a null data
   * list gives an empty result.
   */
  public static List<MobileViewAccordionAdapter.Group> getGroups(KMActivity activity, MobileViewAccordianReport report) {
    List<MobileViewAccordionAdapter.Group> groups = new ArrayList<MobileViewAccordionAdapter.Group>();
    if (report.data == null)
      return groups;
    int idx = 1;
    for (MobileviewReportDatum reportData : report.data) {
      int id = idx++;
      List<Child> children = getChildrenFromDetails(activity, reportData.details);
      String leftText = reportData.getText1()
              .trim();
      String rightText = (reportData.getText2() + " " + reportData.getText3()).trim();
      AccordionGroup group = new AccordionGroup(rightText, children, leftText, id);
      groups.add(group);
    }
    return groups;
  }

  /**
   * Numbers details from 1 and maps each one to an AccordionChild with that detail's value and
   * name; a null list gives no children.
   */
  private static List<Child> getChildrenFromDetails(KMActivity activity, List<MobileviewReportDetail> details) {
    List<Child> children = new ArrayList<Child>();
    if (details == null)
      return children;
    int idx = 1;
    for (MobileviewReportDetail detail : details) {
      int id = idx++;
      Child child = new AccordionChild(id, detail.getValue(), detail.getName());
      children.add(child);
    }
    return children;
  }

  /**
   * Ids must be unique across groups, because hasStableIds returns true.
   */
  public static interface Group {
    int id();
    List<Child> children();
    String leftText();
    String rightText();
    boolean enabled();
    boolean showIcon();
  }

  /**
   * Ids need only be unique within their group; hideValues removes the value column and
   * isErrorText recolours both texts.
   */
  public static interface Child {
    int id();
    String names();
    String values();
    boolean isErrorText();
    boolean hideValues();
  }

  private final List<Group> groups;
  private final KMActivity activity;
  /**
   * Caches the header's subviews on the view tag so findViewById runs once per inflated view.
   */
  private final static class FieldsHolderGroup {
    public TextView leftText;
    public View icon;
    public TextView rightText;
  }
  private final static class FieldsHolderChild {
    public TextView names;
    /**
     * The layout's own text colours, kept so that a recycled row which showed error text can be
     * restored.
     */
    public ColorStateList defaultTextColor;
    public TextView values;
  }
  private int errorTextColor;



  public MobileViewAccordionAdapter(KMActivity activity, List<Group> groups) {
    this.activity = activity;
    this.groups = groups;
    errorTextColor = activity.getResources().getColor(R.color.error_msg_text_color);
  }


  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    View view = convertView;
    FieldsHolderGroup holder;

    if (view == null) {
      int layoutId = R.layout.mobile_view_accordion_group;
      view = activity.getKMLayoutInflater().inflate(layoutId, null);

      holder = new FieldsHolderGroup();
      view.setTag(holder);

      holder.leftText = (TextView) view.findViewById(R.id.mobileview_accordion_left_text);
      holder.rightText = (TextView) view.findViewById(R.id.mobileview_accordion_righ_text);
      holder.icon = view.findViewById(R.id.mobileview_accordion_icon);
    } else {
      holder = (FieldsHolderGroup) view.getTag();
    }

    MobileViewAccordionAdapter.Group group = getGroup(groupPosition);
    holder.leftText.setText(group.leftText());
    holder.rightText.setText(group.rightText());
    // Icon visibility and enabled state are set on every bind, because a recycled view keeps the
    // previous group's values.
    holder.icon.setVisibility( group.showIcon() ? View.VISIBLE : View.GONE );
    view.setEnabled( group.enabled() );
    return view;
  }


  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    View view = convertView;
    FieldsHolderChild holder;

    if (view == null) {
      int layoutId = R.layout.mobile_view_accordion_child;
      view = activity.getKMLayoutInflater().inflate(layoutId, null);

      holder = new FieldsHolderChild();
      view.setTag(holder);

      holder.names = (TextView) view.findViewById(R.id.mobileview_accordion_name);
      holder.names.setEllipsize(null);
      holder.values = (TextView) view.findViewById(R.id.mobileview_accordion_value);
      holder.values.setEllipsize(null);
      // Captured before any error colour is applied, so it holds the layout's original colours.
      holder.defaultTextColor = holder.names.getTextColors();
    } else {
      holder = (FieldsHolderChild) view.getTag();
    }

    MobileViewAccordionAdapter.Child child = getChild(groupPosition, childPosition);
    holder.names.setText(child.names());
    holder.values.setText(child.values());
    // Both branches set a colour; otherwise a recycled row that once showed an error would keep
    // the error colour.
    if (child.isErrorText()) {
      holder.names.setTextColor(errorTextColor);
      holder.values.setTextColor(errorTextColor);
    } else {
      holder.names.setTextColor(holder.defaultTextColor);
      holder.values.setTextColor(holder.defaultTextColor);
    }
    holder.values.setVisibility(child.hideValues() ? View.GONE : View.VISIBLE);
    return view;
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return getGroup(groupPosition).children().size();
  }

  @Override
  public MobileViewAccordionAdapter.Group getGroup(int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public Child getChild(int groupPosition, int childPosition) {
    return getGroup(groupPosition).children().get(childPosition);
  }

  @Override
  public long getGroupId(int groupPosition) {
    return getGroup(groupPosition).id();
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return getChild(groupPosition, childPosition).id();
  }

  /**
   * Relies on group ids being unique per date or per datum, and on child ids being numbered within
   * each group.
   */
  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

}
