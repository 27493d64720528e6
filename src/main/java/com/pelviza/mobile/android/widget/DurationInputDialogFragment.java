/*
 * Uses a 24-hour TimePickerDialog, the class of that name in this package, to ask for a duration
 * in hours and minutes. On first creation the starting values come from the Host; after recreation
 * they come from the saved Bundle. The chosen value reaches Listener.onSetDuration through one of
 * two paths, picked by API level. A dismissal is reported through onDismiss unless
 * dismissWithoutCallback was used.
 */
package com.pelviza.mobile.android.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.TimePicker;

import com.pelviza.mobile.android.R;

public class DurationInputDialogFragment extends DialogFragment {

	public interface Host {
		public int getHours();
		public int getMinutes();
	}

	public interface Listener {
		public void onDismiss();
		public void onSetDuration(int hours, int minutes);
	}
	
	private static final String HOURS_KEY = TimePickerDialogFragment.class.getSimpleName() + "_HOURS";
	private static final String MINUTES_KEY = TimePickerDialogFragment.class.getSimpleName() + "_MINUTES";

	private boolean dismissWithoutCallback;
	private Host host;
	private Listener listener;
	TimePickerDialog dialog;
	
	public void setHost(Host host) {
		this.host = host;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int hours, minutes;
		//if savedInstanceState != null, then it is a simple rotation, not the real launch of the dialog.
		//Use the saved values in that case.
		if (savedInstanceState == null) {
			// Only a first creation reads the host, so setHost must be called before it.
			hours = host.getHours();
			minutes = host.getMinutes();
        } else {
			hours = savedInstanceState.getInt(HOURS_KEY);
			minutes = savedInstanceState.getInt(MINUTES_KEY);
		}
		android.app.TimePickerDialog.OnTimeSetListener onTimeSetListListener = null;
		DialogInterface.OnClickListener onClickListener = null;
		// On API 26 and later the result arrives through the OnTimeSetListener. On older versions
		// the positive button's click handler reads hour and minute from the dialog itself.
		// Exactly one of the two listeners is non-null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			onTimeSetListListener = new android.app.TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
					listener.onSetDuration(hours, minutes);
				}
			};
		} else {
			onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					TimePickerDialog timePickerDialog = (TimePickerDialog)dialogInterface;
					// Clearing focus first ends any edit still in progress in a picker field, so a
					// value being typed is committed before the hour and minute are read.
					if (timePickerDialog.getCurrentFocus() != null) {
						timePickerDialog.getCurrentFocus().clearFocus();
					}
					listener.onSetDuration(timePickerDialog.getHourOfDay(), timePickerDialog.getMinute());
				}
			};
		}
		// 24-hour mode lets the hours run from 0 to 23, so the largest duration is 23 hours 59
		// minutes.
		dialog = new TimePickerDialog(getActivity(), R.style.DateTimePickerDialogTheme, onTimeSetListListener, hours, minutes, true);
		// The positive button gets the resource label; its click listener is null on API 26 and
		// later.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getPositiveButtonText(getActivity()), onClickListener);
		dialog.setTitle("");
		return dialog;
	}

	private static CharSequence getPositiveButtonText(Context context) {
		return context.getText(R.string.time_picker_positive_button_label);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the dialog's current values, so a duration chosen but not yet confirmed survives
		// recreation.
		outState.putInt(HOURS_KEY, dialog.getHourOfDay());
		outState.putInt(MINUTES_KEY, dialog.getMinute());
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (!dismissWithoutCallback) {
			listener.onDismiss();
		}
	}

	public void dismissWithoutCallback() {
		// The flag is set before dismiss() so the onDismiss override sees it and does not call
		// listener.onDismiss().
		dismissWithoutCallback = true;
		dismiss();
	}

}
