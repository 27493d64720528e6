package com.pelviza.mobile.android.mobileview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StandInServerTest;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mobile-view module opened from the home screen against the server stand-in: the list of
 * views, a form filled in and sent, the server's confirm step and its response; the form's field
 * check; a form of one auto-submit field sent once its value is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileViewJobTest extends StandInServerTest {

	/**
	 * Set by openView and reportedFirst. It is static so that static helpers can update it. It
	 * always points at the most recently opened list screen.
	 */
	static MobileViewSummaryActivity summary;
	/**
	 * Stored by openForm so that reportedFirst can open Forms again from the same home screen.
	 */
	private HomeActivity home;

	/** Logs on, taps the module on the home screen and then its first view, the form. */
	private MobileViewDetailActivity openForm() throws Exception {
		// Assigns home inside the argument, so it is set before the form opens.
		return openView(home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1"), 0, "Report an incident");
	}

	/** Taps Forms on the home screen, then the view in that row of its list. */
	static MobileViewDetailActivity openView(HomeActivity home, int row, String title) throws Exception {
		openModule(home, "Forms");
		summary = open(MobileViewSummaryActivity.class, nextStarted());
		ListView views = (ListView) summary.findViewById(R.id.mobile_views_list);
		// Three views: row 0 is the form, row 1 is the report, row 2 is the auto-submit check-in.
		assertEquals(3, views.getAdapter().getCount());
		tapRow(views, row);
		Intent formIntent = nextStarted();
		// The title read from the intent shows which row was opened.
		assertEquals(title, MobileViewLauncher.getTitle(formIntent));
		return open(MobileViewDetailActivity.class, formIntent);
	}

	/**
	 * Field order on the form: 0 is the text, 1 is the date, 2 is a spinner, set to its third
	 * entry.
	 */
	static void fillIn(MobileViewDetailActivity form, String summary) throws Exception {
		((EditText) field(form, 0).getFieldView()).setText(summary);
		pickDate(field(form, 1).getFieldView(), new LocalDate(2026, 12, 14));
		choose((Spinner) field(form, 2).getFieldView(), 2);
	}

	@Test
	public void formIsSentConfirmedAndAnswered() throws Exception {
		MobileViewDetailActivity form = openForm();
		fillIn(form, "Spilled oil near dock 3");
		// Done passes the field check and starts the confirm screen.
		form.findViewById(R.id.mobile_view_form_done_button).performClick();

		Intent confirmIntent = nextStarted();
		MobileViewConfirmActivity confirm = open(MobileViewConfirmActivity.class, confirmIntent);
		assertEquals("Send this incident report to your manager?",
				((TextView) confirm.findViewById(R.id.confirm_message)).getText().toString());
		confirm.findViewById(R.id.confirm_yes_button).performClick();
		// The answers travel back as the activities would hand them: confirm → form → list.
		int code = MobileViewLauncher.REQUEST_CODE_MOBILE_VIEW;
		// The confirm's result reaches the form only because it is handed over here.
		shadowOf(form).callOnActivityResult(code, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		// The form finishes once its confirm step comes back, and it leaves its own result behind.
		assertTrue(form.isFinishing());
		// Given the form's result, the list screen starts the response screen.
		shadowOf(summary).callOnActivityResult(code, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

		MobileViewResponseActivity response = open(MobileViewResponseActivity.class, nextStarted());
		assertEquals("Incident report sent", ((TextView) response.findViewById(R.id.mobileview_message)).getText().toString());

		// The report, from Forms opened again, lists the kept entry.
		assertTrue(reportedFirst(home).contains("Spilled oil near dock 3"));
	}

	/** The first row's text of the report, opened from Forms on the home screen. */
	static String reportedFirst(HomeActivity home) throws Exception {
		// Clears the queued starts so that nextStarted returns the intent from this tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		openModule(home, "Forms");
		summary = open(MobileViewSummaryActivity.class, nextStarted());
		// Row 1 is the report view.
		tapRow((ListView) summary.findViewById(R.id.mobile_views_list), 1);
		MobileViewDetailActivity report = open(MobileViewDetailActivity.class, nextStarted());
		ExpandableListView rows = (ExpandableListView) report.findViewById(R.id.accordion_view);
		// A single group means exactly one entry was kept.
		assertEquals(1, rows.getExpandableListAdapter().getGroupCount());
		// Lets the list lay out its rows before getChildAt reads the first one.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) rows.getChildAt(0).findViewById(R.id.mobileview_accordion_righ_text)).getText().toString();
	}

	@Test
	public void tooShortTextIsRefusedOnTheFormAndNothingIsSent() throws Exception {
		MobileViewDetailActivity form = openForm();
		// "Oil" has three characters, below the form's minimum of five.
		fillIn(form, "Oil");
		form.findViewById(R.id.mobile_view_form_done_button).performClick();
		// Runs the posted work so that any send would already have started an activity.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Enter at least 5 characters.", ((EditText) field(form, 0).getFieldView()).getError().toString());
		// A refused form must start nothing, neither the confirm screen nor a response.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void textFieldAsksForATextKeyboard() throws Exception {
		EditText summary = (EditText) field(openForm(), 0).getFieldView();
		// The mask keeps only the class bits. For example, TYPE_CLASS_TEXT combined with a
		// capitalisation flag still gives TYPE_CLASS_TEXT.
		assertEquals(InputType.TYPE_CLASS_TEXT, summary.getInputType() & InputType.TYPE_MASK_CLASS);
	}

	@Test
	public void autoSubmitFieldSendsItsFormOnceChosen() throws Exception {
		MobileViewDetailActivity form = openView(logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1"), 2, "Check in to an area");
		// Choosing entry 1 alone must send the form, with no tap on Done.
		choose((Spinner) field(form, 0).getFieldView(), 1);
		MobileViewResponseActivity response = open(MobileViewResponseActivity.class, nextStarted());
		assertEquals("Checked in", ((TextView) response.findViewById(R.id.mobileview_message)).getText().toString());
	}

	@Test
	public void scannedBarcodeLandsInTheFieldThatAskedForIt() throws Exception {
		MobileViewDetailActivity form = openForm();
		// The permission is granted first, because the test expects the tap to start the scanner
		// straight away.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		form.findViewById(R.id.mobile_view_field_barcode).performClick();

		Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// What the scanner hands back: the request's extras and the text it read.
		Intent result = new Intent().putExtras(scan).putExtra(CaptureActivity.EXTRA_BARCODE, "A-1234");
		// The request code the text field uses for its scan.
		shadowOf(form).callOnActivityResult(TextFieldBase.BARCODE_REQUEST_CODE, Activity.RESULT_OK, result);
		assertEquals("A-1234", ((EditText) field(form, 0).getFieldView()).getText().toString());
	}

	@Test
	public void responseWithoutDataGivesTheServerErrorRatherThanACrash() throws Exception {
		try {
			// A response-category object with no data must raise a JSONException carrying the
			// server error text.
			com.pelviza.mobile.android.bean.mobileview.MobileViewParser.parse(app, new org.json.JSONObject("{\"category\":\"response\"}"));
			// Reached only if parse returns normally.
			org.junit.Assert.fail("no error");
		} catch (org.json.JSONException e) {
			assertEquals(app.getString(R.string.server_error), e.getMessage());
		}
	}

	/**
	 * The index is the child's position in the form's field layout. Each child's tag holds its
	 * MobileViewField, and the cast is unchecked.
	 */
	private static com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> field(Activity form, int index) {
		android.view.ViewGroup layout = (android.view.ViewGroup) form.findViewById(R.id.mobile_view_form_fields);
		return (com.pelviza.mobile.android.mobileview.MobileViewField<?, ?>) layout.getChildAt(index).getTag();
	}
}
