/*
 * Shows a cancelable server error dialog with a single Close button. Its text is read from the
 * host KMActivity's getStateForConfigChanges map under the key _server_error_message. The host
 * must be a KMActivity, or the cast throws.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

public class ServerErrorDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        String server_error_message = (String)((KMActivity)getActivity()).getStateForConfigChanges().get("_server_error_message");
	    // With no stored message, the generic server_error string is shown.
	    if (server_error_message == null) {
	    	server_error_message = getString(R.string.server_error);
	    }
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			
			// Close only dismisses the dialog; nothing else happens.
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.server_error_title)
				.setMessage(server_error_message)
				.setPositiveButton(R.string.dialog_close, dialogClickListener)
				.setCancelable(true)
				.create();
	}
	
}
