package com.pelviza.mobile.android.http.rest;

import android.content.Context;

/**
 * ResponseHandlerAdapter implements all four callbacks with no-op or delegating defaults.
 */
public interface ResponseHandler {

	void onSuccessInBackground(int resultFlags, RESTResponse response, int responseCode, Context context);
	
	void onSuccess(int resultFlags, RESTResponse response, int responseCode, Context context);

	void onError(int resultFlags, RESTResponse response, int responseCode, Context context);
	
	void onFinish(int resultFlags, RESTResponse response, int responseCode, Context context);
}
