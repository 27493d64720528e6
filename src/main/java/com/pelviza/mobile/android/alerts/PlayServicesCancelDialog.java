/*
 * Dialog whose message and button labels come from string resources, offering two paths back into
 * PrerequisiteCheckActivity. The continue button and cancelling the dialog both call the
 * activity's retry, while the retry button calls checkGooglePlay. Every handler casts the host
 * activity, so the host must be a PrerequisiteCheckActivity.
 */
package com.pelviza.mobile.android.alerts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

public class PlayServicesCancelDialog extends DialogFragment {
    
	public PlayServicesCancelDialog() {
		
	}
	
	boolean isShowing() {
		// False while no dialog exists yet.
		return (getDialog() != null && getDialog().isShowing());
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		PrerequisiteCheckActivity checkActivity = (PrerequisiteCheckActivity)getActivity();
		checkActivity.retry();
	}
    
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage(getResources().getString(R.string.play_services_cancel_dialog_description));
    	
       	// The negative button carries the retry label and reruns the Play Services check.
       	builder.setNegativeButton(getResources().getString(R.string.play_services_cancel_dialog_retry_button), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			PrerequisiteCheckActivity checkActivity = (PrerequisiteCheckActivity)getActivity();
		       	checkActivity.checkGooglePlay();
    		}
    	});
       	builder.setPositiveButton(getResources().getString(R.string.play_services_cancel_dialog_continue_button), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			PrerequisiteCheckActivity checkActivity = (PrerequisiteCheckActivity)getActivity();
      			checkActivity.retry();
	    	}	
    	});
    	return builder.create();
    }
}
