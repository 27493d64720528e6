package com.pelviza.mobile.android.common.webview;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets actions set the upper-left navigation callback of the web view screens.
 */
public interface IWebViewActionBarHandler {

	/**
	 * Implementations may throw JSONException while reading args.
	 */
	public void setUpperLeftCallback(JSONObject args,
			CallbackContext callbackContext) throws JSONException;

}
