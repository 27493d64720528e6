package com.pelviza.mobile.android.alerts;

import android.content.Context;

import com.pelviza.mobile.android.AlertCenterActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;

/**
 * Radio dialog choosing TIME or PRIORITY sort. The id arrays are parallel: index 0 is time and
 * index 1 is priority.
 */
public class AlertsSortDialog extends RadioSelectionDialog
{
	static int layoutResource = R.layout.alerts_sort_dialog;
	static int titleResource = R.string.alerts_sort_dialog_title;
	static int[] rgIDs = new int[] { R.id.rg1, R.id.rg2 };
	static int[] rbIDs = new int[] { R.id.radioTime, R.id.radioPriority };
	static int[] rbhIDs = new int[] { R.id.radioTimeHidden, R.id.radioPriorityHidden };
	private String sortSelection;

	public AlertsSortDialog( Context context, RadioSelectionDialog.OnSaveHandler saveHandler )
	{
		super( context, saveHandler, titleResource, layoutResource, rgIDs, rbIDs, rbhIDs );
	}

	@Override
	protected void applyDataToUI()
	{
		AlertsPrefs prefs = new AlertsPrefs( context );
		AlertCenterActivity.AlertsSort value = prefs.getSortBy();
		// The time button is in group 0 and the priority button in group 1, so each is checked in
		// its own group.
		if ( value.equals( AlertCenterActivity.AlertsSort.TIME ) )
		{
			radioGroups.get( 0 ).check( R.id.radioTime );
		}
		else if ( value.equals( AlertCenterActivity.AlertsSort.PRIORITY ) )
		{
			radioGroups.get( 1 ).check( R.id.radioPriority );
		}
	}

	@Override
	protected void applyUISelections()
	{
		AlertsPrefs prefs = new AlertsPrefs( context );
		// The value saved is an AlertsSort name, which getSortBy converts back with valueOf.
		prefs.setSortBy( sortSelection );
		prefs.write();
	}

	@Override
	protected void onUserSelection( int id )
	{
		// Any other id leaves the previous selection unchanged.
		if ( id == R.id.radioTime )
		{
			sortSelection = AlertCenterActivity.AlertsSort.TIME.name();
		}
		else if ( id == R.id.radioPriority )
		{
			sortSelection = AlertCenterActivity.AlertsSort.PRIORITY.name();
		}
	}

	@Override
	protected String dialogReturnValue( int id )
	{
		return sortSelection;
	}

}
