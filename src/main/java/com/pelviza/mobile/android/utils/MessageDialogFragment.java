/*
 * Shows an alert with a message and positive and close buttons that both call one supplied
 * listener, which tells them apart by the button id. configure must run before the fragment is
 * shown, since the fields are not saved in the bundle.
 */
package com.pelviza.mobile.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;

public class MessageDialogFragment extends DialogFragment {
	
	private String message;
	private Activity activity;
	private OnClickListener listener;
	
	public void configure(String msg, Activity a, OnClickListener l) {
		message = msg;
		activity = a;
		listener = l;
	}
	
	public boolean isDialogShowing() {
		if (getDialog() != null) {
			return getDialog().isShowing();
		}
		
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the message and listener across configuration changes,
		// which would otherwise come back empty.
		setRetainInstance(true);
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		activity = getActivity();
		return new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(KronosMobile.getInstance().getString(R.string.dialog_positive), listener)
				.setNegativeButton(KronosMobile.getInstance().getString(R.string.dialog_close), listener)
				.create();
	}
	
}
