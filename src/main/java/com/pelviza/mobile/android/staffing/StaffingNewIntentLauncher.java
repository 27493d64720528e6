/*
 * Runs the same launch sequence but hands the final intent to the current activity's onNewIntent,
 * so no new activity starts and finishAfterLaunch has no effect.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Intent;

import com.pelviza.mobile.android.http.rest.activity.KMActivity;

public class StaffingNewIntentLauncher extends StaffingLauncher {
    public StaffingNewIntentLauncher(KMActivity a, StaffingSelection listener) {
        super(a, -1, listener);
    }

    @Override
    protected void launchActivity(Intent i) {
        activity.onNewIntent(i);
    }
}
