/*
 * Checks that a wrapper made by ActivityContextWrapperFactory passes startActivityForResult
 * through to an Activity underneath, keeping both the intent and the request code. When the
 * wrapper holds the application context instead, the same call throws NoSuchMethodError.
 */
package com.pelviza.mobile.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Callers start screens for a result through the wrapper; only an activity underneath can do that. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityContextWrapperTest {

    @Test
    public void startsForResultThroughAnActivityAndRefusesOtherContexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent("com.pelviza.android.ACTION_TEST");
        // The shadow records the started intent with its request code, so 1200 can be read back
        // unchanged.
        ActivityContextWrapperFactory.create(activity).startActivityForResult(intent, 1200);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1200, started.requestCode);
        assertEquals(intent.getAction(), started.intent.getAction());

        try {
            // An application context is not an Activity; the wrapper answers with
            // NoSuchMethodError, which the catch below takes as the passing outcome.
            ActivityContextWrapperFactory.create(RuntimeEnvironment.getApplication()).startActivityForResult(intent, 1200);
            fail("an application context cannot start for a result");
        } catch (NoSuchMethodError expected) {
        }
    }
}
