package com.pelviza.mobile.android.alerts.handlers.helpers;

import android.content.Context;

import com.pelviza.mobile.android.alerts.types.AlertType;
import com.pelviza.mobile.android.bean.MediaContent;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.TimeOffRequestList;
import com.pelviza.mobile.android.bean.TimeOffRequestPeriod;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;

import java.util.List;

import org.restlet.data.Method;

/**
 * Per-module behaviour for request alerts: URIs, response parsing, request bodies, error messages
 * and navigation. ESSRequestAlertHelper and ManageRequestAlertHelper implement it, and the manager
 * helper inherits what it does not override.
 */
public interface IRequestAlertHelper {

	/**
	 * Return uri which can be used to get TORPeriods.
	 * 
	 * @return
	 */
	public String getTORPeriodsURI();
	
	/**
	 * This Function should return list of TORPeriods based on the URI returned by
	 * getTORPeriodsURI
	 * 
	 * @param response
	 * @param context
	 * @return
	 */
	public TimeOffRequestList createTORPeriodsListFromResponse(RESTResponse response, Context context);
	
	/**
	 * Return uri which can be used to get TORs in TORPeriod selected by the user.
	 * 
	 * For ESS its simple static uri but for MR we need to add query params to the URI.
	 * Hence this function to have a polymorphic URI for ESS & MR
	 * 
	 * @param torPeriod : selected torPeriod.
	 * @return
	 */
	public String getTORsInPeriodURI(TimeOffRequestPeriod torPeriod);
	
	/**
	 * This Function should return list of TimeOffRequest based on the URI returned by
	 * getTORsInPeriodURI
	 * 
	 * @param response
	 * @param context
	 * @return
	 */
	public List<TimeOffRequest2> getTimeOffRequestList(RESTResponse response, Context context);
	
	/**
	 * On clicking view, its meant to take user to module.
	 * Navigate to corresponding MR or ESS module
	 * 
	 * 
	 * @param requestId 
	 * @param torPeriods 
	 * @param selTORIndex 
	 * @param responseHandler 
	 */
	void gotoTargetModule(String requestId,
			TimeOffRequestList torPeriods, int selTORIndex,
			RESTResponseHandler responseHandler);

	/**
	 * Return uri which can be used to post data for Approve/Reject
	 * 
	 * @return
	 */
	public String getApproveRejectURI(String requestId);

	/**
	 * Return HTTP method put/post for Approve/Reject
	 * 
	 * @return
	 */
	Method getApproveRejectHttpMethod();

	/**
	 * Return the data which needs to be posted for Approve/Reject
	 * 
	 * @param isAccept : Approve/Reject
	 * @param request
	 * @return
	 */
	public MediaContent getRequestDataForApproveRejectAction(boolean isAccept, TimeOffRequest2 request);
	
	/**
	 * 
	 * @param torPeriods
	 * @param startDate
	 * @return
	 */
	public TimeOffRequestPeriod getTORPeriod(TimeOffRequestList torPeriods, String startDate);
	
	/**
	 * 
	 * @param isAccept
	 * @param request
	 * @return
	 */
	public MediaContent getRequestDataForAcceptRejectAction(boolean isAccept, TimeOffRequest2 request);
	
	/**
	 * 
	 * @param alertRequestType
	 * @return
	 */
	public String getURIForAcceptRejectAction(AlertType alertRequestType);
	
	/**
	 * Get Message from requestError which needs to be displayed for failed request.
	 * @param response
	 * @param context
	 * @return
	 */
	public String parseServerErrorMsg(RESTResponse response, Context context);

	/**
	 * 
	 * @param startDate
	 * @param endDate
	 * @param approvalStatus
	 * @param requestId
	 * @return
	 */
	public boolean areBasicPropForNotificationMissing(String startDate, String endDate, String approvalStatus, String requestId);
	
	/**
	 * Resource id of the message shown when processing a request fails. The self-service helper
	 * returns alert_request_processing_error, and the manager helper inherits it.
	 */
	public int getRequestFailMessageID();
	
	/**
	 * 
	 * @param alertRequestType
	 * @return
	 */
	public boolean isViewAllowedForAlertRequestType(AlertType alertRequestType);

	/**
	 * Both helpers here return true.
	 */
	boolean isTokenNeeded();
	
	/**
	 * Both helpers here return true, and the manager helper inherits that value.
	 */
	boolean shouldSetWebServiceRequestAcceptAll();
	
}
