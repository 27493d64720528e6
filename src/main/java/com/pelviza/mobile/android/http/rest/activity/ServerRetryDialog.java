/*
 * Asks whether to retry reaching the server after it was not found. Both buttons share one
 * listener, which passes true for Yes and false for No to the KMActivity's doRetryServer.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

public class ServerRetryDialog extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog dialog;
		
		DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((KMActivity)getActivity()).doRetryServer(which == DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		};
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.logon_activity_msg_wrong_server)
		.setMessage(R.string.server_not_found_retry_question)
		.setPositiveButton(R.string.dialog_yes, retryListener)
		.setNegativeButton(R.string.dialog_no, retryListener)
		.setCancelable(false);
		
		dialog = builder.create();
		// Both the fragment and the dialog are non-cancelable, so the only way out is one of the
		// two buttons. Each of them reports the choice to doRetryServer.
		setCancelable(false);
		
		return dialog;
		
	}
	
}
