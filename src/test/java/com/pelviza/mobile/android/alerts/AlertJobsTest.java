/*
 * Drives the app's alert screens through their real activities and views against a WorkforceServer
 * started anew before each test and stopped after it. Most tests log on through openAlertCenter,
 * which taps the home screen's alerts icon and waits until the list holds the expected count and
 * is enabled; openAlert then taps a row and waits for the detail's footer. Taps that reach the
 * server are followed by waitFor, since results land later. The outcome is checked both on screen
 * and in the server's records (server.data), which show what the app actually sent.
 */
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.mobile.android.AlertActivity;
import com.pelviza.mobile.android.AlertCenterActivity;
import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.LaunchAlertsCenterActivity;
import com.pelviza.mobile.android.MapStore;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.RTOEditEmpActivity;
import com.pelviza.mobile.android.RTOSummaryEmpActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.fcm.KMFirebaseMessagingService;
import com.pelviza.mobile.android.logon.NativeLogonActivity;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.pushnotifications.PushNotificationHandler;
import com.pelviza.mobile.android.serviceproviders.PushNotificationFactory;
import com.pelviza.mobile.android.timecard.EmployeeEditableTCActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import org.joda.time.LocalDate;

import stubserver.Rec;
import stubserver.WorkforceServer;

/**
 * The alert jobs against the server stand-in: the alert center from the home screen's alert
 * widget (the employee's alerts sorted by time and by priority, two chosen and deleted, a refresh
 * that reads the server again without them, then Delete all); an alert's detail with its type's
 * actions (a timecard opened, a posted schedule accepted, a time-off request made by the employee
 * approved by the manager, or refused with the error when its module is gone); and push: the
 * device token posted on the home screen's event, a push message that becomes a notification
 * whose tap opens the alert center.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest {

	private WorkforceServer server;
	/**
	 * The Robolectric application, used for string resources and the app's stored preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = WorkforceServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * JUnit does not fix the order between this and startServer, so neither may rely on the other
	 * having run.
	 */
	@Before
	public void device() {
		releaseDevice();
	}

	@Test
	public void alertCenterSortsBothWaysDeletesTwoChosenAlertsAndThenAll() throws Exception {
		AlertCenterActivity center = openAlertCenter();
		ListView list = (ListView) center.findViewById(R.id.alert_list);
		// Sorted by time, newest first; then by priority (the medium one first), and by time again.
		assertEquals("alert-4 alert-1 alert-2", uuids(list));
		sortBy(center, R.id.radioPriority);
		assertEquals("alert-1 alert-4 alert-2", uuids(list));
		sortBy(center, R.id.radioTime);
		assertEquals("alert-4 alert-1 alert-2", uuids(list));

		// Edit mode shows each row's checkbox; rows 0 and 1 are alert-4 and alert-1 in time order,
		// so alert-2 is the one left.
		chooseMenuItem(center, R.id.app_menu_edit);
		list.getChildAt(0).findViewById(R.id.selectedIcon).performClick();
		list.getChildAt(1).findViewById(R.id.selectedIcon).performClick();
		Button delete = (Button) center.findViewById(R.id.delBtn);
		// The delete button's label carries the number chosen, here 2.
		assertEquals(app.getString(R.string.alerts_delete_some, 2), delete.getText().toString());
		delete.performClick();
		// The list shrinks only after the delete has gone through, so it is polled rather than
		// checked right after the tap.
		waitFor(() -> list.getAdapter().getCount() == 1);

		chooseMenuItem(center, R.id.app_menu_refresh);
		// Waiting for the enabled list, as openAlertCenter does, makes the check run on the
		// finished reload; alert-2 alone shows the server no longer returns the deleted two.
		waitFor(() -> list.getAdapter().getCount() == 1 && list.isEnabled());
		assertEquals("alert-2", uuids(list));

		center.findViewById(R.id.delAllBtn).performClick();
		// Delete all asks first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		// Once the center is emptied it starts the home screen.
		assertEquals(HomeActivity.class, resolve(nextStarted()));
	}

	@Test
	public void timecardAlertOpensTheTimecardAndIsDeletedFromItsDetail() throws Exception {
		AlertCenterActivity center = openAlertCenter();
		// Row 0 under time order is alert-4, the uuid the deleted result names below.
		AlertActivity detail = openAlert(center, 0);
		assertTrue(((TextView) detail.findViewById(R.id.bodyText)).getText().toString().contains("edited your timecard"));
		Button view = (Button) detail.findViewById(R.id.view_button);
		assertEquals(app.getString(R.string.alert_view_timecard_btn), view.getText().toString());
		view.performClick();
		// The timecard alert's view button opens the employee's editable timecard.
		assertEquals(EmployeeEditableTCActivity.class, resolve(nextStarted()));

		detail.findViewById(R.id.delBtn).performClick();
		waitFor(detail::isFinishing);
		// The detail reports its deletion as a result, with the uuid, for the alert center to drop
		// that row.
		assertEquals(AlertActivity.RESULT_DELETED, shadowOf(detail).getResultCode());
		assertEquals("alert-4", shadowOf(detail).getResultIntent().getStringExtra(AlertActivity.EXTRA_DELETED_UUID));
	}

	@Test
	public void postedScheduleIsAcceptedFromItsAlert() throws Exception {
		AlertCenterActivity center = openAlertCenter();
		// The acceptance right arrives with the logon's data gather.
		String personId = AppPreferences.getLogonSettings(app).personId;
		waitFor(() -> MobileDatabase.getDefaultInstance().getFacpCollection(personId, new String[] { "EA_ACCEPT_POSTED_SCHEDULE" })
				.isAllowed("EA_ACCEPT_POSTED_SCHEDULE"));
		// Row 2 under time order is alert-2, whose server record has id "2".
		AlertActivity detail = openAlert(center, 2);
		assertTrue(((TextView) detail.findViewById(R.id.bodyText)).getText().toString().contains("posted your schedule"));
		detail.findViewById(R.id.approve_button).performClick();
		// Accepting asks for confirmation; only the positive button sends it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "true".equals(server.data.find("alerts", "id", "2").get("accepted")));
	}

	@Test
	public void managerApprovesAnEmployeesNewTimeOffRequestFromItsAlert() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		openModule(home, "My Time Off");
		RTOSummaryEmpActivity mine = open(RTOSummaryEmpActivity.class, nextStarted());
		// The first sub-type in the NEW REQUEST dialog; which one does not matter here.
		tapRow(((AlertDialog) tapForDialog(mine.findViewById(R.id.rto_summary_button_new))).getListView(), 0);
		RTOEditEmpActivity edit = open(RTOEditEmpActivity.class, nextStarted());
		LocalDate day = new LocalDate().plusDays(10);
		pickDate(edit.findViewById(R.id.tor_mgr_detail_date), day);
		pickTime(edit.findViewById(R.id.tor_mgr_detail_starttime), 9, 0);
		((EditText) edit.findViewById(R.id.tor_mgr_detail_duration)).setText("4");
		tap(edit.findViewById(R.id.tor_mgr_detail_button_action));
		waitFor(edit::isFinishing);
		// The newest child of the time-off root is the request just sent; the same record is read
		// again after the manager's approval, so it must show the state the server gives it then.
		Rec request = server.data.root("timeoff").children.get(server.data.root("timeoff").children.size() - 1);
		assertEquals("SUBMITTED", request.get("state"));
		// The employee logs off so the manager can log on in the same app.
		chooseMenuItem(home, R.id.app_menu_logoff);
		// The server's answer ends the session on the device and opens the logon screen.
		waitFor(() -> !AppPreferences.isUserAuthenticated(app));
		assertEquals(PreLogonActivity.class, resolve(nextStarted()));

		// The manager sees two alerts, the employee's new request among them at row 0.
		AlertCenterActivity center = openAlertCenter("mreyes", "Approve-2", 2);
		AlertActivity detail = openAlert(center, 0);
		// The alert's text names the employee and the day picked above, so it is this request's
		// alert.
		assertTrue(((TextView) detail.findViewById(R.id.bodyText)).getText().toString().startsWith("Ava Clark asks for time off from " + day));
		Button approve = (Button) detail.findViewById(R.id.approve_button);
		// The approve button appears only once the detail is ready, so it is awaited before the
		// tap.
		waitFor(approve::isShown);
		approve.performClick();
		waitFor(detail::isFinishing);
		assertEquals("APPROVED", request.get("state"));
		// The employee hears of it.
		assertEquals("timeoffdecision", server.data.list("alerts").get(server.data.list("alerts").size() - 1).tag);
	}

	@Test
	public void approvingWithTheTimeOffModuleGoneShowsTheErrorAndSendsNothing() throws Exception {
		// The manager's single alert is the time-off request waiting for a decision.
		AlertCenterActivity center = openAlertCenter("mreyes", "Approve-2", 1);
		AlertActivity detail = openAlert(center, 0);
		Button approve = (Button) detail.findViewById(R.id.approve_button);
		waitFor(approve::isShown);
		// The home screen's module list comes back without the time-off requests module.
		Map<String, String> components = MapStore.getInstance().getComponentMap();
		components.remove("com.pelviza.wfc.mobile.timeoffrequestmanager");
		// Saved with the alert map as it stands and an empty third map, so only the component list
		// changes.
		MapStore.getInstance().saveMaps(components, MapStore.getInstance().getAlertMap(), new HashMap<String, String>());
		approve.performClick();
		waitFor(() -> detail.getFragmentManager().findFragmentByTag("ServerErrorDialogFragment") != null);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(app.getString(R.string.alert_tor_error), message.getText().toString());
		// The request is still SUBMITTED, proving the refusal happened on the device before any
		// call to the server.
		assertEquals("SUBMITTED", server.data.root("timeoff").all("request").get(0).get("state"));
	}

	@Test
	public void tokenIsPostedAndAPushBecomesANotificationThatOpensTheAlertCenter() throws Exception {
		// What KronosMobile leaves out under Robolectric, and a provider made for this test's app.
		FirebaseApp.initializeApp(app);
		// A provider with no overrides, using the factory's defaults.
		PushNotificationFactory.setInstance(new PushNotificationFactory() {
		});
		logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		// The next start of the app (home capabilities known) registers for push and posts the token.
		open(LaunchActivity.class, new Intent(app, LaunchActivity.class));
		open(HomeActivity.class, nextStarted());
		// Polled on the server's user record, as the token is posted in the background after the
		// home screen opens.
		waitFor(() -> server.data.find("users", "username", "mreyes").get("pushToken") != null);
		assertEquals("ANDROID", server.data.find("users", "username", "mreyes").get("pushType"));
		// The message's extras as a push delivers them; count "2" is what makes the notification's
		// title use the plural text.
		Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.putExtra("uuid", "alert-3").putExtra("subject", "Time-off request")
				.putExtra("count", "2").putExtra("type", "GLOBALTIMEOFF");
		// Creating the service and starting it with the intent hands it the message as one
		// delivery.
		Robolectric.buildService(KMFirebaseMessagingService.class, push).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(PushNotificationHandler.NOTIFICATION_ID);
		assertNotNull(shown);
		assertEquals(app.getString(R.string.notification_title_plural, "2"), shadowOf(shown).getContentTitle().toString());
		assertEquals("Time-off request", shadowOf(shown).getContentText().toString());

		// The intent the notification fires when tapped; opening it through the launch screen must
		// lead to the alert center.
		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		open(LaunchAlertsCenterActivity.class, tapped);
		AlertCenterActivity center = open(AlertCenterActivity.class, nextStarted());
		ListView list = (ListView) center.findViewById(R.id.alert_list);
		// Waits for the adapter as well, since the list has none until its first load ends.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("alert-3", uuidAt(list, 0));
	}

	/** The employee's alert center, from the home screen's alerts icon, with its three alerts listed. */
	private AlertCenterActivity openAlertCenter() throws Exception {
		return openAlertCenter("aclark", "Clock-in1", 3);
	}

	/**
	 * Logs on, opens the center from the home screen and waits until exactly count alerts are
	 * listed and the list is enabled.
	 */
	private AlertCenterActivity openAlertCenter(String user, String password, int count) throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), user, password);
		// The alerts icon appears only once the home screen has loaded its widgets.
		waitFor(() -> home.findViewById(R.id.alerts_widget_icon) != null);
		home.findViewById(R.id.alerts_widget_icon).performClick();
		AlertCenterActivity center = open(AlertCenterActivity.class, nextStarted());
		ListView list = (ListView) center.findViewById(R.id.alert_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.isEnabled());
		return center;
	}

	/** Taps the alert's row and waits for its detail to be ready (its footer shown). */
	private static AlertActivity openAlert(AlertCenterActivity center, int row) throws Exception {
		tapRow((ListView) center.findViewById(R.id.alert_list), row);
		AlertActivity detail = open(AlertActivity.class, nextStarted());
		// The footer turns visible only once the alert's detail is filled in, so its buttons are
		// ready for taps after this.
		waitFor(() -> detail.findViewById(R.id.alert_detail_footer).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Taps the sort icon, the option and Set. */
	private static void sortBy(AlertCenterActivity center, int option) {
		center.findViewById(R.id.alert_sort_option).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(option).performClick();
		dialog.findViewById(R.id.btnSet).performClick();
		// Runs the main looper's pending work so the list is re-sorted before the caller reads its
		// order.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String uuidAt(ListView list, int position) {
		// Read from the adapter, not from the row views, so the answer does not depend on which
		// rows are laid out.
		return ((Notification2) list.getAdapter().getItem(position)).uuid;
	}

	private static String uuids(ListView list) {
		// Joins every listed uuid with single spaces, in list order, for comparison as one string.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(i == 0 ? "" : " ").append(uuidAt(list, i));
		}
		return out.toString();
	}
}
