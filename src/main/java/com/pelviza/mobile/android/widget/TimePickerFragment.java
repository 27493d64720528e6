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

/**
 * Shows a {@link SavingTimePickerDialog} and reports the result. It is set up either from a
 * {@link TimePickerSource} and {@link TimePickerCallback} (fixed 24-hour picker, blank title) or
 * from a {@link TimePickerListener} given to setCallbacks (12/24-hour, optional Clear button),
 * whose dismissal goes to a {@link DismissListener}. These must be set before the dialog is created.
 */
public class TimePickerFragment extends DialogFragment {
	
	/**
	 * Keys are prefixed with the class name so these entries don't collide with other keys in the
	 * same saved-state bundle.
	 */
	private static final String HOURS_FORMAT_KEY = TimePickerFragment.class.getSimpleName() + "_HOURS_FORMAT";
	private static final String CLEAR_BUTTON_KEY = TimePickerFragment.class.getSimpleName() + "_SHOW_CLEAR_TIME_BUTTON";
	private static final String HOURS_KEY = TimePickerFragment.class.getSimpleName() + "_HOURS";
	private static final String MINUTES_KEY = TimePickerFragment.class.getSimpleName() + "_MINUTES";
	
	private TimePickerSource timeSource;
	private TimePickerCallback timeCallback;
	/**
	 * Neither the callbacks nor the dismiss listener are saved, so after re-creation both must be
	 * set again before they are called.
	 */
	private TimePickerListener callbacks;
	private DismissListener dismissListener;
	boolean is24Hour;
	boolean showClearButton;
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
	
	/**
	 * Dismisses without notifying the dismiss listener, as dismissWithoutCallback().
	 */
	public void clearAndDismiss() {
		dismissWithoutCallback();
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
	
	/**
	 * Sets the object that supplies the picker's settings and receives the chosen time.
	 */
	public void setCallbacks(TimePickerListener callbacks) {
		this.callbacks = callbacks;
	}
	
	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	private void onTimeChosen(int hour, int minute) {
		if (callbacks != null) {
			callbacks.onTimeSet(hour, minute);
		} else {
			timeCallback.onTimeSet(hour, minute);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int hours;
		int minutes;
		// Without saved state, the callbacks or timeSource must already be set. After recreation
		// the saved picker values are used instead.
		if (savedInstanceState != null) {
			is24Hour = savedInstanceState.getBoolean(HOURS_FORMAT_KEY, true);
			showClearButton = savedInstanceState.getBoolean(CLEAR_BUTTON_KEY);
			hours = savedInstanceState.getInt(HOURS_KEY);
			minutes = savedInstanceState.getInt(MINUTES_KEY);
		} else if (callbacks != null) {
			is24Hour = callbacks.getIs24HourFormat();
			showClearButton = callbacks.shouldShowClearButton();
			hours = callbacks.getHourForDialog();
			minutes = callbacks.getMinutesForDialog();
		} else {
			// The time source's picker always has the 24-hour view.
			is24Hour = true;
			hours = timeSource.getHour();
			minutes = timeSource.getMinute();
		}
		
		TimePickerDialog.OnTimeSetListener onTimeSetListener = null;
		DialogInterface.OnClickListener onClickListener = null;
		
		// From API 26 the time is reported through OnTimeSetListener,
		// below it through the positive button's OnClickListener
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					onTimeChosen(hourOfDay, minute);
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
					
					onTimeChosen(dialog.getHour(), dialog.getMinute());
				}
			};
		}
				
		dialog = new SavingTimePickerDialog(
				getActivity(), 
				R.style.DateTimePickerDialogTheme, 
				onTimeSetListener, 
				hours, 
				minutes, 
				is24Hour);
		
		// Relabels the positive button. On API 26 and above onClickListener is null here, and the
		// time reaches the callback through onTimeSetListener instead.
		dialog.setButton(
				DialogInterface.BUTTON_POSITIVE, 
				getPositiveButtonLabel(getActivity()), 
				onClickListener);
		
		if (showClearButton) {
			// The negative slot holds the clear button, which only calls onClear(). As with any
			// AlertDialog button, the dialog closes after the click, so onDismiss() also runs.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.time_picker_clear_button), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					callbacks.onClear();
				}
			});
		}
		
		// Clear the default title of the time source's picker
		if (callbacks == null) {
			dialog.setTitle("");
		}
		
		return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dlg) {
		super.onDismiss(dlg);
		// Skip the callback when dismissed through dismissWithoutCallback().
		if (!silentDismiss){
			if (dismissListener != null) {
				dismissListener.onDismiss();
			}
			if (timeCallback != null) {
				timeCallback.onDismiss();
			}
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HOURS_FORMAT_KEY, is24Hour);
        outState.putBoolean(CLEAR_BUTTON_KEY, showClearButton);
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
		void onTimeSet(int hour, int minute);
		/**
		 * Called when dialog dismissed.
		 */
		void onDismiss();
	}
	
	public interface TimePickerModel {
		boolean shouldShowClearButton();
		int getHourForDialog();
		int getMinutesForDialog();
		boolean getIs24HourFormat();
	}
	
	public interface TimePickerListener extends TimePickerModel {
		void onTimeSet(int hour, int minute);
		
		/**
		 * Called when the clear button is pressed. The button is shown when the model's
		 * shouldShowClearButton() is true.
		 */
		void onClear();
	}
	
	public interface DismissListener {
		/**
		 * Called when the dialog is dismissed.
		 */
		void onDismiss();
	}
	
}
