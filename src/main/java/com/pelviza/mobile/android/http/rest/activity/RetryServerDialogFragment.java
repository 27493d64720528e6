/*
 * Asks, after a server was not found, whether to retry, and passes the answer to the host
 * KMActivity's doRetryServer; the host must be a KMActivity.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

public class RetryServerDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			
			// Yes passes true and No passes false; the dialog cannot be cancelled, so back or an
			// outside touch reports neither.
			public void onClick(DialogInterface dialog, int which) {
				((KMActivity)getActivity()).doRetryServer(which == DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		};
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.logon_activity_msg_wrong_server)
				.setMessage(R.string.server_not_found_retry_question)
				.setPositiveButton(R.string.dialog_yes,
						dialogClickListener)
				.setNegativeButton(R.string.dialog_no, dialogClickListener)
				.setCancelable(false)
				.create();
	}
}
