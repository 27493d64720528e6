/*
 * Runs the native username and password logon screen. It validates the two fields, then disables
 * the inputs and shows the busy indicator. It then posts the credentials to /bridge/rest/logon
 * with two handlers, split by whether the status is an error. Those handlers are static, so they
 * reach the live screen through the static instance field and do nothing when it is null. Success
 * can lead to a missing-license error, the out-of-date dialog, the password-change dialog or
 * finishLogon. Failure leads to a wrong-credentials error, the offline prompt or a wrong-server
 * error. Busy indicator visibility and whether the username was editable are kept in the
 * config-change state map, so they survive recreation.
 */
package com.pelviza.mobile.android.logon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.LogonError;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.common.webview.WebViewCookies;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.AppOutOfDateDialog;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.http.rest.activity.ResetPasswordDialog;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.widget.CustomAlertBuilder;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

@SuppressLint("NewApi")
public class NativeLogonActivity extends BaseLogonActivity implements ResetPasswordDialog.ResetPasswordListener {

    /**
     * Key in the config-change state map. onStop stores the busy indicator visibility under it and
     * handleIntent restores it.
     */
    private static final String BUSY_INDICATOR_VISIBILITY_KEY = "bussy.indicator.visibility";

    /**
     * Key for a Boolean recording whether the username field was editable when the last logon was
     * posted. restoreInputs reads it.
     */
    private static final String USERNAME_FIELD_STATE_KEY = "username.field.state";

    public static final int REQUEST_CODE_LOGON = 2001;

    public static final int REQUEST_CODE_CHANGE_PASSWORD = 1993;

    protected TextView errorMessage;

    private EditText usernameField;

    private EditText passwordField;

    private Button logonButton;

    private View busyIndicator;

    /**
     * Extra key under which showPasswordChangeDialog puts the server's logon error message on this
     * activity's intent.
     */
    public static final String RESET_PASSWORD_MESSAGE_KEY = "reset_password_message";

    /**
     * The live screen used by the static logon callbacks. onCreate sets it before anything else
     * and onDestroy sets it to null, so responses that arrive after destruction change no UI.
     */
    private static NativeLogonActivity instance;

    /**
     * handleLogonSuccess sets it and handleIntent resets it. onPause reads it to choose between
     * clearing the stored password and clearing the list caches, and to decide how fetchers are
     * cancelled.
     */
    private boolean loggedIn;

    /**
     * Ids received in the "response_fetcher_id" intent extra. Because this is a set, a repeated id
     * is stored once. onPause cancels each id and empties the set when the screen finishes.
     */
    private Set<String> responseFetcherIds = new HashSet<String>();

    /**
     * Registers the request for auto-cancellation with the given activity. While any request stays
     * registered, bindViews and onResume keep the logon button disabled.
     */
    public static void postLogon(KMActivity activity, String username, String password, Representation representation) {
        activity.registerForAutoCancellation(RestRequestFactory2.executeXmlFlagged(activity, Method.POST,
                "/bridge/rest/logon", representation, null, null, createLogonCallbacks(activity, username, password),
                null, true));
    }

    /**
     * Always re-enables the password field. The username field is re-enabled only when the saved
     * flag is TRUE, so a missing flag (no post yet) or FALSE leaves it as it is.
     */
    private void restoreInputs() {
        Boolean usernameWasEditable = (Boolean) getStateForConfigChanges().get(USERNAME_FIELD_STATE_KEY);
        if (usernameWasEditable != null && usernameWasEditable) {
            ViewUtils.enableEditText(usernameField);
        }
        ViewUtils.enableEditText(passwordField);
    }

    /**
     * Only PASSWORD_CHANGE_REQUIRED and PASSWORD_EXPIRED count. errorType must not be null,
     * because equals is called on it.
     */
    private boolean requiresPasswordChange(LogonError.LogonErrorType errorType) {
        return errorType.equals(LogonError.LogonErrorType.PASSWORD_CHANGE_REQUIRED)
                || errorType.equals(LogonError.LogonErrorType.PASSWORD_EXPIRED);
    }

    /**
     * Two handlers. The first reads the body in onResponseInBackground and parses it in onSuccess. The second
     * routes its onSuccess to handleLogonError. Their accepts tests return opposite results
     * for the same status.
     */
    private static List<RestResultHandler> createLogonCallbacks(final Activity activity, final String username,
            final String password) {
        // The application context is captured once and used for parsing and for the stored logon
        // settings lookup, so neither depends on the activity passed in.
        final Context appContext = activity.getApplicationContext();
        return Arrays.asList((RestResultHandler) new RestListenerAdapter() {
            // Stays null unless onResponseInBackground ran before onSuccess on this handler.
            private String responseText;

            @Override
            public boolean accepts(Status status) {
                return !status.isError();
            }

            @Override
            public void onSuccess(Context context, Class<? extends Context> typeNotUsed, RESTResponse restResponse) {
                // Parses the text read in the background together with the credentials that were
                // typed. If the read failed, responseText is still null at this point.
                LogonResponse logonResponse = BaseLogonActivity.createLogonResult(appContext, responseText, username,
                        password);
                // A null parse result is handled as an error and the same response goes to
                // handleLogonError.
                if (logonResponse != null) {
                    // A user who is neither employee nor manager gets the license error. The form
                    // is unlocked again and the logon stops here.
                    if (!logonResponse.isEmployeeOrManager() && instance != null) {
                        instance.showError(R.string.logon_activity_msg_missing_license);
                        instance.busyIndicator.setVisibility(View.GONE);
                        instance.logonButton.setEnabled(true);
                        return;
                    }
                    if (instance != null) {
                        LogonResponse oldResponse = AppPreferences.getLogonSettings(appContext);
                        // If logon settings are already stored and they are not the legacy
                        // version, the out-of-date dialog is shown. No stored settings, or legacy
                        // stored settings, lead to success.
                        if (oldResponse != null && !oldResponse.isLegacyVersion()) {
                            instance.showAppOutOfDateDialog();
                        } else {
                            instance.handleLogonSuccess(restResponse, logonResponse);
                        }
                    }
                } else if (instance != null) {
                    instance.handleLogonError(restResponse);
                }

            }

            @Override
            public void onResponseInBackground(Context context, Class<? extends Context> typeNotUsed, RESTResponse restResponse) {
                try {
                    // The body is read on the background path so that onSuccess does no I/O. An
                    // IOException is only logged and leaves responseText null.
                    responseText = restResponse.getRepresentation().getText();
                } catch (IOException e) {
                    AppLog.errorWithCause("DemoApp", "Unable to read logon response", e);
                }
            }
        }, new RestListenerAdapter() {

            @Override
            public boolean accepts(Status status) {
                // This is the exact negation of the first handler's test, so any status is
                // accepted by exactly one of the two handlers.
                return status.isError();
            }

            @Override
            public void onSuccess(Context context, Class<? extends Context> typeNotUsed, RESTResponse restResponse) {
                if (instance != null) {
                    instance.handleLogonError(restResponse);
                }
            }
        });

    }

    /**
     * Marks the app unauthenticated, then finishes this screen and starts the forced
     * change-password screen with a forward slide.
     */
    private void openChangePassword(Context context) {
        AppPreferences.setAuthenticated(context, false);
        Intent intent = new Intent(this, NativeLogonChangePasswordActivity.class);
        ViewUtils.slideForward(this);
        finish();
        startActivity(intent);
    }

    /**
     * Unlocks the form, then clears the session cookies and the stored password before the dialog
     * appears.
     */
    private void showAppOutOfDateDialog() {
        busyIndicator.setVisibility(View.GONE);
        logonButton.setEnabled(true);
        WebViewCookies.clearSessionCookies();
        AppPreferences.setPassword(this, "");
        new AppOutOfDateDialog().show(getFragmentManager(), "AppOutOfDateDialogFragment");
    }

    /**
     * Unlocks the form and restores the inputs, then chooses a message. A 401 means wrong
     * credentials and moves focus to the username. Any other status offers offline logon if the
     * trimmed username is allowed it, and otherwise shows a wrong-server error. No response or no
     * status gives a generic error. In every branch the stored password is then cleared.
     */
    private void handleLogonError(RESTResponse restResponse) {
        busyIndicator.setVisibility(View.GONE);
        logonButton.setEnabled(true);
        restoreInputs();
        String userName = usernameField.getText().toString().trim();
        if (restResponse != null && restResponse.status != null) {
            if (Status.CLIENT_ERROR_UNAUTHORIZED.equals(restResponse.status)) {
                showError(R.string.logon_activity_msg_wrong_credentials);
                usernameField.requestFocus();
            } else if (OfflineMgr.getInstance().userAllowedToLogonOffline(userName)) {
                showOfflinePrompt();
            } else {
                showError(R.string.logon_activity_msg_wrong_server);
            }
        } else {
            showError(R.string.logon_activity_msg_error);
        }
        AppPreferences.setPassword(this, "");
    }

    private void handleLogonSuccess(RESTResponse restResponse, LogonResponse logonResponse) {
        busyIndicator.setVisibility(View.GONE);
        setIdle();
        // Set before branching, so onPause treats the user as logged in even when leaving from the
        // password-change dialog. In that case the list caches are cleared and the password is
        // kept.
        loggedIn = true;
        if (shouldPromptPasswordChange(logonResponse)) {
            showPasswordChangeDialog(logonResponse.logonError.message);
        } else {
            finishLogon();
        }
    }

    /**
     * Yes logs on offline. The retry button finishes this screen and starts LaunchActivity again.
     */
    private void showOfflinePrompt() {
        String title = getResources().getString(R.string.offline_prompt_title);
        String message = getResources().getString(R.string.offline_prompt_text);

        CustomAlertBuilder offlinePromt = new CustomAlertBuilder(NativeLogonActivity.this);
        offlinePromt.setTitle(title);
        offlinePromt.setMessage(message);
        offlinePromt.setIcon(null);
        offlinePromt.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginOffline();
            }
        });
        offlinePromt.setNegativeButton(R.string.offline_prompt_retry_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent goBack = new Intent(NativeLogonActivity.this, LaunchActivity.class);
                finish();
                startActivity(goBack);
            }
        });
        offlinePromt.show();
    }

    /**
     * Demo mode never prompts. Otherwise the prompt appears only when the response carries a logon
     * error whose type requires a new password.
     */
    private boolean shouldPromptPasswordChange(LogonResponse logonResponse) {
        if (!AppPreferences.isDemoMode(this)) {
            LogonError logonError = logonResponse.logonError;
            return logonError != null && requiresPasswordChange(logonError.errorType);
        }
        return false;
    }

    private void showPasswordChangeDialog(String loginErrorMessage) {
        Bundle bundle = new Bundle();
        bundle.putString(RESET_PASSWORD_MESSAGE_KEY, loginErrorMessage);
        // The message reaches the dialog's flow only through this activity's intent extra. The
        // bundle built above is never handed on.
        getIntent().putExtra(RESET_PASSWORD_MESSAGE_KEY, loginErrorMessage);
        ResetPasswordDialog dialog = new ResetPasswordDialog();
        dialog.show(getFragmentManager(), "PasswordChangeDialogFragment");
    }

    /**
     * Called from onStop, so a recreated screen can show the same indicator state in handleIntent.
     */
    private void saveBusyState() {
        getStateForConfigChanges().put(BUSY_INDICATOR_VISIBILITY_KEY, busyIndicator.getVisibility());
    }

    /**
     * One instance serves both the logon button and the password field's Done action.
     * validateFields stores the trimmed values in these fields for attemptLogon to use.
     */
    private class LogonClickListener implements View.OnClickListener, TextView.OnEditorActionListener {

        String username;

        String password;

        private void attemptLogon() {
            if (validateFields()) {
                String usernameLocal = usernameField.getText().toString();
                // When the server is flagged offline and this user may log on offline, the offline
                // prompt replaces the network post.
                if (isServerOffline() && usernameLocal != null && OfflineMgr.getInstance().userAllowedToLogonOffline(usernameLocal)) {
                    showOfflinePrompt();

                } else {
                    // Any open LaunchActivity has its response fetchers cancelled and is finished
                    // before the new logon starts.
                    LaunchActivity launchActivity = KMActivity.getTopActivity(LaunchActivity.class);
                    if (launchActivity != null) {
                        launchActivity.onCancelResponseFetchers(
                                launchActivity.getStateForConfigChanges().getResponseFetcherIds());
                        launchActivity.finish();
                    }
                    clearErrorMessage();
                    NativeLogonActivity activity = NativeLogonActivity.this;
                    // The session is flagged invalid first. initLogon then stores the server URL
                    // as the post-logon URL, and only after that is the server info saved.
                    AppPreferences.setSessionInvalid(activity, true);
                    String serverURL = AppPreferences.getServerUrl(activity);
                    ServerLogonInfo logonInfo = NativeLogonActivity.this.logonMgr.getServerInfo(activity,
                            serverURL);
                    initLogon(logonInfo, serverURL);
                    logonMgr.saveServerInfo(activity, logonInfo);
                    saveUsername();
                    String appVersion = getAppVersion();
                    // The body uses the trimmed values cached by validateFields, not the raw field
                    // text.
                    Representation r = LogonResponse.buildLogonWithPassword(username, password, appVersion);
                    logonButton.setEnabled(false);
                    busyIndicator.setVisibility(View.VISIBLE);
                    // Records whether the username was editable before both fields are disabled,
                    // for restoreInputs to read.
                    getStateForConfigChanges().put(USERNAME_FIELD_STATE_KEY,
                            ViewUtils.isFocusableInput(usernameField));
                    ViewUtils.disableEditText(usernameField);
                    ViewUtils.disableEditText(passwordField);
                    postLogon(NativeLogonActivity.this, username, password, r);
                }
            }
        }

        /**
         * Only a non-empty username is stored. After validateFields returns true the username is
         * always non-empty.
         */
        private void saveUsername() {
            if (username.length() > 0) {
                AppPreferences.setUsername(NativeLogonActivity.this, username);
            }
        }

        /**
         * Validates form fields.
         * 
         * @return true if the fields are valid
         */
        private boolean validateFields() {
            // Both values are trimmed, so input made only of spaces counts as missing. The
            // username is checked first, so focus goes to the first empty field, for example the
            // username when both are blank.
            this.username = usernameField.getText().toString().trim();
            this.password = passwordField.getText().toString().trim();
            if (username.length() == 0) {
                showError(R.string.logon_activity_msg_missing_fields);
                usernameField.requestFocus();
                return false;
            }
            if (password.length() == 0) {
                showError(R.string.logon_activity_msg_missing_fields);
                passwordField.requestFocus();
                return false;
            }
            return true;
        }

        @Override
        public void onClick(View clickedView) {
            // Clicks on any other view are ignored.
            if (clickedView.getId() == logonButton.getId()) {
                this.attemptLogon();
            }
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent ev) {
            // Returns false even after handling Done, so the event is not consumed and the
            // editor's default action still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                this.attemptLogon();
            }
            return false;
        }
    }

    /**
     * Looks up all views, hides the error label and the indicator, and attaches one shared
     * listener. The logon button is enabled only when nothing is registered for auto-cancellation,
     * so a logon that is still registered keeps it disabled.
     */
    private void bindViews() {
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        logonButton = (Button) findViewById(R.id.login);
        busyIndicator = findViewById(R.id.busy_indicator);
        errorMessage = (TextView) findViewById(R.id.error_message);
        errorMessage.setEnabled(false);
        errorMessage.setVisibility(View.GONE);
        LogonClickListener l = new LogonClickListener();
        passwordField.setOnEditorActionListener(l);
        logonButton.setOnClickListener(l);
        Set<String> autoCancelled = this.getRegisteredForAutoCancellation();
        logonButton.setEnabled(autoCancelled.isEmpty());
        busyIndicator.setVisibility(View.GONE);
    }

    /**
     * Sends an OFFLINE_LOGIN event with the untrimmed username text, then finishes logon.
     */
    private void loginOffline() {
        SessionData offlineLoginData = new SessionData(SessionData.SessionEvent.OFFLINE_LOGIN);
        offlineLoginData.put("UserName", usernameField.getText().toString());
        notifyObservers(offlineLoginData);
        finishLogon();
    }

    private String getAppVersion() {
        return AppPreferences.getVersionName(this);
    }

    protected void clearErrorMessage() {
        // Acts only when the label is visible or invisible. It hides the label and empties its
        // text.
        if (errorMessage != null && View.GONE != errorMessage.getVisibility()) {
            errorMessage.setVisibility(View.GONE);
            errorMessage.setText("");
        }
    }

    @Override
    public void onAttachedToWindow() {
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Busy start and end lock and unlock both fields around the base handling. Unlike
     * restoreInputs, the end of busy unlocks the username without checking the saved flag.
     */
    @Override
    public void onBusyEnd() {
        ViewUtils.enableEditText(usernameField);
        ViewUtils.enableEditText(passwordField);
        super.onBusyEnd();
    }

    @Override
    public void onBusyStart() {
        ViewUtils.disableEditText(usernameField);
        ViewUtils.disableEditText(passwordField);
        super.onBusyStart();
    }

    @Override
    protected boolean shouldInjectBusyIndicator(View view) {
        // Always false. This screen uses its own busy_indicator view from the layout.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the static callbacks can already reach this screen
        // during base creation.
        instance = this;
        super.onCreate(savedInstanceState);
        AppPreferences.setLogonMode(this, AppPreferences.LogonMode.KRONOS);
        setContentView(R.layout.logon);
        bindViews();
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Called through ResetPasswordDialog.ResetPasswordListener when the user accepts the dialog.
     */
    @Override
    public void onOkayButton() {
        openChangePassword(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.app_menu_reset_password) {
            openChangePassword(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Runs only when the screen is finishing. It cancels every recorded fetcher and empties
        // the set, then clears either the stored password (not logged in) or the list caches
        // (logged in).
        if (this.isFinishing()) {
            KMActivity topActivity = KMActivity.getTopActivity();
            // First launch means there is no top activity, or the top one is not the root. For
            // example, with a root top activity and loggedIn true, each fetcher is cancelled with
            // true. On first launch it is always cancelled with false.
            boolean isFirstLaunch = topActivity == null || !topActivity.isRootActivity();
            for (String responseFetcherId : responseFetcherIds) {
                RestRequest2.cancelFetcher(responseFetcherId, isFirstLaunch ? false : loggedIn);
            }
            responseFetcherIds.clear();
            if (!loggedIn) {
                AppPreferences.setPassword(this, "");
            } else {
                AbstractListCache.clearAll();
            }
            // On first launch, a different activity on top is sent home.
            if (isFirstLaunch && !(topActivity instanceof NativeLogonActivity) && topActivity != null) {
                topActivity.goHome();
            }
        }
        super.onPause();
    }

    /**
     * Sets the state of menu items before the menu is shown to the user.
     * 
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Whether the offline item is visible depends on the username currently typed.
        String username = usernameField.getText().toString();
        MenuItem offlineItem = menu.findItem(R.id.app_menu_go_offline);
        setOfflineMenuItemVisible(offlineItem, username);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Set<String> autoCancelled = this.getRegisteredForAutoCancellation();
        // The same button rule as in bindViews. The result is reset to RESULT_CANCELED on each
        // resume, so leaving without completing logon reports cancel with the current intent.
        logonButton.setEnabled(autoCancelled.isEmpty());
        setResult(Activity.RESULT_CANCELED, getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveBusyState();
    }

    protected void showError(int errorTextId) {
        clearErrorMessage();
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.error))
                .setMessage(errorTextId)
                .setPositiveButton(getResources().getString(R.string.dialog_positive),
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Stores the endpoint as the post-logon URL. attemptLogon calls this just before the server
     * info is saved.
     */
    protected void initLogon(ServerLogonInfo logonInfo, String endPoint) {
        logonInfo.setPostLogonUrl(endPoint);
    }

    /**
     * Clears session data, then rebinds the views, which hides the error and indicator and
     * re-checks the button. Finally it re-enables the inputs according to the saved flag.
     */
    @Override
    public void onLogoff() {
        clearSessionData();
        bindViews();
        restoreInputs();
    }

    @Override
    protected void handleIntent(Timestamped object) {
        Intent intent = getIntent();
        String responseFetcherId = intent.getStringExtra("response_fetcher_id");
        // Only the first fetcher id goes on to reset the form. For example, ids "a" then "b" make
        // the size 2 and return early, while a repeated "a" keeps the size at 1 and resets again.
        if (responseFetcherId != null) {
            responseFetcherIds.add(responseFetcherId);
            if (responseFetcherIds.size() > 1) {
                return;
            }
        }
        // Restores the visibility that onStop saved. With nothing saved, the GONE set in bindViews
        // is kept.
        Integer busyIndicatorVisibility = (Integer) getStateForConfigChanges().get(BUSY_INDICATOR_VISIBILITY_KEY);
        if (busyIndicatorVisibility != null) {
            busyIndicator.setVisibility(busyIndicatorVisibility);
        }
        loggedIn = false;
        String username = AppPreferences.getUsername(this);
        String password = AppPreferences.getPassword(this);
        usernameField.setText(username);
        passwordField.setText(password);
        // Dev builds replace the stored password with the debug password.
        if (KronosMobile.isDevBuild()) {
            passwordField.setText(KronosMobile.getDebugPassword());
        }
        // The stored username must not be null here. With a stored username, focus moves to the
        // password even if that field is empty.
        if (username.length() == 0) {
            usernameField.requestFocus();
        } else {
            passwordField.requestFocus();
        }
    }

    /**
     * A null username keeps the current text. userNameEnabled is unboxed, so a null value would
     * throw.
     */
    @Override
    protected void loginToServer(String username, Boolean userNameEnabled) {
        if (username != null) {
            usernameField.setText(username);
        }
        if (userNameEnabled) {
            ViewUtils.enableEditText(usernameField);
        } else {
            ViewUtils.disableEditText(usernameField);
        }
    }

}
