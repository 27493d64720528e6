package com.pelviza.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.pelviza.mobile.android.JobTestSupport.fix;
import static com.pelviza.mobile.android.JobTestSupport.logOnFromStart;
import static com.pelviza.mobile.android.JobTestSupport.nextStarted;
import static com.pelviza.mobile.android.JobTestSupport.open;
import static com.pelviza.mobile.android.JobTestSupport.resolve;
import static com.pelviza.mobile.android.JobTestSupport.returnResult;
import static com.pelviza.mobile.android.JobTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthenticationActivity;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		// Each test is a fresh start of the app: no lists cached from the previous one's server.
		com.pelviza.mobile.android.preferences.configuration.AbstractListCache.clearAll();
		// and a location gate reading this start's settings
		com.pelviza.mobile.android.location.DefaultLocationFeatureGate.setInstanceForTest(null);
		ShadowBuild.setTags("release-keys");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA);
	}

	@Test
	public void onlinePunchIsAcceptedAndShowsOnTheTimecard() throws Exception {
		// The punch is today's first, whatever the day: the seed's punches of today's day of the period are taken away.
		int today = java.time.LocalDate.now().getDayOfWeek().getValue() - 1;
		server.data.root("timecards").children.removeIf(r -> "punch".equals(r.tag) && "101".equals(r.get("personId")) && r.getInt("day", -1) == today);
		HomeActivity home = JobTestSupport.logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		JobTestSupport.openModule(home, "Punch");
		EmployeePunchActivity punch = open(EmployeePunchActivity.class, nextStarted());
		punch.findViewById(R.id.punch_button).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment") != null);
		android.app.DialogFragment result = (android.app.DialogFragment) punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment");
		TextView disposition = (TextView) result.getDialog().findViewById(R.id.employee_punch_result);
		assertEquals("Punch accepted", disposition.getText().toString());
		// The stand-in took it: today's punch of the person is on the timecard.
		assertTrue(todaysPunches("101") > 0);
		// Today's day details show it, and the out punch still to come as none.
		JobTestSupport.openModule(home, "My Timecard");
		com.pelviza.mobile.android.timecard.EmployeeEditableTCActivity timecard =
				open(com.pelviza.mobile.android.timecard.EmployeeEditableTCActivity.class, nextStarted());
		// Under the week's header row, Monday is row 1.
		JobTestSupport.tapRow((ListView) timecard.findViewById(R.id.timecard_table), java.time.LocalDate.now().getDayOfWeek().getValue());
		com.pelviza.mobile.android.timecard.DayDetailsActivity day =
				open(com.pelviza.mobile.android.timecard.DayDetailsActivity.class, nextStarted());
		View punches = day.findViewById(R.id.punch_list);
		waitFor(() -> ((ListView) punches).getChildCount() == 1);
		assertFalse(((TextView) punches.findViewById(R.id.in_time_label)).getText().toString().isEmpty());
		assertEquals("", ((TextView) punches.findViewById(R.id.out_time_label)).getText().toString());
	}

	@Test
	public void recentTransferChosenFromTheLatestUsedGoesWithThePunch() throws Exception {
		EmployeePunchActivity punch = openPunchScreen("aclark", "Clock-in1");
		punch.findViewById(R.id.transfer_text_label).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("dialog") != null);
		android.app.Dialog dialog = ((android.app.DialogFragment) punch.getFragmentManager().findFragmentByTag("dialog")).getDialog();
		ListView recent = (ListView) dialog.findViewById(R.id.punch_latest_transfer_list);
		// A leading "no transfer" row, then the latest used ones (before they come, a "loading" row).
		waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItem(0) != null);
		assertEquals(2, recent.getAdapter().getCount());
		JobTestSupport.tapRow(recent, 1);

		punch.findViewById(R.id.punch_button).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment") != null);
		java.util.List<stubserver.Rec> punches = server.data.root("timecards").all("punch");
		assertEquals("./Northwind/Store 12/Front End/Cashier", punches.get(punches.size() - 1).get("transfer"));
	}

	@Test
	public void scannedBarcodeTransferGoesWithThePunch() throws Exception {
		EmployeePunchActivity punch = openPunchScreen("aclark", "Clock-in1");
		punch.findViewById(R.id.barcode_button).performClick();
		Intent scan = nextStarted();
		CaptureActivity scanner = open(CaptureActivity.class, scan);
		// The scanner stand-in asks for an image: the printed barcode, as zxing writes it.
		String printed = "./Northwind/Store 12/Grocery/Stocker;GR/200;Training";
		BitMatrix code = new QRCodeWriter().encode(printed, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < code.getWidth(); x++) {
			for (int y = 0; y < code.getHeight(); y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
		}
		File png = File.createTempFile("barcode", ".png");
		ImageIO.write(image, "png", png);
		shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		assertTrue(scanner.isFinishing());
		returnResult(punch, scan, scanner);

		punch.findViewById(R.id.punch_button).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment") != null);
		java.util.List<stubserver.Rec> punches = server.data.root("timecards").all("punch");
		assertEquals(printed, punches.get(punches.size() - 1).get("transfer"));
	}

	@Test
	public void punchTooSoonAfterTheLastIsShownRejectedWithTheServersReason() throws Exception {
		EmployeePunchActivity punch = openPunchScreen("aclark", "Clock-in1");
		java.time.LocalDateTime now = java.time.LocalDateTime.now();
		server.data.root("timecards").children.add(new stubserver.Rec("punch").set("personId", "101")
				.set("date", now.toLocalDate().toString()).set("type", "IN").set("time", now.toLocalTime().withNano(0).toString()));
		int before = todaysPunches("101");
		punch.findViewById(R.id.punch_button).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment") != null);
		android.app.Dialog dialog = ((android.app.DialogFragment) punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment")).getDialog();
		assertEquals("Punch rejected", ((TextView) dialog.findViewById(R.id.employee_punch_result)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.employee_punch_datetime)).getText().toString().contains("previous punch"));
		assertEquals(before, todaysPunches("101"));
	}

	@Test
	public void localAuthenticationAskedForGoesBeforeThePunch() throws Exception {
		EmployeePunchActivity punch = openPunchScreen("aclark", "Clock-in1");
		// The server asks for local authentication, and the user's access flags don't waive it.
		AppPreferences.setCapabilityBoolean(app, "LocalAuthentication", true);
		punch.findViewById(R.id.punch_button).performClick();
		Intent auth = nextStarted();
		assertEquals(DeviceAuthenticationActivity.class, resolve(auth));
		assertEquals(DeviceAuthentication.AuthenticationType.FINGERPRINT, auth.getSerializableExtra("LocalAuthenticationType"));
		assertEquals(0, todaysPunches("101"));

		int requestCode = shadowOf(punch).getNextStartedActivityForResult().requestCode;
		shadowOf(punch).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent());
		waitFor(() -> todaysPunches("101") == 1);
	}

	@Test
	public void offlinePunchIsStoredAndUploadedWhenBackOnline() throws Exception {
		EmployeePunchActivity punch = openPunchScreen("aclark", "Clock-in1");
		// All the person's punches, not today's: the stored punch takes the server's time at logon plus
		// the device's uptime since, and the first logon's data gather polls with SystemClock.sleep,
		// which moves Robolectric's clock on without waiting.
		int before = punches("101");
		AppPreferences.setOfflineEnabled(app, true);
		punch.findViewById(R.id.punch_button).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment") != null);
		android.app.DialogFragment result = (android.app.DialogFragment) punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment");
		assertEquals("Punch logged offline", ((TextView) result.getDialog().findViewById(R.id.employee_punch_result)).getText().toString());
		assertTrue(OfflineMgr.getInstance().offlinePunchDataExists());
		assertEquals(before, punches("101"));

		// Back online: the next online logon reaching home uploads the stored punch.
		AppPreferences.setOfflineEnabled(app, false);
		logOn("aclark", "Clock-in1");
		waitFor(() -> !OfflineMgr.getInstance().offlinePunchDataExists());
		assertEquals(before + 1, punches("101"));
	}

	@Test
	public void builtWorkRuleTransferGoesWithThePunch() throws Exception {
		EmployeePunchActivity punch = openPunchScreen("aclark", "Clock-in1");
		punch.findViewById(R.id.new_transfer_button).performClick();
		EmployeePunchAddNewTransferActivity build = open(EmployeePunchAddNewTransferActivity.class, nextStarted());
		ListView rows = (ListView) build.findViewById(R.id.punch_add_new_transfer_list);
		JobTestSupport.tapRow(rows, rowOf(rows, EmployeePunchAddNewTransferActivity.workRuleRequestCode));

		// Pickers are built from a copy: building names the component on the intent, and the result
		// is handed back for the intent as the app sent it.
		Intent pickIntent = nextStarted();
		EmployeePunchWorkRuleActivity pick = open(EmployeePunchWorkRuleActivity.class, new Intent(pickIntent));
		ListView rules = (ListView) pick.findViewById(R.id.punch_transfer_detail_item_list);
		waitFor(() -> rules.getAdapter() != null && rules.getAdapter().getCount() == 3);
		int partTime = -1;
		for (int i = 0; i < rules.getAdapter().getCount(); i++) {
			if ("Part Time".equals(((com.pelviza.mobile.android.bean.adapter.IconLabelItem) rules.getAdapter().getItem(i)).name)) partTime = i;
		}
		JobTestSupport.tapRow(rules, partTime);
		returnResult(build, pickIntent, pick);
		build.findViewById(R.id.done_button).performClick();
		returnResult(punch, build.getIntent(), build);

		punch.findViewById(R.id.punch_button).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment") != null);
		// The stand-in keeps the punch's transfer as the person's latest used one.
		assertEquals(";;Part Time", server.data.root("punches").all("transfer").get(0).get("value"));
	}

	@Test
	public void builtJobAndLaborAccountTransferGoesWithThePunch() throws Exception {
		EmployeePunchActivity punch = openPunchScreen("aclark", "Clock-in1");
		punch.findViewById(R.id.new_transfer_button).performClick();
		EmployeePunchAddNewTransferActivity build = open(EmployeePunchAddNewTransferActivity.class, nextStarted());
		ListView rows = (ListView) build.findViewById(R.id.punch_add_new_transfer_list);

		// The job: down the organization map, one level a tap, to the job.
		JobTestSupport.tapRow(rows, rowOf(rows, EmployeePunchAddNewTransferActivity.jobTransferRequestCode));
		Intent jobsIntent = nextStarted();
		EmployeePunchJobTransferActivity jobs = open(EmployeePunchJobTransferActivity.class, new Intent(jobsIntent));
		for (String name : new String[] { ".", "Northwind", "Store 12", "Front End", "Cashier" }) {
			tapWhenListed(jobs.getListView(), name);
		}
		returnResult(build, jobsIntent, jobs);

		// The labor account: an entry for each labor level.
		JobTestSupport.tapRow(rows, rowOf(rows, EmployeePunchAddNewTransferActivity.laborLevelRequestCode));
		Intent levelsIntent = nextStarted();
		EmployeePunchLaborLevelActivity levels = open(EmployeePunchLaborLevelActivity.class, new Intent(levelsIntent));
		ListView levelList = (ListView) levels.findViewById(R.id.punch_transfer_detail_item_list);
		for (String[] pick : new String[][] { { "Department", "FE - Front End" }, { "Cost Center", "100 - Store Operations" } }) {
			tapWhenListed(levelList, pick[0]);
			Intent entriesIntent = nextStarted();
			ActivityController<EmployeePunchLaborLevelEntriesActivity> entries =
					Robolectric.buildActivity(EmployeePunchLaborLevelEntriesActivity.class, new Intent(entriesIntent)).setup();
			tapWhenListed((ListView) entries.get().findViewById(R.id.labor_level_entries_list), pick[1]);
			returnResult(levels, entriesIntent, entries.get());
			entries.pause().stop().destroy(); // as the system does with a finished screen
		}
		JobTestSupport.chooseMenuItem(levels, R.id.app_menu_unsaved_data_checkmark);
		returnResult(build, levelsIntent, levels);
		build.findViewById(R.id.done_button).performClick();
		returnResult(punch, build.getIntent(), build);

		punch.findViewById(R.id.punch_button).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment") != null);
		java.util.List<stubserver.Rec> punches = server.data.root("timecards").all("punch");
		assertEquals("./Northwind/Store 12/Front End/Cashier;FE/100", punches.get(punches.size() - 1).get("transfer"));
	}

	@Test
	public void geofencedPunchRecordsThePositionAndIsRefusedOutsideTheKnownPlaces() throws Exception {
		HomeActivity home = JobTestSupport.logOnAndGoHome(server.getUrl(), "eortiz", "Here-5");
		// The punch FACPs and the transfers of the known places, cached by the data gather after logon.
		com.pelviza.mobile.android.common.data.MobileDatabase db = com.pelviza.mobile.android.common.data.MobileDatabase.getDefaultInstance();
		waitFor(() -> db.getCachedPunchFacps("104") != null && db.getEmployeeTransfers("104") != null);
		JobTestSupport.openModule(home, "Punch");
		EmployeePunchActivity asking = open(EmployeePunchActivity.class, nextStarted());
		// Punches record the position here: the screen asks to use it, and starts again once allowed.
		android.app.AlertDialog prompt = (android.app.AlertDialog) ((android.app.DialogFragment) asking.getFragmentManager()
				.findFragmentByTag("LocationDialogFragment")).getDialog();
		prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		EmployeePunchActivity punch = open(EmployeePunchActivity.class, nextStarted());
		// The system starts the location service the screen bound; the GPS reports where the device is.
		android.location.LocationManager gps = app.getSystemService(android.location.LocationManager.class);
		shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		Robolectric.buildService(com.pelviza.mobile.android.location.KronosLocationService.class).create();
		TextView status = (TextView) punch.findViewById(R.id.status_message);
		int before = punches("104");

		shadowOf(gps).simulateLocation(fix(45.60, -73.70));
		waitFor(() -> status.getText().toString().startsWith("45.600000"));
		punch.findViewById(R.id.punch_button).performClick();
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("FailedGeofencedPunchDialogFragment") != null);
		assertEquals(before, punches("104"));

		shadowOf(gps).simulateLocation(fix(45.50175, -73.56725));
		waitFor(() -> "Store 12".equals(status.getText().toString()));
		punch.findViewById(R.id.punch_button).performClick();
		// The stand-in lists the punch, then records its position.
		waitFor(() -> punches("104") == before + 1 && lastPunch().get("longitude") != null);
		assertEquals("45.50175", lastPunch().get("latitude"));
	}

	@Test
	public void timecardListsEachPunchOfTheDayWithThePositionsDayDetailsMaps() throws Exception {
		HomeActivity home = JobTestSupport.logOnAndGoHome(server.getUrl(), "eortiz", "Here-5");
		JobTestSupport.openModule(home, "My Timecard");
		com.pelviza.mobile.android.timecard.EmployeeEditableTCActivity timecard =
				open(com.pelviza.mobile.android.timecard.EmployeeEditableTCActivity.class, nextStarted());
		// Monday's two in and out pairs are a row each: eight rows for the seven days.
		assertEquals(8, timecard.getDetailData().getItems().size());
		// Monday's day details: its map button shows the punches of the day made with a position, three of four.
		android.widget.ListView table = (android.widget.ListView) timecard.findViewById(R.id.timecard_table);
		JobTestSupport.tap(table.getChildAt(2));
		com.pelviza.mobile.android.timecard.DayDetailsActivity day = open(com.pelviza.mobile.android.timecard.DayDetailsActivity.class, nextStarted());
		JobTestSupport.tap(day.findViewById(R.id.showMapButton));
		android.app.Fragment shown = day.getFragmentManager().findFragmentByTag("TIMECARD_PUNCH_FRAGMENT_TAG");
		com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
		((com.google.android.gms.maps.MapFragment) shown.getChildFragmentManager().findFragmentById(R.id.google_map_fragment_container))
				.getMapAsync(m -> map[0] = m);
		waitFor(() -> map[0] != null);
		// The first two, a few metres apart, are one cluster marker; the third is its own.
		java.util.Set<String> markers = new java.util.HashSet<>();
		for (com.google.android.gms.maps.model.Marker m : map[0].getMarkers()) markers.add(m.getPosition().latitude + " " + m.getTitle());
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("45.50175 2", "45.49052 ")), markers);
	}


	/** Waits for the list to show a row with this label, then taps it. */
	private static void tapWhenListed(ListView list, String label) throws InterruptedException {
		int[] row = { -1 };
		waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item != null && label.equals(((com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem) item).getLabel())) row[0] = i;
			}
			return row[0] >= 0;
		});
		JobTestSupport.tapRow(list, row[0]);
	}

	private static int rowOf(ListView rows, int code) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((com.pelviza.mobile.android.bean.xml.transfer.TransferInfo) rows.getAdapter().getItem(i)).getCode() == code) return i;
		}
		fail("no row " + code);
		return -1;
	}

	private static stubserver.Rec lastPunch() {
		java.util.List<stubserver.Rec> punches = server.data.root("timecards").all("punch");
		return punches.get(punches.size() - 1);
	}

	private static int punches(String personId) {
		int n = 0;
		for (stubserver.Rec p : server.data.root("timecards").all("punch")) {
			if (personId.equals(p.get("personId"))) n++;
		}
		return n;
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
		LaunchActivity launch = open(LaunchActivity.class, logOnFromStart(server.getUrl(), user, password));
		nextStarted(); // the home screen
		return launch;
	}
}
