package com.pelviza.mobile.android.alerts.handlers.helpers;

import android.content.Context;
import android.content.Intent;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateSpan;
import com.pelviza.mobile.android.bean.DateSpanSet;
import com.pelviza.mobile.android.bean.MediaContent;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.json.ess.EssShiftRequest;
import com.pelviza.mobile.android.bean.EssRequestJson;
import com.pelviza.mobile.android.extensions.ExtensionModuleActivity;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.ExtensionPreferencesStore;
import com.pelviza.mobile.android.preferences.ModelTokenStore;
import com.pelviza.mobile.android.utils.HtmlUtils;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import app.json.parse.DateRangeParser;
import app.notification.NotificationType;
import app.rest.ErrorResponse;

/**
 * Default ESS behaviour. Subclasses override URLs, parsing and bodies. Each path gets the current
 * model token at call time but keeps {apiversion}.
 */
public class DefaultAlertHandler implements AlertHandler {
    private KMActivity activity;
    
    public DefaultAlertHandler(KMActivity activity) {
        this.activity = activity;
    }
   
    
    @Override
    public String getRequestContainerUrl() {
        String path = "/bridge/html/ess/rest/{apiversion}/request_container/{token}?excludeRequestTypes=false";
        // Only the first {token} is replaced. {apiversion} is left in the path.
        return path.replaceFirst("\\{token\\}", new ModelTokenStore(activity).getModelToken());
    }
    /**
     * Returns the error text message from the Restlet response
     */
    @Override
    public String getErrorMessage(RESTResponse response, Context ctx) {
        // Returns null when the error body does not parse into a JSON error.
        ErrorResponse errorResponse = new ErrorResponse().parse(response);
        if (errorResponse != null) {
            return errorResponse.getErrorDetail();
        }
        return null;
    }
    
    /**
     * Returns the error message id to view
     */
    @Override
    public int getErrorMessageId() {
        return R.string.alert_request_processing_error;
    }

    /**
     * Returns whether there are missing parameters required for the REST request. Intended for skipping extra parsing
     * if there are no parameters for the request parameter.
     */
    @Override
    public boolean isMissingParams(String startDate, String endDate, String approvalStatus, String requestId) {
        // Only approvalStatus and requestId are required. The two dates are ignored.
        return (approvalStatus == null || requestId == null);
    }
    
    /**
     * Returns the HTTP method required for the REST request. <br>
     * Ex. Method.GET; Method.PUT; etc
     */
    @Override
    public Method getHttpMethod() {
        // Accept and reject actions use PUT.
        return Method.PUT;
    }

    /**
     * Returns the REST request URL for the server service; intended as the default and should override in child Impls 
     * Ex. <i>"<code>/bridge/html/ess/rest/{apiversion}/tokens/{token}/requests?applyFilter=true</code>"</i>
     *  
     */
    @Override
    public String getRequestUrl(DateSpan selectedPeriod) {
        // selectedPeriod is not used, so this list is not limited to a date range.
        String path = "/bridge/html/ess/rest/{apiversion}/tokens/{token}/requests?applyFilter=true";
        // Time-off, open-shift and availability elements are sent as a literal pair of double
        // quotes. Cover and swap requests ask for the named fields.
        path += "&timeOffRequestElements=\"\"";
        path += "&openShiftRequestElements=\"\"";
        path += "&shiftToCoverRequestElements=id,state,nextValidStates,creationDateUTC,subType";
        path += "&swapShiftRequestElements=id,state,nextValidStates,creationDateUTC,subType";
        path += "&availabilityRequestElements=\"\"";
        return path.replaceFirst("\\{token\\}", new ModelTokenStore(activity).getModelToken());
    }
    
    /**
     * Returns the detail service URL for the REST request; none by default
     */
    @Override
    public String getDetailUrl(String requestId) {
        return null;
    }
    
    /**
     * Parses the response and returns the DateSpan Set; intended as a default implementation
     */
    @Override
    public DateSpanSet parseResponse(RESTResponse response, Context ctx) {
        try {
            // The HTML-unescaped text is preferred. The raw text is used only when fromHtmlCompat
            // returns null.
            CharSequence cs = HtmlUtils.fromHtmlCompat(response.readText());
            JSONObject json = new JSONObject((cs != null) ? cs.toString() : response.readText());
            return new DateRangeParser().parseDateRange(json);
        } catch (JSONException e) {
            AppLog.errorWithCause("UKGMobile", "Parsing JSON error.", e);
        }
        return null;
    }
    
    /**
     * Return the List of TimeOffRequest2; intended as a default implementation
     */    
    @Override
    public List<TimeOffRequest2> parseRequestList(RESTResponse response, Context ctx) {
        // Never returns null. On a JSON error the requests converted before it are kept, so the
        // list may be empty or partial.
        List<TimeOffRequest2> requests = new ArrayList<TimeOffRequest2>();
        
        try {
            CharSequence cs = HtmlUtils.fromHtmlCompat(response.readText());
            JSONObject json = new JSONObject((cs != null) ?  cs.toString() : response.readText());
            List<EssShiftRequest> srs = new EssShiftRequest().loadRequests(json);
            for (int i=0; i < srs.size(); i++) {
                requests.add(EssRequestJson.fromEssJson(srs.get(i)));
            }
        } catch (JSONException e) {
            AppLog.errorWithCause("UKGMobile", "Parsing JSON error." + e,e);
        }
        return requests;
    }
    
    /**
     * Returns whether this handler's requests accept a response of any media type (alternate mode).
     */
    @Override
    public boolean shouldAcceptAll() {
        return true;
    }
    
    /**
     * Builds the REST body accepting or rejecting the selected request.
     */    
    @Override
    public MediaContent buildRequestBody(boolean accept, TimeOffRequest2 selectedRequest) {
    	  // The ESS accept or reject JSON is sent as application/json.
    	  String json = EssRequestJson.buildEssAcceptRejectJson(accept, selectedRequest);
    	    return new MediaContent(json, MediaType.APPLICATION_JSON);
    }
    
    /**
     * Returns the REST body for the request details; none by default
     */
    @Override
    public MediaContent buildDetailBody(boolean accept, TimeOffRequest2 request) {
        return null;
    }
    
    /**
     * Returns whether a model token must be fetched before the requests are loaded.
     */
    @Override
    public boolean isTokenNeeded() {
        return true;
    }

    /**
     * Launches the ESS extension.
     */
    @Override
    public void openNavigatorItem(String requestId, DateSpanSet dateSet, int periodIndex, RestResultHandler callback) {
        // The request id, date set, period index and callback are ignored. This always opens the ESS extension.
        launchExtension("navigator.extension.ess");      
    }
    
    /**
     * Builds the corresponding API path for the request action
     *
     */
    @Override
    public String getActionUrl(NotificationType type) { 
        ModelTokenStore modelTokenStore = new ModelTokenStore(activity);
        String url = null;
       
        // Only cover and swap types have an action URL. Every other type yields null.
        switch(type) {
        case REQUEST_TO_COVER:
	        url = "/bridge/html/ess/shifttocover/rest/{apiversion}/tokens/{token}/shifttocover";
	        return url.replaceFirst("\\{token\\}", modelTokenStore.getModelToken());
   	    
	    case SHIFT_SWAP:
	        url = "/bridge/html/ess/swapshift/rest/{apiversion}/tokens/{token}/swapshift";
	        return url.replaceFirst("\\{token\\}", modelTokenStore.getModelToken());			

        default:
	        return null;
      }
        
    }

    
    @Override
    public DateSpan getFirstItem(DateSpanSet dateSpanSet, String startDate) {
        // startDate is ignored. Returns the first span, or null when the set is null or empty.
        if (dateSpanSet != null && dateSpanSet.dateSpans.size() > 0) {
            return dateSpanSet.dateSpans.get(0);
        }
        return null;
    }

    @Override
    public boolean isActionAllowed(NotificationType type) {
        return true;
    }

	/**
	 * Launches the extension module configured under the given preferences key.
	 */
	protected void launchExtension(String title) {
		// Extension preferences are reloaded on every call. Nothing is launched when the key has
		// no url.
		String prefsPackageName = title;
		ExtensionPreferencesStore prefs = new ExtensionPreferencesStore();
		prefs.load();
		String url = prefs.getPreference(prefsPackageName, "url");
		if (url != null) {
			Intent intent = new Intent(activity, ExtensionModuleActivity.class);
			intent.putExtra("ExtensionModuleActivity.title",
					prefs.getPreference(prefsPackageName, "extension-title"));
			intent.putExtra("ExtensionModuleActivity.url", url);
			intent.putExtra("ExtensionModuleActivity.is.nav.url",
					Boolean.parseBoolean((prefs.getPreference(prefsPackageName, "extension-is-navigatorURL"))));
			intent.putExtra("extension-supports-app-context",
					Boolean.parseBoolean((prefs.getPreference(prefsPackageName, "extension-supports-app-context"))));
			intent.putExtra("extension-angular-app-id",
					prefs.getPreference(prefsPackageName, "extension-angular-app-id"));
			intent.putExtra("extension-cordova-plugin-list",
					prefs.getPreference(prefsPackageName, "extension-cordova-plugin-list"));
			intent.putExtra("IsMgrRole",
					Boolean.parseBoolean(prefs.getPreference(prefsPackageName, "extension-is-manager")));
			String extra = prefs.getPreference(prefsPackageName, "extension-extra-url-info");
			// A missing extra-info preference is sent as an empty string, so this extra is always
			// present.
			if (extra != null) {
				intent.putExtra("extension-extra-url-info", prefs.getPreference(prefsPackageName,
						"extension-extra-url-info"));
			} else {
				intent.putExtra("extension-extra-url-info", "");
			}
			activity.startActivity(intent);
			// The slide transition is applied after the activity is started.
			ViewUtils.slideForward(activity);
		}
	}
    
}
