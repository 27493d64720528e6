package com.pelviza.mobile.android.http.rest;

import android.content.Context;

/**
 * Sends GET requests and passes each response to the given handler.
 */
public class RestClient implements RestInvoker {
    /**
     * GET of the uri; with acceptAll the response may be of any media type.
     */
    @Override
    public void invoke(final String uri, final int requestId, final Context context,
            final ResponseHandler responseHandler, final boolean acceptAll) {
        final RestRequest3 request = new RestRequest3(uri, requestId, context, responseHandler);
        request.setAlternateMode(acceptAll);
        request.execute();
    }
}
