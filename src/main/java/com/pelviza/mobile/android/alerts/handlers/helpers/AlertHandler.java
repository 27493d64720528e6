package com.pelviza.mobile.android.alerts.handlers.helpers;

import android.content.Context;

import com.pelviza.mobile.android.bean.DateSpan;
import com.pelviza.mobile.android.bean.DateSpanSet;
import com.pelviza.mobile.android.bean.MediaContent;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.List;

import org.restlet.data.Method;
import app.notification.NotificationType;

/**
 * Strategy for one kind of request alert. It supplies the container path, list and detail URLs and
 * the HTTP method, parses the response into date spans and requests, builds accept or reject
 * bodies, and opens the matching navigator page. Paths returned by DefaultAlertHandler and
 * ManagerRequestsAlertHandler still contain {apiversion}, so the caller must fill it. getActionUrl
 * may return null for a type with no action. getFirstItem may return null when no span exists.
 */
public interface AlertHandler {

    /**
     * Returns the REST path of the request container
     */
    public String getRequestContainerUrl();

    /**
     * If there is an error, returns the string message
     */
    public String getErrorMessage(RESTResponse response, Context ctx);

    /**
     * If there is an error, returns the error message id
     */
    public int getErrorMessageId();

    /**
     * Returns whether there are missing parameters required for the REST request. Intended for skipping extra parsing
     * if there are no parameters for the request parameter.
     */
    public boolean isMissingParams(String startDate, String endDate, String approvalStatus, String requestId);

    /**
     * Returns the HTTP method required for the REST request. <br>
     * Ex. Method.GET; Method.PUT; etc
     */
    public Method getHttpMethod();

    /**
     * Returns the REST request URL for the server service <br>
     * Ex. <i>"<code>/bridge/html/ess/rest/{apiversion}/tokens/{token}/requests?applyFilter=true</code>"</i>
     */
    public String getRequestUrl(DateSpan period);

    /**
     * Returns the detail service URL for the REST request
     */
    public String getDetailUrl(String requestId);

    /**
     * Returns the DateSpanSet from the server response.
     */
    public DateSpanSet parseResponse(RESTResponse response, Context ctx);

    /**
     * Returns the List of TimeOffRequest2 from the server response.
     */
    public List<TimeOffRequest2> parseRequestList(RESTResponse response, Context ctx);

    /**
     * Builds the REST body accepting or rejecting the selected request.
     */
    public MediaContent buildRequestBody(boolean accept, TimeOffRequest2 selectedRequest);

    /**
     * Builds the REST body for the request details.
     */
    public MediaContent buildDetailBody(boolean accept, TimeOffRequest2 request);

    /**
     * Returns whether a model token must be fetched before the requests are loaded.
     */
    public boolean isTokenNeeded();

    /**
     * Returns whether this handler's requests accept a response of any media type (alternate mode).
     */
    public boolean shouldAcceptAll();

    /**
     * Launches the page for the navigator item.
     */
    public void openNavigatorItem(String requestId, DateSpanSet dateSet, int periodIndex, RestResultHandler callback);

    /**
     * Builds the corresponding API path for the request action
     */
    public String getActionUrl(NotificationType type);

    /**
     * Select the first item based on the start date
     */
    DateSpan getFirstItem(DateSpanSet dateSet, String startDate);

  /**
   * Returns whether the action is allowed for this notification type
   */
  public boolean isActionAllowed(NotificationType type);
}
