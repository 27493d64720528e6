/*
 * Base adapter for a schedule list that mixes three row kinds: date headers, shift rows and
 * paycode rows, all held in scheduleItemList. That list is never assigned in this class, so a
 * subclass must set it before getCount is called. getView picks the row kind from the item's view
 * type and builds a row only when none is recycled, with the holder created in createRowView. It
 * then fills the row by kind. Subclasses supply the header filling and the shift row layout, and
 * they can add extra fields through locateAdditionalFields and populateAdditionalRowViewItems.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.MySchedule;
import com.pelviza.mobile.android.bean.ScheduleAbstractItem;
import com.pelviza.mobile.android.bean.ScheduleItem;
import com.pelviza.mobile.android.bean.SchedulePaycodeItem;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.scheduling.SchedulingUtils;
import com.pelviza.mobile.android.timecard.DurationDisplay;

import java.util.List;

import org.joda.time.LocalDate;

public abstract class BaseScheduleShiftsAdapter extends BaseAdapter
{
    protected Context context;
    protected List<ScheduleAbstractItem> scheduleItemList;
    public final MySchedule schedule;

    /**
     * Taken once when the adapter is built and never refreshed afterwards.
     */
    protected LocalDate today;

    public BaseScheduleShiftsAdapter
    (
        Context context,
        MySchedule schedule
    )
    {
        this.context = context;
        this.schedule = schedule;
        this.today = new LocalDate();
    }

    /**
     * One holder type serves all three row kinds. Fields that do not belong to the row's kind are
     * left null.
     */
    protected static class FieldsHolder
    {
        // ScheduleItem and paycode rows
        TextView scheduleTimeRange;
        TextView scheduleLabel;
        TextView paycodeAmount;
        TextView paycodeName;
        View transferIndicator;

        // Header
        TextView headerText;
        ColorStateList headerTextColor;

        // Today
        TextView today;
        ImageView nowIcon;
    }

    abstract public void init();

    /**
     * Scans the rows in order and compares each getItemId with the given id, returning -1 when
     * none match. Ids are hash codes, so when two rows share a hash the first one wins.
     */
    public int getIndexOfId(long id)
    {
        for (int i = 0; i < scheduleItemList.size(); i++)
        {
            long checkId = getItemId(i);
            if (checkId == id)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount()
    {
        return scheduleItemList.size();
    }

    @Override
    public ABean getItem(int position)
    {
        return scheduleItemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the hashCode of the start time, or of the header text when there is no start
        // time. getIndexOfId relies on this value.
        ScheduleAbstractItem row = scheduleItemList.get(position);

        // Rows without a start time are identified by their header text.
        return (row.startDateTime != null ? row.startDateTime : row.headerStr).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row;
        ScheduleAbstractItem baseRow = scheduleItemList.get(position);
        ScheduleItem scheduleItem = null;
        SchedulePaycodeItem paycodeItem = null;
        // View type 2 is a paycode row
        if(baseRow.getItemViewType() == ScheduleAbstractItem.VIEW_ITEM_TYPE_PAYCODE_EDIT)
        {
            paycodeItem = (SchedulePaycodeItem)baseRow;
        }
        else
        {
            scheduleItem = (ScheduleItem)baseRow;
        }

        // The list only hands back a recycled row of the same view type, so a reused row already
        // has the layout and holder for this kind.
        if (convertView == null)
        {
            row = createRowView(baseRow.isHeader, scheduleItem, paycodeItem);
        }
        else
        {
            row = convertView;
        }

        // Header filling is left to the subclass; paycode and shift rows are filled here.
        if(baseRow.isHeader)
        {
            populateHeaderView(row, scheduleItem);
        }
        else
        {
            populateRowView(row, scheduleItem, paycodeItem);
        }

        return row;
    }

    protected void populateRowView(View rowView, ScheduleItem scheduleItem, SchedulePaycodeItem paycodeItem)
    {
        // The holder comes from the tag that createRowView set when the row was built.
        FieldsHolder holder = (FieldsHolder)rowView.getTag();
        if(scheduleItem != null)
        {
            String timeRange = SchedulingUtils.getTimeRange(scheduleItem, context);
            String label = scheduleItem.label;

            setTextViewText(holder.scheduleTimeRange, timeRange);
            setTextViewText(holder.scheduleLabel, label);
            setViewVisibility(holder.transferIndicator, scheduleItem.hasTransfer ? View.VISIBLE
                    : View.GONE);
        }
        else
        {
            populateRowViewForPayCode(rowView, paycodeItem);
        }

        // The hook runs for both row kinds, and exactly one of the two item arguments is non-null.
        populateAdditionalRowViewItems(rowView, scheduleItem, paycodeItem);
    }

    protected void populateRowViewForPayCode(View rowView, SchedulePaycodeItem paycodeItem) {
        FieldsHolder holder = (FieldsHolder) rowView.getTag();

        holder.paycodeName.setText(paycodeItem.name);

        DurationDisplay format = DurationDisplay.HOURS_DECIMAL;
        // unit is a numeric string. When it parses to -1, the user's hours-format preference
        // replaces decimal hours. A value that is not numeric throws NumberFormatException.
        if(Integer.parseInt(paycodeItem.unit) == -1)
        {
            format = KronosMobilePreferences.getHoursFormatPreference(context);
        }
        String adjustmentStr = Formatting.asClientString(context, paycodeItem, format);
        // A null formatted amount leaves the text empty; otherwise the text gets a prefix, so an
        // amount X shows as " - X".
        holder.paycodeAmount.setText(adjustmentStr == null ? "" : " - " + adjustmentStr);
        holder.transferIndicator.setVisibility(paycodeItem.hasTransfer ? View.VISIBLE : View.GONE);
    }

    protected void populateAdditionalRowViewItems
    (
        View rowView,
        ScheduleItem scheduleItem,
        SchedulePaycodeItem paycodeItem
    )
    {
        // Additional, subclass specific items.
    }

    /**
     * Null-safe, so a subclass row layout may leave out either text view.
     */
    protected void setTextViewText(TextView textView, String newText)
    {
        if(textView != null)
        {
            textView.setText(newText);
        }
    }

    protected void setViewVisibility(View view, int visibility)
    {
        if(view != null)
        {
            view.setVisibility(visibility);
        }
    }

    protected abstract void populateHeaderView(View headerRowView, ScheduleItem scheduleItem);

    /**
     * The holder comes from createFieldsHolder, so a subclass can return a larger holder for its
     * extra fields.
     */
    protected View createRowView
    (
        boolean headerView,
        ScheduleItem item,
        SchedulePaycodeItem paycodeItem
    )
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        FieldsHolder holder = createFieldsHolder();
        View rowView;
        if (headerView)
        {
            rowView = inflater.inflate(getHeaderRowResourceId(), null);
            holder.headerText = (TextView) rowView.findViewById(R.id.header_date);

            // Keeps the header's text colours as they were when inflated, before any population
            // changes them.
            holder.headerTextColor = holder.headerText.getTextColors();
            holder.today = (TextView) rowView.findViewById(R.id.today_label);
            holder.nowIcon = (ImageView) rowView.findViewById(R.id.nowDotIcon);
        }
        else if (item != null)
        {
            rowView = createRowViewForScheduleItem(holder, inflater, item);
        }
        else
        {
            rowView = createRowViewForPayCode(holder, inflater, paycodeItem);
        }

        // Called for every row kind before the holder is stored in the tag, so subclass fields are
        // ready on the first bind.
        locateAdditionalFields(holder, rowView);
        rowView.setTag(holder);

        return rowView;
    }

    protected View createRowViewForScheduleItem(FieldsHolder holder, LayoutInflater layoutInflater, ScheduleItem item)
    {
        View itemView = layoutInflater.inflate(getRowLayout(item), null);
        // Fields of other row kinds are nulled so a holder shows only which views this kind has.
        holder.headerText = null;
        holder.paycodeAmount = null;
        holder.paycodeName = null;

        holder.scheduleTimeRange = (TextView) itemView.findViewById(R.id.schedule_time_range);
        holder.scheduleLabel = (TextView) itemView.findViewById(R.id.schedule_label);
        holder.transferIndicator = itemView.findViewById(R.id.schedule_transfer_indicator);
        return itemView;
    }

    protected View createRowViewForPayCode(FieldsHolder holder, LayoutInflater layoutInflater, SchedulePaycodeItem item)
    {
        View itemView = layoutInflater.inflate(R.layout.schedule_list_paycode_item, null);
        holder.headerText = null;
        holder.scheduleTimeRange = null;
        holder.scheduleLabel = null;
        holder.transferIndicator = null;

        holder.transferIndicator = itemView.findViewById(R.id.paycode_transfer_indicator);
        holder.headerText = null;

        holder.paycodeName = (TextView) itemView.findViewById(R.id.paycodeName);
        holder.paycodeAmount = (TextView) itemView.findViewById(R.id.paycodeAmount);
        return itemView;
    }

    protected FieldsHolder createFieldsHolder()
    {
        return new FieldsHolder();
    }

    protected void locateAdditionalFields
    (
        FieldsHolder holder,
        View rowView
    )
    {
        // Additional, subclass specific implementation
    }

    @Override
    public boolean isEnabled(int position)
    {
        ScheduleAbstractItem row = scheduleItemList.get(position);
        return !row.isHeader;
    }

    @Override
    public int getItemViewType(int position)
    {
        return scheduleItemList.get(position).getItemViewType();
    }

    @Override
    public int getViewTypeCount()
    {
        // Must cover every value that getItemViewType can return (0 to 2) for row recycling to
        // work.
        return 3;
    }

    public MySchedule getSchedule()
    {
        return schedule;
    }

    public List<ScheduleAbstractItem> getScheduleItemList()
    {
        return scheduleItemList;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // False because header rows are disabled.
        return false;
    }

    protected int getHeaderRowResourceId()
    {
        return R.layout.schedule_list_header;
    }

    /**
     * Lets a subclass choose the layout per shift item; the layout must contain the view ids
     * looked up in createRowViewForScheduleItem.
     */
    protected abstract int getRowLayout(ScheduleItem item);
}
