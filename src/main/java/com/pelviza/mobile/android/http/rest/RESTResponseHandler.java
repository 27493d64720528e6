package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import org.restlet.data.Status;

/**
 * RESTResponseHandler defines how a REST response is handled in the background and on the UI.
 */
public interface RESTResponseHandler extends RestResultHandler {

	@Override
	default boolean accepts(Status status) {
		return matchesExpectedStatus(status);
	}

	@Override
	default void onResponseInBackground(Context context, Class<? extends Context> contextClass, RESTResponse response) {
		handleResponseInBackground(context, contextClass, response);
	}

	@Override
	default void onSuccess(Context context, Class<? extends Context> contextClass, RESTResponse response) {
		handleResponseInUI(context, contextClass, response);
	}

	@Override
	default void onRequestCancelled(Context context, Class<? extends Context> contextClass, RestRequest request) {
		handleCancelledRequest(context, contextClass, request);
	}
	
	/**
	 * Handles a completed request in the background.
	 * 
	 * @param androidHostContext a non-null Context for the creator of the original request
	 * @param androidHostContextClass 
	 * @param requestAsCompleted
	 */
	void handleResponseInBackground(Context androidHostContext, Class<? extends Context> androidHostContextClass, RESTResponse requestAsCompleted);
	
	/**
	 * Handles a cancelled request.
	 * 
	 * @param androidHostContext a non-null Context for the creator of the original request
	 * @param androidHostContextClass 
	 * @param requestWasCanceled
	 */
	void handleCancelledRequest(Context androidHostContext, Class<? extends Context> androidHostContextClass, RestRequest requestWasCanceled);
	
	/**
	 * Handles a completed request on the UI.
	 * 
	 * @param androidHostContext a non-null Context for the creator of the original request
	 * @param androidHostContextClass 
	 * @param requestAsCompleted
	 */
	void handleResponseInUI(Context androidHostContext, Class<? extends Context> androidHostContextClass, RESTResponse requestAsCompleted);
	
	/**
	 * Tests the given status against the expected status code(s) for this request.
	 * @param status
	 * @return
	 */
	boolean matchesExpectedStatus(Status status);

	/**
	 * Interface fields are implicitly public static final, so every implementer sees these names.
	 */
	static final String METHOD = "method";
	static final String REF = "ref";
	static final String STATUS = "status";
	static final String URI = "uri";
	static final String RESPONSE = "response";

	static final String NULL_URI = "/null";
	
	static final String COM_KRONOS_ANDROID_ACTION_PREFIX = "com.pelviza.android.ACTION_";
	static final String COM_KRONOS_ANDROID_DEFAULT_ACTION = "DEFAULT";

	/**
	 * Codes 1003 and 1012 lie outside the HTTP status range, so they cannot equal a code sent by a
	 * server.
	 */
	static final Status STATUS_HOST_NOT_FOUND = new Status(1003, "Cannot find host", "Host MUST be provided.", null);
	static final Status STATUS_USER_CANCELLED_AUTH = new Status(1012, "User Cancelled Authorization", null, null);
}
