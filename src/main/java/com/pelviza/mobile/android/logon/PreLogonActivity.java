/*
 * Runs the screen shown before sign-in: it settles on a server address, learns how that server
 * expects users to log on, and opens the matching native, web, external or offline logon activity.
 * The address comes from one of four sources: EMM-governed settings, a "SERVER_URL" launch extra,
 * a nickname picked from the saved server list, or the typed field. The serverResponseCode field
 * holds the HTTP status of the last probe and decides whether the server counts as unknown or
 * offline. The proceedInProgress flag keeps checkServerAndProceed from starting a second proceed.
 * TokenLogon may first try a one-time-password logon and ask for device authentication. After
 * logon, policy questions must be answered before the post-logon activity is started, and a
 * refusal or failure logs the user off.
 */
package com.pelviza.mobile.android.logon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.inject.Inject;
import com.pelviza.mobile.android.Constants;
import com.pelviza.mobile.android.ContextHooks;
import com.pelviza.mobile.android.InstallationId;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.LaunchAlertsCenterActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.ResultHandler;
import com.pelviza.mobile.android.RestResponseListener;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.SessionEventListener;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.RecordDetails;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.common.data.DataAccess;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.common.token.TokenRequest;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthFailureType;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthenticationType;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthenticationActivity;
import com.pelviza.mobile.android.emm.EmmPreferenceAccess;
import com.pelviza.mobile.android.emm.EmmPreferenceStore;
import com.pelviza.mobile.android.http.rest.CookieDomains;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestClient;
import com.pelviza.mobile.android.http.rest.RestInvoker;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.RestRequestFactory;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.offline.OfflinePrefs;
import com.pelviza.mobile.android.offline.OfflineRecord;
import com.pelviza.mobile.android.policyquestion.PolicyQuestionHelper;
import com.pelviza.mobile.android.policyquestion.PolicyQuestionService;
import com.pelviza.mobile.android.policyquestion.QuestionAnswer;
import com.pelviza.mobile.android.policyquestion.QuestionDialog;
import com.pelviza.mobile.android.policyquestion.QuestionType;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.DefaultSettingsStore;
import com.pelviza.mobile.android.preferences.LogonStore;
import com.pelviza.mobile.android.preferences.ModuleContext;
import com.pelviza.mobile.android.preferences.PermissionSet;
import com.pelviza.mobile.android.preferences.PreferenceStore;
import com.pelviza.mobile.android.preferences.SharedLogonInfoStore;
import com.pelviza.mobile.android.punch.IntouchPunchActivity;
import com.pelviza.mobile.android.punch.PunchResultListener;
import com.pelviza.mobile.android.utils.AppPermissionHelper;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.widget.Spinner;
import com.pelviza.mobile.android.widget.ViewUtils;
import app.otp.OtpGenerator;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

import roboguice.inject.InjectView;

/**
 * Pre-logon screen: collects the server address, checks the server and forwards the user to the matching logon activity.
 */
public class PreLogonActivity extends KMActivity implements QuestionDialog.QuestionDialogListener, LogonListener,
        AppPermissionHelper.PermissionCallback {

    /**
     * Request code for whichever logon activity TokenLogon.navigateToLogonActivity opens. In
     * onActivityResult, RESULT_OK moves on to policy questions. A cancel carrying a connection
     * error re-runs startLogonScreen, a cancel with a changed server re-checks it, and any other
     * cancel finishes this screen.
     */
    private static final int LOGON_REQUEST_CODE = 4775;
    /**
     * Request code for the badge punch activity. Its result, whatever the result code, posts
     * message 1 to messageHandler, which resumes checkServerAndProceed.
     */
    private static final int INTOUCH_PUNCH_REQUEST_CODE = 10;
    /**
     * Request code for DeviceAuthenticationActivity. RESULT_OK continues to the policy questions;
     * any other result either opens the logon screen or first shows a dialog chosen by the failure
     * type returned in the data.
     */
    private static final int LOCAL_AUTH_REQUEST_CODE = 1;

    /**
     * Intent extra with the fully qualified class name of the activity to start once logon is done.
     */
    public static final String POST_LOGON_ACTIVITY_KEY = "post.logon.activity.key";

    /**
     * Saved-state key for whether proceeding past the pre-logon page is in progress.
     */
    public static final String PROCEED_IN_PROGRESS_KEY = "proceed.in.progress.key";

    /**
     * Config-change state key for whether the server fields were enabled.
     */
    private static final String SERVER_FIELDS_STATE_KEY = "server.fields.state";

    private static final int SET_PASSWORD_REQUEST_CODE = 1;
    /**
     * Request code for the system new-password screen, opened when no screen lock is set up;
     * onActivityResult opens the logon screen whatever it returns.
     */
    private static final int SCREEN_LOCK_REQUEST_CODE = 2;

    /**
     * Read twice: as a launch-intent extra in onCreate, and as a saved-state key in restoreState,
     * which runs afterwards. A caller can hand in an already known server status, and a status
     * saved before recreation overrides the one from the intent.
     */
    public static final String SERVER_RESPONSE_CODE_KEY = "server.response.code.key";

    /**
     * Zero means no server probe has produced a status yet; isServerStatusKnown treats every other
     * value as known.
     */
    private static final int DEFAULT_RESPONSE_CODE = 0;

    /**
     * Static, so it keeps its value across instances of this activity in the same process. The
     * spinner listener sets it, and populateServerList clears it when the saved list is empty.
     * When non-empty and no pending URL exists, resolveServerUrl looks the address up through it.
     */
    public static String selectedServerNickname = ""; // will be used to remember last server selected by the user
    /**
     * Taken from the "SERVER_URL" launch extra. In resolveServerUrl it outranks both the selected
     * nickname and the typed field. The proceed button clears it so that a manual press uses the
     * on-screen choice instead.
     */
    private String pendingServerUrl;
    /**
     * Static flag, reloaded from AppPreferences in onCreate and in each non-EMM call of
     * updateServerFields. It decides whether the nickname is required and whether the saved-server
     * spinner is shown.
     */
    public static Boolean multiServerEnabled = false;  // whether the multi-server feature is enabled

    @Inject
    private DemoLogon demoLogon;
    @Inject
    private LogonManager logonMgr;
    @Inject
    private PunchResultListener intouchPunchMgr;
    @Inject
    private IAppPermissionsMgr appPermissionsMgr;

    @InjectView(R.id.proceed)
    Button proceedButton;
    @InjectView(R.id.demo_btn)
    Button demoButton;

    @InjectView(R.id.spinner)
    Spinner serverSpinner;
    @InjectView(R.id.serverlbl)
    TextView serverLabel;
    @InjectView(R.id.server)
    EditText serverField;
    @InjectView(R.id.servernicknamedropdownlbl)
    TextView serverNicknameDropdownLabel;
    @InjectView(R.id.servernicknamelbl)
    TextView serverNicknameLabel;
    @InjectView(R.id.servernickname)
    EditText serverNicknameField;

    @InjectView(R.id.userinput_panel)
    ViewGroup userInputPanel;
    @InjectView(R.id.pre_logon_busy_indicator)
    View busyIndicator;
    @InjectView(R.id.error_message)
    TextView errorMessage;

    private PreferenceStore preferencesStore = new DefaultSettingsStore();
    private EmmPreferenceAccess emmHelper = new EmmPreferenceStore();
    protected int serverResponseCode = DEFAULT_RESPONSE_CODE;
    private RestInvoker restClient = new RestClient();
    /**
     * Posting message 1 here, rather than calling checkServerAndProceed straight from
     * onActivityResult, runs the check on a later pass of the message loop; any other message goes
     * to the default Handler handling.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent once the badge activity has returned
                case 1:
                    checkServerAndProceed();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    /**
     * Set true by handleProceedButton and restored after recreation through the saved-state
     * bundle. It is cleared only when a logon activity reports a changed server. While it is true,
     * checkServerAndProceed sets up the screen but never starts another proceed.
     */
    private boolean proceedInProgress;
    /**
     * Becomes true once device authentication returns failure data. It is handed to each later
     * TokenLogon as localAuthRequired, which makes attemptLogon skip the token logon and open the
     * logon activity directly.
     */
    private boolean localAuthFailed;

    /**
     * Given to ViewUtils.showServerError for 403 replies in checkServerAndLogon, so closing that
     * error dialog also hides the inline error text.
     */
    private final DialogInterface.OnClickListener clearErrorListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            clearErrorMessage();
            dialog.dismiss();
        }
    };

    /**
     * Receives the PRE_LOGON session event in onCreate; setEventNotifier can replace it before
     * onCreate runs.
     */
    ResultHandler eventNotifier = new SessionEventListener();

    /**
     * Acts only when the label exists and is not already GONE. It hides the label and also empties
     * it, so stale text does not return the next time the label is made visible.
     */
    private void clearErrorMessage() {
        if (errorMessage != null && View.GONE != errorMessage.getVisibility()) {
            errorMessage.setVisibility(View.GONE);
            errorMessage.setText("");
        }
    }

    /**
     * Used once the /logoff request succeeds. It clears session data and turns offline mode off
     * before opening the logon activity with no arguments, so the next logon starts fresh.
     */
    private void resetToLogon() {
        clearSessionData();
        AppPreferences.setOfflineEnabled(this, false);
        startLogonActivity(null, null);
    }

    /**
     * Re-enables the server URL and nickname fields when their saved state allows it.
     */
    private void restoreServerFields() {
        // Only ever enables the fields. When the saved state says they were not editable, the
        // fields stay disabled, which is how EMM-locked or offline-data cases keep their lock.
        if (isServerFieldsStateEditable()) {
            ViewUtils.enableEditText(serverField);
            ViewUtils.enableEditText(serverNicknameField);
        }
    }


    /**
     * Looks up the question fragment by the tag "PolicyQuestion" and removes it if present; it
     * does nothing when no question is on screen.
     */
    private void removePolicyQuestionFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment questionFragment = fragmentManager.findFragmentByTag("PolicyQuestion");

        if (questionFragment != null) {
            fragmentManager.beginTransaction()
                .remove(questionFragment)
                .commit();
        }
    }

    /**
     * Defaults to LaunchActivity. A class name in POST_LOGON_ACTIVITY_KEY overrides that default.
     * If the name cannot be loaded, the stack trace is printed and null is returned.
     */
    private Class<? extends Activity> getPostLogonActivityClass() {
        Class<? extends Activity> targetClass = null;
        String targetClassName = LaunchActivity.class.getName();
        Intent launchIntent = getIntent();
        String postLogonClassName = launchIntent.getStringExtra(POST_LOGON_ACTIVITY_KEY);
        if (postLogonClassName != null) {
            targetClassName = postLogonClassName;
        }

        try {
            targetClass = (Class<? extends Activity>) Class.forName(targetClassName);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
        return targetClass;
    }

    private String getEnteredServerUrl() {
        return resolveServerUrl();
    }

    /**
     * Picks the address in a fixed order. First comes the stored preference when EMM governs the
     * URL. Otherwise the pending launch URL is used, then the URL stored under the selected
     * nickname, then the trimmed typed text. For example, with no pending URL and nickname "Prod"
     * selected, the result is findLabel("Prod"), whatever the field shows. That lookup may give
     * null, which the proceed button reports as a missing address.
     */
    private String resolveServerUrl() {
        String serverUrl = "";
        if (emmHelper.isServerUrlGovernedByEmm(this)) {
            serverUrl = preferencesStore.getServerUrl(this);
        } else {
            if (!TextUtils.isEmpty(pendingServerUrl)) {
                serverUrl = pendingServerUrl;
            } else if (!TextUtils.isEmpty(selectedServerNickname)) {
                serverUrl = getServerListStore().findLabel(selectedServerNickname);
            } else {
                serverUrl = serverField.getText().toString().trim();
            }
        }
        return serverUrl;
    }

    /**
     * Wraps the one-time password in the logon representation built by LogonResponse and reads it
     * back as text. If reading fails, the stack trace is printed and null is returned.
     */
    private String buildLogonRequestText(String otp) {
        Representation representation = LogonResponse.buildLogonWithOtp(otp);

        String requestText = null;
        try {
            requestText = representation.getText();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return requestText;
    }

    /**
     * Works from the stored server URL, not the typed one. It always calls setupButtons first, so
     * the form is reset and its listeners are bound even when a proceed is already running or no
     * automatic proceed follows.
     */
    private void checkServerAndProceed() {
        String serverUrl = preferencesStore.getServerUrl(this);
        boolean hasUrl = serverUrl != null && serverUrl.length() > 0;
        boolean hasContacted = logonMgr.isContacted(this, serverUrl);
        boolean passThru= false;

        // A server URL handed over in the launch intent is used directly when multi-server is on
        if (multiServerEnabled && !TextUtils.isEmpty(pendingServerUrl)) {
            passThru = true;
        } else {
            // Without a pending multi-server URL, the screen passes straight through only when a
            // stored URL exists and that server was contacted before. In that case the input panel
            // is made invisible and the proceed runs on its own.
            passThru = hasUrl && hasContacted;
        }
        setupButtons(passThru, serverUrl);

        // A proceed already started, for example by a launch URL in onCreate or one restored after
        // recreation, must not be started twice. Only the screen setup above is done here.
        if (proceedInProgress) {
            return;
        } else {
            logDebug("onCreate::Server=" + serverUrl + ", hasContacted=" + hasContacted + ", passThru=" + passThru);
        }

        if (passThru) {
            handleProceedButton();
        }
    }

    /**
     * When policy questions apply, a token is fetched first and the questions follow from its
     * callback. Otherwise the post-logon activity is opened at once.
     */
    private void proceedAfterPolicyQuestions() {
        if (arePolicyQuestionsAvailable(this)) {
            logDebug("Questions are available and will be presented to the user");
            startTokenRequest();
        } else {
            logDebug("Questions are not available.");
            finishLogon();
        }
    }

    /**
     * Chooses the logon activity. Native is the default, and WEB or EXTERNAL logon modes switch
     * it. An offline server overrides all three: it uses offline logon when available and
     * otherwise leaves no target. The server must already have been contacted.
     */
    private void startLogonScreen() {
        boolean serverOffline = isServerOffline();
        String serverUrl = getEnteredServerUrl();
        LogonMode logonMode = logonMgr.getLogonMode(serverUrl);
        Class<? extends Activity> targetClass = NativeLogonActivity.class;
        // A server that has never answered keeps the user on this screen with the inline
        // wrong-server error and the fields re-enabled.
        if (!logonMgr.isContacted(this, serverUrl)) {
            showError(R.string.logon_activity_msg_wrong_server, true);
            logDebug("Staying on server URL screen as server has not yet been contacted.");
            restoreServerFields();
            return;
        } else {
            // This branch runs for every contacted server. It passes the LogonManager's server URL
            // to forgetServer, which saves that URL to the server list and then removes it by
            // name.
            forgetServer(logonMgr.getServerUrl(this));
        }

        if (logonMode.equals(LogonMode.WEB)) {
            targetClass = WebLogonActivity.class;
        } else if (logonMode.equals(LogonMode.EXTERNAL)) {
            targetClass = ExternalLogonActivity.class;
        }

        // If the server appears to be down, use offline logon when available; otherwise show an error
        if (serverOffline) {
            if (isOfflineLogonAvailable()) {
                targetClass = OfflineLogonActivity.class;
            } else {
                // A null target means the server looks down and offline logon is not possible, so
                // the screen shows the error instead of opening any activity.
                targetClass = null;
            }
        }

        if (targetClass != null) {
            // TokenLogon either tries a token logon first or opens targetClass straight away; it
            // also receives the offline flag and whether local authentication failed earlier.
            TokenLogon tokenLogon = new TokenLogon(targetClass, serverOffline, localAuthFailed);
            tokenLogon.attemptLogon();
        } else {
            setUserInputVisible(true);
            showError(R.string.logon_activity_msg_wrong_server, true);
            restoreServerFields();
        }
    }

    /**
     * Marks a proceed as running and stores the resolved URL unless EMM governs it. It then either
     * goes straight to the logon screen or probes the server. For example, if status 0 means
     * unknown, the server is checked with checkServerAndLogon. A known online status with logon
     * mode UNKNOWN also leads to a probe.
     */
    private void handleProceedButton() {
        proceedInProgress = true;
        String serverUrl = getEnteredServerUrl();
        if (!emmHelper.isServerUrlGovernedByEmm(this)) {
            preferencesStore.setServerUrl(this, serverUrl);
        }

        boolean serverStatusKnown = isServerStatusKnown();
        boolean authModeKnown = isAuthModeKnown();
        boolean serverOffline = isServerOffline();

        // If the server is offline and offline logon isn't available, treat the status as unknown so the server is checked again
        if (!isOfflineLogonAvailable() && serverOffline) {
            // For example, a stored offline status with no usable offline record becomes
            // "unknown". The branch below then probes the server again instead of opening a screen
            // that would only show an error.
            serverStatusKnown = false;
        }

        logDebug("handleProceedButton::statusKnown=" + serverStatusKnown +
                ", authModeKnown=" + authModeKnown + ", serverOffline=" + serverOffline);

        // Disable these fields to reduce accidental changes
        boolean serverFieldsEditable = ViewUtils.isFocusableInput(serverField);
        // Records whether the field was editable before disabling it. restoreServerFields re-enables
        // the fields only when this saved value is true.
        getStateForConfigChanges().put(SERVER_FIELDS_STATE_KEY, serverFieldsEditable);
        ViewUtils.disableEditText(serverField);
        ViewUtils.disableEditText(serverNicknameField);

        // An offline server skips the logon-mode requirement because startLogonScreen sends it to
        // offline logon whatever the mode.
        if (serverStatusKnown && (authModeKnown || serverOffline)) {
            startLogonScreen();
        } else {
            checkServerAndLogon();
        }
    }

    /**
     * Resets the busy indicator, the error text and the server fields, and binds both button
     * listeners anew on every call. restoreServerFields here re-enables fields that an earlier
     * handleProceedButton disabled, as long as their saved state was editable.
     */
    private void setupButtons(boolean passThru, String serverUrl) {
        showBusyIndicator(false);
        restoreServerFields();
        errorMessage.setEnabled(false);
        errorMessage.setVisibility(View.GONE);

        logDebug("server response code was: " + serverResponseCode);

        updateServerFields(serverUrl);
        userInputPanel.setVisibility(passThru ? View.INVISIBLE : View.VISIBLE);
        demoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchDemoMode();
            }
        });
        proceedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops any launch-supplied URL so that a manual press resolves the address from
                // the selected nickname or the typed field.
                pendingServerUrl = "";
                String serverUrl = getEnteredServerUrl();
                // Reports a missing address when the lookup gives none, or when nothing is typed
                // and no saved server is selected. In multi-server mode a nickname, either typed or
                // selected, is also required.
                if (serverUrl == null || (TextUtils.isEmpty(serverUrl.trim())
                        && TextUtils.isEmpty(selectedServerNickname))) {
                    showError(R.string.missing_server_address_entry, false);
                } else if (multiServerEnabled &&
                        TextUtils.isEmpty(serverNicknameField.getText().toString().trim())
                        && TextUtils.isEmpty(selectedServerNickname)) {
                    showError(R.string.missing_server_nickname_entry,
                            false);
                } else {
                    // Writing the trimmed text back keeps the field consistent with the value
                    // handleProceedButton resolves again, since resolveServerUrl also trims the
                    // typed text.
                    String trimmedUrl = serverUrl.trim();
                    if (!trimmedUrl.equals(serverUrl)) {
                        serverField.setText(trimmedUrl);
                    }
                    handleProceedButton();
                }
            }
        });
    }

    private boolean arePolicyQuestionsAvailable(Activity activity) {
        return PolicyQuestionHelper.shouldShowPolicyQuestion(activity);
    }

    /**
     * The activity passes itself as the demo logon's listener. The busy indicator shown here is
     * hidden again by onLogonSuccess.
     */
    private void launchDemoMode() {
        demoLogon.logon(this, preferencesStore, this);
        showBusyIndicator(true);
    }

    private void logDebug(String msg) {
        AppLog.info("WorkforceApp", "PreLogonActivity::" + msg);
    }

    /**
     * Sends a LOGOFF session event and then a GET to /logoff. The handler's accepts returns true
     * for every status, and its onSuccess calls resetToLogon.
     */
    private void logOff() {
        notifyObservers(new SessionData(SessionData.SessionEvent.LOGOFF));
        RestResultHandler handler = new RestListenerAdapter() {
            @Override
            public boolean accepts(Status status) {
                return true;
            }

            @Override
            public void onSuccess(Context context, Class<? extends Context> contextClass, RESTResponse response) {
                resetToLogon();
            }
        };

        // The request parts are named locals: a GET with no body or matrix parameters, a progress
        // display, and no retry.
        Method method = Method.GET;
        String body = null;
        String path = "/logoff";
        List<String> matrixParams = null;
        boolean showProgress = true;
        boolean retry = false;
        RestRequestFactory.createXmlRequest(getApplicationContext(), method, path, body, matrixParams, null,
                Arrays.asList(handler), null, showProgress, retry);

    }

    /**
     * The user has completed the logon process and the activity can now be dismissed.
     */
    private void finishLogon() {
        // Uses the class from the launch intent, or LaunchActivity when none was given.
        Class<? extends Activity> targetClass = getPostLogonActivityClass();
        logDebug("Logon is done. Will now pass control back to next activity: " + targetClass.getName());
        launchPostLogonActivity(targetClass);
    }

    /**
     * Does nothing unless the bundle holds a response code. The proceed flag is restored only in
     * that case and defaults to false.
     */
    private void restoreState(Bundle state) {
        if (null == state || !state.containsKey(SERVER_RESPONSE_CODE_KEY)) {
            return;
        }

        serverResponseCode = state.getInt(SERVER_RESPONSE_CODE_KEY);
        logDebug("Restoring response code: " + serverResponseCode);
        proceedInProgress = state.getBoolean(PROCEED_IN_PROGRESS_KEY, false);
    }

    /**
     * Used after the logon endpoint returned 404. It probes the server at an empty path. In the
     * background it records the status, works out and stores the logon mode, and marks the server
     * contacted. On success it opens the logon screen, and on error it shows the wrong-server
     * message and re-enables the fields.
     */
    private void checkExternalServer() {
        final String serverUrl = preferencesStore.getServerUrl(this);
        ResponseHandler handler = new ResponseHandler() {

            @Override
            public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
                serverResponseCode = statusCode;
                String logon = response.readText();
                LogonMode logonMode = logonMgr.determineLogonMode(statusCode, logon, serverUrl, context);
                logonMgr.setLogonMode(serverUrl, logonMode);
                logonMgr.onServerContacted(context, serverUrl, true);
            }

            @Override
            public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context) {
                showBusyIndicator(false);
                startLogonScreen();
            }

            @Override
            public void onError(int requestId, RESTResponse response, int statusCode, Context context) {
                setUserInputVisible(true);
                showError(R.string.logon_activity_msg_wrong_server, true);
                showBusyIndicator(false);
                restoreServerFields();
            }

            @Override
            public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
                serverResponseCode = statusCode;
                logDebug("Failure accessing what might be external logon server.  HTTP code " + serverResponseCode);
            }
        };

        restClient.invoke("", 0, this, handler, true);
        showBusyIndicator(true);
    }

    /**
     * The offline decision rests entirely on the last recorded HTTP status, as judged by
     * LogonManager2.isServerUnavailable.
     */
    private boolean isServerOffline() {
        return LogonManager2.isServerUnavailable(serverResponseCode);
    }

    private boolean isServerStatusKnown() {
        return !(DEFAULT_RESPONSE_CODE == serverResponseCode);
    }

    /**
     * The non-EMM branch shows the passed URL, or an empty string when it is null, and unlocks the
     * field. It also reloads the multi-server flag, and when that flag is on it rebuilds the
     * saved-server spinner from the list.
     */
    private void updateServerFields(String serverUrl) {
        String defaultUrl;
        // Under EMM the masked-URL setting supplies the address, and the passed URL is used only
        // when that is null. The field is then locked.
        String settingsUrl = preferencesStore.getMaskedServerUrl(this);
        if (emmHelper.isServerUrlGovernedByEmm(this)) {
            defaultUrl = settingsUrl != null ? settingsUrl : serverUrl;
            serverField.setText(defaultUrl);
            ViewUtils.disableEditText(serverField);
        } else {
            defaultUrl = serverUrl != null ? serverUrl : "";
            serverField.setText(defaultUrl);
            ViewUtils.enableEditText(serverField);
            //check if multi server feature is turned on.
            multiServerEnabled = AppPreferences.isMultiserverEnabled(KronosMobile.getInstance());
            if (multiServerEnabled) {
                //show multi server setting view
                AppLog.info("WorkforceApp", "Multi Server Feature is Enable and the UI will control accordingly");
                populateServerList(serverUrl);
            }
        }
    }

    /**
     * Returns whether the server fields should be enabled, based on the state saved before they were disabled.
     *
     * @return the saved state, or, if none was saved, <code>true</code> when there is no offline data.
     */
    private boolean isServerFieldsStateEditable() {
        Boolean value = (Boolean) getStateForConfigChanges().get(SERVER_FIELDS_STATE_KEY);
        return (null == value) ? !OfflineMgr.getInstance().offlineDataExists() : value;
    }

    /**
     * Opens the badge punch screen with "badge.launch.key" set. Its result comes back under
     * INTOUCH_PUNCH_REQUEST_CODE and resumes the server check.
     */
    private void launchBadgeActivity() {
        Intent launchIntent = new Intent(this, IntouchPunchActivity.class);
        launchIntent.putExtra("badge.launch.key", true);
        startActivityForResult(launchIntent, INTOUCH_PUNCH_REQUEST_CODE);
    }

    /**
     * True shows the message in the inline label beside the server field. False clears that label
     * and shows a modal dialog whose single button only dismisses it.
     */
    private void showError(int errMessageId, boolean showNextToServerField) {
        if (showNextToServerField) {
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(getResources().getText(errMessageId));
        } else {
            clearErrorMessage();
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.error))
                    .setMessage(errMessageId)
                    .setPositiveButton(getResources().getString(R.string.dialog_positive),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    /**
     * Shows or hides the user input panel of the pre-logon form.
     */
    private void setUserInputVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the panel's space in the layout, so the screen does not
        // jump when the panel returns.
        int newState = visible ? View.VISIBLE : View.INVISIBLE;
        userInputPanel.setVisibility(newState);
    }

    private void showBusyIndicator(boolean showIt) {
        busyIndicator.setVisibility(showIt ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Finishing after the start removes this screen from the back stack, so Back from the next
     * activity does not return here.
     */
    private void startActivityAndFinish(Class<? extends Activity> targetClass) {
        startActivity(new Intent(this, targetClass));
        finish();
    }

    /**
     * The context argument is not used; the flow continues into the policy-question step.
     */
    private void continueAfterDeviceAuth(Context context) {
        proceedAfterPolicyQuestions();

    }

    /**
     * Runs when the preferences screen returns RESULT_CANCELED. It unlocks the fields where
     * allowed, hides the busy indicator and shows the stored server URL again.
     */
    private void retryServerCheck() {
        restoreServerFields();
        String serverUrl = preferencesStore.getServerUrl(this);
        showBusyIndicator(false);
        updateServerFields(serverUrl);
    }

    /**
     * Offline logon needs a stored server URL with a valid offline record: that of the last
     * online user, on this server.
     */
    private boolean isOfflineLogonAvailable() {
        String serverUrl = preferencesStore.getServerUrl(this);
        OfflineRecord lastUser = OfflineMgr.getInstance().getLastOnlineUser();
        return (null != serverUrl) && lastUser != null && serverUrl.equals(new OfflinePrefs(this).getLastServer())
                && OfflineMgr.getInstance().userAllowedToLogonOffline(lastUser.getUserName());
    }

    /**
     * Adds the server to the saved server list if it is not there yet, using the entered nickname or a name derived from the URL.
     *
     * @return The priority field for the server URL in its {@link RecordDetails} object.
     */
    private int saveServerToList(String serverUrl) {
        // An entry already stored for the URL keeps its title. Only a new entry gets the typed
        // nickname, or the URL's cookie domain when none is typed, or the raw URL when that domain
        // is null. The entry is always saved and then read back, so the returned priority is the
        // stored one.
        RecordDetails details = getServerListStore().findBean(serverUrl);
        if (details == null) {
            details = new RecordDetails();
            details.setCode(serverUrl);
            String nickname = serverNicknameField.getText() != null ? serverNicknameField.getText().toString().trim() : null;
            if (TextUtils.isEmpty(nickname)) {
                String defaultNickname = CookieDomains.getDomain(serverUrl);
                details.setTitle(defaultNickname != null ? defaultNickname : serverUrl);
            } else {
                details.setTitle(serverNicknameField.getText().toString().trim());
            }
        }

        getServerListStore().saveBean(details);
        details = getServerListStore().findBean(serverUrl);
        return details.getPriority();
    }

    /**
     * Determines whether the app knows the correct sign-in process to use for the specified server.  When this method returns <code>false</code>, the
     * app will need to run the check server logic in order to perform the proper sign-in.
     */
    private boolean isAuthModeKnown() {

        // Uses the same URL resolution as the proceed path, so a mode learned for one address does
        // not count for another.
        String serverUrl = getEnteredServerUrl();
        LogonMode logonMode = logonMgr.getLogonMode(serverUrl);
        return !logonMode.equals(LogonMode.UNKNOWN);
    }

    /**
     * Asks only while the permissions manager reports the service as not available or supported.
     * The manager gets id 103 for phone state, and then 105 for media images on Android 13 and
     * later or 102 for external storage before that. onPermissionGranted checks these same ids.
     */
    private void requestPermissions() {
        if (!appPermissionsMgr.isServiceAvailableOrSupported()) {
            appPermissionsMgr.checkOrRequest(this, this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    103);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appPermissionsMgr.checkOrRequest(
                        this, this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        105);
            } else {
                appPermissionsMgr.checkOrRequest(this, this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
            }
        }
    }

    /**
     * A non-empty saved list hides the typed URL and nickname fields and shows the spinner. It
     * preselects the most recent entry by case-insensitive title, and each selection updates
     * selectedServerNickname. An empty list shows the typed fields again, blanks the nickname,
     * gives the spinner an empty adapter and clears the selection.
     */
    public void populateServerList(String defaultServerUrl) {
        serverLabel.setText(getResources().getString(R.string.server_url));
        List<String> serverNames = getServerListStore().listKeys();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.common_selection_list_item, serverNames);
        Spinner serverSpinner = (Spinner) findViewById(R.id.spinner);

        if (serverNames.size() > 0) {

            setServerFieldsVisibility(View.GONE);
            serverNicknameDropdownLabel.setVisibility(View.VISIBLE);
            this.serverSpinner.setVisibility(View.VISIBLE);
            serverSpinner.setAdapter(adapter);

            //setting the selection
            RecordDetails defaultRecordDetail = getServerListStore().loadLatest();
            if (defaultRecordDetail != null && !TextUtils.isEmpty(defaultRecordDetail.getTitle())) {
                // For example, for keys ["Prod", "Test"] and a latest title "test", the index is
                // 1; a title not in the list gives -1.
                int index = indexOfIgnoreCase(serverNames, defaultRecordDetail.getTitle());
                serverSpinner.setSelection(index);
            }
            serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    selectedServerNickname = (String) parent.getSelectedItem();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            setServerFieldsVisibility(View.VISIBLE);
            serverNicknameDropdownLabel.setVisibility(View.GONE);
            this.serverSpinner.setVisibility(View.GONE);
            serverNicknameField.setText("");
            serverNames.clear();
            this.serverSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.common_selection_list_item, serverNames));
            selectedServerNickname = "";
        }
    }

    /**
     * The URL and nickname inputs and their labels always change visibility together, so the
     * typed-entry form appears or disappears as a unit.
     */
    public void setServerFieldsVisibility(int visibility) {
        serverNicknameField.setVisibility(visibility);
        serverNicknameLabel.setVisibility(visibility);
        serverField.setVisibility(visibility);
        serverLabel.setVisibility(visibility);
    }

    /**
     * Called back by the demo logon; it hides the busy indicator shown by launchDemoMode and
     * unlocks the URL field.
     */
    @Override
    public void onLogonSuccess() {
        showBusyIndicator(false);
        ViewUtils.enableEditText(serverField);
    }

    /**
     * Probes the logon endpoint of the stored URL with ShowMode=true. In the background the status
     * is recorded, the logon mode is worked out and the server is marked contacted. A reply judged
     * a possible user error makes correctUrl trim the address, and onSuccess then probes again
     * with the new URL.
     */
    void checkServerAndLogon() {
        ResponseHandler handler = new ResponseHandler() {
            // Captured once, when the handler is created, from the stored preference;
            // onSuccessInBackground may replace it with the corrected address.
            private String serverUrl = preferencesStore.getServerUrl(PreLogonActivity.this);
            private boolean urlCorrected = false;

            /**
             * Removes a trailing "/logon" or "/navigator" from the entered server address and stores the result.  Underscore characters
             * are left in place.
             */
            private String correctUrl(Context context, String originalServerUrl) {
                // Start with the user's entry and try to correct it
                String resultUrl = originalServerUrl;

                resultUrl = resultUrl.replaceAll("/logon$", "");
                resultUrl = resultUrl.replaceAll("/navigator$", "");

                // The result is stored even when unchanged, and the changed flag makes onResume
                // write the stored URL back into the field.
                preferencesStore.setServerUrl(context, resultUrl);

                AppPreferences.setServerUrlChanged(context, true);

                if (!resultUrl.equals(originalServerUrl)) {
                    logDebug("Correcting server address from [" + originalServerUrl + "] to [" + resultUrl + "].");
                } else {
                    logDebug("Server address will not be corrected.");
                }

                return resultUrl;
            }

            @Override
            public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
                serverResponseCode = statusCode;
                String loginResponse = response.readText();
                LogonMode logonMode = logonMgr.determineLogonMode(statusCode, loginResponse, serverUrl, context);
                logonMgr.onServerContacted(context, serverUrl, true);
                if (logonMode.equals(LogonMode.POSSIBLE_USER_ERROR)) {
                    logDebug("It appears the user may have entered an incorrect URL.  Will attempt to correct this.");
                    String correctedUrl = correctUrl(context, serverUrl);
                    // Only a real change is worth a second probe; probing the unchanged URL would
                    // repeat the same request with the same reply.
                    urlCorrected = !correctedUrl.equals(serverUrl);
                    serverUrl = correctedUrl;
                    serverField.setText(serverUrl);
                } else {
                    // If we can determine the appropriate mode, save it for later
                    logonMgr.setLogonMode(serverUrl, logonMode);
                }
            }

            @Override
            public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context) {
                // A corrected URL starts a fresh probe, and the address is saved again only after
                // that probe. Otherwise the busy indicator goes away and the logon screen opens
                // with the mode just stored.
                if (urlCorrected) {
                    checkServerAndLogon();
                } else {
                    showBusyIndicator(false);
                    startLogonScreen();
                }
            }

            @Override
            public void onError(int requestId, RESTResponse response, int statusCode, Context context) {
                if (statusCode == Status.CLIENT_ERROR_NOT_FOUND.getCode()) {
                    // 404 here indicates that the logon path isn't present on the server; check for external logon
                    logDebug("Logon service endpoint not found.  Checking to see if this is an eternal logon server.");
                    checkExternalServer();
                } else {
                    // A server never contacted before gets the inline error. It is then passed to
                    // forgetServer and the fields are refreshed. In multi-server mode the shared
                    // time frame and the current logon settings are also dropped. A server
                    // contacted earlier proceeds using what is already known about it.
                    if (!logonMgr.isContacted(context, serverUrl)) {
                        setUserInputVisible(true);
                        showError(R.string.logon_activity_msg_wrong_server, true);
                        showBusyIndicator(false);
                        forgetServer(serverUrl);
                        updateServerFields(serverUrl);
                        if (multiServerEnabled) {
                            // if this server doesn't exist remove stale data persisted if any.
                            ModuleContext.sharedTimeFrame = null;
                            AppPreferences.currentLogonSettings = null;
                        }
                        restoreServerFields();
                    } else {
                        showBusyIndicator(false);
                        startLogonScreen();
                    }
                }
            }

            @Override
            public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
                // A 401 reply is replayed through onSuccessInBackground with status 200. The mode
                // is worked out as for a normal reply and the server is marked contacted.
                if (statusCode == Status.CLIENT_ERROR_UNAUTHORIZED.getCode()) {
                    // If the user needs to authenticate, they'll get the opportunity with the logon screen
                    onSuccessInBackground(requestId, response, Status.SUCCESS_OK.getCode(), context);
                    logDebug("External server returned 401.  Will treat this as successful contact.");
                } else if (statusCode == Status.CLIENT_ERROR_FORBIDDEN.getCode() &&
                        !ViewUtils.showServerError(PreLogonActivity.this, "PrelogonActivity 403 (forbidden) response for URL " + this.serverUrl + ", ShowMode=true.",
                                response.readText(), clearErrorListener)) {
                    onSuccessInBackground(requestId, response, Status.SUCCESS_OK.getCode(), context);
                    logDebug("External server returned 403.  Will treat this as successful contact.");
                } else {
                    serverResponseCode = statusCode;
                    logDebug("Failure getting authentication mode.  HTTP code " + serverResponseCode);
                }
            }
        };

        restClient.invoke("/bridge/rest/logon?ShowMode=true", 0, this, handler, true);
        showBusyIndicator(true);
    }

    int getServerResponseCode() {
        return serverResponseCode;
    }

    /**
     * Protected and resolved on every call, so a subclass can supply a different server-list
     * store.
     */
    protected DataAccess getServerListStore() {
        return DataAccess.getInstance();
    }

    /**
     * Implementation of <code>QuestionDialogListener</code>.
     */
    @Override
    public void onNegativeAnswer(QuestionAnswer answer, final boolean logOffAfter) {
        registerForAutoCancellation(PolicyQuestionService.getInstance().submitAnswer(this, answer, new PolicyQuestionService.SubmitCallback() {
            @Override
            public void onFailure() {
                setBusyState(false);
                logOff();
            }

            @Override
            public void onSuccess() {
                if (logOffAfter) {
                    removePolicyQuestionFragment();
                    logOff();
                } else {
                    PolicyQuestionService.getInstance().showNextQuestion(PreLogonActivity.this, PreLogonActivity.this);
                }
            }
        }));
    }

    /**
     * Linear search that returns the position of the first case-insensitive match, or -1 when
     * nothing matches.
     */
    public int indexOfIgnoreCase(List<String> list, String valueToFind) {
        boolean matchFound = false;
        int index = 0;

        for (String item : list) {
            if (valueToFind.equalsIgnoreCase(item)) {
                matchFound = true;
                break;
            }
            index++;
        }

        return matchFound ? index : -1;
    }

    /**
     * When the target is the alert-center activity, the module list is fetched and loaded in the
     * background before that activity opens. A failed fetch keeps the user here with a server
     * error. Every other target opens at once.
     */
    protected void launchPostLogonActivity(final Class<? extends Activity> targetClass) {
        if (LaunchAlertsCenterActivity.PostLogonTarget.ALERT_CENTER_ACTIVITY.getClassName().equals(targetClass.getName())) {
            ResponseHandler handler = new ResponseHandler() {

                @Override
                public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
                    ModuleList.load(context, response.getRepresentation());
                }

                @Override
                public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context) {
                    showBusyIndicator(false);
                    startActivityAndFinish(targetClass);
                }

                @Override
                public void onError(int requestId, RESTResponse response, int statusCode, Context context) {
                    setUserInputVisible(true);
                    showError(R.string.server_error, true);
                    showBusyIndicator(false);
                    restoreServerFields();
                    AppLog.error("WorkforceApp", "Failure getting modules response while proceeding to Alerts List.");
                }

                @Override
                public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
                }
            };
            restClient.invoke("/bridge/modules/rest/{apiversion}/modules", 0, this, handler, true);
            showBusyIndicator(true);
        } else {
            startActivityAndFinish(targetClass);
        }

    }

    /**
     * Reacts only to the phone-state, storage and media-image request ids, and only when the
     * permissions manager now reports its service as available. The notification request (104) is
     * not included.
     */
    @Override
    public void onPermissionGranted(int requestId) {
        if ((requestId == 103 ||
                requestId == 102 ||
                requestId == 105) &&
                appPermissionsMgr.isServiceAvailableOrSupported()) {
            ContextHooks.onAppStop(KronosMobile.getInstance());
        }
    }

    @Override
    public void onPermissionDenied(int requestId) {
    }

    void setServerResponseCode(int serverResponseCode) {
        this.serverResponseCode = serverResponseCode;
    }

    public void setEventNotifier(ResultHandler eventNotifier) {
        this.eventNotifier = eventNotifier;
    }

    public void setPreferencesStore(PreferenceStore preferencesStore) {
        this.preferencesStore = preferencesStore;
    }

    public void setRestClient(RestInvoker restClient) {
        this.restClient = restClient;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        if (requestCode == LOGON_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                proceedAfterPolicyQuestions();
            } else if (resultCode == RESULT_CANCELED) {
                // A connection error from the web logon is stored as the status. startLogonScreen
                // then runs again with it, which can lead to offline logon or the wrong-server
                // error when that status counts as unavailable.
                boolean connectionError = null != data && data.getBooleanExtra(BaseLogonActivity.webViewConnectionErrorKey, false);
                if (connectionError) {
                    serverResponseCode = Status.CONNECTOR_ERROR_CONNECTION.getCode();
                    startLogonScreen();
                    return;
                }

                boolean serverChanged = null != data && data.getBooleanExtra(BaseLogonActivity.serverChangedExtra, false);
                if (serverChanged) {
                    // Clearing the flag is required: checkServerAndProceed stops after setting up
                    // the screen while a proceed is marked as running.
                    proceedInProgress = false;
                    checkServerAndProceed();
                } else {
                    // A plain cancel from the logon activity closes the pre-logon screen too.
                    finish();
                }
            }
        } else if (requestCode == PREF_REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                retryServerCheck();
            }
        } else if (requestCode == INTOUCH_PUNCH_REQUEST_CODE) {
            // The badge screen's result code is not examined; the check resumes through
            // messageHandler.
            messageHandler.obtainMessage(1).sendToTarget();
        } else if (requestCode == LOCAL_AUTH_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                logDebug("Device Local Auth Enforcement succeeded");
                continueAfterDeviceAuth(getApplicationContext());
            } else {
                // Without result data there is no failure type to show, so the logon screen opens
                // directly; localAuthFailed stays unchanged.
                if (data == null) {
                    logDebug("Intent is null for REQUEST_AUTHENTICATION_ACTIVITY.  Unable to proceed.");
                    startLogonScreen();
                } else {
                    logDebug("Device Local Auth Enforcement failed");
                    // Setting this before the dialogs means any later TokenLogon from
                    // startLogonScreen skips the token logon.
                    localAuthFailed = true;
                    AuthFailureType authError = (AuthFailureType) data.getSerializableExtra("LocalAuthFailureType");
                    if (authError != null) {
                        switch (authError) {
                            // When no authentication is configured, the dialog depends on the type
                            // asked for. A fingerprint request gets a not-supported dialog that
                            // leads to the logon screen. Any other type gets a dialog that opens
                            // the system set-new-password screen, and that screen's return opens
                            // the logon screen.
                            case AUTH_NOT_CONFIGURED:
                                AuthenticationType authType = (AuthenticationType) data.getSerializableExtra("LocalAuthenticationType");
                                if (authType == AuthenticationType.FINGERPRINT) {
                                    logDebug("Fingerprint is not supported on this device.");
                                    new AlertDialog.Builder(this)
                                            .setTitle(getResources().getString(R.string.error))
                                            .setMessage(getResources().getString(R.string.fingerprint_not_supported))
                                            .setPositiveButton(getResources().getString(R.string.dialog_positive),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            startLogonScreen();
                                                        }
                                                    }).show();
                                } else {
                                    logDebug("Device screen lock is not configured.");
                                    new AlertDialog.Builder(this)
                                            .setTitle(getResources().getString(R.string.error))
                                            .setMessage(getResources().getString(R.string.screen_lock_settings))
                                            .setPositiveButton(getResources().getString(R.string.dialog_positive),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                                                            startActivityForResult(intent, SCREEN_LOCK_REQUEST_CODE);
                                                        }
                                                    }).show();
                                }
                                break;
                            case AUTH_GENERIC_ERROR:
                                logDebug("Device auth failed.");
                                new AlertDialog.Builder(this)
                                        .setTitle(getResources().getString(R.string.error))
                                        .setMessage(getResources().getString(R.string.localAuth_not_enforced))
                                        .setPositiveButton(getResources().getString(R.string.dialog_positive),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        startLogonScreen();
                                                    }
                                                }).show();
                                break;
                            case AUTH_FAILED:
                                logDebug("Not able to do local authentication.");
                                startLogonScreen();
                                break;
                            case AUTH_CANCELLED:
                                logDebug("authentication dialog cancelled.");
                                startLogonScreen();
                                break;
                        }
                    }
                }
            }
        } else if (requestCode == SCREEN_LOCK_REQUEST_CODE) {
            startLogonScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. The launch-extra status is read before restoreState, so saved state
        // wins. When a "SERVER_URL" extra is present, handleProceedButton runs at once and sets
        // proceedInProgress. The following checkServerAndProceed then only sets up the screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_logon);
        requestPermissions();
        requestNotificationPermission();

        Intent launchIntent = getIntent();
        serverResponseCode = launchIntent.getIntExtra(SERVER_RESPONSE_CODE_KEY, DEFAULT_RESPONSE_CODE);
        restoreState(savedInstanceState);
        SessionData data = new SessionData(SessionData.SessionEvent.PRE_LOGON);
        eventNotifier.onResult(data);
        // Whether the punch feature is present decides between resuming the check here and opening
        // the badge screen first.
        boolean hasFeature = intouchPunchMgr.handlePunchResult(Build.VERSION.SDK_INT, this);
        int badgePrelogonCode = launchIntent.getIntExtra("client.request.badge.prelogon.key", 0);

        multiServerEnabled = AppPreferences.isMultiserverEnabled(KronosMobile.getInstance());

        pendingServerUrl = launchIntent.getStringExtra("SERVER_URL");
        if (!TextUtils.isEmpty(pendingServerUrl)) {
            handleProceedButton();
        }
        // An intent carrying the badge pre-logon code skips the badge screen even when the feature
        // is present.
        if (!hasFeature || badgePrelogonCode == Constants.KEY_CLIENT_REQ_BADGE_PRELOGON_CODE) {
            checkServerAndProceed();
        } else {
            launchBadgeActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        appPermissionsMgr.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The changed flag is set by correctUrl; it is cleared here once the stored URL is shown,
        // so the field is rewritten once per correction.
        if (AppPreferences.isServerUrlChanged(this)) {
            String serverUrl = preferencesStore.getServerUrl(this);
            serverField.setText(serverUrl);
            AppPreferences.setServerUrlChanged(this, false);
        }

        // Runs on every resume, so the EMM lock, the multi-server flag and the spinner contents
        // follow the current preferences.
        updateServerFields(preferencesStore.getServerUrl(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the probe status and the proceed flag survive recreation; the server-field state
        // lives in getStateForConfigChanges instead.
        super.onSaveInstanceState(outState);
        outState.putInt(SERVER_RESPONSE_CODE_KEY, serverResponseCode);
        outState.putBoolean(PROCEED_IN_PROGRESS_KEY, proceedInProgress);
    }

    @Override
    public void onLogonStarted() {
        // Disable these fields to reduce accidental changes
        boolean serverFieldsEditable = ViewUtils.isFocusableInput(serverField);
        getStateForConfigChanges().put(SERVER_FIELDS_STATE_KEY, serverFieldsEditable);
        ViewUtils.disableEditText(serverField);
    }

    @Override
    public void onQuestionsDone() {
        // Called when no questions remain: the busy state ends and the post-logon activity opens.
        setBusyState(false);
        finishLogon();
    }

    /**
     * Null or empty URLs are skipped. Otherwise the URL is first passed to saveServerToList and
     * then removed from the store by the same name.
     */
    public void forgetServer(String url) {
        if (!TextUtils.isEmpty(url)) {
            saveServerToList(url);
            getServerListStore().removeByName(url);
        }
    }

    /**
     * Shows the busy state and hides the input panel while a token is requested. A token delivered
     * to showMessage is stored and the LOGON questions are fetched, and the first is shown when
     * fetching finishes. onRestError and onRestResponse both log the user off.
     */
    protected void startTokenRequest() {
        setBusyState(true);
        setUserInputVisible(false);
        RestResponseListener restListenener = new RestResponseListener() {
            @Override
            public void onSessionExpired(Context context) {
                // Do nothing.
            }

            @Override
            public void onRestError(int key, RESTResponse response, int i, Context context) {
                setBusyState(false);
                logOff();
            }

            @Override
            public void onRestResponse(int key, RESTResponse response, int i, Context context) {
                setBusyState(false);
                logOff();
            }

            @Override
            public void showMessage(String token, Context context) {
                AppPreferences.setCurrentToken(KronosMobile.getInstance(), token);
                PolicyQuestionService.getInstance().fetchQuestions(PreLogonActivity.this, new PolicyQuestionService.FetchCallback() {
                    @Override
                    public void onFinished() {
                        PolicyQuestionService.getInstance().showNextQuestion(PreLogonActivity.this, PreLogonActivity.this);
                    }
                }, QuestionType.LOGON);
            }
        };

        TokenRequest request = new TokenRequest(restListenener, this);
        request.requestToken();
    }

    @Override
    public void onPositiveAnswer(QuestionAnswer answer) {
        // After the answer is accepted, the current question fragment is removed before the next
        // question is shown; a failed submit logs off.
        registerForAutoCancellation(PolicyQuestionService.getInstance().submitAnswer(this, answer, new PolicyQuestionService.SubmitCallback() {
            @Override
            public void onFailure() {
                setBusyState(false);
                logOff();
            }

            @Override
            public void onSuccess() {
                removePolicyQuestionFragment();
                PolicyQuestionService.getInstance().showNextQuestion(PreLogonActivity.this, PreLogonActivity.this);

            }
        }));
    }

    public void requestNotificationPermission() {
        // Runtime notification permission applies only from Android 13; it is requested under id
        // 104 when not already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!appPermissionsMgr.hasNotificationPermission()) {
                appPermissionsMgr.checkOrRequest(
                        this, this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        104);
            }
        }
    }

    @Override
    protected void handleIntent(Timestamped object) {
        // Intentionally left blank.
    }

    /**
     * Holds one logon attempt for a chosen logon activity. attemptLogon either posts a
     * one-time-password logon built from a stored token, or opens the target activity when token
     * logon is not possible. tokenCallback handles the reply: success may ask for device
     * authentication before continuing, and failure opens the target activity. A 401 deletes the
     * stored token.
     */
    class TokenLogon {

        final PreLogonActivity owner = PreLogonActivity.this;
        private final Activity activity = PreLogonActivity.this;
        private Class<? extends Activity> targetActivity;
        private boolean serverOffline;
        private boolean localAuthRequired;
        /**
         * Loaded from the shared logon store in attemptLogon. It is later used with the person id
         * to delete the stored token after a failed token logon.
         */
        String tokenCredential;
        /**
         * Company info from the preferences store. Its personId selects the token record, and it
         * stays null when nothing is stored.
         */
        LogonResponse userSession = null;
        private ResponseHandler tokenCallback = new ResponseHandler() {

            @Override
            public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
                String logon = response.readText();
                // Parsing and storing run in the background; handleTokenLogonResult saves settings
                // on success or deletes the token on failure.
                LogonResponse result = LogonResponse.parseLogon(context, logon);
                owner.logDebug("Received token logon response with HTTP code: " + statusCode);
                handleTokenLogonResult(context, logon, result);
            }

            @Override
            public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context) {
                owner.setBusyState(false);

                // The two permission flags choose the device check. With both set, a fingerprint
                // is required. With only EXT_MOBILE_AUTH_WITH_NO_LOCAL_AUTH set, any local
                // authentication is accepted. Without that flag, no check is made and the flow
                // goes straight to the policy questions.
                PermissionSet permSet = new PermissionSet(owner);
                boolean extMobileAuth = permSet.hasFlag(PermissionSet.AccessFlag.EXT_MOBILE_AUTH_WITH_NO_LOCAL_AUTH);
                boolean extMobileAuthButWithoutFallBack = permSet.hasFlag(PermissionSet.AccessFlag.EXT_MA_LOCAL_AUTH_WO_FINGERPRINT);

                AuthenticationType authType = AuthenticationType.NONE;

                if (extMobileAuth & extMobileAuthButWithoutFallBack) {
                    AppLog.debug("WorkforceApp", "User will be challenged with fingerprint authentication.");
                    authType = AuthenticationType.FINGERPRINT;
                } else if (!extMobileAuthButWithoutFallBack & extMobileAuth) {
                    AppLog.debug("WorkforceApp", "User will be challenged with any local authentication.");
                    authType = AuthenticationType.ANY;
                }

                if (authType != AuthenticationType.NONE) {
                    launchDeviceAuth(authType);
                } else {
                    owner.continueAfterDeviceAuth(context);
                }
            }

            @Override
            public void onError(int requestId, RESTResponse response, int statusCode, Context context) {
                // A failed token logon falls back to the normal logon activity for the chosen
                // target.
                owner.setBusyState(false);
                navigateToLogonActivity(activity);
            }

            @Override
            public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
                owner.logDebug("Received token logon response failure with HTTP code: " + statusCode);

                // A 401 means the server refused the token, so the stored token for this person
                // and credential is deleted and later attempts skip token logon.
                if (statusCode == 401) {
                    MobileDatabase dbInstance = MobileDatabase.getDefaultInstance();
                    dbInstance.deleteAuthToken(userSession.personId, tokenCredential);
                }
            }
        };

        /**
         * localAuthRequired receives the activity's localAuthFailed flag; when it is true,
         * attemptLogon never tries a token logon.
         */
        public TokenLogon(Class<? extends Activity> targetActivity, boolean serverOffline, boolean localAuthRequired) {
            this.targetActivity = targetActivity;
            this.serverOffline = serverOffline;
            this.localAuthRequired = localAuthRequired;
        }

        /**
         * Passes the required authentication type and the device SDK level. The result returns
         * through LOCAL_AUTH_REQUEST_CODE in the outer activity's onActivityResult.
         */
        private void launchDeviceAuth(AuthenticationType authType) {
            Intent authIntent = new Intent(owner.getApplicationContext(), DeviceAuthenticationActivity.class);
            authIntent.putExtra("LocalAuthenticationType", authType);
            authIntent.putExtra("BUILD_SDK_INT", Build.VERSION.SDK_INT);
            owner.startActivityForResult(authIntent, LOCAL_AUTH_REQUEST_CODE);
        }

        private void handleTokenLogonResult(Context context, String logon, LogonResponse result) {

            // On success, the raw logon text is saved as the logon settings and the username is
            // stored. The session is logged in through LogonManager2 with an empty password, and
            // the logon mode is set to TOKEN. On failure, the person id is taken from the stored
            // settings to delete the token.
            if (result != null) {
                AppPreferences.setLogonSettings(context, logon);
                AppPreferences.setUsername(context, result.username);
                LogonResponse response = LogonResponse.parseLogon(context, logon);
                LogonManager2.logon(context, logon, response.username, "");
                AppPreferences.setLogonMode(owner, AppPreferences.LogonMode.TOKEN);
                owner.logDebug("Token logon successful.");
            } else {
                result = AppPreferences.getLogonSettings(context);
                MobileDatabase dbInstance = MobileDatabase.getDefaultInstance();
                dbInstance.deleteAuthToken(result.personId, tokenCredential);
                owner.logDebug("Token logon failed.");
            }
        }

        /**
         * Token logon is used only when the stored token and credential both exist and demo mode,
         * an offline server and a failed local authentication are all absent. For example, in demo
         * mode the target activity opens directly. Otherwise a one-time password is built from the
         * token record's sequence, the installation id and the token, then posted as an
         * authenticated logon.
         */
        public void attemptLogon() {
            LogonStore logonStore = new SharedLogonInfoStore();
            String serverUrl = AppPreferences.getServerUrl(activity);
            tokenCredential = logonStore.loadLogon(activity, serverUrl).getCredential();
            boolean demoMode = AppPreferences.isDemoMode(activity);
            userSession = owner.preferencesStore.getCompanyInfo(activity);
            MobileDatabase.AuthTokenRecord result = (userSession == null) ? null : MobileDatabase.getDefaultInstance().getAuthToken(userSession.personId, tokenCredential);
            String authToken = (result != null) ? result.getToken() : null;
            boolean hasToken = authToken != null;
            boolean hasUser = tokenCredential != null;
            if (demoMode || serverOffline || !hasToken || !hasUser || localAuthRequired) {
                // can't do token auth
                navigateToLogonActivity(activity);
            } else {
                String currentDeviceId = InstallationId.getInstallationId();
                String otp = OtpGenerator.generateOtpWithCounter(result.getSequence(), currentDeviceId, authToken);
                String logon = owner.buildLogonRequestText(otp);
                owner.logDebug("Attempting token logon...");
                RestRequest3 tokenLogon = new RestRequest3(Method.POST, "/bridge/rest/logon", null, logon, tokenCallback, 1, activity);
                tokenLogon.setAuthenticated(true);
                tokenLogon.execute();
                owner.setBusy();
            }
        }

        /**
         * Hands the last probe status and the offline flag to the logon activity and plays the
         * forward slide transition. The result returns under LOGON_REQUEST_CODE.
         */
        protected void navigateToLogonActivity(Activity activity) {
            Intent intent = new Intent(activity, targetActivity);
            intent.putExtra("http.status.code", owner.serverResponseCode);
            intent.putExtra("server.is.offline", serverOffline);
            ViewUtils.slideForward(activity);
            owner.startActivityForResult(intent, LOGON_REQUEST_CODE);
        }
    }
}
