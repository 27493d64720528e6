/*
 * Static helpers that start mobile view requests on the server and handle the results that come
 * back. doAction posts to the execute endpoint with the target URL, method, start flag and any
 * input properties as query parameters, registers an OK handler for mobile-view content tied to
 * MOBILE_VIEW_REQUEST_CODE plus a failure handler, and passes an optional title and predetermined
 * result in a Bundle. handleMobileViewResult consumes that request code: a non-zero choice on a
 * confirm view calls doConfirmAction, which issues another doAction, while a zero choice posts
 * exitCurrent. Two further helpers set and read an Intent extra that tells a calling mobile view
 * to close.
 */
package com.pelviza.mobile.android.mobileview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewConfirm;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetailItem;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponseHandlerFactory;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.activity.DefaultFailureHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * @exclude
 */
public abstract class MobileViewUtils {

    /**
     * Given to the OK handler in doAction and matched in handleMobileViewResult.
     */
    public static final int MOBILE_VIEW_REQUEST_CODE = 1027;

    public static final String MOBILE_VIEW_NULL = "(null)";

    /**
     * Boolean extra written by tellCallingMobileViewToCloseWhenDone and read by
     * mobileViewWasToldToClose.
     */
    public static final String MOBILE_VIEW_EXTRA_CLOSE = "_MV_CLOSE_EXTRA_";

    public static final String MOBILE_VIEW_EXTRA_PREDETERMINED_RESULT = "_MV_PDR_";

    /**
     * Private key; the title is read back only through getDefaultMVTitle.
     */
    private static final String MOBILE_VIEW_EXTRA_DEFAULT_TITLE = "_MV_TITLE_";

    public static RestRequest2 doAction(KMActivity currentActivity, String method, String href, Map<String, Object> inputProperties, boolean startMV,
            String launchDisplayTitle, String predeterminedResult) {
        // The list holds the OK handler for mobile-view content and a failure handler built with
        // fatalError set to true.
        List<RESTResponseHandler> successCodes = Arrays.asList(
                RESTResponseHandlerFactory.instance(Status.SUCCESS_OK, R.string.content_type_mobileview, R.string.action_view_mobileview, MOBILE_VIEW_REQUEST_CODE),
                new MobileViewFailureHandler(currentActivity, true));

        Map<String, Object> queryParams = new HashMap<String, Object>();
        queryParams.put("mobileViewURL", href);
        queryParams.put("mobileViewMethod", method);
        queryParams.put("mobileViewStart", startMV);
        if (inputProperties != null) {
            // The input properties are merged after the three fixed keys, so a property with the
            // same name, e.g. "mobileViewStart", replaces the fixed value.
            queryParams.putAll(inputProperties);
        }

        // The Bundle stays null unless there is a non-empty title or a predetermined result.
        Bundle bundle = null;
        if (launchDisplayTitle != null && launchDisplayTitle.length() > 0) {
            bundle = new Bundle();
            bundle.putString(MOBILE_VIEW_EXTRA_DEFAULT_TITLE, launchDisplayTitle);
        }

        // Unlike the title, an empty predetermined result is still stored; only null is skipped.
        if (predeterminedResult != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString(MOBILE_VIEW_EXTRA_PREDETERMINED_RESULT, predeterminedResult);
        }

        // The request is always a POST; the method argument travels only as the mobileViewMethod
        // query parameter.
        return RestRequestFactory2.executeXml(currentActivity, Method.POST, "/bridge/mobile/mobileview/rest/{apiversion}/mobileview/execute?{_queryParams_}", null, null,
                queryParams, successCodes, bundle);
    }

    public static RestRequest2 doAction(KMActivity currentActivity, String method, String href, Map<String, Object> inputProperties, boolean aStart,
            String launchDisplayTitle) {
        // Same as the full overload with no predetermined result.
        return doAction(currentActivity, method, href, inputProperties, aStart, launchDisplayTitle, null);
    }

    public static String getDefaultMVTitle(Intent intent) {
        // Gives null when the intent carries no title extra.
        return intent.getStringExtra(MOBILE_VIEW_EXTRA_DEFAULT_TITLE);
    }

    public static void tellCallingMobileViewToCloseWhenDone(Activity activity) {
        Intent i = new Intent();
        i.putExtra(MOBILE_VIEW_EXTRA_CLOSE, true);
        // The result only reaches the caller once this activity finishes.
        activity.setResult(Activity.RESULT_OK, i);
    }

    public static boolean mobileViewWasToldToClose(Intent dataIntent) {
        // False for a null intent or a missing extra.
        return (dataIntent != null && dataIntent.getBooleanExtra(MOBILE_VIEW_EXTRA_CLOSE, false));
    }

    public static boolean handleMobileViewResult(KMActivity activity, int requestCode, int resultCode, Intent data) {
        boolean processed;
        switch (requestCode) {
            case MOBILE_VIEW_REQUEST_CODE:
                // A cancelled result or a null intent does nothing, yet is still reported as
                // processed.
                if (resultCode == Activity.RESULT_OK && data != null) {

                    Bundle extras = data.getExtras();
                    MobileViewDetailItem detail = extras.getParcelable(MobileViewDetailActivity.RESPONSE_BEAN_NAME);
                    // A missing choice reads as 0 and leads to the exitCurrent request.
                    int choice = extras.getInt("choice");
                    if (choice != 0) {
                        if (detail.mobileView instanceof MobileViewConfirm) {
                            MobileViewConfirm confirm = (MobileViewConfirm) detail.mobileView;
                            Map<String, Object> properties = new HashMap<String, Object>();
                            // Choice 1 sends the confirm name and value; any other non-zero value,
                            // e.g. 2, sends the cancel name and value.
                            properties.put(choice == 1 ? confirm.getConfirmName() : confirm.getCancelName(),
                                    choice == 1 ? confirm.getConfirmValue() : confirm.getCancelValue());
                            doConfirmAction(activity, confirm, properties);
                            // Clearing is harmless because doAction has already copied the
                            // properties into its own query map.
                            properties.clear();
                        }
                    } else {
                        // Posts exitCurrent with no parameters, handlers or Bundle.
                        RestRequestFactory2.executeXml(activity, Method.POST, "/bridge/mobile/mobileview/rest/{apiversion}/mobileview/exitCurrent", null,
                                null, null, null, null);
                    }

                }
                // Any result with this request code counts as handled, whatever its content.
                processed = true;
                break;
            default:
                processed = false;
                break;
        }
        return processed;
    }

    /**
     * Invokes the action associated with a confirm button.
     * 
     * @param activity
     *            the current activity
     * @param confirm
     *            the confirm contains data about the action and the form that may need to be submitted
     * @param confirmFormProperties
     *            the form properties for the action
     */
    public static void doConfirmAction(KMActivity activity, MobileViewConfirm confirm, Map<String, Object> confirmFormProperties) {
        // The current intent's title is reused so the next view launch keeps the same default
        // title; startMV is passed as false.
        String title = getDefaultMVTitle(activity.getIntent());
        RestRequest2 fetcher = doAction(activity, "get", confirm.getAction(), confirmFormProperties, false, title);
        if (fetcher != null) {
            // A started request is registered for auto-cancellation and the activity is marked
            // busy.
            activity.registerForAutoCancellation(fetcher);
            activity.setBusyState(true);
        }
    }

    static class MobileViewFailureHandler extends DefaultFailureHandler {

        public MobileViewFailureHandler(KMActivity activity, boolean fatalError) {
            super(activity, fatalError);
        }

        @Override
        protected BusinessException getBusinessException(RESTResponse response, KMActivity activity) {
            // Parses the response body into a BusinessException with the "MobileViewResponse" tag;
            // a null response gives null.
            return (response == null) ? null : BusinessException.create(activity, response.getRepresentation(), "MobileViewResponse");
        }
    }

}
