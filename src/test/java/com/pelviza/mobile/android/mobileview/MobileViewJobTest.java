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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.google.zxing.client.android.CaptureActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.MobileViewEntry;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.EditDate;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mobile-view module opened from the home screen against the server stand-in: the list of
 * views, a form filled in and sent, the server's confirm step and its response; the form's field
 * check and its offline path.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileViewJobTest extends StandInServerTest {

	private MobileViewSummaryActivity summary;
	private Intent formIntent;

	/** Logs on, taps the module on the home screen and then its first view, the form. */
	private MobileViewDetailActivity openForm() throws Exception {
		openModule(logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1"), "Forms");
		summary = open(MobileViewSummaryActivity.class, nextStarted());
		ListView views = (ListView) summary.findViewById(R.id.mobile_views_list);
		assertEquals(2, views.getAdapter().getCount());
		views.performItemClick(null, 0, 0);
		formIntent = nextStarted();
		assertEquals("Report an incident", MobileViewLauncher.getTitle(formIntent));
		return open(MobileViewDetailActivity.class, formIntent);
	}

	private static void fillIn(MobileViewDetailActivity form, String summary) {
		((EditText) field(form, 0).getFieldView()).setText(summary);
		((EditDate) field(form, 1).getFieldView()).setDate(new LocalDate(2026, 12, 14));
		((AdapterView<?>) field(form, 2).getFieldView()).setSelection(2);
	}

	@Test
	public void formIsSentConfirmedAndAnswered() throws Exception {
		MobileViewDetailActivity form = openForm();
		fillIn(form, "Spilled oil near dock 3");
		form.findViewById(R.id.mobile_view_form_done_button).performClick();

		Intent confirmIntent = nextStarted();
		MobileViewConfirmActivity confirm = open(MobileViewConfirmActivity.class, confirmIntent);
		assertEquals("Send this incident report to your manager?",
				((TextView) confirm.findViewById(R.id.confirm_message)).getText().toString());
		confirm.findViewById(R.id.confirm_yes_button).performClick();
		// The answers travel back as the activities would hand them: confirm → form → list.
		int code = MobileViewLauncher.REQUEST_CODE_MOBILE_VIEW;
		shadowOf(form).callOnActivityResult(code, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		assertTrue(form.isFinishing());
		shadowOf(summary).callOnActivityResult(code, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

		MobileViewResponseActivity response = open(MobileViewResponseActivity.class, nextStarted());
		assertEquals("Incident report sent", ((TextView) response.findViewById(R.id.mobileview_message)).getText().toString());

		// The report lists the kept entry.
		((ListView) summary.findViewById(R.id.mobile_views_list)).performItemClick(null, 1, 0);
		MobileViewDetailActivity report = open(MobileViewDetailActivity.class, nextStarted());
		ExpandableListView rows = (ExpandableListView) report.findViewById(R.id.accordion_view);
		assertEquals(1, rows.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void tooShortTextIsRefusedOnTheFormAndNothingIsSent() throws Exception {
		MobileViewDetailActivity form = openForm();
		fillIn(form, "Oil");
		form.findViewById(R.id.mobile_view_form_done_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Enter at least 5 characters.", ((EditText) field(form, 0).getFieldView()).getError().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void offlineFormIsStoredAndItsTimeShownOnTheAutoSubmitScreen() throws Exception {
		MobileViewDetailActivity form = openForm();
		AppPreferences.setOfflineEnabled(app, true);
		fillIn(form, "Spilled oil near dock 3");
		form.findViewById(R.id.mobile_view_form_done_button).performClick();

		Intent autoSubmit = nextStarted();
		String personId = AppPreferences.getLogonSettings(app).personId;
		List<MobileViewEntry> stored = MobileDatabase.getDefaultInstance().getMobileViewRequests(personId);
		assertEquals(1, stored.size());
		long time = autoSubmit.getLongExtra(MobileViewDetailActivity.TRANSACTION_TIME_EXTRA, -1);
		assertEquals(stored.get(0).getMvTimeMS() / 1000, time / 1000);
		MobileViewAutoSubmitFormActivity screen = open(MobileViewAutoSubmitFormActivity.class, autoSubmit);
		String shown = ((TextView) screen.findViewById(R.id.mobileview_datetime)).getText().toString();
		assertTrue(shown, shown.contains(DateTimeFormatHelper.formatLocalTimeCompact(screen, new LocalDateTime(time).toLocalTime())));
	}

	@Test
	public void scannedBarcodeLandsInTheFieldThatAskedForIt() throws Exception {
		MobileViewDetailActivity form = openForm();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		form.findViewById(R.id.mobile_view_field_barcode).performClick();

		Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// What the scanner hands back: the request's extras and the text it read.
		Intent result = new Intent().putExtras(scan).putExtra(CaptureActivity.EXTRA_BARCODE, "A-1234");
		shadowOf(form).callOnActivityResult(TextFieldBase.BARCODE_REQUEST_CODE, Activity.RESULT_OK, result);
		assertEquals("A-1234", ((EditText) field(form, 0).getFieldView()).getText().toString());
	}

	private static com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> field(Activity form, int index) {
		android.view.ViewGroup layout = (android.view.ViewGroup) form.findViewById(R.id.mobile_view_form_fields);
		return (com.pelviza.mobile.android.mobileview.MobileViewField<?, ?>) layout.getChildAt(index).getTag();
	}
}
