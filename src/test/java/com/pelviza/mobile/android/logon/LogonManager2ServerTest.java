package com.pelviza.mobile.android.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelviza.mobile.android.InstallationId;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.robolectric.RobolectricTestRunner;

import app.otp.OtpGenerator;

/**
 * Logon through the app's request factory and LogonManager2 against the server stand-in: a wrong
 * password is refused, a good one accepted with the server's token kept, and the one-time password
 * the app makes from that token logs on once.
 */
@RunWith(RobolectricTestRunner.class)
public class LogonManager2ServerTest extends StandInServerTest {

	@Test
	public void passwordIsCheckedAndTheTokenItLeavesLogsOnOnce() throws Exception {
		// What PreLogon and the logon screen store for the server URL the user typed.
		AppPreferences.setServerUrl(app, server.getUrl());
		LogonManager2 logonMgr = new LogonManager2();
		ServerLogonInfo info = logonMgr.getServerInfo(app, server.getUrl());
		info.setPostLogonUrl(server.getUrl());
		logonMgr.saveServerInfo(app, info);
		String version = AppPreferences.getAppVersion();

		assertEquals(Status.CLIENT_ERROR_UNAUTHORIZED, post(LogonResponse.buildLogonWithPassword("aclark", "wrong", version)).status);

		RESTResponse ok = post(LogonResponse.buildLogonWithPassword("aclark", "Clock-in1", version));
		LogonResponse logon = LogonManager2.logon(app, ok.readText(), "aclark", "Clock-in1");
		assertEquals("101", logon.personId);
		assertTrue(logon.hasRole(LogonResponse.Role.Workforce_Mobile_Employee));
		MobileDatabase.AuthTokenRecord token = MobileDatabase.getDefaultInstance().getAuthToken("101", server.getUrl());
		assertEquals(1, token.getSequence());

		String otp = OtpGenerator.generateOtpWithCounter(token.getSequence(), InstallationId.getInstallationId(), token.getToken());
		RESTResponse byToken = post(LogonResponse.buildLogonWithOtp(otp));
		assertEquals("aclark", LogonManager2.logon(app, byToken.readText(), "aclark", "").username);
		assertEquals(2, MobileDatabase.getDefaultInstance().getAuthToken("101", server.getUrl()).getSequence());
		RESTResponse replay = post(LogonResponse.buildLogonWithOtp(otp));
		assertEquals(Status.CLIENT_ERROR_UNAUTHORIZED, replay.status);
		assertNull(LogonManager2.logon(app, replay.readText(), "aclark", ""));
	}

	/** POSTs a logon body as the logon screen does and waits for the answer. */
	private RESTResponse post(Representation body) throws InterruptedException {
		final RESTResponse[] answer = new RESTResponse[1];
		RestResultHandler handler = new RestListenerAdapter() {
			@Override
			public boolean accepts(Status status) {
				return true;
			}

			@Override
			public void onResponseInBackground(Context context, Class<? extends Context> type, RESTResponse response) {
				// Read on the background step, as the logon screen does; readText keeps the text.
				response.readText();
			}

			@Override
			public void onSuccess(Context context, Class<? extends Context> type, RESTResponse response) {
				answer[0] = response;
			}
		};
		RestRequestFactory2.executeXmlFlagged(app, Method.POST, "/bridge/rest/logon", body, null, null,
				Collections.singletonList(handler), null, true);
		for (int i = 0; i < 1000 && answer[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no answer", answer[0]);
		return answer[0];
	}
}
