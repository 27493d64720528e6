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
			final Status expectedResults,
			final int onSuccessContentIdReference, 
			final int onFailureContentIdReference,
			final int androidHostContextInstanceVariableId){
		return factory().create(expectedResults, 
				onSuccessContentIdReference, 
				onFailureContentIdReference,
				androidHostContextInstanceVariableId);
	}
	
	RESTResponseHandlerFactory(){}
	
	/**
	 * Utility method to create a default response handler.
	 * 
	 * @param expectedRequestStatus
	 * @param onSuccessContentIdReference
	 * @param onFailureContentIdReference
	 * @param androidHostContextInstanceVariableId
	 * @return
	 */
	protected RESTResponseHandler create(
			final Status expectedRequestStatus,
			final int onSuccessContentIdReference, 
			final int onFailureContentIdReference,
			final int androidHostContextInstanceVariableId) {
		// A new handler is built on every call; nothing is cached.
		return new DefaultRESTResponseHandler(
				expectedRequestStatus, 
				onSuccessContentIdReference, 
				onFailureContentIdReference,
				androidHostContextInstanceVariableId);
	}
}
