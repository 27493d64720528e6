/*
 * Builds a one-button alert dialog from the title, message and positive-button listener that
 * subclasses supply, and reports whether that dialog is on screen.
 */
package com.pelviza.mobile.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

public abstract class AbstractDialogFragment extends DialogFragment {

	public abstract String getTitle();
	public abstract String getMessage();
	public abstract DialogInterface.OnClickListener getPositiveListener();

	/**
	 * Returns false before the dialog has been created or once it is gone, so callers can test it
	 * at any point.
	 */
	public boolean isDialogShowing() {
		if (getDialog() != null) {
			return getDialog().isShowing();
		}

		return false;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.dialog_positive), getPositiveListener());

		dialog.setTitle(getTitle());
		dialog.setMessage(getMessage());

		return dialog;
	}
}
