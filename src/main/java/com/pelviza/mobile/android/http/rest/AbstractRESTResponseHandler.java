package com.pelviza.mobile.android.http.rest;

import android.content.Context;

/**
 * Provides common empty implementations of the methods in RESTResponseHandler, which can then be overriden to customize behavior.
 *
 */
public abstract class AbstractRESTResponseHandler implements RESTResponseHandler {

	/**
	 * Does nothing. Override it to handle the response.
	 */
	@Override
	public void handleResponseInBackground(Context ctx, Class<? extends Context> activityType, RESTResponse response) {

	}

	/**
	 * Does nothing. Override it to react to cancellation.
	 */
	@Override
	public void handleCancelledRequest(Context ctx, Class<? extends Context> activityType, RestRequest request) {

	}

}
