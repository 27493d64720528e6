/*
 * Drives each plugin through CordovaPage on the FAQ screen's web view and checks the reply text
 * the page receives. Each reply holds a header, the callback id and a payload. Plugins that open a
 * dialog answer only after the test works the dialog and calls poll. Plugins that start another
 * activity answer after answer() hands a result back. Because CordovaPage numbers callback ids per
 * exec call, the expected id's number counts the execs made so far in that test.
 */
package com.pelviza.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.android.CaptureActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.cordova.CordovaWebViewFragment;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthenticationActivity;
import com.pelviza.mobile.android.faq.FaqWebViewActivity;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's plugins called as a page calls them, on the Cordova web view the app builds from its
 * config.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest
{
    /**
     * Built again for each test in setUp, so no dialog or saved preference from one test carries
     * over to the next.
     */
    private FaqWebViewActivity activity;
    private CordovaPage page;

    /** The plugins run in an app screen's Cordova web view: the FAQ screen's, which needs no logon. */
    @Before
    public void setUp()
    {
        this.activity = Robolectric.buildActivity(FaqWebViewActivity.class).setup().get();
        final CordovaWebViewFragment fragment = (CordovaWebViewFragment) this.activity.getWebViewFragment();
        this.page = new CordovaPage(fragment.cordovaWebView, "https://localhost");
    }

    /** Answers the activity a plugin started, as Android hands the result back to the screen. */
    private Intent answer(final int resultCode, final Intent data)
    {
        // Takes the oldest start-for-result not yet consumed, so each call pairs with the plugin
        // exec just before it. The intent is returned so the test can check what was launched.
        final Intent started = shadowOf(this.activity).getNextStartedActivityForResult().intent;
        shadowOf(this.activity).receiveResult(started, resultCode, data);
        return started;
    }

    /**
     * Two choices whose display text differs from their value, so a reply showing "N" for index 1
     * proves the value is sent, not the label.
     */
    private static JSONArray options() throws Exception
    {
        return new JSONArray("[{display:'Day',value:'D'},{display:'Night',value:'N'}]");
    }

    @Test
    public void formatsGetAnswersTheDevicePatterns() throws Exception
    {
        final List<String> replies = this.page.exec("Formats", "get");

        assertEquals(1, replies.size());
        assertTrue(replies.get(0).startsWith("S01 Formats1 {"));
        // Cuts the header off the single reply so the rest parses as a JSON object.
        final JSONObject formats = new JSONObject(replies.get(0).substring("S01 Formats1 ".length()));
        assertEquals(false, formats.getBoolean("is24Hour"));
        assertTrue(formats.getString("time").contains("h:mm"));
    }

    @Test
    public void datePickerAnswersThePickedDayOnClose() throws Exception
    {
        final long start = new LocalDate(2024, 3, 5).toDateTimeAtStartOfDay().getMillis();
        // No reply comes from exec itself: the picker answers only when it is closed.
        assertEquals(0, this.page.exec("DatePickerControl", "show", start).size());

        final DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, dialog.getDatePicker().getDayOfMonth());
        // DatePicker months count from zero, so 2 here is March, matching LocalDate's month 3
        // below.
        dialog.getDatePicker().updateDate(2024, 2, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final long picked = new LocalDate(2024, 3, 9).toDateTimeAtStartOfDay().getMillis();
        assertEquals("[S01 DatePickerControl1 s" + picked + "]", this.page.poll().toString());
    }

    @Test
    public void loadingDialogShowsAndHides() throws Exception
    {
        // isCancelable false keeps this dialog from being cancelled by the user. The test only
        // checks that hide closes it.
        this.page.exec("LoadingDialog", "show", new JSONObject().put("isCancelable", false));
        final Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        this.page.exec("LoadingDialog", "hide");
        assertFalse(spinner.isShowing());
    }

    @Test
    public void cancellingLoadingDialogClosesAllAndAnswersOnce() throws Exception
    {
        this.page.exec("LoadingDialog", "show", new JSONObject().put("isCancelable", false));
        final Dialog first = ShadowDialog.getLatestDialog();
        // A second show while the first is still open. It is the second exec, so its callback id
        // ends in 2.
        this.page.exec("LoadingDialog", "show", new JSONObject().put("isCancelable", true));

        ShadowDialog.getLatestDialog().cancel();

        // A single reply, on the second show's callback, and the first, non-cancelable dialog is
        // closed as well.
        assertEquals("[S01 LoadingDialog2 sOK]", this.page.poll().toString());
        assertFalse(first.isShowing());
    }

    @Test
    public void selectionAnswersThePickedItem() throws Exception
    {
        this.page.exec("SelectionControl", "show", "Shift", options());

        // Picks the second option ("Night"), so the reply carries index 1 and value "N".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);

        assertEquals("[S01 SelectionControl1 {\"index\":1,\"value\":\"N\"}]", this.page.poll().toString());
    }

    @Test
    public void selectionOpenWhenTheScreenTurnsClosesAndAnswersItsPage() throws Exception
    {
        this.page.exec("SelectionControl", "show", "Shift", options());

        // Turning to landscape and recreating the screen while the dialog is open closes it. The
        // page then gets index -1 instead of a pick.
        RuntimeEnvironment.setQualifiers("+land");
        this.activity.recreate();

        assertEquals("[S01 SelectionControl1 {\"index\":-1}]", this.page.poll().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void multiSelectionAnswersCheckedValuesInOrder() throws Exception
    {
        this.page.exec("SelectionControl", "showMultiSelect", "Shifts", options());

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks Night before Day. The reply "N,D" follows the order the items were clicked, not
        // their order in the list.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("[S01 SelectionControl1 sN,D]", this.page.poll().toString());
    }

    @Test
    public void timePickerAnswersThePickedTime() throws Exception
    {
        // The dialog opens at 9:30. It is changed to 17:45 before confirming, so the reply shows
        // the change and not the start time.
        this.page.exec("TimePickerControl", "show", 9, 30);

        final TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(17, 45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("[S01 TimePickerControl1 {\"hours\":17,\"minutes\":45}]", this.page.poll().toString());
    }

    @Test
    public void durationAnswersNullWhenClosedWithoutPick() throws Exception
    {
        // Cancelling instead of confirming, so the reply holds a null payload and no duration.
        this.page.exec("DurationInputControl", "show", 1, 15, true);

        ShadowDialog.getLatestDialog().cancel();

        assertEquals("[S01 DurationInputControl1 N]", this.page.poll().toString());
    }

    @Test
    public void featureSwitchAnswersUnknownFeaturesOff() throws Exception
    {
        // The reply comes straight from exec, with no dialog to work.
        assertEquals("[S01 FeatureSwitch1 {\"isFeatureEnabled\":false}]", this.page.exec("FeatureSwitch", "isEnabled", "NoSuchFeature").toString());
    }

    @Test
    public void managePreferencesReadsBackASavedValue() throws Exception
    {
        this.page.exec("ManagePreferences", "savePreference", "lastView", "week");

        // The second exec in this test, hence ManagePreferences2. It reads back the value the
        // first exec saved under the same key.
        assertEquals("[S01 ManagePreferences2 {\"getPreference\":\"week\"}]", this.page.exec("ManagePreferences", "getPreference", "lastView").toString());
    }

    @Test
    public void activitiesHistoryHandsThePickedActivityBackToTheTimecard() throws Exception
    {
        assertEquals("[S01 ActivitiesHistory1 {\"saveActivityForTimecard\":\"Unload truck\"}]",
                this.page.exec("ActivitiesHistory", "saveActivityForTimecard", "Unload truck").toString());

        // Besides answering the page, the plugin ends the screen with RESULT_OK and puts the name
        // in the ACTIVITY_SEARCHED_NAME extra.
        assertTrue(this.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(this.activity).getResultCode());
        assertEquals("Unload truck", shadowOf(this.activity).getResultIntent().getStringExtra("ACTIVITY_SEARCHED_NAME"));
    }

    @Test
    public void attachmentOptionsAnswersFiles() throws Exception
    {
        this.page.exec("AttachmentOptionsPicker", "show");

        // Taps the Files row of the options dialog, which answers with the string "File".
        ShadowDialog.getLatestDialog().findViewById(R.id.llFiles).performClick();

        assertEquals("[S01 AttachmentOptionsPicker1 sFile]", this.page.poll().toString());
    }

    @Test
    public void filePickerChecksThePickedFile() throws Exception
    {
        // No file attached yet, a limit of three and only pdf allowed.
        final JSONObject limits = new JSONObject().put("attachedFileCount", 0)
                .put("fileValidations", new JSONObject().put("supportedFileExts", "pdf").put("maxLimitPerEntity", 3));
        this.page.exec("FilePicker", "show", limits.toString());
        final Uri picked = Uri.parse("content://docs.example.test/document/7");
        // Content behind the picked URI, so the plugin can read the file. The URI itself has no
        // file extension.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("%PDF-1.4".getBytes()));

        final Intent picker = answer(Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        List<String> replies;
        // Delivering the result does not produce the reply during the main-looper idle, so the
        // test polls every 20 ms until a reply shows up.
        do
        {
            Thread.sleep(20);
            replies = this.page.poll();
        } while (replies.isEmpty());
        final JSONObject reply = new JSONObject(replies.get(0).substring("S11 FilePicker1 ".length()));
        // Refused with the supported-types message, which lists ".pdf" with a leading dot.
        assertEquals(false, reply.getBoolean("isFileValid"));
        assertEquals(this.activity.getString(R.string.valid_file_types_are, ".pdf"), reply.getString("failureMessage"));
    }

    @Test
    public void filePickerWithoutALimitChecksAgainstTheDefaultLimit() throws Exception
    {
        final JSONObject limits = new JSONObject().put("attachedFileCount", 1)
                .put("fileValidations", new JSONObject().put("supportedFileExts", "pdf"));
        this.page.exec("FilePicker", "show", limits.toString());
        final Uri picked = Uri.parse("content://docs.example.test/document/8");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("%PDF-1.4".getBytes()));

        answer(Activity.RESULT_OK, new Intent().setData(picked));

        List<String> replies;
        do
        {
            Thread.sleep(20);
            replies = this.page.poll();
        } while (replies.isEmpty());
        // One file attached of the default five: the file is checked, not refused as one too many.
        final JSONObject reply = new JSONObject(replies.get(0).substring("S11 FilePicker1 ".length()));
        assertEquals(this.activity.getString(R.string.valid_file_types_are, ".pdf"), reply.getString("failureMessage"));
    }

    @Test
    public void barcodeScannerAnswersTheScannedCode() throws Exception
    {
        // Camera permission is granted beforehand, so scan goes straight to starting the capture
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        this.page.exec("BarcodeScanner", "scan");

        final Intent scanner = answer(Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_BARCODE, "4006381333931"));

        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The barcode from the scanner's EXTRA_BARCODE comes back unchanged as scanResult.
        assertEquals("[S11 BarcodeScanner1 {\"scanResult\":\"4006381333931\"}]", this.page.poll().toString());
    }

    @Test
    public void localAuthAnswersPassedWhenTheDeviceCheckPasses() throws Exception
    {
        this.page.exec("LocalAuth", "useLocalAuth", "BIOMETRIC");

        // The device check screen answers RESULT_OK with no data. The plugin then reports PASSED
        // with an empty msg.
        final Intent check = answer(Activity.RESULT_OK, null);

        assertEquals(DeviceAuthenticationActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("[S11 LocalAuth1 {\"useLocalAuth\":\"PASSED\",\"msg\":\"\"}]", this.page.poll().toString());
    }
}
