package com.pelviza.mobile.android.mobileview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetailItem;
import com.pelviza.mobile.android.bean.mobileview.MobileViewForm;
import com.pelviza.mobile.android.bean.mobileview.MobileViewItem;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestResultHandlerFactory;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * Static elements for dealing with starting mobile views and handling their results from the caller.
 */
public abstract class MobileViewLauncher
{
    // Intent messaging to/from Mobileview
    /**
     * Request code for an intent from MobileviewLauncher to MobileviewActiviy
     */
    public static final int REQUEST_CODE_MOBILE_VIEW = 1027;

    /**
     * An Intent-based directive that any hosting code should consider this a
     * request to close the MobileView.
     */
    public static final String CLOSE_EXTRA = "_MV_CLOSE_EXTRA_";

    /**
     * the title extra
     */
    private final static String TITLE_EXTRA = "_MV_TITLE_";

    /**
     * the PDR extra
     */
    public static final String PDR_EXTRA = "_MV_PDR_";

    /**
     * A way for our components and by extension UI tests to know whether a value is
     * null.
     */
    public static final String NULL_TEXT = "(null)";    

    /**
     * Same as startWithTitle with no PDR.
     */
    public static RestRequest2 start(final KMActivity caller,
            String mobileViewMethod, String mobileViewURL,
            Map<String, Object> mobileViewParams, boolean allowCachedResults,
            final String title) {
        return startWithTitle(caller, mobileViewMethod, mobileViewURL, mobileViewParams, 
                allowCachedResults, title, null);
    }

    /**
     * Invokes an MobileView from its URL and sends it certain parameters,
     * if required.
     * 
     * @param mobileViewMethod HTTP method
     * @param mobileViewURL the URL of the mobile view to invoke
     * @param mobileViewParams _optional_ parameters parameters to send in
     * @param allowCachedResults whether or not cached results should be applied.
     */
    public static RestRequest2 startWithTitle(final KMActivity caller,
         String mobileViewMethod, String mobileViewURL,
         Map<String, Object> mobileViewParams, boolean allowCachedResults,
         final String title, String pdr){

        // The handlers are passed as a list: the factory handler for a 200 mobile view response,
        // and MobileViewCallback, which parses the error bean.
        List<RestResultHandler> handlerList = Arrays.asList(
                RestResultHandlerFactory.createHandler(
                        Status.SUCCESS_OK, 
                        R.string.content_type_mobileview, 
                        R.string.action_view_mobileview, 
                        REQUEST_CODE_MOBILE_VIEW),
                new MobileViewCallback(caller, true));
                
        // Fixed keys go in first, so caller parameters with the same names, such as
        // "mobileViewStart", replace them.
        Map<String, Object> params = new HashMap< String, Object >();
        params.put("mobileViewURL", mobileViewURL);
        params.put("mobileViewMethod", mobileViewMethod);
        params.put("mobileViewStart", allowCachedResults);
        if(mobileViewParams != null){
            params.putAll(mobileViewParams);
        }
        
        // Stays null when there is neither a title nor a PDR. An empty title is dropped, but an
        // empty PDR is still stored.
        Bundle annotations = null;
        if(title != null && title.length() > 0){
            annotations = new Bundle();
            annotations.putString(TITLE_EXTRA, title);
        }
        if (pdr != null) {
            if (annotations == null) {
                annotations = new Bundle();
            }
            annotations.putString(PDR_EXTRA, pdr);
        }

        // This always sends a POST; mobileViewMethod travels only as a parameter.
        return RestRequestFactory2.executeXml(
            caller,
            Method.POST,
            "/bridge/mobile/mobileview/rest/{apiversion}/mobileview/execute?{_queryParams_}" , null, null, 
            params, 
            handlerList,
            annotations);
    }
    

    /**
     * MobileView-oriented overload of start(...) that sets
     * the interface to busy and convert the response.
     * 
     * @param caller the UI context spawning this request.
     * @param form the mobile view description
     * @param mobileViewParams any additional parameters needed
     *   to launch it.
     */
    public static void reload(final KMActivity caller, final MobileViewForm form,
            Map<String, Object> mobileViewParams) {
        
        // Reuses the current intent's title, so the reloaded view keeps it.
        String title = getTitle(caller.getIntent());
        
        RestRequest2 rr = start(caller, 
                "get", form.getKind(), 
                mobileViewParams, false, title);
        // The request may be null; only a real request is registered for cancellation and shows
        // the busy state.
        if (rr != null) {
            // only sign up for cancellation if we got a request back.
            caller.registerForAutoCancellation(rr);
            // put in a busy dialog
            caller.setBusyState(true);
        }
    }
    
    public static String getTitle(Intent i){
        return i.getStringExtra(TITLE_EXTRA);
    }

    /**
     * Handles an activity result relating to launching a MobileView. 
     * @param caller the activity receiving the result
     * @param requestCode the request code of the result
     * @param resultCode the result code of the result
     * @param data the result data
     * @return true if the result was handled. false if it is NOT handled
     */
    public static boolean handleResult(final KMActivity caller, int requestCode, int resultCode, Intent data)
    {
        // Code 1027 counts as handled even when the result is cancelled or has no data; any other
        // code returns false.
        boolean result = true;
        switch(requestCode) 
        {
            case REQUEST_CODE_MOBILE_VIEW :
                if((resultCode == Activity.RESULT_OK) && (data != null)) 
                {
                    // get the MobileViewDetailItem object
                    Bundle b = data.getExtras();
                    MobileViewDetailItem item = b.getParcelable(MobileViewDetailActivity.RESPONSE_EXTRA);
                    
                    // see if they hit the close button
                    int choice = b.getInt("choice");
                    if (choice == 0) {
                        // this closes the detail view!
                        // Posted with no handlers and no parameters.
                        RestRequestFactory2.executeXmlFlagged(caller, 
                                Method.POST, 
                                "/bridge/mobile/mobileview/rest/{apiversion}/mobileview/exitCurrent",
                                null, 
                                null, 
                                null, 
                                null, 
                                null, 
                                true);
                    } else {
                        // reload the mobile view form with the parameter for the chosen option
                        MobileViewItem view = item.view;
                        // Choice 1 sends the detail key with the group value; any other nonzero
                        // choice sends the comment key with the owner value.
                        if (view instanceof MobileViewForm) {
                            MobileViewForm form = (MobileViewForm) view;
                            Map<String, Object> variables = new HashMap<String, Object>();
                            variables.put((choice == 1) ? form.getDetail() : form.getComment(), 
                                    (choice == 1) ? form.getGroup() : form.getOwner());
                            reload(caller, form, variables);
                            // Clearing is harmless because startWithTitle copied the entries with
                            // putAll.
                            variables.clear();
                        }
                    }
                } 
                // the result was handled
                break;
            default:
                result = false;
        }
        return result;
    }
    
    /**
     * Determines whether the user has requested that a mobile view UI or similar
     * close.
     * 
     * @param data the data instance generated via onActivityResult
     * @return true if a close was requested
     */
    public static boolean isCloseRequested(Intent data) {
        // Null data means no close request.
        return data != null && data.getBooleanExtra(CLOSE_EXTRA, false);
    }

    /**
     * Allows some auxiliary piece of UI to request
     * the closing of the launching activity.
     * 
     * @param launchingActivity the activity that launched the UI requesting
     *    the close.
     */
    public static void requestClose(Activity launchingActivity) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(CLOSE_EXTRA, true);
        // Returns RESULT_OK with the close flag, which isCloseRequested reads in the launching
        // activity.
        launchingActivity.setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * MobileView-oriented callback that strips out the appropriate parts of a
     * response that represents the error bean.
     */
    static class MobileViewCallback extends ActivityRestCallback
    {
        public MobileViewCallback(KMActivity activity, boolean initialErrorCallback){
            super(activity, initialErrorCallback);
        }
        
        /*
         * {@inheritDoc}
         */
        @Override
        protected BusinessException parseErrorBean(RESTResponse response, KMActivity activity) {
            // A null response yields no error bean. Otherwise the bean is read under the
            // "MobileViewResponse" root tag.
            return response == null ? null
                : BusinessException.parseWithRootTag(activity,
                                                     response.getRepresentation(),
                                                     "MobileViewResponse");
        }
    }

}
