/*
 * Web logon variant that loads the plain server URL, takes the menu user name from the name it
 * already has rather than from the page, and marks the server with false instead of true.
 */
package com.pelviza.mobile.android.logon;

import com.pelviza.mobile.android.preferences.AppPreferences;

public class ExternalLogonActivity extends WebLogonActivity
{

	@Override
	public String getPrimaryUrl()
	{
		return logonMgr.getServerUrl(this);
	}

	@Override
	protected void fetchUsernameFromPage()
	{
		// we already have it
		menuUsername = username;
		// Rebuilds the options menu so it shows the new user name.
		invalidateOptionsMenu();
	}

	@Override
	protected void applyLogonServer()
	{
		String url = AppPreferences.getServerUrl(this);
		logonMgr.markWfcManaged(this, url, false);
	}

	@Override
	protected void setUsernameInPage()
	{
		// not needed
	}
}
