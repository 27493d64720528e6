package com.pelviza.mobile.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelviza.mobile.android.bean.xml.ExceptionType;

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
        ExceptionType.loadDisplayNames(RuntimeEnvironment.getApplication());
        assertEquals(ExceptionType.values().length,
                RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.exception_type_names).length);
        assertEquals("Missed out punch", ExceptionType.MISSED_OUT_PUNCH.getDisplayName());
    }
}
