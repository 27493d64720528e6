/*
 * Shows a time picker whose starting settings come from a Host on first creation and from the
 * saved Bundle after recreation, and reports the user's choice to a Listener. onCreateDialog reads
 * the format, the clear-button flag, the hour and the minute, then picks a result callback by API
 * level. It can also add a negative button that clears the time. onSaveInstanceState writes the
 * dialog's current hour and minute back under the same keys, so a recreated dialog reopens at what
 * the user had picked. Dismissal notifies the listener unless dismissWithoutCallback triggered it.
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

public class TimePickerDialogFragment extends DialogFragment {

    /**
     * Each key is prefixed with the simple class name so it stays distinct from other entries in
     * the same saved-state Bundle.
     */
    private static final String HOURS_FORMAT_KEY =
        TimePickerDialogFragment.class.getSimpleName() + "_HOURS_FORMAT";

    private static final String SHOW_CLEAR_TIME_BUTTON_KEY =
        TimePickerDialogFragment.class.getSimpleName() + "_SHOW_CLEAR_TIME_BUTTON";

    private static final String HOURS_KEY =
        TimePickerDialogFragment.class.getSimpleName() + "_HOURS";

    private static final String MINUTES_KEY =
        TimePickerDialogFragment.class.getSimpleName() + "_MINUTES";

    /**
     * The listener must be set through setListener before the user can act on the dialog, since
     * every callback below calls it directly.
     */
    public interface Listener{
        void onSetTime(int hourOfDay, int minute);
        void onDismiss();
        void onClearTime();
    }

    /** interface that hosting activities or fragments must implement */
    public interface Host {
        boolean getIs24HourFormat();
        boolean showClearTimeButton();
        /**
         * The Host is only consulted when there is no saved state; after recreation the Bundle
         * supplies these values instead.
         */
        int getHourForDialog();
        int getMinutesForDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour;
        int minute;
        // A null Bundle means first creation, so the host supplies the values; otherwise the
        // values saved in onSaveInstanceState are restored, including the hour and minute last
        // selected.
        if (savedInstanceState == null) {
            is24HourFormat = host.getIs24HourFormat();
            showClearTimeButton = host.showClearTimeButton();
            hour = host.getHourForDialog();
            minute = host.getMinutesForDialog();
        } else {
            is24HourFormat = savedInstanceState.getBoolean(HOURS_FORMAT_KEY);
            showClearTimeButton = savedInstanceState.getBoolean(SHOW_CLEAR_TIME_BUTTON_KEY);
            hour = savedInstanceState.getInt(HOURS_KEY);
            minute = savedInstanceState.getInt(MINUTES_KEY);
        }

        // The branch below sets exactly one of these, and the other stays null when handed to the
        // dialog.
        android.app.TimePickerDialog.OnTimeSetListener onThemeSetListenerForApi26 = null;
        DialogInterface.OnClickListener onClickListenerBeforeApi26 = null;
        // from api26 on the time is reported through the time-set callback, before that through the positive button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            onThemeSetListenerForApi26 = new android.app.TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    listener.onSetTime(hourOfDay, minute);
                }
            };
        } else {
            onClickListenerBeforeApi26 =  new DialogInterface.OnClickListener() {
              @Override
                public void onClick(DialogInterface dialog, int which) {
                  // clear the focus from the time fields before reading the values
                  TimePickerDialog timePickerDialog = (TimePickerDialog)dialog;
                  // getCurrentFocus can return null when no view holds focus, hence the check
                  // before clearing.
                  if (timePickerDialog.getCurrentFocus() != null) {
                      timePickerDialog.getCurrentFocus().clearFocus();
                  }
                  listener.onSetTime(timePickerDialog.getHourOfDay(), timePickerDialog.getMinute());
              }
            };
        }

        dialog = new TimePickerDialog(getActivity(), R.style.DateTimePickerDialogTheme, onThemeSetListenerForApi26, hour, minute, is24HourFormat );
        // On API 26 and later this click listener is null, leaving the result to the time-set
        // callback given to the constructor.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getPositiveButtonText(getActivity()), onClickListenerBeforeApi26);
        // A click on the clear button calls onClearTime, and the dismissal that follows also
        // reaches onDismiss below.
        if (showClearTimeButton) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.time_picker_clear_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClearTime();
                    // dismiss() is called automatically.
                }
            } );
        }
        return dialog;
    }

    private static CharSequence getPositiveButtonText(Context context) {
        return context.getText(R.string.time_picker_positive_button_label);
    }

    public void setHost(Host host) {
        this.host = host;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HOURS_FORMAT_KEY, is24HourFormat);
        outState.putBoolean(SHOW_CLEAR_TIME_BUTTON_KEY, showClearTimeButton);
        // The dialog's current selection is saved rather than the host's initial values, so a
        // recreated dialog keeps the user's edits.
        outState.putInt(HOURS_KEY, dialog.getHourOfDay());
        outState.putInt(MINUTES_KEY, dialog.getMinute());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag is only ever set to true, so after dismissWithoutCallback this instance never
        // calls listener.onDismiss again.
        if (!dismissWithoutCallback) {
            listener.onDismiss();
        }
    }

    /**
     * The flag is set before dismiss() so the resulting onDismiss sees it and skips the listener.
     */
    public void dismissWithoutCallback() {
        dismissWithoutCallback = true;
        dismiss();

    }

    /**
     * These fields are filled in onCreateDialog and written out in onSaveInstanceState.
     */
    boolean is24HourFormat;
    boolean showClearTimeButton;

    private Host host;
    private Listener listener;
    private boolean dismissWithoutCallback;
    /**
     * The dialog is created in onCreateDialog, and onSaveInstanceState reads its hour and minute.
     */
    private TimePickerDialog dialog;
}
