/*
 * Cordova plugin that shows a native time picker for the "show" action and returns the chosen time
 * to JavaScript. The picker fragment pulls its starting time from getHourForDialog and
 * getMinutesForDialog, and reports a choice through onTimeSet. onDismiss then resolves the saved
 * callback. A layout-change listener on the web view, registered once, rebuilds a picker that is
 * showing and keeps the time the user has dialled in so far.
 */
package com.pelviza.cordova.plugin.inputcontrols;

import android.text.format.DateFormat;
import android.view.View;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.widget.SavingTimePickerDialog;
import com.pelviza.mobile.android.widget.TimePickerFragment;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display a time picker.
 */
public class TimePickerControlPlugin extends CordovaPlugin
    implements TimePickerFragment.TimePickerListener, TimePickerFragment.DismissListener
{
    /**
     * Callback from the latest "show" call; onDismiss completes it.
     */
    private CallbackContext callback;
    /**
     * Starting hour and minute handed to the picker; the layout listener overwrites them with the
     * dialog's current values before it rebuilds.
     */
    private int hour;
    private int minute;
    /**
     * Reset on each "show" and set by onTimeSet, so onDismiss can tell a chosen time from a
     * cancel.
     */
    private boolean timeSelected;
    private int selectedHour;
    private int selectedMinute;
    private TimePickerFragment dialogFragment;
    /**
     * Keeps the layout listener to one registration per plugin instance, since execute adds it on
     * every call.
     */
    private boolean layoutListenerAdded;

    private void showTimePicker() {
        dialogFragment = new TimePickerFragment();
        dialogFragment.setCallbacks(this);
        dialogFragment.setDismissListener(this);
        dialogFragment.show(cordova.getActivity().getFragmentManager(), "TimePickerCordovaPlugin");
    }

    @Override
    public void onTimeSet(int hour, int minute)
    {
        // Only records the choice; JavaScript is answered later, in onDismiss.
        timeSelected = true;
        this.selectedHour = hour;
        this.selectedMinute = minute;
    }

    @Override
    public boolean execute(String action, JSONArray json, CallbackContext callbackContext) throws JSONException {
        // Any action returns true, but only "show" opens a picker.
        if (action.equals("show")) {
            // Argument 0 is the hour and argument 1 the minute; a missing or non-numeric entry
            // makes getInt throw JSONException out of execute.
            hour = json.getInt(0);
            minute = json.getInt(1);
            callback = callbackContext;
            timeSelected = false;
            showTimePicker();
        }

        // Re-create a showing picker on layout changes, keeping the time it shows.
        if (!layoutListenerAdded)
        webView.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // A rebuild happens only while a picker dialog is actually on screen.
                if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing())
                {
                    SavingTimePickerDialog dialog = ((SavingTimePickerDialog)dialogFragment.getDialog());
                    if (dialog != null) {
                        // If the user has scrolled a picker that opened at 9:00 to 14:30, hour and
                        // minute become 14 and 30, so the new picker opens at 14:30.
                        hour = dialog.getHour();
                        minute = dialog.getMinute();
                    }
                    dialogFragment.clearAndDismiss();
                    showTimePicker();
                }
            }
        });
        layoutListenerAdded = true;
        return true;
    }

    @Override
    public int getHourForDialog() {
        return hour;
    }

    @Override
    public boolean getIs24HourFormat() {
        // Follows the device's 12/24-hour setting, read through the application context.
        return DateFormat.is24HourFormat(KronosMobile.getInstance());
    }

    @Override
    public int getMinutesForDialog() {
        return minute;
    }

    @Override
    public boolean shouldShowClearButton() {
        return false;
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onDismiss() {
        // A picked 14:30 is sent to JavaScript as {"hours":14,"minutes":30}.
        if (timeSelected) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("hours", selectedHour);
                parameters.put("minutes", selectedMinute);
            } catch (JSONException e) {}
            this.callback.success(parameters);
        } else
            this.callback.success((String)null);
    }
}
