/*
 * Builds a StaffingListAdapter straight from the given context, records and selection and change
 * listeners. StaffingAdapterProvider holds one instance and passes each createAdapter call to it;
 * setFactory can replace it with a subclass.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Context;

import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.adapter.StaffingListAdapter;
import com.pelviza.mobile.android.bean.xml.StaffingRecord;

import java.util.List;

public class StaffingAdapterFactory {
	public StaffingListAdapter createAdapter(Context context, List<StaffingRecord> listItems, StaffingActivity.OnStaffingSelectedListener staffingSelectedListener, StaffingActivity.OnStaffingChangedListener staffingChangedListener) {
		return new StaffingListAdapter(context, listItems, staffingSelectedListener, staffingChangedListener);
	}
}
