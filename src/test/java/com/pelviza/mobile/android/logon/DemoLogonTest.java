/*
 * Checks that pressing Demo after a server was typed logs on with demo data and no server, and
 * that log off ends demo mode. The test follows the launch intent to home under the demo username,
 * waits for the module list, then logs off. It then logs on to the typed server: a wrong password
 * shows a dialog and leaves the screen open, and the right one finishes it.
 */
package com.pelviza.mobile.android.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WorkforceServer;

/**
 * The PreLogon "Demo" button logs on from assets/demo.zip, with no server, and reaches home; demo mode
 * ends with the demo session, so the next logon asks the typed server.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLogonTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void demoButtonReachesTheDemoHomeAndAfterLogOffTheNextLogonReachesTheTypedServer() throws Exception {
		releaseDevice();
		WorkforceServer server = WorkforceServer.start(0);
		// The server typed first, then Demo instead.
		PreLogonActivity preLogon = openPreLogon();
		enterServer(preLogon, server.getUrl());
		// Typing the server opens the native logon first; Demo is then pressed on the same
		// PreLogon screen.
		assertEquals(NativeLogonActivity.class, resolve(nextStarted()));
		preLogon.findViewById(R.id.demo_btn).performClick();

		Intent launch = nextStarted();
		assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(AppPreferences.isDemoMode(app));
		assertEquals("demo", AppPreferences.getLogonSettings(app).username);
		// Launch is built with the intent Demo started, and setting it up starts home next.
		Robolectric.buildActivity(LaunchActivity.class, launch).setup();
		Intent home = nextStarted();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.home_module_list);
		// Home is ready once the module list holds more than two entries.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);

		chooseMenuItem(activity, R.id.app_menu_logoff);
		assertEquals(PreLogonActivity.class, resolve(nextStarted()));
		enterServer(openPreLogon(), server.getUrl());
		NativeLogonActivity logon = open(NativeLogonActivity.class, nextStarted());
		// Checked once the new logon screen is open and before any credentials: demo mode is
		// already off here.
		assertFalse(AppPreferences.isDemoMode(app));
		// A wrong password: a dialog shows and the screen stays open, so the second attempt runs
		// on the same screen.
		enterCredentials(logon, "aclark", "any");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(logon.isFinishing());
		enterCredentials(logon, "aclark", "Clock-in1");
		waitFor(logon::isFinishing);
		// The saved username is the server user's now, no longer the demo one.
		assertEquals("aclark", AppPreferences.getLogonSettings(app).username);
		server.stop();
	}
}
