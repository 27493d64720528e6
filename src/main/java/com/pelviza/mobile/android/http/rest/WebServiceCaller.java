package com.pelviza.mobile.android.http.rest;

import android.content.Context;

/**
 * Class that has methods that are used to send web request and handle
 * response through the given response handler.
 */
public class WebServiceCaller implements IWebServiceCaller {
    @Override
    public void get(final String query, final int id, final Context context,
            final IWebServiceResponseHandler handler, final boolean acceptAll) {

        final WebServiceRequest request = new WebServiceRequest(query,
                id, context, handler);

        // Set before send so the flag applies to this request; the handler receives the response
        // callbacks.
        request.setAcceptAll(acceptAll);

        // send the request
        request.send();
    }
}
