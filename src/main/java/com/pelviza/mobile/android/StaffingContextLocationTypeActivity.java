/*
 * Lets the user pick a location type from the list items of a WidgetPreference passed in the
 * intent and, in save-on-exit mode, stores the pick before leaving. A tap in the base list calls
 * finishWithSlideOut. Without saveOnExit that finishes at once; with it, the choice goes to
 * StaffingHelper.saveLocationTypePreference with this activity as response handler. onSuccess then
 * starts a StaffingLauncher set to finish after launch, while onError reports the failure and
 * re-enables the list. Both fields survive recreation through the instance state bundle.
 */
package com.pelviza.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelviza.mobile.android.adapter.ContextListAdapter.ContextListItem;
import com.pelviza.mobile.android.bean.xml.WidgetPreference;
import com.pelviza.mobile.android.bean.xml.WidgetPreference.ListItem;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.staffing.StaffingHelper;
import com.pelviza.mobile.android.staffing.StaffingLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows the user to specify a context location type.
 */
public class StaffingContextLocationTypeActivity 
extends StaffingContextListActivity
implements ResponseHandler {
    /**
     * Both keys serve as intent extra names and as saved-state keys.
     */
    public static final String SAVE_ON_EXIT_KEY = "SaveOnExit";
    public static final String WIDGET_PREF_KEY = "WidgetPref";

    /**
     * Request id sent with the save and matched in onSuccess.
     */
    private static final int CALLBACK_SAVE_ID = 0;

    private boolean saveOnExit; //true = "selection will save prefs on return to caller" mode is active
    private WidgetPreference widgetPref;

    private void showSaveDialog() {
        StaffingLauncher launcher = new StaffingLauncher(this, -1);
        launcher.setFinishAfterLaunch(true);
        launcher.setForceInit(true);
        launcher.start();
    }

    /**
     * Runs after super.onCreate, so the list has already been built from the intent's widgetPref;
     * restored values only affect later saves.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.saveOnExit = savedInstanceState.getBoolean(SAVE_ON_EXIT_KEY);
            this.widgetPref = savedInstanceState.getParcelable(WIDGET_PREF_KEY);
            AppLog.info("StaffApp",
                    "Restored activity state.");
        }
    }
    private void saveWidgetPref() {
        // The click handler calls adapter.select before finishWithSlideOut, so this reads the row
        // just tapped.
        String selectedLocationTypeValue = getAdapterSelectedValue();
        StaffingHelper.saveLocationTypePreference(this,
                this.widgetPref,
                selectedLocationTypeValue,
                this,
                CALLBACK_SAVE_ID);
    }
    @Override
    public void onError(int requestId, RESTResponse response, int statusCode, Context context) {
        // On failure nothing here finishes the activity, so the user stays on the list, which
        // takes a tap again.
        handleStandardWebSvcFailure(response);
        // Undoes the re-entry guard the base click handler set, so another row can be chosen.
        listView.setEnabled(true);
    }
    @Override
    public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context) {
        // Only the save request starts the launcher; any other request id is ignored.
        if (requestId == CALLBACK_SAVE_ID) {
            showSaveDialog();
        }
    }
    /**
     * Background callbacks do nothing; all handling happens in onSuccess and onError.
     */
    @Override
    public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
    }
    @Override
    public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
    }
    @Override
    protected void finishWithSlideOut() {
        if (this.saveOnExit) {
            // normal slide out will be performed later (after save)
            saveWidgetPref();
        } else {
            // do the slide out
            super.finishWithSlideOut();
        }
    }
    @Override
    protected List<ContextListItem> buildContextItems() {
        List<ContextListItem> result = new ArrayList<ContextListItem>();
        for (ListItem li : this.widgetPref.listItems) {
            ContextListItem item = new ContextListItem();
            item.value = li.value;
            item.label = li.displayName;
            result.add(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fields must be set before super.onCreate, because the base onCreate calls
        // buildContextItems, which reads widgetPref.listItems.
        Intent i = getIntent();
        this.saveOnExit = i.getBooleanExtra(StaffingContextLocationTypeActivity.SAVE_ON_EXIT_KEY, false);
        this.widgetPref =  i.getParcelableExtra(StaffingContextLocationTypeActivity.WIDGET_PREF_KEY);

        super.onCreate(savedInstanceState);

        restoreState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_ON_EXIT_KEY, this.saveOnExit);
        outState.putParcelable(WIDGET_PREF_KEY, this.widgetPref);
        AppLog.info("StaffApp",
                "onSaveInstanceState: saved activity state.");
    }
    @Override
    protected int getTitleResId() {
        return R.string.staffing_context_activity_context_locationtype;
    }

}
