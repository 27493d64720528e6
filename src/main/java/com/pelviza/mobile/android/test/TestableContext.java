package com.pelviza.mobile.android.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;

/**
 * A very thin encapsulation of the application context, for the purposes of making the JUnit tests possible.
 */

public class TestableContext extends MutableContextWrapper {

    /**
     * Extends MutableContextWrapper, so the base context can be replaced later with
     * setBaseContext.
     */
    public TestableContext(Context base) {
        super(base);
    }

    /**
     * Answers whether this object is actually a wrapper around an Activity.
     */
    public boolean isActivity() {
        // Checks the current base context, so the answer changes if the base is replaced.
        return getBaseContext() instanceof Activity;
    }

    /**
     * Starts an activity for a result, if possible. If the underlying application context cannot start
     * an activity for a result, throws a NoSuchMethodError
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        Context base = getBaseContext();
        // Only an Activity base can start an activity for a result. Any other base throws
        // NoSuchMethodError instead of failing silently.
        if (base instanceof Activity)
            ((Activity) base).startActivityForResult(intent, requestCode);
        else
            throw new NoSuchMethodError("startActivityForResult not defined for this context.");
    }

}
