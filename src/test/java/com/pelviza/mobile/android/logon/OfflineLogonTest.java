package com.pelviza.mobile.android.logon;

import static com.pelviza.mobile.android.JobTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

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
		ShadowBuild.setTags("release-keys");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
		WorkforceServer server = WorkforceServer.start(0);
		HomeActivity online = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		ListView modules = (ListView) online.findViewById(R.id.home_module_list);
		waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getCount() > 0);
		server.stop();

		// The app started again: PreLogon finds the stored server down.
		PreLogonActivity preLogon = Robolectric.buildActivity(PreLogonActivity.class,
				new Intent(app, PreLogonActivity.class).putExtra("client.request.badge.prelogon.key", 10)).setup().get();
		Intent started = nextStarted();
		OfflineLogonActivity logon = open(OfflineLogonActivity.class, started);
		((EditText) logon.findViewById(R.id.username)).setText("aclark");
		((EditText) logon.findViewById(R.id.password)).setText("Clock-in1");
		logon.findViewById(R.id.login).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(logon::isFinishing);
		assertTrue(AppPreferences.isOfflineEnabled(app));

		shadowOf(preLogon).receiveResult(started, shadowOf(logon).getResultCode(), shadowOf(logon).getResultIntent());
		open(LaunchActivity.class, nextStarted());
		HomeActivity home = open(HomeActivity.class, nextStarted());
		ListView stored = (ListView) home.findViewById(R.id.home_module_list);
		waitFor(() -> stored.getAdapter() != null && stored.getAdapter().getCount() == modules.getAdapter().getCount());
	}
}
