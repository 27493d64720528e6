/*
 * Reduces the four response callbacks to two status-code hooks: both background callbacks pass
 * only the HTTP status code to onResponseBackground, and both UI callbacks pass it to
 * onResponseUI. The request id, response body and context are dropped, so subclasses override
 * whichever hook they need.
 */
package com.pelviza.mobile.android.http.rest;

import android.content.Context;

/**
 * Class that handles the response based on status code.
 * This class should be overridden when we need to handle each status code
 */
public abstract class StatusCodeResponseHandler implements
IWebServiceResponseHandler {

    @Override
    public void handleSuccessfulResponseInBackground(final int requestId,
            final RESTResponse response, final int httpStatusCode, final Context context) {
        onResponseBackground(httpStatusCode);
    }

    @Override
    public void handleFailedResponseInBackground(final int requestId,
            final RESTResponse response, final int httpStatusCode, final Context context) {
        onResponseBackground(httpStatusCode);
    }

    @Override
    public void handleSuccessfulResponseInUI(final int requestId,
            final RESTResponse response, final int httpStatusCode, final Context context) {
        onResponseUI(httpStatusCode);
    }

    @Override
    public void handleFailedResponseInUI(final int requestId, final RESTResponse response,
            final int httpStatusCode, final Context context) {
        onResponseUI(httpStatusCode);
    }

    /**
     * Empty by default, so a subclass that overrides only onResponseUI does no background work.
     * Success and failure reach this hook alike and can be told apart only by the status code.
     */
    public void onResponseBackground(final int httpStatusCode) {
    }

    public void onResponseUI(final int httpStatusCode) {
    }
}
