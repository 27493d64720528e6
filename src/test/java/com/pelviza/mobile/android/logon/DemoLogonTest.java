package com.pelviza.mobile.android.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.Manifest;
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
import org.robolectric.shadows.ShadowBuild;

/** The PreLogon "Demo" button logs on from assets/demo.zip, with no server, and reaches home. */
@RunWith(RobolectricTestRunner.class)
public class DemoLogonTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void demoButtonTurnsDemoModeOnAndReachesHomeWithTheDemoModules() throws Exception {
		ShadowBuild.setTags("release-keys");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
		PreLogonActivity preLogon = Robolectric.buildActivity(PreLogonActivity.class,
				new Intent(app, PreLogonActivity.class).putExtra("client.request.badge.prelogon.key", 10)).setup().get();
		preLogon.findViewById(R.id.demo_btn).performClick();

		Intent launch = nextStarted();
		assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(AppPreferences.isDemoMode(app));
		assertEquals("demo", AppPreferences.getLogonSettings(app).username);
		Robolectric.buildActivity(LaunchActivity.class, launch).setup();
		Intent home = nextStarted();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.home_module_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
	}
}
