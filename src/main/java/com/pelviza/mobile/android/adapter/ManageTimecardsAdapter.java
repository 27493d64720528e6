/*
 * Renders a pay period's timecard rows in a TableListView, one TimecardDay per row. Each row shows
 * the date, paycode and amount, in and out punches, and a comment or transfer indicator; under
 * partial approval it also gets week headers and approval-colored backgrounds. TimecardListState
 * is built first from the pay period: it keeps the row list, precomputes which dates carry
 * comments or transfers, and decides whether approval actions apply. While binding, the adapter
 * groups consecutive rows that share a date, so the date appears once per group and the indicator
 * sits on one row of it. Rows report as disabled until setRowsEnabled(true).
 */
package com.pelviza.mobile.android.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.ContextPopupBar;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.PayAmount;
import com.pelviza.mobile.android.bean.TimecardData;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentEntry;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.ModuleContext;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.widget.EditTime;
import com.pelviza.mobile.android.widget.TableListView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public final class ManageTimecardsAdapter extends TableListView.TableAdapter<TimecardDay> {

    /**
     * Exposed through getState. The adapter's items field refers to the same list this state
     * holds.
     */
    private TimecardListState state;
    /**
     * Captured once from the first freshly inflated row, before any binding recolors it, and
     * reused to reset dates on recycled rows.
     */
    private ColorStateList defaultTextColors;
    private ColorStateList exceptionTextColors;
    private ColorStateList excusedTextColors;

    /**
     * Starts false, so isEnabled reports every row as disabled until setRowsEnabled(true).
     */
    private boolean rowsEnabled = false;
    private boolean editable;

    @Override
    protected boolean computeFlag(int position, TimecardDay day) {
        if (position == 0) {
            return false;
        } else {
            if (getHeaderCount() - 1 == position) {
                return true;
            }

            TimecardDay nextItem = getItem(position + 1);
            return !nextItem.date.equals(day.date);
        }
    }

    public ManageTimecardsAdapter(TableListView listView, TimecardListState state) {
        // TableAdapter is an inner class of TableListView, so the qualified super call binds this
        // adapter to that list instance.
        listView.super();
        listView.setDividerResID(R.drawable.android_list_divider_managetc_summary);
        this.state = state;
        AppLog.info("ExampleApp", "ManageTimecardsActivity: main list has " + state.getItems().size() + " items.");
        // Takes the state's own list, not a copy, so both see the same rows.
        items = state.getItems();
        itemFlags = null;
    }

    @Override
    protected void styleRow(View row, boolean selectable) {

        Drawable bk;

        // The background is picked on each call from approvalRequired and set before
        // super.styleRow, so whatever the base class applies to the row comes after it.
        if (!state.getApprovalRequired()) {
            bk = getHostContext().getResources().getDrawable(R.drawable.btm_border_noneditable_tcheader, null);
        } else {
            bk = getHostContext().getResources().getDrawable(R.drawable.btm_border_editable_tcheader, null);
        }
        if (row != null)
            row.setBackground(bk);

        super.styleRow(row, selectable);
    }

    @Override
    public boolean isEnabled(int position) {
        return rowsEnabled;
    }

    private static class TimecardRowHolder {

        TextView weekHeaderView;
        TextView dateView;
        TextView paycodeView;
        TextView amountView;
        EditTime inPunchView;
        EditTime outPunchView;
        ImageView commentIcon;

    }

    @Override
    protected void bindRow(int position, View convertView, boolean newView, TimecardDay tc) {

        TimecardRowHolder holder;

        if (newView) {
            holder = createRowHolder(convertView);
            convertView.setTag(holder);

            // Done only for a new view: recycled rows already carry colors from earlier bindings,
            // so reading from them could capture a wrong default.
            if (defaultTextColors == null) {
                defaultTextColors = holder.dateView.getTextColors();
                exceptionTextColors = holder.dateView.getResources().getColorStateList(R.color.timecard_exception_text_color);
                excusedTextColors = holder.dateView.getResources().getColorStateList(R.color.timecard_excused_absence);
            }
        } else {
            holder = (TimecardRowHolder) convertView.getTag();
        }

        bindRow(holder, tc, position);

        // Order matters. bindPaycodeAndAmount colors the in-punch view and returns that color, or
        // 0 when there is no paycode. bindInPunch reapplies it after its own punch color, so on a
        // paycode row the in punch shows the paycode color. The out punch is not affected.
        int textColor = bindPaycodeAndAmount(tc, holder);
        bindInPunch(tc, holder, textColor);
        bindOutPunch(tc, holder);

        // When partial approval is off, the row background is left as it is.
        if (TimecardUtils.isPartialApprovalEnabled()) {
            applyRowBackground(convertView, tc);

        }

    }

    private void bindRow(TimecardRowHolder holder, TimecardDay tc, int position) {

        // bindCommentIcon always hides the icon first; the cases below decide which row of a date
        // group shows it again.
        int commentImage = bindCommentIcon(holder, tc);

        // A null neighbour, as checked below, counts as a different date.
        TimecardDay priorTc = getItem(position - 1);
        TimecardDay nextTc = getItem(position + 1);
        TimecardDay priorPriorTc = getItem(position - 2);

        // Example: three rows on one date. Row 1 shows the date; row 2 hides it and, with no
        // same-date row two back, shows the indicator; row 3 hides both. A date with a single row
        // gets date and indicator together through the last block.
        if (priorTc != null && priorTc.date.equals(tc.date)) {
            holder.dateView.setVisibility(View.GONE);
            if (commentImage != -1 && (priorPriorTc == null || !priorPriorTc.date.equals(tc.date))) {
                holder.commentIcon.setVisibility(View.VISIBLE);
            }

            holder.weekHeaderView.setVisibility(View.GONE);

        } else {

            bindDate(holder, tc);
            // bind Week header only if partial approval is enabled

            if ((TimecardUtils.isPartialApprovalEnabled()) && (shouldShowWeekHeader()))

            {
                bindWeekHeader(holder, tc, position, state.isSummaryRowEnabled());
            }
        }

        // A row alone on its date gets the icon padding margins on its date view and shows the
        // indicator beside it.
        if (!((priorTc != null && priorTc.date.equals(tc.date)) || (nextTc != null && nextTc.date.equals(tc.date)))) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.dateView.getLayoutParams();
            lp.bottomMargin = getHostContext().getResources().getDimensionPixelOffset(R.dimen.tc_xfericonBottomPadding);
            lp.topMargin = getHostContext().getResources().getDimensionPixelOffset(R.dimen.tc_xfericonTopPadding);
            holder.dateView.setLayoutParams(lp);

            if (commentImage != -1) {
                holder.commentIcon.setVisibility(View.VISIBLE);
            }

        }

    }

    // Week headers are limited to the current and past pay periods when the preference is set.
    private boolean shouldShowWeekHeader() {
        if (!ModuleContext.readContextFlag(getHostContext())) {
            return true;
        }
        // state.activity must be a KMActivity here, or the cast throws.
        PayPeriodSelection.PayPeriod period = ContextPopupBar.getTimeframeType((KMActivity) state.activity);
        return PayPeriodSelection.PayPeriod.CURRENTPAY.equals(period)
                || PayPeriodSelection.PayPeriod.PASTPAY.equals(period);
    }

    /**
     * With no punch the slot becomes INVISIBLE rather than GONE, so it still takes its space in
     * the row.
     */
    private void bindInPunch(TimecardDay tc, TimecardRowHolder holder, int textColor) {

        if (hasInPunch(tc)) {
            holder.inPunchView.setTime(tc.startTime);

            // Rows with an in-punch exception count as having an in punch even without a start
            // time, and are marked with error level 1.
            holder.inPunchView.setErrorLevel(tc.hasInPunchException ? 1 : 0);
            if (tc.inPunch != null) {

                int inPunchColor = getHostContext().getResources().getColor(TimecardUtils.getPunchTextColor(tc.inPunch, tc.hasInPunchException));

                holder.inPunchView.setTextColor(inPunchColor);
            }

            holder.inPunchView.setVisibility(View.VISIBLE);

            // A non-zero paycode color overrides the punch-specific color set just above.
            if (textColor != 0) {
                holder.inPunchView.setTextColor(textColor);
            }

        } else {
            holder.inPunchView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Mirrors bindInPunch for the end time, but no paycode color follows, so the out punch keeps
     * its punch-specific color.
     */
    private void bindOutPunch(TimecardDay tc, TimecardRowHolder holder) {

        if (hasOutPunch(tc)) {
            holder.outPunchView.setTime(tc.endTime);

            // Rows with an out-punch exception likewise show the out-punch slot, with error level 1,
            // even without an end time.
            holder.outPunchView.setErrorLevel(tc.hasOutPunchException ? 1 : 0);
            if (tc.outPunch != null) {
                int outPunchColor = getHostContext().getResources().getColor(TimecardUtils.getPunchTextColor(tc.outPunch, tc.hasOutPunchException));
                holder.outPunchView.setTextColor(outPunchColor);
            }

            holder.outPunchView.setVisibility(View.VISIBLE);
        } else {
            holder.outPunchView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Returns 0 when the row has no label, and bindInPunch reads 0 as no override. Paycode and
     * amount then turn INVISIBLE but keep their space.
     */
    private int bindPaycodeAndAmount(TimecardDay tc, TimecardRowHolder holder) {

        int textColor = 0;

        if (hasPaycode(tc)) {
            holder.paycodeView.setVisibility(View.VISIBLE);
            holder.amountView.setVisibility(View.VISIBLE);

            holder.paycodeView.setText(tc.label);
            holder.amountView.setText(formatAmount(tc));
            textColor = applyPaycodeColor(tc, holder);
        } else {
            holder.paycodeView.setVisibility(View.INVISIBLE);
            holder.amountView.setVisibility(View.INVISIBLE);
        }

        return textColor;
    }

    private int bindCommentIcon(TimecardRowHolder holder, TimecardDay tc) {

        // Returns the indicator drawable or -1. The image is set, but the icon is always left
        // GONE, and bindRow makes it visible on the chosen row.
        int commentImageID = state.getIconForDate(tc.date);
        if (commentImageID != -1)
            holder.commentIcon.setImageResource(commentImageID);

        holder.commentIcon.setVisibility(View.GONE);

        return commentImageID;

    }

    /**
     * Reached only for the first row of a date. The reference is item 1, or item 2 when the
     * summary row is on. A header shows when this row falls on the reference's weekday (except
     * position 1 with a summary row), or when it is the final summary row. Example without a
     * summary row: if item 1 is a Monday, the first row of every Monday gets a header.
     */
    private void bindWeekHeader(TimecardRowHolder holder, TimecardDay tc, int position, boolean endOfCycle) {
        boolean isLastRow = isLastRow(position);

        int index = 1;
        if (endOfCycle)
            index = 2;

        boolean sameDayOfWeek = TimecardUtils.isSameDayOfWeek(tc.date, getItem(index).date);
        if (getCount() < 1 || !(isLastRow || (!isSecondRow(position) && sameDayOfWeek))) {
            holder.weekHeaderView.setVisibility(View.GONE);

            return;
        }

        SpannableStringBuilder header = TimecardUtils.buildWeekHeader(getHostContext(), tc.date, position, state.getItems(), endOfCycle, isLastRow);

        // A null header from buildWeekHeader hides the view instead.
        if (header != null) {
            // Bind approved/pending colors
            LocalDate periodEnd = TimecardUtils.getPeriodEnd(tc.date, state.isSummaryRowEnabled(), state.getItems(), state.isLastDate(tc.date));
            Boolean isMgrApprovedFor = TimecardUtils.isRangeApprovedFor(TimecardRole.MGR, tc.date, true, periodEnd, state.getItems());
            Boolean isEmpApprovedFor = TimecardUtils.isRangeApprovedFor(TimecardRole.EMP, tc.date, true, periodEnd, state.getItems());
            int color = TimecardUtils.getApprovalColor(getHostContext(), state.getPayPeriod().editable, isMgrApprovedFor, isEmpApprovedFor);

            int textColors = getHostContext().getResources().getColor(R.color.timecard_week_header_text_color);

            holder.weekHeaderView.setTextColor(textColors);
            holder.weekHeaderView.setBackgroundColor(color);

            holder.weekHeaderView.setText(header);
            holder.weekHeaderView.setVisibility(View.VISIBLE);
        } else {
            holder.weekHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the week header color rule, with the row's isAdjusted and isOverride in the places of
     * manager and employee approval. Layouts without TableRow01 are skipped.
     */
    private void applyRowBackground(View row, TimecardDay tc) {
        View tableRow = row.findViewById(R.id.TableRow01);
        if (tableRow != null) {
            Boolean isEditable = state.getPayPeriod().editable;
            tableRow.setBackgroundColor(TimecardUtils.getApprovalColor(getHostContext(), isEditable, tc.isAdjusted, tc.isOverride));
        }
    }

    /**
     * One color, derived from the override entry and the absence flag, goes to the paycode, amount
     * and in-punch views and is returned for bindInPunch.
     */
    private int applyPaycodeColor(TimecardDay day, TimecardRowHolder holder) {
        int color;
        int colorRes = TimecardUtils.getPaycodeTextColor(day.overrideEntry, day.isAbsent);

        color = getHostContext().getResources().getColor(colorRes);

        holder.paycodeView.setTextColor(color);
        holder.amountView.setTextColor(color);
        holder.inPunchView.setTextColor(color);
        return color;
    }

    /**
     * An exception alone is enough to show the slot, even with no time to display.
     */
    private boolean hasInPunch(TimecardDay day) {
        return day.startTime != null || day.hasInPunchException;
    }

    private boolean hasOutPunch(TimecardDay day) {
        return day.endTime != null || day.hasOutPunchException;
    }

    private boolean hasPaycode(TimecardDay day) {
        return day.label != null;
    }

    /**
     * The color is set on every bind because views are recycled. Locked and edited uses the
     * excused color, locked and not edited the exception color, and anything else the captured
     * default.
     */
    private void bindDate(TimecardRowHolder holder, TimecardDay day) {

        holder.dateView.setVisibility(View.VISIBLE);
        holder.dateView.setText(DateTimeFormatHelper.formatLocalDate(day.date, false));
        ColorStateList usedTxtColor = defaultTextColors;

        if (day.isLocked) {

            if (day.isEdited) {

                usedTxtColor = this.excusedTextColors;
            } else {

                usedTxtColor = exceptionTextColors;

            }

        }

        holder.dateView.setTextColor(usedTxtColor);
        holder.commentIcon.setVisibility(View.GONE);

    }

    /**
     * Only an override entry whose paycode type is MONEY counts; a missing entry or paycode means
     * not money.
     */
    private boolean isMoneyPaycode(TimecardDay day) {
        if (day.overrideEntry != null) {
            Paycode pc = day.overrideEntry.paycode;
            if (pc != null) {
                return pc.type.equals(Paycode.PaycodeValueType.MONEY);
            }
        }
        return false;
    }

    /**
     * The amount text is the row's note. For money paycodes it is reformatted with the state's
     * currency settings; otherwise it is shown as is.
     */
    private String formatAmount(TimecardDay day) {
        String source = day.note;
        return isMoneyPaycode(day) ? TimecardUtils.reformatCurrency(source, state.config) : source;
    }

    private TimecardRowHolder createRowHolder(View convertView) {
        TimecardRowHolder holder = new TimecardRowHolder();
        holder.weekHeaderView = (TextView) convertView.findViewById(R.id.weekHeaderTextView);
        holder.dateView = (TextView) convertView.findViewById(R.id.timecard_row_date);
        holder.paycodeView = (TextView) convertView.findViewById(R.id.timecard_row_paycode);
        holder.amountView = (TextView) convertView.findViewById(R.id.timecard_row_amount);
        holder.inPunchView = (EditTime) convertView.findViewById(R.id.timecard_row_in_punch);
        holder.outPunchView = (EditTime) convertView.findViewById(R.id.timecard_row_out_punch);
        holder.commentIcon = (ImageView) convertView.findViewById(R.id.transferCommentIndicator);
        // Punch cells only display times in this list, so editing is turned off on both.
        holder.inPunchView.setEnabled(false);
        holder.outPunchView.setEnabled(false);
        holder.inPunchView.setReadOnly(true);
        holder.outPunchView.setReadOnly(true);
        // A disabled but clickable cell would keep the tap from the row.
        holder.inPunchView.setClickable(false);
        holder.outPunchView.setClickable(false);
        holder.inPunchView.setLongClickable(false);
        holder.outPunchView.setLongClickable(false);
        return holder;
    }

    public TimecardListState getState() {
        return state;
    }

    /**
     * Both checks are false whenever the summary row is off, so position 1 and the last position
     * are then treated like any other row.
     */
    private boolean isLastRow(int position) {
        return state.isSummaryRowEnabled() && position == getCount() - 1;
    }

    private boolean isSecondRow(int position) {
        return state.isSummaryRowEnabled() && position == 1;
    }

    /**
     * Built once per pay period. Holds payPeriod.timecardEntries itself as its row list, plus the
     * dates with comments or transfers and the approvalRequired flag, all computed in the
     * constructor.
     */
    public static class TimecardListState {

        private PayAmount<?> source;
        private boolean summaryRowEnabled;
        private List<TimecardDay> items;
        private ArrayList<LocalDate> commentDates = new ArrayList<LocalDate>();
        private ArrayList<LocalDate> transferDates = new ArrayList<LocalDate>();
        private CurrencyFormat config;
        private TimecardData payPeriod;
        private Activity activity;
        private boolean approvalRequired;

        /**
         * Field order matters: items and activity are set before collectDateFlags and
         * loadApprovalRequired, which read them. endOfCycle becomes summaryRowEnabled.
         */
        public TimecardListState(TimecardData payPeriod, boolean endOfCycle, CurrencyFormat config, AccessPermissions permissions, Activity activity) {
            this.config = config;
            this.payPeriod = payPeriod;
            this.activity = activity;

            List<TimecardDay> items = payPeriod.timecardEntries;

            this.summaryRowEnabled = endOfCycle;
            this.items = items;
            this.source = payPeriod.primarySlot;

            collectDateFlags();
            loadApprovalRequired(payPeriod, permissions);
        }

        private boolean hasAnyComment(TimecardDay d) {
            return hasPunchComments(d) || hasCurrentComments(d);
        }

        private boolean hasCurrentComments(TimecardDay d) {

            if (d.overrideEntry != null) {
                if (d.overrideEntry.commentsAndNotes != null) {
                    List<CommentEntry> ce = d.overrideEntry.commentsAndNotes.currentComments;
                    return (ce != null && ce.size() > 0);
                }
            }
            return false;
        }

        private boolean hasTransferString(TimecardDay day) {
            if (day.overrideEntry != null) {

                if (day.overrideEntry.transfer != null) {
                    String transfer = day.overrideEntry.transfer.transferString;
                    return transfer != null && transfer.length() > 0;
                }

            }
            return false;
        }

        /**
         * currentComments must be non-null whenever commentsAndNotes is set, since its size is
         * read without a check.
         */
        private boolean hasPunchComments(TimecardDay d) {
            if (d.inPunch != null && d.inPunch.commentsAndNotes != null && d.inPunch.commentsAndNotes.currentComments.size() > 0)
                return true;
            else if (d.outPunch != null && d.outPunch.commentsAndNotes != null && d.outPunch.commentsAndNotes.currentComments.size() > 0)
                return true;

            return false;
        }

        /**
         * A non-null transfer string on either punch counts, even an empty one, unlike
         * hasTransferString, which needs at least one character. A no-punch day also counts as a
         * transfer.
         */
        private boolean hasPunchTransfer(TimecardDay d) {
            if (d.outPunch != null && d.outPunch.transfer != null && d.outPunch.transfer.transferString != null)
                return true;
            else if (d.inPunch != null && d.inPunch.transfer != null && d.inPunch.transfer.transferString != null)
                return true;
            else if (d.isNoPunch) {
                return true;
            } else {
                return false;
            }

        }

        private boolean hasAnyTransfer(TimecardDay d) {
            return hasPunchTransfer(d) || hasTransferString(d);
        }

        /**
         * A date spanning several rows may be added more than once, but getIconForDate only asks
         * whether a date is present, so duplicates change nothing. The lists reflect items as they
         * were at construction.
         */
        private void collectDateFlags() {

            for (int i = 0; i < items.size(); ++i) {
                TimecardDay d = items.get(i);
                if (hasAnyComment(d))
                    commentDates.add(d.date);
                if (hasAnyTransfer(d))
                    transferDates.add(d.date);
            }
        }

        public boolean isSummaryRowEnabled() {
            return summaryRowEnabled;
        }

        public PayAmount<?> getSource() {
            return source;
        }

        public List<TimecardDay> getItems() {
            return items;
        }

        /**
         * With the summary row on, the first and last items are dropped: nine items give the seven
         * at indices 1 to 7, and two give an empty list. Otherwise the state's own list is
         * returned, not a copy.
         */
        public List<TimecardDay> getVisibleItems() {
            List<TimecardDay> returnValue = items;
            if (summaryRowEnabled && items.size() >= 2) {
                returnValue = new ArrayList<TimecardDay>(items.size() - 2);
                for (int count = 1; count < items.size() - 1; count++)
                    returnValue.add(items.get(count));
            }
            return returnValue;
        }

        public TimecardData getPayPeriod() {
            return payPeriod;
        }

        /**
         * 
         * @param date
         *            date to check for comments.
         * @return a drawable resource signifying whether the date has a comment,
         *         a transfer or both, or -1 if it has neither.
         */
        public int getIconForDate(LocalDate date) {

            // Mapping: comment and transfer give table_center_transfer_comment, comment alone
            // gives table_center_comment, and transfer alone gives table_center_transfer.
            boolean hasCommentIndicator = commentDates != null && commentDates.contains(date);
            boolean hasTransferIndicator = transferDates != null && transferDates.contains(date);

            boolean hasBothCommentAndTransfer = hasCommentIndicator & hasTransferIndicator;
            boolean hasCommentButNoTransfer = hasCommentIndicator && !hasTransferIndicator;
            boolean hasTransferButNoComment = !hasCommentIndicator && hasTransferIndicator;

            if (hasBothCommentAndTransfer) {
                return R.drawable.table_center_transfer_comment;
            } else if (hasCommentButNoTransfer) {
                return R.drawable.table_center_comment;
            } else if (hasTransferButNoComment) {
                return R.drawable.table_center_transfer;
            } else {
                return -1;
            }

        }

        /**
         * True only when every row has isOverride set; an empty list yields true.
         */
        public boolean allRowsApproved() {
            for (TimecardDay tc : items) {
                if (!tc.isOverride) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Always false without the summary row. With it, items must be non-empty, or get(-1)
         * throws.
         */
        public boolean isLastDate(LocalDate date) {
            return summaryRowEnabled ? items.get(items.size() - 1).date.equals(date) : false;
        }

        /**
         * True only when every row has isAdjusted set; an empty list yields true.
         */
        public boolean allRowsPosted() {
            for (TimecardDay tc : items) {
                if (!tc.isAdjusted) {
                    return false;
                }
            }
            return true;
        }

        public boolean getApprovalRequired() {
            return approvalRequired;
        }

        /**
         * Public so approvalRequired can be recomputed later; styleRow reads the new value the
         * next time it styles a row.
         */
        public void loadApprovalRequired(TimecardData data, AccessPermissions perms) {
            approvalRequired = TimecardUtils.canShowExtendedActions(items, data, perms, activity);
        }
    }

    /**
     * Applies to every row at once, through isEnabled.
     */
    public void setRowsEnabled(boolean rowsEnabled) {
        this.rowsEnabled = rowsEnabled;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

}
