/*
 * Callback contract for a REST request tagged with requestId, with success and error callbacks
 * that each have an InBackground variant, all receiving the response, its status code and a
 * context.
 */
package com.pelviza.mobile.android.http.rest;

import android.content.Context;

public interface ResponseHandler {

	void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context);
	
	void onSuccess(int requestId, RESTResponse response, int statusCode, Context context);

	void onError(int requestId, RESTResponse response, int statusCode, Context context);
	
	void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context);
}
