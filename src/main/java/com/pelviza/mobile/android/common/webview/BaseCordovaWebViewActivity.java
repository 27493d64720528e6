/*
 * Base activity hosting a web view fragment; subclasses supply the primary URL and the rule for
 * overriding URLs. It shows a busy state from prepareForLoad until onPageLoaded and hands
 * unauthorized replies to handleUnauthenticedResponse. On a page error it shows a wrong-server
 * dialog, and either confirming or cancelling closes the activity with RESULT_CANCELED.
 * replacePlaceholders fills @TOKENS@ in a URL from logon preferences, locale and stored server
 * logon info. getCookies supplies native cookies for non-file URLs, and most other host callbacks
 * return fixed defaults: no whitelisted plugins, bridge and session checks off, caching on.
 */
package com.pelviza.mobile.android.common.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.cordova.CordovaWebViewFragment;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.http.rest.NativeCookieProvider;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.logon.ServerLogonInfo;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.LogonStore;
import com.pelviza.mobile.android.preferences.SharedLogonInfoStore;
import com.pelviza.mobile.android.extensions.ExtensionUtils;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCordovaWebViewActivity extends KMActivity implements CordovaWebViewFragment.FragmentHost,
        WebViewFragment.WebViewCallbacks, CordovaActionHandler {

    /**
     * Sets RESULT_CANCELED with an empty intent and finishes; the error dialog and onCancel both
     * use it.
     */
    private void closeWithCancel() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void logMessage(String m) {
        String message = "BaseCordovaWebViewActivity::" + m;
        AppLog.info("UKGMobile", message);
    }

    @Override
    public void onPageLoaded(String status, boolean hasJs) {
        setBusyState(false);
    }

    @Override
    public void prepareForLoad() {
        setBusy();
    }

    @Override
    public void onUnauthorized() {
        handleUnauthenticedResponse(null, null);
    }

    public WebViewFragment getWebViewFragment() {
        // The fragment comes from the layout set in onCreate, so it can only be found after
        // setContentView has run.
        WebViewFragment fragment = (WebViewFragment) getFragmentManager().findFragmentById(R.id.webViewFragment);
        return fragment;
    }

    protected String replacePlaceholders(String url) {
        // In demo mode the person id comes from the demo logon settings; otherwise it comes from
        // the real ones.
        String personNumber = (AppPreferences.isDemoMode(this) ? AppPreferences.getDemoLogonSettings(this) : AppPreferences
                .getLogonSettings(this)).personId;
        
        LogonStore store = new SharedLogonInfoStore();
        String locale = ExtensionUtils.getLocaleForWeb(this);
        ServerLogonInfo logonInfo = store.loadLogon(this, AppPreferences.getServerUrl(this));
        String authority = ExtensionUtils.getWfcSchemAndAuthority();
        String serverPath = logonInfo.getPostLogonUrl().replaceAll(authority, "");

        // Every occurrence of each token is replaced; outside demo mode, a URL containing
        // demo=@DEMO_MODE@ becomes demo=false.
        return url.replaceAll("@LOCALE@", locale).replaceAll("@PERSON_NUM@", personNumber).replaceAll("@DEMO_MODE@",
                Boolean.toString(AppPreferences.isDemoMode(this))).replaceAll("@OFFLINE_MODE@",
                Boolean.toString(AppPreferences.isOfflineEnabled(this)))
                .replaceAll("@SERVER_PATH@", serverPath).replaceAll("@ENDPOINT@", authority);
    }

    @Override
    public void onPageError(String url) {
        ViewUtils.showConfirmDialog(this, R.string.logon_activity_msg_wrong_server, R.string.error, new ViewUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                closeWithCancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeWithCancel();
            }
        });
    }

    @Override
    public Map<String, Void> getPluginWhitelist() {
        // A fresh empty map, so no plugin names are whitelisted unless a subclass overrides this.
        return new HashMap<String, Void>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        WebViewFragment frag = this.getWebViewFragment();
        // Results also go to the web view fragment, after super has handled them.
        frag.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCancel() {
        closeWithCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cordova_webview_activity);
    }

    @Override
    public abstract boolean shouldOverrideUrl(String url);

    @Override
    public abstract String getPrimaryUrl();

    public String getErrorPageUrl() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public List<HttpCookie> getCookies(String url) {
        List<HttpCookie> retVal = new ArrayList<HttpCookie>();
        if (!url.contains("file:///")) {
            retVal = NativeCookieProvider.generateCookies(url, this);
        }
        return retVal;
    }

    @Override
    protected void handleIntent(Timestamped databaseObjectCreated) {
    }

    public boolean isFileUrlAllowed() {
        return false;
    }

    public String getPageTitle() {
        return null;
    }

    public boolean isBackEnabled() {
        return false;
    }

    public boolean isRetryEnabled() {
        return false;
    }

    public boolean isFullscreen() {
        return false;
    }

    /**
     * Left empty; the busy indicator is driven by prepareForLoad and onPageLoaded instead.
     */
    @Override
    public void setLoading(boolean isLoading) {
    }

    public boolean isCacheEnabled() {
        // The only flag here that defaults to true.
        return true;
    }

    @Override
    public void handleAction(JSONObject action, CallbackContext settings) throws JSONException {
    }

    /**
     * These screens run no angular app, so there is no app id to ask about unsaved data.
     */
    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public String getServerUrl() {
        return AppPreferences.getServerUrl(this);
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean isSessionValid() {
        return false;
    }

    /**
     * False: the page loads without first checking the server session.
     */
    @Override
    public boolean isBridgeEnabled() {
        return false;
    }

    @Override
    public boolean isWideViewport() {
        return false;
    }

    @Override
    public boolean shouldAllowOverscroll() {
        return false;
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public Object onPluginMessage(String id, Object data) {
        // data is dereferenced by toString, so it must be non-null; the message is only logged,
        // and null is returned.
        logMessage("Received cordova message: id = " + id + ", data = " + data.toString());
        return null;
    }
}
