/*
 * Radio-button dialog for choosing whether alerts sort by time or by priority, built on
 * RadioSelectionDialog with two groups of one visible option each. initGroups checks the option
 * that matches the saved preference. onValueSelected records the picked option as a SortMode name,
 * and applySelection writes that name back through AlertSortPreferences.
 */
package com.pelviza.mobile.android.alerts;

import android.content.Context;

import com.pelviza.mobile.android.AlertCenterActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;

public class AlertSortDialog extends RadioSelectionDialog {
	
	static int DIALOG_TITLE = R.string.alerts_sort_dialog_title;
	static int DIALOG_LAYOUT = R.layout.alerts_sort_dialog;
	static int[] GROUP_IDS = {R.id.rg1, R.id.rg2};
	static int[] OPTION_IDS = {R.id.radioTime, R.id.radioPriority};
	static int[] HIDDEN_IDS = {R.id.radioTimeHidden, R.id.radioPriorityHidden};
	
	private String selectedSortKey;
	
	public AlertSortDialog(Context c, RadioSelectionDialog.RadioSelectionCallback callback) {
		super(c, callback, DIALOG_TITLE, DIALOG_LAYOUT, GROUP_IDS, OPTION_IDS, HIDDEN_IDS);
	}
	
	@Override
	protected void initGroups() {
		AlertSortPreferences p = new AlertSortPreferences(context);
		AlertCenterActivity.SortMode sortMode = p.getSortBy();
		// Only the group holding the saved mode gets a checked button, and any other mode leaves
		// both groups unchecked.
		if (sortMode.equals(AlertCenterActivity.SortMode.TIME)) {
			radioGroups.get(0).check(R.id.radioTime);
		} else if (sortMode.equals(AlertCenterActivity.SortMode.PRIORITY)) {
			radioGroups.get(1).check(R.id.radioPriority);
		}
	}
	
	@Override
	protected void applySelection() {
		AlertSortPreferences p = new AlertSortPreferences(context);
		p.setSortBy(selectedSortKey);
		p.save();
	}
	
	@Override
	protected String formatValue(int value) {
		// Returns the pending key whatever the value is, and it stays null until onValueSelected
		// sees a known option id.
		return selectedSortKey;
	}
	
	@Override
	protected void onValueSelected(int value) {
		switch (value) {
		case R.id.radioPriority:
			selectedSortKey = AlertCenterActivity.SortMode.PRIORITY.name();
			break;
		case R.id.radioTime:
			selectedSortKey = AlertCenterActivity.SortMode.TIME.name();
			break;
		}
	}
}
