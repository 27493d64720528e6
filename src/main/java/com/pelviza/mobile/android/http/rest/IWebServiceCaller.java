package com.pelviza.mobile.android.http.rest;

import android.content.Context;

/**
 * Factoring out the class that can be used to invoke a web service
 *
 */
public interface IWebServiceCaller
{
    /**
     * Sends a get request to the given uri and passes the response to the
     * given handler.
     *
     * @param uri uri to do the REST get from
     * @param taskId
     * @param responseCtx
     * @param responseHandler handler for the response from the backend
     * @param acceptAll accept a response of any media type
     */
    public void get(String uri, int taskId, Context responseCtx,
            IWebServiceResponseHandler responseHandler, boolean acceptAll);
    
}
