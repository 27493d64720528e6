/*
 * Abstract, so a subclass still supplies the remaining RestResultHandler methods, such as accepts
 * and onSuccess. Cancellation and background-response callbacks do nothing unless overridden.
 */
package com.pelviza.mobile.android.http.rest;

import android.content.Context;

/** REST result handler with empty default callbacks. */
public abstract class RestListenerAdapter implements RestResultHandler {

    @Override
    public void onRequestCancelled(Context context, Class<? extends Context> type, RestRequest request) 
    	{}

    @Override
    public void onResponseInBackground(Context context, Class<? extends Context> type, RESTResponse response) 
    	{}
}
