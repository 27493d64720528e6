/*
 * Takes a user who must change their password from the logon screen through the server's
 * change-password page to home, against a test server started on a free port. Shared job-test
 * helpers open each screen from the intent the previous one started. The entered credentials bring
 * up a prompt whose positive button opens the change-password screen. The test then acts as the
 * browser: it posts the page's form itself and passes the server's redirect to the web view
 * client, whose handling of it starts home.
 */
package com.pelviza.mobile.android.logon;

import static com.pelviza.mobile.android.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.webview.WebViewFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.WorkforceServer;

/**
 * A user whose password must change: the logon screen says so and opens the server's
 * change-password page; once the page returns to the mobile logon, the app goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	@Test
	public void requiredChangeGoesThroughTheServersPageToHome() throws Exception {
		releaseDevice();
		// Port 0 lets the server pick a free port; getUrl and getPort report the one it bound.
		WorkforceServer server = WorkforceServer.start(0);
		try {
			enterServer(openPreLogon(), server.getUrl());
			NativeLogonActivity logon = open(NativeLogonActivity.class, nextStarted());
			enterCredentials(logon, "bnguyen", "Welcome-3");
			// The prompt appears only once the logon call returns, so the test waits for it.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			NativeLogonChangePasswordActivity change = open(NativeLogonChangePasswordActivity.class, nextStarted());
			WebView view = ((WebViewFragment) change.getFragmentManager().findFragmentById(R.id.webViewFragment)).getWebView();
			waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
			// successUrl names the mobile logon path; the later redirect to that path is what
			// starts home.
			assertEquals(server.getUrl() + "/applications/wpk/html/kronos-change-password.jsp?successUrl=/wfc/mobile/logon",
					shadowOf(view).getLastLoadedUrl());

			// The browser posts the page's form in the session the logon opened.
			HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
			// Redirects are not followed, so the 302 and its Location header can be read and
			// handed to the web view client.
			post.setInstanceFollowRedirects(false);
			// Carries the session cookie the logon left in the web view's store, so the server
			// knows whose password changes.
			post.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(server.getUrl()));
			post.setDoOutput(true);
			try (OutputStream out = post.getOutputStream()) {
				out.write("password=Welcome-3&newPassword=Welcome-4&successUrl=/wfc/mobile/logon".getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(302, post.getResponseCode());
			// Location holds only a path, so it is joined to the loopback host and port before the
			// client sees it.
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
					"http://127.0.0.1:" + server.getPort() + post.getHeaderField("Location"));
			assertEquals(HomeActivity.class, resolve(nextStarted()));
		} finally {
			server.stop();
		}
	}
}
