package com.pelviza.mobile.android.logon;

import static com.pelviza.mobile.android.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.webview.WebViewFragment;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.WorkforceServer;

/**
 * External logon (authType External): the web view opens the server's own address, whose sign-in
 * ends on the page carrying the Logon; the app reads it from the page. Robolectric's web view
 * fetches nothing and runs no JavaScript, so the test plays the browser and the page script.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalLogonTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void externalLogonStartsAtTheServersAddressAndReadsItsLogon() throws Exception {
		releaseDevice();
		WorkforceServer server = WorkforceServer.start(0);
		server.data.root("server").set("authType", "External");
		try {
			enterServer(openPreLogon(), server.getUrl());
			ExternalLogonActivity logon = open(ExternalLogonActivity.class, nextStarted());
			WebView view = ((WebViewFragment) logon.getFragmentManager().findFragmentById(R.id.webViewFragment)).getWebView();
			waitFor(() -> server.getUrl().equals(shadowOf(view).getLastLoadedUrl()));

			// The browser: the server's address leads to its sign-in form; signed in, it returns to the Logon page.
			String base = "http://127.0.0.1:" + server.getPort();
			String logonPage = base + call(server.getUrl(), null).getHeaderField("Location");
			assertEquals(302, call(logonPage, null).getResponseCode());
			HttpURLConnection posted = call(server.getUrl() + "/logon", "username=aclark&password=Clock-in1&returnUrl=/wfc/mobile/logon");
			String pageUrl = base + posted.getHeaderField("Location");
			HttpURLConnection page = call(pageUrl, null);
			String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

			answerPageScript(logon, view, pageUrl, html);
			assertTrue(logon.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(logon).getResultCode());
			assertTrue(AppPreferences.isUserAuthenticated(app));
		} finally {
			server.stop();
		}
	}

	/** One browser request with the web view's cookies, not following redirects; the store keeps what it sets. */
	private static HttpURLConnection call(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		String cookies = CookieManager.getInstance().getCookie(url);
		if (cookies != null) c.setRequestProperty("Cookie", cookies);
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		c.getResponseCode();
		return c;
	}
}
