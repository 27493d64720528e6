package com.pelviza.mobile.android.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthenticationActivity;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthenticationType;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthenticationFactory;
import com.pelviza.mobile.android.deviceauthentication.IDeviceAuthentication;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.WorkforceServer;

/**
 * After one password logon the server hands the device a token; the next PreLogon logs on with a
 * one-time password from it, and asks for the device's own authentication where the user's access
 * flags say so.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenLogonTest {

	/**
	 * Replaced for every test by startServer and stopped by stopServer.
	 */
	private WorkforceServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Starts the server and then calls releaseDevice, so each test begins with a running server.
	 */
	@Before
	public void startServer() throws Exception {
		server = WorkforceServer.start(0);
		releaseDevice();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void secondPreLogonLogsOnWithTheTokenAndNoPassword() throws Exception {
		// After this the first PreLogon is gone, so the next one behaves like a cold start that
		// holds a stored token.
		logOnWithPassword();
		proceed();
		// With no credentials entered, reaching Launch shows that the logon went through the
		// token.
		assertEquals(LaunchActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(AppPreferences.LogonMode.TOKEN, AppPreferences.getLogonMode(app));
		assertTrue(AppPreferences.isUserAuthenticated(app));
	}

	@Test
	public void tokenLogonWorksAgainEachTimeTheAppStartsAgain() throws Exception {
		logOnWithPassword();
		// Two rounds show that the token still logs on after it has already been used once, with
		// each round opening Launch and then Home in turn.
		for (int i = 0; i < 2; i++) {
			proceed();
			open(LaunchActivity.class, nextStarted());
			assertEquals(AppPreferences.LogonMode.TOKEN, AppPreferences.getLogonMode(app));
			HomeActivity home = open(HomeActivity.class, nextStarted());
			ListView list = (ListView) home.findViewById(R.id.home_module_list);
			// More than two modules means Home loaded the server's module list and not just a
			// stub.
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		}
	}

	@Test
	public void aUserWhoseAccessAsksForTheDeviceLockUnlocksItAfterTheTokenLogon() throws Exception {
		// This user's access flags ask for device authentication, so PreLogon must stop before
		// Launch.
		logOnWithPassword("klee", "Unlock-5");
		PreLogonActivity preLogon = openPreLogon();
		// The first intent is expected to be the device authentication screen and not Launch.
		Intent auth = nextStarted();
		assertEquals(DeviceAuthenticationActivity.class.getName(), auth.getComponent().getClassName());
		// The kind of device authentication asked for travels in the LocalAuthenticationType
		// extra; ANY leaves the choice to the device.
		assertEquals(AuthenticationType.ANY, auth.getSerializableExtra("LocalAuthenticationType"));

		// The device: a screen lock is set, and its confirm-credential screen answers OK.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		// The keyguard is set to secure before setup, so that setup starts the confirm-credential
		// screen.
		DeviceAuthenticationActivity device = Robolectric.buildActivity(DeviceAuthenticationActivity.class, auth).setup().get();
		Intent confirm = shadowOf(device).getNextStartedActivityForResult().intent;
		// Returns OK from the confirm screen, as the system would.
		shadowOf(device).receiveResult(confirm, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(device).getResultCode());
		// Passes the device screen's result to PreLogon by hand, as if it came back from the
		// activity PreLogon started.
		shadowOf(preLogon).receiveResult(auth, Activity.RESULT_OK, shadowOf(device).getResultIntent());
		// Only after that result does PreLogon go on to Launch.
		assertEquals(LaunchActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cancellingTheFingerprintChallengeIsHeardByTheActivityThatAskedForIt() throws Exception {
		// The device: a fingerprint sensor with one finger enrolled.
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
		// The fingerprint shadow is pulled out of the system service so that hardware and enrolled
		// prints can be faked.
		org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
		sensor.setIsHardwareDetected(true);
		sensor.setDefaultFingerprints(1);
		ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
		// The activity is passed as the context and also as the IAuthActionListener that hears the
		// outcome.
		new DeviceAuthenticationFactory().getAuthenticationType(activity, IDeviceAuthentication.AuthenticationType.FINGERPRINT).displayChallenge();
		// The challenge appears as a dialog fragment tagged fingerprintFragment.
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("fingerprintFragment") != null);
		android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("fingerprintFragment");
		android.view.View cancel = dialog.getDialog().findViewById(R.id.fingerprint_cancel);
		assertTrue(cancel.isShown());
		cancel.performClick();
		// The cancel button must reach onAuthCancel on the activity that asked.
		assertEquals("cancel", activity.heard);
	}

	/** A screen that asks for the fingerprint and hears the answer as IAuthActionListener. */
	public static class ChallengeActivity extends Activity implements IDeviceAuthentication.IAuthActionListener {
		/**
		 * Holds the word for the last callback heard, and stays null until one arrives.
		 */
		String heard;
		@Override public void onAuthenticationSuccess() { heard = "success"; }
		@Override public void onAuthenticationFailure() { heard = "failure"; }
		@Override public void onAuthGenericError() { heard = "error"; }
		@Override public void onAuthNotConfigured() { heard = "not configured"; }
		@Override public void onAuthCancel() { heard = "cancel"; }
	}

	/** A password logon; its PreLogon then closes, as when the app is left and started again. */
	private void logOnWithPassword() throws Exception {
		// The default user, whose access asks for no device authentication.
		logOnWithPassword("aclark", "Clock-in1");
	}

	private void logOnWithPassword(String user, String password) throws Exception {
		// A controller is kept, and not just the activity, so that this PreLogon can be destroyed
		// once the logon ends. The extra is passed exactly as given.
		ActivityController<PreLogonActivity> first = Robolectric.buildActivity(PreLogonActivity.class,
				new Intent(app, PreLogonActivity.class).putExtra("client.request.badge.prelogon.key", 10)).setup();
		enterServer(first.get(), server.getUrl());
		NativeLogonActivity logon = open(NativeLogonActivity.class, nextStarted());
		enterCredentials(logon, user, password);
		waitFor(logon::isFinishing);
		// RESULT_OK from the logon screen is the sign that the server's token was accepted and
		// stored.
		assertEquals(Activity.RESULT_OK, shadowOf(logon).getResultCode());
		// Tearing the first PreLogon down makes the next openPreLogon a fresh start.
		first.pause().stop().destroy();
	}

	/** The app started again: PreLogon goes on by itself with the stored server. */
	private void proceed() {
		// The started intent is left in the queue for the caller to read with nextStarted.
		openPreLogon();
	}
}
