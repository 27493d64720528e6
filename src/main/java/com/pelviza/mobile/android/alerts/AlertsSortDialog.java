/*
 * Radio dialog for choosing the alert sort order, by time or by priority, stored through
 * AlertsPrefs. initGroups preselects the button that matches the saved preference, and
 * onValueSelected records the chosen SortMode name. applySelection writes that name back, and
 * readers such as AlertsComparator pick it up the next time they are constructed.
 */
package com.pelviza.mobile.android.alerts;

import android.content.Context;

import com.pelviza.mobile.android.AlertCenterActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;

public class AlertsSortDialog extends RadioSelectionDialog
{
	static int layoutResource = R.layout.alerts_sort_dialog;
	static int titleResource = R.string.alerts_sort_dialog_title;
	/**
	 * Each button sits in its own group, index 0 for time and index 1 for priority, which is why
	 * initGroups checks a different group for each mode.
	 */
	static int[] rgIDs = new int[] { R.id.rg1, R.id.rg2 };
	static int[] rbIDs = new int[] { R.id.radioTime, R.id.radioPriority };
	static int[] rbhIDs = new int[] { R.id.radioTimeHidden, R.id.radioPriorityHidden };
	/**
	 * Holds the SortMode name of the last selected button and stays null until onValueSelected
	 * runs.
	 */
	private String sortSelection;

	public AlertsSortDialog( Context context, RadioSelectionDialog.RadioSelectionCallback saveHandler )
	{
		super( context, saveHandler, titleResource, layoutResource, rgIDs, rbIDs, rbhIDs );
	}

	@Override
	protected void initGroups()
	{
		AlertsPrefs prefs = new AlertsPrefs( context );
		AlertCenterActivity.SortMode value = prefs.getSortBy();
		if ( value.equals( AlertCenterActivity.SortMode.TIME ) )
		{
			radioGroups.get( 0 ).check( R.id.radioTime );
		}
		else if ( value.equals( AlertCenterActivity.SortMode.PRIORITY ) )
		{
			radioGroups.get( 1 ).check( R.id.radioPriority );
		}
	}

	@Override
	protected void applySelection()
	{
		AlertsPrefs prefs = new AlertsPrefs( context );
		// The value saved is a SortMode name, which getSortBy converts back with valueOf.
		prefs.setSortBy( sortSelection );
		prefs.write();
	}

	@Override
	protected void onValueSelected( int id )
	{
		if ( id == R.id.radioTime )
		{
			sortSelection = AlertCenterActivity.SortMode.TIME.name();
		}
		else if ( id == R.id.radioPriority )
		{
			sortSelection = AlertCenterActivity.SortMode.PRIORITY.name();
		}
	}

	@Override
	protected String formatValue( int id )
	{
		// Ignores the id and returns the last selection's SortMode name, such as "PRIORITY".
		return sortSelection;
	}

}
