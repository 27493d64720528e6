/*
 * Single-method contract for sending a request to uri and reporting the outcome to responseHandler
 * under requestId; what acceptAll does is left to implementations.
 */
package com.pelviza.mobile.android.http.rest;

import android.content.Context;

public interface RestInvoker {
	public void invoke(final String uri, final int requestId, final Context context, final ResponseHandler responseHandler, 
            final boolean acceptAll);
}
