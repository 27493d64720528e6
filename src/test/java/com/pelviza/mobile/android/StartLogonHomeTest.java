/*
 * These tests drive the app under Robolectric through its launcher check, server link, PreLogon,
 * native logon, home, timeframe picker, log off and session-timeout flows, against the server at
 * server.getUrl(). Each test opens an activity, follows the intents it starts with nextStarted,
 * and checks dialogs, screen text and what AppPreferences stored. dialogMessage reads the latest
 * shown dialog and settle drains the main looper so work posted back to it has run before a check.
 * The timeout test starts its own short-session server and drives the session timer by hand
 * through timerFiresAfter.
 */
package com.pelviza.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.mobile.android.alerts.PrerequisiteCheckActivity;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection;
import com.pelviza.mobile.android.emm.EmmPreferenceStore;
import com.pelviza.mobile.android.http.rest.timeout.SessionTimeoutController;
import com.pelviza.mobile.android.logon.NativeLogonActivity;
import com.pelviza.mobile.android.logon.NativeLogonChangePasswordActivity;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;
import stubserver.WorkforceServer;


/**
 * Start, PreLogon, native logon, home, log off and keep-alive, driven through the app's own
 * screens against the server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLogonHomeTest extends StandInServerTest {

	@Test
	public void launcherOpensTheLogonScreensWhenNobodyIsLoggedOn() throws Exception {
		// A device with Play services, so the splash screen's check passes without its dialog.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher entry must resolve to PrerequisiteCheckActivity; if the manifest's launcher
		// changes, this fails first.
		assertEquals(PrerequisiteCheckActivity.class.getName(), launcher.getComponent().getClassName());
		Robolectric.buildActivity(PrerequisiteCheckActivity.class, launcher).setup();
		// The check's setup starts LaunchActivity; opening that intent must then start
		// PreLogonActivity.
		open(LaunchActivity.class, nextStarted());
		Intent logon = nextStarted();
		assertEquals(PreLogonActivity.class.getName(), logon.getComponent().getClassName());
		// getIntExtra falls back to 0 when the extra is absent, so 10 shows the extra was really
		// set.
		assertEquals(10, logon.getIntExtra("client.request.badge.prelogon.key", 0));
	}

	@Test
	public void aServerLinkSetsTheServerUnlessEmmGovernsIt() throws Exception {
		// A VIEW link whose query has server= sets the stored server URL when the check activity
		// is created.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.pelviza.mobile.android://open?server=" + server.getUrl()));
		Robolectric.buildActivity(PrerequisiteCheckActivity.class, link).create();
		assertEquals(server.getUrl(), AppPreferences.getServerUrl(app));

		// Once EMM governs the server URL, a second link pointing at port 1 must leave the first
		// URL stored.
		new EmmPreferenceStore().setServerUrlGovernedByEmm(app, true);
		link.setData(Uri.parse("com.pelviza.mobile.android://open?server=http://127.0.0.1:1/wfc"));
		Robolectric.buildActivity(PrerequisiteCheckActivity.class, link).create();
		assertEquals(server.getUrl(), AppPreferences.getServerUrl(app));
	}

	@Test
	public void onARootedDeviceTheTraceIsSharedAndTheChoosersCallbackArrives() throws Exception {
		// Build tags of test-keys make the check treat the device as rooted, so the rooted-device
		// dialog shows.
		ShadowBuild.setTags("test-keys");
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		PrerequisiteCheckActivity check = Robolectric.buildActivity(PrerequisiteCheckActivity.class, launcher).setup().get();
		// The dialog appears only after the looper has run, so it is settled before reading its
		// message.
		settle();
		assertEquals(app.getString(R.string.rooted_device_message), dialogMessage());
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.editText)).setText("abcd");
		// Confirming the prompt with text typed in starts a chooser intent, the share sheet.
		tap(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent chooser = shadowOf(check).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

		// The chooser, as the device's share sheet, reports the app the user picked.
		IntentSender callback = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
		// Sending a chosen component through the chooser's IntentSender plays the share sheet's
		// callback; once settled, the app must be marked expired.
		callback.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
				new ComponentName("com.example.mail", "com.example.mail.Compose")), null, null);
		settle();
		assertTrue(KronosMobile.getInstance().getExpired());
	}

	@Test
	public void preLogonProbesTheTypedServerAndReportsAnEmptyOrUnreachableOne() throws Exception {
		PreLogonActivity preLogon = openPreLogon();
		// An empty address is refused with a dialog before any probe.
		enterServer(preLogon, "");
		assertEquals(app.getString(R.string.missing_server_address_entry), dialogMessage());

		// Nothing listens on loopback port 1, so the probe fails; waitFor polls until the inline
		// error view is shown.
		enterServer(preLogon, "http://127.0.0.1:1/wfc");
		TextView error = (TextView) preLogon.findViewById(R.id.error_message);
		waitFor(() -> error.isShown());
		assertEquals(app.getString(R.string.logon_activity_msg_wrong_server), error.getText().toString());

		// Only the reachable server leads on to NativeLogonActivity and is stored.
		enterServer(preLogon, server.getUrl());
		Intent logon = nextStarted();
		assertEquals(NativeLogonActivity.class.getName(), logon.getComponent().getClassName());
		assertEquals(server.getUrl(), AppPreferences.getServerUrl(app));
	}

	@Test
	public void nativeLogonWithAGoodPasswordReachesHomeAndAWrongOneIsReported() throws Exception {
		PreLogonActivity preLogon = openPreLogon();
		enterServer(preLogon, server.getUrl());
		Intent started = nextStarted();
		NativeLogonActivity logon = open(NativeLogonActivity.class, started);

		// A wrong password brings up a dialog and leaves the user unauthenticated.
		enterCredentials(logon, "aclark", "wrong");
		waitFor(() -> dialogMessage() != null);
		assertEquals(app.getString(R.string.logon_activity_msg_wrong_credentials), dialogMessage());
		assertFalse(AppPreferences.isUserAuthenticated(app));

		enterCredentials(logon, "aclark", "Clock-in1");
		// A good password finishes the logon activity with RESULT_OK; receiveResult hands that
		// result back to PreLogon, which starts LaunchActivity and from there HomeActivity.
		waitFor(logon::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(logon).getResultCode());
		shadowOf(preLogon).receiveResult(started, Activity.RESULT_OK, shadowOf(logon).getResultIntent());
		open(LaunchActivity.class, nextStarted());
		assertEquals(HomeActivity.class, resolve(nextStarted()));
		assertTrue(AppPreferences.isUserAuthenticated(app));
	}

	@Test
	public void homeShowsTheUsersModulesAndKeepsTheirIds() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		// aclark's modules include My Timecard but not Timecard Approvals, and MapStore keeps each
		// module's id and title, such as 13 and My Accruals for employee accruals.
		List<String> titles = moduleTitles(home);
		assertTrue(titles.toString(), titles.contains("My Timecard"));
		assertFalse(titles.toString(), titles.contains("Timecard Approvals"));
		assertEquals("13", MapStore.getInstance().getComponent("com.pelviza.wfc.employeeaccruals"));
		assertEquals("My Accruals", MapStore.getInstance().getModuleTitle("com.pelviza.wfc.employeeaccruals"));

		ListView list = (ListView) home.findViewById(R.id.home_module_list);
		// titles holds only module rows, so the offset of 2 counts the non-module rows ahead of My
		// Timecard in the list; if it is titles[0], row 2 is clicked.
		int timecard = titles.indexOf("My Timecard") + 2;
		list.performItemClick(list.getChildAt(timecard), timecard, timecard);
		// The click starts an intent typed as editable timecards.
		assertEquals(app.getString(R.string.content_type_emp_editabletimecards), nextStarted().getType());
	}

	@Test
	public void timeframePickerReturnsThePickedPeriod() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		// Code list 1 in MODE_RETURN makes the picker finish with the picked item's id as its
		// result.
		Intent pick = new Intent(home, CodeListSearchActivity.class).putExtra(CodeListSearchActivity.EXTRA_CL_NAME, 1)
				.putExtra(CodeListSearchActivity.EXTRA_MODE, CodeListSearchActivity.MODE_RETURN);
		CodeListSearchActivity picker = Robolectric.buildActivity(CodeListSearchActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.code_search_list);
		// The list fills after the activity is set up; with two entries, position 1 must map to
		// the current pay period's code.
		waitFor(() -> list.getCount() == 2);
		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(PayPeriodSelection.PayPeriod.CURRENTPAY.code,
				shadowOf(picker).getResultIntent().getStringExtra(CodeListSearchActivity.EXTRA_ITEM_ID));
	}

	@Test
	public void logOffEndsTheSessionAndReturnsToTheLogonScreenOnce() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		chooseMenuItem(home, R.id.app_menu_logoff);
		Intent logon = nextStarted();
		assertEquals(PreLogonActivity.class.getName(), logon.getComponent().getClassName());
		assertTrue(home.isFinishing());
		// Logging off clears the stored password to an empty string.
		assertEquals("", AppPreferences.getPassword(app));
		// After settling, no second start is queued, so the logon screen comes back only once.
		settle();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		PreLogonActivity again = open(PreLogonActivity.class, logon);
		// The server address stays in PreLogon's field after log off.
		assertEquals(server.getUrl(), ((EditText) again.findViewById(R.id.server)).getText().toString());
	}

	@Test
	public void pendingTimeoutWarningExtendsTheSessionAndNoAnswerEndsIt() throws Exception {
		// A server whose sessions end 10 s after the last call, with the warning 8 s before.
		System.setProperty("stubserver.timeout", "10");
		System.setProperty("stubserver.warnUserOfPendingTimeout", "true");
		System.setProperty("stubserver.timeoutWarningPeriod", "8");
		WorkforceServer shortSessions = WorkforceServer.start(0);
		System.clearProperty("stubserver.timeout");
		System.clearProperty("stubserver.warnUserOfPendingTimeout");
		System.clearProperty("stubserver.timeoutWarningPeriod");
		try {
			logOnAndGoHome(shortSessions.getUrl(), "aclark", "Clock-in1");
			// With a 10 s session and the warning 8 s before its end, the warning is due 2 s after
			// log on, so 2500 ms is past it.
			timerFiresAfter(2500);
			assertEquals(app.getString(R.string.session_extend_dialog_message), dialogMessage());
			tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
			settle();

			// Past the first session's end: Extend kept it, so the warning comes again.
			timerFiresAfter(8000);
			assertEquals(app.getString(R.string.session_extend_dialog_message), dialogMessage());
			assertEquals(null, shadowOf(app).getNextStartedActivity());
			// Unanswered, the session ends and the logon screen comes back.
			timerFiresAfter(10500);
			assertEquals(app.getString(R.string.session_timeout_message), dialogMessage());
			tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
			assertEquals(PreLogonActivity.class, resolve(nextStarted()));
		} finally {
			// The short-session server is stopped even when an assertion fails.
			shortSessions.stop();
		}
	}

	/**
	 * The session timer's alarm after this many milliseconds: the first commit keeps the timer's own
	 * task from running under Robolectric (KeepAliveTimeoutHandler.pingTask), so the test fires it.
	 */
	private void timerFiresAfter(long millis) throws Exception {
		// Real time must pass for the server's session clock; the timer's alarm is then run by
		// reflection through the controller's handler field.
		Thread.sleep(millis);
		Object timer = ReflectionHelpers.getField(RoboGuice.getInjector(app).getInstance(SessionTimeoutController.class), "handler");
		ReflectionHelpers.callInstanceMethod(timer, "onPingTimer");
		settle();
	}

	@Test
	public void passwordChangeRequiredLeadsToTheChangePasswordScreen() throws Exception {
		PreLogonActivity preLogon = openPreLogon();
		enterServer(preLogon, server.getUrl());
		NativeLogonActivity logon = open(NativeLogonActivity.class, nextStarted());
		enterCredentials(logon, "bnguyen", "Welcome-3");
		waitFor(() -> dialogMessage() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(NativeLogonChangePasswordActivity.class, resolve(nextStarted()));
	}

	private List<String> moduleTitles(HomeActivity home) {
		ListAdapter adapter = ((ListView) home.findViewById(R.id.home_module_list)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Rows that are not modules are skipped, so indexes here differ from list positions.
			if (item instanceof ModuleList.BaseModule) titles.add(((ModuleList.BaseModule) item).name);
		}
		return titles;
	}

	private static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null when no dialog exists or the latest one is dismissed, so waitFor(() ->
		// dialogMessage() != null) waits for one that is showing.
		if (dialog == null || !dialog.isShowing()) return null;
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message.getText().toString();
	}

	private static void settle() throws InterruptedException {
		// 50 rounds of idling and 10 ms sleeps, about half a second, let work from other threads
		// post back to the main looper and run.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
