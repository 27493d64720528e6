/*
 * Flattens a list of location staffing entries into one row list, a header per location followed
 * by one row per staffing detail, with ids numbered consecutively from zero. The caller's list is
 * sorted in place, with this adapter as the comparator reading the sortBy field. Each row writes
 * itself into a shared holder, showing either the header or the data part of a single layout.
 * setStaffingList and setSortBy only store values; the rows change only after init runs again,
 * while setDisplayMode takes effect on the next bind.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.bean.xml.Location;
import com.pelviza.mobile.android.bean.xml.LocationStaffingInfo;
import com.pelviza.mobile.android.bean.xml.StaffingDetails;
import com.pelviza.mobile.android.bean.xml.StaffingSummary;
import com.pelviza.mobile.android.staffing.StaffingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StaffingAdapter extends BaseAdapter implements Comparator<LocationStaffingInfo> {

	protected List<StaffingRow> rowData;
	protected List<LocationStaffingInfo> staffingList;
	protected Context context;
	/**
	 * Counter restarted by init; afterwards it equals the number of rows.
	 */
	long uid;
	
	private StaffingActivity.StaffingDisplay displayMode= null;
	private StaffingActivity.StaffingSort sortBy;
	
	public StaffingAdapter(Context context, List<LocationStaffingInfo> staffingList, StaffingActivity.StaffingDisplay displayMode, StaffingActivity.StaffingSort viewOption){
		this.context = context;
		this.staffingList = staffingList;
		this.displayMode = displayMode;
		this.sortBy = viewOption;
		init();
	}
	
	public void init() {
		// Sorting comes first so headers appear in sortBy order.
		doSort(sortBy);
		uid = 0;
		rowData = new ArrayList<StaffingRow>();
		for (LocationStaffingInfo info : staffingList) {
			// Locations with 2 and 1 details give ids 0 (header), 1, 2, 3 (header) and 4, five
			// rows in all.
			StaffingHeader sh = new StaffingHeader(info.location, info.staffingSummary, uid++);
			rowData.add(sh);
			for (StaffingDetails details : info.staffingDetails) {
				StaffingRow row = new StaffingRow(details, info.location, uid++);
				rowData.add(row);
			}
		}
	}

	public void setStaffingList(List<LocationStaffingInfo> staffingList) {
		// Replaces only the reference; rowData keeps the old rows until init is called.
		this.staffingList = staffingList;
	}

    @Override
    public int getCount() {
        return rowData.size();
    }

    @Override
    public StaffingRow getItem(int position) {
        return rowData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rowData.get(position).uid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        StaffingRow row = rowData.get(position);
      
        // Holder views are bound only at inflation; the layout holds both header and data parts,
        // so any recycled view fits either kind of row.
        if (view == null) {
        	FieldsHolder fh = new FieldsHolder();
        	view = LayoutInflater.from(context).inflate(R.layout.staffing_row, null);
        	view.setTag(fh);
        	fh.headerView = view.findViewById(R.id.staffing_header_view);
        	fh.dataView = view.findViewById(R.id.staffing_data_view);
        	fh.locationText = (TextView) view.findViewById(R.id.staffing_location_text);
        	fh.pathToLocationText = (TextView) view.findViewById(R.id.staffing_path_to_location_text);
        	fh.jobText = (TextView) view.findViewById(R.id.staffing_job_text);
        	fh.coverageText = (TextView) view.findViewById(R.id.staffing_coverage_text);
        	fh.overCoverageText = (TextView) view.findViewById(R.id.staffing_overcoverage_text);
        	fh.underCoverageText = (TextView) view.findViewById(R.id.staffing_undercoverage_text);
        	fh.coverageArrow = (ImageView) view.findViewById(R.id.staffing_coverage_arrow);
        }
        // Dispatches to the header or data version of putDataInView.
        row.putDataInView((FieldsHolder) view.getTag());
        return view;
    }
 
    public static class FieldsHolder {
    	public View headerView;
    	public View dataView;
    	public TextView locationText;
    	public TextView pathToLocationText;
    	public TextView jobText;
    	public TextView coverageText;
    	public TextView underCoverageText;
    	public TextView overCoverageText;
    	public ImageView coverageArrow;
    }
    

    
    /* Rows consist of either header info for a location (headers)
     * or actual staffing data rows (data rows), both kept in a single list.
     * Headers are StaffingHeader instances and render themselves differently.
     */
    public class StaffingRow {
    	
    	StaffingDetails details;
    	Location location;
    	long uid;

    	StaffingRow(StaffingDetails d, Location l, long uid) {
    		this.location = l;
    		this.details = d;
    		this.uid = uid;
    	}
    
    	public void putDataInView(FieldsHolder holder) {
    		// Data rows need non-null details; headers pass null and override this method.
    		String jp = StaffingUtils.pathReltiveTo(details.jobPath, location.path);
    		holder.headerView.setVisibility(View.GONE);
			holder.dataView.setVisibility(View.VISIBLE);
			holder.jobText.setText(jp);
			
			// displayMode must be non-null here, although the constructor and setDisplayMode
			// accept null.
			boolean counts = displayMode.equals(StaffingActivity.StaffingDisplay.COUNTS);
			String coverage;
			if (counts) {
				coverage = StaffingUtils.counts(details.planned, details.scheduled);
			} else {
				coverage = StaffingUtils.displayVariance(details.variance);
			}
			holder.coverageText.setText(coverage);
			holder.coverageArrow.setVisibility(View.VISIBLE);
			
			// Over is tested before under, so a detail matching both gets the blue arrow.
			if (StaffingUtils.isOver(details)){
				holder.coverageArrow.setImageResource(R.drawable.arrow_blue_sml);
			} else if (StaffingUtils.isUnder(details)) {
				holder.coverageArrow.setImageResource(R.drawable.arrow_red_sml);
			} else {
				holder.coverageArrow.setImageResource(R.drawable.variance_check);
				// hide the arrow if it's a check mark and we are in counts mode
				if (counts) {
					// INVISIBLE keeps the arrow's layout space, unlike GONE.
					holder.coverageArrow.setVisibility(View.INVISIBLE);
				}
			}
    	}
    } 
    	
    public class StaffingHeader extends StaffingRow {
    	StaffingSummary locationSummary;

    	StaffingHeader(Location l, StaffingSummary s, long uid) {
			// Null details is safe only because this class overrides putDataInView.
			super(null, l, uid);
			this.location = l;
			this.locationSummary = s;
    	}
    	
    	@Override
    	public void putDataInView(FieldsHolder holder) {
    		holder.headerView.setVisibility(View.VISIBLE);
			holder.dataView.setVisibility(View.GONE);
			holder.locationText.setText(location.name);
			holder.pathToLocationText.setText(StaffingUtils.removeLastSegment(location.path));
			// Cleared when there is no summary so a recycled view shows no earlier counts.
			if (locationSummary != null) {
				holder.overCoverageText.setText(locationSummary.overCoverage);
				holder.underCoverageText.setText(locationSummary.underCoverage);
			} else {
				holder.overCoverageText.setText("");
				holder.underCoverageText.setText("");
			}
    	}
    }
    	
	protected void doSort(StaffingActivity.StaffingSort s) {
		// the same comparator serves every sort mode; it reads sortBy itself
		Collections.sort(staffingList, this);
	}

	public void setDisplayMode(StaffingActivity.StaffingDisplay display) {
		this.displayMode = display;
	}

	/**
	 * LOCATION orders by parent path, then name; UNIT by name, then parent path. Any other sort
	 * value returns 0, and a null sortBy throws at the switch.
	 */
	@Override
	public int compare(LocationStaffingInfo left, LocationStaffingInfo right) {
		// we need paths, shortened to the parent of the current location
		String leftPath = StaffingUtils.removeLastSegment(left.location.path);
		String rightPath = StaffingUtils.removeLastSegment(right.location.path);
		
		int comp = 0;
		switch (sortBy) {
		case LOCATION:
			comp = leftPath.compareTo(rightPath);
			if (comp == 0) {
				comp = left.location.name.compareTo(right.location.name);
			} 
			break;
		case UNIT:
			comp = left.location.name.compareTo(right.location.name);
			if (comp == 0) {
				comp = leftPath.compareTo(rightPath);
			} 
			break;
		}
		return comp;
	}

	public void setSortBy(StaffingActivity.StaffingSort sortBy) {
		// Takes effect only when init sorts and rebuilds the rows.
		this.sortBy = sortBy;
	}

	public StaffingActivity.StaffingSort getSortBy() {
		return sortBy;
	}
}
