/*
 * Creates REST result handlers through one shared instance: the static createHandler passes its
 * arguments to that instance's newHandler, which by default builds an ActivityResponseListener.
 */
package com.pelviza.mobile.android.http.rest;

import org.restlet.data.Status;

public class RestResultHandlerFactory {

	/**
	 * Non-final and package-visible, so package code can swap in a subclass whose newHandler
	 * createHandler then uses.
	 */
	static RestResultHandlerFactory INSTANCE = new RestResultHandlerFactory();
	
	
	public static RestResultHandlerFactory getInstance() {
		return INSTANCE;
	}
	
	RestResultHandlerFactory() {
		//do nothing
	}
	
	public static RestResultHandler createHandler(Status status, int typeResId, int actionResId, int requestCode) {
		return getInstance().newHandler(status, typeResId, actionResId, requestCode);							
	}
	
	protected RestResultHandler newHandler(Status status, int typeResId, int actionResId, int requestCode) {
		return new ActivityResponseListener(status, typeResId, actionResId, requestCode);
	}
	

}
