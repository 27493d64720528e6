/*
 * Renders each timecard day as a pair of in and out punches, showing both times plus a
 * missed-punch indicator and a comment or transfer icon for each side. bindRow runs bindPunch for
 * both sides, then bindTime for both sides. bindPunch wires the tap and context menu on each time
 * label, and bindTime sets the text, colours and icons. Taps go to PunchClickListener with the row
 * position, the punch and that side's exception flag.
 */
package com.pelviza.mobile.android.common.timecard.adapter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.xml.newtimecard.Punch;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import java.util.List;

import org.joda.time.LocalTime;

public class PunchRowAdapter extends DetailRowAdapter<PunchRowAdapter.PunchViewHolder> {

	PunchClickListener listener;
	Fragment fragment;

	/** Callback interface for the parent fragment to handle tap events */
	public interface PunchClickListener {

		public void onPunchClicked(int position, Punch punch, boolean hasException);
	}

	/** Row view tag object */
	public static class PunchTag {
		public int position;
		/**
		 * Copied from the punch's type when the tag is set.
		 */
		public String type;
	}

	public static class PunchViewHolder extends DetailRowAdapter.RowViewHolder {
		TextView inLabel;
		TextView outLabel;
		View inContainer, outContainer;
		ImageView inCommentIcon, outCommentIcon;
	}

	public PunchRowAdapter(Context context, List<TimecardDay> items, PunchClickListener listener, Fragment fragment) {
		super(context, items);
		this.listener = listener;
		this.fragment = fragment;
	}

	private void bindTime(final TextView label,
						  final Punch thePunch,
						  final boolean hasException,
						  LocalTime time,
						  ImageView commentIcon,
						  View timeContainer, final int position) {

		// Reset first because labels are reused across rows.
		label.setBackgroundColor(Color.TRANSPARENT);
		label.setTextColor(context.getResources().getColor(R.color.tc_dayDetailInfoDataColor));

		// An exception with no time marks a missed punch: the label is emptied, and its container
		// shows the indicator and becomes tappable.
		if (hasException && time == null) {
			label.setText("");
			timeContainer.setBackgroundResource(R.drawable.tc_missed_indicator);
			timeContainer.setClickable(true);
			timeContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onPunchClicked(position, thePunch, hasException);
				}
			});
		} else {
			label.setText(DateTimeFormatHelper.formatLocalTime(time));
			// Resource 0 removes the background, and the container stops taking taps.
			timeContainer.setBackgroundResource(0);
			timeContainer.setClickable(false);
		}

		// thePunch must be non-null here, because hasComments reads its fields directly.
		boolean isComments = hasComments(thePunch);

		boolean isTransfer = false;
		if (thePunch != null && thePunch.transfer != null && thePunch.transfer.transferString != null
				&& thePunch.transfer.transferString.length() > 0) {
			isTransfer = true;
		}
		// This colour replaces the default set at the top of the method.
		int textResourceId = TimecardUtils.getPunchTextColor(thePunch, hasException);
		int textColor = context.getResources().getColor(textResourceId);
		label.setTextColor(textColor);

		int resId = getTransferIcon(isComments, isTransfer);

		if (resId != -1) {
			commentIcon.setImageResource(resId);
		} else {
			commentIcon.setImageDrawable(null);
		}
	}

	private void bindPunch(View row, final Punch punch, final boolean hasException, final int position) {
		// row is the time label passed from bindRow, so the tap handler and context menu attach to
		// each side separately.
		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onPunchClicked(position, punch, hasException);
			}
		});
		PunchTag tag = new PunchTag();
		tag.position = position;
		// punch must be non-null, because its type is read here.
		tag.type = punch.type;

		// The tag goes on the label; the holder tag that the base class put on the row view is not
		// touched.
		row.setTag(tag);
		// Labels are reused, so registration is cleared before it is checked again.
		fragment.unregisterForContextMenu(row);

		// Only undeleted, editable punches that have a time get a context menu.
		if (!punch.deleted && punch.timeUTC != null && punch.editable) {
			fragment.registerForContextMenu(row);
		}
	}

	@Override
	protected PunchViewHolder createHolder() {
		return new PunchViewHolder();
	}

	@Override
	protected void bindViews(PunchViewHolder holder, View rowView) {
		holder.inLabel = (TextView) rowView.findViewById(R.id.in_time_label);
		holder.outLabel = (TextView) rowView.findViewById(R.id.out_time_label);
		holder.inContainer = rowView.findViewById(R.id.in_time_label_container);
		holder.outContainer = rowView.findViewById(R.id.out_time_label_container);
		holder.inCommentIcon = (ImageView) rowView.findViewById(R.id.punchRowTransferCommentIconInLabel);
		holder.outCommentIcon = (ImageView) rowView.findViewById(R.id.punchRowTransferCommentIconOutLabel);
	}

	@Override
	protected void bindRow(View row, PunchViewHolder holder, TimecardDay t, int position) {
		// The bindPunch calls come first, and both sides share the same position.
		bindPunch(holder.inLabel, t.inPunch, t.hasInPunchException, position);
		bindPunch(holder.outLabel, t.outPunch, t.hasOutPunchException, position);
		bindTime(holder.inLabel, t.inPunch, t.hasInPunchException, t.startTime, holder.inCommentIcon, holder.inContainer,
				position);
		bindTime(holder.outLabel, t.outPunch, t.hasOutPunchException, t.endTime, holder.outCommentIcon, holder.outContainer, position);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.day_details_fragment_punch_row;
	}
}
