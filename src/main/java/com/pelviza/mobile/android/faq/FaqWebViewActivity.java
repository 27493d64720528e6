/*
 * Hosts a Cordova web view that shows the FAQ page from the configured host, with no login and an
 * empty session token. getPrimaryUrl reads the "hostname" preference, falling back to "localhost",
 * and builds the base URL with buildUrl, which also keeps it in url. It then appends the locale
 * from the WhatsNewLoader helper. Any URL the web view hands to shouldOverrideUrl opens in an
 * external viewer, and a page error closes the activity.
 */
package com.pelviza.mobile.android.faq;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.webview.BaseCordovaWebViewActivity;
import com.pelviza.mobile.android.cordova.CordovaWebViewFragment;
import com.pelviza.mobile.android.cordova.PluginWhitelist;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.Map;

public class FaqWebViewActivity extends BaseCordovaWebViewActivity
{
	private Map<String, Void>	plugins;
	private String				url;
	WhatsNewLoader helper = new WhatsNewLoader();

	@Override
	public String getPrimaryUrl() {
		// url is only set by buildUrl, which runs below, so this logs the value from an earlier
		// call, or null on the first call.
		logMessage("getURL() "+url);
		String domain = ((CordovaWebViewFragment)getWebViewFragment()).preferences.getString("hostname", "localhost");

		// The base URL ends in "?userLocale=", so the locale becomes that parameter's value, for
		// example ...index.html?userLocale=en_US.
		return buildUrl(domain) + helper.getLocale(this);
	}

	@Override
	public void onPageError(String message) {
		finish();
	}

	@Override
	public Map<String, Void> getPluginWhitelist() {
		if(plugins == null)
		{
			// Parsed once and kept in plugins, so later calls return the same map.
			plugins = PluginWhitelist.parsePluginList("cordova-plugin-device,cordova-plugin-dialogs,kronos-cordova-plugin-actionbar,kronos-cordova-plugin-loadingdialog");
		}
		return plugins;
	}

	public String buildUrl(String domain){
		url = "https://" + domain + "/faq/dist/index.html" + "?userLocale=";
		return url;
	}

	private void logMessage(String message) {
		AppLog.info("UKGMobile","FaqWebViewActivity::"+message);
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}
	
	@Override
	public String getSessionToken(){
		return "";
	}

	/**
	 * Replaces the default WhatsNewLoader, so getPrimaryUrl takes its locale from the given
	 * object.
	 */
	public void setHelper(WhatsNewLoader helper) {
		this.helper = helper;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Hides the FAQ entry, so the menu does not offer to open the FAQ from within the FAQ
		// screen.
		menu.findItem(R.id.app_menu_faq).setVisible(false);
		return true;
	}
	
	@Override
	public boolean shouldOverrideUrl(String url) {
		logMessage("Launching external url: "+url);
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		// Returning true after starting the ACTION_VIEW intent stops the web view from loading the
		// URL itself.
		return true;
	}
}
