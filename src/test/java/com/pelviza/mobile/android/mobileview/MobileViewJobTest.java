package com.pelviza.mobile.android.mobileview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.google.zxing.client.android.CaptureActivity;
import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.xml.MobileViewEntry;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.logon.NativeLogonActivity;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.EditDate;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubserver.WorkforceServer;

/**
 * The mobile-view module opened from the home screen against the server stand-in: the list of
 * views, a form filled in and sent, the server's confirm step and its response; the form's field
 * check and its offline path.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileViewJobTest {

	private static WorkforceServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = WorkforceServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void device() {
		ShadowBuild.setTags("release-keys");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
	}

	private MobileViewSummaryActivity summary;
	private Intent formIntent;

	/** Logs on, taps the module on the home screen and then its first view, the form. */
	private MobileViewDetailActivity openForm() throws Exception {
		openModule(logOnAndGoHome("aclark", "Clock-in1"), "Forms");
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

	private void openModule(HomeActivity home, String title) {
		ListView modules = (ListView) home.findViewById(R.id.home_module_list);
		for (int i = 0; i < modules.getAdapter().getCount(); i++) {
			Object item = modules.getAdapter().getItem(i);
			if (item instanceof ModuleList.BaseModule && title.equals(((ModuleList.BaseModule) item).name)) {
				modules.performItemClick(null, i, 0);
				return;
			}
		}
		fail("no module " + title);
	}

	private HomeActivity logOnAndGoHome(String user, String password) throws Exception {
		Intent intent = new Intent(app, PreLogonActivity.class).putExtra("client.request.badge.prelogon.key", 10);
		PreLogonActivity preLogon = Robolectric.buildActivity(PreLogonActivity.class, intent).setup().get();
		((EditText) preLogon.findViewById(R.id.server)).setText(server.getUrl());
		preLogon.findViewById(R.id.proceed).performClick();
		Intent started = nextStarted();
		NativeLogonActivity logon = open(NativeLogonActivity.class, started);
		((EditText) logon.findViewById(R.id.username)).setText(user);
		((EditText) logon.findViewById(R.id.password)).setText(password);
		logon.findViewById(R.id.login).performClick();
		waitFor(logon::isFinishing);
		shadowOf(preLogon).receiveResult(started, shadowOf(logon).getResultCode(), shadowOf(logon).getResultIntent());
		open(LaunchActivity.class, nextStarted());
		return open(HomeActivity.class, nextStarted());
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type, resolve(intent));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private Class<?> resolve(Intent intent) {
		try {
			if (intent.getComponent() != null) {
				return Class.forName(intent.getComponent().getClassName());
			}
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			assertNotNull("no activity for " + intent, info);
			return Class.forName(info.activityInfo.name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the app starts an activity; requests answer on other threads. */
	private Intent nextStarted() throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
