package com.pelviza.mobile.android.logon;

import static com.pelviza.mobile.android.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.webview.WebViewFragment;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import stubserver.WorkforceServer;

/**
 * Logging off from home where the logon went through the web: the server's logoff page is loaded
 * in a web view too (LogoffActivity), which closes once the page is there.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoffActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void logoffAfterAWebLogonLoadsTheServersLogoffPage() throws Exception {
		releaseDevice();
		WorkforceServer server = WorkforceServer.start(0);
		try {
			HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
			// The server's logon mode as PreLogon records it for a web logon (WebLogonActivityTest walks that logon).
			RoboGuice.getInjector(app).getInstance(LogonManager.class).setLogonMode(AppPreferences.getServerUrl(app), LogonMode.WEB);
			chooseMenuItem(home, R.id.app_menu_logoff);

			Intent started = nextStarted();
			// The server's answer to the app's own log-off (GET /logoff) may already have started the
			// logon screens: Robolectric hands the newest start out first.
			Intent relogon = null;
			if (resolve(started) == PreLogonActivity.class) {
				relogon = started;
				started = nextStarted();
			}
			String logoffUrl = server.getUrl() + "/logoff";
			assertEquals(logoffUrl, started.getStringExtra(LogoffActivity.logoffUrlExtra));
			LogoffActivity logoff = open(LogoffActivity.class, started);
			WebView view = ((WebViewFragment) logoff.getFragmentManager().findFragmentById(R.id.webViewFragment)).getWebView();
			waitFor(() -> logoffUrl.equals(shadowOf(view).getLastLoadedUrl()));
			shadowOf(view).getWebViewClient().onPageFinished(view, logoffUrl);
			assertTrue(logoff.isFinishing());
			// The app's own log-off (GET /logoff) meanwhile returns to the logon screens.
			assertEquals(PreLogonActivity.class, resolve(relogon != null ? relogon : nextStarted()));
		} finally {
			server.stop();
		}
	}
}
