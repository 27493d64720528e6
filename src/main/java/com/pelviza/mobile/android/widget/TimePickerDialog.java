package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * Extends the Android TimePickerDialog to allow for customization.
 * Add the ability to save state for the time values of the dialog.
 *
 */
public class TimePickerDialog extends android.app.TimePickerDialog
{
	private final String HOUR_KEY = "Hour";
	private final String MINUTE_KEY = "Minute";
	
	/**
	 * Mirrors the picker's current time, since onTimeChanged keeps it updated.
	 */
	private int hourOfDay;
	private int minute;

	public TimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, theme, listener, hourOfDay, minute, is24HourView);
		this.hourOfDay = hourOfDay;
		this.minute = minute;
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		super.onTimeChanged(view, hourOfDay, minute);
		this.hourOfDay = hourOfDay;
		this.minute = minute;
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle outState = super.onSaveInstanceState();
		// A fresh Bundle is used when super saves nothing.
		if (outState == null) outState = new Bundle();
		outState.putInt(HOUR_KEY, hourOfDay);
		outState.putInt(MINUTE_KEY, minute);
		return outState;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key reads as 0.
		int hourOfDay = savedInstanceState.getInt(HOUR_KEY);
		int minute = savedInstanceState.getInt(MINUTE_KEY);
		// Set a different hour first, then the restored time, so the picker is updated
		updateTime((hourOfDay + 1) % 24, minute);
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		updateTime(this.hourOfDay, this.minute);
	}
	
	public int getHourOfDay() {
		return this.hourOfDay;
	}
	
	public int getMinute() {
		return this.minute;
	}
}
