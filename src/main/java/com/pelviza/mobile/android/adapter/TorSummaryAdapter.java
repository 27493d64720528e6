/*
 * Shows the time-off requests of one DateSpan as checkable rows. Ticking a box sets that request's
 * flagged field and runs the change listener; countSelected and getSelectedItems read the same
 * flags back. setBusyState and updateRequest find requests by employeeId plus requestId and change
 * the shared DateSpan list in place. Both then call summary.touch and notifyDataSetChanged. Locked
 * requests are shown as disabled rows.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateSpan;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.PayAmount;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TorSummaryAdapter extends BaseAdapter {

	public TorSummaryAdapter(Context context, DateSpan summary, String selectedItemId) {
		this.context = context;
		this.summary = summary;
		this.selectedId = selectedItemId;
	}

	private final Context context;
	private final DateSpan summary;

	@Override
	public TimeOffRequest2 getItem(int position) {

		// Null when there is no summary or the position is past the end.
		return summary != null && position < summary.requests.size() ? summary.requests.get(position) : null;

	}

	/**
	 * Unlike getItem and getCount, this method and the ones after it require a non-null summary.
	 */
	public int countSelected() {
		int nSelected = 0;
		for (TimeOffRequest2 item : summary.requests) {
			if (item.flagged) {
				nSelected++;
			}
		}
		return nSelected;
	}

	public List<TimeOffRequest2> getSelectedItems() {
		List<TimeOffRequest2> items = new ArrayList<TimeOffRequest2>();
		for (TimeOffRequest2 item : summary.requests) {
			if (item.flagged) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Marking a request busy also clears its flag, so locked requests drop out of the selection.
	 * Clearing busy does not restore the flag.
	 */
	public void setBusyState(Collection<TimeOffRequest2> items, boolean busy) {
		for (TimeOffRequest2 item : items) {
			for (TimeOffRequest2 current : summary.requests) {
				if (item.employeeId.equals(current.employeeId) && item.requestId.equals(current.requestId)) {
					current.locked = busy;
					if (busy) {
						current.flagged = false;
					}
				}
			}
		}
		summary.touch();
		notifyDataSetChanged();
	}

	private Runnable changeListener;

	/**
	 * The new listener runs at once, so the caller can sync with the current selection.
	 */
	public void setChangeListener(Runnable listener) {
		changeListener = listener;
		if (listener != null) {
			listener.run();
		}
	}

	/**
	 * A request that is not in the list is ignored. A refused request is removed. An approved or
	 * globally checked request replaces the old entry with all flags cleared. An error keeps the
	 * old entry, clears its flags and copies the message. Any other state changes nothing but
	 * still touches and notifies.
	 */
	public void updateRequest(TimeOffRequest2 newItem) {
		TimeOffRequest2 current = null;
		int index = -1;
		List<TimeOffRequest2> items = summary.requests;
		for (int i = 0, sz = items.size(); i < sz; i++) {
			TimeOffRequest2 item = items.get(i);
			if (newItem.employeeId.equals(item.employeeId) && newItem.requestId.equals(item.requestId)) {
				index = i;
				current = item;
				break;
			}
		}
		if (current == null) {
			return;
		}
		if (newItem.isRefused()) {
			items.remove(index);
		} else if (newItem.isApproved() || newItem.isGlobalPendingChecked()) {
			newItem.flagged = newItem.locked = newItem.approved = newItem.refused = false;
			items.set(index, newItem);
		} else if (newItem.errorMessage != null) { // failed for some reason
			current.flagged = current.locked = current.approved = current.refused = false;
			current.errorMessage = newItem.errorMessage;
		}
		summary.touch();
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returns false because isEnabled varies row by row with the locked flag.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {

		TimeOffRequest2 item = getItem(position);
		return item == null ? false : !item.locked;
	}

	@Override
	public int getCount() {
		return summary != null ? summary.requests.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Derived from the hash of requestId.
		return summary != null ? summary.requests.get(position).requestId.hashCode() : 0;
	}

	private CheckChangeListener checkListener = new CheckChangeListener();

	private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag is null while getView rebinds the box, so that programmatic change is
			// skipped.
			TimeOffRequest2 item = (TimeOffRequest2) buttonView.getTag();
			if (item == null) {
				return;
			}
			item.flagged = isChecked;
			if (changeListener != null) {
				changeListener.run();
			}
		}
	}

	private String selectedId;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = null;
		View view = convertView;
		// A new row is inflated and its holder built once. Recycled rows reuse the holder stored
		// in the tag.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.tor_summary_list_item, null);
			holder = new RowHolder();
			holder.employeeName = (TextView) view.findViewById(R.id.employee_fullname);
			holder.takingName = (TextView) view.findViewById(R.id.tor_taking_name);
			holder.range = (TextView) view.findViewById(R.id.tor_range);
			holder.amount = (TextView) view.findViewById(R.id.tor_amount);
			holder.errorMessage = (TextView) view.findViewById(R.id.error_message);

			holder.selectBox = (CheckBox) view.findViewById(R.id.list_item_selected);
			holder.busyIndicator = view.findViewById(R.id.busy_indicator);
			holder.statusLabel = (TextView) view.findViewById(R.id.tor_status_label);
			holder.selectBox.setOnCheckedChangeListener(checkListener);
			view.setTag(holder);
		} else {
			holder = (RowHolder) view.getTag();
		}

		TimeOffRequest2 item = getItem(position);
		// Handled requests hide the checkbox. INVISIBLE still keeps its space, so the row layout
		// does not shift.
		boolean handled = item.isApproved() || item.isGlobalPendingChecked();
		boolean enabled = isEnabled(position);
		view.setEnabled(enabled);
		holder.selectBox.setEnabled(enabled);
		holder.selectBox.setVisibility(handled ? View.INVISIBLE : View.VISIBLE);
		// Clearing the tag before setChecked stops the listener from writing this row's state into
		// the request the view showed before.
		holder.selectBox.setTag(null);
		holder.selectBox.setChecked(item.flagged);
		holder.selectBox.setTag(item);

		holder.employeeName.setText(item.employeeName);
		holder.takingName.setText(item.subTypeName);

		String range = DateTimeFormatHelper.formatDateOrRange(context, item.startDate, item.endDate);
		holder.range.setText(range);

		// Hour amounts follow the user's time format setting. Other amounts are shown in decimal
		// hours.
		TimeDisplayMode format = TimeDisplayMode.HOURS_DECIMAL;
		if (item.amount instanceof PayAmount.HourAmount) {
			format = AppPreferences.getTimeFormat(context);
		}
		String amount = DateTimeFormatHelper.formatQuantityPlain(context, item.amount, true, format);
		holder.amount.setText(context.getString(R.string.between_brackets, amount));

		// The state code indexes request_state_names. A missing state uses index 0.
		int state = item.currentState != null ? item.currentState.code : 0;
		String stateLabel = context.getResources().getStringArray(R.array.request_state_names)[state];
		holder.statusLabel.setText(stateLabel);
		holder.busyIndicator.setVisibility(item.locked ? View.VISIBLE : View.GONE);
		if (item.errorMessage != null && item.errorMessage.length() > 0) {
			holder.errorMessage.setText(item.errorMessage);
			holder.errorMessage.setVisibility(View.VISIBLE);
		} else {
			holder.errorMessage.setVisibility(View.GONE);
		}

		AppLog.info("SampleApp", selectedId + "..." + item.requestId);
		// The row whose requestId matches the id given at construction gets the selected
		// background.
		if (item.requestId.equals(selectedId)) {
			view.setBackground(context.getResources().getDrawable(R.drawable.selected_list_item_bg, null));
		} else {
			view.setBackgroundResource(R.drawable.transparent_bg);
		}

		// Sets the background drawable's level to 1 for handled requests and 0 otherwise.
		view.getBackground().setLevel(handled ? 1 : 0);

		return view;
	}

	public static class RowHolder {
		TextView employeeName;
		TextView takingName;
		TextView range;
		TextView amount;
		TextView errorMessage;
		View busyIndicator;
		CheckBox selectBox;
		TextView statusLabel;
	}
}
