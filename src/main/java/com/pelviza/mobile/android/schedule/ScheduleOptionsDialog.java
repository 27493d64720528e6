/*
 * Radio dialog for choosing how the schedule list is sorted: by start time, end time or job.
 * initGroups checks the radio for the stored choice, onValueSelected turns each tapped radio ID
 * into a sort key, and applySelection saves that key through ScheduleSortPreferences. The three
 * key constants are the same strings that ScheduleSortPreferences stores and maps to sort modes.
 */
package com.pelviza.mobile.android.schedule;

import android.content.Context;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;

public class ScheduleOptionsDialog extends RadioSelectionDialog
{
	public static final String START_TIME_KEY = "StartTime";
	public static final String END_TIME_KEY = "EndTime";
	public static final String JOB_KEY = "Job";
	
	static int TITLE_RES_ID = R.string.sched_sort_options_title;
	static int LAYOUT_RES_ID = R.layout.schedmgr_options;
	/**
	 * Index i of each array belongs to the same option. initGroups relies on groups 0, 1 and 2
	 * holding start time, end time and job.
	 */
	static int[] RADIO_GROUP_IDS = new int[] {R.id.rg1, R.id.rg2, R.id.rg3};
	static int[] RADIO_IDS = new int[] {R.id.radioStartTime, R.id.radioEndTime, R.id.radioJob};
	static int[] HIDDEN_RADIO_IDS = new int[] {R.id.radioStartTimeHidden, R.id.radioEndTimeHidden, R.id.radioJobHidden};
	
	private String selectedSort;
	
	public ScheduleOptionsDialog(Context context, RadioSelectionCallback callback)
	{
		super(context, callback, TITLE_RES_ID, LAYOUT_RES_ID, RADIO_GROUP_IDS, RADIO_IDS, HIDDEN_RADIO_IDS);
	}

	@Override
	protected void initGroups()
	{
		String sortBy = new ScheduleSortPreferences(context).getSortBy();
		// A missing or empty preference falls back to start time. A stored value that matches no
		// key leaves every radio unchecked.
		if (null == sortBy || sortBy.length() == 0) { sortBy = START_TIME_KEY; }
		
		if (sortBy.equals(START_TIME_KEY))
		{
			radioGroups.get(0).check(R.id.radioStartTime);
		}
		else if (sortBy.equals(END_TIME_KEY))
		{
			radioGroups.get(1).check(R.id.radioEndTime);
		}
		else if (sortBy.equals(JOB_KEY))
		{
			radioGroups.get(2).check(R.id.radioJob);
		}		
	}

	@Override
	protected void applySelection()
	{
		ScheduleSortPreferences sortPrefs = new ScheduleSortPreferences(context);
		sortPrefs.setSortBy(selectedSort);
		sortPrefs.save(); // save immediately
	}

	@Override
	protected String formatValue(int selection)
	{
		// Ignores the index and returns the last chosen key.
		return selectedSort; 
	}

	@Override
	protected void onValueSelected(int radioId)
	{
		// IDs other than the three visible radios leave selectedSort unchanged.
		switch (radioId)
		{
		case R.id.radioStartTime: selectedSort = START_TIME_KEY; break;
		case R.id.radioEndTime: selectedSort = END_TIME_KEY; break;
		case R.id.radioJob: selectedSort = JOB_KEY; break;
		}
	}
}
