/*
 * Serves the alert code for time-off requests: it builds the REST URLs and XML bodies sent for
 * these alerts, parses the replies into request lists and date spans, and opens the manager or
 * employee time-off module on a chosen request. Instance ids come from the MapStore singleton. The
 * activity given to the constructor is used to write the XML and to show the busy state.
 * setPrimaryRequest or setSecondaryRequest must be called before openNavigatorItem.
 */
package com.pelviza.mobile.android.alerts.handlers.helpers;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.MapStore;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.DateSpan;
import com.pelviza.mobile.android.bean.DateSpanSet;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.MediaContent;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.xml.ErrorResponse;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.bean.xml.request.TimeOffRequest;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.representation.Representation;
import app.notification.NotificationType;

public class TimeOffRequestAlertHandler implements AlertHandler {

	public TimeOffRequestAlertHandler(KMActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * When both modules are set, openNavigatorItem uses this one and ignores secondaryRequest.
	 */
	public ModuleList.TimeOffManagerModule primaryRequest;
	public ModuleList.TimeOffRequestEmployeeModule secondaryRequest;

	private KMActivity activity;

	public void setPrimaryRequest(ModuleList.TimeOffManagerModule primaryRequest) {
		this.primaryRequest = primaryRequest;
	}

	public void setSecondaryRequest(ModuleList.TimeOffRequestEmployeeModule secondaryRequest) {
		this.secondaryRequest = secondaryRequest;
	}
	
	@Override
	public boolean isTokenNeeded() {
		return false;
	}
	
	
	@Override
	public boolean shouldAcceptAll() {
		return false;
	}
	
	@Override
	public String getRequestContainerUrl() {
		MapStore mapStore = MapStore.getInstance();
		String instanceId = mapStore.getComponent("com.pelviza.wfc.mobile.timeoffrequestmanager");
		String widgetInstanceId = mapStore.getAlert("com.pelviza.wfc.mobile.timeoffrequestmanager");
		// The alert id and the component id from MapStore become the query string that replaces
		// the {_queryParams_} placeholder after substitutePath has filled the rest of the
		// template.
		String pathParams = "alertInstanceId=" + widgetInstanceId + "&instanceId=" + instanceId;
		String path = "/bridge/mobile/timeOffManager/rest/{apiversion}/requestperiodsinitialize/{_path_}?{_queryParams_}";
		return RestRequestFactory2.substitutePath(path, instanceId).replaceAll("\\{_queryParams_\\}", pathParams);
	}
		
	@Override
	public String getErrorMessage(RESTResponse restResponse, Context context) {
		ErrorResponse errorResponse = restResponse.parseBean(context);
		// Null when the body does not parse into an ErrorResponse.
		return errorResponse != null ? errorResponse.errorMessage : null;
	}
	
	@Override
	public int getErrorMessageId() {
		return R.string.alert_tor_error;
	}
	
	@Override
	public Method getHttpMethod() {
		return Method.POST;
	}

	@Override
	public String getRequestUrl(DateSpan currentDate) {
		// RequestState is repeated four times so that requests in any of these states within the
		// span's ISO start and end dates are listed.
		String paramString = "StartDate" + "=" + DateTimeFormatHelper.formatDateIso(currentDate.startDate) + 
				"&" + "EndDate" + "=" + DateTimeFormatHelper.formatDateIso(currentDate.endDate) + 
				"&" + "RequestState" + "=" + RequestState.PENDING +
				"&" + "RequestState" + "=" + RequestState.SUBMITTED +
				"&" + "RequestState" + "=" + RequestState.CANCELSUBMITTED +
				"&" + "RequestState" + "=" + RequestState.APPROVED;
		
		String path = "/bridge/mobile/timeOffManager/rest/{apiversion}/requests?{_queryParams_}";
		
		// Only the query placeholder is replaced; the braces are escaped because replaceAll takes
		// a regular expression, and {apiversion} stays in the returned template.
		return path.replaceAll("\\{_queryParams_\\}", paramString);
	}

	@Override
	public String getDetailUrl(String requestId) {
		MapStore mapStore = MapStore.getInstance();
		String instance = mapStore.getComponent("com.pelviza.wfc.mobile.timeoffrequestmanager");
		
		// With no manager component registered there is no detail URL.
		if (instance == null) {
			return null;
		}
		
		return "/bridge/mobile/timeOffManager/rest/{apiversion}/changeStates?instanceId=" + instance;
	}

	@Override
	public String getActionUrl(NotificationType actionType) {
		return null;
	}

	@Override
	public MediaContent buildRequestBody(boolean approve, TimeOffRequest2 alert) {
		return null;
	}
	
	@Override
	public MediaContent buildDetailBody(boolean approve, TimeOffRequest2 alert) {
		// Changes the passed alert itself, so approved and refused are always opposite before it
		// is written.
		alert.approved = approve;
		alert.refused = !approve;
		List<TimeOffRequest2> timeOffRequestsList = new ArrayList<TimeOffRequest2>();
		timeOffRequestsList.add(alert);

		ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
		// The single alert is wrapped in a list and its transition XML is written into the buffer,
		// which grows past 8192 bytes if needed.
		TimeOffRequest2.writeTransitions(activity, baos, true, timeOffRequestsList);

		Representation outputRepresentation = XmlBean.outputRepresentation(baos);
		String responseString = null;
		try {
			responseString = outputRepresentation.getText();
		} catch (IOException e) {
			// If the XML cannot be read back as text, no body is returned.
			return null;
		}
		return new MediaContent(responseString, MediaType.APPLICATION_XML);
	}


	@Override
	public DateSpanSet parseResponse(RESTResponse restResponse, Context context) {
		Representation representation = restResponse.getRepresentation();
		return DateSpanSet.parseDateSpans(context, representation);
	}
	
	@Override
	public List<TimeOffRequest2> parseRequestList(RESTResponse restResponse, Context context) {		
		List<TimeOffRequest2> list =  new ArrayList<TimeOffRequest2>();

		RootElement roots = new RootElement("timeOffRequests");
		// The list is handed to collectRequests before the parse starts, so it is filled only
		// while parseXmlRepresentation walks the timeOffRequests root below; with no matching
		// elements it stays empty.
		Element child = roots.getChild(TimeOffRequest.TimeOffRequestTag.timeOffRequest.name());
		TimeOffRequest2.collectRequests(child, list);
		
		BaseBean.parseXmlRepresentation(context, roots, restResponse.getRepresentation(), null);
		return list;
	}
	
	@Override
	public DateSpan getFirstItem(DateSpanSet searchResult, String targetDate) {
		DateSpan findDateSpan = null;
		
		// The time part of the target date is dropped so that only the calendar day is compared.
		LocalDate notificationDate = DateTimeFormatHelper.parseLocalDateTime(targetDate, false).toLocalDate();

		// Both ends are inclusive and the loop does not stop at a match, so with overlapping spans
		// the last matching one wins; for a date on day 10, spans 1-10 and 10-20 both match and
		// 10-20 is returned. Null when no span contains the date.
		for (int i = 0; i < searchResult.dateSpans.size(); i++) {
			DateSpan dateSpan = searchResult.dateSpans.get(i);
			LocalDate dsStartDate = dateSpan.startDate;
			LocalDate dsEndDate = dateSpan.endDate;

			boolean afterStart = notificationDate.isAfter(dsStartDate)
					|| notificationDate.isEqual(dsStartDate);
			boolean beforeEnd = notificationDate.isBefore(dsEndDate)
					|| notificationDate.isEqual(dsEndDate);
			if (afterStart && beforeEnd) {
				findDateSpan = dateSpan;
			}
		}
		return findDateSpan;
	}

	@Override
	public void openNavigatorItem(String requestId, DateSpanSet searchResult, int periodIndex, RestResultHandler handler) {
		ModuleList.BaseModule moduleToRun = null;
		
		MapStore mapStore = MapStore.getInstance();
		String widgetInstanceId = "";
		
		// The manager path also records the highlighted period, the alert instance id and, when
		// given, new date spans; the employee path only highlights the request.
		if (primaryRequest != null) {
			primaryRequest.setHighlight(requestId, periodIndex);
			widgetInstanceId = mapStore.getComponent("com.pelviza.wfc.mobile.timeoffrequestmanager");
			String alertInstanceId = mapStore.getAlert("com.pelviza.wfc.mobile.timeoffrequestmanager");
			
			primaryRequest.alertInstanceId = alertInstanceId;
			// A null result keeps the date spans the module already has.
			if (searchResult != null) {
				primaryRequest.setDateSpans(searchResult);
			}
			
			moduleToRun = primaryRequest;
		} else if (secondaryRequest != null) {
			secondaryRequest.setTorToHighlight(requestId);
			widgetInstanceId = mapStore.getComponent("com.pelviza.wfc.mobile.timeoffrequestemployee");
			moduleToRun = secondaryRequest;
		}

		// One of the two modules must be set, since moduleToRun is used here without a null check.
		moduleToRun.widgetInstanceId = widgetInstanceId;
		
		activity.setBusyState(true);
		moduleToRun.open(activity, 999, handler);
	}

	@Override
	public boolean isMissingParams(String startDate, String endDate,
			String approvalStatus, String requestId) {
				
		// True if any one of the four values is null.
		return startDate == null|| endDate == null || approvalStatus == null || requestId == null;
	}

	@Override
	public boolean isActionAllowed(NotificationType type) {
		// Only GLOBALTIMEOFF notifications allow an action.
		return type == NotificationType.GLOBALTIMEOFF;
	}

}
