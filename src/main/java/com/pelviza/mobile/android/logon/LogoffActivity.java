/*
 * Web view activity that loads the logon URL plus "/logoff" and finishes once a loaded page
 * matches one of the expected end URLs passed in the intent, or on any page error. It uses no
 * plugins, always reports the user as logged in, has an empty session token and never overrides
 * URL loading.
 */
package com.pelviza.mobile.android.logon;

import com.pelviza.mobile.android.common.webview.BaseCordovaWebViewActivity;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LogoffActivity extends BaseCordovaWebViewActivity
{

	public static String logoffUrlExtra = "LogoffActivity.logoff.url";

	private void logMessage(String message)
	{
		AppLog.info("UKGMobile", "LogoffActivity::" + message);
	}

	@Override
	public void onPageLoaded(String url, boolean isHome)
	{
		// The busy state is cleared on every page load, before the end-URL check.
		setBusyState(false);

		logMessage("onPageLoaded called for " + url);
		if (isLogoffUrl(url))
		{
			finish();
		}
	}

	@Override
	public String getPrimaryUrl()
	{
		return logonMgr.getLogonUrl(this) + "/logoff";
	}

	@Override
	public void onPageError(String errorUrl)
	{
		finish();
	}

	@Override
	public Map<String, Void> getPluginWhitelist()
	{
		// Not needed by activity
		return new HashMap<String, Void>();
	}

	@Override
	public boolean isLoggedIn()
	{
		return true;
	}

	@Override
	public String getSessionToken()
	{
		return "";
	}

	protected boolean isLogoffUrl(String url)
	{
		String logoffUrl = getIntent().getStringExtra(logoffUrlExtra);
		logoffUrl = logoffUrl.replace(" ", "");

		if (logoffUrl.contains(","))
		{
			// comma-separated list of possible end URLs
			return new ArrayList<String>(Arrays.asList(logoffUrl.split(","))).contains(url);
		}
		else
		{
			return url.equals(logoffUrl);
		}
	}

	@Override
	public boolean shouldOverrideUrl(String url)
	{
		return false;
	}
}
