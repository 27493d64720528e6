/*
 * Callback contract for REST calls: success and error outcomes, session expiry and user messages.
 */
package com.pelviza.mobile.android;

import android.content.Context;

import com.pelviza.mobile.android.http.rest.RESTResponse;

public interface RestResponseListener {
	void onRestResponse(int callId, RESTResponse resp, int code, Context context);
	
	void onRestError(int callId, RESTResponse resp, int code, Context context);
	
	void onSessionExpired(Context context);
	
	void showMessage(String msg, Context context);
}
