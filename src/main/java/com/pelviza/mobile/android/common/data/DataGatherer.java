/*
 * Fetches a fixed set of server resources and stores each response body locally for offline use.
 * Each request is registered with the superclass in buildRequests, which returns an id. That id
 * keys both the inherited requests map and the local handlers map. On a successful response, the
 * request URI is normalised and the raw JSON is saved under the logged-on person's id. Requests
 * registered with a handler, here the two permission queries, are then also parsed and stored as
 * access permissions.
 */
package com.pelviza.mobile.android.common.data;

import android.content.Context;

import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.http.rest.ParallelRequestProcessor;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.util.HashMap;
import java.util.Map;

public class DataGatherer extends  ParallelRequestProcessor {

	/**
	 * Maps a request id to extra processing; ids with no entry get only the raw JSON save.
	 */
	private Map<Integer,IRequestHandler> handlers = new HashMap<Integer, IRequestHandler>();

	private DataHelper helper;

	private interface IRequestHandler {
		public void handle(Context ctx,String key,String json);
	}

	public DataGatherer(Context context, IRequestWatcher wather,DataHelper helper) {
		super(context, wather);
		this.helper = helper;
	}

	@Override
	protected void buildRequests() {
		addRequest("/bridge/transfer/rest/{apiversion}/latestUsedTransfers");
		// The placeholder becomes includeOfflineRepresentation=true, so this URI ends in that
		// query. transform later strips it, so the data is saved under the plain mobileview path.
		addRequest("/bridge/mobile/mobileview/rest/{apiversion}/mobileview?{_queryParams_}".replaceFirst("\\{_queryParams_\\}", "includeOfflineRepresentation=true")); //fetch the mobileview
		addRequest("/bridge/facp/rest/{apiversion}/facps?names=EMPLOYEE_LOCATION_RECORD_MOBILE_PUNCH_NO_DATA,EMPLOYEE_LOCATION_RECORD_DATA,EA_GEOFENCING,ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE,EA_NFC,EA_LOCATION_PUNCH_RSTR");
		addRequest("/bridge/transfer/rest/{apiversion}/employeeTransfers"); // fetch employee transfers
		// Passing facpHandler means the response is also parsed into permissions rather than only
		// saved as JSON.
		addRequest("/bridge/facp/rest/{apiversion}/facps?names=SA_CANCEL_MEAL_DEDUCTS,SA_TCE_COMMENTS,SA_TCE_COMMENTS_NOTE,SA_TCE_ADD_OR_REMOVE_NOTE,SA_TCE_DELETE_NOTE_ADDED_BY_OTHER,SA_DISPLAY_DAY_BEFORE_AND_AFTER,SA_DURATION_AMOUNT,SA_PAYCODE_EDITS,SA_VIEW_PAYCODE_AMOUNTS,SA_START_TIME_ON_PAYCODE_EDITS_IN_TIMECARD,SA_PUNCH_EDITS,SA_VIEW_TRANSFERS,SA_ACCOUNT_TRANSFERS,SA_WORKRULE_TRANSFERS,SA_JOB_TRANSFERS,SA_TCE_COMMENTS,SA_TCE_COMMENTS_NOTE,SA_TCE_ADD_OR_REMOVE_NOTE,SA_TCE_DELETE_NOTE_ADDED_BY_OTHER,MANAGER_LOCATION_VIEW_DATA,EA_ACCEPT_POSTED_SCHEDULE,EA_CANCEL_MEAL_DEDUCTS",facpHandler);
		addRequest("/bridge/facp/rest/{apiversion}/facps?names=ACTIVITY_VIEW,EA_VIEW_PAYCODE_AMOUNTS,EA_PUNCH_EDITS,EA_VIEW_TRANSFERS,EA_ACCOUNT_TRANSFERS,EA_WORKRULE_TRANSFERS,EA_JOB_TRANSFERS,EA_TCE_COMMENTS,EA_TCE_ADD_OR_REMOVE_NOTE,EMPLOYEE_LOCATION_VIEW_DATA,EA_PAYCODE_EDITS,EA_ADD_SIGNOFF,EA_SIGNOFF,MS_ADD_SIGNOFF,MS_REMOVE_SIGNOFF,MS_SIGNOFF,SA_ADD_SIGNOFF,SA_SIGNOFF,SA_REMOVE_APPROVAL,EA_REMOVE_APPROVAL,SA_SIGNED_OFF_TIME_EDITS,EA_SIGNED_OFF_TIME_EDITS,EA_GEOFENCING,EMPLOYEE_LOCATION_VIEW_DATA,EMPLOYEE_LOCATION_RECORD_DATA,EA_VIEW_SCHEDULER,EA_LOCATION_PUNCH_RSTR,EA_PUNCHBYPHONE,MOBILE_PUNCH_WITH_NO_LOCAL_AUTH,MP_LOCAL_AUTH_WO_FINGERPRINT",facpHandler);
	}

	@Override
	public void handleSuccessfulResponseInBackground(int id, RESTResponse response,
			int code, Context context) {
		super.handleSuccessfulResponseInBackground(id, response, code, context);
		String key = requests.get(id);
		String json = response.getText();

		Logon l = KronosMobilePreferences.getLogonSettings(context);
		String uri = transform(KronosMobilePreferences.checkUri(context, key));

		// Save the data!
		helper.insertOrUpdateURI(l.personId, uri, json);

		// Runs only after the raw save, and receives the stripped URI rather than the original
		// request key.
		IRequestHandler handler = handlers.get(id);
		if (handler != null){
			handler.handle(context,uri,json);
		}
	}

	/**
	 * Strips the offline representation query from the given URI.
	 */
	private String transform(String key){
		// The $ anchor removes the query only when it ends the string. For example,
		// ...mobileview?includeOfflineRepresentation=true becomes ...mobileview, and other keys
		// pass through unchanged.
		key = key.replaceAll("\\?includeOfflineRepresentation=true$", "");
		return key;
	}

	private void addRequest(String uri,IRequestHandler handler){
		// Uses the superclass one-argument overload to obtain the id, then links the handler to
		// that id.
		int id = addRequest(uri); // super
		handlers.put(id, handler);
	}

	private IRequestHandler facpHandler = new IRequestHandler() {

		@Override
		public void handle(Context ctx, String key, String json) {
			// The key argument is ignored, and the person id is read again from the logon
			// settings.
			AccessPermissions facps = AccessPermissions.loadFrom(ctx, null, json);
			DataHelper.getInstance().insertOrUpdateFACPs(KronosMobilePreferences.getLogonSettings(ctx).personId, facps);
		}
	};
}
