/*
 * Shows a native date picker for the JavaScript show action and replies with the chosen day as
 * epoch milliseconds in a string, or null when nothing was chosen. The starting year, month and
 * day fields feed DatePickerFragment through the source getters, and onDateSet records the choice
 * that onDismiss later reports through the stored callback. A web-view layout listener rebuilds a
 * visible picker after any layout change, carrying the wheel values over so the user keeps the
 * date picked so far.
 */
package com.pelviza.cordova.plugin.inputcontrols;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.pelviza.mobile.android.widget.DatePickerFragment;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;

public class DatePickerControlPlugin extends CordovaPlugin implements DatePickerFragment.DatePickerSource, DatePickerFragment.DatePickerCallback {

    /**
     * Zero-based month as in Calendar, which is also what DatePicker uses.
     */
    private int dialogYear;

    private int dialogMonth;

    private int dialogDay;

    /**
     * Set only by onDateSet and cleared by initDialogDate, so each show starts with nothing
     * selected.
     */
    private boolean dateSelected;

    /**
     * First instant of the chosen day in Joda's default time zone; meaningful only while
     * dateSelected is true.
     */
    private long selectedMillis;

    private CallbackContext callbackContext;

    private DatePickerFragment dialog;

    /**
     * Listener currently on the web view, kept so the next execute can remove it before adding a
     * new one.
     */
    private View.OnLayoutChangeListener layoutListener;

    public DatePickerControlPlugin() { }

    /**
     * initialize the dialog DateTime with the value, and store the CallbackContext
     *
     * @param utcTimeInMilliseconds - utc time in milliseconds
     * @param callbackContext       - the cordova CallbackContext, store it so we can return with it on date selected
     */
    private void initDialogDate(long utcTimeInMilliseconds, CallbackContext callbackContext) {
        // Calendar.getInstance uses the device default time zone, so the year, month and day
        // fields are read in that zone, not in UTC.
        Calendar utcCalendar = Calendar.getInstance();
        utcCalendar.clear();
        utcCalendar.setTimeInMillis(utcTimeInMilliseconds);

        this.dialogYear = utcCalendar.get(Calendar.YEAR);
        this.dialogMonth = utcCalendar.get(Calendar.MONTH);
        this.dialogDay = utcCalendar.get(Calendar.DAY_OF_MONTH);
        this.callbackContext = callbackContext;
        this.dateSelected = false;
    }

    private void showDialog() {
        this.dialog = new DatePickerFragment();
        this.dialog.setDateSource(this);
        this.dialog.setDateCallback(this);
        this.dialog.show(cordova.getActivity().getFragmentManager(), "DatePickerCordovaPlugin");
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("show")) {
            // args[0] is epoch milliseconds; a non-numeric value makes getLong throw
            // JSONException.
            long dateTime = args.getLong(0);
            initDialogDate(dateTime, callbackContext);
            showDialog();
        }
        // On a layout change (e.g. the IME keyboard being shown or hidden) the showing DatePickerFragment is
        // dismissed and a new one is created with the correct size, keeping the date picked so far.
        webView.getView().removeOnLayoutChangeListener(layoutListener);
        // Removing the previous listener first keeps one listener on the view across repeated
        // calls.
        webView.getView().addOnLayoutChangeListener(layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (null != dialog && null != dialog.getDialog() && dialog.getDialog().isShowing()) {
                    DatePickerDialog datePickerDialog = (DatePickerDialog)dialog.getDialog();
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    if (null != datePicker) {
                        // Values come from the picker wheels, not from onDateSet, so a change not
                        // yet confirmed survives the rebuild.
                        dialogYear = datePicker.getYear();
                        dialogMonth = datePicker.getMonth();
                        dialogDay = datePicker.getDayOfMonth();
                    }
                    // The old picker is closed through dismissWithoutCallback before the new one
                    // reads the saved fields through the getters.
                    dialog.dismissWithoutCallback();
                    showDialog();
                }
            }
        });
        return true;
    }

    @Override
    public int getDialogDay() {
        return dialogDay;
    }

    @Override
    public int getDialogMonth() {
        return dialogMonth;
    }

    @Override
    public int getDialogYear() {
        return dialogYear;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.dateSelected = true;
        // Calendar.MONTH begins at 0 'JANUARY', LocalDate begins at 1.
        this.selectedMillis = new LocalDate(year, monthOfYear + 1, dayOfMonth).toDateTimeAtStartOfDay().getMillis();
    }

    @Override
    public void onDismiss() {
        if (this.dateSelected) {
            // The reply is the millisecond count as a decimal string, not a JSON number.
            this.callbackContext.success(Long.toString(this.selectedMillis));
        } else {
            // return a null (empty) result.
            this.callbackContext.success((String) null);
        }
    }

}
