package com.pelviza.mobile.android.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.TimePicker;

import com.pelviza.mobile.android.R;

public class TimePickerFragment extends DialogFragment {
	
	/**
	 * Saved-state keys for the picker's hour and minute.
	 */
	private static final String HOURS_KEY = TimePickerDialogFragment.class.getSimpleName() + "_HOURS";
	private static final String MINUTES_KEY = TimePickerDialogFragment.class.getSimpleName() + "_MINUTES";
	
	private TimePickerSource timeSource;
	private TimePickerCallback timeCallback;
	SavingTimePickerDialog dialog;
	private boolean silentDismiss;
	
	/**
	 * Replaces the label of the dialog's positive button.
	 */
	private static CharSequence getPositiveButtonLabel(Context context) {
		return context.getText(R.string.time_picker_positive_button_label);
	}
	
	/**
	 * silentDismiss is set before dismiss() because onDismiss reads it, and it stays set for the
	 * life of the fragment.
	 */
	public void dismissWithoutCallback(){
		this.silentDismiss = true;
		dismiss();
	}
	
	public TimePickerFragment() {
		super();
	}
	
	public void setTimeSource(TimePickerSource timeSource) {
		this.timeSource = timeSource;
	}
	
	public void setTimeCallback(TimePickerCallback timeSetCallback) {
		timeCallback = timeSetCallback;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int hours;
		int minutes;
		// Without saved state, timeSource must already be set. After recreation the saved picker
		// values are used instead.
		if (savedInstanceState == null) {
			hours = timeSource.getHour();
			minutes = timeSource.getMinute();
		} else {
			hours = savedInstanceState.getInt(HOURS_KEY);
			minutes = savedInstanceState.getInt(MINUTES_KEY);
		}
		
		TimePickerDialog.OnTimeSetListener onTimeSetListener = null;
		DialogInterface.OnClickListener onClickListener = null;
		
		// From API 26 the time is reported through OnTimeSetListener,
		// below it through the positive button's OnClickListener
		if (Build.VERSION.SDK_INT >= 26) {
			onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					timeCallback.onTimeSet2(hourOfDay, minute);
				}
			};
		} else {
			onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int button) {
					SavingTimePickerDialog dialog = ((SavingTimePickerDialog)dlg);
					
					// Focus is cleared first so that a value still being typed into the picker is
					// committed before the hour and minute are read.
					if (dialog.getCurrentFocus() != null) {
						dialog.getCurrentFocus().clearFocus();
					}
					
					timeCallback.onTimeSet2(dialog.getHour(), dialog.getMinute());
				}
			};
		}
				
		// The final true selects the 24-hour view.
		dialog = new SavingTimePickerDialog(
				getActivity(), 
				R.style.DateTimePickerDialogTheme, 
				onTimeSetListener, 
				hours, 
				minutes, 
				true);
		
		// Relabels the positive button. On API 26 and above onClickListener is null here, and the
		// time reaches the callback through onTimeSetListener instead.
		dialog.setButton(
				DialogInterface.BUTTON_POSITIVE, 
				getPositiveButtonLabel(getActivity()), 
				onClickListener);
		
		// Clear the default title
		dialog.setTitle("");
		
		return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dlg) {
		super.onDismiss(dlg);
		// Skip the callback when dismissed through dismissWithoutCallback().
		if (!silentDismiss){
			timeCallback.onDismiss();
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the values currently shown, so recreation restores an unfinished choice.
        int newHours = dialog.getHour();
        outState.putInt(HOURS_KEY, newHours);
        outState.putInt(MINUTES_KEY, dialog.getMinute());
    }
	
	public interface TimePickerSource {
		public int getHour();
		public int getMinute();
	}
	
	public interface TimePickerCallback {
		
		/**
		 * Called with the chosen hour and minute.
		 * @param hour
		 * @param minute
		 */
		void onTimeSet2(int hour, int minute);
		/**
		 * Called when dialog dismissed.
		 */
		void onDismiss();
	}
	
}
