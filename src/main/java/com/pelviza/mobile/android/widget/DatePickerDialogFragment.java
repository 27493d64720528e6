/*
 * Wraps a DatePickerDialog in a fragment. On first creation the initial date comes from the Host;
 * after recreation it comes from the saved Bundle. A set date and a dismissal are reported to the
 * Listener. setHost must be called before a first creation, and setListener before the user can
 * set a date or dismiss the dialog. dismissWithoutCallback closes the dialog without the dismiss
 * notification.
 */
package com.pelviza.mobile.android.widget;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.pelviza.mobile.android.R;

public class DatePickerDialogFragment extends DialogFragment {

	public interface Host {
		public int getDialogYear();
		public int getDialogMonth();
		public int getDialogDay();
	}

	public interface Listener {
		public void onDismiss();
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}
	
	/**
	 * Keys under which onSaveInstanceState stores the picker's date and onCreateDialog reads it
	 * back.
	 */
	private static final String YEAR_KEY = DatePickerDialogFragment.class.getSimpleName() + "_YEAR";
	private static final String MONTH_KEY = DatePickerDialogFragment.class.getSimpleName() + "_MONTH";
	private static final String DAY_KEY = DatePickerDialogFragment.class.getSimpleName() + "_DAY";

	private boolean dismissWithoutCallback;
	private Host host;
	private Listener listener;
	private DatePickerDialog dialog;
	
	public void setHost(Host host) {
		this.host = host;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int year, month, day;
		//if savedInstanceState != null, then it is a simple rotation, not the real launch of the dialog.
		//Use the saved values in that case.
		if (savedInstanceState == null) {
			// A null savedInstanceState is the only case that reads the host, so host must be set
			// by then.
			year = host.getDialogYear();
			month = host.getDialogMonth();
			day = host.getDialogDay();
		} else {
			year = savedInstanceState.getInt(YEAR_KEY);
			month = savedInstanceState.getInt(MONTH_KEY);
			day = savedInstanceState.getInt(DAY_KEY);
		}
		OnDateSetListener onDateSetListener = new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The date is forwarded only while the picker view is shown. A callback arriving
				// when it is not on screen is dropped.
				if (view.isShown()) {
					listener.onDateSet(view, year, monthOfYear, dayOfMonth);
				}
			}
		};
		// Values go straight to DatePickerDialog, whose months are zero-based, so getDialogMonth
		// must return 0 to 11.
		dialog = new DatePickerDialog(getActivity(), R.style.DateTimePickerDialogTheme, onDateSetListener, year, month, day);
		return dialog;
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the picker's current values, not the initial ones, so an unconfirmed selection
		// survives recreation.
		outState.putInt(YEAR_KEY, dialog.getDatePicker().getYear());
		outState.putInt(MONTH_KEY, dialog.getDatePicker().getMonth());
		outState.putInt(DAY_KEY, dialog.getDatePicker().getDayOfMonth());
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (!dismissWithoutCallback) {
			listener.onDismiss();
		}
	}

	/**
	 * The flag is set before dismiss() so the onDismiss override, which runs during dismissal,
	 * sees it and skips listener.onDismiss().
	 */
	public void dismissWithoutCallback() {
		dismissWithoutCallback = true;
		dismiss();
	}

}
