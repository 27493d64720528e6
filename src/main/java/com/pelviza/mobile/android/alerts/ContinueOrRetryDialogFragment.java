/*
 * Shows a two-button message dialog for a Play services cancel case and passes each choice back to
 * the host activity, which must be a PrerequisiteCheckActivity or the cast fails.
 */
package com.pelviza.mobile.android.alerts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

public class ContinueOrRetryDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(
				R.string.play_services_cancel_dialog_description));
		// The negative button calls checkGooglePlay on the host, so the check runs again.
		builder.setNegativeButton(
				getResources().getString(
						R.string.play_services_cancel_dialog_retry_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((PrerequisiteCheckActivity) getActivity())
								.checkGooglePlay();
					}
				});
		builder.setPositiveButton(
				getResources().getString(
						R.string.play_services_cancel_dialog_continue_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((PrerequisiteCheckActivity) getActivity())
								.retry();
					}
				});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Cancelling the dialog, such as with back, leads to the host's retry, the same as the
	 * positive button.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		((PrerequisiteCheckActivity) getActivity())
				.retry();
	}
	
	/**
	 * Gives false, not an error, while no dialog exists yet.
	 */
	boolean isShowing(){
		return (getDialog() != null) ? getDialog().isShowing() : false;
	}
}
