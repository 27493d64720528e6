/*
 * Supplies the time-off-request details that a generic request-alert flow needs. It builds the
 * REST paths for loading periods, for the requests inside a period and for approve/reject changes,
 * parses the matching responses, and writes the XML body for an approve or reject. Module
 * identifiers come from the shared ModuleTracker singleton, keyed by the manager or employee
 * time-off module id. Callers inject the employee or manager module through the setters before
 * calling gotoTargetModule, which launches whichever one is set and prefers the manager one.
 * Accept/reject actions, tokens and accept-all are turned off by returning null or false.
 */
package com.pelviza.mobile.android.alerts.handlers.helpers;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.ModuleTracker;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.alerts.types.AlertType;
import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.Home;
import com.pelviza.mobile.android.bean.MediaContent;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.TimeOffRequestList;
import com.pelviza.mobile.android.bean.TimeOffRequestPeriod;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.representation.Representation;

/**
 * Implementation of IRequestAlertHelper interface for TOR alerts
 */
public class NativeRequestAlertHelper implements IRequestAlertHelper {
	public Home.MyRequestsModule myRequestsModule;	//Employee's own TOR requests
	public Home.RequestsModule requestsModule;		//Manager TOR requests

	/**
	 * Activity used to launch modules, show the busy state and serialize approval XML.
	 */
	private KMActivity activity;

	public NativeRequestAlertHelper(KMActivity act) {
		activity = act;
	}

	/**
	 * Prepares the manager module with the request id, period index, alert id and any preloaded
	 * periods, or the employee module with the request to highlight. It then stamps the chosen
	 * module's widget instance id and launches it with the busy state on.
	 */
	@Override
	public void gotoTargetModule(String requestId, TimeOffRequestList torList, int periodIndex, RESTResponseHandler responseHandler) {
		ModuleTracker moduleTracker = ModuleTracker.getInstance();
		String instanceID = "";
		Home.ModuleItem targetModule = null;
		if (requestsModule != null) {
			requestsModule.setContextParameters(requestId, periodIndex);
			instanceID = moduleTracker.getModuleWidgetID("com.pelviza.wfc.mobile.timeoffrequestmanager");
			String alertInstanceId = moduleTracker.getModuleAlertID("com.pelviza.wfc.mobile.timeoffrequestmanager");
			requestsModule.alertInstanceId = alertInstanceId;
			// A null list leaves the manager module's periods untouched.
			if (torList != null) {
				requestsModule.setTorPeriods(torList);
			}
			targetModule = requestsModule;
		} else if (myRequestsModule != null) {
			myRequestsModule.setTorToHilite(requestId);
			instanceID = moduleTracker.getModuleWidgetID("com.pelviza.wfc.mobile.timeoffrequestemployee");
			targetModule = myRequestsModule;
		}

		targetModule.widgetInstanceId = instanceID;
		activity.setBusyState(true);
		targetModule.launch(activity, 999, responseHandler);
	}


	public void setMyRequestModule(Home.MyRequestsModule module) {
		myRequestsModule = module;
	}


	public void setMgrRequestModule(Home.RequestsModule module) {
		requestsModule = module;
	}

	/**
	 * True when any of the four values needed for a notification is null; empty strings count as
	 * present.
	 */
	@Override
	public boolean areBasicPropForNotificationMissing(String startDate, String endDate, String approvalStatus, String requestId){
		return (startDate == null
				|| endDate == null
				|| approvalStatus == null
				|| requestId == null);
	}

	@Override
	public String getTORPeriodsURI() {
		ModuleTracker moduleTracker = ModuleTracker.getInstance();
		String widgetID =  moduleTracker.getModuleWidgetID("com.pelviza.wfc.mobile.timeoffrequestmanager");
		String alertID = moduleTracker.getModuleAlertID("com.pelviza.wfc.mobile.timeoffrequestmanager");


		// With alertID a1 and widgetID w1 this gives alertInstanceId=a1&instanceId=w1; a null id
		// is concatenated as the text null.
		String queryString = "alertInstanceId"
				+ "="
				+ alertID
				+ "&"
				+ "instanceId"
				+ "="
				+ widgetID;

		String uri = RestRequestFactory2.substitutePath("/bridge/mobile/timeOffManager/rest/{apiversion}/requestperiodsinitialize/{_path_}?{_queryParams_}", widgetID);
		// The braces are escaped because replaceAll treats its first argument as a regular
		// expression.
		uri = uri.replaceAll("\\{" + "_queryParams_" + "\\}", queryString);

		return uri;
	}

	@Override
	public TimeOffRequestList createTORPeriodsListFromResponse(RESTResponse response, Context context) {

		return TimeOffRequestList.createPeriods(context, response.getRepresentation());
	}

	@Override
	public String getTORsInPeriodURI(TimeOffRequestPeriod period) {
		StringBuffer sb = new StringBuffer();

		// Filters by the period's ISO 8601 start and end, and repeats RequestState once per wanted
		// state, so the query asks only for pending, submitted, cancel-submitted and approved
		// requests.
		sb.append("StartDate").append("=").append(Formatting.toISO8601String(period.startDate)).append("&")
		.append("EndDate").append("=").append(Formatting.toISO8601String(period.endDate)).append("&")
		.append("RequestState").append("=").append(RequestState.PENDING).append("&")
		.append("RequestState").append("=").append(RequestState.SUBMITTED).append("&")
		.append("RequestState").append("=").append(RequestState.CANCELSUBMITTED).append("&")
		.append("RequestState").append("=").append(RequestState.APPROVED);

		String queryString = sb.toString();

		// The placeholder is split across two literals, but together they form the same
		// {_queryParams_} token that the next line replaces.
		String uri = "/bridge/mobile/timeOffManager/rest/{apiversion}/requests?" + "{_queryParams_" + "}";
		uri = uri.replaceAll("\\{" + "_queryParams_" + "\\}", queryString);

		return uri;
	}

	@Override
	public List<TimeOffRequest2> getTimeOffRequestList (RESTResponse response, Context context){
		List<TimeOffRequest2> torList = new ArrayList<TimeOffRequest2>();
		// The collector must be registered on the root's timeOffRequest child before parsing,
		// because the SAX parse fills torList as it meets those elements; a response with none
		// yields an empty list.
		RootElement root = new RootElement("timeOffRequests");
		TimeOffRequest2.collectRequests(root.getChild(com.pelviza.mobile.android.bean.xml.request.TimeOffRequest.TimeOffRequestTag.timeOffRequest.name()), torList);
		ABean.parse(context, root, response.getRepresentation(), null);
		return torList;
	}

	@Override
	public boolean isViewAllowedForAlertRequestType(AlertType type) {
		// Only global time-off alerts may be opened for viewing.
		return (type == AlertType.GLOBALTIMEOFF);
	}

	@Override
	public boolean shouldSetWebServiceRequestAcceptAll() {
		return false;
	}

	@Override
	public String getApproveRejectURI(String requestId) {
		ModuleTracker moduleTracker = ModuleTracker.getInstance();
		String widgetId = moduleTracker.getModuleWidgetID("com.pelviza.wfc.mobile.timeoffrequestmanager");
		String uri = "";
		// Without a manager module widget id there is no approve/reject path, so callers get null.
		if(widgetId == null)
		{
			return null;
		}
		uri = "/bridge/mobile/timeOffManager/rest/{apiversion}/changeStates" + "?" + "instanceId" + "=" + widgetId;
		return uri;
	}

	@Override
	public MediaContent getRequestDataForApproveRejectAction(boolean isApprove, TimeOffRequest2 request) {
		// Mutates the caller's request so that exactly one of approved and refused is set before
		// it is serialized.
		request.approved = isApprove;
		request.refused = !isApprove;
		MediaContent reqData = null;
		List<TimeOffRequest2> torList = new ArrayList<TimeOffRequest2>();
		torList.add(request);
		// The request goes into a one-element list because the transition writer takes a list;
		// 8192 is only the initial buffer capacity.
		ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
		TimeOffRequest2.writeTransitions(activity, out, true,torList);
		Representation rep = XmlBean.outputRepresentation(out);
		String rawText = null;
		// A failure while reading the text yields null rather than a partial body.
		try {
			rawText = rep.getText();
			reqData = new MediaContent(rawText, MediaType.APPLICATION_XML);
		} catch (IOException e) {
			return null;
		}

		return reqData;
	}

	@Override
	public MediaContent getRequestDataForAcceptRejectAction(boolean isAccept, TimeOffRequest2 request) {
		return null;
	}

	@Override
	public Method getApproveRejectHttpMethod() {
		return Method.POST;
	}

	@Override
	public String getURIForAcceptRejectAction(AlertType type) {
		return null;
	}

	@Override
	public boolean isTokenNeeded() {
		return false;
	}

	@Override
	public int getRequestFailMessageID() {
		return R.string.alert_tor_error;
	}

	@Override
	public TimeOffRequestPeriod getTORPeriod(TimeOffRequestList periodsList, String dateInstanceStr) {

		// The time of day is dropped so that only the calendar date is compared with the period
		// bounds.
		LocalDate dateInstance = Formatting.toISO8601DateTimeUTC(dateInstanceStr, false).toLocalDate();

		TimeOffRequestPeriod torPeriodCurrent = null;

		// The last period containing the date wins
		int countPeriods = periodsList.torPeriods.size();
		int index = 0;
		// Every period is checked, and both bounds are inclusive. With periods Jan 1–31 and Jan
		// 15–Feb 15 and the date Jan 20, both match and the second is returned. If no period
		// matches, the result is null.
		while (index < countPeriods) {
			TimeOffRequestPeriod torPeriodEach = periodsList.torPeriods.get(index);
			LocalDate startDate = torPeriodEach.startDate;
			LocalDate endDate = torPeriodEach.endDate;

			if ((dateInstance.isAfter(startDate) || dateInstance.isEqual(startDate))
					&& (dateInstance.isBefore(endDate) || dateInstance.isEqual(endDate))) {
				torPeriodCurrent = torPeriodEach;
			}

			index++;
		}
		return torPeriodCurrent;
	}

	@Override
	public String parseServerErrorMsg(RESTResponse response, Context context) {
		// Null when the response carries no 500 error, and the message then stays null too.
		com.pelviza.mobile.android.bean.xml.Error serverErr = response.get500Error(context);
		String serverErrMessage = null;
		if (serverErr != null){
			serverErrMessage = serverErr.errorMessage;
		}
		return serverErrMessage;
	}
}
