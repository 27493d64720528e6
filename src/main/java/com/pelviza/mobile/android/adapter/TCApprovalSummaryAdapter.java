/*
 * Turns a TCApprovalList into list rows: the list is sorted, then filterItems copies the approvals
 * that pass the selected filter mode into itemList, and getView binds each Item to a recycled row.
 * Selection, pending and approval state live on the shared TCApproval objects, so counts,
 * collections and the checkbox listener all read and write those objects through itemList. Methods
 * that change approvals call notifyDataSetChanged so the list redraws, and refilter when approval
 * state changes. The capability read at construction decides which filter modes match anything and
 * whether partial approval changes the row's state icon.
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
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.PayCodeTotal;
import com.pelviza.mobile.android.bean.TCApproval;
import com.pelviza.mobile.android.bean.TCApprovalList;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.timecard.DurationDisplay;
import com.pelviza.mobile.android.timecard.ManageTimecardsFilterMode;
import com.pelviza.mobile.android.timecard.ManageTimecardsScreenMode;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An adapter that provides the data for some timecard approvals.
 */
public class TCApprovalSummaryAdapter extends BaseAdapter {
	/**
	 * Replaced by setApprovalList; filterItems reads its tcApprovals, and sort and the mark
	 * methods update it in place.
	 */
	public TCApprovalList tcApprovalsList;
	/**
	 * Holds only the approvals that pass getFilter, in the list's current sort order; filterItems
	 * rebuilds it, so positions change after every refilter.
	 */
	private List<Item> itemList;
	private final int errorColor;
	private final Context context;

	/**
	 * True only in EDIT mode; getView reads it, so a change shows only when rows are bound again.
	 */
	private boolean checkable;
	/**
	 * One listener serves every row's checkbox; it finds its approval through the Item stored in
	 * the checkbox tag.
	 */
	private SelectionListener selectionListener = new SelectionListener();
	private Runnable onSelectionChangedListener;
	private ManageTimecardsFilterMode selectedFilterMode = ManageTimecardsFilterMode.NOT_APPROVED;
	/**
	 * Read once here, so a capability change takes effect only in a new adapter.
	 */
	private final boolean isPartialApproveSupported;

	/**
	 * Data required to render an individual element shown by this adapter.
	 */
	public static class Item {
		/**
		 * Rewritten by getView on each bind; filterItems creates fresh Items, so it is unset until
		 * the row is shown.
		 */
		public int currentPosition;
		public TCApproval tcApproval;
	}

	/**
	 * View holder kept in the row tag so a recycled row skips the findViewById lookups and reuses
	 * the drawables loaded for it.
	 */
	private static class FieldsHolder {
		TextView employeeNameField;
		ColorStateList employeeNameFieldColor;
		ImageView timecardApprovalStateIcon;
		ImageView exceptionCountWarning;
		TextView totalField;
		TextView otIndicatorField;
		TextView errorMessage;

		View busyIndicator;
		CheckBox selection;
		Drawable drawable_tc_state, otIndicator_state;
	}

	/**
	 * Creates an adapter with the given information.
	 */
	public TCApprovalSummaryAdapter(Context context, TCApprovalList approveList,
			TCApproval.SortOrder initialSortOrder, ManageTimecardsScreenMode screenMode,
			ManageTimecardsFilterMode selectedFilter) {
		this.context = context;
		this.errorColor = context.getResources().getColor(R.color.error_msg_text_color);
		this.isPartialApproveSupported = (KronosMobilePreferences
				.getBooleanCapability("TimecardService.Partial.Approval", false));
		setApprovalList(approveList, initialSortOrder, screenMode, selectedFilter);
	}

	/**
	 * Sets the TCApproval list
	 */
	public void setApprovalList(TCApprovalList approveList, TCApproval.SortOrder initialSortOrder,
			ManageTimecardsScreenMode screenMode, ManageTimecardsFilterMode selectedFilter) {
		this.tcApprovalsList = approveList;
		this.itemList = new ArrayList<TCApprovalSummaryAdapter.Item>();
		this.checkable = screenMode == ManageTimecardsScreenMode.EDIT;
		this.selectedFilterMode = selectedFilter;

		// Sorting before filterItems matters because itemList keeps the order in which it walks
		// tcApprovals.
		tcApprovalsList.sort(initialSortOrder);
		filterItems();
	}

	/**
	 * Sets the Mode of the screen
	 */
	public void setScreenMode(ManageTimecardsScreenMode mode) {
		// Only sets the flag; the caller must trigger a redraw, and any mode other than VIEW or
		// EDIT leaves checkable unchanged.
		switch (mode) {
		case VIEW:
			checkable = false;
			break;
		case EDIT:
			checkable = true;
			break;
		}
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	/**
	 * Returns the total count of employees with exceptions.
	 * 
	 * @return the count
	 */
	public int getExceptionCount() {
		int exceptionTotal = 0;
		if (itemList != null) {
			for (int i = 0; i < itemList.size(); i++) {
				// Counts only rows that passed the current filter, not the whole approval list.
				if (itemList.get(i).tcApproval.hasExceptions == true) {
					exceptionTotal++;
				}
			}
		}
		return exceptionTotal;
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(final int currentPosition, View row, ViewGroup parent) {
		final Item rowItem = itemList.get(currentPosition);
		final FieldsHolder holder;

		if (row == null) {
			holder = new FieldsHolder();
			row = LayoutInflater.from(context).inflate(R.layout.tcapproval_summary_list_item, null);
			holder.employeeNameField = (TextView) row.findViewById(R.id.employee_fullname);
			holder.timecardApprovalStateIcon = (ImageView) row
					.findViewById(R.id.timecardApprovalState);
			holder.totalField = (TextView) row.findViewById(R.id.total);
			holder.exceptionCountWarning = (ImageView) row.findViewById(R.id.exception_count_warning);
			holder.otIndicatorField = (TextView) row.findViewById(R.id.overtime_indicator);
			holder.errorMessage = (TextView) row.findViewById(R.id.error_message);
			holder.selection = (CheckBox) row.findViewById(R.id.list_item_selected);
			holder.busyIndicator = row.findViewById(R.id.busy_indicator);

			if (checkable) {
				holder.selection.setOnCheckedChangeListener(selectionListener);
			} else {
				holder.selection.setVisibility(View.GONE);
			}

			holder.employeeNameFieldColor = holder.employeeNameField.getTextColors();
			holder.drawable_tc_state = context.getResources().getDrawable(
					R.drawable.android_manage_tc_approve_state, null);
			holder.otIndicator_state = context.getResources().getDrawable(
					R.drawable.android_ot_indicator_state, null);

			row.setTag(holder);
		} else {
			holder = (FieldsHolder) row.getTag();
			// A recycled row may have been built under the other mode, so the listener or hidden
			// state is applied again; a hidden checkbox is made visible again below when
			// checkable.
			if (checkable) {
				holder.selection.setOnCheckedChangeListener(selectionListener);
			} else {
				holder.selection.setVisibility(View.GONE);

			}
		}

		row.setEnabled(true);

		// Rows whose approval is pending are disabled, matching isEnabled.
		row.setEnabled(isEnabled(currentPosition));

		final TCApproval tcApproval = rowItem.tcApproval;
		// TimeCardStatus.NOT_APPROVED to be displayed as a default
		// approval state so it is applied here all the time
		TimecardUtils.TimeCardStatus tcApprovalState = TimecardUtils.TimeCardStatus.NOT_APPROVED;
		// Set timecard state from the empApproved and empPartiallyApproved
		// fields.

		if (tcApproval.empApproved) {
			// Starts from NOT_APPROVED so a recycled row never keeps the previous row's state.
			tcApprovalState = TimecardUtils.TimeCardStatus.APPROVED;
		}
		if (isPartialApproveSupported) {
			if (tcApproval.empPartiallyApproved) {
				// Partial approval wins over full approval: with the capability on, empApproved
				// and empPartiallyApproved both true give PARTIALLY_APPROVED; with it off, the
				// same approval shows APPROVED.
				tcApprovalState = TimecardUtils.TimeCardStatus.PARTIALLY_APPROVED;
			}
		}
		holder.drawable_tc_state.setLevel(tcApprovalState.getStatus());
		holder.drawable_tc_state.setBounds(0, 0,
				holder.drawable_tc_state.getMinimumWidth(), holder.drawable_tc_state.getIntrinsicHeight());
		// Level 1 shows the overtime indicator, level 2 hides it
		holder.otIndicator_state.setLevel(tcApproval.hasOvertime() ? 1 : 2);
		// setCompoundDrawables draws the drawable at its current bounds, so the bounds are set
		// from its own size first.
		holder.otIndicator_state.setBounds(0, 0, holder.otIndicator_state.getMinimumWidth(),
				holder.otIndicator_state.getIntrinsicHeight());

		holder.timecardApprovalStateIcon.getDrawable().setLevel(tcApprovalState.getStatus());
		holder.otIndicatorField.setCompoundDrawables(null, null, holder.otIndicator_state, null);
		// A new drawable is loaded on every bind, chosen by whether the approval has exceptions.
		holder.exceptionCountWarning.setImageDrawable(
				context.getResources()
						.getDrawable(
								tcApproval.hasExceptions ? R.drawable.tc_exception_icon
										: R.drawable.tc_triangle_placeholder, null));
		holder.employeeNameField.setText(tcApproval.fullName);
		DurationDisplay display = DurationDisplay.HOURS_DECIMAL;
		// Only hour totals follow the user's hours format preference; any other total is formatted
		// as decimal hours.
		if (tcApproval.regularOrCumulativeTotals instanceof PayCodeTotal.Hours) {
			display = KronosMobilePreferences.getHoursFormatPreference(context);
		}
		String totalStr = Formatting.asClientString(context,
				tcApproval.regularOrCumulativeTotals, display);
		// A null result or the literal text "null" from the formatter leaves the total blank.
		holder.totalField.setText(totalStr == null || totalStr.equalsIgnoreCase("null") ? "" : totalStr);
		// Default color styling if there are no exceptions or OT
		// else styling in error color
		if (tcApproval.hasExceptions || tcApproval.hasOvertime()) {
			holder.employeeNameField.setTextColor(errorColor);
		} else {
			// Restores the colour captured when the row was created, since a recycled row may
			// still show the error colour.
			holder.employeeNameField.setTextColor(holder.employeeNameFieldColor);
		}

		rowItem.currentPosition = currentPosition;
		if (checkable) {
			holder.selection.setVisibility(View.VISIBLE);
			// The tag is cleared before setChecked so the listener, firing for the change, finds
			// no Item and does not copy this state onto the previous row's approval; the tag is
			// then set to the current Item.
			holder.selection.setTag(null);
			holder.selection.setChecked(tcApproval.isSelected);
			holder.selection.setTag(rowItem);
			holder.selection.setEnabled(isEnabled(currentPosition));
		}

		holder.busyIndicator.setVisibility(tcApproval.pendingApproval ? View.VISIBLE : View.GONE);

		// Text is set only when there is a message; otherwise the visibility below hides any stale
		// text left from a recycled row.
		if (tcApproval.errorMessage != null) {
			holder.errorMessage.setText(tcApproval.errorMessage);
		}

		holder.errorMessage.setVisibility(
				tcApproval.errorMessage != null ? View.VISIBLE : View.GONE);
		return row;
	}

	@Override
	public boolean isEnabled(int position) {
		// A row is clickable only while its approval has no request pending.
		return !itemList.get(position).tcApproval.pendingApproval;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returns false so the list asks isEnabled per row, since pending rows are disabled.
		return false;
	}

	/**
	 * Sorts the adapter's data using the given sort column.
	 *
	 * @param sortColumn A member of the {@link TCApproval.SortOrder} enum.
	 */
	public void sort(TCApproval.SortOrder sortColumn) {
		tcApprovalsList.sort(sortColumn);
		filterItems();
		notifyDataSetChanged();
	}

	/**
	 * Sets a callback for when the adapter's item selection changes.
	 */
	public void setOnSelectionChanged(Runnable onSelectionChanged) {
		this.onSelectionChangedListener = onSelectionChanged;
		if (onSelectionChangedListener != null) {
			// Runs the callback at once so the caller can sync with the current selection.
			onSelectionChangedListener.run();
		}
	}

	/**
	 * Clears (un-selects) the adapter items' selections.
	 */
	public void clearSelection() {
		// Neither redraws rows nor runs the selection callback; the caller must do both if needed.
		for (Item item : itemList) {
			item.tcApproval.isSelected = false;
		}
	}

	/**
	 * Returns the count of selected adapter items.
	 *
	 * @return The selection count.
	 */
	public int getSelectedCount() {
		int selectedCount = 0;
		for (Item i : itemList) {
			if (i.tcApproval.isSelected) {
				selectedCount++;
			}
		}
		return selectedCount;
	}

	public int getCleanCount() {
		int cleanCount = 0;
		for (Item i : itemList) {
			if (i.tcApproval.isClean()) {
				cleanCount++;
			}
		}
		return cleanCount;
	}

	public int getCleanOrSelectedCount() {
		int count = 0;
		for (Item i : itemList) {
			TCApproval approval = i.tcApproval;
			// An approval that is both selected and clean is counted once.
			if (approval.isSelected || approval.isClean()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns a collection of the adapter items which are selected.
	 *
	 * @return The items.
	 */
	public Collection<TCApproval> getSelectedTCApprovals() {
		Collection<TCApproval> selectedTCApprovals = new ArrayList<TCApproval>();
		for (Item i : itemList) {
			TCApproval t = i.tcApproval;
			if (t.isSelected) {
				selectedTCApprovals.add(t);
			}
		}
		return selectedTCApprovals;
	}


	public Collection<TCApproval> getCleanTCApprovals() {
		Collection<TCApproval> cleanTCApprovals = new ArrayList<TCApproval>();
		for (Item i : itemList) {
			TCApproval tcApproval = i.tcApproval;
			if (tcApproval.isClean()) {
				cleanTCApprovals.add(tcApproval);
			}
		}
		return cleanTCApprovals;
	}

	/**
	 * Marks the items matching the given approvals as having an approval pending or not.
	 */
	public void markAsPendingApproval(Collection<TCApproval> approvals, boolean isPending) {
		for (TCApproval tcApproval : approvals) {
			for (Item item : itemList) {
				TCApproval itemTcApproval = item.tcApproval;
				// Matches by personId, so every item sharing that id is updated; no refilter
				// happens here because getFilter does not read pendingApproval.
				if (tcApproval.personId.equals(itemTcApproval.personId)) {
					itemTcApproval.pendingApproval = isPending;
					if (isPending) {
						// Starting a request clears the selection, so a pending row cannot be sent
						// again.
						itemTcApproval.isSelected = false;
					}
				}
			}
		}
		tcApprovalsList.setTimeUpdated();
		notifyDataSetChanged();
	}

	/**
	 * Marks items with the personIds of the given approvals as having been approved.
	 */
	public void markAsApproved(Collection<TCApproval> approvedList) {
		for (TCApproval approved : approvedList) {
			// Refresh is off for each call so sorting time, refilter and redraw happen once after
			// the loop.
			markUserAsApproved(approved.personId, approved.errorMessage, false);
		}
		tcApprovalsList.setTimeUpdated();
		filterItems();
		notifyDataSetChanged();
	}

	/**
	 * Marks the item with the given personId as having been approved, or records the error
	 * message if one is given.
	 */
	public void markUserAsApproved(String personId, String errorMessage, boolean doRefresh) {
		for (Item item : itemList) {
			TCApproval timecard = item.tcApproval;
			if (personId.equals(timecard.personId)) {
				timecard.isSelected = false;
				timecard.pendingApproval = false;
				// A null message counts as success and sets mgrApproved, so under NOT_APPROVED the
				// row drops out on the next refilter; with a message only the error is recorded
				// and the row stays.
				if (errorMessage == null) {
					timecard.mgrApproved = true;
					timecard.errorMessage = null;
				} else {
					timecard.errorMessage = errorMessage;
				}
			}
		}

		if (doRefresh) {
			tcApprovalsList.setTimeUpdated();
			filterItems();
			notifyDataSetChanged();
		}
	}

	private boolean getFilter(TCApproval tcApproval) {

		// With partial approval on, the wider set of filter modes is handled there and this switch
		// is skipped.
		if (isPartialApproveSupported) {
			return getFilterPartialSupported(tcApproval);
		}

		switch (selectedFilterMode) {

		case NOT_APPROVED:
			// Example: mgrApproved false and isSignedOff false pass NOT_APPROVED; signing off
			// moves the row to SIGNED_OFF only.
			return !tcApproval.mgrApproved && !tcApproval.isSignedOff;
		case MGR_APPROVED:
			return tcApproval.mgrApproved && !tcApproval.isSignedOff;
		case SIGNED_OFF:
			return tcApproval.isSignedOff;
		default:
			break;
		}

		// Without partial approval, any other mode, NONE included, shows no rows.
		return false;
	}

	private boolean getFilterPartialSupported(TCApproval tcApproval) {

		switch (selectedFilterMode) {
		case NOT_APPROVED:
			return !tcApproval.mgrApproved && !tcApproval.mgrPartiallyApproved
					&& !tcApproval.isSignedOff;
		case MGR_APPROVED:
			return tcApproval.mgrApproved && !tcApproval.mgrPartiallyApproved
					&& !tcApproval.isSignedOff;

		case SIGNED_OFF:
			return tcApproval.isSignedOff;
		case NONE:
			// NONE shows every approval, signed off ones included.
			return true;
		case EMP_NOT_APPROVED:
			return !tcApproval.empApproved && !tcApproval.empPartiallyApproved
					&& !tcApproval.isSignedOff;
		case EMP_APPROVED:
			return tcApproval.empApproved && !tcApproval.empPartiallyApproved
					&& !tcApproval.isSignedOff;
		case EMP_PARTIALLY_APPROVED:
			return tcApproval.empPartiallyApproved && !tcApproval.isSignedOff;
		case MGR_PARTIALLY_APPROVED:
			return tcApproval.mgrPartiallyApproved && !tcApproval.isSignedOff;

		default:
			break;
		}

		return false;
	}

	private void filterItems() {
		// Items are created fresh, so old Item objects still held in checkbox tags no longer reach
		// itemList until rows are bound again.
		itemList.clear();

		for (TCApproval tcApprovalInfo : tcApprovalsList.tcApprovals) {
			if (getFilter(tcApprovalInfo)) {
				Item item = new Item();
				item.tcApproval = tcApprovalInfo;
				itemList.add(item);
			}
		}

	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Returns the number of types (or layouts) of rows used by this adapter.
	 *
	 * @return approvals adapters should all return one.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	private class SelectionListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			// The tag is null while getView rebinds the row, and that change is ignored.
			Item item = (Item) view.getTag();
			TCApproval ta = item == null ? null : item.tcApproval;
			if (ta == null) {
				return;
			}

			ta.isSelected = isChecked;
			// Runs after the approval's flag is written, so the callback sees the new count from
			// getSelectedCount.
			if (onSelectionChangedListener != null) {
				onSelectionChangedListener.run();
			}
		}
	}
}
