/*
 * Renders one row per timecard day for a paycode override: its label, amount text, start time and
 * a comment or transfer icon, all coloured from the override's paycode state. The base class's
 * getView calls bindRow, which also sets the tap handler and decides whether the row is registered
 * for the context menu. Amount text for money paycodes is reformatted with the supplied currency
 * settings.
 */
package com.pelviza.mobile.android.common.timecard.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.newtimecard.PaycodeEdit;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimeCardEntry;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import java.util.List;

public class PaycodeRowAdapter extends DetailRowAdapter<PaycodeRowAdapter.PaycodeViewHolder> {
	PaycodeClickListener listener;
	Fragment fragment;
	/**
	 * Currency settings, used only for MONEY paycodes.
	 */
	CurrencyFormat settings;

	public interface PaycodeClickListener {
		public void onPaycodeClicked(int position, PaycodeEdit detail);
	}

	public static class PaycodeViewHolder extends DetailRowAdapter.RowViewHolder {
		TextView nameLabel;
		TextView amountLabel;
		TextView startTimeLabel;
		ImageView commentIcon;

		/**
		 * Reset on every bind with the row's position and its override entry.
		 */
		public PaycodeTag tag;
	}

	public static class PaycodeTag {
		public int position;
		public PaycodeEdit detail;
	}

	public PaycodeRowAdapter(Context context, List<TimecardDay> items, PaycodeClickListener listener, Fragment fragment,
			CurrencyFormat settings) {
		super(context, items);
		this.fragment = fragment;
		this.listener = listener;
		this.settings = settings;
	}

	/** registers the row for a context menu when its override entry is editable */
	private void updateContextMenu(View row, TimecardDay item, int position) {
		// Rows are reused, so any earlier registration is dropped before the current entry is
		// checked.
		fragment.unregisterForContextMenu(row);
		TimeCardEntry override = item.overrideEntry;
		if (override != null && !override.deleted && (override.editable)) {
			fragment.registerForContextMenu(row);
		}
	}

	@Override
	protected PaycodeViewHolder createHolder() {
		return new PaycodeViewHolder();
	}

	@Override
	protected void bindViews(PaycodeViewHolder holder, View rowView) {
		holder.nameLabel = (TextView) rowView.findViewById(R.id.paycode_name_label);
		holder.amountLabel = (TextView) rowView.findViewById(R.id.paycode_amount_label);
		holder.startTimeLabel = (TextView) rowView.findViewById(R.id.paycode_start_time_label);
		holder.commentIcon = (ImageView) rowView.findViewById(R.id.transferCommentIcon);
	}

	@Override
	protected void bindRow(View row, PaycodeViewHolder holder, final TimecardDay item, final int position) {
		holder.tag = new PaycodeTag();
		holder.tag.position = position;
		// overrideEntry may be null; the checks below then fall back to the plain note, no time,
		// no icon and the default colour.
		holder.tag.detail = item.overrideEntry;

		holder.nameLabel.setText(item.label);

		String text = item.note;

		PaycodeEdit payCode = item.overrideEntry;
		if (payCode != null) {
			Paycode paycode = payCode.paycode;
			// The note of a MONEY paycode goes through reformatCurrency; for any other type, or
			// with no paycode, the note is shown as it is.
			if (paycode != null && paycode.type.equals(Paycode.PaycodeValueType.MONEY)) {
				text = TimecardUtils.reformatCurrency(text, settings);
			}
		}
		holder.amountLabel.setText(text);

		TimeCardEntry entry = item.overrideEntry;
		String timeText = "";
		// A time is shown only when the override has a UTC time, and only its local-time part is
		// formatted.
		if (entry != null && entry.timeUTC != null) {
			timeText = DateTimeFormatHelper.formatLocalTime(entry.timeUTC.toLocalTime());
		}
		holder.startTimeLabel.setText(timeText);

		boolean isComments = false;
		if (item.overrideEntry != null) {
			isComments = hasComments(item.overrideEntry);
		}

		boolean isTransfer = false;
		// Counts as a transfer only when a non-empty transfer string exists.
		if (item.overrideEntry != null && item.overrideEntry.transfer != null
				&& item.overrideEntry.transfer.transferString != null
				&& item.overrideEntry.transfer.transferString.length() > 0) {
			isTransfer = true;
		}
		// -1 means neither comments nor a transfer; in that case the icon is cleared.
		int resId = getTransferIcon(isComments, isTransfer);
		if (resId != -1) {
			holder.commentIcon.setImageResource(resId);
		} else {
			holder.commentIcon.setImageDrawable(null);
		}

		updateContextMenu(row, item, position);
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the override entry, which is null for a day that has none.
				listener.onPaycodeClicked(position, item.overrideEntry);

			}
		});

		PaycodeEdit pc = item.overrideEntry;
		if (pc != null) {
			// The colour depends on the paycode entry and the day's absence flag; days without an
			// override use the default timecard text colour.
			int resource = TimecardUtils.getPaycodeTextColor(pc, item.isAbsent);
			int color = context.getResources().getColor(resource);
			holder.nameLabel.setTextColor(color);
			holder.amountLabel.setTextColor(color);
			holder.startTimeLabel.setTextColor(color);
		} else {
			int color = context.getResources().getColor(R.color.timecard_text_color);
			holder.nameLabel.setTextColor(color);
			holder.amountLabel.setTextColor(color);
			holder.startTimeLabel.setTextColor(color);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.day_details_fragment_paycode_row;
	}
}
