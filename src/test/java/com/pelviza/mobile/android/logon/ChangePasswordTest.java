package com.pelviza.mobile.android.logon;

import static com.pelviza.mobile.android.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.webview.WebViewFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import stubserver.WorkforceServer;

/**
 * A user whose password must change: the logon screen says so and opens the server's
 * change-password page; once the page returns to the mobile logon, the app goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void requiredChangeGoesThroughTheServersPageToHome() throws Exception {
		ShadowBuild.setTags("release-keys");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
		WorkforceServer server = WorkforceServer.start(0);
		try {
			PreLogonActivity preLogon = Robolectric.buildActivity(PreLogonActivity.class,
					new Intent(app, PreLogonActivity.class).putExtra("client.request.badge.prelogon.key", 10)).setup().get();
			((EditText) preLogon.findViewById(R.id.server)).setText(server.getUrl());
			preLogon.findViewById(R.id.proceed).performClick();
			NativeLogonActivity logon = open(NativeLogonActivity.class, nextStarted());
			((EditText) logon.findViewById(R.id.username)).setText("bnguyen");
			((EditText) logon.findViewById(R.id.password)).setText("Welcome-3");
			logon.findViewById(R.id.login).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			NativeLogonChangePasswordActivity change = open(NativeLogonChangePasswordActivity.class, nextStarted());
			WebView view = ((WebViewFragment) change.getFragmentManager().findFragmentById(R.id.webViewFragment)).getWebView();
			waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
			assertEquals(server.getUrl() + "/applications/wpk/html/kronos-change-password.jsp?successUrl=/wfc/mobile/logon",
					shadowOf(view).getLastLoadedUrl());

			// The browser posts the page's form in the session the logon opened.
			HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
			post.setInstanceFollowRedirects(false);
			post.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(server.getUrl()));
			post.setDoOutput(true);
			try (OutputStream out = post.getOutputStream()) {
				out.write("password=Welcome-3&newPassword=Welcome-4&successUrl=/wfc/mobile/logon".getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(302, post.getResponseCode());
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
					"http://127.0.0.1:" + server.getPort() + post.getHeaderField("Location"));
			assertEquals(HomeActivity.class, resolve(nextStarted()));
		} finally {
			server.stop();
		}
	}
}
