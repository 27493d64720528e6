package com.pelviza.mobile.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelviza.mobile.android.BaseScheduleActivity;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.ManagerScheduleActivity;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.MyScheduleActivity;
import com.pelviza.mobile.android.MyShiftSegmentsActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.Timecard;
import com.pelviza.mobile.android.logon.NativeLogonActivity;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.preferences.ModuleContext;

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
 * The schedule jobs from their home-screen modules against the server stand-in on loopback: the employee's
 * week (a shift's segments, the next week) and the manager's schedule of their people.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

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
	public void myScheduleShowsTheWeekByDayOpensAShiftsSegmentsAndMovesToTheNextWeek() throws Exception {
		KMActivity start = logOn("aclark", "Clock-in1");
		ModuleList.ScheduleEmployeeModule module = new ModuleList.ScheduleEmployeeModule();
		module.widgetInstanceId = "14";
		module.open(start, 0, null);
		MyScheduleActivity schedule = open(MyScheduleActivity.class, nextStarted());
		ListView list = (ListView) schedule.findViewById(R.id.schedule_item_list);
		// Today's shift, tomorrow's, the vacation in three days: each under its day's header.
		assertEquals(6, list.getAdapter().getCount());

		list.performItemClick(null, 1, 0);
		MyShiftSegmentsActivity segments = open(MyShiftSegmentsActivity.class, nextStarted());
		AdapterView<?> segmentList = (AdapterView<?>) segments.findViewById(R.id.segment_item_list);
		assertEquals(3, segmentList.getAdapter().getCount());

		schedule.findViewById(R.id.schedule_next_week).performClick();
		Intent nextWeek = nextStarted();
		assertEquals(MyScheduleActivity.class, resolve(nextWeek));
		assertEquals(new LocalDate().plusDays(7).toString(), nextWeek.getStringExtra(BaseScheduleActivity.SCHEDULE_DATE_EXTRA));
		schedule.onNewIntent(nextWeek);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void managerScheduleListsTheDaysShiftsOfTheirPeople() throws Exception {
		KMActivity start = logOn("mreyes", "Approve-2");
		// The whole home org, as picked on the context screen.
		new ModuleContext(start).getTimeFrame().setHyperFind("1", "All Home");
		new ModuleList.ScheduleManagerModule().open(start, 0, null);
		ManagerScheduleActivity schedule = open(ManagerScheduleActivity.class, nextStarted());
		ListAdapter adapter = ((ListView) schedule.findViewById(R.id.schedule_item_list)).getAdapter();
		// The day's shifts: the manager's own and those of the two people who report to them.
		java.util.Set<String> people = new java.util.TreeSet<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Timecard && !((Timecard) item).paid) {
				people.add(((Timecard) item).summary);
			}
		}
		assertEquals("[Clark, Ava, Nguyen, Binh, Reyes, Marta]", people.toString());
	}

	/** Logs on from the first screen; the home screen's module list is not built here. */
	private KMActivity logOn(String user, String password) throws Exception {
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
		nextStarted(); // the home screen, which is left out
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
