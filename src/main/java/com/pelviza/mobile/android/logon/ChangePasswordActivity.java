/*
 * Web view activity that loads the server's change-password page, whose success URL points back to
 * the mobile logon path. When navigation reaches that logon URL, it either goes home, if the user
 * is already authenticated, or launches home. When it reaches the logged-off URL, it logs the user
 * off. It also closes itself when a loaded page turns out to be the server's 404 page. The Cordova
 * plugin whitelist is parsed once from a string resource and then cached.
 */
package com.pelviza.mobile.android.logon;

import android.content.res.Resources;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.webview.BaseCordovaWebViewActivity;
import com.pelviza.mobile.android.common.webview.WebViewFragment;
import com.pelviza.mobile.android.cordova.PluginWhitelist;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.LogonStore;
import com.pelviza.mobile.android.preferences.SharedLogonInfoStore;

import java.util.Map;

public class ChangePasswordActivity extends BaseCordovaWebViewActivity
{

	/**
	 * Logon URLs that still carry this parameter are not treated as the final logon URL.
	 */
	private static final String successUrlParam = "successUrl=";
	private static final String changePasswordPath = "/applications/wpk/html/kronos-change-password.jsp?successUrl=/";
	private static final String loggedOffQuery = "?loggedOff=true";

	private Map<String, Void> cordovaPlugins;
	private LogonStore preferencesStore = new SharedLogonInfoStore();

	private void logMessage(String message)
	{
		AppLog.info("UKGMobile", "ChangePasswordActivity::" + message);
	}

	/**
	 * Whether the user must change the password before going on; NativeLogonChangePasswordActivity says so.
	 */
	public boolean isForcedChange()
	{
		return false;
	}

	public static boolean isLoggedOffUrl(String url)
	{
		// True only for URLs ending in "/mobile/logon?loggedOff=true".
		return url.endsWith("/mobile/logon" + loggedOffQuery);
	}

	public static boolean isLogonUrl(String url)
	{
		// A URL such as ".../mobile/logon" matches. The primary URL also ends in "/mobile/logon"
		// but contains "successUrl=", so it does not count as reaching the logon page.
		return url.endsWith("/mobile/logon") && !url.contains(successUrlParam);
	}

	@Override
	public void onPageLoaded(final String url, boolean isHome)
	{
		super.onPageLoaded(url, isHome);

		// close the activity when the server answers with its 404 page
		((WebViewFragment) getFragmentManager().findFragmentById(R.id.webViewFragment)).requestJsValue(new WebViewFragment.JsResultListener()
		{

			@Override
			public void onJsResult(String result)
			{
				// The page source returned by the script is searched for the 404 page's marker
				// meta tag.
				if (result.contains("<meta name=\"ui-framework-file\" content=\"wpk/html/kronos-404-error.jsp\">"))
				{
					ChangePasswordActivity.this.finish();
				}
			}
		});
	}

	@Override
	public String getPrimaryUrl()
	{
		final String sessionToken = getSessionToken();
		// The URL is built as stored server base, then the change-password path, then the last
		// segment of the server URL, then "/mobile/logon". The success URL therefore ends on the
		// logon path, which shouldOverrideUrl watches for.
		return sessionToken + changePasswordPath + logonMgr.getLastUrlSegment(logonMgr.getServerUrl(this)) + "/mobile/logon";
	}

	@Override
	public Map<String, Void> getPluginWhitelist()
	{
		// Parsed on first call only; later calls return the same map.
		if (cordovaPlugins == null)
		{
			Resources resources = getResources();
			String list = resources.getString(R.string.cordova_plugins_for_change_password_activity);
			cordovaPlugins = PluginWhitelist.parsePluginList(list);
		}
		return cordovaPlugins;
	}

	@Override
	public boolean shouldOverrideUrl(String url)
	{
		// This anticipated URL is used only in the log message.
		final String anticipatedUrl = getSessionToken() + "/mobile/logon";
		logMessage("shouldOverrideUrlLoading:\n" + url + " (requested)\n" + anticipatedUrl + " (anticipated)");

		if (isLogonUrl(url))
		{
			if (AppPreferences.isUserAuthenticated(this))
			{
				goHome();
				finish();
			}
			else
			{
				launchHome();
			}
			// The logon and logged-off cases both return the retry setting, and every other URL
			// returns the debug setting.
			return WebViewFragment.retryEnabled;
		}
		// logoff server-side user session
		if (isLoggedOffUrl(url))
		{
			logOffUser();
			return WebViewFragment.retryEnabled;
		}
		return WebViewFragment.debugMode;
	}

	@Override
	public String getSessionToken()
	{
		String serverUrl = AppPreferences.getServerUrl(this);
		// The "token" is the server URL saved in the logon record for the current server.
		return preferencesStore.loadLogon(this, serverUrl).getServerUrl();
	}

	@Override
	public Object onPluginMessage(String action, Object opts)
	{
		// Plugin messages are only logged, and the call always returns null.
		logMessage("Received cordova message: id = " + action + ", data = " + opts.toString());
		return null;
	}

}
