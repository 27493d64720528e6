package com.pelviza.mobile.android.schedule;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelviza.mobile.android.adapter.ManagerScheduleShiftsAdapter;

/*  small preference manager for the schedule manager
 *  loads data from shared preferences and parses it.
 *  currently assumes all values have a default, so you don't need to check
 *  for null.
 *  write() isn't currently smart, it just overwrites everything
 */

public class SchedMgrPrefs {
    private static final String SCHEDMGR_PREF_CATEGORY = "SchedMgrPrefsCat";
    
    //  the different elements. 
    private static final String SCHEDMGR_SORTBY = "sortBy";

    private String sortBy;

    private Context context;

    public SchedMgrPrefs(Context context) {
        this.context = context;
        
        SharedPreferences prefs = context.getSharedPreferences(SCHEDMGR_PREF_CATEGORY, Context.MODE_PRIVATE);

        sortBy = prefs.getString(SCHEDMGR_SORTBY, "StartTime");
    }

    public void write() {

        SharedPreferences prefs = context.getSharedPreferences(SCHEDMGR_PREF_CATEGORY, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(SCHEDMGR_SORTBY, sortBy);
        edit.commit();
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sv) {
        sortBy = sv;
    }
    
    public ManagerScheduleShiftsAdapter.ScheduleSort getScheduleSortVal() {
    	ManagerScheduleShiftsAdapter.ScheduleSort sortval = ManagerScheduleShiftsAdapter.ScheduleSort.START_TIME;
    	
    	if (sortBy.equals(SortSettingDialog.START_TIME)) {
    		sortval = ManagerScheduleShiftsAdapter.ScheduleSort.START_TIME;
    	} else if (sortBy.equals(SortSettingDialog.END_TIME)) {
    		sortval = ManagerScheduleShiftsAdapter.ScheduleSort.END_TIME;
    	} else if (sortBy.equals(SortSettingDialog.JOB)) {
    		sortval = ManagerScheduleShiftsAdapter.ScheduleSort.JOB;
    	}
    	return sortval;
    }
}
