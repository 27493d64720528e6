/*
 * Turns the entries of a TimecardBean2 into a flat list of section-header rows and entry rows. The
 * constructor only reads permissions and sorts the entries. refresh or reload must run before
 * anything shows, because rows starts empty. rebuildRows filters entries through accepts and opens
 * a new header whenever the row label changes. getView then inflates one of two layouts, chosen by
 * isHeader. Selection lives in TimecardEntry.flagged, and checkedCount lazily caches how many
 * entries are flagged until notifyDataSetChanged resets it.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.TimecardBean2;
import com.pelviza.mobile.android.bean.TimecardEntry;
import com.pelviza.mobile.android.bean.TimecardEntry.SortField;
import com.pelviza.mobile.android.preferences.PermissionSet;
import com.pelviza.mobile.android.preferences.PermissionSet.AccessFlag;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.LocalTime;

/**
 * Base implementation of an adapter to populate a list with the entries of a
 * TimecardBean2, grouped under section headers.
 * 
 */

public class ScheduleSummaryAdapter extends BaseAdapter {

    /**
     * One list row: either a section header, which has only a label, or an entry row holding its
     * TimecardEntry and display texts.
     */
    public static class SummaryRow {
        // the text for the row
        String label;
        String detail;
        String amountText;
        public boolean isHeader;
        public TimecardEntry timecardEntry;

        /**
         * True when the entry has a sign suffix and a flagged type. It disables the row and adds a
         * trailing asterisk to its text.
         */
        boolean highlighted;
    }

    /**
     * Header rows fill only categoryTitle, and entry rows fill every other field.
     */
    private static class SummaryViewHolder {
        TextView categoryTitle;
        TextView secondaryText;

        TextView scheduleLabel;
        TextView scheduleInfo;
        
        TextView extraInfo;

        View progressView;

        /**
         * Captured at inflation so that a recycled row can drop the error color set for a missing
         * punch.
         */
        ColorStateList defaultTextColors;
    }

    /**
     * Cleared and refilled by rebuildRows, and empty right after construction.
     */
    private final List<SummaryRow> rows;

    public final TimecardBean2 timecard;
    private final Context context;

    /**
     * Both flags are read once from PermissionSet in the constructor. Later permission changes
     * need a new adapter.
     */
    private boolean showSchedule;
    private boolean allowEdits;

    private final int errorColor;
    /**
     * A value of -1 marks the cached count of flagged entries as stale. getView recomputes it on
     * first need.
     */
    private int checkedCount = -1;

    public ScheduleSummaryAdapter(Context context, TimecardBean2 timecard, SortField sortMode) {

        this.context = context;
        this.timecard = timecard;
        this.rows = new ArrayList<ScheduleSummaryAdapter.SummaryRow>();

        PermissionSet perms = new PermissionSet(context);
        this.showSchedule = perms.hasFlag(AccessFlag.SA_VIEW_SCHEDULER);
        this.allowEdits = perms.hasFlag(AccessFlag.SA_PUNCH_EDITS);

        Resources resources = context.getResources();
        this.errorColor = resources.getColor(R.color.error_msg_text_color);

        // Sorts the timecard's entries in place, which also sets the sortMode that rebuildRows
        // switches on.
        this.timecard.sortEntries(sortMode);
    }

    private void rebuildRows() {
        this.rows.clear();

        // Starting from "" means a first row labelled "" gets no header, while a null first label
        // does get one. After a null label, lastSection becomes null, so consecutive null labels
        // share one header.
        String lastSection = "";

        // Walks all entries in their sorted order, so consecutive rows with equal labels fall
        // under one header.
        for (TimecardEntry te : timecard.entries) {
            if (!accepts(te)) {
                continue;
            }

            SummaryRow row = new SummaryRow();
            row.isHeader = false;
            row.timecardEntry = te;

            // The label is both the row's main text and its section key. DATE uses the formatted
            // start of day, TYPE uses the type's display name, and any other mode uses the remark.
            switch (timecard.sortMode) {
                case DATE:
                    row.label = DateTimeFormatHelper.formatDateAndTime(context,
                            DateTimeFormatHelper.startOfDayMillis(te.date));
                    row.detail = te.remark;
                    row.amountText = te.type.getDisplayName();
                    break;
                case TYPE:
                    row.label = te.type.getDisplayName();
                    row.detail = te.remark;
                    row.amountText = DateTimeFormatHelper.formatLocalDate(te.date, true);
                    break;
                default:
                    row.label = te.remark;
                    row.detail = te.type.getDisplayName();
                    row.amountText = DateTimeFormatHelper.formatLocalDate(te.date, true);
                    break;
            }

            // Compares labels with null handled on both sides. For example, labels "A", "A", "B"
            // produce header A, two rows, header B, and one row.
            if (lastSection == null ? row.label != null : !lastSection.equals(row.label)) {
                SummaryRow sectionRow = new SummaryRow();
                sectionRow.isHeader = true;
                sectionRow.label = row.label;
                rows.add(sectionRow);
                lastSection = row.label;
            }
            // Set after the header check, so it never applies to a header row.
            row.highlighted = te.hasSignSuffix() && te.isTypeFlagged();
            rows.add(row);
        }
    }

    /**
     * Checks isHeader first, because header rows have no TimecardEntry to ask about approval.
     */
    private static boolean isLocked(SummaryRow row) {
        return row.isHeader || row.timecardEntry.isApproved();
    }

    /**
     * Counts every entry, including those accepts rejects and excluding headers, so it can differ
     * from getCount.
     */
    public int getTotalCount() {
        return this.timecard.entries.size();
    }

    /**
     * Scans all entries, not just the displayed rows, so hidden flagged entries are included.
     */
    public Collection<TimecardEntry> getSelectedItems() {
        Collection<TimecardEntry> result = new ArrayList<TimecardEntry>();

        for (TimecardEntry te : timecard.entries) {
            if (te.flagged) {
                result.add(te);
            }
        }
        return result;
    }

    /**
     * Also counts entries that accepts filters out of the list.
     */
    public int countSelected() {
        int count = 0;

        for (TimecardEntry te : timecard.entries) {
            if (te.flagged) {
                count++;
            }
        }

        return count;
    }

    public void refresh() {
        this.rebuildRows();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Header rows return 0, and entry rows return their entry's sort key.
        return rows.get(position).timecardEntry != null ? rows.get(position).timecardEntry.getSortKey() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for headers and 0 for entries. This matches getViewTypeCount, so a recycled
        // row always has the layout its holder expects.
        return rows.get(position).isHeader ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SummaryViewHolder holder;
        final SummaryRow summaryRow = rows.get(position);

        // Only a new row picks its layout from isHeader. A recycled row is reused as is, which
        // depends on the view-type split.
        if (row == null) {
            holder = new SummaryViewHolder();
            if (summaryRow.isHeader) {
                // section header row
                row = LayoutInflater.from(context).inflate(android.R.layout.preference_category, null);

                holder.categoryTitle = (TextView) row.findViewById(android.R.id.title);
            } else {
                row = LayoutInflater.from(context).inflate(R.layout.exceptions_summary_list_item, null);
                holder.categoryTitle = null;
                holder.progressView = row.findViewById(R.id.list_item_in_progress);
                holder.secondaryText = (TextView) row.findViewById(R.id.secondary_text);

                holder.extraInfo = ((TextView) row.findViewById(R.id.extra_info));
                holder.scheduleLabel = ((TextView) row.findViewById(R.id.schedule_label));
                holder.scheduleInfo = ((TextView) row.findViewById(R.id.schedule_info));
                
                holder.defaultTextColors = holder.secondaryText.getTextColors();
            }
            row.setTag(holder);
        } else {
            // recycle the already inflated view
            holder = (SummaryViewHolder) row.getTag();
        }

        if (summaryRow.isHeader) {
            row.setEnabled(true);
            holder.categoryTitle.setText(summaryRow.label);
        } else {
            // update the row selectable state
            boolean selectable = this.isEnabled(position);
            row.setEnabled(selectable);

            String textValue = summaryRow.amountText;
            if (summaryRow.highlighted && !selectable) {
                textValue += "*";
            }
            holder.secondaryText.setText(textValue);

            final TimecardEntry timecardEntry = summaryRow.timecardEntry;
            final LocalTime overrideTime = timecardEntry.overrideTime;
            // A missing punch means no override time and not punched. It shows the amount in the
            // error color and hides extraInfo.
            if (overrideTime == null && !timecardEntry.punched) { // missing punch
                holder.secondaryText.setTextColor(errorColor);
                holder.extraInfo.setVisibility(View.GONE);

                if (this.checkedCount < 0) {
                    this.checkedCount = this.countSelected();
                }
                // GONE when nothing is flagged and INVISIBLE otherwise, so the column keeps its
                // width while any selection exists.
                int progressVisibility = this.checkedCount == 0 ? View.GONE : View.INVISIBLE;
                holder.progressView.setVisibility(progressVisibility);
            } else {
                // An override time takes precedence over the reviewed label.
                if (overrideTime != null) {
                    holder.extraInfo.setText(DateTimeFormatHelper.formatLocalTimeCompact(context, overrideTime));
                } else {
                    holder.extraInfo.setText(R.string.exceptionssummary_menu_item_reviewed);
                }
                holder.secondaryText.setTextColor(holder.defaultTextColors);
                holder.extraInfo.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
            }

            final TextView scheduleLabel = holder.scheduleLabel;
            final TextView scheduleInfo = holder.scheduleInfo;
            final View progressView = holder.progressView;
            // Without the scheduler permission, both schedule views are hidden.
            if (showSchedule) {
                scheduleLabel.setVisibility(View.VISIBLE);
                scheduleInfo.setVisibility(View.VISIBLE);

                if (timecardEntry.inTime == null || timecardEntry.outTime == null) {
                    scheduleLabel.setText(R.string.resolve_exception_activity_no_schedule);
                    scheduleInfo.setText("");
                } else {
                    scheduleLabel.setText(R.string.resolve_exception_activity_scheduled);
                    scheduleInfo.setText(DateTimeFormatHelper.formatLocalDateTimeRange(context, timecardEntry.inTime,
                            timecardEntry.outTime));
                }
            } else {
                scheduleLabel.setVisibility(View.GONE);
                scheduleInfo.setVisibility(View.GONE);
            }

            // This block sets the final progress visibility and overrides whatever the
            // missing-punch branch chose. Flagged entries show it, and the others hide it as
            // above.
            if (timecardEntry.flagged) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                if (this.checkedCount < 0) {
                    this.checkedCount = this.countSelected();
                }
                progressView.setVisibility(this.checkedCount == 0 ? View.GONE : View.INVISIBLE);
            }
        }

        return row;
    }

    /**
     * Copies flagged, punched, override time and exception code from each item onto every timecard
     * entry that TimecardUtils.isSameEntry matches, then touches the timecard and notifies, which
     * marks checkedCount stale.
     */
    public void setSelected(Collection<TimecardEntry> items, boolean selected) {
        // Compares each given item with every entry, so the cost is items times entries. Besides
        // the flag, it copies the punch, override time and exception code from the item.
        for (TimecardEntry item : items) {
            for (TimecardEntry te : timecard.entries) {
                if (TimecardUtils.isSameEntry(item, te)) {
                    te.flagged = selected;
                    te.punched = item.punched;
                    te.overrideTime = item.overrideTime;
                    te.exceptionCode = item.exceptionCode;
                }
            }
        }
        timecard.touch();

        // Also resets checkedCount through the override below.
        notifyDataSetChanged();
    }

    /**
     * Re-sorts, rebuilds the rows and redraws in that order, so headers follow the new sort mode.
     */
    public void reload(SortField sortMode) {
        this.timecard.sortEntries(sortMode);
        this.rebuildRows();
        this.notifyDataSetChanged();
    }

    /**
     * Returns true if the item at the specified position is selectable, false
     * otherwise.
     * 
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        // An entry row is selectable only with edit permission, when it is not approved and not
        // highlighted. Header rows are never selectable.
        SummaryRow row = this.rows.get(position);
        return allowEdits && !isLocked(row) && !row.highlighted;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reset before the superclass notifies, so redraws triggered by it recount the flagged
        // entries.
        this.checkedCount = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Filter hook for rebuildRows. Subclasses narrow the list by overriding it, and the base
     * accepts every entry.
     */
    protected boolean accepts(TimecardEntry te) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
