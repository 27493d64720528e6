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
 * Shows a {@link SavingTimePickerDialog} set up from a {@link TimePickerModel} and reports the
 * result through a {@link TimePickerListener}. Both must be set before the dialog is created.
 */
public class TimePickerFragment extends DialogFragment {
    /**
     * Neither the model nor the listener is saved, so after re-creation both must be set again
     * before the listener is called.
     */
    private TimePickerModel model;
    private TimePickerListener listener;
    boolean is24Hour;
    boolean showClearButton;
    private SavingTimePickerDialog dialog;
    /**
     * Keys are prefixed with the class name so these entries don't collide with other keys in the
     * same saved-state bundle.
     */
    private static final String hoursFormatKey = TimePickerFragment.class.getSimpleName() + "_HOURS_FORMAT";
    private static final String clearButtonKey = TimePickerFragment.class.getSimpleName() + "_SHOW_CLEAR_TIME_BUTTON";
    private static final String hoursKey = TimePickerFragment.class.getSimpleName() + "_HOURS";
    private static final String minutesKey = TimePickerFragment.class.getSimpleName() + "_MINUTES";
    private boolean clearing; // set while dismissing the dialog when the time is being cleared

    public interface TimePickerModel {
        boolean shouldShowClearButton();
        int getHourForDialog();
        int getMinutesForDialog();
        boolean getIs24HourFormat();
    }

    public interface TimePickerListener {
        void onTimeSet3(int hour, int minute);
        /**
         * Called when the dialog is dismissed.
         */
        void onDismiss();

        /**
         * Called when the clear button is pressed. The button is shown when the model's
         * shouldShowClearButton() is true.
         */
        void onClear();
    }

    private static CharSequence getPositiveButtonLabel(Context context) {
        return context.getText(R.string.time_picker_positive_button_label);
    }

    public void clearAndDismiss() {
        // Keeps onDismiss() from notifying the listener
        clearing = true;
        dismiss();
    }

    /**
     * Sets the model used by the fragment
     */
    public void setModel(TimePickerModel model) {
        this.model = model;
    }

    /**
     * Sets the listener that the fragment uses to call back to its container
     */
    public void setListener(TimePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour, minute;
        // On re-creation the saved values are used and the model is not read.
        if(savedInstanceState == null) {
            is24Hour = model.getIs24HourFormat();
            showClearButton = model.shouldShowClearButton();
            hour = model.getHourForDialog();
            minute = model.getMinutesForDialog();
        } else {
            is24Hour = savedInstanceState.getBoolean(hoursFormatKey);
            showClearButton = savedInstanceState.getBoolean(clearButtonKey);
            hour = savedInstanceState.getInt(hoursKey);
            minute = savedInstanceState.getInt(minutesKey);
        }

        TimePickerDialog.OnTimeSetListener onTimeSetListener = null;
        DialogInterface.OnClickListener onClickListener = null;

        // From API 26 the time is reported through the OnTimeSetListener, below that through
        // the positive button's click listener.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    listener.onTimeSet3(hourOfDay, minute);
                }
            };
        }else {
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The cast holds because this listener is attached only to the
                    // SavingTimePickerDialog built below.
                    SavingTimePickerDialog savingTimePickerDialog = (SavingTimePickerDialog) dialog;
                    // Clearing focus makes the picker commit a value still being typed before the
                    // hour and minute are read.
                    if(savingTimePickerDialog.getCurrentFocus() != null)
                        savingTimePickerDialog.getCurrentFocus().clearFocus();
                    listener.onTimeSet3(savingTimePickerDialog.getHour(), savingTimePickerDialog.getMinute());
                }
            };
        }
        dialog = new SavingTimePickerDialog(getActivity(), R.style.DateTimePickerDialogTheme, onTimeSetListener,
                hour, minute, is24Hour);


        // Relabels the positive button. Below API 26 this button is also where the time is
        // reported.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getPositiveButtonLabel(getActivity()), onClickListener);
        if (showClearButton) {
            // The negative slot holds the clear button, which only calls onClear(). As with any
            // AlertDialog button, the dialog closes after the click, so onDismiss() also runs
            // unless clearAndDismiss() set the flag.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.time_picker_clear_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClear();
                }
            });
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skipped when the dismiss came from clearAndDismiss().
        if (!clearing) {
            listener.onDismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(hoursFormatKey, is24Hour);
        outState.putBoolean(clearButtonKey, showClearButton);
        // Reads the dialog's own copy of the time, so onCreateDialog must have run before the
        // state is saved.
        outState.putInt(hoursKey, dialog.getHour());
        outState.putInt(minutesKey, dialog.getMinute());
    }
}
