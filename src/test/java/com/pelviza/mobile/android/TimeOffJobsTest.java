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

import java.util.Collections;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.TorSummaryAdapter;
import com.pelviza.mobile.android.bean.AccrualSummary;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.logon.NativeLogonActivity;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.widget.EditDate;

import org.joda.time.LocalDate;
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
 * The time-off jobs from the home screen's modules against the server stand-in on loopback: the
 * employee's accrual balances (approved requests count from their day on), the manager's requests.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeOffJobsTest {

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

	@Test
	public void employeeSeesAccrualBalancesAsOfAChosenDate() throws Exception {
		AccrualBalancesActivity accruals = openAccruals();
		assertEquals("Sick 16.00, Vacation 40.00", balances(accruals));

		// An approved request of 4 hours in two weeks counts from its day on.
		LocalDate day = new LocalDate().plusDays(14);
		((EditDate) accruals.findViewById(R.id.asofdate_button)).onDateSet(null, day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
		accruals.onNewIntent(nextStarted());
		assertEquals("Sick 16.00, Vacation 36.00", balances(accruals));
	}

	@Test
	public void managerApprovesAnEmployeesRequest() throws Exception {
		LaunchActivity home = logOnAndGoHome("mreyes", "Approve-2");
		openModule(home, new ModuleList.TimeOffManagerModule(), "33");
		TORSummaryActivity summary = open(TORSummaryActivity.class, nextStarted());
		ListView list = (ListView) summary.findViewById(R.id.tor_summary_list);
		waitFor(() -> summary.adapter != null && summary.adapter.getCount() > 0);
		TorSummaryAdapter adapter = summary.adapter;
		assertEquals("Clark, Ava", adapter.getItem(0).employeeName);
		adapter.getView(0, null, list).findViewById(R.id.list_item_selected).performClick();
		summary.findViewById(R.id.tor_summary_button_approve).performClick();
		waitFor(() -> adapter.getItem(0).isApproved());

	}
		AccrualBalancesActivity accruals = openAccruals();
		((EditDate) accruals.findViewById(R.id.asofdate_button)).onDateSet(null, day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
		Intent reloaded = nextStarted();
		accruals.onNewIntent(reloaded);
		assertEquals("Sick 16.00, Vacation 32.00", balances(accruals));
	}

	private AccrualBalancesActivity openAccruals() throws Exception {
		LaunchActivity home = logOnAndGoHome("aclark", "Clock-in1");
		openModule(home, new ModuleList.AccrualsModule(), "13");
		return open(AccrualBalancesActivity.class, nextStarted());
	}

	private static String balances(AccrualBalancesActivity accruals) {
		ListAdapter adapter = ((ListView) accruals.findViewById(R.id.balances_list)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			AccrualSummary a = (AccrualSummary) adapter.getItem(i);
			sb.append(i == 0 ? "" : ", ").append(a.accrualName).append(' ').append(a.amountStr.replace(accruals.getString(R.string.duration_template_postfix), ""));
		}
		return sb.toString();
	}

	/**
	 * Opens a module as the home screen does on a tap (the home screen is not built yet, so its ids
	 * are those the stand-in's modules.xml gives): its ids go to MapStore, then the module opens.
	 */
	private static void openModule(LaunchActivity home, ModuleList.BaseModule module, String widgetInstanceId) {
		module.widgetInstanceId = widgetInstanceId;
		MapStore.getInstance().saveMaps(Collections.singletonMap(module.moduleId, widgetInstanceId),
				Collections.<String, String>emptyMap(), Collections.singletonMap(module.moduleId, module.moduleId));
		module.open(home, ModuleList.HOME_REQUEST_CODE, null);
	}

	private LaunchActivity logOnAndGoHome(String user, String password) throws Exception {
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
		assertEquals(app.getString(R.string.content_type_home), nextStarted().getType());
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
