package com.pelviza.mobile.android.http.rest;

import org.restlet.data.Status;

/**
 * Creates default handlers for HTTP dispatched results.
 */

public class RESTResponseHandlerFactory {
	
	/**
	 * Not final and package-visible, so code in this package can replace it. instance() always
	 * reads it through factory().
	 */
	static RESTResponseHandlerFactory FACTORY = new RESTResponseHandlerFactory();

	
	public static RESTResponseHandlerFactory factory(){
		return FACTORY;
	}
	
	/**
	 * Delegates to whatever FACTORY currently holds.
	 */
	public static RESTResponseHandler instance(
			final Status expectedStatus,
			final int resultContentTypeId, 
			final int actionId,
			final int activityResultRequestCode){
		return factory().create(expectedStatus, 
				resultContentTypeId, 
				actionId,
				activityResultRequestCode);
	}
	
	RESTResponseHandlerFactory(){}
	
	/**
	 * Utility method to create a default response handler.
	 * 
	 * @param expectedStatus
	 * @param resultContentTypeId
	 * @param actionId
	 * @param activityResultRequestCode
	 * @return
	 */
	protected RESTResponseHandler create(
			final Status expectedStatus,
			final int resultContentTypeId, 
			final int actionId,
			final int activityResultRequestCode) {
		// A new handler is built on every call; nothing is cached.
		return new DefaultRESTResponseHandler(
				expectedStatus, 
				resultContentTypeId, 
				actionId,
				activityResultRequestCode);
	}
}
