/*
 * Shows the server's reset-password message, read from the hosting activity's intent extra,
 * followed by a prompt. Accepting calls the activity's onOkayButton. Declining or cancelling sends
 * a logoff request and then calls onLogoff. Both paths cast getActivity() to
 * ResetPasswordListener, so the hosting activity must implement it. Both paths also remove the
 * extra so the message is not shown again.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.http.rest.RestRequestFactory;

import org.restlet.data.Method;

public class ResetPasswordDialog extends DialogFragment {
	
	public interface ResetPasswordListener {
		public void onLogoff();
		public void onOkayButton();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// This dialog stays cancelable, so a back press or outside tap is treated as declining and
		// logs the user off.
		logOff();
		super.onCancel(dialog);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// generate message to display to user
		String userMessage = getActivity().getIntent().getStringExtra("reset_password_message");
		String resetPrompt = getResources().getString(R.string.logon_activity_reset_password_prompt);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(userMessage + "\n\n" + resetPrompt);
		
		// add positive button
		builder.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// get rid of the reset_password_message extra
				getActivity().getIntent().removeExtra("reset_password_message");
				
				((ResetPasswordListener)getActivity()).onOkayButton();
			}
		});
		
		// add negative button
		builder.setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				logOff();
			}
		});
		
		return builder.create();
	}

	/**
	 * The steps run in this order, so the activity's onLogoff still sees the
	 * reset_password_message extra before it is removed.
	 */
	private void logOff() {
		// call logoff request
		RestRequestFactory.executeXmlFlagged(getActivity(), Method.GET, "/logoff", null, null, null, null,
				null, true);
		
		((ResetPasswordListener)getActivity()).onLogoff();
		
		// get rid of the reset_password_message extra
		getActivity().getIntent().removeExtra("reset_password_message");
	}
}
