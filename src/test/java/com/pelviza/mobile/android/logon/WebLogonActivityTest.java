package com.pelviza.mobile.android.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.webview.WebViewFragment;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.WorkforceServer;

/**
 * Web logon from PreLogon against the server stand-in set to authType Web. Robolectric's web view
 * fetches nothing and runs no JavaScript, so the test plays the browser: it posts the server's
 * logon form, keeps its cookies, and answers the app's page script with the page's HTML.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLogonActivityTest {

	private static WorkforceServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = WorkforceServer.start(0);
		server.data.root("server").set("authType", "Web");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void webLogonReadsTheLogonFromTheServersPageAndFinishes() throws Exception {
		releaseDevice();
		enterServer(openPreLogon(), server.getUrl());
		Intent started = nextStarted();
		assertEquals(WebLogonActivity.class.getName(), started.getComponent().getClassName());

		WebLogonActivity logon = Robolectric.buildActivity(WebLogonActivity.class, started).setup().get();
		WebView view = ((WebViewFragment) logon.getFragmentManager().findFragmentById(R.id.webViewFragment)).getWebView();
		waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
		String logonUrl = shadowOf(view).getLastLoadedUrl();
		assertEquals(server.getUrl() + "/logon?returnUrl=/wfc/mobile/logon", logonUrl);

		// The browser: the form, posted with a good password, sets the session cookies and returns to the page carrying the Logon.
		assertTrue(fetch(logonUrl, null, null).contains("name=\"password\""));
		HttpURLConnection post = (HttpURLConnection) new URL(server.getUrl() + "/logon").openConnection();
		post.setInstanceFollowRedirects(false);
		fetchWith(post, "username=aclark&password=Clock-in1&returnUrl=/wfc/mobile/logon");
		// The app's cookie handler keeps what the server sets in the web view's store.
		String cookies = CookieManager.getInstance().getCookie(server.getUrl());
		assertTrue(cookies, cookies.contains("WFC_USER=aclark"));
		String pageUrl = "http://127.0.0.1:" + server.getPort() + post.getHeaderField("Location");
		String page = fetch(pageUrl, cookies, null);

		answerPageScript(logon, view, pageUrl, page);
		assertTrue(logon.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(logon).getResultCode());
		assertTrue(AppPreferences.isUserAuthenticated(app));
		assertEquals(server.getUrl(), AppPreferences.getServerUrl(app));
	}

	private static String fetch(String url, String cookies, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (cookies != null) c.setRequestProperty("Cookie", cookies);
		return fetchWith(c, form);
	}

	private static String fetchWith(HttpURLConnection c, String form) throws Exception {
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		if (in != null) {
			in.transferTo(bytes);
		}
		return bytes.toString("UTF-8");
	}
}
