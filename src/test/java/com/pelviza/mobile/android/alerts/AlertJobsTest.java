package com.pelviza.mobile.android.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.mobile.android.AlertActivity;
import com.pelviza.mobile.android.AlertCenterActivity;
import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.LaunchAlertsCenterActivity;
import com.pelviza.mobile.android.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.fcm.KMFirebaseMessagingService;
import com.pelviza.mobile.android.pushnotifications.PushNotificationHandler;
import com.pelviza.mobile.android.serviceproviders.PushNotificationFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.WorkforceServer;

/**
 * The alert jobs against the server stand-in: the alert center from the home screen's alert
 * widget (the employee's alerts listed newest first, one chosen and deleted, a refresh that reads
 * the server again without it), and push: the device token posted on the home screen's event, a
 * push message that becomes a notification whose tap opens the alert center.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest {

	private WorkforceServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = WorkforceServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Before
	public void device() {
		releaseDevice();
	}

	@Test
	public void alertCenterListsTheAlertsAndDeletesAChosenOne() throws Exception {
		AlertCenterActivity center = openAlertCenter();
		ListView list = (ListView) center.findViewById(R.id.alert_list);
		// Sorted by time, newest first.
		assertEquals("alert-4", uuidAt(list, 0));
		assertEquals("alert-1", uuidAt(list, 1));
		assertEquals("alert-2", uuidAt(list, 2));

		center.onOptionsItemSelected(new RoboMenuItem(R.id.app_menu_edit));
		list.getAdapter().getView(1, null, list).findViewById(R.id.selectedIcon).performClick();
		center.findViewById(R.id.delBtn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);

		center.onOptionsItemSelected(new RoboMenuItem(R.id.app_menu_refresh));
		waitFor(() -> list.getAdapter().getCount() == 2 && center.findViewById(R.id.alert_list).isEnabled());
		assertEquals("alert-4", uuidAt(list, 0));
		assertEquals("alert-2", uuidAt(list, 1));
	}

	@Test
	public void alertDetailShowsTheTappedAlertAndDeletesIt() throws Exception {
		AlertCenterActivity center = openAlertCenter();
		ListView list = (ListView) center.findViewById(R.id.alert_list);

		list.performItemClick(null, 0, 0);
		AlertActivity detail = open(AlertActivity.class, nextStarted());
		assertTrue(((TextView) detail.findViewById(R.id.bodyText)).getText().toString().contains("edited your timecard"));
		detail.findViewById(R.id.delBtn).performClick();
		waitFor(detail::isFinishing);
		assertEquals(AlertActivity.RESULT_DELETED, shadowOf(detail).getResultCode());
		assertEquals("alert-4", shadowOf(detail).getResultIntent().getStringExtra(AlertActivity.EXTRA_DELETED_UUID));
	}

	@Test
	public void tokenIsPostedAndAPushBecomesANotificationThatOpensTheAlertCenter() throws Exception {
		// What KronosMobile leaves out under Robolectric, and a provider made for this test's app.
		FirebaseApp.initializeApp(app);
		PushNotificationFactory.setInstance(new PushNotificationFactory() {
		});
		logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		// The next start of the app (home capabilities known) registers for push and posts the token.
		open(LaunchActivity.class, new Intent(app, LaunchActivity.class));
		open(HomeActivity.class, nextStarted());
		waitFor(() -> server.data.find("users", "username", "mreyes").get("pushToken") != null);
		assertEquals("ANDROID", server.data.find("users", "username", "mreyes").get("pushType"));
		Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.putExtra("uuid", "alert-3").putExtra("subject", "Time-off request")
				.putExtra("count", "2").putExtra("type", "GLOBALTIMEOFF");
		Robolectric.buildService(KMFirebaseMessagingService.class, push).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(PushNotificationHandler.NOTIFICATION_ID);
		assertNotNull(shown);
		assertEquals(app.getString(R.string.notification_title_plural, "2"), shadowOf(shown).getContentTitle().toString());
		assertEquals("Time-off request", shadowOf(shown).getContentText().toString());

		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		open(LaunchAlertsCenterActivity.class, tapped);
		AlertCenterActivity center = open(AlertCenterActivity.class, nextStarted());
		ListView list = (ListView) center.findViewById(R.id.alert_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("alert-3", uuidAt(list, 0));
	}

	/** The employee's alert center, from the home screen's alerts icon, with its three alerts listed. */
	private AlertCenterActivity openAlertCenter() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		waitFor(() -> home.findViewById(R.id.alerts_widget_icon) != null);
		home.findViewById(R.id.alerts_widget_icon).performClick();
		AlertCenterActivity center = open(AlertCenterActivity.class, nextStarted());
		ListView list = (ListView) center.findViewById(R.id.alert_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return center;
	}

	private static String uuidAt(ListView list, int position) {
		return ((Notification2) list.getAdapter().getItem(position)).uuid;
	}
}
