/*
 * Base list adapter for timecard table rows. getView inflates the subclass layout only when no
 * recycled view is given, builds a holder with createFieldsHolder, stores it as the view tag and
 * fills it with populateFieldsHolder. Every call then passes the view, holder and row to updateUI.
 * The shared colorStatus is painted over each row afterwards.
 */
package com.pelviza.mobile.android.common.timecard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.TimecardTableRow;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimesheetItem;

import java.util.List;

/** Displays common information in the timecard table*/
public abstract class TimecardRowAdapter<T extends TimecardRowAdapter.FieldsHolder> extends BaseAdapter {


	protected Context context;
	
	protected List<TimecardTableRow> tcRows;
	/**
	 * Zero means no background override, so getView leaves the row background as updateUI left it.
	 */
	protected int colorStatus;
	
	public static class FieldsHolder{
		
		
	}
	
	public TimecardRowAdapter(Context context, List<TimecardTableRow> tcRows){
		
		this.context = context;
		this.tcRows = tcRows;		
	}

	@Override
	public int getCount() {
		return tcRows.size();
	}

	@Override
	public Object getItem(int position) {
		
		return tcRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the list order, not the rows.
		return position;
	}

	@Override
	public View getView(int rowIndex, View view, ViewGroup parent) {
		
		TimecardTableRow tcRow = tcRows.get(rowIndex);
		
		View currView = view;
		
		if (view == null){

			T fieldsHolder = createFieldsHolder();

			LayoutInflater layoutInflater = LayoutInflater.from(context);
			currView = layoutInflater.inflate(getLayoutID(), null);
			
			currView.setTag(fieldsHolder);
			
			populateFieldsHolder(fieldsHolder, currView);
			
		}
		
		// The unchecked cast holds only because every view this adapter inflates is tagged with a
		// T before it is reused.
		T fieldsHolder = (T)currView.getTag();
		
		// Calls the specific view updates of the sub classes
		updateUI(currView, fieldsHolder, tcRow, rowIndex);
		
		// This runs after updateUI, so a nonzero colour replaces any background the subclass set.
		if( colorStatus != 0)
			currView.setBackgroundColor(colorStatus);
		
		return currView;
		
	}
	
	protected int iconForState(boolean hasComments, boolean hasTransfer){
		
		if(hasComments & hasTransfer)
			return R.drawable.table_center_transfer_comment;
		
		if(hasComments && !hasTransfer)
			return R.drawable.table_center_comment;
		
		if (!hasComments && hasTransfer)
			return R.drawable.table_center_transfer;
		
		// Returns -1 when there are neither comments nor a transfer, so callers must check for it
		// before using the result as a drawable.
		return -1;
		
	}
	
	
	// Subclass specific layout IDs
	protected abstract int getLayoutID();
	
	// General purpose functions. The instantiations are delegate to the subclasses..
	protected abstract void populateFieldsHolder(T fieldsHolder, View currView);
	
	protected abstract void updateUI(View currView, T fieldsHolder, TimecardTableRow tcRow, int rowIndex);
	
	protected abstract T createFieldsHolder();

	protected static boolean doesItemHaveComments(TimesheetItem timesheetItem) {

		boolean hasComments;

		// Unsaved comment data takes precedence, so unsaved data with an empty section list
		// reports no comments even if saved comments exist.
		if (timesheetItem.unsavedCommentsUIData != null) {

			hasComments = timesheetItem.unsavedCommentsUIData.sections != null && timesheetItem.unsavedCommentsUIData.sections.size() > 0;

		} else {

			hasComments = (timesheetItem.commentsAndNotes != null &&
		timesheetItem.commentsAndNotes.currentComments != null &&
		timesheetItem.commentsAndNotes.currentComments.size() > 0);

		}

		return hasComments;
	}

	public void setColorStatus(int colorStatus) {
		this.colorStatus = colorStatus;
	}

}
