/*
 * Queues a fixed set of GET requests through ParallelRequestProcessor and, as each succeeds in the
 * background, saves its body in the given MobileDatabase under the logged-in person id and the
 * request's capability uri. Requests added through register also map their request index to a
 * callback. Both FACP permission lists use transferCallback, which parses the body into
 * AccessPermissions and replaces that person's stored FACPs. The other four requests are only
 * stored.
 */
package com.pelviza.mobile.android.common.data;

import android.content.Context;

import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.http.rest.ParallelRequestProcessor;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * handles parallel loading of the individual lists
 */

public class RestDataLoader extends ParallelRequestProcessor {

	/**
	 * Keyed by the index addGetRequest returns, which onSuccessInBackground receives back for the
	 * same request.
	 */
	private Map<Integer, ResponseCallback> callbacks = new HashMap<Integer,ResponseCallback>();

	private ResponseCallback transferCallback = new ResponseCallback() {

		@Override
		public void onResponse(Context context, String uri, String responseText) {
			AccessPermissions perms = AccessPermissions.loadFrom(context, null, responseText);
			// Writes to the default MobileDatabase instance, not the store passed to the
			// constructor.
			MobileDatabase.getDefaultInstance().replaceFacps(AppPreferences.getLogonSettings(context).personId, perms);
		}
	};

	private MobileDatabase store;

	public RestDataLoader(Context ctx, ProcessorCallback callback, MobileDatabase database) {
		super(ctx, callback);
		this.store = database;
	}

	private void register(String url, ResponseCallback callback) {
		int i = super.addGetRequest(url);
		// Only requests added through here get a callback; plain addGetRequest calls leave no
		// entry and are just stored.
		callbacks.put(new Integer(i), callback);
	}

	private String stripOfflineParam(String url) {
		// Removes the flag only when it is the whole query at the end of the uri; example:
		// "/a/mobileview?includeOfflineRepresentation=true" becomes "/a/mobileview", while the
		// same flag after or before other parameters is left in place.
		return url.replaceAll("\\?includeOfflineRepresentation\\=true$", "");
	}

	@Override
	public void onSuccessInBackground(int index, RESTResponse response, int statusCode, Context context) {
		// The superclass handles the response first; uris is the request list inherited from it,
		// read by the same index.
		super.onSuccessInBackground(index, response, statusCode, context);
		String allowedUri = uris.get(index);
		String text = response.readText();
		LogonResponse logonSettings = AppPreferences.getLogonSettings(context);
		// The storage key is what AppPreferences.getCapability returns for the request uri, with a
		// trailing offline flag removed.
		allowedUri = stripOfflineParam(AppPreferences.getCapability(context, allowedUri));
		store.putUriValue(logonSettings.personId, allowedUri, text);
		ResponseCallback callback = callbacks.get(new Integer(index));
		if (callback != null) {
			callback.onResponse(context, allowedUri, text);
		}
	}

	@Override
	protected void prepareRequests() {
		super.addGetRequest("/bridge/transfer/rest/{apiversion}/latestUsedTransfers");
		super.addGetRequest("/bridge/mobile/mobileview/rest/{apiversion}/mobileview?{_queryParams_}"
				.replaceFirst("\\{_queryParams_\\}", "includeOfflineRepresentation=true"));

		String scanRequest = "/bridge/facp/rest/{apiversion}/facps"
				+ "?names="
				+ "EMPLOYEE_LOCATION_RECORD_MOBILE_PUNCH_NO_DATA,EMPLOYEE_LOCATION_RECORD_DATA,EA_GEOFENCING,"
				+ "ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE,EA_NFC,EA_LOCATION_PUNCH_RSTR";
		super.addGetRequest(scanRequest);

		super.addGetRequest("/bridge/transfer/rest/{apiversion}/employeeTransfers");

		//allowed capabilities
		register("/bridge/facp/rest/{apiversion}/facps"
				+ "?names="
				+ "SA_CANCEL_MEAL_DEDUCTS,"
				+ "SA_TCE_COMMENTS,"
				+ "SA_TCE_COMMENTS_NOTE,"
				+ "SA_TCE_ADD_OR_REMOVE_NOTE,"
				+ "SA_TCE_DELETE_NOTE_ADDED_BY_OTHER,"
				+ "SA_DISPLAY_DAY_BEFORE_AND_AFTER,"
				+ "SA_DURATION_AMOUNT,"
				+ "SA_PAYCODE_EDITS,"
				+ "SA_VIEW_PAYCODE_AMOUNTS,"
				+ "SA_START_TIME_ON_PAYCODE_EDITS_IN_TIMECARD,"
				+ "SA_PUNCH_EDITS,"
				+ "SA_VIEW_TRANSFERS,"
				+ "SA_ACCOUNT_TRANSFERS,"
				+ "SA_WORKRULE_TRANSFERS,"
				+ "SA_JOB_TRANSFERS,"
				+ "SA_TCE_COMMENTS,"
				+ "SA_TCE_COMMENTS_NOTE,"
				+ "SA_TCE_ADD_OR_REMOVE_NOTE,"
				+ "SA_TCE_DELETE_NOTE_ADDED_BY_OTHER,"
				+ "MANAGER_LOCATION_VIEW_DATA,"
				+ "EA_ACCEPT_POSTED_SCHEDULE,"
				+ "EA_CANCEL_MEAL_DEDUCTS"
				, transferCallback);

		// Second FACP list, handled by the same callback, so its response also replaces the
		// person's stored FACPs.
		register("/bridge/facp/rest/{apiversion}/facps"
				+ "?names="
				+ "ACTIVITY_VIEW,"
				+ "EA_VIEW_PAYCODE_AMOUNTS,"
				+ "EA_PUNCH_EDITS,"
				+ "EA_VIEW_TRANSFERS,"
				+ "EA_ACCOUNT_TRANSFERS,"
				+ "EA_WORKRULE_TRANSFERS,"
				+ "EA_JOB_TRANSFERS,"
				+ "EA_TCE_COMMENTS,"
				+ "EA_TCE_ADD_OR_REMOVE_NOTE,"
				+ "EMPLOYEE_LOCATION_VIEW_DATA,"
				+ "EA_PAYCODE_EDITS,"
				+ "EA_ADD_SIGNOFF,"
				+ "EA_SIGNOFF,"
				+ "MS_ADD_SIGNOFF,"
				+ "MS_REMOVE_SIGNOFF,"
				+ "MS_SIGNOFF,"
				+ "SA_ADD_SIGNOFF,"
				+ "SA_SIGNOFF,"
				+ "SA_REMOVE_APPROVAL,"
				+ "EA_REMOVE_APPROVAL,"
				+ "SA_SIGNED_OFF_TIME_EDITS,"
				+ "EA_SIGNED_OFF_TIME_EDITS,"
				+ "EA_GEOFENCING,"
				+ "EMPLOYEE_LOCATION_VIEW_DATA,"
				+ "EMPLOYEE_LOCATION_RECORD_DATA,"
				+ "EA_VIEW_SCHEDULER,"
				+ "EA_LOCATION_PUNCH_RSTR"
				+ ",EA_PUNCHBYPHONE"
				+ ",MOBILE_PUNCH_WITH_NO_LOCAL_AUTH"
				+ ",MP_LOCAL_AUTH_WO_FINGERPRINT"
				, transferCallback);
	}

	/**
	 * Receives the context, the stored uri and the raw response text for a registered request.
	 */
	private interface ResponseCallback {
		void onResponse(Context context, String uri, String responseText);
	}

}
