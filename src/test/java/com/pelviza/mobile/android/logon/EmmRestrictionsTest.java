/*
 * Puts application restrictions in place through Robolectric's RestrictionsManager shadow before
 * PreLogon opens. It then checks that the server field shows the mask text instead of the address
 * and cannot take focus, and that proceeding opens native logon with the policy's address saved as
 * the server.
 */
package com.pelviza.mobile.android.logon;

import static com.pelviza.mobile.android.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.widget.EditText;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.WorkforceServer;

/**
 * A device policy (EMM application restrictions) naming the server: PreLogon shows its mask in a
 * locked server field and proceeds to the named server.
 */
@RunWith(RobolectricTestRunner.class)
public class EmmRestrictionsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void restrictionsLockTheServerFieldOnTheirServer() throws Exception {
		releaseDevice();
		WorkforceServer server = WorkforceServer.start(0);
		try {
			Bundle policy = new Bundle();
			// The first key carries the real address and the second the text shown in its place.
			policy.putString("KronosServerURL", server.getUrl());
			policy.putString("ServerURLMask", "Pelviza Workforce");
			// Set before openPreLogon, so the screen finds the policy when it opens.
			shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(policy);

			PreLogonActivity preLogon = openPreLogon();
			EditText field = (EditText) preLogon.findViewById(R.id.server);
			assertEquals("Pelviza Workforce", field.getText().toString());
			assertFalse(field.isFocusable());
			// Nothing is typed: the saved server is the policy's address, not the mask shown in
			// the field.
			preLogon.findViewById(R.id.proceed).performClick();
			assertEquals(NativeLogonActivity.class, resolve(nextStarted()));
			assertEquals(server.getUrl(), AppPreferences.getServerUrl(app));
		} finally {
			server.stop();
		}
	}
}
