package com.pelviza.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
// KronosMobile, the app's Application, doesn't compile yet.
@Config(application = Application.class)
public class InputControlPluginsTest
{
    private Activity activity;
    private CordovaPage page;

    @Before
    public void setUp()
    {
        this.activity = Robolectric.setupActivity(Activity.class);
        this.page = new CordovaPage(this.activity, "https://wfm.example.test");
    }

    @Test
    public void formatsGetAnswersTheDevicePatterns() throws Exception
    {
        final List<String> replies = this.page.exec("Formats", "get");

        assertEquals(1, replies.size());
        assertTrue(replies.get(0).startsWith("S01 Formats1 {"));
        final JSONObject formats = new JSONObject(replies.get(0).substring("S01 Formats1 ".length()));
        assertEquals(false, formats.getBoolean("is24Hour"));
        assertTrue(formats.getString("time").contains("h:mm"));
    }

    @Test
    public void datePickerAnswersThePickedDayOnClose() throws Exception
    {
        final long start = new LocalDate(2024, 3, 5).toDateTimeAtStartOfDay().getMillis();
        assertEquals(0, this.page.exec("DatePickerControl", "show", start).size());

        final DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, dialog.getDatePicker().getDayOfMonth());
        dialog.getDatePicker().updateDate(2024, 2, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final long picked = new LocalDate(2024, 3, 9).toDateTimeAtStartOfDay().getMillis();
        assertEquals("[S01 DatePickerControl1 s" + picked + "]", this.page.poll().toString());
    }
}
