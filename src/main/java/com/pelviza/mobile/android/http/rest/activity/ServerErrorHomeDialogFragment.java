/*
 * Shows a cancelable server error dialog like ServerErrorDialogFragment's, with an extra Home
 * button that calls Home.goHome with the host activity.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Home;

public class ServerErrorHomeDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs a KMActivity host and reads the same _server_error_message key as
        // ServerErrorDialogFragment.
        String resetMessage = (String)((KMActivity)getActivity()).getStateForConfigChanges().get("_server_error_message");
	    // Falls back to the generic server_error string when no message is stored.
	    if (resetMessage == null) {
			resetMessage = getString(R.string.server_error);
	    }
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		// Home hands off to Home.goHome, while Close only dismisses the dialog.
		DialogInterface.OnClickListener goHomeClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    Home.goHome(getActivity());
			}
		};
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.server_error_title)
				.setMessage(resetMessage)
				.setPositiveButton(R.string.dialog_close, dialogClickListener)
				.setNeutralButton(R.string.dialog_home, goHomeClickListener)
				.setCancelable(true)
				.create();
	}
	
}
