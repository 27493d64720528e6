package com.pelviza.mobile.android;

import android.os.Bundle;

import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;

/**
 * Router started from the splash screen and after each logon. With nobody logged on (demo mode
 * and an offline logon count as logged on) it opens the logon screens; otherwise it fetches the modules, whose reply opens the home screen.
 */
public class LaunchActivity extends KMActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// A recreated instance keeps waiting for the request it already sent.
		if (savedInstanceState != null)
		{
			return;
		}

		if (!AppPreferences.isUserAuthenticated(this) && !AppPreferences.isDemoMode(this) && !AppPreferences.isOfflineEnabled(this))
		{
			startLogonActivity(null, null);
			finish();
			return;
		}

		KronosMobile.postEvent(new SessionData(SessionData.SessionEvent.SHOW_HOME_SCREEN));
		KronosMobile.postEvent(new SessionData(SessionData.SessionEvent.PROCEED_TO_HOME));
		setBusy();
		goHome();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Once the home screen covers this router it has nothing left to do.
		if (!isChangingConfigurations())
		{
			finish();
		}
	}

	@Override
	protected void handleIntent(Timestamped beanForScreen)
	{
	}
}
