package com.pelviza.mobile.android.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

/** The PreLogon "Demo" button logs on from assets/demo.zip, with no server, and reaches home. */
@RunWith(RobolectricTestRunner.class)
public class DemoLogonTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void demoButtonTurnsDemoModeOnAndReachesHomeWithTheDemoModules() throws Exception {
		releaseDevice();
		PreLogonActivity preLogon = openPreLogon();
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
