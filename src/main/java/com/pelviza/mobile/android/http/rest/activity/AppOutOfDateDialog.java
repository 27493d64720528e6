/*
 * Builds a one-button alert saying the app is out of date. The user can close it only with the OK
 * button. The fragment's own cancelable flag is what DialogFragment applies to the dialog it
 * shows, so turning it off as well as the builder's flag blocks both back press and outside taps.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

public class AppOutOfDateDialog extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog dialog;
		
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.client_error)
		.setMessage(R.string.logon_activity_msg_app_out_of_date)
		.setPositiveButton(R.string.dialog_positive, okListener)
		.setCancelable(false);
		
		dialog = builder.create();
		setCancelable(false);
		
		return dialog;
		
	}
	
}
