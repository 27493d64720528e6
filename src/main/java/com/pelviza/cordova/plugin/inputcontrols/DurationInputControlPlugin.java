package com.pelviza.cordova.plugin.inputcontrols;

import android.view.View;

import com.pelviza.mobile.android.widget.DurationDialogFragment;
import com.pelviza.mobile.android.widget.SavingTimePickerDialog;
import com.pelviza.mobile.android.widget.TimePickerFragment;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DurationInputControlPlugin is used by the cordova time duration input component
 */
public class DurationInputControlPlugin extends CordovaPlugin implements TimePickerFragment.TimePickerSource, TimePickerFragment.TimePickerCallback, DurationDialogFragment.DurationSource, DurationDialogFragment.DurationCallback {
    /**
     * This variable contains the hour time, it is controlled by the
     * javascript layer, this value is set by reading it from the arguments (args.get(0))
     */
    private int hours;
    /**
     * This variable contains the minute time, it is controlled by the
     * javascript layer, this value is set by reading it from the arguments (args.get(1))
     */
    private int minutes;

    /**
     * This variable controls whether we use the duration dialog (TimePickerFragment) or the
     * time dialog (DurationDialogFragment)
     */
    private boolean useDurationDialog;

    /**
     * Save the Cordova CallbackContext so we can return values to and close the dialog for the user
     */
    CallbackContext callbackContext;

    /**
     * These hold the user's choice until onDismiss reports it. They are kept apart from hours and
     * minutes, which only seed the dialog.
     */
    boolean hasPicked;
    int pickedHours;
    int pickedMinutes;


    /**
     * the duration dialog. This dialog is provided by the TimePickerFragment
     */
    private TimePickerFragment durationDialog;
    /**
     * the time Dialog. This dialog is provided by the DurationDialogFragment
     */
    private DurationDialogFragment timeDialog;

    /**
     * Set once the layout change listener has been added to the web view
     */
    private boolean layoutListenerAdded;

    public DurationInputControlPlugin()
    {

    }

    /**
     * This method starts the creation/showing of the duration dialog
     */
    private void showDurationDialog()
    {

        // durationDialog holds a TimePickerFragment. It is the only dialog rebuilt on layout
        // change.
        this.durationDialog = new TimePickerFragment();
        this.durationDialog.setTimeSource(this);
        this.durationDialog.setTimeCallback(this);
        this.durationDialog.show(cordova.getActivity().getFragmentManager(), "DurationInputControl");

    }

    /**
     * This method starts the creation/showing of the time dialog
     */
    private void showTimeDialog()
    {

        // timeDialog holds a DurationDialogFragment, shown when useDurationDialog is false.
        this.timeDialog = new DurationDialogFragment();
        this.timeDialog.setDurationSource(this);
        this.timeDialog.setDurationCallback(this);
        this.timeDialog.show(cordova.getActivity().getFragmentManager(), "DurationInputControl");

    }

    /**
     * Returns the hour component
     *
     * @return - returns hours from class variable
     */
    @Override
    public int getHour()
    {

        return this.hours;

    }

    /**
     * Returns the minute component
     *
     * @return - returns minutes from class variable
     */
    @Override
    public int getMinute()
    {

        return this.minutes;

    }
    /**
     * Called when the user has finalized the dialog
     *
     * @param hours   - Selected value of hours
     * @param minutes - Selected value of minutes
     */
    @Override
    public void onTimeSet(int hours, int minutes)
    {

        // This only records the pick. The reply to JS is sent from onDismiss.
        this.hasPicked = true;

        this.pickedHours = hours;
        this.pickedMinutes = minutes;

    }


    /**
     * This method is the main body of the plugin, it will control when dialogs will be displayed
     *
     * @param action          - contains action being used in javascript execute
     * @param args            - JSONArray that stores hours and minutes of input value
     * @param callbackContext - Save the CallbackContext so we can send callbacks
     * @return always true
     * @throws JSONException because we're handling input here
     */
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException
    {

        if (action.equals("show")) {

            // args[0] is hours and args[1] is minutes, both read as ints and used to seed the
            // dialog.
            this.hours   = args.getInt(0);
            this.minutes = args.getInt(1);

            // JSONObject.NULL equals null, so an explicit null third argument selects the
            // TimePickerFragment. optBoolean turns anything other than a boolean or "true"/"false"
            // string into false. A missing third argument makes get(2) throw.
            this.useDurationDialog  = args.get(2).equals(null) ? true : args.optBoolean(2);

            this.callbackContext = callbackContext;

            // Reset so a pick from an earlier show is not reported for this one.
            this.hasPicked = false;

            // false shows the DurationDialogFragment (timeDialog); true shows the
            // TimePickerFragment (durationDialog).
            if (!this.useDurationDialog) {
                showTimeDialog();
            } else {
                showDurationDialog();
            }

        }

        // On a layout change (e.g. the IME keyboard being shown or hidden) the showing duration dialog is
        // dismissed and a new one is created with the correct size, keeping the values picked so far.
        if (!this.layoutListenerAdded) {
        this.layoutListenerAdded = true;
        webView.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (null != durationDialog && null != durationDialog.getDialog() && durationDialog.getDialog().isShowing()) {
                    SavingTimePickerDialog spDialog = (SavingTimePickerDialog) durationDialog.getDialog();
                    if (null != spDialog) {
                        // cache the values set by the user
                        hours = spDialog.getHour();
                        minutes = spDialog.getMinute();
                    }
                    // Dismissing without the callback keeps onDismiss from replying to JS during
                    // the rebuild.
                    durationDialog.dismissWithoutCallback();
                    showDurationDialog();
                }
            }
        });
        }

        return true;

    }

    @Override
    public void onDismiss() {
        // Replies {"hours": h, "minutes": m} only when onTimeSet ran since the last show.
        // Otherwise it replies null.
        if (this.hasPicked) {
            JSONObject data = new JSONObject();
            try {
                data.put("hours", this.pickedHours);
                data.put("minutes", this.pickedMinutes);
            } catch (JSONException e) {
                // Throwing an exception is useless if there is no-one to catch it.
            }
            this.callbackContext.success(data);
        } else {
            // return a null (empty) result.
            this.callbackContext.success((String) null);
        }
    }

}
