package com.pelviza.mobile.android.alerts;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Fragment class used to show the error dialog created by
 * {@link GoogleApiAvailability}.
 *
 */
public class PlayServicesErrorDialogFragment extends DialogFragment {
	/**
	 * Request code passed with the error dialog, so the resolution result can be matched when it
	 * returns.
	 */
	static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	//Error result from GoogleApiAvailability
	public int playServicesResult;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Create the dialog with the error code
		return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), 
				this.playServicesResult, 
				PLAY_SERVICES_RESOLUTION_REQUEST);
	}
	
	@Override
	public void onCancel(DialogInterface dialog){
		//The user cancelled this dialog
		//Go to the dialog explaining what to do.
		((PrerequisiteCheckActivity)getActivity()).showWarningFragment();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		outState.putInt("playServicesResult", playServicesResult);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
			playServicesResult = savedInstanceState.getInt("playServicesResult");
		}
	}
	
	boolean isShowing(){
		return (getDialog() != null) ? getDialog().isShowing() : false;
	}
	
}
