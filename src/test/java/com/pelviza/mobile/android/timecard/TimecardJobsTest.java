package com.pelviza.mobile.android.timecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelviza.mobile.android.ExceptionsEmployeesActivity;
import com.pelviza.mobile.android.ExceptionsSummaryActivity;
import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.EmployeeExceptionAdapter;
import com.pelviza.mobile.android.adapter.ScheduleSummaryAdapter;
import com.pelviza.mobile.android.adapter.TimecardApprovalAdapter;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.logon.NativeLogonActivity;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;

import stubserver.WorkforceServer;

/**
 * The timecard jobs from the home screen against the server stand-in on loopback: the employee's
 * timecard (days, totals, a day's approval shown again on reload), the manager's approvals list
 * (batch approval) and the exceptions (an employee's missed punch marked reviewed).
 */
@RunWith(RobolectricTestRunner.class)
public class TimecardJobsTest {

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
	public void employeeTimecardShowsThePeriodWithTotalsAndAnApprovedDayAgainOnReload() throws Exception {
		HomeActivity home = logOnAndGoHome("aclark", "Clock-in1");
		openModule(home, "My Timecard");
		Intent started = nextStarted();
		EmployeeEditableTCActivity timecard = open(EmployeeEditableTCActivity.class, started);

		assertEquals(7, timecard.getDetailData().getItems().size());
		assertEquals(2, timecard.getTotalsAdapter().getCount());
		assertEquals("Regular", timecard.getTotalsAdapter().getItem(0).payCodeName);
		assertEquals("Vacation", timecard.getTotalsAdapter().getItem(1).payCodeName);

		// The editable screen gets its edit token first; the approval goes out with it.
		waitFor(() -> AppPreferences.getCurrentToken(app) != null);
		LocalDate monday = new LocalDate().withDayOfWeek(DateTimeConstants.MONDAY);
		timecard.onActionChosen(TimecardUtils.ApprovalAction.APPROVE, monday);
		Intent reloaded = nextStarted();
		assertEquals(EmployeeEditableTCActivity.class, resolve(reloaded));
		timecard.onNewIntent(reloaded);
		TimecardDay first = timecard.getDetailData().getItems().get(0);
		assertEquals(monday, first.date);
		assertTrue(first.isOverride);
		assertFalse(timecard.getDetailData().getItems().get(1).isOverride);
	}

	@Test
	public void managerApprovesAChosenTimecardFromTheApprovalsList() throws Exception {
		HomeActivity home = logOnAndGoHome("mreyes", "Approve-2");
		openModule(home, "Timecard Approvals");
		TCApprovalSummaryActivity approvals = open(TCApprovalSummaryActivity.class, nextStarted());
		ListView list = (ListView) approvals.findViewById(R.id.tcapproval_list);
		TimecardApprovalAdapter adapter = (TimecardApprovalAdapter) list.getAdapter();
		assertEquals(2, adapter.getCount());

		int ava = positionOf(adapter, "Clark, Ava");
		adapter.getView(ava, null, list).findViewById(R.id.list_item_selected).performClick();
		approvals.findViewById(R.id.tcapproval_approve_button).performClick();
		// An approved timecard leaves the list of those not yet approved.
		waitFor(() -> adapter.getCount() == 1);
		assertEquals(-1, positionOf(adapter, "Clark, Ava"));
		assertEquals(0, positionOf(adapter, "Nguyen, Binh"));
	}

	@Test
	public void exceptionsListTheEmployeeWithAMissedPunchUntilItIsMarkedReviewed() throws Exception {
		HomeActivity home = logOnAndGoHome("mreyes", "Approve-2");
		openModule(home, "Exceptions");
		ExceptionsEmployeesActivity employees = open(ExceptionsEmployeesActivity.class, nextStarted());
		ListView employeeList = (ListView) employees.findViewById(R.id.exceptions_employees_list);
		int row = employeeList.getHeaderViewsCount();
		EmployeeExceptionAdapter.EmployeeItem binh = (EmployeeExceptionAdapter.EmployeeItem) employeeList.getItemAtPosition(row);
		assertEquals("Nguyen, Binh", binh.fullName);
		assertEquals(1, binh.exceptionCount);
		assertEquals(1, employeeList.getCount() - employeeList.getHeaderViewsCount());

		employeeList.performItemClick(null, row, 0);
		ExceptionsSummaryActivity summary = open(ExceptionsSummaryActivity.class, nextStarted());
		ListView exceptions = (ListView) summary.findViewById(R.id.exceptions_summary_list);
		final int position = firstEntry(exceptions);
		summary.onContextItemSelected(new RoboMenuItem(R.id.exceptions_summary_menu_item_reviewed) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
		summary.findViewById(R.id.exceptions_summary_button_save).performClick();
		// Saved: the timecard comes back without the exception, and the employee leaves the list.
		assertEquals(ExceptionsSummaryActivity.class, resolve(nextStarted()));
		employees.refresh();
		Intent reloaded = nextStarted();
		assertEquals(ExceptionsEmployeesActivity.class, resolve(reloaded));
		employees.onNewIntent(reloaded);
		assertEquals(0, employeeList.getAdapter().getCount() - employeeList.getHeaderViewsCount());
	}

	private static int firstEntry(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ScheduleSummaryAdapter.SummaryRow && ((ScheduleSummaryAdapter.SummaryRow) item).timecardEntry != null) {
				return i;
			}
		}
		fail("no exception listed");
		return -1;
	}

	private static int positionOf(TimecardApprovalAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((TimecardApprovalAdapter.ApprovalItem) adapter.getItem(i)).entry.description)) {
				return i;
			}
		}
		return -1;
	}

	private void openModule(HomeActivity home, String title) {
		ListView modules = (ListView) home.findViewById(R.id.home_module_list);
		ListAdapter adapter = modules.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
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
