/*
 * Keeps the schedule sort key in memory and in a private SharedPreferences file. The constructor
 * reads it once, setSortBy changes only the in-memory copy, and save writes it back. getSortOrder
 * maps the key to the list adapter's sort mode.
 */
package com.pelviza.mobile.android.schedule;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelviza.mobile.android.adapter.ScheduleListAdapter;

public class ScheduleSortPreferences
{
	private static final String PREFS_NAME = "SchedMgrPrefsCat";
	private static final String SORT_BY_KEY = "sortBy";
	
	private Context context;
	private String sortBy;
	
	public ScheduleSortPreferences(Context context)
	{
		this.context = context;
		
		// read prefs
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to the start-time key when nothing is stored yet.
		sortBy = prefs.getString(SORT_BY_KEY, ScheduleOptionsDialog.START_TIME_KEY);
	}
	
	public ScheduleListAdapter.SortMode getSortOrder()
	{
		// sort order is derived from the sortBy field
		ScheduleListAdapter.SortMode retval = ScheduleListAdapter.SortMode.START_TIME;
		// For example, "EndTime" gives END_TIME and "Job" gives JOB. Any other string, including
		// an unknown one, stays START_TIME.
		if (!sortBy.equals(ScheduleOptionsDialog.START_TIME_KEY))
		{
			if (sortBy.equals(ScheduleOptionsDialog.END_TIME_KEY))
			{
				retval = ScheduleListAdapter.SortMode.END_TIME;
			}
			else if (sortBy.equals(ScheduleOptionsDialog.JOB_KEY))
			{
				retval = ScheduleListAdapter.SortMode.JOB;
			}
		}
		return retval;
	}
	
	public String getSortBy() { return sortBy; }

	public void setSortBy(String key)
	{
		sortBy = key;
	}
	
	public void save()
	{
		// write sortBy to prefs
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SORT_BY_KEY, sortBy);
		// commit writes synchronously, so the value is on disk before save returns.
		editor.commit();
	}
}
