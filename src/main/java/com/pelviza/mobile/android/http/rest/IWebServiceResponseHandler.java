package com.pelviza.mobile.android.http.rest;

import android.content.Context;

/**
 * Handles the responses of web service calls.
 *
 */
public interface IWebServiceResponseHandler
{
    /**
     * Called in the handler thread for a successful response.
     * 
     * <p>This method is intended to perform any work that there's no value in doing on the UI thread.</p>
     * @param response
     */
     void handleSuccessfulResponseInBackground(int refId, RESTResponse response,
            int httpStatusCode, Context responseCtx);

    /**
     * Called in the handler thread for a failed response.
     * 
     * <p>This method is intended to perform any work that there's no value in doing on the UI thread.</p>
     * @param response
     */
     void handleFailedResponseInBackground(int refId, RESTResponse response,
            int httpStatusCode, Context responseCtx);
    
    
    /**
     * Called in the UI thread for a successful response.
     * 
     * @param response
     */
     void handleSuccessfulResponseInUI(int refId, RESTResponse response,
            int httpStatusCode, Context responseCtx);
    
    

    /**
     * Called in the UI thread for a failed response.
     * 
     * @param response
     */
     void handleFailedResponseInUI(int refId, RESTResponse response,
            int httpStatusCode, Context responseCtx);
    
}
