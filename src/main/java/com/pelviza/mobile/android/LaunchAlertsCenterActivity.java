package com.pelviza.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;

/**
 * Opened from an alert notification: goes to the alert center, through the logon screens first
 * when nobody is logged on.
 */
public class LaunchAlertsCenterActivity extends Activity
{
	/** Screens the logon can hand over to instead of the home screen. */
	public enum PostLogonTarget
	{
		ALERT_CENTER_ACTIVITY("com.pelviza.mobile.android.AlertCenterActivity");

		private final String className;

		PostLogonTarget(String className)
		{
			this.className = className;
		}

		public String getClassName()
		{
			return className;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String target = PostLogonTarget.ALERT_CENTER_ACTIVITY.getClassName();
		Intent intent;
		if (AppPreferences.isUserAuthenticated(this))
		{
			intent = new Intent().setClassName(this, target);
		}
		else
		{
			intent = new Intent(this, PreLogonActivity.class);
			intent.putExtra(PreLogonActivity.POST_LOGON_ACTIVITY_KEY, target);
		}
		startActivity(intent);
		finish();
	}
}
