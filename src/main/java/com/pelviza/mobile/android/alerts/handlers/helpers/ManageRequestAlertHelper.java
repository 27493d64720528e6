package com.pelviza.mobile.android.alerts.handlers.helpers;

import android.content.Context;

import com.pelviza.mobile.android.alerts.types.AlertType;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.MRESSRequest;
import com.pelviza.mobile.android.bean.MediaContent;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.TimeOffRequestList;
import com.pelviza.mobile.android.bean.TimeOffRequestPeriod;
import com.pelviza.mobile.android.bean.json.mr.Request;
import com.pelviza.mobile.android.bean.json.mr.RequestPeriod;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.ManageRequestPreferences;
import com.pelviza.mobile.android.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.MediaType;

/**
 * Changes the ESS helper to use the MR endpoints under /bridge/mobile/mr. It overrides the URIs,
 * parsers, view target and request bodies. Periods still arrive as a JSON object, but the request
 * list arrives as a JSON array. Approve and reject are supported here, and every accept or reject
 * goes to the same requests path whatever the alert type. The PUT method, error parsing,
 * first-period selection, the missing-property check and the constant flags are inherited
 * unchanged.
 */
public class ManageRequestAlertHelper extends ESSRequestAlertHelper {

	/**
	 * Duplicates the parent's private field so the overrides can read the model token through
	 * ManageRequestPreferences.
	 */
	private KMActivity activity = null;

	public ManageRequestAlertHelper(KMActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public String getTORPeriodsURI() {
		final String serverPath = "/bridge/mobile/mr/rest/{apiversion}/request_container/tokens/";
		// The token is appended directly instead of being substituted, so the path ends with the
		// token. {apiversion} is still left unfilled.
		return serverPath + new ManageRequestPreferences(activity).getModelToken();
	}

	@Override
	public TimeOffRequestList createTORPeriodsListFromResponse(
			RESTResponse response, Context context) {
		TimeOffRequestList periods = null;
		JSONObject jsonTORs;
		try {
			CharSequence htmlStr = HtmlUtils.fromHtmlCompat(response.getText());
			String jsonString = htmlStr != null ? htmlStr.toString() : response.getText();
			jsonTORs = new JSONObject(jsonString);
			if(jsonTORs != null)
			{
				RequestPeriod periodObj = new RequestPeriod();		
				periods = periodObj.parseTimeOffRequestPeriods(jsonTORs);
			}
		} catch (JSONException e) {
			AppLog.errorWithCause("KronosMobile", "Parsing JSON error.", e);
		}
		return periods;
	}

	@Override
	public String getTORsInPeriodURI(TimeOffRequestPeriod period) {
		String token = new ManageRequestPreferences(activity).getModelToken();
		// The period must be non-null with usable start and end dates. The postfix adds ISO 8601
		// dates and a fixed list of status codes.
		String postfix = "&startDate=" + Formatting.toISO8601String(period.startDate) + "&endDate=" + 
		Formatting.toISO8601String(period.endDate) + "&status=2,3,4,5,6,8,9,10,11,12";

		// The result looks like
		// ".../requests?isRequestDate=false&type=ALL&startDate=<start>&endDate=<end>&status=2,3,…",
		// because the postfix begins with "&".
		return "/bridge/mobile/mr/rest/{apiversion}/tokens/{token}/requests?isRequestDate=false&type=ALL{_queryParams_}"
				.replaceFirst("\\{token\\}", token)
				.replaceAll("\\{_queryParams_\\}",postfix);
	}

	@Override
	public List<TimeOffRequest2> getTimeOffRequestList(RESTResponse response,
			Context context) {
		List<TimeOffRequest2> requestList = new ArrayList<TimeOffRequest2>();
		try {
			JSONArray jsonTORs;
			CharSequence htmlStr = HtmlUtils.fromHtmlCompat(response.getText());
			String jsonString = htmlStr != null ? htmlStr.toString() : response.getText();
			// MR returns a top-level JSON array here, while ESS returns an object. A body that is
			// not an array ends in the logged JSONException and an empty list.
			jsonTORs = new JSONArray(jsonString);
			Request reqObj = new Request();
			List<Request> reqList = reqObj.parseRequests(jsonTORs);
			for(int counter = 0;counter <reqList.size(); counter++)
			{
				TimeOffRequest2 bean = MRESSRequest.createRequestForMROrESS(reqList.get(counter));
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
		// Like the parent, this ignores the selected request and only opens the manage-requests
		// extension.
		this.launchExtension("navigator.extension.managerequests");
	}

	@Override
	public String getApproveRejectURI(String requestId) {
		// requestId is not used, so every approve or reject goes to the same requests collection
		// path and the request is identified only in the body.
		String token = new ManageRequestPreferences(activity).getModelToken();
		final String serverPath = "/bridge/mobile/mr/rest/{apiversion}/tokens/{token}/requests";
		return serverPath.replaceFirst("\\{token\\}", token);
	}

	@Override
	public MediaContent getRequestDataForApproveRejectAction(
			boolean isAccept, TimeOffRequest2 mRequest) {
		// The body comes from the MR approve/reject builder, which is a different builder from the
		// accept/reject one below.
		String jsonString = MRESSRequest.createJSONForMRApproveRejectAction(isAccept, mRequest);
		return getStateChangeRequestData(jsonString);		
	}

	@Override
	public MediaContent getRequestDataForAcceptRejectAction(boolean isAccept, TimeOffRequest2 mRequest) {
		String jsonString = MRESSRequest.createJSONForMRAccepRejectAction(isAccept, mRequest);
		return getStateChangeRequestData(jsonString);
	}

	@Override
	public String getURIForAcceptRejectAction(AlertType alertRequestType) {
		String serverPath = null;
		String token = new ManageRequestPreferences(activity).getModelToken();
		// alertRequestType is ignored, so every alert type gets this path and, unlike the parent,
		// never gets null.
		serverPath = "/bridge/mobile/mr/rest/{apiversion}/tokens/{token}/requests";
		serverPath = serverPath.replaceFirst("\\{token\\}", token);
		return serverPath;
	}
	
	/**
	 * Both the approve/reject and accept/reject bodies are wrapped here as application/json.
	 */
	private MediaContent getStateChangeRequestData(String json) {
		return new MediaContent(json, MediaType.APPLICATION_JSON);
	}
}
