/*
 * Shows a themed DatePickerDialog set to the date from a DatePickerSource, or after re-creation to
 * the date saved from the picker, and passes the picked date and the dismissal on to a
 * DatePickerCallback. The source and callback are plain fields that onCreateDialog and onDismiss
 * use directly, so both must be set before the dialog is created. dismissWithoutCallback raises a
 * flag that makes onDismiss skip the callback.
 */
package com.pelviza.mobile.android.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.pelviza.mobile.android.R;

public class DatePickerFragment extends DialogFragment {

	private static final String YEAR_KEY = DatePickerFragment.class.getSimpleName() + "_YEAR";
	private static final String MONTH_KEY = DatePickerFragment.class.getSimpleName() + "_MONTH";
	private static final String DAY_KEY = DatePickerFragment.class.getSimpleName() + "_DAY";

	private DatePickerSource dateSource;
	private DatePickerCallback callback;
	private DatePickerDialog dialog;
	/**
	 * Set only by dismissWithoutCallback and never cleared, so every later onDismiss of this
	 * instance skips the callback.
	 */
	private boolean silentDismiss;

	public void dismissWithoutCallback() {
		// The flag is raised before dismiss() so that the resulting onDismiss already sees it.
		this.silentDismiss = true;
		dismiss();
	}
	
	public DatePickerFragment() {
		super();
	}

	public void setDateSource(DatePickerSource source) {
		dateSource = source;
	}

	public void setDateCallback(DatePickerCallback dateSetCallback) {
		callback = dateSetCallback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int year;
		int month;
		int day;
		if (null == savedInstanceState) {
			year = dateSource.getDialogYear();
			month = dateSource.getDialogMonth();
			day = dateSource.getDialogDay();
		} else {
			// These values come from onSaveInstanceState, and the month is the picker's zero-based
			// month.
			year = savedInstanceState.getInt(YEAR_KEY);
			month = savedInstanceState.getInt(MONTH_KEY);
			day = savedInstanceState.getInt(DAY_KEY);
		}

		dialog = new DatePickerDialog(getActivity(), R.style.DateTimePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only report the date while the picker is shown
				if (!view.isShown()) {
					return;
				}
				callback.onDateSet(view, year, monthOfYear, dayOfMonth);
			}
		}, year, month, day);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dlg) {
		super.onDismiss(dlg);
		// Skip the callback when dismissed through dismissWithoutCallback().
		if (!silentDismiss){
			callback.onDismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Reads the live picker rather than the starting values, so a date changed before
		// re-creation is kept; dialog is set in onCreateDialog.
		outState.putInt(YEAR_KEY, dialog.getDatePicker().getYear());
		outState.putInt(MONTH_KEY, dialog.getDatePicker().getMonth());
		outState.putInt(DAY_KEY, dialog.getDatePicker().getDayOfMonth());
	}

	public interface DatePickerSource {
		public int getDialogYear();

		public int getDialogMonth();

		public int getDialogDay();
	}

	public interface DatePickerCallback {
		void onDateSet(DatePicker view, int year, int month, int day);
		void onDismiss();
	}

}
