/*
 * Fetches a URL through RestClient and hands the request URL, status code and body text to an
 * AlertResultHandler, on success and on error alike. The anonymous ResponseHandler reads the body
 * in its background callbacks and stores it in its own fields. The foreground callbacks then pass
 * those stored values on.
 */
package com.pelviza.mobile.android.diags;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.RestClient;

/**
 * AlertRequest
 *
 * Sends a request to the given URL and passes the request URL, code and
 * response text to an AlertResultHandler.
 */
public class AlertRequest {

    private String url;
    private AlertResultHandler handler;

    public AlertRequest(String endpoint, AlertResultHandler listener) {
        this.handler = listener;
        this.url = endpoint;
    }

    public void execute() {
        // This local shadows the handler field, so the callbacks reach the listener through
        // AlertRequest.this.handler.
        ResponseHandler handler = new ResponseHandler() {

            private String reqestUrl;
            private String responseText;

            @Override
            public void onSuccessInBackground(int id, RESTResponse response, int statusCode, Context ctx) {
                this.responseText = response.readText();
                this.reqestUrl = response.request.uri;
            }

            @Override
            public void onSuccess(int id, RESTResponse response, int statusCode, Context ctx) {
                // Relies on a background callback having run first; otherwise the url and text
                // passed on are null.
                AlertRequest.this.handler.onResult(reqestUrl, statusCode, responseText);
            }

            @Override
            public void onError(int id, RESTResponse response, int statusCode, Context ctx) {
                AlertRequest.this.handler.onResult(reqestUrl, statusCode, responseText);
            }

            @Override
            public void onErrorInBackground(int id, RESTResponse response, int statusCode, Context ctx) {
                // Error responses are read the same way, so an error body reaches the listener
                // too.
                this.onSuccessInBackground(id, response, statusCode, ctx);
            }
        };

        new RestClient().invoke(this.url, 0, KronosMobile.getInstance(), handler, true);
    }

    // ------------------------
    // Interface
    // ------------------------

    public interface AlertResultHandler {
        public void onResult(String url, int statusCode, String resultText);
    }
}
