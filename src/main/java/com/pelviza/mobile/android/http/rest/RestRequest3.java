package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.Arrays;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * Describes one REST call and reports its outcome to a {@link ResponseHandler}, tagging every
 * callback with the request id so one handler can serve several requests: onSuccessInBackground and onErrorInBackground run
 * in the background for a success and a failure, onSuccess and onError on the UI thread.
 */
public class RestRequest3 {
    private final Method method;
    private final String uri;
    private final Map<String, Object> queryParams;
    private final Object body;
    private final ResponseHandler responseHandler;
    private final int id;
    private final Context context;
    private final MediaType mediaType;
    /** Sent as feature headers when both are set (HTTPS only). */
    private String featureId;
    private String featureToken;
    /** The request logs on by itself, so a 401 is its own answer rather than an expired session. */
    private boolean authenticated;
    /** The caller deals with every status itself, a 401 included. */
    private boolean silent;
    private boolean showBusy;
    /** Accept a response of any media type. */
    private boolean alternateMode;
    /** Not bound to the lifetime of the calling activity. */
    private boolean background;

    public RestRequest3(Method method, String uri, Map<String, Object> queryParams, Object body,
            ResponseHandler responseHandler, int id, Context context, MediaType mediaType) {
        this.method = method;
        this.uri = uri;
        this.queryParams = queryParams;
        this.body = body;
        this.responseHandler = responseHandler;
        this.id = id;
        this.context = context;
        this.mediaType = mediaType;
    }

    public RestRequest3(Method method, String uri, Map<String, Object> queryParams, Object body,
            ResponseHandler responseHandler, int id, Context context) {
        this(method, uri, queryParams, body, responseHandler, id, context, MediaType.APPLICATION_XML);
    }

    public RestRequest3(Method method, String uri, Map<String, Object> queryParams, Object body,
            ResponseHandler responseHandler, int id, Context context, String featureId, String featureToken) {
        this(method, uri, queryParams, body, responseHandler, id, context);
        this.featureId = featureId;
        this.featureToken = featureToken;
    }

    /** GET request with no query parameters or body. */
    public RestRequest3(String uri, int id, Context context, ResponseHandler responseHandler) {
        this(Method.GET, uri, null, null, responseHandler, id, context);
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setShowBusy(boolean showBusy) {
        this.showBusy = showBusy;
    }

    public void setAlternateMode(boolean alternateMode) {
        this.alternateMode = alternateMode;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    private final RestResultHandler resultHandler = new RestResultHandler() {
        @Override
        public boolean accepts(Status status) {
            // A 401 is left to the activity's silent logon unless the caller takes it.
            return authenticated || silent || !Status.CLIENT_ERROR_UNAUTHORIZED.equals(status);
        }

        @Override
        public void onResponseInBackground(Context ctx, Class<? extends Context> type, RESTResponse response) {
            if (response.status.isSuccess()) {
                responseHandler.onSuccessInBackground(id, response, response.status.getCode(), ctx);
            } else {
                responseHandler.onErrorInBackground(id, response, response.status.getCode(), ctx);
            }
        }

        @Override
        public void onSuccess(Context ctx, Class<? extends Context> type, RESTResponse response) {
            if (showBusy && ctx instanceof KMActivity) {
                ((KMActivity) ctx).setBusyState(false);
            }
            if (response.status.isSuccess()) {
                responseHandler.onSuccess(id, response, response.status.getCode(), ctx);
            } else {
                responseHandler.onError(id, response, response.status.getCode(), ctx);
            }
        }

        @Override
        public void onRequestCancelled(Context ctx, Class<? extends Context> type, RestRequest request) {
            if (showBusy && ctx instanceof KMActivity) {
                ((KMActivity) ctx).setBusyState(false);
            }
        }
    };

    /** Same as {@link #execute()}. */
    public RestRequest2 start() {
        return execute();
    }

    /** Sends the request; the returned request is already running. */
    public RestRequest2 execute() {
        final RestRequest2 request;
        if (alternateMode) {
            request = RestRequestFactory.createFeatureRequest(context, method, uri, body, null, queryParams,
                    Arrays.asList(resultHandler), null, false, mediaType, featureId, featureToken);
        } else {
            request = RestRequestFactory2.executeWithTypeAndFeature(context, method, uri, body, null, queryParams,
                    Arrays.asList(resultHandler), null, 0, mediaType, featureId, featureToken);
        }
        if (context instanceof KMActivity) {
            if (!background) {
                ((KMActivity) context).registerForAutoCancellation(request);
            }
            if (showBusy) {
                ((KMActivity) context).setBusyState(true);
            }
        }
        return request;
    }
}
