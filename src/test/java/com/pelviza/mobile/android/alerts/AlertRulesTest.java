/*
 * Robolectric tests for the alert rules, run on the shared test application. They cover sorting by
 * a saved sort mode, the sort dialog's choice reaching a second comparator, the Play Services
 * error dialog's back handling, cache listener callbacks, offline loading from the cache, and the
 * title of a push that carries no count. Each comparator is built from the application alone, so
 * each sort test saves or picks the mode before it compares anything. Every test builds a fresh
 * cache or handler, and only preferences and posted notifications live in the shared application.
 */
package com.pelviza.mobile.android.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.pelviza.mobile.android.AlertCenterActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.pushnotifications.PushNotificationHandler;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rules the alert jobs rest on: sort order, cache listener calls, offline load, a push's count. */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {

	/**
	 * Robolectric's application, used for the sort preferences, both comparators, the offline
	 * setting and the notification manager lookup.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds an alert holding only the three fields these tests read; the cache tests pass null
	 * time and priority because they read only the uuid.
	 */
	private static Notification2 alert(String uuid, String time, String priority) {
		Notification2 n = new Notification2();
		n.uuid = uuid;
		n.creationDateTime = time;
		n.priority = priority;
		return n;
	}

	@Test
	public void prioritySortPutsHighFirstAndNewerFirstWithinAPriority() {
		AlertSortPreferences prefs = new AlertSortPreferences(app);
		prefs.setSortBy(AlertCenterActivity.SortMode.PRIORITY.name());
		// The mode is saved before AlertComparator is created, because the comparator is handed
		// only the application and has no other way to learn the mode.
		prefs.save();
		// Two priorities, each with an older and a newer alert; the newest alert overall is low
		// priority, so a plain newest-first sort would put new-low first.
		List<Notification2> alerts = new ArrayList<>(Arrays.asList(
				alert("old-low", "2026-01-01T08:00:00Z", "PRIORITY_LOW"),
				alert("old-high", "2026-01-01T09:00:00Z", "PRIORITY_HIGH"),
				alert("new-high", "2026-01-02T09:00:00Z", "PRIORITY_HIGH"),
				alert("new-low", "2026-01-03T09:00:00Z", "PRIORITY_LOW")));
		Collections.sort(alerts, new AlertComparator(app));
		// High comes first (new-high on Jan 2 before old-high on Jan 1), then low (new-low on Jan
		// 3 before old-low on Jan 1); new-low landing third shows priority outranks time.
		assertEquals(Arrays.asList("new-high", "old-high", "new-low", "old-low"), uuids(alerts));
	}

	@Test
	public void alertsSortDialogSavesPriorityForTheAlertsComparator() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> chosen = new ArrayList<>();
		// The callback only records what was chosen; a cancel would leave the list empty and fail
		// the next assertion.
		new AlertsSortDialog(activity, new RadioSelectionDialog.RadioSelectionCallback() {
			@Override
			public void onSelected(String selected) {
				chosen.add(selected);
			}

			@Override
			public void onCancel() {
			}
		}).show();
		// The latest dialog is the one just shown by AlertsSortDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.radioPriority).performClick();
		// Selecting the radio alone is not expected to report anything; the set button is what
		// passes the choice, as the SortMode name, to onSelected.
		dialog.findViewById(R.id.btnSet).performClick();
		assertEquals(Arrays.asList("PRIORITY"), chosen);
		// The fully qualified name avoids a clash with the imported android.app.Notification;
		// AlertsComparator compares this bean type, not Notification2.
		com.pelviza.mobile.android.bean.xml.Notification newLow = new com.pelviza.mobile.android.bean.xml.Notification();
		newLow.creationDateTime = "2026-01-03T09:00:00Z";
		newLow.priority = "PRIORITY_LOW";
		com.pelviza.mobile.android.bean.xml.Notification oldHigh = new com.pelviza.mobile.android.bean.xml.Notification();
		oldHigh.creationDateTime = "2026-01-01T09:00:00Z";
		oldHigh.priority = "PRIORITY_HIGH";
		// A negative result puts the high alert first although it is two days older, so the
		// priority choice from the dialog is expected to have reached AlertsComparator.
		assertTrue(new AlertsComparator(app).compare(oldHigh, newLow) < 0);
	}

	@Test
	public void backOnThePlayServicesErrorShowsWhatToDoNext() {
		// A real PrerequisiteCheckActivity hosts the fragment so that it has a fragment manager.
		PrerequisiteCheckActivity check = Robolectric.buildActivity(PrerequisiteCheckActivity.class).setup().get();
		PlayServicesErrorDialogFragment error = new PlayServicesErrorDialogFragment();
		// The result code is set before show, so the dialog is built for a required Play Services
		// update.
		error.playServicesResult = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
		error.show(check.getFragmentManager(), "playServicesError");
		// Idling the main looper runs the fragment transaction so the error dialog exists before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Back on the error dialog is expected to bring up a new dialog; the second idle lets it
		// appear before getLatestDialog reads it.
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(app.getString(R.string.play_services_cancel_dialog_description), message.getText().toString());
	}

	@Test
	public void cacheTellsListenersOfAnAddedAndOfARemovedAlertByName() {
		List<String> heard = new ArrayList<>();
		AlertCache cache = new AlertCache();
		cache.addListener(new AlertCacheListener() {
			@Override
			public void onAlertAdded(Notification2 a) {
				heard.add("added " + a.uuid);
			}

			@Override
			public void onAlertRemoved(Notification2 a) {
				heard.add("removed " + a.uuid);
			}
		});
		cache.addAlert(alert("a1", null, null));
		cache.removeAlert("a1");
		// The second removal of an alert that is already gone must not notify, so exactly two
		// events are heard.
		cache.removeAlert("a1");
		assertEquals(Arrays.asList("added a1", "removed a1"), heard);
	}

	@Test
	public void offlineLoadAnswersWithWhatTheCacheHolds() {
		// Offline mode is turned on before loading, so loadAlerts is expected to answer from what
		// the cache holds.
		AppPreferences.setOfflineEnabled(app, true);
		AlertCache cache = new AlertCache();
		cache.addAlert(alert("kept", null, null));
		List<Map<String, Notification2>> answers = new ArrayList<>();
		// Each answer is collected; exactly one is expected, a map keyed by uuid.
		cache.loadAlerts(answers::add);
		assertEquals(1, answers.size());
		assertEquals("kept", answers.get(0).get("kept").uuid);
	}

	@Test
	public void pushWithoutCountIsShownAsOneAlert() {
		PushNotificationHandler handler = new PushNotificationHandler(app);
		// The null argument stands for a missing count, which is expected to be shown as a single
		// alert.
		handler.postNotification(app, "TcEditedByManager", "Timecard edited", null, "alert-9");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The push is expected under the handler's fixed NOTIFICATION_ID.
		Notification shown = shadowOf(manager).getNotification(PushNotificationHandler.NOTIFICATION_ID);
		assertNotNull(shown);
		assertEquals(app.getString(R.string.notification_title_singular), shadowOf(shown).getContentTitle().toString());
	}

	/**
	 * Reduces alerts to their uuids so the sorted order can be compared as a list of strings.
	 */
	private static List<String> uuids(List<Notification2> alerts) {
		List<String> out = new ArrayList<>();
		for (Notification2 n : alerts) {
			out.add(n.uuid);
		}
		return out;
	}
}
