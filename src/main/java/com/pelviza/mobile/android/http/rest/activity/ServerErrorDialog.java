/*
 * Shows a closable server error alert. Its text comes from the hosting KMActivity's config-change
 * state under the key _server_error_message. The message is read again each time the dialog is
 * rebuilt, for example after a rotation.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

public class ServerErrorDialog extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = (String)((KMActivity)getActivity()).getStateForConfigChanges().get("_server_error_message");
		// When no message has been stored, the generic server error text is shown instead.
		if(message == null){
		    message = getString(R.string.server_error);
		}       
		
		AlertDialog dialog;
		
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.server_error_title)
		.setMessage(message)
		.setPositiveButton(R.string.dialog_close, okListener)
		.setCancelable(true);
		
		dialog = builder.create();
		
		return dialog;
		
	}
	
}
