/*
 * Wraps a Context whose base can be swapped later through MutableContextWrapper.
 * startActivityForResult is forwarded to the base only when that base is an Activity; any other
 * base makes the call throw NoSuchMethodError.
 */
package com.pelviza.mobile.android.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;

public class ActivityContextWrapper extends MutableContextWrapper {

    public ActivityContextWrapper(Context base) {
        super(base);
    }
    
    /**
     * Checks the current base on each call, so the answer changes if the base is replaced.
     */
    public boolean isActivityContext(){
        return getBaseContext() instanceof Activity;
    }
    
    public void startActivityForResult(Intent intent, int requestCode) {
        Context innerContext = getBaseContext();
        if (innerContext instanceof Activity) { // Correct way to start an activity for result.
            ((Activity) innerContext).startActivityForResult(intent, requestCode);
        } else { // Non-activity contexts cannot start an activity for result.
            throw new NoSuchMethodError("startActivityForResult not defined for this context.");
        }
    }

}
