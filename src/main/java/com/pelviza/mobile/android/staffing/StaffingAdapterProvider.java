/*
 * Process-wide holder for the StaffingAdapterFactory that builds staffing list adapters. The
 * single instance is created eagerly when the class loads and starts with a plain factory. Every
 * createAdapter call goes through whichever factory was set last.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Context;

import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.adapter.StaffingListAdapter;
import com.pelviza.mobile.android.bean.xml.StaffingRecord;

import java.util.List;

public class StaffingAdapterProvider {
	private static StaffingAdapterProvider instance = new StaffingAdapterProvider();

	/**
	 * Get the singleton instance of this provider
	 * 
	 * @return the singleton instance
	 */
	public static StaffingAdapterProvider getInstance() {
		return instance;
	}

	private StaffingAdapterFactory factory;

	private StaffingAdapterProvider() {
		factory = new StaffingAdapterFactory();
	}
	
	public StaffingListAdapter createAdapter(
			Context context, 
			List<StaffingRecord> listItems,
			StaffingActivity.OnStaffingSelectedListener staffingSelectedListener,
			StaffingActivity.OnStaffingChangedListener staffingChangedListener) {
		
		return factory.createAdapter(context, listItems, staffingSelectedListener, staffingChangedListener);
	}
	
	/**
	 * Takes effect for every later createAdapter call on the shared instance; passing null makes
	 * those calls throw NullPointerException.
	 */
	public void setFactory(StaffingAdapterFactory newFactory) {
		factory = newFactory;
	}
}
