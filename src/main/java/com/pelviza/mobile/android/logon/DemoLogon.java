package com.pelviza.mobile.android.logon;

import android.content.Context;
import android.content.Intent;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandlerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.PreferenceStore;

import java.io.IOException;

import org.restlet.data.Method;
import org.restlet.representation.Representation;

/**
 * Logs on to the demo server using a fixed OTP and the stored password. Demo mode is turned on
 * first, so the request is answered from the demo files. The response text is saved as the company
 * code, then LaunchActivity opens and DEMO_LOGIN is broadcast.
 */
public class DemoLogon
{
	public void logon(KMActivity activity, PreferenceStore preferenceStore, LogonListener listener)
	{
		AppPreferences.setDemoMode(activity, true);
		// Remember-username is set before the request is sent, whatever its outcome.
		preferenceStore.setRememberUsername(activity, true);

		// The listener is optional and may be null.
		if (listener != null)
			listener.onLogonStarted();

		Representation representation = LogonResponse.buildLogonWithOtpAndPassword(
			preferenceStore.getServerUrl(activity),
			"nopassword",
			preferenceStore.getPassword(activity));

		RestRequest3 authenticationRequest = null;

		try
		{
			ResponseHandlerAdapter successHandler = new ResponseHandlerAdapter()
			{
				@Override
				public void handleSuccessResponse(int individualRequestId, RESTResponse response, int statusCode, Context context)
				{
					String companyCode = response.readText();
					preferenceStore.setCompanyCode(context, companyCode);
					Intent intent = new Intent(context, LaunchActivity.class);
					activity.startActivity(intent);
					SessionData sd = new SessionData(SessionData.SessionEvent.DEMO_LOGIN);
					KronosMobile.getInstance().notifyEvent(sd);

					if (listener != null)
						listener.onLogonSuccess();
				}
			};

			// The request id is 0, and success is handled only by successHandler.
			authenticationRequest = new RestRequest3(Method.POST, "/bridge/rest/logon", null, representation.getText(), successHandler, 0, activity);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		authenticationRequest.execute();
	}
}
