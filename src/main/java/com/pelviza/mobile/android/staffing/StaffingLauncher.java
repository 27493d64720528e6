/*
 * Drives staffing launch as a step machine over LauncherStep. Each step sends a token or REST
 * request with this object as handler. Replies come back through onSuccessInBackground to
 * dispatchResponse, which stores parsed data in staffingData. advanceStep then picks the next
 * needed step through stepAt, and runStep runs it, until GOTO_STAFFING_SCREEN sends an intent
 * carrying staffingData and widgetPref. onErrorInBackground sets halted, which stops all later
 * steps. onError opens or refreshes the staffing screen with empty data and the server's reason. A
 * missing location type sends the user to the configuration screen and ends the chain.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Context;
import android.content.Intent;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.RestResponseListener;
import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.StaffingContextLocationTypeActivity;
import com.pelviza.mobile.android.bean.LocationStaffings;
import com.pelviza.mobile.android.bean.StaffingContext;
import com.pelviza.mobile.android.bean.StaffingSpan;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.bean.xml.Location2;
import com.pelviza.mobile.android.bean.xml.LocationSelection;
import com.pelviza.mobile.android.bean.xml.WidgetPreference;
import com.pelviza.mobile.android.common.token.TokenRequest;
import com.pelviza.mobile.android.http.rest.CookieDomains;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.IOException;

import org.restlet.data.Method;

/**
 * Runs the sequence of REST calls needed before the staffing screen can be
 * shown, then launches it.
 */
public class StaffingLauncher implements ResponseHandler {
    /**
     * Passed to StaffingHelper.applySelection only when forceInit is set. isLocationReady clears
     * it.
     */
    private StaffingSelection listener;
    private static final String ACTION_DEFAULT = "com.pelviza.android.ACTION_DEFAULT";
    /**
     * These codes are the reqId values that dispatchResponse switches on to decide how to parse
     * each reply.
     */
    private final int REQUEST_LOCATION_TYPE = 2, REQUEST_STAFFING_CONTEXT = 3, REQUEST_STAFFING_LIST = 4, REQUEST_UPDATE_CONTEXT = 5;
    /**
     * Collects the context and the staffing span across steps. It is sent as the
     * STAFFING_INFO_EXTRA of the launch intent.
     */
    private StaffingSpan staffingData;
    protected KMActivity activity = null;
    protected String token;
    protected int requestCode;
    /**
     * halted is set only by onErrorInBackground and is never cleared. forceInit makes the context
     * step run even when a context exists, and it adds forceInit=true to that request.
     */
    private boolean finishAfterLaunch = false, forceInit = false, halted = false;

    /**
     * Declaration order is run order, because advanceStep walks the ordinals upward from the
     * current step.
     */
    public enum LauncherStep {
        GET_TOKEN, GET_STAFFING_CONTEXT, GET_LOCATION_TYPE,
        UPDATE_STAFFING_CONTEXT, GET_STAFFING_LIST, GOTO_STAFFING_SCREEN
    }

    /** state variable to track the current state in the Staffing launch process */
    protected LauncherStep step;

    public StaffingLauncher(KMActivity activity, int requestCode) {
        this(activity, requestCode, null);
    }

    public StaffingLauncher(KMActivity activity, int requestCode,
            StaffingSelection listener) {
        this.activity = activity;
        this.requestCode = requestCode;
        staffingData = new StaffingSpan();
        this.listener = listener;
    }

    /**
     * Stays null until hasLocationType parses a location-type reply. It is then attached to the
     * launch, configuration and error intents.
     */
    private WidgetPreference widgetPref;

    /**
     * A null response, or one without a parsable BusinessException, gives a null error.
     * staffingData is replaced with an empty span either way. A StaffingActivity already on top is
     * refreshed in place; otherwise a new one is launched with the error. The busy state is
     * cleared at the end in both cases.
     */
    private void handleResponseError(RESTResponse response) {
        BusinessException be = (response == null) ? null
                : BusinessException
                        .parseFromRepresentation(activity, response
                                ._getRepresentation());
        String error = (be == null) ? null : be.reason;

        // ensure that the intent contains data
        staffingData = new StaffingSpan();
        staffingData.span = new LocationStaffings();

        Object top = KMActivity.getTopActivity();
        if (top instanceof StaffingActivity) {
            StaffingActivity staffingScreen = (StaffingActivity) top;
            staffingScreen.getIntent().putExtra(StaffingActivity.STAFFING_INFO_EXTRA, staffingData);
            staffingScreen.handleIntent();
            staffingScreen.handleServerError(error);
        } else
            launchStaffing(error);

        activity.setBusyState(false);
    }

    /**
     * Fills the context's date and workload span from the stored day and zone. When the
     * admin-applied flag is set, the location comes from the last widget location and is
     * persisted. Otherwise the stored location name and ids are used.
     */
    private void applyAdminLocation(StaffingContext context) {
        StaffingPreferences prefs = new StaffingPreferences(activity);
        context.dateTime = StaffingHelper.getDateForDayContext(prefs.getDay());
        StaffingHelper.selectWorkloadSpan(prefs.getZone(), context);
        String locationName = prefs.getLocation();
        String locationIds = prefs.getLocationIds();

        if (AppPreferences.isUseAdminAppliedSettings(activity)) {
            String locIdToApply = AppPreferences.getLastWidgetLocation(activity);
            String lastNodeID = StaffingHelper.extractLocationId(locIdToApply);
            String path = AppPreferences.getWidgetLocationParam(activity);
            AppLog
                    .debug(
                            "StaffApp",
                            "StaffingModule::will apply admin-configured location.");
            AppLog.debug("StaffApp", "StaffingModule::location:["
                    + "locIdToApply=" + locIdToApply + "lastNodeID="
                    + lastNodeID + ",path=" + path + "]");
            LocationSelection selectedLocations = new LocationSelection();
            context.selectedLocations = selectedLocations;
            selectedLocations.selectedLocation = null;
            selectedLocations.isAllHomeLocations = false;
            // The all-home ID sets only isAllHomeLocations. An empty ID leaves both
            // isAllHomeLocations false and selectedLocation null.
            if (lastNodeID.equals(StaffingHelper.ALL_HOME_LOCATIONS_ID))
                context.selectedLocations.isAllHomeLocations = true;
            else if (!lastNodeID.equals("")) {
                context.selectedLocations.selectedLocation = new Location2();
                Location2 theLoc = context.selectedLocations.selectedLocation;
                theLoc.locationID = lastNodeID;
                theLoc.path = path;
            }
            prefs.setLocation(path);
            prefs.setLocationIds(lastNodeID);
            prefs.save();
            // Clearing the flag makes the admin location apply once only. Later launches take the
            // location from the preferences just saved.
            AppPreferences.setUseAdminAppliedSettings(activity, false); // re-set the flag
        } else {
            StaffingHelper.setSelectedLocations(locationName, locationIds,
                    context);
        }

    }

    /**
     * Returns true when the preferences already hold the default context. Otherwise it resets them
     * to the default, saves them and returns false. It also drops the listener.
     */
    private boolean isLocationReady() {
        listener = null;
        StaffingPreferences prefs = new StaffingPreferences(activity);
        boolean isDefault = StaffingHelper.isDefaultContext(prefs);

        if (!isDefault) {
            StaffingHelper.resetToDefaultContext(prefs, activity);
            prefs.save();
        }
        return isDefault;
    }

    /**
     * An implicit intent limited to this app's package. Its data URI is the staffing list URL
     * built with the current token from AppPreferences.
     */
    private Intent buildLaunchIntent() {
        Intent i = new Intent(ACTION_DEFAULT);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        String contentType = activity.getResources().getString(
                R.string.content_type_staffing);
        String url = buildListUrl(AppPreferences.getCurrentToken(activity));
        i.setDataAndType(CookieDomains.buildUri(activity, url), contentType);
        i.putExtra(StaffingActivity.STAFFING_INFO_EXTRA, staffingData);
        i.putExtra("WidgetPref", widgetPref);
        i.setPackage(activity.getPackageName());

        return i;
    }

    /**
     * Starts one ordinal past the current step, or at 0 when step is null, and takes the first
     * ordinal for which stepAt returns a step. Example: from GET_TOKEN (0), with a context present
     * and forceInit false, stepAt(1) returns null, so the next step is GET_LOCATION_TYPE (2).
     */
    private void advanceStep() {
        String oldState = (step == null) ? "" : step.name();
        int ordinal = (step == null) ? -1 : step.ordinal();
        int max = LauncherStep.values().length - 1;

        // Clearing step first lets the loop stop at the first non-null result. If every later
        // ordinal is skipped, step ends as null.
        step = null;

        while ((step == null) && (++ordinal <= max))
            step = stepAt(ordinal);
        String newState = (step == null) ? "" : step.name();
        log("   StaffingLauncher: next step: [" + oldState + " --> " + newState
                + "]");
    }

    private String buildListUrl(String token) {
        String url = "/bridge/staffing/mobile/rest/{apiversion}/staffing/LocationStaffingList/{token}"
                .replaceFirst("\\{token\\}", token);
        return url;
    }

    /**
     * Sends an empty selected value, asks the next screen to save on exit, and passes widgetPref.
     * It is started on the UI thread because it is reached from the background success callback.
     */
    private void launchConfigActivity() {
        AppLog
                .info("StaffApp",
                        "StaffingLauncher: Launching StaffingConfigLocationType Activity.");
        final Intent intent = new Intent(activity,
                StaffingContextLocationTypeActivity.class);
        intent.putExtra(
                "StaffingContextListActivity.SelectedValue",
                "");
        intent.putExtra("SaveOnExit", true);
        intent.putExtra("WidgetPref", widgetPref);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                launchActivity(intent);
            }
        });
    }

    private void log(String msg) {
        AppLog.info("StaffApp", "StaffingLauncher::" + msg);
    }

    private StaffingContext parseStaffingContext(RESTResponse response) {
        return StaffingContext.fromRepresentation(activity, response
                ._getRepresentation());
    }

    private LocationStaffings parseStaffingList(RESTResponse response) {
        return LocationStaffings.parseStaffingList(activity, response
                ._getRepresentation());
    }

    /**
     * Restarts from the first needed step, so steps whose data is already held (token, context)
     * are skipped.
     */
    private void retryRequest() {
        AppLog.info("StaffApp", "StaffingLauncher: Retrying request.");
        step = null;
        advanceStep();
        runStep();
    }

    private void requestStaffingList() {
        AppLog.info("StaffApp",
                "Sending reqeuest for staffing list.");
        String url = buildListUrl(AppPreferences.getCurrentToken(activity));
        RestRequest3 request = new RestRequest3(url, REQUEST_STAFFING_LIST,
                activity, this);
        request.execute();
    }

    private void requestStaffingContext() {
        AppLog.info("StaffApp",
                "Sending reqeuest for staffing context.");
        String url = "/bridge/staffing/mobile/rest/{apiversion}/staffing/StaffingContext/{token}"
                .replaceFirst("\\{token\\}", AppPreferences
                        .getCurrentToken(activity));

        if (forceInit)
            url += "?forceInit=true";

        RestRequest3 request = new RestRequest3(url, REQUEST_STAFFING_CONTEXT,
                activity, this);
        request.execute();
    }

    /**
     * POSTs the serialized context. If serializing fails, the error is logged, the body stays
     * empty and the request is still sent.
     */
    private void sendStaffingContext(StaffingContext context) {
        AppLog.info("StaffApp",
                "Sending reqeuest for staffing context.");
        String url = "/bridge/staffing/mobile/rest/{apiversion}/staffing/StaffingContext/{token}"
                .replaceFirst("\\{token\\}", AppPreferences
                        .getCurrentToken(activity));
        String body = "";

        try {
            body = StaffingContext.toRepresentation(context).getText();
        } catch (IOException ioe) {
            AppLog.errorWithCause("StaffApp",
                    "Unable to marshal staffing context.", ioe);
        }

        RestRequest3 request = new RestRequest3(Method.POST, url, null, body,
                this, REQUEST_UPDATE_CONTEXT, activity);
        request.execute();
    }

    /**
     * Called when REST services encounter errors.
     * 
     * @param reqId
     *            request identifier
     * @param response
     *            response content
     */
    @Override
    public void onError(int reqId, RESTResponse response, int status,
            Context context) {
        // The widget preference is copied onto the calling activity's intent so it outlives the
        // failed sequence.
        handleResponseError(response);
        if (widgetPref != null) {
            Intent i = activity.getIntent();
            i.putExtra("WidgetPref", widgetPref);
            activity.setIntent(i);
        }
    }

    /**
     * Basic dispatch method routes the response based on the request
     * identifier.
     * 
     * @param reqId
     *            identifier for the specific request that was sent
     * @param response
     *            response from the server
     */
    @Override
    public void onSuccessInBackground(int reqId, RESTResponse response, int status,
            Context context) {
        // All reply handling runs here, in the background callback. The next request is therefore
        // issued from that callback, and onSuccess does nothing.
        dispatchResponse(reqId, response, status, context);
    }

    @Override
    public void onSuccess(int reqId, RESTResponse response, int status,
            Context context) {
    }

    /**
     * Begin the staffing launch sequence from the first step that is needed.
     * 
     * @return always null
     */

    public RestRequest2 start() {
        // Clearing step makes advanceStep start its search at ordinal 0.
        step = null;
        advanceStep();
        runStep();
        return null;
    }

    protected boolean hasLocationType(RESTResponse response) {
        // Side effect: stores the parsed preference in widgetPref for later intents. The type
        // counts as set when the first selected value is not null.
        widgetPref = WidgetPreference.parseWidgetPreference(activity, response
                ._getRepresentation());

        String[] locTypeArr = StaffingHelper.getSelectedItemValues(widgetPref);
        boolean hasLocType = locTypeArr[0] != null;

        if (hasLocType)
            AppLog.info("StaffApp",
                    "StaffingLauncher: locationType parameter has been set.");
        else
            AppLog.info("StaffApp",
                    "StaffingLauncher: locationType parameter not set.");
        return hasLocType;
    }

    protected void runStep() {
        // Once halted, no step runs again. This includes steps started from a late reply or from a
        // new start call.
        if (halted)
            return;

        String name = (step == null) ? "" : step.name();
        log("StaffingLauncher: running step: " + name);

        switch (step) {
            case GET_TOKEN:
                requestToken();
                break;
            case GET_LOCATION_TYPE:
                requestLocationType();
                break;
            case GET_STAFFING_CONTEXT:
                requestStaffingContext();
                break;
            case UPDATE_STAFFING_CONTEXT:
                // Stored preferences are merged into the context held from GET_STAFFING_CONTEXT or
                // setStaffingContext, and then the context is posted back.
                applyAdminLocation(staffingData.context);
                sendStaffingContext(staffingData.context);
                break;
            case GET_STAFFING_LIST:
                requestStaffingList();
                break;
            case GOTO_STAFFING_SCREEN:
                // This is the final step. Nothing advances after it.
                launchStaffing(null);
                break;
        }
    }

    protected void requestLocationType() {
        AppLog.info("StaffApp",
                "StaffingLauncher: launching request to read location type.");
        StaffingPreferences prefs = new StaffingPreferences(activity);
        String url = "/bridge/preferences/rest/{apiversion}/preferences/widget/{widgetID}/{name}";
        // The widget ID comes from the stored preferences and the preference name is fixed to
        // locationType.
        url = url.replaceAll("\\{widgetID\\}", prefs.getWidgetId());
        url = url.replaceAll("\\{name\\}", "locationType");

        RestRequest3 request = new RestRequest3(Method.GET, url, null, null,
                this, REQUEST_LOCATION_TYPE, activity);
        request.execute();
    }

    /** Make the request for the security token. */
    protected void requestToken() {
        AppLog.info("StaffApp",
                "StaffingLauncher: launching request for token.");

        // showMessage delivers the token: it is kept in the field and in AppPreferences, and the
        // sequence continues. Errors go to onError. The other two callbacks are no-ops.
        RestResponseListener tokenHandler = new RestResponseListener() {
            @Override
            public void onRestError(int what, RESTResponse error, int status,
                    Context ctx) {
                onError(what, error, status, ctx);
            }

            @Override
            public void onRestResponse(int what, RESTResponse resp, int status,
                    Context ctx) {
            }

            @Override
            public void showMessage(String currentToken, Context ctx) {
                token = currentToken;
                AppPreferences.setCurrentToken(activity, currentToken);
                AppLog.info("StaffApp",
                        "StaffingLauncher: got token response.");
                advanceStep();
                runStep();
            }

            @Override
            public void onSessionExpired(Context ctx) {
            }
        };

        TokenRequest tokenRequest = new TokenRequest(tokenHandler, activity);
        tokenRequest.requestToken();

    }

    public void setFinishAfterLaunch(boolean doFinish) {
        finishAfterLaunch = doFinish;
    }

    public void setForceInit(boolean forceInit) {
        this.forceInit = forceInit;
    }

    /**
     * Sets halted permanently. start does not clear it, so no further step of this launcher runs
     * after onErrorInBackground.
     */
    @Override
    public void onErrorInBackground(int reqId, RESTResponse response, int status,
            Context context) {
        // stop running any further steps
        halted = true;
    }

    /**
     * Parses the reply according to reqId and stores the result in staffingData, then moves to the
     * next step. An unknown reqId just advances.
     */
    public void dispatchResponse(int reqId, RESTResponse response, int status,
            Context context) {
        StaffingContext staffContext = null;
        LocationStaffings staffList = null;

        switch (reqId) {
            case REQUEST_STAFFING_CONTEXT:
                staffContext = parseStaffingContext(response);

                // Only on a forced reinit is the fresh context pushed to the listener as the
                // current selection.
                if (forceInit)
                    StaffingHelper.applySelection(activity, staffContext, listener);

                staffingData.setContext(staffContext);
                break;
            case REQUEST_UPDATE_CONTEXT:
                staffContext = parseStaffingContext(response);
                staffingData.setContext(staffContext);
                break;
            case REQUEST_STAFFING_LIST:
                staffList = parseStaffingList(response);
                staffingData.setSpan(staffList);
                break;
            case REQUEST_LOCATION_TYPE:

                // Without a location type the chain stops here: the configuration screen opens and
                // no further step runs.
                if (!hasLocationType(response)) {
                    launchConfigActivity();
                    return;
                }
                break;
        }
        advanceStep();
        runStep();
    }

    /**
     * The error extra is added only for a non-null error. The normal final step passes null.
     */
    public void launchStaffing(String serverError) {
        AppLog.info("StaffApp",
                "StaffingLauncher: Launching Staffing Activity.");
        final Intent intent = buildLaunchIntent();

        if (serverError != null) {
            intent.putExtra(StaffingActivity.STAFFING_ERROR_EXTRA, serverError);

        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                launchActivity(intent);
            }
        });
    }

    /**
     * Starts the screen for a result under requestCode, then finishes the caller when
     * finishAfterLaunch was set. Subclasses may deliver the intent in another way.
     */
    protected void launchActivity(Intent i) {
        activity.startActivityForResult(i, requestCode);
        ViewUtils.slideForward(activity);

        if (finishAfterLaunch)
            activity.finish();
    }

    /**
     * Returning null skips a step. The token step is skipped when the token field is set. The
     * context step is skipped when a context is held and forceInit is false. Every other step
     * always runs.
     */
    protected LauncherStep stepAt(int ordinal) {
        LauncherStep step = LauncherStep.values()[ordinal];

        switch (step) {
            case GET_TOKEN:
                return (this.token == null) ? step : null;
            case GET_STAFFING_CONTEXT:
                return ((staffingData.context == null) || forceInit) ? step
                        : null;
        }
        return step;
    }

    /**
     * Presetting a context lets start skip the GET_STAFFING_CONTEXT step unless forceInit is set.
     */
    public void setStaffingContext(StaffingContext context) {
        staffingData.context = context;
    }

    /**
     * Only controls whether GET_TOKEN runs. Request URLs still read the token from AppPreferences.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
