/*
 * Checks EditTime's time through one sequence: first the hours and minutes given as layout
 * attributes, then a time from the picker callback, then clearing.
 */
package com.pelviza.mobile.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.util.AttributeSet;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;

import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** EditTime takes its time from the layout (its styleable's hours and minutes) and from the picker's callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditTimeTest {

    @Test
    public void layoutTimeThenPickerTimeThenClear() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper must be initialised before the field is built, because the field's text is
        // compared with this helper's formatting.
        DateTimeFormatHelper.initHelper(activity);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hours, "9")
                .addAttribute(R.attr.minutes, "5")
                .build();
        EditTime field = new EditTime(activity, attrs);
        assertEquals(new LocalTime(9, 5), field.getTime());
        // The expected text comes from the same helper rather than a literal, so the check holds
        // for either clock mode.
        assertEquals(DateTimeFormatHelper.formatLocalTime(new LocalTime(9, 5)), field.getText().toString());

        field.onTimeSet(17, 45);
        assertEquals(new LocalTime(17, 45), field.getTime());

        // Clearing is expected to leave no time at all: isTimeSet is false, getTime is null and
        // the text is empty.
        field.onClear();
        assertFalse(field.isTimeSet());
        assertNull(field.getTime());
        assertEquals("", field.getText().toString());
    }
}
