package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;

import org.restlet.data.Status;

/**
 * The default web service response handler.
 *
 *
 */
public class DefaultWebSvcResponseHandler implements IWebServiceResponseHandler {

	/**
	 * Invoked in the handler thread.
	 */
	@Override
	public void handleSuccessfulResponseInBackground(int refId, RESTResponse response, int httpStatusCode, Context responseCtx)
	{

	}

	/**
	 * Invoked in the handler thread.
	 */
	@Override
	public void handleFailedResponseInBackground(int refId, RESTResponse response, int httpStatusCode, Context responseCtx)
	{

	}

	/**
	 * Final so the 401 handling cannot be skipped. Subclasses override the do* hooks instead.
	 */
	@Override
	public final void handleSuccessfulResponseInUI(int refId, RESTResponse response, int httpStatusCode,
	        Context responseCtx)
	{
	    doHandleSuccessResponseInUI(refId, response, httpStatusCode, responseCtx);
	}

    /**
     * Invoked in the UI thread.
     */
    public void doHandleSuccessResponseInUI(int refId, RESTResponse response, int httpStatusCode,
            Context responseCtx)
    {
        
    }
	
	/**
	 * Invoked in the UI thread.
	 */
	@Override
	public final void handleFailedResponseInUI(int refId, RESTResponse response, int httpStatusCode,
	        Context responseCtx)
	{
	    // Runs before the subclass hook on every failed response. response.status must be
	    // non-null.
	    if (response.status.equals(Status.CLIENT_ERROR_UNAUTHORIZED)) {
	        KronosMobile.postUnauthorized();
	    }
        doHandleFailedResponseInUI(refId, response, httpStatusCode, responseCtx);
	}
	/**
	 * Invoked in the UI thread.
	 */
	public void doHandleFailedResponseInUI(int refId, RESTResponse response, int httpStatusCode,
	        Context responseCtx)
	{
	    
	}
}
