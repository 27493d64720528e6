package com.pelviza.mobile.android.http.rest;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.common.data.DataHelper;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.test.TestableContextFactory;
import com.pelviza.mobile.android.widget.ViewUtils;

import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * The default response handler.
 *
 *
 */
class DefaultRESTResponseHandler implements RESTResponseHandler {

	private final Status status;
	private final int ref;
	private final int expectedContentType;
	/**
	 * Set by handleResponseInBackground and read by handleResponseInUI, so the background call
	 * must run first for each response.
	 */
	private Intent intent;
	private ActivityNotFoundException errorException;
	private final int activityResultRequestCode;

	/**
	 * Builds an intent without a response. A zero refId gives "com.pelviza.android.ACTION_DEFAULT".
	 * The data is the client Uri of "/". The home content type adds FLAG_ACTIVITY_CLEAR_TOP.
	 */
	static Intent createIntent(Context context, int resultContentTypeId, int refId) {
		String action = refId != 0 ?  context.getString(refId) : "DEFAULT";
		Intent intent = new Intent();
		
		if (action != null && action.length() > 0) {
			intent.setAction("com.pelviza.android.ACTION_" + action.toUpperCase());
		}
		Uri uri = getClientUri(context, "/");
		String resultContentType = resultContentTypeId != 0 ? context.getString(resultContentTypeId) : null;
		if (resultContentType == null) {
			intent.setData(uri);
		} else {
			intent.setDataAndType(uri, resultContentType);
			if(resultContentType.equals(context.getString(R.string.content_type_home))) {
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
		return intent;
	}

	/**
	 * Creates a handler instance.
	 *
	 * @param expectedStatus OPTIONAL - if non-null, indicates the allowed Status of the response.
	 * @param resultContentTypeId OPTIONAL - if non-zero, then the given ContentType resource is matched against the ContentType of the HTTP response, and the result is assigned to {@link Intent#setDataAndType(Uri, String)}.
	 * @param actionId OPTIONAL - if non-zero, then the given Action resource is appended to the "com.pelviza.android.ACTION_" prefix and assigned to {@link Intent#setAction(String)}.
	 * @param activityResultRequestCode OPTIONAL - if non-zero, then the intent will be started with
	 *  startActivityForResult(Intent, int) instead of
	 *  startActivity(Intent).
	 */
	DefaultRESTResponseHandler(Status expectedStatus, int resultContentTypeId, int actionId, int activityResultRequestCode) {

		status = expectedStatus;
		ref = actionId;
		expectedContentType =  resultContentTypeId;
		this.activityResultRequestCode = activityResultRequestCode;
	}

	@Override
	public boolean matchesExpectedStatus(Status status) {
		if (this.status == null) { // null signals that the status is not checked (i.e, matches any status).
			return true;
		}
		return this.status.equals(status);
	}

	@Override
	public void handleResponseInBackground(final Context ctx, final Class<? extends Context> activityType, final RESTResponse response) {
		Method method = response.request.method;
		String uri = response.request.uri;

		String action = ref != 0 ?  ctx.getString(ref) : "DEFAULT";
		try {
			// A 401 triggers session-timeout handling, but the intent is still built and
			// dispatched.
			if (response.status.equals(Status.CLIENT_ERROR_UNAUTHORIZED)) {
				KronosMobile.postUnauthorized();
			}
			// Throws ActivityNotFoundException when the content types cannot be matched. That
			// exception is caught below.
			this.intent = this.createIntent(ctx, response.status, response.mediaType, method, uri, action, expectedContentType, response.extras);
			if (!this.createResponseBeanForIntent(ctx, response, this.intent)) {
				// The message is the "_server_error_message" extra and may be null.
				throw new ActivityNotFoundException(this.intent.getStringExtra("_server_error_message"));
			}

		} catch (ActivityNotFoundException e) {
			// Kept so that handleResponseInUI reports it on the UI thread.
			this.errorException = e;
		}
	}

	@Override
	public void handleResponseInUI(Context ctx, Class<? extends Context> activityType, final RESTResponse response) {
		// Null when no active activity of activityType is on top. The intent is then only logged,
		// not started.
		KMActivity activity = (KMActivity) KMActivity.getTopActiveActivity(activityType);
		try {
			if(errorException != null){
				// Rethrown so that a background failure takes the same recovery path as a failed
				// start.
				throw errorException;
			}
			if (activity != null){
				if (activityResultRequestCode == 0) {
					activity.onRequestComplete();
					TestableContextFactory.instance(activity).startActivity(this.intent);
				}
				else {
					TestableContextFactory.instance(activity).startActivityForResult(this.intent,
					        activityResultRequestCode);
				}
				ViewUtils.slideForward(activity);
			}else{
				AppLog.info("KronosMobile", "Starting intent '" + intent+"' cancelled.\nNo visible activity of type "+activityType.getSimpleName()+ " could be found.");
			}
		} catch (ActivityNotFoundException ex) {
			if (activity != null) {
				try {
					// Give the activity a chance to react to the failed start of the intent.
					activity.handleStartActivityOnDefaultRESTResponseFailed(response, this.intent);
				} catch (Throwable e) {
					AppLog.errorWithCause("KronosMobile", "handleStartActivityOnDefaultRESTResponseFailed exception.", e);
				}
			}
			
			String responseType = "unknown content-type";
			
			// Fallback order for the logged type: the intent's type, then the expected resource,
			// then the response header. intent is null when createIntent threw.
			if (intent != null) {
				responseType = intent.getType();
			} else if (expectedContentType != 0) {
				responseType = ctx.getString(expectedContentType);
			} else if (response.mediaType != null) {
				responseType = response.mediaType.toString();
			}
			
			// Log an unambiguous message describing the failure.
			String action  = ref != 0 ?  ctx.getString(ref) : "DEFAULT";
			String message = "This screen could not be found:\naction='" + action + "'\nuri='" + (intent != null ? intent.getData() : "?") + "'\ntype='" + responseType + "'.";
			AppLog.error("KronosMobile", "This respone failed for this screen: "+(response.status != null ? response.status.toString() : "(null)"));
			AppLog.errorWithCause("KronosMobile", message, ex);
		}
	}

	/**
	 * Extras carry the status code, method name, original uri and action. userData is added last,
	 * so its keys overwrite those extras.
	 */
	private Intent createIntent(Context ctx, Status status, MediaType contentType, Method method, String uri, String action, int resultContentTypeId, Bundle userData) {
		Intent intent = new Intent();
		
		if (action != null && action.length() > 0) {
			intent.setAction("com.pelviza.android.ACTION_" + action.toUpperCase());
		}
		Uri clientUri = getClientUri(ctx, uri);
		String expectedContentType = resultContentTypeId != 0 ? ctx.getString(resultContentTypeId) : null;
		String finalContentType = getMatchingContentType(contentType, expectedContentType);

		// Caught in handleResponseInBackground and reported later in the UI.
		if (finalContentType == null) {
			throw new ActivityNotFoundException("Content-types could not be matched.");
		}
		intent.setDataAndType(clientUri, finalContentType);
		intent.putExtra("status", status.getCode());
		intent.putExtra("method", method.toString());
		intent.putExtra("uri", uri);
		intent.putExtra("ref", action);
		if(finalContentType.equals(ctx.getString(R.string.content_type_home))) {
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		if (userData != null) {
			intent.putExtras(userData);
		}
		
		
		return intent;
	}

	/**
	 * Creates a Uri corresponding to this given uri.
	 *
	 * @param uri
	 * @return
	 */
	private static Uri getClientUri(Context ctx, String uri) {
		if (uri == null) {
			return null;
		}
		String path = Uri.parse(uri).getPath();

		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return CookieDomains.toUri(ctx, path);
	}

	/**
	 * Attempts to find a matching content-type for the given response.
	 *
	 */
	private static String getMatchingContentType(MediaType responseType, String specifiedContentType) {

		final String WILDCARD = "*";
		String responseContentType = responseType != null ? responseType.toString() : null;
		String expectedContentType = specifiedContentType;
		if (expectedContentType == null || expectedContentType.equals(WILDCARD + "/" + WILDCARD)
		        || expectedContentType.equals(responseContentType)) {
			return responseContentType;
		}
		// A response with no content type takes the expected one.
		if (responseContentType == null || responseContentType.length() == 0) {
			return expectedContentType;
		}
		String[] responseData = extractTypeData(responseContentType);
		String[] expectedData = extractTypeData(expectedContentType);

		// Match type, sub-type and optional suffix.
		if (!expectedData[0].equals(WILDCARD) && !expectedData[0].equals(responseData[0])) {
			return null;
		}
		if (!expectedData[2].equals(WILDCARD) && !expectedData[2].equals(responseData[2])) {
			return null;
		}
		// The middle part is compared only when both sides name one. Expected "application/xml"
		// matches response "application/vnd.k+xml".
		if (!expectedData[1].equals(WILDCARD) && !responseData[1].equals(WILDCARD)) {
			if (!expectedData[1].equals(responseData[1])) {
				return null;
			}
		}
		// return expected if not wildcard
		if (!expectedData[0].equals(WILDCARD) && !expectedData[1].equals(WILDCARD) && !expectedData[2].equals(WILDCARD)) {
			return expectedContentType;
		}
		
		// otherwise use the content type of the response
		return responseContentType;
	}

	/**
	 * Splits into {type, part before the last '+', suffix}. "application/vnd.k+xml" gives
	 * {"application","vnd.k","xml"}. "application/xml" gives {"application","*","xml"}. The input
	 * must contain '/', otherwise substring throws. Parameters such as "; charset=..." stay in the
	 * last part.
	 */
	private static String[] extractTypeData(String contentType) {
		String[] parts = new String[3];
		int typeSeparatorIndex = contentType.indexOf('/');
		int subTypeSeparatorIndex = contentType.lastIndexOf('+');
		if (subTypeSeparatorIndex > 0) {
			parts[0] = contentType.substring(0, typeSeparatorIndex).trim();
			parts[1] = contentType.substring(typeSeparatorIndex + 1, subTypeSeparatorIndex).trim();
			parts[2] = contentType.substring(subTypeSeparatorIndex + 1).trim();
		} else {
			// no suffix, set the data prefix to "*"
			parts[0] = contentType.substring(0, typeSeparatorIndex).trim();
			parts[1] = "*";
			parts[2] = contentType.substring(typeSeparatorIndex + 1).trim();
		}
		return parts;
	}

	/**
	 * Creates the response bean for this intent in a background thread, so
	 * that it is available to the activity that handles the intent.
	 * 
	 * @param ctx
	 * @param response
	 * @param intent
	 * @return true if the response bean was created successfully, or false
	 * if it failed.
	 */
	private boolean createResponseBeanForIntent(Context ctx, RESTResponse response, Intent intent){
		// Check to see if there is a 1-1 mapping from this intent to a class.
		ResolveInfo match = ctx.getPackageManager().resolveActivity(intent, 0);

		// If not, then just return without an error.
		if ( match == null ){
			// No resolving activity is not an error here. The start fails later in
			// handleResponseInUI.
			return true;
		}

		KMActivity.BeanInfo beanInfo = null;

		try {
			beanInfo = 
					(KMActivity.BeanInfo) this.getClass().getClassLoader().loadClass(match.activityInfo.name + "$BeanInfo").newInstance();
			beanInfo.context = ctx;
		} catch (ClassNotFoundException e1) {
			// Activities without a BeanInfo class need no bean.
			return true;
		} catch (Exception e) {
			AppLog.errorWithCause("KronosMobile", "Problem creating response for intent.", e);
			return false;
		}

		boolean offline = KronosMobilePreferences.isOfflineMode(ctx);

		Logon logon = KronosMobilePreferences.getLogonSettings(ctx);

		// The raw response text is stored under personId and request uri only when online, the
		// bean asks for it, and the logon allows offline use.
		if( !offline && beanInfo != null && beanInfo.persistResponse() && logon != null && logon.offlineAllowed) {
			String response_text = response.readText();
			String uri = response.request.uri;
			DataHelper.getInstance().insertOrUpdateURI(logon.personId, uri, response_text);
		}

		if (beanInfo != null) {
			return beanInfo.onAssignResponseToIntent(intent, response);
		}
		return true;
	}

	@Override
	public void handleCancelledRequest(Context ctx, Class<? extends Context> activityType, RestRequest request) {
		// Nothing to see here, move along.
	}
}
