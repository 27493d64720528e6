package com.pelviza.mobile.android.http.rest.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStroke;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.pelviza.mobile.android.Constants;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.alerts.AlertsEventListener;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.bean.xml.ErrorResponse;
import com.pelviza.mobile.android.faq.FaqWebViewActivity;
import com.pelviza.mobile.android.geotagging.GeotaggingManager2;
import com.pelviza.mobile.android.http.HttpLoader;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequestFactory;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.timeout.SessionExtendDialog;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.logon.BaseLogonActivity;
import com.pelviza.mobile.android.logon.LogoffActivity;
import com.pelviza.mobile.android.logon.LogonManager;
import com.pelviza.mobile.android.logon.LogonMode;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.KronosMobilePreferencesActivity;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.server.AddServerActivity;
import com.pelviza.mobile.android.test.ActivityContextWrapperFactory;
import com.pelviza.mobile.android.utils.ActionBarUtils;
import com.pelviza.mobile.android.utils.PlayServicesChecker;
import com.pelviza.mobile.android.widget.ReflectiveViewFactory;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * This class implements behavior that is common to all screens on the client
 */
@SuppressLint("NewApi")
public abstract class KMActivity extends Activity implements
        Observer, RoboContext,
        LocationServicesDialog.OkayButtonListener,
        SessionExtendDialog.SessionExtendListener {
    private static final String SAVED_STATE_FRAGMENT_TAG = "saved_state_fragment";

    public static final String SERVER_ERROR_MESSAGE = "_server_error_message";
    public static final String LOGTAG = "UKGMobile";
    public static Boolean isMultiServerEnable = false;

    public static final int RETRY_SERVER_DIALOG_ID = 1000;
    public static final int SERVER_ERROR_DIALOG_ID = 1001;
    public static final int LOCATION_DIALOG_ID = 1002;
    public static final int SERVER_ERROR_HOME_DIALOG_ID = 1003;

    protected static final int DEFAULT_REQUEST_CODE = 1000;
    protected static final int PREF_REQUEST_CODE = DEFAULT_REQUEST_CODE + 100;
    public static final int IMHERE_REQUEST_CODE = DEFAULT_REQUEST_CODE + 200;


    /** Created activities, most recent first. */
    private static List<KMActivity> activityStack = new ArrayList<KMActivity>();


    @Inject protected LogonManager logonMgr;

    @Inject protected GeotaggingManager2 geoTaggingMgr;
    @Inject private PlayServicesChecker googlePlayMgr;
    @Inject private AlertsEventListener alertsMgr;
    
	protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    private Timestamped beanForScreen;
    private String beanForScreenName;

    private View busyIndicator = null;

    private MenuItem refreshButton = null;
    private MenuItem server = null;

    private boolean handlingIntent;

    protected boolean created = false;
    protected boolean visible = false;
	protected boolean active = false;

    private RetainedStateFragment savedStateFragment = null;

    boolean restoredSavedState = false;

    protected boolean beanRefreshNecessary;

    private ServiceConnection locationConnection;

    protected boolean mayNeedConnectionServices;

    private SessionExtendDialog sessionKeepAliveDialogFragment;

    GestureOverlayView goView = null;
    GestureOverlayView.OnGesturePerformedListener gestureListener = null;
    boolean gestureListenerSet = false;

    // Marks itself changed before every notification so observers are always called.
    private Observable notifier = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    };

    protected void applyGoBackAnimation() {
        ViewUtils.slideBackward(this);
    }

    /**
     * Adds activity to the top of the static Queue.
     */
    protected void addToActivityStack() {
        // Removing first keeps each activity in the stack once; index 0 is always the most
        // recently created one.
        activityStack.remove(this);
        activityStack.add(0, this);
    }

    protected void bindToLocationServices() {
        if (mayNeedConnectionServices) {
        	locationConnection = KronosLocationService.bindService(this);
        }
    };

    protected void checkBusy() {
        if (isBusy()) {
            setBusy();
        }
        else {
            setIdle();
        }
    }

    /**
     * Clear the client side device forms of session data.
     */
    protected void clearSessionData() {
        // The password is set to "" rather than removed. handleAuthentication treats "" the same
        // as a missing password.
        AppPreferences.setPassword(this.getApplicationContext(), "");
        HttpLoader.clearWebViewCache(this);

        // clear all list cached
        AbstractListCache.clearAll();
        LocationContextParameters.clearAutoContext(this);
    }

    /**
     * Clears the client session data, finishes this activity and starts the logon activity.
     */
    private void clearClientSessionData() {
        // finish() runs before the logon activity starts, and the logged-on flag is cleared in
        // between.
        AppLog.info(LOGTAG, "LOGOFF: Now clearing client session data.");
        clearSessionData();
        finish();
        AppPreferences.setAuthenticated(this, false);
        startLogonActivity(null, null);
    }

    /**
     * getRetryIds returns null when no fetcher is waiting. After retrying, the ids are cleared, so
     * a later failure starts a new set and a new prompt.
     */
    protected void doRetryServer(boolean tryAgain) {
        // Determine the restFetchId(s) waiting on this retry...
        Set<String> ids = getStateForConfigChanges().getRetryIds();
        if( ids != null ) {
	        // ...and have a crack at sending the request again.
	        for( String id : ids ) {
                RestRequest2.retry(id, tryAgain);
	        }
	        // Clear it out...we'll know soon enough if the request
	        // needs to be tried yet again.
	        getStateForConfigChanges().clearRetryIds();
        }
    }

    public void enableSwipeOnContent(int gestureOverlayId) {
        goView = (GestureOverlayView) KMActivity.this.findViewById(gestureOverlayId);
        goView.setFadeEnabled(false);
        goView.setFadeOffset(1);
        goView.setGestureVisible(false);
        goView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_SINGLE);
        gestureListener = new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay,
                    Gesture gesture) {
                // Only single-stroke gestures count. stroke.points holds x,y pairs, so at least 4
                // floats are needed for a start and an end point.
                if( gesture.getStrokesCount() != 1 ) return;
                GestureStroke stroke = gesture.getStrokes().get(0);
                float[] points = stroke.points;
                if( points.length < 4) return;
                // points[length-2] is the x of the last point. Example: x from 300 to 260 gives dX
                // = -40, which is handled if the scaled touch slop is, say, 16.
                float dX = points[points.length-2] - points[0];
                ViewConfiguration vc = ViewConfiguration.get(KMActivity.this);
                float movementThreshold = vc.getScaledTouchSlop()*1.0f;
                if( Math.abs(dX) <= movementThreshold )
                    return;
                // dX is signed: negative for a leftward swipe, positive for a rightward one.
                handleGestureAction(dX);
            }
        };
        setGesturePerformedListener();
    }

    public Fragment findFragmentById(int fragmentId) {
        return this.getFragmentManager().findFragmentById(fragmentId);
    }

    public Set<String> getRegisteredForAutoCancellation() {
        return getStateForConfigChanges().getFetchers();
    }

    /**
     * Returns a {@link LayoutInflater} that inflates views through {@link ReflectiveViewFactory}.
     */
    public LayoutInflater getKMLayoutInflater() {
        LayoutInflater inflater = LayoutInflater.from(this).cloneInContext(this);
		ReflectiveViewFactory factory = new ReflectiveViewFactory();
		inflater.setFactory(factory);
		return inflater;
    }

    public boolean getRestoredSavedState() {
    	return restoredSavedState;
    }

    @Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}

    public ActivityState getStateForConfigChanges() {
        return savedStateFragment.getState();
    }

    /**
     * Navigates to the home screen by fetching the {@link ModuleList}.
     */
    public void goHome() {
        ViewUtils.reverseTransition = true;
        ModuleList.fetchModules(this);
    }

    public void goHomeSessionTimeout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources resources = KMActivity.this.getResources();
        String timeOutMessage = resources.getString(R.string.session_timeout_message);
        String positiveButtonText = resources.getString(R.string.dialog_positive);
        // Not cancelable: the only way out is the button, which goes home.
        builder.setMessage(timeOutMessage).setCancelable(false).setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                KMActivity.this.goHome();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void handleAuthentication(final String fetcherId, final String responseText) {
        String serverUrl = logonMgr.getServerUrl(this);
        String userName = AppPreferences.getUsername(this);
        String password = AppPreferences.getPassword(this);
        if (serverUrl == null) {
            serverUrl = "";
        }
        if (userName == null) {
            userName = "";
        }
        if (password == null) {
            password = "";
        }

        // A logon is attempted only when server, username and password are all non-empty.
        // clearSessionData sets the password to "", which lands in the else branch.
        if ((serverUrl.length() > 0) && (userName.length() > 0)
                        && (password.length() > 0)) {
            List<RestResultHandler> logonHandlers =
            		getLogonHandlers(this, fetcherId, userName, password);
            String appVersion = AppPreferences.getVersionName(this);
            final Representation r = LogonResponse.buildLogonWithOtpAndPassword(userName, password, appVersion);
            RestRequestFactory2.executeXmlFlagged(this, Method.POST,
                            "/bridge/rest/logon", r, null,
                            null, logonHandlers, null, true);
        } else {
            // Special handling for the case where we have no username...
            // assume we have no token either and move us on to the logon
            // screen to perform first time device association...
            if ((serverUrl.length() == 0)
                            || ((userName.length() == 0) && (password
                                            .length() == 0))) {
                handleUnauthenticedResponse(fetcherId, null);
            }
            // ...but if we do have a username and no password, report
            // the response text.
            else {
                handleUnauthenticedResponse(fetcherId, responseText);
            }
        }
    }

    /**
     * The finally block resets handlingIntent even if the subclass throws, so showServerError does
     * not keep treating later calls as part of intent handling.
     */
    public final void handleIntent() {
        try {
            handlingIntent = true;
            handleIntent(beanForScreen);
        } finally {
            handlingIntent = false;
        }
    }

    /**
     * Shows the location services dialog when this activity is visible.
     */
    public void handleLocationServicesRequest() {
        if( visible ) {
            new LocationServicesDialog().show(this.getFragmentManager(), "LocationDialogFragment");
        }
    }

    /**
     * Deliver a server error without a message to the user interface.
     */
    public void handleServerError() {
    	handleServerError((String)null);
    }

    public void handleServerProblem(String fetcherId, String responseText) {
        // Without a server and user, treat it as an authentication problem.
        final String serverUrl = logonMgr.getServerUrl(this);
        String userName = AppPreferences.getUsername(this);
        if( userName == null ) userName = "";

        if( (serverUrl == null ? "" : serverUrl).length() == 0
                ||	userName.length() == 0 ) {
            handleAuthentication(fetcherId, responseText);
            return;
        }

        // Only the first fetcher waiting for a retry prompts the user;
        // when not visible, the pending requests are not retried.
        if( getStateForConfigChanges().addRetryId(fetcherId).size() == 1 ) {
            if( visible ) {
                new ServerRetryDialog().show(getFragmentManager(), "RetryServerDialogFragment");
            }
            else {
                // When not visible, doRetryServer(false) passes false for every waiting id and
                // clears the set.
                doRetryServer(false);
            }
        }
    }

    /**
     * Shows the reason of a failed web service response, if any, and clears the busy state.
     */
    public void handleStandardWebSvcFailure(RESTResponse response) {
        // A null response is passed on as a null representation.
        BusinessException bEx = BusinessException.parseFromRepresentation(this, response == null ? null : response.getRepresentation());
        handleServerError(bEx != null ? bEx.reason : null);
        setBusyState(false);
    }

    /**
     * Handle the case where server replied 401 / NOT AUTHORIZED.
     * <OL>
     * <LI>if the user is not authenticated : back to login screen</LI>
     * <LI>if the user is authenticated : inform the user that the session has timed out</LI>
     * </OL>
     */
    protected void handleUnauthenticedResponse(String fetcherId, String responseText) {
        if (!AppPreferences.isUserAuthenticated(this)) {
            startLogonActivity(fetcherId, responseText);
        } else {
        	informUserOfSessionTimeout(fetcherId, responseText);
        }
    }

    /**
     * Displays a dialog to the user informing that the session has timed out.
     */
    public void informUserOfSessionTimeout(final String fetcherId, final String responseText) {
        // A finishing activity can't show a dialog.
        if( !this.isFinishing() ) {
			Resources res = KMActivity.this.getResources();
			String title = res.getString(R.string.session_timeout_title);
			String timeOutMessage = res.getString(R.string.session_timeout_message);
			String positiveButtonText = res.getString(R.string.dialog_positive);

	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(title);
	        builder.setMessage(timeOutMessage).setCancelable(false).setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int id) {
	            	startLogonActivity(fetcherId, responseText);
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
        }
        else {
        	AppLog.warn(LOGTAG, "The "+this+" can't show alert, isFinishing...");
        }
    }

    protected boolean isBusy() {
        return (getStateForConfigChanges() != null && getStateForConfigChanges().isBusy());
    }

    /**
     * Invoke the Fetcher the retrieves the module list for the home screen.
     */
    public RestRequest2 launchHome() {
        return ModuleList.fetchModules(this);
    }

    /**
     * Handle log-off.
     */
    protected void logOffUser() {
        // Notify all observers that a logoff has occurred.
        notifyObservers(new SessionData(SessionData.SessionEvent.LOGOFF));

        // A logon through the web view logs off there too, so the server's pages end their session.
        LogonMode logonMode = logonMgr.getLogonMode(logonMgr.getServerUrl(this));
        if (logonMode == LogonMode.WEB || logonMode == LogonMode.EXTERNAL) {
            startActivity(new Intent(this, LogoffActivity.class)
                    .putExtra(LogoffActivity.logoffUrlExtra, logonMgr.getLogonUrl(this) + "/logoff"));
        }

        RestListenerAdapter la = new RestListenerAdapter() {
            @Override
            public void onSuccess(Context c,
                    Class<? extends Context> activityClass,
                    RESTResponse response) {
                AppLog.info(LOGTAG, "LOGOFF: server callback, beginning session data clear");
                clearClientSessionData();
                AppLog.info(LOGTAG, "LOGOFF: Cleared session data.");
            }

            @Override
            public boolean accepts(Status status) {
                return true;
            }
        };

        // Do a log off on the server.
        RestRequestFactory.createXmlRequest(this.getApplicationContext(),
                        Method.GET,
                        "/logoff", null,
                        null, null, Arrays
                                        .asList((RestResultHandler) la),
                        null, true, false);
    }

    /**
     * Notify observers interested in this.
     */
    protected void notifyObservers(SessionData sd) {
        notifier.notifyObservers(sd);
    }

    /**
     * Obtains the bean for this screen from the config-change state, then the saved instance state, then the launch Intent.
     *
     * When the bean comes from the Intent, {@link #beanRefreshNecessary} is set to <code>true</code> if its
     * timestamp is older than the version stored in {@link AppPreferences}.
     *
     * @param savedInstanceState
     *            the Bundle that includes the serialized bean
     * @param beanForScreenName
     *            name of the bean
     *
     * @see KMActivity#onResume()
     */
    protected void obtainPersistedBean(Bundle savedInstanceState, String beanForScreenName) {
        beanRefreshNecessary = false;

        if ((this.beanForScreenName = beanForScreenName) != null)
        {
            Timestamped beanForScreen = null;

            // Activity state retained across a configuration change takes precedence...
            if (getRestoredSavedState())
            {
                if ((beanForScreen = (Timestamped) getStateForConfigChanges().get(this.beanForScreenName)) != null)
                {
                   AppLog.verbose(LOGTAG, "Restored bean " + this.beanForScreenName + " from config-change-state.");
                }
            }

            // ...then activity instance state if present
            if (beanForScreen == null && savedInstanceState != null)
            {
                if ((beanForScreen = (Timestamped) savedInstanceState.getParcelable(this.beanForScreenName)) != null)
                {
                    AppLog.verbose(LOGTAG, "Restored bean " + this.beanForScreenName + " from instance-state.");
                }
            }

            if (beanForScreen == null)
            {
                // we then GET new bean from launch Intent
                beanForScreen = (Timestamped) getIntent().getParcelableExtra(this.beanForScreenName);

                if (beanForScreen != null)
                {
                   AppLog.verbose(LOGTAG, "Got bean " + this.beanForScreenName + " from Intent.");

                   // Determine of this bean is stale...
                   long version = Long.parseLong(AppPreferences.getPrefString(this, this.beanForScreenName + ".version", "0"));

                   // if no version was found, take it from the bean. If it was found, use it.
                   version = version == 0 ? beanForScreen.getTimeUpdated() : version;

                   // If the timestamp of the bean was pushed into the past, a more recent
                   // version must exist...
                   beanRefreshNecessary = (beanForScreen.getTimeUpdated() < version);

                   if (beanRefreshNecessary) {
                       AppLog.verbose(LOGTAG, "Bean " + this.beanForScreenName + " from Intent is stale. Refresh needed.");
                   }
                }
            }

            // whatever the case, set the instance bean
            setBeanForScreen(beanForScreen);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Clears the busy state for every request code, including ones handled by super.
        setIdle();

        switch(requestCode) {
            case IMHERE_REQUEST_CODE:
                if( resultCode == Activity.RESULT_OK ) {
                    onRefresh();
                }
                break;

            case PREF_REQUEST_CODE:
                if( resultCode == Activity.RESULT_OK ) {
                    goHome();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyGoBackAnimation();
    }

    /**
     * Menu items must be changed on the UI thread, and setBusy/setIdle may be called from
     * elsewhere.
     */
    protected void onBusyStateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateActionBarIconsVisibility();
            }
        });
    }

    /**
     * Cancels the given response fetchers.
     */
    public void onCancelResponseFetchers(Set<String> fetchers) {
        RestRequest2.cancel(fetchers);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        doOnCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kmactivity_commons_menu, menu);
        //This menu is used for showing multiple servers.
        server = menu.findItem(R.id.app_menu_servers);
        if(server != null) {
            // The servers item is only made visible here and never hidden; it starts in whatever
            // state the menu resource sets.
            if(isMultiServerEnable) {
            	 server.setVisible(true);
            }
        }
        // getRefreshButtonId() returns 0 when there is no refresh button. The item starts enabled
        // only when not busy.
        if (getRefreshButtonId() > 0) {
            refreshButton = menu.findItem(getRefreshButtonId());
            if (refreshButton != null) {
                ActionBarUtils.setMenuItemEnabled(refreshButton, !isBusy());
            }
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * @see KMActivity#created
     */
    @Override
    protected void onDestroy() {
        KronosMobile.getInstance().removeObserver(this);
        // delete observers from observable
        notifier.deleteObservers();

        // Without this removal the static stack would keep destroyed activities reachable from
        // getTopActivity.
        activityStack.remove(this);

        created = false;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        this.setIntent(newIntent);

        // reset the busy state before handling the new intent
        setIdle();

        if (beanForScreenName != null)
        {
            Timestamped beanFromIntent = (Timestamped) getIntent().getParcelableExtra(beanForScreenName);

            // only take the bean from the intent if it is not older than the current one
            if (beanFromIntent != null && beanForScreen != null) {
                if (beanForScreen.getTimeUpdated() <= beanFromIntent.getTimeUpdated()) {
                    setBeanForScreen(beanFromIntent);
                    AppLog.verbose(LOGTAG, "Got bean " + beanForScreenName + " from Intent.");
                }
                handleIntent();
                return;
            }

            // Reached when there is no current bean, or the Intent has none. A missing current
            // bean is replaced even if the Intent bean is null too.
            if (beanForScreen == null)
            {
                setBeanForScreen(beanFromIntent);
                AppLog.verbose(LOGTAG, "Got bean " + beanForScreenName + " from Intent.");
            }
        }

        // dispatch to child
        handleIntent();
    }

    @Override
    public void onOkayButton() {
		bindToLocationServices(mayNeedConnectionServices, locationConnection);
		postAllowActionForLocationDialog(DefaultLocationFeatureGate
				.getInstance().isLocationAllowed());
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            {
                super.onOptionsItemSelected(item);
                this.finish();
                applyGoBackAnimation();
                return true;
            }

            case R.id.app_menu_settings: {
                Intent i = new Intent(this, KronosMobilePreferencesActivity.class);
                ActivityContextWrapperFactory.create(this).startActivityForResult(i, PREF_REQUEST_CODE);
                return true;
            }

            case R.id.app_menu_faq: {
            	Intent faqIntent = new Intent(this, FaqWebViewActivity.class);
            	startActivity(faqIntent);
            	ViewUtils.slideForward(this);
            	return true;
            }

            case R.id.app_menu_servers: {
                Intent serverIntent = new Intent(this, AddServerActivity.class);
                startActivity(serverIntent);
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
                }
           }
    }

    @Override
    protected void onPause() {
        // Fetchers are cancelled only when the activity is finishing. A pause for a configuration
        // change keeps them running for the recreated instance.
        if (KMActivity.this.isFinishing()) {
            // If we are finishing, this is the end for this activity...
            // cancel the fetchers registered for it.
            onCancelResponseFetchers(getStateForConfigChanges().getFetchers());
        }

        // Records the timestamp that obtainPersistedBean in another screen using the same bean
        // name compares against.
        saveBeanForScreenVersion();

        active = false;

        sendKMMessage(SessionData.SessionEvent.APP_SCREEN_PAUSED);

        super.onPause();
    }
    @Override
    protected void onResume() {
    	// Set before super.onResume, so getTopActiveActivity finds this instance from here until
    	// onPause.
    	active = true;

    	super.onResume();

        AppLog.info("UKGMobileDebug", "Activity: " + getClass().getName());

    	// get the up to date value of the multi-server setting
    	Boolean multiServerEnabled = AppPreferences.isMultiserverEnabled(KronosMobile.getInstance());
    	isMultiServerEnable = multiServerEnabled;
    	if(server != null) {
            // Show server only when multiserver enabled
            if(multiServerEnabled) {
            	 server.setVisible(true);
            }
       }

        // Reset before onRefresh so the refresh triggered by a stale Intent bean runs only once.
        if(beanRefreshNecessary) {
            beanRefreshNecessary = false;
            onRefresh();
        }

        KronosMobile.getInstance().addObserver(this);
        sendKMMessage(SessionData.SessionEvent.APP_SCREEN_RESUMED);
    }

    /**
     * Serialize the current bean to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (beanForScreen != null)
        {
            savedInstanceState.putParcelable(beanForScreenName, beanForScreen);
        }
        RestRequestFactory2.getInstance(this).
            onBundleReceived(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
        // Runs after super.onSaveInstanceState, so a subclass can strip entries after the
        // framework has added its own.
        clearSaveInstanceBundle(savedInstanceState);
    }

    /**
     * Same as onSaveInstanceState, but without the screen bean and without the
     * clearSaveInstanceBundle hook.
     */
    protected void onSaveInstanceStateWithoutScreenBean(Bundle savedInstanceState) {
        RestRequestFactory2.getInstance(this).
            onBundleReceived(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onSessionContinue() {
        sendKMMessage(SessionData.SessionEvent.EXTEND_USER_SESSION);
    }

    @Override
    protected void onStart() {
        visible = true;

        bindToLocationServices();
        getApplicationContext();

        super.onStart();
    }
    @Override
    protected void onStop() {
        visible = false;
        if (mayNeedConnectionServices) {
            KronosLocationService.unbindService(this, locationConnection);
            locationConnection = null;
        }
        // Stores the bean in the config-change state so obtainPersistedBean can restore it after
        // recreation.
        if (beanForScreen != null) {
            getStateForConfigChanges().put(beanForScreenName, beanForScreen);
        }
        super.onStop();
    }

    public void refresh() {
        setIdle();
        onRefresh();
    }

    public void registerForAutoCancellation(RestRequest2 rf) {
        getStateForConfigChanges().addFetcher(rf.getId());
    }

    protected void saveBeanForScreenVersion()
    {

        if (beanForScreen != null)
        {
            // We capture the timestamp of the current bean into a preference.
            // It will be retrievable from any code that knows what screen is
            // being viewed by the same bean name.
            AppPreferences.putStringOrRemove(this,
                            beanForScreenName + ".version",
                            Long.toString(beanForScreen.getTimeUpdated()));
        }
    }

    protected void setBeanForScreen(Timestamped beanForScreen)
    {
        this.beanForScreen = beanForScreen;
    }

    protected void setBeanForScreenName(String name)
    {
        this.beanForScreenName = name;
    }

    /**
     * Order: indicator first, then the stored flag, then the menu refresh that reads isBusy().
     */
    protected void setBusy() {
        showBusyIndicator(true);
        getStateForConfigChanges().setBusy(true);
        onBusyStateChanged();
        onBusyStart();
    }

    public void setBusyState(boolean isBusy) {
        if( isBusy ) setBusy();
        else setIdle();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflate the view first so the busy indicator can be injected before it becomes the content.
        View v = getKMLayoutInflater().inflate(layoutResID, new FrameLayout(this), false);
        super.setContentView(shouldInjectBusyIndicator(v) ? injectBusyIndicator(v) : v);
        // View members can only be injected once the content view is set, so this must follow
        // super.setContentView.
        RoboGuice.getInjector(this).injectViewMembers(this);
        onAfterSetContentView();

        if (KronosMobile.isDevBuild()) {
            KronosMobile.logLayoutName(layoutResID);
        }
    }

    /**
     * Sets which {@link View} should act as empty view for the give {@link AdapterView}. If not 0, it also sets the text of that view. If no empty view is found, a default one will be created from
     * {@link R.layout.empty_list_view} and added to the view hierarchy as sibling of listView.
     *
     * @param aView
     * @param emptyViewLayoutId
     * @param emptyViewTextId
     * @return the empty view used for this list
     */
    protected View setEmptyListView(AdapterView<?> aView, int emptyViewLayoutId, int emptyViewTextId)
    {
        // The search covers the whole activity, so an existing R.id.empty_list_view anywhere is
        // reused for this list.
        View emptyView = this.findViewById(R.id.empty_list_view);
        if (emptyView == null)
        {
            // A layout id of 0 means the default layout. The new view is added to aView's parent
            // with aView's layout params, so that parent must be a ViewGroup.
            emptyView = getKMLayoutInflater().inflate(emptyViewLayoutId == 0 ? R.layout.empty_list_view : emptyViewLayoutId, null);
            ViewGroup parent = (ViewGroup) aView.getParent();

            parent.addView(emptyView, aView.getLayoutParams());
        }

        // A non-zero text id needs a TextView with id R.id.item_text inside the empty view.
        if (emptyViewTextId != 0)
        {
            ((TextView) emptyView.findViewById(R.id.item_text)).setText(emptyViewTextId);
        }

        aView.setEmptyView(emptyView);
        return emptyView;
    }

    protected void setIdle() {
        showBusyIndicator(false);
        getStateForConfigChanges().setBusy(false);
        onBusyStateChanged();
        onBusyEnd();
    }

    /**
     * Moves the focus from the scroll view to its parent.
     *
     * @param aScrollView
     */
    protected void shiftScrollViewFocusToParent(ScrollView aScrollView)
    {
        ViewGroup scrollViewParent = (ViewGroup) aScrollView.getParent();

        scrollViewParent.setFocusable(true);
        scrollViewParent.setFocusableInTouchMode(true);
        scrollViewParent.requestFocus();
    }

    /**
     * The busy indicator is injected only when the layout has no progress bar of its own.
     */
    protected boolean shouldInjectBusyIndicator(View v) {
        return v.findViewById(R.id.home_progressbar) == null;
    }

    public void showSessionExtendDialog() {
        if (!isSessionDialogShowing()) {
            sessionKeepAliveDialogFragment = new SessionExtendDialog();
            sessionKeepAliveDialogFragment.setListener(this);
            FragmentManager fm = getFragmentManager();
            // commitAllowingStateLoss lets the dialog be added even after the state was saved. The
            // simple-class-name tag is what initSessionKeepAliveDialogFragment uses to find it
            // again after recreation.
            fm.beginTransaction().add(sessionKeepAliveDialogFragment, SessionExtendDialog.class.getSimpleName()).commitAllowingStateLoss();
        }
    }

    /**
     * Start the logon activity.
     * Note that this is different from logOffUser which is called only when an actual user-driven logoff is happening.
     *
     * @param fetcherId
     *            id of the fetcher waiting for the logon
     * @param responseText
     * 			  response to display for logon
     */
    public boolean startLogonActivity(String fetcherId, String responseText) {
    	boolean logonStarted = false;

        Intent loginIntent = new Intent(this, PreLogonActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing task's activities, so the logon
        // screen becomes the only one.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginIntent.putExtra("client.request.badge.prelogon.key", Constants.KEY_CLIENT_REQ_BADGE_PRELOGON_CODE);
        //If demomode is enabled, we shouldn't pass the server url.
        boolean isDemoModeEnabled = AppPreferences.isDemoMode(KronosMobile.getInstance());
        // The server URL is passed only with multi-server on and demo mode off.
        if (isMultiServerEnable && !isDemoModeEnabled) {
	    	String serverUrl = AppPreferences.getServerUrl(this);
	    	loginIntent.putExtra("SERVER_URL", serverUrl);
        }
        // add response text to login intent
        if(responseText != null) {
        	loginIntent.putExtra("response", responseText);
        }
        loginIntent.putExtra("response_fetcher_id", fetcherId);

        ActivityContextWrapperFactory.create(this).startActivity(loginIntent);
        // The shown code always returns true, so handleLogonFailedResponse completes
        // authentication as failed only when no activity is found.
        logonStarted = true;
        return logonStarted;
    }

    @Override
    public final void update(Observable observable, Object data) {
        if (data instanceof SessionData) {
            handleAppMessage((SessionData) data);
        }
    }

    protected void updateActionBarIconsVisibility() {
        if (refreshButton != null) {
            ActionBarUtils.setMenuItemEnabled(refreshButton, !isBusy());
        }
    }

    private static List<RestResultHandler> getLogonHandlers(final KMActivity activity, final String fetcherId, final String userName, final String password) {
        // Create the logon listeners...
        final Context appContext = activity.getApplicationContext();
        return Arrays
                //second handler is to replace '401 not authorized' by proper error messages
        		.asList(
                new RestListenerAdapter() {
                    // Filled from the response body in onResponseInBackground and read by onSuccess. Stays null
                    // if onResponseInBackground never ran or the body could not be read.
                    private String logonResponseText;

					@Override
                    public boolean accepts(Status status) {
                        return status.isSuccess();
                    }

                    @Override
                    public void onSuccess( Context context,
                            Class<? extends Context> activityClass,
                            RESTResponse response) {
                        // See if we can unpack the logon response...
                        if (BaseLogonActivity.createLogonResult(appContext, logonResponseText, userName, password) != null) {
                            RestRequest2.completeAuthentication(fetcherId, true);
                        } else {
                        	handleLogonFailedResponse(appContext.getString(R.string.logon_activity_msg_wrong_server), activityClass, fetcherId);
                        }
                    }

                    @Override
                    public void onResponseInBackground(Context context,
                            Class<? extends Context> activityClass,
                            RESTResponse response) {
                        try {
                            // Capture the response text from the logon POST.
                            logonResponseText = response.getRepresentation().getText();
                        } catch (IOException e) {
                            AppLog.errorWithCause(LOGTAG, "Unable to read logon response", e);
                        }
                    }
                },
                new RestListenerAdapter() {
                    @Override
                    public boolean accepts(Status status) {
                        return !status.isSuccess();
                    }

                    @Override
                    public void onSuccess(Context c, Class<? extends Context> activityClass, RESTResponse response) {
                        String msg;
                    	// A 401 maps to the wrong-credentials message; any other status maps to
                    	// the wrong-server message.
                    	if(response.status.equals(Status.CLIENT_ERROR_UNAUTHORIZED)){
                    		msg = appContext.getString(R.string.logon_activity_msg_wrong_credentials);
                    	}else {
                    		msg = appContext.getString(R.string.logon_activity_msg_wrong_server);
                    	}
                    	handleLogonFailedResponse(msg, activityClass, fetcherId);
                    }
                });
    }

    /**
     * @param isOn
     */
    protected void postAllowActionForLocationDialog(boolean isOn) {
    	// Sub class should override this step if they want to take any action when the LocationDialog okay button is presed
    }

    protected void postError() {
    	// Sub class may override this step

    }

    /**
     * Called once per onCreate. A brand-new fragment is unhandled, so this returns false and marks
     * it. A fragment found again after recreation is already marked and returns true. This only
     * holds if initSavedStateFragment ran first.
     */
    private boolean didWeRestoreSavedState() {
        // The retained fragment's state is reported as restored only once per fragment.
        if (savedStateFragment.isHandled()) {
            return true;
        }
        savedStateFragment.markHandled();
        return false;
    }

    /**
     * Order matters. Members are injected before this runs, so the managers registered as
     * observers below are non-null. getStateForConfigChanges() must not be called before
     * initSavedStateFragment().
     */
    private void doOnCreate(Bundle savedInstanceState) {
        refreshButton = null;
        busyIndicator = null;

        created = true;

        addToActivityStack();

        super.onCreate(savedInstanceState);

        // Observe outside events
        notifier.addObserver(OfflineMgr.getInstance());
        notifier.addObserver(alertsMgr);
        notifier.addObserver(logonMgr);
        notifier.addObserver(geoTaggingMgr);

        initSavedStateFragment();

        // Must follow initSavedStateFragment. obtainPersistedBean reads this flag to decide
        // whether the config-change state may hold the bean.
        this.restoredSavedState = didWeRestoreSavedState();

        // Mirrors onSaveInstanceState, which hands the same bundle to
        // RestRequestFactory2.onBundleReceived.
        if( savedInstanceState != null ) {
            RestRequestFactory2.deliverBundle(savedInstanceState);
            // reattach to a session dialog that survived the recreation
            initSessionKeepAliveDialogFragment();
        }
    }

    private String getAppVersion() {
        return AppPreferences.getVersionName(this);
    }

    private View getBusyIndicator() {
        // Lazily looked up and cached; doOnCreate resets the cache to null. Stays null when the
        // layout has neither an injected nor its own progress bar, and showBusyIndicator then does
        // nothing.
        if(busyIndicator == null) {
            busyIndicator = this.findViewById(R.id.home_progressbar);
        }
        return busyIndicator;
    }

    private void handleAppMessage(SessionData sd) {
		switch (sd.getEvent()) {
		case SERVER_UNAVAILABLE:
			showServerUnavailableError();
			break;
		case UNAUTHORIZED_RESPONSE:
			// No fetcher id or response text is passed, so no request is resumed by a resulting
			// logon.
			handleAuthentication(null, null);
			break;
		default:
			break;
		}

	}

    /**
     * The given class must be a KMActivity subclass or the cast fails. The lookup matches exact
     * class names only. With no match, the waiting fetcher is completed as failed.
     */
    private static void handleLogonFailedResponse(String errorMsg, Class<? extends Context> activityClass, String fetcherId) {
    	KMActivity activity = (KMActivity) getTopActivity(activityClass);
    	if (activity == null || !activity.startLogonActivity(fetcherId, errorMsg)) {
    		RestRequest2.completeAuthentication(fetcherId, false);
    	}
    }

    /**
     * Get or create the retained fragment holding the state kept across configuration changes.
     */
    private FragmentLookupResult initSavedStateFragment() {
    	// The fragment is kept in the field right away because commit() only schedules the add. It
    	// cannot be looked up by tag until the transaction runs.
    	FragmentLookupResult result = FragmentLookupResult.FOUND_EXISTING_FRAGMENT;
    	FragmentManager fragManager = getFragmentManager();
    	savedStateFragment = (RetainedStateFragment) fragManager.findFragmentByTag(SAVED_STATE_FRAGMENT_TAG);

    	// If it doesn't exist, create it and start it up.
    	if (savedStateFragment == null) {
            result = FragmentLookupResult.CREATED_NEW_FRAGMENT;
    		savedStateFragment = new RetainedStateFragment();
    		fragManager.beginTransaction().add(savedStateFragment, SAVED_STATE_FRAGMENT_TAG).commit();
    	}
        return result;
	}

    /**
     * Reattaches this activity as listener of a dialog fragment that survived recreation; the old
     * listener was the destroyed instance.
     */
    private void initSessionKeepAliveDialogFragment() {
        String fragmentClassName = SessionExtendDialog.class.getSimpleName();
        sessionKeepAliveDialogFragment = (SessionExtendDialog)
                getFragmentManager().findFragmentByTag(fragmentClassName);
        if (sessionKeepAliveDialogFragment!=null) {
            sessionKeepAliveDialogFragment.setListener(this);
        }

    }

	/**
     * Wraps the given root view in a RelativeLayout together with the inflated R.layout.busy_indicator view.
     *
     * @param v
     * @return
     */
    private View injectBusyIndicator(View v)
    {
        RelativeLayout progressbarParent = new RelativeLayout(this);
        ViewGroup.LayoutParams rp = v.getLayoutParams();
        // Only width and height carry over into the RelativeLayout params; any other layout params
        // of the original root are replaced.
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(rp.width, rp.height);
        v.setLayoutParams(lp);
        progressbarParent.addView(v);
        // Added after the content so it draws on top. The assignment also fills the busyIndicator
        // cache used by getBusyIndicator.
        progressbarParent.addView(busyIndicator = getLayoutInflater().inflate(R.layout.busy_indicator, progressbarParent, false));
        return progressbarParent;

    }

    private boolean isSessionDialogShowing() {
        if (sessionKeepAliveDialogFragment!=null) {
            return sessionKeepAliveDialogFragment.isShowing();
        }
        return false;
    }

    private void sendKMMessage(SessionData.SessionEvent e) {
        SessionData data = new SessionData(e);
        KronosMobile.getInstance().notifyEvent(data);
    }

    /**
     * The listener is only added here, after enableSwipeOnContent has configured goView.
     */
    private void setGesturePerformedListener() {
    	goView.addOnGesturePerformedListener(gestureListener);
    	gestureListenerSet = true;
    }

    private void showBusyIndicator(boolean isOn) {
        if (getBusyIndicator() != null) {
            getBusyIndicator().setVisibility(isOn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Default handler for errors with server-delivered messages.
     *
     * @param errorMessage
     *            - message to keep for the error dialog, if available.
     * @param dialogId
     *            - which error dialog to show.
     */
    private void showServerError(String errorMessage, int dialogId) {
        boolean waitingForIntent = true;

        // Three cases. A non-empty message is stored for the dialog. Null clears any stale message
        // but still shows the dialog. An empty string clears it and shows no dialog at all.
        if( errorMessage != null && errorMessage.length() > 0 ) {
            // Stash the error message string...
            getStateForConfigChanges().put(SERVER_ERROR_MESSAGE, errorMessage);
        }
        else if (errorMessage == null) {
            getStateForConfigChanges().remove(SERVER_ERROR_MESSAGE);
        }
        else {
            getStateForConfigChanges().remove(SERVER_ERROR_MESSAGE);
            waitingForIntent = false;
        }

        setIdle();

        // Only show the dialog while visible or handling an intent.
        if (waitingForIntent && (visible || handlingIntent)) {
            if( dialogId == SERVER_ERROR_DIALOG_ID ) {
                new ServerErrorDialog().show(getFragmentManager(), "ServerErrorDialogFragment");
            }
            else if( dialogId == SERVER_ERROR_HOME_DIALOG_ID ) {
                new ServerErrorWithHomeDialog().show(getFragmentManager(), "ServerErrorHomeDialogFragment");
            }
        }
    }

    /**
     * Tells the active activity that the server is unavailable.
     */
    private void showServerUnavailableError() {
        if (active) {
            ViewUtils.showConfirmDialog(KMActivity.this,
                            R.string.logon_activity_msg_wrong_server,
                            R.string.error,
                            new ViewUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    AppLog.verbose(KMActivity.LOGTAG,
                                                    "Server Unavailable dialog ok button pressed");
                                }
                            });
        }
    }

    /**
     * Binds to the location services unless the given connection is already bound, keeping the new
     * connection so onStop unbinds it.
     *
     * @param shouldbind
     */
    private void bindToLocationServices(boolean shouldbind, ServiceConnection connection)
    {
        if (shouldbind && connection == null)
        {
            locationConnection = KronosLocationService.bindService(this);
        }
    }

    /**
     * Shows the error of an {@link ErrorResponse}; an expired token shows the dialog leading home.
     *
     * @param errorResponse
     */
    public void handleServerError(ErrorResponse errorResponse)
	{
		String errorMessage = errorResponse != null ? errorResponse.errorMessage : null;
		int dialog = SERVER_ERROR_DIALOG_ID;
		// An expired token selects the dialog that leads home. A null errorResponse gives the
		// plain dialog with no message.
		boolean sessionTerminated = errorResponse != null ? errorResponse.isTokenExpired() : false;
		if (sessionTerminated)
		{
			dialog = SERVER_ERROR_HOME_DIALOG_ID;
		}
		showServerError(errorMessage, dialog);
	}

    public void handleServerError(String errorMessage) {
    	showServerError(errorMessage, SERVER_ERROR_DIALOG_ID);
   }

    /**
     * Handles the current intent with the bean for this screen.
     *
     * @param beanForScreen
     */
    protected abstract void handleIntent(Timestamped beanForScreen);

    /**
     * @return true for root activities
     */
    public boolean isRootActivity()
    {
        return false;
    }

	/**
	 * Only this variant loads the screen bean. Plain onCreate(Bundle) leaves beanForScreenName
	 * unset unless setBeanForScreenName is called.
	 */
	protected void onCreate(Bundle savedInstanceState, String beanName) {
		RoboGuice.getInjector(this).injectMembersWithoutViews(this);
		doOnCreate(savedInstanceState);

		// let's get the bean for this screen
		obtainPersistedBean(savedInstanceState, beanName);
	}

    // Hook for subclasses, called at the end of onSaveInstanceState.
    protected void clearSaveInstanceBundle(Bundle savedInstanceState){
        // NO OP, to be overridden by subclasses.
    }

    /**
     * Called after the content view has been set and the view members injected.
     */
    protected void onAfterSetContentView() {
        // NO OP
    }

    /**
     * Note that onRefresh() may be called in onResume().
     */
    protected void onRefresh() {
        // default do nothing, to be overridden by activities with a refresh button
    }

    /**
     * @return menu id of the refresh button, or 0 if there is none
     */
    protected int getRefreshButtonId()
    {
        return 0;
    }

    /**
     * Take any action you want upon a gesture action.
     *
     * @param dX
     */
    protected void handleGestureAction(float dX) {
    	// NO OP
    }

    public void handleStartActivityOnDefaultRESTResponseFailed(RESTResponse response, Intent intent) {
    	// NO OP
    }

    public void onRequestComplete() {
    	// NO OP
    }

    /** Called when the screen turns busy; subclasses may lock their inputs. */
    public void onBusyStart() {
    }

    /** Called when the screen turns idle again. */
    public void onBusyEnd() {
    }

    /**
     * Bean names share this map with the reserved keys below, so a bean must not be named
     * "_fetchers_", "_retry_id_" or "_is_busy_".
     */
    public static class ActivityState extends HashMap<String, Object> {

        private static final long serialVersionUID = -6129826116715214158L;

        private final static String fetchersKey = "_fetchers_";
        private final static String retryIdKey = "_retry_id_";
        // Global indicator the application is busy to some degree.
        private final static String busyKey = "_is_busy_";

        // Removes the ids of fetchers that no longer exist.
        private void pruneFetchers(Set<String> fetchIds) {
            Iterator<String> iterator = fetchIds.iterator();
            while(iterator.hasNext()) {
                if( RestRequest2.find(iterator.next()) == null ) {
                    iterator.remove();
                }
            }
        }

        private void clearRetryIds() {
            remove(retryIdKey);
        }

        private boolean isBusy() {
            Boolean result = (Boolean) get(busyKey);
            return (result == null ? false : result);
        }

        /**
         * Returns null when no retry is pending; callers must check.
         */
        private Set<String> getRetryIds() {
            return (Set<String>) get(retryIdKey);
        }

        private void setBusy(boolean isOn) {
            put(busyKey, isOn);
        }

        private Set<String> addRetryId(String fetcherId) {
            Set<String> items =
                (Set<String>) super.get(retryIdKey);
            if( items == null ) {
                items = new HashSet<String>(0);
                put(retryIdKey, items);
            }
            items.add(fetcherId);
            return items;
        }

        /**
         * Returns the live stored set after removing ids whose RestRequest2 no longer exists.
         * Callers that change it change the state.
         */
        public Set<String> getFetchers() {
            Set<String> items = (Set<String>) super.get(fetchersKey);
            if( items == null ) {
                items = new HashSet<String>(0);
                put(fetchersKey, items);
            }
            pruneFetchers(items);
            return items;
        }

        /** Same as {@link #getFetchers()}. */
        public Set<String> getResponseFetcherIds() {
            return getFetchers();
        }

        public void addFetcher(String fetcherId) {
            Set<String> items = (Set<String>) super.get(fetchersKey);
            if( items == null ) {
                items = new HashSet<String>();
                put(fetchersKey, items);
            }
            items.add(fetcherId);
        }
    }

    public static abstract class BeanInfo
    {
        public Context context;

        public boolean persistResponse()
        {
            // Demo or offline mode prevents persisting of responses.
            boolean demoMode = AppPreferences.isDemoMode(context);
            boolean offlineMode = AppPreferences.isOfflineEnabled(context);

            // Persisting requires demo mode off, offline mode off, and a subclass that returns
            // true from shouldPersistResponses.
            return !demoMode && !offlineMode && shouldPersistResponses();
        }

        public boolean shouldPersistResponses()
        {
            return false;
        }

        /**
         * @param intent
         * @param output
         * @return whether we assigned the output to the intent from which its bean will be obtained
         */
        public abstract boolean onAssignResponseToIntent(Intent intent, RESTResponse output);
    }

    private static enum FragmentLookupResult {
        CREATED_NEW_FRAGMENT,
        FOUND_EXISTING_FRAGMENT
    }

    /**
     * Returns the most recent instance of the given class currently in scope. When several activities of the same class match the given class, the most recent is returned.
     *
     * @param <T>
     * @param aClass
     * @return the most recent instance of a matching activity, or null if not found.
     */
    public static <T extends Context> T getTopActivity(Class<T> aClass)
    {
        // no activity yet
        if (activityStack.isEmpty())
        {
            return null;
        }

        // Scans from most recent to oldest. Class names must match exactly, so a subclass instance
        // does not match its superclass.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            KMActivity currentActivity = activityStack.get(i);
            if (currentActivity.getClass().getName().equals(aClass.getName())) {
                return (T) currentActivity;
            }
        }

        // not found
        return null;
    }

    /**
	 * @param aClass
	 *            android activity class to check
	 * @return the most recent instance of the given class in <B>active state</B>, or <code>null</code> if no matching activity is found. Matching compares class names exactly, subclasses do not match.
	 */
	public static <T extends Context> T getTopActiveActivity(Class<T> aClass)
	{
		if (activityStack.isEmpty())
		{
			return null;
		}

		for (int i = 0, size = activityStack.size(); i < size; i++)
		{
			KMActivity currentActivity = activityStack.get(i);
			// active is true only between onResume and onPause.
			if (currentActivity.active && currentActivity.getClass().getName().equals(aClass.getName()))
			{
				return (T) currentActivity;
			}
		}

		// not found
		return null;
	}

	/**
	 * Most recent KMActivity instance, matching any type.
	 *
	 * @return Returns the top of the activity stack.
	 */
    public static KMActivity getTopActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(0);
    }
}
