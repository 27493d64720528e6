/*
 * Single-method contract: an implementation takes JSON arguments and reports its outcome through
 * the Cordova CallbackContext.
 */
package com.pelviza.mobile.android.common.webview;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public interface CordovaActionHandler {

	void handleAction(JSONObject args, CallbackContext callbackContext) throws JSONException;
}
