/*
 * Feeds a list with the shift segments of one schedule item, one disabled row per segment. getView
 * inflates a row once, caches its child views and the container's original padding in a holder
 * kept as the view tag, then on every bind re-pads the row by position and fills it from the
 * segment. The item type passed to the constructor picks one header background for all rows, while
 * each segment's jobPath picks its view type, which decides whether the job and location sections
 * are hidden.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.PayCodeTotal;
import com.pelviza.mobile.android.bean.ScheduleItem;
import com.pelviza.mobile.android.bean.ScheduleShiftSegment;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.scheduling.SchedulingUtils;

import java.util.List;

public class ScheduleSegmentsAdapter extends BaseAdapter {
	
	private final Context context;
	private final List<ScheduleShiftSegment> scheduleItemList;
	/**
	 * Only the values 2 and 3 change the header background; any other value gets the default one.
	 */
	private final int schedItemType;
	
	public ScheduleSegmentsAdapter(Context context, ScheduleItem si, int siType) {
		
		this.context =context;
		// Keeps the item's own shifts list rather than a copy of it, so the count and rows follow
		// that list.
		this.scheduleItemList = si.shifts;
		this.schedItemType = siType;
	}
	
	public int getCount() {
		return scheduleItemList.size();
	}
	
	public ScheduleShiftSegment getItem(int position) {
		return scheduleItemList.get(position);
	}
	
	public long getItemId(int position) {
		// Two segments whose start times hash alike get the same id.
		return scheduleItemList.get(position).startDateTime.hashCode();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ScheduleShiftSegment scheduleItem = scheduleItemList.get(position);
		FieldsHolder fh;
		
		if (view == null) {
			fh = new FieldsHolder();
			view = inflateAndAssignViews(fh);
			// Running this only at inflation works because recycled views are matched by
			// getItemViewType, so a reused view already has the right sections hidden.
			adjustSectionsVisibility(position, fh);
			view.setTag(fh);
		} else {
			fh = (FieldsHolder)view.getTag();
		}
		// Padding is reapplied on every bind because a recycled view may last have been the first
		// or last row.
		adjustPadding(position, fh);
		showDataInViews(scheduleItem, fh);
		
		return view;
	}
	
	public int getViewTypeCount() {
		return 2;
	}
	
	public int getItemViewType(int position) {
		ScheduleShiftSegment item = scheduleItemList.get(position);
		// Type 0 for a non-empty jobPath; null or "" gives type 1, whose rows lose the job and
		// location sections.
		if (item.jobPath != null && item.jobPath.length() > 0) 
			return 0;
		return 1; 
	}
	
	private static class FieldsHolder {
		/**
		 * Base padding captured at inflation, so adjustPadding doubles from it each time instead
		 * of compounding.
		 */
		Rect padding;
		
		RelativeLayout segmentHeaderBar;
		TextView segmentType;
		TextView segmentTimeRange;
		TextView segmentDuration;
		TextView segmentDurationLabel;
		TextView segmentJob;
		TextView segmentLocation;
		TextView segmentLaborLevel;
		TextView segmentWorkRule;
		
		ViewGroup segmentSectionsContainer;
		ViewGroup segmentJobSection;
		ViewGroup segmentLocationSection;
		ViewGroup segmentLaborLevelSection;
		ViewGroup segmentWorkRuleSection;
	}
	
	private View inflateAndAssignViews(FieldsHolder fh) {
		View view = LayoutInflater.from(context).inflate(R.layout.schedule_segment_list_item, null);
		
		fh.segmentHeaderBar = (RelativeLayout)view.findViewById(R.id.segment_header_bar);
		fh.segmentType = (TextView)view.findViewById(R.id.segment_type);
		fh.segmentTimeRange = (TextView)view.findViewById(R.id.segment_timespan);
		fh.segmentDuration = (TextView)view.findViewById(R.id.segment_duration);
		fh.segmentDurationLabel = (TextView)view.findViewById(R.id.segment_duration_label);
		fh.segmentJob = (TextView)view.findViewById(R.id.segment_job);
		fh.segmentLocation = (TextView)view.findViewById(R.id.segment_location);
		fh.segmentLaborLevel = (TextView)view.findViewById(R.id.segment_laborLevel);
		fh.segmentWorkRule = (TextView)view.findViewById(R.id.segment_workRule);
		
		fh.segmentSectionsContainer = (ViewGroup)view.findViewById(R.id.segment_sections_container);
		// Needs a second child with a background drawable in the container, or this line throws.
		fh.segmentSectionsContainer.getChildAt(1).getBackground().setLevel(7);
		fh.segmentJobSection = (ViewGroup)view.findViewById(R.id.jobSection);
		fh.segmentLocationSection = (ViewGroup)view.findViewById(R.id.locationSection);
		fh.segmentLaborLevelSection = (ViewGroup)view.findViewById(R.id.laborLevelSection);
		fh.segmentWorkRuleSection = (ViewGroup)view.findViewById(R.id.workRuleSection);
		
		fh.padding = new Rect(fh.segmentSectionsContainer.getPaddingLeft(), 
				fh.segmentSectionsContainer.getPaddingTop(),
				fh.segmentSectionsContainer.getPaddingRight(),
				fh.segmentSectionsContainer.getPaddingBottom());
		
		return view;
	}
	
	private void adjustSectionsVisibility(int position, FieldsHolder fh) {
		if (getItemViewType(position) == 1) {
			fh.segmentJobSection.setVisibility(View.GONE);
			fh.segmentLocationSection.setVisibility(View.GONE);
		}	
	}
	
	private void adjustPadding(int position, FieldsHolder fh) {
		int top = fh.padding.top;
		int bottom = fh.padding.bottom;
		
		if (position == 0) {
			// With a base top of 8 the first row gets 16; a one-row list doubles both top and
			// bottom.
			top *= 2;
		}
		
		if (position == getCount() - 1) {
			bottom *= 2;
		}
		
		fh.segmentSectionsContainer.setPadding(fh.padding.left, top, fh.padding.right, bottom);
	}
	
	private void showDataInViews(ScheduleShiftSegment item, FieldsHolder fh) {		
		
		setHeaderColor(item, fh);
		fh.segmentType.setText(item.segmentType);
		
		// If either time is null, the time range, duration and label views are not set, so they
		// keep any earlier text.
		if (item.startDateTime != null && item.endDateTime != null) {
			String tr = SchedulingUtils.getTimeRange(item, context);
			long startDt = item.startDateTime.toDateTime().getMillis();
			// Minutes between the two times, truncated: 09:00 to 17:30 is 30,600,000 ms, which
			// gives 510.
			long duration = (item.endDateTime.toDateTime().getMillis() - startDt) / 1000 / 60;
			
			PayCodeTotal.Hours h = new PayCodeTotal.Hours(duration); 
			
			// Extra code -3 shows extra2 as an amount with no time range; -2 shows the range and
			// extra2 with the day postfix.
			if (item.extra1 != null && item.extra1.equals(Integer.toString(-3))) {
				String amm = item.extra2;
				fh.segmentTimeRange.setText("");
				fh.segmentDuration.setText(amm);
				fh.segmentDurationLabel.setText(R.string.my_schedule_activity_amount_label);
			} else if (item.extra1 != null && item.extra1.equals(Integer.toString(-2))) {
				String daypostfix = context.getString(R.string.day_template_postfix);
					
				fh.segmentTimeRange.setText(tr);
				fh.segmentDuration.setText(item.extra2 + daypostfix);	
				fh.segmentDurationLabel.setText(R.string.my_schedule_activity_duration_label);
			} 
			else {

				fh.segmentTimeRange.setText(tr);
				// Other segments show the computed minutes, formatted by the user's hours-format
				// preference.
				fh.segmentDuration.setText(Formatting.asClientString(context, h, KronosMobilePreferences.getHoursFormatPreference(context)));
				fh.segmentDurationLabel.setText(R.string.my_schedule_activity_duration_label);
			}
		}
		
		// Job and location are both shown or cleared according to jobName; location shows jobPath.
		if (!TextUtils.isEmpty(item.jobName)) {
			fh.segmentJob.setText(item.jobName);
			fh.segmentLocation.setText(item.jobPath);
		} else {
			fh.segmentJob.setText("");
			fh.segmentLocation.setText("");
		}
		
		// Labor level and work rule sections are toggled on every bind, unlike the job and
		// location sections.
		if (!TextUtils.isEmpty(item.laborLevel)) {
			fh.segmentLaborLevel.setText(item.laborLevel);	
			fh.segmentLaborLevelSection.setVisibility(View.VISIBLE);
		} else {
			fh.segmentLaborLevelSection.setVisibility(View.GONE);
		}
		
        if (!TextUtils.isEmpty(item.workRule)) {
        	fh.segmentWorkRule.setText(item.workRule);            	
        	fh.segmentWorkRuleSection.setVisibility(View.VISIBLE);
        } else {    
        	fh.segmentWorkRuleSection.setVisibility(View.GONE);
        }
	}
	
	private void setHeaderColor(ScheduleShiftSegment item, FieldsHolder fh) {
		int bg;
		
		switch (schedItemType) {
			case 2:
				bg = R.drawable.android_schedule_paycode_detail_bg;
				break;
			case 3:
				bg = R.drawable.open_shift_item_bg;
				break;
			default:
				bg = R.drawable.android_schedule_detail_type_bg;
		}
		
		fh.segmentHeaderBar.setBackgroundResource(bg);
	}
	
	/**
	 * With every row disabled, the list neither highlights nor reports clicks on segment rows.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}
	public boolean isEnabled(int position) {
		return false;
	}
}
