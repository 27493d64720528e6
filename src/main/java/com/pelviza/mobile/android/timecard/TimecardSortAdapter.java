/*
 * Shows each SortOrder value as a row with an icon, a label and a radio button, checking the row
 * at selectedPosition. getView reuses row views through a ViewHolder kept in the view's tag.
 * getSelectedItem maps the selected position back to its SortOrder.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.TimecardSummary.SortOrder;

public class TimecardSortAdapter extends BaseAdapter {

	private final int sortMode;
	private final Context context;
	/**
	 * Defaults to 0, so the first SortOrder value is selected until setSelectedPosition is called.
	 */
	private int selectedPosition = 0;

	private static class ViewHolder {
		TextView labelView;
		ImageView iconView;
		RadioButton radioButton;
	}

	/**
	 * An order without a case keeps resource 0.
	 */
	private int getIconResource(SortOrder order) {

		int resId = 0;

		switch (order) {
		case EXCEPTION_COUNT:
			resId = R.drawable.warning_exception;
			break;
		case NAME:
			resId = R.drawable.name;
			break;
		case OVERTIME:
			resId = R.drawable.overtimerule_violation;
			break;
		case EMP_APPROVED:
			resId = R.drawable.approved_android;
			break;
		}

		return resId;
	}

	private String getLabel(SortOrder order) {

		String label = "";

		switch (order) {
		case EXCEPTION_COUNT:
			// sortMode is passed as a format argument to this string only.
			label = context.getString(R.string.sort_by_exception, sortMode);
			break;
		case NAME:
			label = context.getString(R.string.sort_bar_by_name);
			break;
		case OVERTIME:
			label = context.getString(R.string.sort_bar_by_ot);
			break;
		case EMP_APPROVED:
			label = context.getString(R.string.sort_emp_approved);
			break;
		}

		return label;
	}

	public TimecardSortAdapter(Context context, int sortMode) {
		this.context = context;
		this.sortMode = sortMode;
	}

	public int getSortMode() {
		return sortMode;
	}

	@Override
	public int getCount() {
		return SortOrder.values().length;
	}

	@Override
	public SortOrder getItem(int position) {
		return SortOrder.values()[position];
	}

	public SortOrder getSelectedItem() {
		return getItem(selectedPosition);
	}

	/**
	 * Does not refresh the list; rows show the new selection only when getView runs for them
	 * again, such as after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convert, ViewGroup parent) {

		// position must be within 0 to getCount() - 1, since getItem indexes the values array
		// directly.
		final SortOrder item = getItem(position);

		LayoutInflater inflater;
		ViewHolder viewHolder;

		if (convert == null) {
			inflater = LayoutInflater.from(context);
			// Inflated with no parent, so layout parameters on the row's root element are not
			// applied.
			convert = inflater.inflate(R.layout.timecard_sort_item, null);
			viewHolder = new ViewHolder();
			viewHolder.labelView = (TextView) convert.findViewById(R.id.sort_name);
			viewHolder.iconView = (ImageView) convert.findViewById(R.id.sort_icon);
			viewHolder.radioButton = (RadioButton) convert.findViewById(R.id.sort_radio);
			convert.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convert.getTag();
		}

		// Set on every call, since a recycled view keeps the checked state of the row it showed
		// before.
		if (selectedPosition == position) {
			viewHolder.radioButton.setChecked(true);
		} else {
			viewHolder.radioButton.setChecked(false);
		}
		
		viewHolder.labelView.setText(getLabel(item));
		viewHolder.iconView.setImageResource(getIconResource(item));

		return convert;
	}
}
