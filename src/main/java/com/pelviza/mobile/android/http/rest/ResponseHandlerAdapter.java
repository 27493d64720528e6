/*
 * Base ResponseHandler whose final onSuccess and onError forward to overridable
 * handleSuccessResponse and handleErrorResponse. onError first posts the unauthorized notice on a
 * 401 status, and both background callbacks do nothing.
 */
package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;

import org.restlet.data.Status;

public class ResponseHandlerAdapter implements ResponseHandler {

	@Override
	public final void onSuccess(int requestId, RESTResponse response, int statusCode, Context context) {
		handleSuccessResponse(requestId, response, statusCode, context);
	}

	@Override
	public final void onError(int requestId, RESTResponse response, int statusCode, Context context) {
		// The response status must be non-null here, and the notice is posted before the subclass
		// handler runs.
		if(response.status.equals(Status.CLIENT_ERROR_UNAUTHORIZED)) {
    		KronosMobile.postUnauthorized();
		}
		handleErrorResponse(requestId, response, statusCode, context);
	}

	@Override
	public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
		//Do nothing.
	}

	@Override
	public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
		//Do nothing.
	}

	/**
	 * Both hooks are empty by default, so a subclass overrides only the outcome it cares about.
	 */
	public void handleSuccessResponse(int requestId, RESTResponse response, int statusCode, Context context){}
	
	public void handleErrorResponse(int requestId, RESTResponse response, int statusCode, Context context){}
}
