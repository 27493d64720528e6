package com.pelviza.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.logon.NativeLogonActivity;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubserver.WorkforceServer;

/**
 * The punch jobs against the server stand-in on loopback, reached as the home screen's punch
 * module opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchJobsTest {

	private static WorkforceServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		server.stop();
	}

	@Before
	public void device() throws Exception {
		// A fresh stand-in each time: the punches one test takes don't refuse the next one's.
		server = WorkforceServer.start(0);
		ShadowBuild.setTags("release-keys");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA);
	}

	@Test
	public void onlinePunchIsAcceptedAndShowsOnTheTimecard() throws Exception {
		EmployeePunchActivity punch = openPunchScreen("aclark", "Clock-in1");
		punch.findViewById(R.id.punch_button).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment") != null);
		android.app.DialogFragment result = (android.app.DialogFragment) punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment");
		TextView disposition = (TextView) result.getDialog().findViewById(R.id.employee_punch_result);
		assertEquals("Punch accepted", disposition.getText().toString());
		// The stand-in took it: today's punch of the person is on the timecard.
		assertTrue(todaysPunches("101") > 0);
	}

	@Test
	public void offlinePunchIsStoredAndUploadedWhenBackOnline() throws Exception {
		EmployeePunchActivity punch = openPunchScreen("aclark", "Clock-in1");
		int before = todaysPunches("101");
		AppPreferences.setOfflineEnabled(app, true);
		punch.findViewById(R.id.punch_button).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment") != null);
		android.app.DialogFragment result = (android.app.DialogFragment) punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment");
		assertEquals("Punch logged offline", ((TextView) result.getDialog().findViewById(R.id.employee_punch_result)).getText().toString());
		assertTrue(OfflineMgr.getInstance().offlinePunchDataExists());
		assertEquals(before, todaysPunches("101"));

		// Back online: the next online logon reaching home uploads the stored punch.
		AppPreferences.setOfflineEnabled(app, false);
		logOn("aclark", "Clock-in1");
		waitFor(() -> !OfflineMgr.getInstance().offlinePunchDataExists());
		assertEquals(before + 1, todaysPunches("101"));
	}

	@Test
	public void builtWorkRuleTransferGoesWithThePunch() throws Exception {
		EmployeePunchActivity punch = openPunchScreen("aclark", "Clock-in1");
		punch.findViewById(R.id.new_transfer_button).performClick();
		Intent buildIntent = nextStarted();
		EmployeePunchAddNewTransferActivity build = open(EmployeePunchAddNewTransferActivity.class, buildIntent);
		ListView rows = (ListView) build.findViewById(R.id.punch_add_new_transfer_list);
		rows.performItemClick(null, rowOf(rows, EmployeePunchAddNewTransferActivity.workRuleRequestCode), 0);

		Intent pickIntent = nextStarted();
		EmployeePunchWorkRuleActivity pick = open(EmployeePunchWorkRuleActivity.class, pickIntent);
		ListView rules = (ListView) pick.findViewById(R.id.punch_transfer_detail_item_list);
		waitFor(() -> rules.getAdapter() != null && rules.getAdapter().getCount() == 3);
		int partTime = -1;
		for (int i = 0; i < rules.getAdapter().getCount(); i++) {
			if ("Part Time".equals(((com.pelviza.mobile.android.bean.adapter.IconLabelItem) rules.getAdapter().getItem(i)).name)) partTime = i;
		}
		rules.performItemClick(null, partTime, 0);
		assertTrue(pick.isFinishing());
		returnResult(pick, build);
		build.findViewById(R.id.done_button).performClick();
		returnResult(build, punch);

		punch.findViewById(R.id.punch_button).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment") != null);
		// The stand-in keeps the punch's transfer as the person's latest used one.
		assertEquals(";;Part Time", server.data.root("punches").all("transfer").get(0).get("value"));
	}

	/** Hands a finished activity's result to the one that started it, as the system does. */
	private static void returnResult(Activity finished, Activity caller) {
		int requestCode = shadowOf(caller).getNextStartedActivityForResult().requestCode;
		shadowOf(caller).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static int rowOf(ListView rows, int code) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((com.pelviza.mobile.android.bean.xml.transfer.TransferInfo) rows.getAdapter().getItem(i)).getCode() == code) return i;
		}
		fail("no row " + code);
		return -1;
	}

	private static int todaysPunches(String personId) {
		int n = 0;
		for (stubserver.Rec p : server.data.root("timecards").all("punch")) {
			if (personId.equals(p.get("personId")) && java.time.LocalDate.now().toString().equals(p.get("date"))) n++;
		}
		return n;
	}

	EmployeePunchActivity openPunchScreen(String user, String password) throws Exception {
		LaunchActivity launch = logOn(user, password);
		new ModuleList.PunchModule().open(launch, 0, null);
		return open(EmployeePunchActivity.class, nextStarted());
	}

	private LaunchActivity logOn(String user, String password) throws Exception {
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
		LaunchActivity launch = open(LaunchActivity.class, nextStarted());
		nextStarted(); // the home screen
		return launch;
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
