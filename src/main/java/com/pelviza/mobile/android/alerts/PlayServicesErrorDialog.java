/*
 * Hosts the Google Play Services error dialog for the result code in the public playServicesResult
 * field, which is saved and restored when the fragment is recreated. Cancelling it asks the host
 * PrerequisiteCheckActivity to show its warning fragment.
 */
package com.pelviza.mobile.android.alerts;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesErrorDialog extends DialogFragment {

	/**
	 * Request code passed to getErrorDialog, under which a resolution started from the dialog
	 * reports back to the activity.
	 */
	static final int ERROR_DIALOG_REQUEST_CODE = 9000;
	
	public int playServicesResult;
	
	public PlayServicesErrorDialog() {
		
	}
	
	boolean isShowing() {
		return (getDialog() != null && getDialog().isShowing());
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		PrerequisiteCheckActivity requestActivity = (PrerequisiteCheckActivity)getActivity();
		requestActivity.showWarningFragment();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
        	playServicesResult = savedInstanceState.getInt("playServicesResult");
        }
	}
    
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), playServicesResult, ERROR_DIALOG_REQUEST_CODE);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt("playServicesResult", playServicesResult);
    }
}
