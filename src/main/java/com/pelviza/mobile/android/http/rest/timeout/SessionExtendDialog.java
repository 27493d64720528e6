/*
 * Warns the user that the session is about to time out and offers one button to continue. Pressing
 * it calls the SessionExtendListener given to setListener, then cancels the dialog. isShowing
 * reports false until the fragment has built its dialog.
 */
package com.pelviza.mobile.android.http.rest.timeout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

public class SessionExtendDialog extends DialogFragment {

	protected SessionExtendListener listener;

	public boolean isShowing() {
		if (this.getDialog() != null) {
			return this.getDialog().isShowing();
		} else {
			return false;
		}
	}

	public void setListener(SessionExtendListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The builder uses the current top KMActivity, not the activity this fragment is attached
		// to.
		KMActivity activity = KMActivity.getTopActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.session_extend_dialog_title);
		builder.setMessage(R.string.session_extend_dialog_message);
		builder.setCancelable(false);

		builder.setPositiveButton(R.string.session_extend_dialog_confirmation,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						// With no listener set, the button only closes the dialog and extends
						// nothing.
						if (listener != null) {
							listener.onSessionContinue();
						}
						pDialog.cancel();
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		// Cancelling is turned off on the dialog, on the fragment and for outside touches, so the
		// button is the only way to close it.
		this.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Specifies the operation to carry out if the user desires to extend their
	 * session.
	 */
	public static interface SessionExtendListener {

		/** Perform any operations required to continue with the current session. */
		public void onSessionContinue();

	}

}
