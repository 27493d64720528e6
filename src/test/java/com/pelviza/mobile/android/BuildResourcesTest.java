/*
 * Checks under Robolectric that the app's compiled resources match the code reading them: the
 * exception-type name array against the enum's constants, and the duration formats against minute
 * counts.
 */
package com.pelviza.mobile.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.timecard.DurationDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's resources, built by aapt, load under Robolectric and meet the code that reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildResourcesTest {

    @Test
    public void exceptionTypeNamesFollowTheEnumOrder() {
        // Loads the display names from the application's resources before the enum's names are
        // read below.
        ExceptionType.loadDisplayNames(RuntimeEnvironment.getApplication());
        // The array must hold one name per enum constant; otherwise names and constants would not
        // pair one to one.
        assertEquals(ExceptionType.values().length,
                RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.exception_type_names).length);
        assertEquals("Missed out punch", ExceptionType.MISSED_OUT_PUNCH.getDisplayName());
    }

    /** Timecard totals and amounts: each duration format takes the numbers its callers pass. */
    @Test
    public void durationFormatsShowTheirNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        Formatting.initialize(app, true);
        // 510 minutes is 8 hours 30 minutes, so this shows "8:30 hrs".
        assertEquals("8:30 hrs", Formatting.asClientDuration(app, 510, DurationDisplay.HOURS_MINUTES));
        // A negative count keeps its sign before a zero hour: -30 minutes shows as "-0:30".
        assertEquals("-0:30 hrs", Formatting.asClientDuration(app, -30, DurationDisplay.HOURS_MINUTES));
        // 2400 minutes is exactly 40 hours, and no ":00" is shown.
        assertEquals("40 hrs", Formatting.asClientDuration(app, 2400, DurationDisplay.HOURS_MINUTES));
        // In decimal hours, 510 / 60 gives 8.5.
        assertEquals("8.5 hrs", Formatting.asClientDuration(app, 510, DurationDisplay.HOURS_DECIMAL));
    }
}
