package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import org.restlet.data.Status;

/**
 * An interface for handling asynchronous callbacks of REST requests decoupled from the application code.
 */
public interface RestResultHandler {

    String ACTION_PREFIX = "com.pelviza.android.ACTION_";
    String DEFAULT_ACTION = "DEFAULT";

    //============
    // Extras keys
    //============
    String REF_KEY = "ref";
    /**
     * These are keys under which request and response data are stored in extras bundles.
     */
    String URI_KEY = "uri";
    String METHOD_KEY = "method";
    String RESPONSE_KEY = "response";
    String STATUS_KEY = "status";

    String NULL_PATH = "/null";

    //============
    //Status objects
    //============
    Status HOST_NOT_FOUND_STATUS = new Status(1003, "Cannot find host", "Host MUST be provided.", null);
    /**
     * Both statuses use codes above 999, outside the three-digit HTTP range, so they cannot be
     * mistaken for a status returned by a server.
     */
    Status USER_CANCELLED_STATUS = new Status(1012, "User Cancelled Authorization", null, null);

    /**
     * Indicates whether this handler takes a response with the given status.
     */
    boolean accepts(Status status);

    /**
     * Executes upon a successful REST client call. May be called with a null callingComponent (Activity or Fragment)
     * if called from outside an Activity's runOnUiThread
     *
     * @param mComponent
     *            Context of the target component (Activity or Fragment)
     * @param dataType
     *            {@link Class} representing the type of POJO wrapping the data response
     * @param response
     *            {@link RESTResponse}
     */
    void onSuccess(Context mComponent, Class<? extends Context> dataType, RESTResponse response);

    /**
     * Executes in the background for a response whose status this handler accepts, before onSuccess runs on the
     * UI thread.
     *
     * @param mComponent
     *            Context of the target component (Activity or Fragment)
     * @param dataType
     *            {@link Class} representing the type of POJO wrapping the data response
     * @param response
     *            {@link RESTResponse}
     */
    void onResponseInBackground(Context mComponent, Class<? extends Context> dataType, RESTResponse response);

    /**
     * Executes when the request is cancelled, or given up with no handler taking its status.
     * May be called from non UI thread, to be careful to provide context when using UI components
     * 
     * @param mComponent
     *            Context of the target component (Activity or Fragment)
     * @param dataType
     *            {@link Class} representing the type of POJO wrapping the data response
     * @param request
     *            {@link RestRequest} request that has been sent to the server
     */
    void onRequestCancelled(Context mComponent, Class<? extends Context> dataType, RestRequest request);
}
