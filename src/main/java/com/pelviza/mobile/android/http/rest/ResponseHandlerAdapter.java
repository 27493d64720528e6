package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;

import org.restlet.data.Status;

/**
 * onSuccess and onError are final; subclasses override handleSuccessResponse and
 * handleErrorResponse. onError posts the unauthorized event on 401 before delegating, so
 * response.status must be non-null there.
 */
public class ResponseHandlerAdapter implements ResponseHandler {

	@Override
	public final void onSuccess(int resultFlags, RESTResponse response, int responseCode, Context context) {
		handleSuccessResponse(resultFlags, response, responseCode, context);
	}

	@Override
	public final void onError(int resultFlags, RESTResponse response, int responseCode, Context context) {
		if(response.status.equals(Status.CLIENT_ERROR_UNAUTHORIZED)) {
    		KronosMobile.postUnauthorized();
		}
		handleErrorResponse(resultFlags, response, responseCode, context);
	}

	@Override
	public void onFinish(int resultFlags, RESTResponse response, int responseCode, Context context) {
		//Do nothing.
	}

	@Override
	public void onSuccessInBackground(int resultFlags, RESTResponse response, int responseCode, Context context) {
		//Do nothing.
	}

	public void handleSuccessResponse(int resultFlags, RESTResponse response, int responseCode, Context context){}
	
	public void handleErrorResponse(int resultFlags, RESTResponse response, int responseCode, Context context){}
}
