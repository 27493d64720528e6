/*
 * Turns a REST response into an Intent that opens a screen inside this app's own package.
 * onResponseInBackground builds the intent from the request URI, the matched content type, the
 * status and the response extras. It then lets the resolved activity's nested BeanInfo attach the
 * response, and may first store the body for offline use. onSuccess starts that intent from the
 * top active activity of the given scope, either plainly or for a result. Failures from either
 * step are logged along with the action, URI and type. buildIntent is a separate static helper
 * that builds a response-less intent for the root path.
 */
package com.pelviza.mobile.android.http.rest;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.test.ActivityContextWrapperFactory;
import com.pelviza.mobile.android.widget.ViewUtils;

import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * Stateful. intent is only assigned in onResponseInBackground, and onSuccess starts it, so onSuccess depends on
 * onResponseInBackground having run first. pendingError is never cleared, so a reused instance carries it into
 * later calls.
 */
class ActivityResponseListener implements RestResultHandler {

	/**
	 * Null makes accepts return true for every status; otherwise only an equal status is accepted.
	 */
	private final Status expectedStatus;
	private final int actionResId;
	private final int typeResId;
	/**
	 * Zero means startActivity; any other value is passed to startActivityForResult.
	 */
	private final int requestCode;
	
	private Intent intent;
	private ActivityNotFoundException pendingError;

	ActivityResponseListener(Status expectedStatus, int typeResId, int actionResId, int requestCode) {
		this.expectedStatus = expectedStatus;
		this.actionResId = actionResId;
		this.typeResId = typeResId;
		this.requestCode = requestCode;
	}
	
	/**
	 * Example: actionResId 0 gives "com.pelviza.android.ACTION_DEFAULT". Data is built from the
	 * root path "/". With typeResId 0 only the data is set, with no type.
	 */
	static Intent buildIntent(Context context, final int typeResId, final int actionResId) {
		// A resource text such as "view" becomes the action "com.pelviza.android.ACTION_VIEW"
		// after upper-casing below.
		final String action = (actionResId != 0 ? context.getString(actionResId) : "DEFAULT");
		
		final Intent intent = new Intent();
		if(action != null && action.length() > 0) {
			intent.setAction("com.pelviza.android.ACTION_" +action.toUpperCase());
		}
		
		// buildUri strips the leading slash, so "/" hands an empty path to CookieDomains.toUri.
		final Uri data = buildUri(context, "/");
		final String typeStr = (typeResId != 0 ? context.getString(typeResId) : null);
		
		if(typeStr == null) {
    		intent.setData(data);
    	}else {
    		intent.setDataAndType(data, typeStr);
    		// For the home type, FLAG_ACTIVITY_CLEAR_TOP brings an existing home activity forward
    		// and finishes the activities above it.
    		if(typeStr.equals(context.getString(R.string.content_type_home))) {
    			//For Home, re-use THIS intent.
    			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		}
    	}
		
		//SET THIS INTENT/ACTIVITY TO NOT BE EXPORTED:::
		intent.setPackage(context.getPackageName());
		return intent;
	}
	
	/**
	 * Throws ActivityNotFoundException when the response media type doesn't match the requested
	 * type. onResponseInBackground catches it into pendingError.
	 */
	private Intent buildResponseIntent(Context context, Status status, MediaType mediaType, Method method, 
	        String uri, String actionStr, int typeResId, Bundle extras) {
		
		final Intent intent = new Intent();
		
		if(actionStr != null && actionStr.length() > 0) {
			intent.setAction("com.pelviza.android.ACTION_" +actionStr.toUpperCase());
		}

		// Only the path of the request URI is kept, so any scheme, host or query is dropped.
		final Uri data = buildUri(context, uri);
		final String typeStr = (typeResId != 0 ? context.getString(typeResId) : null);
		//Verify that the content-type (mediatype) of the response matches (or supersedes) the intent's getDataType. 
		final String matchedType = matchContentType(mediaType, typeStr);
		// Returning here would make the intent resolve to the wrong screen, so a type mismatch is
		// reported as an ActivityNotFoundException instead.
		if(matchedType == null) {
			throw new ActivityNotFoundException("Content-types could not be matched.");
		}
		
		intent.setDataAndType(data, matchedType);
		
		// The status is stored as its integer code and the method as its name text.
		intent.putExtra("status", status.getCode());
    	intent.putExtra("method", method.toString());
    	intent.putExtra("uri", uri); 
    	intent.putExtra("ref", actionStr);
    	
    	if(matchedType.equals(context.getString(R.string.content_type_home))) {
			//For Home, re-use THIS intent.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
    	
    	// Response extras are added last, so a key such as "status" in them overwrites the value
    	// set above.
    	if(extras != null) {
    		intent.putExtras(extras);
    	}
		
		//SET THIS INTENT/ACTIVITY TO NOT BE EXPORTED:::
		intent.setPackage(context.getPackageName());
		return intent;
	}
	
	/**
	 * Returns true when no activity resolves or the activity has no nested BeanInfo class. An
	 * unresolved intent then fails later when onSuccess starts it. Returns false if BeanInfo can't
	 * be created; otherwise the result is BeanInfo's own answer.
	 */
	private boolean assignResponse(Context context, RESTResponse response, Intent intent) {
		final PackageManager pm = context.getPackageManager();
		final ResolveInfo match = pm.resolveActivity(intent, 0);
		
		if(match == null) {
			return true;
		}
		
		KMActivity.BeanInfo assignment = null;
		try {
			// The class name is the resolved activity's name plus "$BeanInfo", that is, its nested
			// class BeanInfo. newInstance needs an accessible no-argument constructor.
			final Class<?> adapterClass = this.getClass().getClassLoader().loadClass(match.activityInfo.name + "$BeanInfo");
			assignment = (KMActivity.BeanInfo)adapterClass.newInstance();
			assignment.context = context;
		}catch(ClassNotFoundException e) {
			return true;
		}catch(Exception e) {
			AppLog.errorWithCause("UKGMobile", "Problem creating response for intent.", e);
			return false;
		}
		
		boolean isOffline = AppPreferences.isOfflineEnabled(context);
		LogonResponse logonResponse = AppPreferences.getLogonSettings(context);
		
		// The body is stored under the person ID and request URI only when offline mode is off,
		// BeanInfo asks for it and the logon settings allow offline use. readText swaps in a
		// string representation, so BeanInfo can still read the body afterwards.
		if(!isOffline && assignment.persistResponse() && logonResponse != null && logonResponse.offlineAllowed) {
			String text = response.readText();
			String uri = response.request.uri;
			MobileDatabase db = MobileDatabase.getDefaultInstance(); 
			db.putUriValue(logonResponse.personId, uri, text);
		}
		
		return assignment.onAssignResponseToIntent(intent, response);
	}
	
	/**
	 * Splits "type/subtype+suffix" into type, subtype and suffix. For example,
	 * "application/vnd.a+xml" gives [application, vnd.a, xml], while "text/xml" has no '+' and
	 * gives [text, *, xml]. The input must contain a '/'.
	 */
	private static String[] splitMediaType(String mediaType) {
    	final String[] result = new String[3];
    	
    	final int slash = mediaType.indexOf('/');
    	final int plus = mediaType.lastIndexOf('+');
    	if(plus > 0) {
    		result[0] = mediaType.substring(0, slash).trim();
    		result[1] = mediaType.substring(slash+1, plus).trim();
    		result[2] = mediaType.substring(plus+1).trim();
    	}else {
    		result[0] = mediaType.substring(0, slash).trim();
    		result[1] = "*";
    		result[2] = mediaType.substring(slash+1).trim();
    	}
		return result;
    }
    
    /**
     * For example, "/rest/a?b=1" yields the path "rest/a" for CookieDomains.toUri.
     */
    private static Uri buildUri(Context context, String uri) {
    	if(uri == null) {
    		return null;
    	}
        Uri result = Uri.parse(uri);
        String path = result.getPath();
        if(path.startsWith("/")) {
        	path = path.substring(1);
        }
    	return CookieDomains.toUri(context, path);
    }
    
    private static String matchContentType(MediaType actualMediaType, String requestedMediaTypeStr) {
    	String result;
     	String mediaTypeStr = (actualMediaType != null ? actualMediaType.toString() : null);
    	if(requestedMediaTypeStr == null || requestedMediaTypeStr.equals("*/*") || requestedMediaTypeStr.equals(mediaTypeStr)) {
    		result = mediaTypeStr;
    	}else if(mediaTypeStr == null || mediaTypeStr.length() == 0) {
    		//Use the intent's type instead (i.e. the default behavior).
    		result = requestedMediaTypeStr;
    	}else {
    		final String[] mediaTypeArray = splitMediaType(mediaTypeStr);
        	final String[] acceptArray = splitMediaType(requestedMediaTypeStr);
        	
        	// The type and suffix must match unless the requested part is "*". For example,
        	// requested "application/xml" against actual "text/xml" fails here on the type.
        	if(!acceptArray[0].equals("*") && !acceptArray[0].equals(mediaTypeArray[0])) {
        		result = null;
        	}else if(!acceptArray[2].equals("*") && !acceptArray[2].equals(mediaTypeArray[2])) {
        		result = null;
        	}else if(!acceptArray[1].equals("*") && !mediaTypeArray[1].equals("*") && !acceptArray[1].equals(mediaTypeArray[1])) {
        		result = null;
        	}else {
        		if(!acceptArray[0].equals("*") && !acceptArray[1].equals("*") && !acceptArray[2].equals("*")) {
        			//Use the accept values because no field of them is "*".
        			result = requestedMediaTypeStr;
        		}else {
        			//Use the media type values if items in the accept type turn out to be "*".
            		result = mediaTypeStr;
        		}
        	}
    	}
    	

    	return result;
    }
	
	@Override
	public boolean accepts(Status status) {
		if(expectedStatus == null) {
			return true;
		}
		return expectedStatus.equals(status);
	}

	@Override
	public void onSuccess(Context context, Class<? extends Context> activityScope, RESTResponse response) {
		// Null when no activity of activityScope is active, in which case the intent is only
		// logged as cancelled.
		KMActivity activity = (KMActivity) KMActivity.getTopActiveActivity(activityScope);
		
		try {
			// Rethrown so a failure recorded in onResponseInBackground goes through the same handling as a
			// failed start below.
			if(pendingError != null) {
    			// This runs before the activity check, so a recorded failure is handled even when
    			// no activity was found.
    			throw pendingError;
    		}
		
			if(activity != null) {
	    		// Only the plain-start path calls onRequestComplete before starting.
	    		if(requestCode == 0) {
	    			activity.onRequestComplete();
	    			ActivityContextWrapperFactory.create(activity).startActivity(intent);
	    		} else {
	    			ActivityContextWrapperFactory.create(activity).startActivityForResult(intent, requestCode);
	    		}
	    		ViewUtils.transitionActivity(activity);
	    	}else {
	    		AppLog.info("UKGMobile", "Starting intent '"+intent+"' cancelled.\nNo visible activity of type "+activityScope.getSimpleName()+" could be found.");
	    	}
		}catch(ActivityNotFoundException ex) {
			if(activity != null) {
				try{
					// Errors from the activity's failure handler are caught, so the log lines
					// below always run.
					activity.handleStartActivityOnDefaultRESTResponseFailed(response, intent);
				}catch(Throwable t) {
					AppLog.errorWithCause("UKGMobile", "handleStartActivityOnDefaultRESTResponseFailed exception.", t);
				}
			}
			
			// The type is the intent's type if one was built, then the configured type text, then
			// the response media type, and last a fixed placeholder.
			final String type = (intent != null ? intent.getType() : (typeResId != 0 ? context.getString(typeResId) : (response.mediaType != null ? response.mediaType.toString() : "unknown content-type")));
			final String ref = (actionResId != 0 ? context.getString(actionResId) : "DEFAULT"); 
			
			final String msg = "This screen could not be found:\n"
    				+"action='"+ref+"'\n"
    				+"uri='"+(intent != null ? intent.getData() : "?")+"'\n"
    				+"type='"+type+"'.";
			
			AppLog.error("UKGMobile", "This respone failed for this screen: "+(response.status!=null ? response.status.toString(): "(null)")+"");
			AppLog.errorWithCause("UKGMobile", msg, ex);
    	}
	}

	@Override
	public void onRequestCancelled(Context context, Class<? extends Context> activityScope, RestRequest request) {
		//Do nothing.
	}

	@Override
	public void onResponseInBackground(Context context, Class<? extends Context> activityScope, RESTResponse response) {

		final Method method = response.request.method;
		final String uri = response.request.uri;
		final String ref = (actionResId != 0 ? context.getString(actionResId) : "DEFAULT"); 
		
		try {
			// Calling equals here requires a non-null status. A 401 posts the unauthorized notice
			// but still goes on to build the intent.
			if(response.status.equals(Status.CLIENT_ERROR_UNAUTHORIZED)) {
				KronosMobile.postUnauthorized();
			}
			
			// The field is set before assignResponse runs, so onSuccess has the intent even when
			// assignment fails. If building throws, the field keeps its earlier value, which is
			// null on first use.
			intent = buildResponseIntent(context, response.status, response.mediaType, method, uri, ref, typeResId, response.extras);
			boolean assigned = assignResponse(context, response, intent);
			if(!assigned) {
				// The message comes from the "_server_error_message" extra and is null when that
				// extra is absent.
				throw new ActivityNotFoundException(intent.getStringExtra("_server_error_message"));
			}
		}catch(ActivityNotFoundException e) {
			//Save the pending error to throw in Success callback because that is when the intent is fired from:
			pendingError = e;
    	}
	}
}
