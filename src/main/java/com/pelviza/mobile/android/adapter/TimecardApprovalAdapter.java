/*
 * Backs an approval list of timecard entries. bind sorts the TimecardBean, refreshItems wraps each
 * entry that passes the approval-status filter in an ApprovalItem, and getView draws those items
 * with a checkbox in EDIT mode. The TimecardSummary objects are shared with the bean, so checkbox
 * changes, busy marks and approval results are written straight onto the entries, and the count
 * and collection methods read them back from there. A typical cycle is setBusy on the records
 * being sent, then applyResult or updateRecords with the outcome, which re-filters and redraws.
 * bind has to run before any other call, and the constructor does this.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.PayAmount;
import com.pelviza.mobile.android.bean.TimecardBean;
import com.pelviza.mobile.android.bean.TimecardSummary;
import com.pelviza.mobile.android.bean.TimecardSummary.SortOrder;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.ApprovalStatus;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.timecard.ViewMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over the entries of a TimecardBean that pass the current approval-state filter. A
 * row's selection lives in the entry's selected flag, so it survives row recycling and
 * re-filtering.
 */
public class TimecardApprovalAdapter extends BaseAdapter {

    /**
     * Pairs a visible entry with the list position its row was last bound at. getView sets
     * position, and the checkbox tag holds this item.
     */
    public static class ApprovalItem {
        public TimecardSummary entry;
        public int position;
    }
    /**
     * Caches a row's child views, the text colours the name had when the row was inflated, and the
     * row's own approval and overtime drawables, which are loaded once per row.
     */
    private static class ViewHolder {
        Drawable approvalIcon;
        TextView employeeName;
        ImageView exceptionIcon;
        ImageView approvalStateIcon;
        Drawable overtimeIcon;
        TextView overtimeText;
        TextView totalText;
        TextView errorText;
        CheckBox selectedCheckBox;
        View busyIndicator;
        ColorStateList textColors;
    }
    /**
     * Copies the checkbox state into the tagged entry's selected flag, then notifies the
     * selection callback. A checkbox with a null tag is ignored, and getView relies on this while
     * rebinding a recycled row.
     */
    private class SelectionListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Object tag = buttonView.getTag();
            ApprovalItem item = (ApprovalItem) tag;
            TimecardSummary entry = null;
            if (item != null) {
                entry = item.entry;
            }
            if (entry != null) {
                entry.selected = isChecked;
                if (selectionCallback != null) {
                    selectionCallback.run();
                }
            }
        }
    }
    public TimecardBean timecard;
    /**
     * Holds only the entries that pass the current filter, in the bean's sort order. refreshItems
     * rebuilds it, so positions change whenever the filter or sort runs.
     */
    private List<ApprovalItem> items;
    private SelectionListener checkListener = new SelectionListener();
    /**
     * Runs after each checkbox change that reaches an entry, and once when it is set. It takes no
     * arguments, so listeners re-read counts such as countSelected.
     */
    private Runnable selectionCallback;
    private boolean editable;
    /**
     * Overwritten by bind, and it selects which entries refreshItems keeps.
     */
    private ApprovalStatus approvalState = ApprovalStatus.NOT_APPROVED;
    private final int errorColor;
    /**
     * Read once in the constructor from the global capability, with a default of false. It chooses
     * between the two filter tables and decides whether the partially-approved icon can appear.
     */
    private final boolean partialApproval;
    private final Context context;

    public TimecardApprovalAdapter(Context ctx, TimecardBean bean, SortOrder order, ViewMode viewMode, ApprovalStatus status) {
        context = ctx;
        errorColor = ctx.getResources().getColor(R.color.error_msg_text_color);
        partialApproval = AppPreferences.getGlobalCapabilityBoolean("TimecardService.Partial.Approval", false);
        bind(bean, order, viewMode, status);
    }

    private void refreshItems() {
        items.clear();
        for (TimecardSummary entry : timecard.entries) {
            if (matchesFilter(entry)) {
                ApprovalItem item = new ApprovalItem();
                item.entry = entry;
                items.add(item);
            }
        }
    }

    /**
     * Without partial approval only three statuses can match, and any other status, NONE included,
     * matches nothing and leaves the list empty. The editable flag alone decides SIGNED_OFF and
     * excludes the entry from the other two. For example, signedOff=true with editable=false lands
     * only under MGR_APPROVED.
     */
    private boolean matchesFilter(TimecardSummary entry) {
        if (partialApproval) {
            return matchesPartialFilter(entry);
        }
        boolean matches = false;
        switch (this.approvalState) {
            case NOT_APPROVED:
                matches = !entry.signedOff && !entry.editable;
                break;
            case MGR_APPROVED:
                matches = entry.signedOff && !entry.editable;
                break;
            case SIGNED_OFF:
                matches = entry.editable;
                break;
        }
        return matches;
    }
    
    /**
     * Manager statuses split on signedOff and flagL, employee statuses on empApproved and flagK,
     * and an editable entry matches only SIGNED_OFF or NONE. For example, signedOff=true,
     * flagL=true, editable=false matches MGR_PARTIALLY_APPROVED but not MGR_APPROVED, because the
     * flagL test wins over signedOff.
     */
    private boolean matchesPartialFilter(TimecardSummary entry) {
        boolean matches = false;
        switch (approvalState) {
            case NOT_APPROVED:
                matches = (!entry.signedOff) && (!entry.flagL) && (!entry.editable);
                break;
            case MGR_APPROVED:
                matches = entry.signedOff && (!entry.flagL) && (!entry.editable);
                // approved (excluding partially approved)
                break;
            case MGR_PARTIALLY_APPROVED:
                matches = (entry.flagL) && (!entry.editable);
                // partially approved  
                break;
            case SIGNED_OFF:
                matches = entry.editable;
                break;

            case NONE:
                matches = true;
                break;
            case EMP_NOT_APPROVED:
                matches = (!entry.empApproved) && (!entry.flagK) && (!entry.editable);
                break;
            case EMP_PARTIALLY_APPROVED:
                matches = (entry.flagK) && (!entry.editable);
                break;
            case EMP_APPROVED:
                matches = entry.empApproved && (!entry.flagK) && (!entry.editable);
                break;
        }
        return matches;
    }

    /**
     * Clears only the visible items' entries, so filtered-out entries keep their flag. No
     * notifyDataSetChanged is issued here.
     */
    public void clearSelection() {
        for (ApprovalItem item : items) {
            item.entry.selected = false;
        }
    }

    /**
     * Counts visible entries whose isEmpty() returns true. countCompletedOrSelected counts an
     * entry once even when both of its tests hold.
     */
    public int countCompleted() {
        int total = 0;
        for (ApprovalItem item : items) {
            if (item.entry.isEmpty()) {
                total++;
            }
        }
        return total;
    }

    public int countCompletedOrSelected() {
        int total = 0;
        for (ApprovalItem item : items) {
            TimecardSummary entry = item.entry;
            if (entry.selected || entry.isEmpty()) {
                total++;
            }
        }
        return total;
    }

    public Collection<TimecardSummary> getCompletedRecords() {
        Collection<TimecardSummary> entries = new ArrayList<>();
        for (ApprovalItem item : items) {
            TimecardSummary entry = item.entry;
            if (entry.isEmpty()) {
                entries.add(entry);
            }
        }
        return entries;
    }

    public int countExceptions() {
        int total = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).entry.hasExceptions) {
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * Returning false makes the list ask isEnabled for each row, and that is how busy rows become
     * unclickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0 and the single view type 0, which matches getViewTypeCount of 1,
        // so all rows share one recyclable layout.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ApprovalItem item = items.get(position);
        // A fresh row is inflated and its holder is built once. A recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater li = LayoutInflater.from(context);
            View v = li.inflate(R.layout.tcapproval_summary_list_item, null);
            holder.employeeName = (TextView) v.findViewById(R.id.employee_fullname);
            holder.approvalStateIcon = (ImageView) v.findViewById(R.id.timecardApprovalState);
            holder.totalText = (TextView) v.findViewById(R.id.total);
            holder.exceptionIcon = (ImageView) v.findViewById(R.id.exception_count_warning);
            holder.overtimeText = (TextView) v.findViewById(R.id.overtime_indicator);
            holder.errorText = (TextView) v.findViewById(R.id.error_message);
            holder.selectedCheckBox = (CheckBox) v.findViewById(R.id.list_item_selected);
            holder.busyIndicator = v.findViewById(R.id.busy_indicator);
            if (editable) {
                holder.selectedCheckBox.setOnCheckedChangeListener(checkListener);
            } else {
                holder.selectedCheckBox.setVisibility(View.GONE);
            }
            // Captured before any colour change, so a recycled row can later be reset to its
            // normal name colour.
            holder.textColors = holder.employeeName.getTextColors();
            holder.approvalIcon = context.getResources().getDrawable(R.drawable.android_manage_tc_approve_state, null);
            holder.overtimeIcon = context.getResources().getDrawable(R.drawable.android_ot_indicator_state, null);
            v.setTag(holder);
            convertView = v;
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Checkbox handling is repeated on the recycled path because editable can change
            // through setMode after the row was built. In view mode the checkbox is hidden, and in
            // edit mode it is made visible further down.
            if (editable) {
                holder.selectedCheckBox.setOnCheckedChangeListener(checkListener);
            } else {
                holder.selectedCheckBox.setVisibility(View.GONE);
            }
        }

        // A row is disabled while its entry is busy, following isEnabled.
        convertView.setEnabled(true);
        convertView.setEnabled(isEnabled(position));

        TimecardSummary entry = item.entry;

        // The icon level is employee-approved or not-approved, overridden to partially approved
        // only when the capability is on and flagK is set. The same level goes to the holder's
        // drawable and to the state icon's drawable.
        TimecardUtils.ApprovalState approvalImage = entry.empApproved ? TimecardUtils.ApprovalState.APPROVED
                : TimecardUtils.ApprovalState.NOT_APPROVED;
        if (partialApproval && entry.flagK) {
            approvalImage = TimecardUtils.ApprovalState.PARTIALLY_APPROVED;
        }

        holder.approvalIcon.setLevel(approvalImage.getValue());
        // setCompoundDrawables draws nothing without bounds, so each drawable is first sized to
        // its minimum width and intrinsic height.
        holder.approvalIcon.setBounds(0, 0, holder.approvalIcon.getMinimumWidth(), holder.approvalIcon.getIntrinsicHeight());

        // The level is 1 when the entry has totals and 2 otherwise, and the icon is placed to the
        // right of the overtime text.
        holder.overtimeIcon.setLevel(entry.hasTotals() ? 1 : 2);
        holder.overtimeIcon.setBounds(0, 0, holder.overtimeIcon.getMinimumWidth(), holder.overtimeIcon.getIntrinsicHeight());

        holder.approvalStateIcon.getDrawable().setLevel(approvalImage.getValue());
        holder.overtimeText.setCompoundDrawables(null, null, holder.overtimeIcon, null);
        // The placeholder replaces any exception icon left from a recycled row when this entry has
        // none.
        int exceptionImage = entry.hasExceptions ? R.drawable.tc_exception_icon : R.drawable.tc_triangle_placeholder;
        holder.exceptionIcon.setImageDrawable(context.getResources().getDrawable(exceptionImage, null));

        holder.employeeName.setText(entry.description);
        String total;

        // Hour amounts follow the user's time format preference, and any other amount is shown as
        // decimal hours. A null result or the literal text null is shown as an empty total.
        TimeDisplayMode displayMode = entry.primarySlot instanceof PayAmount.HourAmount ? AppPreferences.getTimeFormat(context)
                : TimeDisplayMode.HOURS_DECIMAL;
        total = DateTimeFormatHelper.formatHours(context, entry.primarySlot, displayMode);
        if (total == null || total.equalsIgnoreCase("null")) {
            total = "";
        }
        holder.totalText.setText(total);
        // The name takes the error colour when the entry has exceptions or totals. Otherwise the
        // captured colours are restored, so a recycled row does not keep the error colour.
        if (entry.hasExceptions || entry.hasTotals()) {
            holder.employeeName.setTextColor(errorColor);
        } else {
            holder.employeeName.setTextColor(holder.textColors);
        }
        item.position = position;

        // The tag is cleared before setChecked so the listener ignores this programmatic change,
        // then set to the current item so later taps update the right entry. Without this,
        // rebinding could copy the previous row's state into an unrelated entry.
        if (editable) {
            holder.selectedCheckBox.setVisibility(View.VISIBLE);
            holder.selectedCheckBox.setTag(null);
            holder.selectedCheckBox.setChecked(entry.selected);
            holder.selectedCheckBox.setTag(item);
            holder.selectedCheckBox.setEnabled(isEnabled(position));
        }
        holder.busyIndicator.setVisibility(entry.busy ? View.VISIBLE : View.GONE);

        // The message is set only when present, but visibility is updated every time, so stale
        // text from a recycled row stays hidden.
        if (entry.mErrorMessage != null) {
            holder.errorText.setText(entry.mErrorMessage);
        }
        holder.errorText.setVisibility(entry.mErrorMessage != null ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        TimecardSummary entry = items.get(position).entry;
        return !entry.busy;
    }

    public int countSelected() {
        int total = 0;
        for (ApprovalItem item : items) {
            if (item.entry.selected) {
                total++;
            }
        }
        return total;
    }

    public Collection<TimecardSummary> getSelectedRecords() {
        Collection<TimecardSummary> entries = new ArrayList<>();
        for (ApprovalItem item : items) {
            TimecardSummary entry = item.entry;
            if (entry.selected) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Applies each result without refreshing, then touches the bean, re-filters and redraws once
     * for the whole batch.
     */
    public void updateRecords(Collection<TimecardSummary> processedRecords) {
        for (TimecardSummary row : processedRecords) {
            applyResult(row.code, row.mErrorMessage, false);
        }
        timecard.touch();
        refreshItems();
        notifyDataSetChanged();
    }

    /**
     * Matches records to visible entries by code. Marking an entry busy also deselects it, so busy
     * rows drop out of countSelected and getSelectedRecords. Items are not re-filtered here.
     */
    public void setBusy(Collection<TimecardSummary> recordsToApprove, boolean busy) {
        for (TimecardSummary record : recordsToApprove) {
            for (ApprovalItem item : items) {
                TimecardSummary entry = item.entry;
                if (record.code.equals(entry.code)) {
                    entry.busy = busy;
                    if (busy) {
                        entry.selected = false;
                    }
                }
            }
        }
        timecard.touch();
        notifyDataSetChanged();
    }

    /**
     * A success sets signedOff, which can move the entry out of the current filter. Under
     * NOT_APPROVED without partial approval, an entry with signedOff=false and editable=false
     * matches before and not after, so the next refreshItems drops it. An error keeps signedOff
     * and stores the message. With touch false the caller handles the refresh, as updateRecords
     * does.
     */
    public void applyResult(String code, String error, boolean touch) {
        for (ApprovalItem item : items) {
            TimecardSummary entry = item.entry;
            if (code.equals(entry.code)) {
                entry.selected = false;
                entry.busy = false;
                if (error == null) {
                    entry.signedOff = true;
                } else {
                    entry.mErrorMessage = error;
                }
            }
        }
        if (touch) {
            timecard.touch();
            refreshItems();
            notifyDataSetChanged();
        }
    }

    /**
     * A new items list is created, so ApprovalItem objects returned earlier by getItem no longer
     * belong to the adapter. Sorting precedes refreshItems, so items follow the new order. No
     * redraw is requested.
     */
    public void bind(TimecardBean bean, SortOrder order, ViewMode viewMode, ApprovalStatus status) {
        timecard = bean;
        items = new ArrayList<>();
        editable = viewMode == ViewMode.EDIT;
        approvalState = status;
        bean.applySortKey(order);
        refreshItems();
    }
    /**
     * The callback runs immediately once when it is non-null, and again after each later checkbox
     * change.
     */
    public void setSelectionCallback(Runnable selectionMade) {
        this.selectionCallback = selectionMade;
        if (selectionCallback != null) {
            selectionMade.run();
        }
    }

    /**
     * Only the flag changes, and rows pick it up the next time getView binds them. A mode other
     * than VIEW or EDIT leaves the flag as it was.
     */
    public void setMode(ViewMode viewMode) {
        switch (viewMode) {
            case VIEW:
                editable = false;
                break;
            case EDIT:
                editable = true;
                break;
        }
    }

    /**
     * Re-sorts the bean by the given order and rebuilds the items. The approval-status filter
     * stays as bind set it.
     */
    public void setFilter(SortOrder order) {
        timecard.applySortKey(order);
        refreshItems();
        notifyDataSetChanged();
    }
}
