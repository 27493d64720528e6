/*
 * Checks, without a server, how LogonManager2 turns a probe's status code, body and URL into a
 * LogonMode, what the password logon body carries, and how CookieDomains reads a host out of an
 * address.
 */
package com.pelviza.mobile.android.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.http.rest.CookieDomains;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules PreLogon routes by (the server's answer to the ShowMode probe) and the body the native
 * logon sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LogonRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final LogonManager2 logonMgr = new LogonManager2();

	@Test
	public void showModeAnswerPicksTheLogonScreen() {
		String url = "https://server.example/wfc";
		// An empty body with status 200 is expected to mean the native logon. A Logon element with
		// authType Web means the web logon. Other HTML means an external sign-in page.
		assertEquals(LogonMode.NATIVE, logonMgr.determineLogonMode(200, "", url, app));
		assertEquals(LogonMode.WEB, logonMgr.determineLogonMode(200, "<Logon authType=\"Web\"/>", url, app));
		assertEquals(LogonMode.EXTERNAL, logonMgr.determineLogonMode(200, "<html>sign in</html>", url, app));
		// The same HTML with that body id counts as a likely user error only when the address ends
		// in /logon.
		assertEquals(LogonMode.POSSIBLE_USER_ERROR,
				logonMgr.determineLogonMode(200, "<html><body id=\"kronos\"></body></html>", url + "/logon", app));
		// Any non-200 status, here 404, is expected to give UNKNOWN whatever the body.
		assertEquals(LogonMode.UNKNOWN, logonMgr.determineLogonMode(404, "", url, app));
	}

	@Test
	public void passwordLogonSendsUserNameAndPasswordAndNoOtp() throws Exception {
		String body = LogonResponse.buildLogonWithPassword("aclark", "secret", "7.0").getText();
		assertTrue(body, body.contains("username=\"aclark\"") && body.contains("password=\"secret\""));
		// A password logon must leave out the otp attribute.
		assertFalse(body, body.contains("otp="));
	}

	@Test
	public void hostIsReadFromAnAddressStillHoldingItsQueryTemplate() {
		// The unfilled {_queryParams_} template stays in the path, and the host must still come
		// out without the port.
		assertEquals("127.0.0.1", CookieDomains.getHost("http://127.0.0.1:8089/wfc/bridge/rest/modules{_queryParams_}"));
	}
}
