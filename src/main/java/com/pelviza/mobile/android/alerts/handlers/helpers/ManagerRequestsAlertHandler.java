/*
 * Adapts the default request handling to the manager-requests REST service. The container, list,
 * detail and action paths all use the manager-requests base with the model token inserted, leaving
 * {apiversion} in place. The request list is read from a JSON array of schedule states rather than
 * a JSON object, and bodies are built with the manager-request JSON builders. The navigator opens
 * the manage-requests extension. Token need, HTTP method, error handling and first-item selection
 * come unchanged from the parent.
 */
package com.pelviza.mobile.android.alerts.handlers.helpers;

import android.content.Context;

import com.pelviza.mobile.android.bean.DateSpan;
import com.pelviza.mobile.android.bean.DateSpanSet;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.EssRequestJson;
import com.pelviza.mobile.android.bean.MediaContent;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.ModelTokenStore;
import com.pelviza.mobile.android.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import app.json.parse.DateRangeParser;
import app.json.parse.ScheduleStateParser;
import app.notification.NotificationType;

public class ManagerRequestsAlertHandler extends DefaultAlertHandler {
    
    /**
     * Own copy of the activity, needed because the parent's field is private. Both fields hold the
     * same object.
     */
    private KMActivity activity;
    
    public ManagerRequestsAlertHandler(KMActivity activity) {
        super(activity);
        this.activity = activity;
    }
    
    @Override
    public String getRequestContainerUrl() {
        // The token is appended directly rather than through a {token} placeholder.
        return "/bridge/mobile/mr/rest/{apiversion}/request_container/tokens/" + new ModelTokenStore(activity).getModelToken();
    }

    @Override
    public String getRequestUrl(DateSpan selectedPeriod) {
        // {_queryParams_} is replaced with the date and status filter, giving
        // ...&type=ALL&startDate=<iso start>&endDate=<iso end>&status=2,3,4,5,6,8,9,10,11,12.
        // selectedPeriod must be non-null because its dates are read directly.
        String path = "/bridge/mobile/mr/rest/{apiversion}/tokens/{token}/requests?isRequestDate=false&type=ALL{_queryParams_}";
        
        StringBuffer query = new StringBuffer();
        query.append("&").append("startDate").append("=")
                .append(DateTimeFormatHelper.formatDateIso(selectedPeriod.startDate)).append("&")
                .append("endDate").append("=")
                .append(DateTimeFormatHelper.formatDateIso(selectedPeriod.endDate)).append("&")
                .append("status=2,3,4,5,6,8,9,10,11,12");
        path = path.replaceFirst("\\{token\\}", new ModelTokenStore(activity).getModelToken());
        return path.replaceAll("\\{_queryParams_\\}", query.toString());
    }
    
    @Override
    public String getDetailUrl(String requestId) {
        // requestId is ignored. This is the same path as getActionUrl.
        String path = "/bridge/mobile/mr/rest/{apiversion}/tokens/{token}/requests";
        return path.replaceFirst("\\{token\\}", new ModelTokenStore(activity).getModelToken());
    }
    
    /**
     * The detail body uses the manager-request action JSON, while buildRequestBody uses the ESS
     * request action JSON. Both are sent as application/json.
     */
    @Override
    public MediaContent buildDetailBody(boolean accept, TimeOffRequest2 selectedRequest) {
        return wrapJson(EssRequestJson.buildMrActionJson(accept, selectedRequest));
    }
    
    @Override
    public MediaContent buildRequestBody(boolean accept, TimeOffRequest2 selectedRequest) {
        return wrapJson(EssRequestJson.buildEssRequestActionJson(accept, selectedRequest));
    }
    
    @Override
    public DateSpanSet parseResponse(RESTResponse response, Context ctx) {
        // Works the same as the parent: it parses the HTML-decoded text, falling back to the raw
        // text when decoding yields null. A JSON error is logged and null is returned.
        try {
            CharSequence cs = HtmlUtils.fromHtmlCompat(response.readText());
            JSONObject json = new JSONObject((cs != null) ? cs.toString() : response.readText());
            return new DateRangeParser().parseDateRange(json);
        } catch (JSONException e) {
            AppLog.errorWithCause("UKGMobile", "Parsing JSON error.", e);
        }
        return null;
    }
    
    /**
     * Alternate Parser for MR response
     */    
    @Override
    public List<TimeOffRequest2> parseRequestList(RESTResponse response, Context ctx) {
        List<TimeOffRequest2> requests = new ArrayList<TimeOffRequest2>();
        
        try {
            CharSequence cs = HtmlUtils.fromHtmlCompat(response.readText());
            // The response is a top-level JSON array. On a JSON error the error is logged and the
            // list built so far is returned, which is empty when the text is not a valid array.
            JSONArray jsonArray = new JSONArray((cs != null) ?  cs.toString() : response.readText());
            List<ScheduleStateParser> exs = new ScheduleStateParser().parseStates(jsonArray);
            for (int i=0; i < exs.size(); i++) {
                requests.add(EssRequestJson.fromEssJson(exs.get(i)));
            }
        } catch (JSONException e) {
            AppLog.errorWithCause("UKGMobile", "Parsing JSON error." + e,e);
        }
        return requests;
    }
    
    /**
     * Every notification type maps to the same path. The parent instead returns null for types
     * other than shift-to-cover and swap.
     */
    @Override
    public String getActionUrl(NotificationType type) { 
        String path = "/bridge/mobile/mr/rest/{apiversion}/tokens/{token}/requests";
        return path.replaceFirst("\\{token\\}", new ModelTokenStore(activity).getModelToken());
    }

    @Override
    public void openNavigatorItem(String requestId, DateSpanSet dateSet, int periodIndex, RestResultHandler callback) {
        // All arguments are ignored. Nothing opens when the extension has no url configured.
        launchExtension("navigator.extension.managerequests");
        
    }

    private MediaContent wrapJson(String json) {
        return new MediaContent(json, MediaType.APPLICATION_JSON);
    }
    
  
}
