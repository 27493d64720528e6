/*
 * Implements IRequestAlertHelper for ESS request alerts. It builds REST paths, parses request
 * responses and opens the ESS extension. Each path gets the current model token from
 * ManageRequestPreferences, but the {apiversion} placeholder is left in the returned string.
 * Responses are HTML-decoded first and then parsed as a JSON object. Approve and reject return a
 * null URI and null data. Accept and reject are supported only for swap-shift and request-to-cover
 * alerts. ManageRequestAlertHelper extends this class and overrides most of its paths and parsers.
 */
package com.pelviza.mobile.android.alerts.handlers.helpers;

import android.content.Context;
import android.content.Intent;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.alerts.types.AlertType;
import com.pelviza.mobile.android.bean.MRESSRequest;
import com.pelviza.mobile.android.bean.MediaContent;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.TimeOffRequestList;
import com.pelviza.mobile.android.bean.TimeOffRequestPeriod;
import com.pelviza.mobile.android.bean.json.RequestError;
import com.pelviza.mobile.android.bean.json.ess.Request;
import com.pelviza.mobile.android.bean.json.mr.RequestPeriod;
import com.pelviza.mobile.android.extensions.ExtensionModuleActivity;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.ExtensionPreferences;
import com.pelviza.mobile.android.preferences.ManageRequestPreferences;
import com.pelviza.mobile.android.utils.HtmlUtils;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.restlet.data.Method;

public class ESSRequestAlertHelper implements IRequestAlertHelper {

	/**
	 * This field is private, so the subclass keeps its own copy of the activity.
	 */
	private KMActivity activity = null;
	
	public ESSRequestAlertHelper(KMActivity activity) {
		this.activity = activity;
	}

	@Override
	public String getTORPeriodsURI() {
		final String serverPath = "/bridge/html/ess/rest/{apiversion}/request_container/{token}?excludeRequestTypes=false";
		// The model token is read fresh on each call, so the returned path reflects the token
		// stored at call time.
		return serverPath.replaceFirst("\\{token\\}", new ManageRequestPreferences(activity).getModelToken());
	}
	

	@Override
	public TimeOffRequestList createTORPeriodsListFromResponse(
			RESTResponse response, Context context) {
		TimeOffRequestList torPeriods = null;
		JSONObject json;
		try {
			// The body is decoded from HTML before JSON parsing. If decoding yields null, the raw
			// text is parsed instead.
			CharSequence htmlStr = HtmlUtils.fromHtmlCompat(response.getText());
			String jsonString = htmlStr != null ? htmlStr.toString() : response.getText();
			json = new JSONObject(jsonString);
			if(json != null)
			{
				RequestPeriod periodObj = new RequestPeriod();		
				torPeriods = periodObj.parseTimeOffRequestPeriods(json);
			}
		} catch (JSONException e) {
			// A malformed body is logged, and the method returns null instead of throwing.
			AppLog.errorWithCause("KronosMobile", "Parsing JSON error.", e);
		}
		return torPeriods;
	}

	@Override
	public String getTORsInPeriodURI(TimeOffRequestPeriod period) {
		String token = new ManageRequestPreferences(activity).getModelToken();
		// Element lists are requested only for shift-to-cover and swap-shift requests. Time-off,
		// open-shift and availability get a quoted empty value.
		return "/bridge/html/ess/rest/{apiversion}/tokens/{token}/requests?applyFilter=true&timeOffRequestElements=\"\"&openShiftRequestElements=\"\"&shiftToCoverRequestElements=id,state,nextValidStates,creationDateUTC,subType&swapShiftRequestElements=id,state,nextValidStates,creationDateUTC,subType&availabilityRequestElements=\"\"".replaceFirst("\\{token\\}", token);
	}

	@Override
	public List<TimeOffRequest2> getTimeOffRequestList(RESTResponse response, Context context) {
		// On a JSONException the method returns whatever was added so far. That list is empty when
		// the initial parse is what fails.
		List<TimeOffRequest2> requestList = new ArrayList<TimeOffRequest2>();
		try {
			JSONObject json;
			CharSequence htmlStr = HtmlUtils.fromHtmlCompat(response.getText());
			String jsonString = htmlStr != null ? htmlStr.toString() : response.getText();
			json = new JSONObject(jsonString);
			Request requestJsonObj = new Request();
			List<Request> requestJsonList = requestJsonObj.parseRequests(json);
			for(int counter = 0;counter <requestJsonList.size(); counter++)
			{
				TimeOffRequest2 bean = MRESSRequest.createRequestForMROrESS(requestJsonList.get(counter));
				requestList.add(bean);
			}
		} catch (JSONException e) {
			AppLog.errorWithCause("KronosMobile", "Parsing JSON error." + e, e);
		}
		return requestList;
	}

	@Override
	public void gotoTargetModule(String requestId,
			TimeOffRequestList torPeriodList, int itemIndex,
			RESTResponseHandler restResponseHandler) {
		// Every argument is ignored. Viewing always opens the ESS extension, whatever request was
		// selected.
		launchExtension("navigator.extension.ess");
	}
	
	/**
	 * Nothing happens when the extension has no "url" property. Each boolean property goes through
	 * Boolean.parseBoolean, so a missing or non-"true" value becomes false.
	 */
	protected void launchExtension(String extensionName) {
		ExtensionPreferences preferences = new ExtensionPreferences();
		preferences.load();
		String url = preferences.getProperty(extensionName, "url");
		if (url != null) {
			Intent essIntent = new Intent(this.activity, ExtensionModuleActivity.class);
			essIntent.putExtra("ExtensionModuleActivity.title", preferences.getProperty(extensionName, "extension-title"));
			essIntent.putExtra("ExtensionModuleActivity.url", url);
			essIntent.putExtra("ExtensionModuleActivity.is.nav.url", Boolean.parseBoolean(preferences.getProperty(extensionName, "extension-is-navigatorURL")));
			essIntent.putExtra("extension-supports-app-context", Boolean.parseBoolean(preferences.getProperty(extensionName, "extension-supports-app-context")));
			essIntent.putExtra("extension-angular-app-id", preferences.getProperty(extensionName, "extension-angular-app-id"));
			essIntent.putExtra("extension-cordova-plugin-list", preferences.getProperty(extensionName, "extension-cordova-plugin-list"));
			essIntent.putExtra("IsMgrRole", Boolean.parseBoolean(preferences.getProperty(extensionName, "extension-is-manager")));

			// The slide-forward transition is applied after startActivity, on the same activity.
			this.activity.startActivity(essIntent);
			ViewUtils.slideForward(activity);
		}
	}

	@Override
	public String getApproveRejectURI(String requestId) {
		// Returns null here. ManageRequestAlertHelper overrides this with a real path.
		return null;
	}

	@Override
	public Method getApproveRejectHttpMethod() {
		// The subclass does not override this, so PUT is used for both helpers.
		return Method.PUT;
	}

	@Override
	public MediaContent getRequestDataForApproveRejectAction(
			boolean isAccept, TimeOffRequest2 mRequest) {
		return null;
	}

	@Override
	public TimeOffRequestPeriod getTORPeriod(TimeOffRequestList torPeriods, String startDate) {
		// startDate is ignored and the first period is returned. The result is null when the
		// list is null or empty.
		TimeOffRequestPeriod torPeriod = null;
		if(torPeriods != null && torPeriods.torPeriods.size() > 0)
		{
			torPeriod = torPeriods.torPeriods.get(0);
		}
		return torPeriod;
	}

	@Override
	public MediaContent getRequestDataForAcceptRejectAction(boolean isAccept, TimeOffRequest2 mRequest) {
		
		// MRESSRequest builds the ESS accept/reject JSON, and it is sent as application/json.
		String jsonString = MRESSRequest.createJSONForESSAcceptRejectAction(isAccept, mRequest);
		return new MediaContent(jsonString, MediaType.APPLICATION_JSON);
	}

	@Override
	public String getURIForAcceptRejectAction(AlertType alertRequestType) {
		String serverPath = null;
		ManageRequestPreferences preferences = new ManageRequestPreferences(activity);
		
		// Only SHIFT_SWAP and REQUEST_TO_COVER give a path, and any other type returns null. A
		// null type throws NullPointerException at the switch.
		switch(alertRequestType)
		{
			case SHIFT_SWAP:
				serverPath = "/bridge/html/ess/swapshift/rest/{apiversion}/tokens/{token}/swapshift";
				serverPath = serverPath.replaceFirst("\\{token\\}", preferences.getModelToken());
				break;
			case REQUEST_TO_COVER:
				serverPath = "/bridge/html/ess/shifttocover/rest/{apiversion}/tokens/{token}/shifttocover";
				serverPath = serverPath.replaceFirst("\\{token\\}", preferences.getModelToken());
				break;
			default:
				break;
		}
		return serverPath;
	}

	@Override
	public int getRequestFailMessageID() {
		return R.string.alert_request_processing_error;
	}

	@Override
	public boolean isViewAllowedForAlertRequestType(AlertType alertRequestType) {
		return true;
	}

	@Override
	public String parseServerErrorMsg(RESTResponse response, Context context) {
		String errorMsg = null;
		// When RequestError.parse returns null, the method returns null and the caller gets no
		// server message.
		RequestError requestError = new RequestError().parse(response);
		if(requestError != null)
		{
			errorMsg = requestError.getErrorDetailMsg();
		}
		return errorMsg;
	}

	@Override
	public boolean areBasicPropForNotificationMissing(String startDate, String endDate, String approvalStatus,
			String requestId) {
		boolean isDataMissing = false;
		// startDate and endDate are not checked. Only approvalStatus and requestId must be non-null.
		if(approvalStatus == null || requestId == null)
			isDataMissing = true;
		return isDataMissing;
	}

	@Override
	public boolean isTokenNeeded() {
		return true;
	}

	@Override
	public boolean shouldSetWebServiceRequestAcceptAll() {
		return true;
	}

}
