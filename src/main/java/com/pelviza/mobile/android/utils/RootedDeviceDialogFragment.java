/*
 * Non-cancelable dialog that warns about a rooted device and tells the host activity when the
 * positive button is pressed.
 */
package com.pelviza.mobile.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

public class RootedDeviceDialogFragment extends AbstractDialogFragment {

	private DismissListener listener = null;

	public interface DismissListener {
		void onDismissed();
	}

	@Override
	public String getMessage() {
		return getResources().getString(R.string.rooted_device_message);
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.app_name);
	}

	@Override
	public DialogInterface.OnClickListener getPositiveListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (listener != null) {
					listener.onDismissed();
				}
			}
		};
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DismissListener, or this cast throws.
		listener = (DismissListener) getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
		// Both the dialog and the fragment are made non-cancelable and outside touches are
		// ignored, so only the positive button closes it.
		dialog.setCancelable(false);
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}
}
