/*
 * Shows TimePickerFragment as a real dialog for both kinds of caller and records each callback in
 * order in a shared string. One kind sets a listener through setCallbacks, which also supplies the
 * time and whether a Clear button appears. The other sets a time source and a callback, and is
 * expected to get a 24-hour picker without a Clear button. Each check clicks a dialog button and
 * then idles the main looper before reading the record.
 */
package com.pelviza.mobile.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.pelviza.mobile.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The one TimePickerFragment serves both its kinds of callers: settings-and-listener ones and time-source ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimePickerFragmentTest {

    private Activity activity;
    /**
     * Callbacks append entries such as "set 17:45;" here, so one string captures both which
     * callbacks ran and their order.
     */
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * One object serves as both the picker listener and the dismiss listener. It supplies a fixed
     * 17:45 in 12-hour form, and the constructor argument decides whether the Clear button is
     * requested.
     */
    private class Callbacks implements TimePickerFragment.TimePickerListener, TimePickerFragment.DismissListener {
        final boolean clearButton;
        Callbacks(boolean clearButton) { this.clearButton = clearButton; }
        public boolean shouldShowClearButton() { return clearButton; }
        public int getHourForDialog() { return 17; }
        public int getMinutesForDialog() { return 45; }
        public boolean getIs24HourFormat() { return false; }
        public void onTimeSet(int hour, int minute) { calls.append("set ").append(hour).append(':').append(minute).append(';'); }
        public void onClear() { calls.append("clear;"); }
        public void onDismiss() { calls.append("dismiss;"); }
    }

    /**
     * The show transaction is executed and the looper idled so that the dialog exists before
     * getDialog is read.
     */
    private AlertDialog show(TimePickerFragment fragment) {
        fragment.show(activity.getFragmentManager(), "picker");
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) fragment.getDialog();
    }

    private String clearLabel() {
        return activity.getString(R.string.time_picker_clear_button);
    }

    @Test
    public void listenerGetsModelTimeThenDismissAndClearOnlyWhenAsked() {
        TimePickerFragment fragment = new TimePickerFragment();
        Callbacks callbacks = new Callbacks(true);
        fragment.setCallbacks(callbacks);
        fragment.setDismissListener(callbacks);
        AlertDialog dialog = show(fragment);
        // When the listener asks for it, the negative button carries the Clear label.
        assertEquals(clearLabel(), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog runs the button's listener and the dismissal through the main looper's
        // queue, so the queue is idled before calls is read.
        ShadowLooper.idleMainLooper();
        assertEquals("set 17:45;dismiss;", calls.toString());

        calls.setLength(0);
        // A new fragment is shown for each check, with calls emptied first, so each expected
        // string holds only that showing's callbacks.
        fragment = new TimePickerFragment();
        fragment.setCallbacks(callbacks);
        fragment.setDismissListener(callbacks);
        show(fragment).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("clear;dismiss;", calls.toString());

        fragment = new TimePickerFragment();
        fragment.setCallbacks(new Callbacks(false));
        // Without the request, the negative button gets another label; its exact text is not
        // checked.
        assertNotEquals(clearLabel(), show(fragment).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void timeSourcePickerReportsThroughItsCallbackAndDismissesSilentlyWhenAsked() {
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setTimeSource(new TimePickerFragment.TimePickerSource() {
            public int getHour() { return 2; }
            public int getMinute() { return 30; }
        });
        fragment.setTimeCallback(new TimePickerFragment.TimePickerCallback() {
            public void onTimeSet(int hour, int minute) { calls.append("set2 ").append(hour).append(':').append(minute).append(';'); }
            public void onDismiss() { calls.append("dismiss;"); }
        });
        AlertDialog dialog = show(fragment);
        // These two fields are expected to be set for a time-source caller, whatever the source
        // returns.
        assertTrue(fragment.is24Hour);
        assertFalse(fragment.showClearButton);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("set2 2:30;dismiss;", calls.toString());

        calls.setLength(0);
        // The same fragment is shown again, and dismissWithoutCallback must close it without
        // recording a dismiss and must leave getDialog null.
        show(fragment);
        fragment.dismissWithoutCallback();
        ShadowLooper.idleMainLooper();
        assertEquals("", calls.toString());
        assertNull(fragment.getDialog());
    }
}
