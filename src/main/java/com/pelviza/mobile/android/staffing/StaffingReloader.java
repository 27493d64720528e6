/*
 * Reuses the staffing launch logic with -1 in place of a code, but hands the built intent to the
 * current activity's onNewIntent instead of starting a new activity.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Intent;

import com.pelviza.mobile.android.http.rest.activity.KMActivity;

public class StaffingReloader extends StaffingLauncher {

    public StaffingReloader(KMActivity activity, PendingStaffingContext pendingStaffingContext) {
        super(activity, -1, pendingStaffingContext);
    }

    @Override
    protected void doLaunch(Intent intent) {
        this.callingActivity.onNewIntent(intent);
    }
}
