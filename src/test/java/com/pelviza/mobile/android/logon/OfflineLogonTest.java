package com.pelviza.mobile.android.logon;

import static com.pelviza.mobile.android.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.WorkforceServer;

/**
 * With the server down, PreLogon offers the offline logon to the user of the last online logon,
 * who reaches home with the modules stored then.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineLogonTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void serverDownLogsTheLastUserOnOfflineToTheStoredHome() throws Exception {
		releaseDevice();
		WorkforceServer server = WorkforceServer.start(0);
		HomeActivity online = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		ListView modules = (ListView) online.findViewById(R.id.home_module_list);
		waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getCount() > 0);
		server.stop();

		// The app started again: PreLogon finds the stored server down.
		PreLogonActivity preLogon = openPreLogon();
		Intent started = nextStarted();
		OfflineLogonActivity logon = open(OfflineLogonActivity.class, started);
		enterCredentials(logon, "aclark", "Clock-in1");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(logon::isFinishing);
		assertTrue(AppPreferences.isOfflineEnabled(app));

		returnResult(preLogon, started, logon);
		open(LaunchActivity.class, nextStarted());
		HomeActivity home = open(HomeActivity.class, nextStarted());
		ListView stored = (ListView) home.findViewById(R.id.home_module_list);
		waitFor(() -> stored.getAdapter() != null && stored.getAdapter().getCount() == modules.getAdapter().getCount());
		// My Timecard is greyed offline: a tap on it opens nothing, and the app lives (no call whose
		// empty offline answer throws in the background).
		List<Throwable> crashes = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		openModule(home, "My Timecard");
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("[]", crashes.toString());
	}
}
