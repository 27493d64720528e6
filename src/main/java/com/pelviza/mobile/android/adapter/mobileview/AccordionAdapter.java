/*
 * Feeds a two-level expandable list, where each group is a header row with a title, subtitle and
 * optional icon, and each child is a name with an optional value. The static factories build the
 * groups first: createGroups from a report summary list, and createCalendarGroups from a calendar
 * detail using WeekLayout. The adapter then only reads that list through the GroupItem and
 * ChildItem interfaces. Flagged children are drawn in the error text color, and other children get
 * back the row's original colors.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetail;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetail.MessageBlock;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetail.ScheduleEntry;
import com.pelviza.mobile.android.bean.mobileview.MobileViewList;
import com.pelviza.mobile.android.bean.mobileview.ReportDetail;
import com.pelviza.mobile.android.bean.mobileview.ReportSummary;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class AccordionAdapter extends BaseExpandableListAdapter {

    private KMActivity activity;
    private List<GroupItem> groups;
    /**
     * Read once in the constructor and shared by every highlighted child row.
     */
    private int highlightColor;

    public AccordionAdapter(KMActivity activity, List<GroupItem> groups) {
        this.activity = activity;
        this.groups = groups;
        highlightColor = activity.getResources().getColor(R.color.error_msg_text_color);
    }

    /**
     * Numbers children from 1 in list order, so child ids are unique only within their group. A
     * null list gives an empty group rather than an error.
     */
    private static List<ChildItem> createSimpleChildren(KMActivity activity,
            List<ReportDetail> details) {
        final List<ChildItem> list = new ArrayList<ChildItem>();

        if (details == null) return list;

        int id = 1;
        for (final ReportDetail detail : details) {
            list.add(new SimpleChildItem(id++, detail.getValue(), detail.getName()));
        }

        return list;
    }

    private static List<ChildItem> createDetailChildren(KMActivity activity,
            List<MessageBlock> details) {
        final List<ChildItem> list = new ArrayList<ChildItem>();

        if (details == null) return list;

        int id = 1;
        for (final MessageBlock detail : details) {
            // The block's flagged state becomes the child's highlight, and its text becomes the
            // name. The value column stays hidden.
            list.add(new HiddenValueChildItem(id++, detail.flagged, detail.getText()));
        }

        return list;
    }

    public static List<GroupItem> createGroups(KMActivity activity, MobileViewList mobileViewList) {
        final List<GroupItem> list = new ArrayList<GroupItem>();

        // A null item list gives no groups. Group ids count up from 1 in list order.
        if (mobileViewList.items == null) return list;

        int id = 1;
        for (final ReportSummary item : mobileViewList.items) {
            final List<ChildItem> children = createSimpleChildren(activity, item.details);
            final String topText = item.getSummaryFirst().trim();
            // Trimming removes the joining space when either part is empty. For example, "8.00"
            // and "" become "8.00".
            final String rightText = (item.getSummarySecond() + " " + item.getSummaryThird())
                    .trim();
            // The constructor takes the subtitle first and the title third, so rightText is the
            // subtitle and topText is the title.
            list.add(new ListGroupItem(rightText, children, topText, id++));
        }

        return list;
    }

    public static List<GroupItem> createCalendarGroups(KMActivity activity, MobileViewDetail view) {
        final List<GroupItem> list = new ArrayList<GroupItem>();

        final WeekLayout dates = new WeekLayout();
        dates.setCalendar(view);
        // Walks every cell of the padded week grid, including days outside the calendar range, but
        // keeps only days that have an entry.
        for (int i = 0; i < dates.dayCount; i++) {
            LocalDate day = dates.getDate(i);
            ScheduleEntry entry = view.getEntryOn(day);
            if (entry == null) continue;

            final List<MessageBlock> details = view.getBlocksOn(day);
            // Builds one number per day. The day of year never exceeds 366, which is below 400, so
            // different years cannot collide. For example, day 10 with a year offset of 120 gives
            // 10 + 120 × 400 = 48010.
            final int id = day.getDayOfYear() + ((day.getYear() - 1900) * 400);
            final List<ChildItem> children = createDetailChildren(activity, details);
            final String topText = DateTimeFormatHelper.formatDateAndTime(activity,
                    day.toDateTimeAtStartOfDay().getMillis());
            final String detailText = (entry.label == null) ? "" : entry.label;
            final boolean hasIcon = entry.detail != null && entry.detail.length() > 0;
            // Days in the padding weeks before the start date or after the end date come out
            // unselectable, and getGroupView disables them.
            final boolean selectable = dates.containsDate(day);

            list.add(new CalendarGroupItem(selectable, children, id, topText, detailText, hasIcon));
        }

        return list;
    }

    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, because each group numbers its children from 1.
        return getChild(groupPosition, childPosition).id();
    }

    private static class ChildViewHolder {
        public TextView nameView;
        public TextView valueView;
        public ColorStateList defaultColors;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = activity.getKMLayoutInflater();
            // The holder is built only for a newly inflated row. Recycled rows reuse the one
            // stored in their tag.
            convertView = inflater.inflate(R.layout.mobile_view_accordion_child, null);
            final ChildViewHolder holder = new ChildViewHolder();
            convertView.setTag(holder);

            holder.nameView = (TextView) convertView.findViewById(R.id.mobileview_accordion_name);
            // Clearing the ellipsize setting stops long names from being cut short with an
            // ellipsis.
            holder.nameView.setEllipsize(null);

            holder.valueView = (TextView) convertView.findViewById(R.id.mobileview_accordion_value);
            holder.valueView.setEllipsize(null);

            // Captured before any highlight is applied, so a recycled row can get its normal
            // colors back.
            holder.defaultColors = holder.nameView.getTextColors();
        }

        final ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        final ChildItem item = getChild(groupPosition, childPosition);
        holder.nameView.setText(item.getName());
        holder.valueView.setText(item.values());

        // Both branches set the color, so a row recycled from a highlighted child does not keep
        // the red text.
        if (item.isHighlighted()) {
            holder.nameView.setTextColor(highlightColor);
            holder.valueView.setTextColor(highlightColor);
        } else {
            holder.nameView.setTextColor(holder.defaultColors);
            holder.valueView.setTextColor(holder.defaultColors);
        }

        // GONE rather than INVISIBLE, so the hidden value takes up no space.
        holder.valueView.setVisibility(item.isValueHidden() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getChildren().size();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).id();
    }

    private static class GroupViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public View iconView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = activity.getKMLayoutInflater();
            convertView = inflater.inflate(R.layout.mobile_view_accordion_group, null);
            final GroupViewHolder holder = new GroupViewHolder();
            convertView.setTag(holder);

            holder.titleView = (TextView) convertView
                    .findViewById(R.id.mobileview_accordion_left_text);
            holder.subtitleView = (TextView) convertView
                    .findViewById(R.id.mobileview_accordion_righ_text);
            holder.iconView = convertView.findViewById(R.id.mobileview_accordion_icon);
        }

        final GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        final GroupItem item = getGroup(groupPosition);
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getSubtitle());
        holder.iconView.setVisibility(
                item.isIconVisible() ? View.VISIBLE : View.GONE);

        // Out-of-range calendar days appear disabled. List groups always stay enabled.
        convertView.setEnabled(item.isSelectable());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Returning true relies on the ids from the factories staying the same for the same item.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are for display only, and tapping them does nothing.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public interface GroupItem {
        boolean isIconVisible();

        String getTitle();

        String getSubtitle();

        List<ChildItem> getChildren();

        boolean isSelectable();

        int id();
    }

    public interface ChildItem {

        boolean isValueHidden();

        String getName();

        boolean isHighlighted();

        int id();

        String values();
    }

}
