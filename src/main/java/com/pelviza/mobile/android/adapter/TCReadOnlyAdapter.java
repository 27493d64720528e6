/*
 * Adapts a timecard's rows into a read-only table in which each row shows a date, a paycode with
 * amount, and in and out punch times. The nested TimecardHelper scans the rows once when built,
 * recording which dates carry comments or transfers and whether the timecard is editable, and
 * answers approval and flanking-row questions. The adapter shares the helper's row list, and each
 * fillView call fills the date column, then the paycode and amount, then the punches, with the
 * paycode colour passed on to the in-punch column. The first and last rows are treated as flanking
 * rows only when the helper's flag says so.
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

import com.pelviza.mobile.android.ModuleContextControl;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.PayCodeTotal;
import com.pelviza.mobile.android.bean.Timecard;
import com.pelviza.mobile.android.bean.TimecardTableRow;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.TimeFrame;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.ModuleContextParameters;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.widget.EditTime;
import com.pelviza.mobile.android.widget.TableListView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public final class TCReadOnlyAdapter extends TableListView.Adapter<TimecardTableRow> {

	/**
	 * Holds values derived from one timecard that the adapter reads while drawing rows; the date
	 * lists are filled only in the constructor, so a later change to the row list is not reflected
	 * in them.
	 */
	public static class TimecardHelper {
		private ArrayList<LocalDate> datesHavingComments;
		private ArrayList<LocalDate> datesHavingTransfers;
		private boolean isTimecardEditable;
		private Timecard timecard;
		private CurrencyFormat currencyPref;
		private List<TimecardTableRow> items;
		private PayCodeTotal<?> cumulativeTotal;
		private Activity currentActivity;
		private boolean flankingRowsAvailable;

		/**
		 * The order matters: items and currentActivity must be assigned before setTimecardEditable
		 * runs, because it passes both to TimecardUtils, and the comment and transfer scan also
		 * reads items.
		 */
		public TimecardHelper(Timecard timecard, boolean areFlankingRowsAvailable, CurrencyFormat currencyPref,
				AccessPermissions facps, Activity currentActivity) {
			this.datesHavingComments = new ArrayList<LocalDate>();
			this.datesHavingTransfers = new ArrayList<LocalDate>();
			this.currencyPref = currencyPref;
			this.timecard = timecard;
			this.currentActivity = currentActivity;
			List<TimecardTableRow> timecardTableRows = timecard.timecardTableRows;
			this.flankingRowsAvailable = areFlankingRowsAvailable;
			this.items = timecardTableRows;
			this.cumulativeTotal = timecard.regularOrCumulativeTotals;
			segregateTimecardAsPerCommentsAndTransfers();
			setTimecardEditable(timecard, facps);
		}
		
		public boolean areFlankingRowsAvailable() {
			return flankingRowsAvailable;
		}

		public List<TimecardTableRow> getItems() {
			return items;
		}
		
		/**
		 * When flanking rows are present, returns a new list without the first and last rows, so 9
		 * rows give the 7 rows at indices 1 to 7, and exactly 2 rows give an empty list; otherwise
		 * returns the shared list itself, not a copy.
		 */
		public List<TimecardTableRow> getItemsExcludingFlankingRows() {
			if (flankingRowsAvailable && items.size() >= 2) {
				ArrayList<TimecardTableRow> copyOfRowList = new ArrayList<TimecardTableRow>(items.size() - 2);
				for (int index = 1; index < items.size() - 1; index++) {
					copyOfRowList.add(items.get(index));
				}
				return copyOfRowList;
			} else {
				return items;
			}
		}
		
		/**
		 * Compares only the date of the last row, so any row whose date equals that date also
		 * counts as the last flanking row.
		 */
		public boolean isLastFlankingRow(LocalDate date) {
			if (flankingRowsAvailable
					&& items.get(items.size() - 1).rowDate.equals(date)) {
				return true;
			} else {
				return false;
			}
		}

		public Timecard getTimecard() {
			return timecard;
		}

		public PayCodeTotal<?> getCumulativeTotal() {
			return cumulativeTotal;
		}

		/**
		 * A date is added once for each matching row, so a day with several commented rows appears
		 * several times; the contains lookups later are unaffected by this.
		 */
		private void segregateTimecardAsPerCommentsAndTransfers() {
			for (int index = 0; index < items.size(); index++) {
				TimecardTableRow row = items.get(index);
				if (hasComments(row)) {
					datesHavingComments.add(row.rowDate);
				}
				if (hasTransfers(row)) {
					datesHavingTransfers.add(row.rowDate);
				}
			}
		}

		private boolean hasComments(TimecardTableRow row) {
			return (hasPunchComment(row) || hasPaycodeComments(row));
		}

		/**
		 * Because && binds tighter than ||, this is true when the in punch has at least one
		 * current comment, or when the out punch has at least one.
		 */
		private boolean hasPunchComment(TimecardTableRow row) {
			return ((row.inPunch != null) && (row.inPunch.commentsAndNotes != null) 
						&& (row.inPunch.commentsAndNotes.currentComments.size() > 0))
						|| (row.outPunch != null) && (row.outPunch.commentsAndNotes != null)
							&& (row.outPunch.commentsAndNotes.currentComments.size() > 0);
		}

		private boolean hasPaycodeComments(TimecardTableRow row) {
			return (row.paycodeEdit != null) && (row.paycodeEdit.commentsAndNotes != null) 
					&& (row.paycodeEdit.commentsAndNotes.currentComments != null) 
					&& (row.paycodeEdit.commentsAndNotes.currentComments.size() > 0);
		}

		private boolean hasTransfers(TimecardTableRow row) {
			return (hasPunchTransfer(row) || hasPaycodeTransfer(row));
		}

		/**
		 * A punch transfer counts once its transferString is non-null, even if it is empty,
		 * whereas a paycode transfer also needs a length above zero; the row's own hasTransfer
		 * flag also counts.
		 */
		private boolean hasPunchTransfer(TimecardTableRow row) {
			return ((row.outPunch != null) && (row.outPunch.transfer != null) && (row.outPunch.transfer.transferString != null))
						|| ((row.inPunch != null) && (row.inPunch.transfer != null) && (row.inPunch.transfer.transferString != null)) 
						|| row.hasTransfer;
		}

		private boolean hasPaycodeTransfer(TimecardTableRow row) {
			return (row.paycodeEdit != null) && (row.paycodeEdit.transfer != null) 
					&& (row.paycodeEdit.transfer.transferString != null) 
					&& (row.paycodeEdit.transfer.transferString.length() > 0);
		}

		/**
		 * Returns the drawable for comment plus transfer, comment only, or transfer only, or -1
		 * when the date has neither; the initial 0 is always replaced, and callers test for -1.
		 */
		public int getXferCommentResForDate(LocalDate date) {
			boolean hasComment = ((datesHavingComments != null) && (datesHavingComments.contains(date)));
			boolean hasTransfer = ((datesHavingTransfers != null) && (datesHavingTransfers.contains(date)));
			int resID = 0;
			if(hasComment & hasTransfer)
			{
				resID = R.drawable.table_center_transfer_comment;
			}
			else if(hasComment)
			{
				resID = R.drawable.table_center_comment;
			}
			else if(hasTransfer)
			{
				resID = R.drawable.table_center_transfer;
			}
			else
			{
				resID = -1;
			}
			return resID;
		}
		
		/**
		 * True only when every row has manager approval, so an empty row list counts as approved;
		 * isEmpApproved follows the same rule for employee approval.
		 */
		public boolean isMgrApproved()
		{
			for(TimecardTableRow item	:	items)
			{
				if(!item.mgrApproved)
				{
					return false;
				}
			}
			return true;
			
		}
		
		public boolean isEmpApproved()
		{
			for(TimecardTableRow item	:	items)
			{
				if(!item.empApproved)
				{
					return false;
				}
			}
			return true;
		}

		public boolean isTimecardEditable() {
			return isTimecardEditable;
		}
		
		/**
		 * Recomputes the flag from the stored rows and activity; the timecard passed in is used
		 * for this check but is not stored.
		 */
		public void setTimecardEditable(Timecard timecard, AccessPermissions facps) {
			this.isTimecardEditable = TimecardUtils.isTimecardEditable(items, timecard, facps, currentActivity);
		}
	}

	/**
	 * These three colours are cached from the first view that is built and reused for every later
	 * date cell.
	 */
	private TimecardHelper timecardHelper;
	private boolean timecardExtendedActionsCapable;
	private ColorStateList defTextColor;
	private ColorStateList errorTextColor;
	private ColorStateList excusedAbsenceColor;
	private boolean rowsSelectable = false;

	/**
	 * Creates the adapter as an inner instance of the given TableListView and sets that view's
	 * divider; the adapter's items are the same list object as the helper's, so both see the same
	 * rows.
	 */
	public TCReadOnlyAdapter(TableListView tableListView,
			TimecardHelper timecardHelper) {
		tableListView.super();
		tableListView.setDividerResID(R.drawable.android_list_divider_managetc_summary);
		this.timecardHelper = timecardHelper;
		AppLog.info("KronosMobile", "ManageTimecardsActivity: main list has "
				+ timecardHelper.items.size() + " items.");
		items = timecardHelper.items;
		itemDividersShown = null;
	}

	/**
	 * Every row is enabled or disabled together, based on the single rowsSelectable flag.
	 */
	@Override
	public boolean isEnabled(int position) {
		return rowsSelectable;
	}

	public void setRowsSelectable(boolean rowsSelectable) {
		this.rowsSelectable = rowsSelectable;
	}

	public void setAreTimecardExtendedActionsAvailable(boolean available) {
		this.timecardExtendedActionsCapable = available;
	}

	/**
	 * The first row never gets a divider and the last row always does; any other row gets one only
	 * when the next row falls on a different date, so all rows of one day stay grouped.
	 */
	@Override
	protected boolean showDivider(int position, TimecardTableRow item) {
		if (position == 0)
			return false;
		if (getItemCount() - 1 == position)
			return true;

		TimecardTableRow nextRow = getItem(position + 1);
		return (!nextRow.rowDate.equals(item.rowDate));
	}
	
	/**
	 * Picks the header border drawable by the helper's editability flag, then lets the base class
	 * fill the rest of the header.
	 */
	@Override
	protected void fillHeader(View headerView, boolean stale) {
		
		Drawable headerBackground;
		
		if(!timecardHelper.isTimecardEditable())
		{
			headerBackground = getContext().getResources().getDrawable(R.drawable.btm_border_noneditable_tcheader, null);
		}
		else
		{
			headerBackground = getContext().getResources().getDrawable(R.drawable.btm_border_editable_tcheader, null);
		}
		if (headerView != null) {
			headerView.setBackground(headerBackground);
		}
		super.fillHeader(headerView, stale);
	}
	

	/**
	 * A stale view gets a new holder stored in its tag; a reused view takes its holder back from
	 * the tag, so every field below must be reset on each call, not just when the view is created.
	 */
	@Override
	protected void fillView(int position, View rowView, boolean stale,
			final TimecardTableRow item) {
		FieldsHolder holder;
		if (stale) {
			holder = initializeFields(rowView);
			rowView.setTag(holder);

			// cache the default, exception and excused-absence date colors once
			if (defTextColor == null) {
				defTextColor = holder.timecardRowDate.getTextColors();

				errorTextColor = holder.timecardRowDate.getResources()
						.getColorStateList(
								R.color.timecard_exception_text_color);
				excusedAbsenceColor = holder.timecardRowDate.getResources()
						.getColorStateList(R.color.timecard_excused_absence);

			}

		} else {
			holder = (FieldsHolder) rowView.getTag();
		}

		fillDateColumn(holder, item, position);

		// Called before fillInPunchView so that a non-zero paycode colour can replace the punch
		// colour in the in column.
		int colorFromPaycodeField = fillPaycodeAmountViews(item, holder);

		fillInPunchView(item, holder, colorFromPaycodeField);
		fillOutPunchView(item, holder);

		if (TimecardUtils.isPartialApproveSupported()) {
			applyBagroundColor(rowView, item);
		}
	}

	/**
	 * Tints the TableRow01 view by the timecard's sign-off state and this row's manager and
	 * employee approvals; rows without that view are left alone.
	 */
	private void applyBagroundColor(View rowView, final TimecardTableRow item) {
		View backgroundView = (View) rowView.findViewById(R.id.TableRow01);
		if (backgroundView != null) {
			Boolean isSignedOff = timecardHelper.timecard.isSignedOff;
			int backgroundColor = TimecardUtils.getItemBackgroundColor(
					getContext(), isSignedOff, item.mgrApproved,
					item.empApproved);

			backgroundView.setBackgroundColor(backgroundColor);
		}
	}

	public TimecardHelper getTimecardHelper() {
		return timecardHelper;
	}

	/**
	 * Looks up each cell once and makes both punch widgets disabled and read-only, so they only
	 * display times.
	 */
	private FieldsHolder initializeFields(View rowView) {
		FieldsHolder holder = new FieldsHolder();

		holder.timecardRowWeekHeader = ((TextView) rowView.findViewById(R.id.weekHeaderTextView));
		holder.timecardRowDate = ((TextView) rowView
				.findViewById(R.id.timecard_row_date));
		holder.timecardRowPaycode = ((TextView) rowView
				.findViewById(R.id.timecard_row_paycode));
		holder.timecardRowAmount = ((TextView) rowView
				.findViewById(R.id.timecard_row_amount));

		holder.timecardRowInPunch = ((EditTime) rowView
				.findViewById(R.id.timecard_row_in_punch));
		holder.timecardRowOutPunch = ((EditTime) rowView
				.findViewById(R.id.timecard_row_out_punch));

		holder.transferCommentIndicator = ((ImageView) rowView
				.findViewById(R.id.transferCommentIndicator));
		holder.timecardRowInPunch.setEnabled(false);
		holder.timecardRowOutPunch.setEnabled(false);
		holder.timecardRowInPunch.setReadOnly(true);
		holder.timecardRowOutPunch.setReadOnly(true);

		return holder;
	}

	/**
	 * Returns 0 when the row has no paycode name; INVISIBLE keeps the cells' space so the columns
	 * stay aligned across rows.
	 */
	private int fillPaycodeAmountViews(TimecardTableRow item, FieldsHolder holder) {
		int pceTextColor = 0;

		if (isPaycodeDataAvailable(item)) {
			holder.timecardRowPaycode.setVisibility(View.VISIBLE);
			holder.timecardRowAmount.setVisibility(View.VISIBLE);

			holder.timecardRowPaycode.setText(item.payCodeEditName);

			holder.timecardRowAmount.setText(getAmountData(item));

			pceTextColor = setPCETextColor(item, holder);
		} else {
			holder.timecardRowPaycode.setVisibility(View.INVISIBLE);
			holder.timecardRowAmount.setVisibility(View.INVISIBLE);
		}

		return pceTextColor;
	}

	/**
	 * Applies the paycode colour to the in-punch view as well, since a paycode edit shares that
	 * column.
	 */
	private int setPCETextColor(TimecardTableRow item, FieldsHolder holder) {
		final int pceColor = TimecardUtils.getPceColor(item.paycodeEdit,
				item.pceHasException);
		int pceTextColor = getContext().getResources().getColor(pceColor);
		holder.timecardRowPaycode.setTextColor(pceTextColor);
		holder.timecardRowAmount.setTextColor(pceTextColor);
		holder.timecardRowInPunch.setTextColor(pceTextColor);
		return pceTextColor;
	}

	/**
	 * Only MONEY paycodes are formatted with the helper's currency preference; other amounts are
	 * shown as stored.
	 */
	private String getAmountData(TimecardTableRow item) {
		String amount = item.payCodeEditAmount;
		if (isAmountTypeMoney(item)) {
			amount = TimecardUtils.formatCurrencyFromWFC(amount,
					timecardHelper.currencyPref);
		}

		return amount;
	}

	/**
	 * Rows of one day are grouped. The first row shows the date, the second shows the transfer or
	 * comment icon, and a day with a single row shows both and gets extra margins. For example,
	 * with one day at positions 4, 5 and 6, position 4 shows the date, position 5 shows the icon
	 * because position 3 is another day, and position 6 shows neither.
	 */
	private void fillDateColumn(FieldsHolder holder, TimecardTableRow item,
			int position) {
		
		boolean previousRowisSameDay = false;
		boolean nextRowIsSameDay = false;
		// Must run first: it sets the icon and hides it, so a reused view does not keep an icon
		// from an earlier row.
		int xferCommentResID = setXferCommentIndicator(holder, item);
		// The neighbour lookups may be null at the list edges, and every use below checks for
		// null.
		TimecardTableRow previousItem = getItem(position - 1);
		TimecardTableRow firstPreviousItem = getItem(position - 2);
		TimecardTableRow nextItem = getItem(position + 1);

		if ((previousItem != null) && (previousItem.rowDate.equals(item.rowDate))) {
			previousRowisSameDay = true;
		}
		if ((nextItem != null) && (nextItem.rowDate.equals(item.rowDate))) {
			nextRowIsSameDay = true;
		}
		
		if(!previousRowisSameDay)
		{
			showRowDate(holder, item);
			if(TimecardUtils.isPartialApproveSupported() && canShowWeekSubHeader()) {
				fillWeekHeader(holder, item, position, timecardHelper.flankingRowsAvailable);
			}
		}
		else
		{
			holder.timecardRowDate.setVisibility(View.GONE);
			// Shows the icon only on the second row of a day, that is, when the row two back is
			// missing or on another date.
			if((xferCommentResID != -1) && ((firstPreviousItem == null) || ((firstPreviousItem != null) && !firstPreviousItem.rowDate.equals(item.rowDate))))
			{
				holder.transferCommentIndicator.setVisibility(View.VISIBLE);
			}
			holder.timecardRowWeekHeader.setVisibility(View.GONE);
		}
		if(!previousRowisSameDay && !nextRowIsSameDay)
		{
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.timecardRowDate.getLayoutParams();
			layoutParams.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.tc_xfericonBottomPadding);
			layoutParams.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.tc_xfericonTopPadding);
			holder.timecardRowDate.setLayoutParams(layoutParams);
			if(xferCommentResID != -1)
			{
				holder.transferCommentIndicator.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Week headers are allowed when the module lacks target-module capabilities; otherwise they
	 * are allowed only for the current or past pay timeframe, which is read through the helper's
	 * activity cast to KMActivity.
	 */
	private boolean canShowWeekSubHeader() {
		//if module doesn't have the TARGETMODULE capabilities or we are on CURRENTPAY/PASTPAY, show weekHeaders
		if (!ModuleContextParameters.hasContextTargetModuleCapabilities()) {
			return true;
		} else {
			TimeFrame.RestID timeframeId = ModuleContextControl.getTimeFrame((KMActivity)timecardHelper.currentActivity);
			return (TimeFrame.RestID.CURRENTPAY.equals(timeframeId) || TimeFrame.RestID.PASTPAY.equals(timeframeId));
		}
	}

	/**
	 * With flanking rows, position 1 is treated as the start flanking row; without them, no
	 * position is.
	 */
	private boolean isStartFlankingRow(int position) {
		if(timecardHelper.flankingRowsAvailable && position == 1)
		{
			return true;
		} 
		else
		{
			return false;
		}
	}
	
	/**
	 * Uses getCount rather than getItemCount to find the last position.
	 */
	private boolean isEndFlankingRow(int position) {
		if(timecardHelper.flankingRowsAvailable && position == (getCount() - 1))
		{
			return true;
		} 
		else
		{
			return false;
		}
	}
	
	/**
	 * Draws a header when this row is the end flanking row, or when it is not the start flanking
	 * row and TimecardUtils says its date opens a week in the pay period. The comparison row is
	 * index 2 when flanking rows exist and index 1 otherwise. The header's background combines the
	 * sign-off state with whether all manager and employee rows from this date through the end of
	 * the week or period are approved.
	 */
	private void fillWeekHeader(FieldsHolder holder, TimecardTableRow item,
			int position, boolean flankingRowsAvailable) {
		boolean lastFlankingRow = isEndFlankingRow(position);
		boolean showWeekHeader = false;
		int nextRowIndex = flankingRowsAvailable ? 2 : 1;
		TimecardTableRow nextTableViewRow = getItem(nextRowIndex);
		showWeekHeader = TimecardUtils.isFirstDayOfWeekInPayPeriod(item.rowDate, nextTableViewRow.rowDate);


		if (getCount() >= 1
				&& (lastFlankingRow || (!isStartFlankingRow(position) && showWeekHeader))) {
			SpannableStringBuilder weekHeaderStringBuilder = TimecardUtils.getPayPeriodText(getContext(), item.rowDate, position, timecardHelper.getItems(),
					flankingRowsAvailable, lastFlankingRow);
			if (weekHeaderStringBuilder != null) {
				LocalDate endDate = TimecardUtils.getEndOfWeekOrPeriod(
						 item.rowDate, timecardHelper.areFlankingRowsAvailable(), timecardHelper.getItems(), timecardHelper.isLastFlankingRow(item.rowDate));
				Boolean isManagerApprovedForPayPeriod = TimecardUtils.areRowsForPeriodApproved(
						TimecardRole.MGR, item.rowDate, true, 
						endDate, timecardHelper.getItems());
				Boolean isEmployeeApprovedForPayPeriod  = TimecardUtils.areRowsForPeriodApproved(
						TimecardRole.EMP, item.rowDate, true, 
						endDate, timecardHelper.getItems());
				int backgroundColor = TimecardUtils.getItemBackgroundColor(getContext(),
						timecardHelper.timecard.isSignedOff, isManagerApprovedForPayPeriod, isEmployeeApprovedForPayPeriod);
				
				int weekHeaderTextColor = this.getContext().getResources().getColor(R.color.timecard_week_header_text_color);
				holder.timecardRowWeekHeader.setTextColor(weekHeaderTextColor);
				holder.timecardRowWeekHeader.setBackgroundColor(backgroundColor);
				holder.timecardRowWeekHeader.setText(weekHeaderStringBuilder);
				holder.timecardRowWeekHeader.setVisibility(View.VISIBLE);
			} else {
				holder.timecardRowWeekHeader.setVisibility(View.GONE);
			}
		} else {
			holder.timecardRowWeekHeader.setVisibility(View.GONE);
		}
	}

	/**
	 * An exception row uses the excused-absence colour if it is an excused absence and the error
	 * colour if not; any other row uses the default colour. The icon is hidden here because the
	 * date row never shows it.
	 */
	private void showRowDate(FieldsHolder holder, TimecardTableRow item) {
		holder.timecardRowDate.setVisibility(View.VISIBLE);
		holder.timecardRowDate.setText(Formatting.toClientShortNumericDateString(
				item.rowDate, false));
		
		final ColorStateList dateColor = item.hasException ? (item.hasExcusedAbsence ? excusedAbsenceColor : errorTextColor)
				: defTextColor;
		
		holder.timecardRowDate.setTextColor(dateColor);
		holder.transferCommentIndicator.setVisibility(View.GONE);
	}

	private int setXferCommentIndicator(FieldsHolder holder, TimecardTableRow item) {
		int result = timecardHelper.getXferCommentResForDate(item.rowDate);
		if (result != -1) {
			holder.transferCommentIndicator.setImageResource(result);
		}
		
		holder.transferCommentIndicator.setVisibility(View.GONE);
		return result;
	}

	/**
	 * The out time is shown when it is set or when the out punch has an exception; the exception
	 * raises the error level to 1. The punch-type colour is applied only when a punch object
	 * exists.
	 */
	private void fillOutPunchView(TimecardTableRow item,
			FieldsHolder holder) {

		if (showOutPunch(item)) {
			holder.timecardRowOutPunch.setTime(item.outTime);
			holder.timecardRowOutPunch.setErrorLevel(item.outHasException ? 1 : 0);
			if (item.outPunch != null) {
				final int punchTypeColor = TimecardUtils.getPunchColor(
						item.outPunch, item.outHasException);
				holder.timecardRowOutPunch.setTextColor(getContext().getResources()
						.getColor(punchTypeColor));
			}

			holder.timecardRowOutPunch.setVisibility(View.VISIBLE);
		} else {
			holder.timecardRowOutPunch.setVisibility(View.INVISIBLE);
		}
	}

	private boolean showOutPunch(TimecardTableRow item) {
		return ((item.outTime != null) || (item.outHasException));
	}

	/**
	 * Mirrors fillOutPunchView, except that a non-zero paycode colour is applied last, so it
	 * overrides the punch-type colour.
	 */
	private void fillInPunchView(TimecardTableRow item,
			FieldsHolder holder, int pceTextColor) {

		if (showInPunch(item)) {
			holder.timecardRowInPunch.setTime(item.inTime);
			holder.timecardRowInPunch.setErrorLevel(item.inHasException ? 1 : 0);
			if (item.inPunch != null) {
				final int punchTypeColor = TimecardUtils.getPunchColor(
						item.inPunch,
						item.inHasException);
				holder.timecardRowInPunch.setTextColor(getContext().getResources()
						.getColor(punchTypeColor));
			}
			holder.timecardRowInPunch.setVisibility(View.VISIBLE);

			if (pceTextColor != 0) {
				holder.timecardRowInPunch.setTextColor(pceTextColor);
			}
		} else {
			holder.timecardRowInPunch.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * True only for a paycode edit whose paycode type is MONEY; a missing edit or paycode counts
	 * as not money.
	 */
	private boolean isAmountTypeMoney(TimecardTableRow item) {
		return ((item.paycodeEdit != null)
				&& (item.paycodeEdit.paycode != null) && (item.paycodeEdit.paycode.type
				.equals(Paycode.PaycodeValueType.MONEY)));
	}

	private boolean isPaycodeDataAvailable(TimecardTableRow item) {
		return item.payCodeEditName != null;
	}

	private boolean showInPunch(TimecardTableRow item) {
		return ((item.inTime != null) || (item.inHasException));
	}

	/**
	 * View holder kept in each row view's tag so the cell lookups happen once for each view rather
	 * than once for each bind.
	 */
	private static class FieldsHolder {
		TextView timecardRowDate;
		TextView timecardRowPaycode;
		TextView timecardRowAmount;
		EditTime timecardRowInPunch;
		EditTime timecardRowOutPunch;
		ImageView transferCommentIndicator;
		TextView timecardRowWeekHeader;
	}

}
