/*
 * Drives an NFC punch end to end against a stub server. An online logon comes first, then the
 * punch screen is opened from home, then a discovered-tag intent is handed to NFCActivity. That
 * activity finishes at once and starts NFCReaderService, which the test runs itself. The reading
 * reaches the open punch screen, and its punch must carry the tag's transfer to the server. The
 * fixture gives each test its own server and grants phone, notification and location permissions
 * beforehand.
 */
package com.pelviza.mobile.android.nfc;

import static com.pelviza.mobile.android.JobTestSupport.logOnAndGoHome;
import static com.pelviza.mobile.android.JobTestSupport.nextStarted;
import static com.pelviza.mobile.android.JobTestSupport.open;
import static com.pelviza.mobile.android.JobTestSupport.openModule;
import static com.pelviza.mobile.android.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.widget.TextView;

import com.pelviza.mobile.android.EmployeePunchActivity;
import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Rec;
import stubserver.WorkforceServer;

/**
 * NFC tag punch: the phone reads the tag posted at a known place, the system hands its NDEF
 * message to the activity whose filter takes its type, and the punch screen punches with the
 * tag's transfer.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTagPunchTest {

	private WorkforceServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Port 0 lets the stub server take any free port; the test reads it back through getUrl.
		server = WorkforceServer.start(0);
		// Cached lists are cleared so that none left by an earlier test in the same run decides
		// this one.
		AbstractListCache.clearAll();
		// Granted up front so the logon and punch screens run without runtime permission requests.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stop() {
		// Each test's server is stopped so its port is released before the next test starts its
		// own.
		server.stop();
	}

	@Test
	public void tagReadOnThePunchScreenGoesWithThePunch() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "dtran", "Tap-in4");
		// The punch FACPs that put the punch screen in NFC mode, cached by the data gather each
		// online logon starts.
		String facps = AppPreferences.getCapability(app,
				"/bridge/facp/rest/{apiversion}/facps?names=EMPLOYEE_LOCATION_RECORD_MOBILE_PUNCH_NO_DATA,EMPLOYEE_LOCATION_RECORD_DATA,EA_GEOFENCING,ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE,EA_NFC,EA_LOCATION_PUNCH_RSTR");
		// The null default marks the entry as not yet written, so this waits until the gather has
		// stored these FACPs for person 103 before the punch screen opens.
		waitFor(() -> MobileDatabase.getDefaultInstance().getUriValueOrDefault("103", facps, null) != null);
		openModule(home, "Punch");
		EmployeePunchActivity punch = open(EmployeePunchActivity.class, nextStarted());

		String payload = "<nfc><nfc_id>WH-DOCK-1</nfc_id><transfer>./Northwind/Store 12/Grocery</transfer></nfc>";
		// The record's MIME type must equal the intent's type set below, since the activity filter
		// matches on it; the payload is plain ASCII XML with the tag id and the transfer path.
		NdefMessage message = new NdefMessage(NdefRecord.createMime("application/kronosmobile", payload.getBytes(StandardCharsets.US_ASCII)));
		Intent discovered = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("application/kronosmobile")
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { message });
		// NFCActivity only hands the message on: it finishes at once and starts the reader
		// service, which the next lines check.
		NFCActivity reader = open(NFCActivity.class, discovered);
		assertTrue(reader.isFinishing());
		Intent read = shadowOf(app).getNextStartedService();
		assertEquals(NFCReaderService.class.getName(), read.getComponent().getClassName());
		// Robolectric records started services without running them, so the test builds the
		// service from the recorded intent and runs one start command, with flags 0 and start id
		// 1.
		Robolectric.buildService(NFCReaderService.class, read).create().startCommand(0, 1);

		TextView scanned = (TextView) punch.findViewById(R.id.transfer_bar_code);
		// The transfer text shows only once the service's reading reaches the punch screen, hence
		// a wait rather than an immediate assert.
		waitFor(() -> scanned.getText().toString().contains("Grocery"));
		punch.findViewById(R.id.punch_button).performClick();
		// The dialog fragment appearing marks the punch as handled, so the stored punch can be
		// looked up next; the tag string is matched exactly as spelled.
		waitFor(() -> punch.getFragmentManager().findFragmentByTag("PunchHandeledDialogFragment") != null);
		// Takes the first punch the stub server stored for person 103; get() fails the test if
		// there is none.
		Rec taken = server.data.root("timecards").all("punch").stream().filter(p -> "103".equals(p.get("personId"))).findFirst().get();
		assertEquals("./Northwind/Store 12/Grocery", taken.get("transfer"));
	}
}
