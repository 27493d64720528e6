package com.pelviza.mobile.android.logon;

import android.content.Context;
import android.webkit.WebView;

import app.feature.FeatureFlags;
import com.pelviza.mobile.android.InstallationId;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.common.webview.WebViewCookies;
import com.pelviza.mobile.android.http.HttpLoader;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.DefaultSettingsStore;
import com.pelviza.mobile.android.preferences.LogonStore;
import com.pelviza.mobile.android.preferences.PreferenceStore;
import com.pelviza.mobile.android.preferences.SharedLogonInfoStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.restlet.data.Status;

/**
 * Logon manager that tracks the logon mode per server and the stored server logon info.
 */

public class LogonManager2 implements LogonManager {

    // constants
    static final String logonStartTag = "<Logon ";
    static final String logonEndTag = "</Logon>";
    static final String accessControlPointsKey = "accessControlPoints";

    /**
     * Static, so every LogonManager2 instance reads and writes the same store, and setServerStore
     * replaces it for all of them.
     */
    private static LogonStore serverStore = new SharedLogonInfoStore();

    private PreferenceStore logonUrlProvider = new DefaultSettingsStore();
    /**
     * Logon modes are keyed by the exact URL string, held only in memory and emptied on every
     * APP_LAUNCH event.
     */
    private Map<String, LogonMode> logonModes = new HashMap<String, LogonMode>();

    /*
       * (non-Javadoc)
       *
       * @see com.pelviza.mobile.android.logon.LogonManager#update(java.util.Observable, java.lang.Object)
       */
    @Override
    public void update(Observable obs, Object data) {

        // Only SessionData notifications are acted on; any other payload is ignored.
        if (data instanceof SessionData) {
            handleEvent((SessionData) data);
        }

    }

    private void handleEvent(SessionData data) {
        KronosMobile app = KronosMobile.getInstance();

        switch (data.getEvent()) {
            case APP_LAUNCH:
                // The flag is set by LOGON_QUESTIONS_START and cleared by LOGON_QUESTIONS_END, so
                // finding it still set at launch means the last run never reached the end event;
                // the WebView cache is cleared in that case.
                if (AppPreferences.isLogonQuestionsInProcess(app)) {
                    HttpLoader.clearWebViewCache(app);
                }

                logonModes.clear();
                break;
            case PRE_LOGON:
                // A WebView is created before the session cookies are cleared.
                new WebView(KronosMobile.getInstance());
                WebViewCookies.clearSessionCookies();

                AppPreferences.setLogonMode(app, AppPreferences.LogonMode.OTHER);
                // A demo session ends on the way back to the logon screen, so the next logon reaches the typed server.
                AppPreferences.setDemoMode(app, false);

                break;
            case ONLINE_LOGIN:
                handleOnlineLogin((LogonResponse) data.get("LogonBean"), (String) data.get("ServerName"));
                break;
            case LOGOFF:
                String serverUrl = AppPreferences.getServerUrl(app);
                // The token is deleted under the post-logon URL, the same value logon() sends as
                // "ServerName" and handleOnlineLogin stores it under, so both sides must keep
                // using getPostLogonUrl.
                String wfcUrl = serverStore.loadLogon(app, serverUrl).getPostLogonUrl();
                clearAuthToken(app, wfcUrl);
                break;
            case LOGON_QUESTIONS_START:
                AppPreferences.setLogonQuestionsInProcess(app, true);
                break;
            case LOGON_QUESTIONS_END:
                AppPreferences.setLogonQuestionsInProcess(app, false);
                break;
        }
    }

    /**
     * The person id comes from the stored logon settings, which logon() writes, so this deletes
     * the token of the last user who logged on.
     */
    private void clearAuthToken(Context context, String postLogonUrl) {
        MobileDatabase db = MobileDatabase.getDefaultInstance();
        String personNum = AppPreferences.getLogonSettings(context).personId;
        log("Logoff - deleting auth token for user: " + personNum);
        db.deleteAuthToken(personNum, postLogonUrl);
    }

    /**
     * Returns null when the XML does not parse or when any step throws. The ONLINE_LOGIN event
     * fires once the logon settings are saved (the session timeout handler is chosen and timed from
     * them) but before the password and feature tokens are, so listeners take those from the
     * LogonBean in the event. If a later step throws, the writes made before it stay in place.
     */
    public static LogonResponse logon(Context context, String logonXml, String userName, String password) {
        LogonResponse logonBean;

        try {
            logonBean = LogonResponse.parseLogon(context, logonXml);

            if (logonBean == null)
                return null;

            // notify SessionData of online login
            String urlString = AppPreferences.getServerUrl(context);
            ServerLogonInfo info = serverStore.loadLogon(context, urlString);
            // In demo mode this is the fixed localhost URL, not the stored one.
            String serverName = info.getPostLogonUrl();

            AppPreferences.setLogonSettings(context, logonXml);
            SessionData sessionData = new SessionData(SessionData.SessionEvent.ONLINE_LOGIN);
            sessionData.put("UserName", userName);
            sessionData.put("ServerName", serverName);
            sessionData.put("LogonBean", logonBean);
            KronosMobile.getInstance().notifyEvent(sessionData);

            AppPreferences.setApiVersion(context, logonBean.apiVersion);
            AppPreferences.setAuthenticated(context, true);

            // Without rememberPassword, any earlier stored password is overwritten with an empty
            // string.
            if (logonBean.rememberPassword) {
                AppPreferences.setPassword(context, password);
            } else {
                AppPreferences.setPassword(context, "");
            }

            if (!AppPreferences.isDemoMode(context)) {
                AppPreferences.setLoginSuccessful(context, true);
            }

            // Save feature tokens.
            String personNum = logonBean.personId;
            // Clearing first keeps tokens from an earlier logon by the same person from surviving
            // next to the new ones.
            FeatureTokenHelper.removeFeatureTokens(personNum);
            FeatureTokenHelper.addFeatureTokens(personNum, logonXml);

        } catch (Exception ex) {
            AppLog.errorWithCause("UKGMobile", "Logon Error.", ex);
            return null;
        }

        return logonBean;
    }

    private void handleOnlineLogin(LogonResponse logonBean, String serverName) {

        MobileDatabase db = MobileDatabase.getDefaultInstance();
        String authToken = logonBean.authToken;
        log("Online login for user: " + logonBean.personId);
        if (authToken != null) {
            log("Auth token found in the logon response.  Will persist it.");
            MobileDatabase.AuthTokenRecord authRec = db.getAuthToken(logonBean.personId, serverName);
            // The sequence grows by one per logon: with no record the token is stored with 1, and
            // after a record with sequence 4 it is stored with 5.
            long sequence = (authRec != null) ? authRec.getSequence() : 0;
            db.insertAuthToken(logonBean.personId, serverName, InstallationId.getInstallationId(), authToken, 1 + sequence);
        }
    }

    private boolean isNullOrEmpty(String s) {
        if ((s == null) || (s.length() == 0)) {
            return true;
        }

        return false;
    }

    private boolean isKronosPage(String responseBody) {
        if (isNullOrEmpty(responseBody))
            return false;

        // Presence of <body id="kronos"> indicates the URL is for a Kronos page.
        String signatureElement = "<body id=\"kronos\"";
        return (responseBody.contains(signatureElement));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelviza.mobile.android.logon.LogonManager#getLogonUrl(android.content.Context)
     */
    @Override
    public String getLogonUrl(Context context) {

        String urlString = getServerUrl(context);
        ServerLogonInfo info = serverStore.loadLogon(context, urlString);
        return info.getPostLogonUrl();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelviza.mobile.android.logon.LogonManager#getServerUrl(android.content.Context)
     */
    @Override
    public String getServerUrl(Context context) {
        return logonUrlProvider.getServerUrl(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelviza.mobile.android.logon.LogonManager#onServerContacted(android.content.Context, java.lang.String,
     * boolean)
     */
    @Override
    public void onServerContacted(Context context, String urlString, boolean contacted) {

        ServerLogonInfo info = serverStore.loadLogon(context, urlString);
        if (info == null) {
            // A server seen here for the first time is recorded as WFC-managed with no post-logon
            // URL.
            info = new ServerLogonInfo(urlString, null, true, contacted);
        }
        log("Made contact with server: [" + urlString + "]");
        info.setContacted(contacted);
        serverStore.saveLogon(context, info);
    }

    @Override
    public ServerLogonInfo getServerInfo(Context context, String urlString) {
        return serverStore.loadLogon(context, urlString);
    }

    /**
     * Restlet connector-error statuses, which are not real HTTP codes, count as unavailable, and
     * so does HTTP 503.
     */
    public static boolean isServerUnavailable(int responseCode) {
        Status status = new Status(responseCode);
        return status.isConnectorError() || responseCode == 503;

    }

    private static void log(String msg) {
        AppLog.info("UKGMobile", "LogonMgr:: " + msg);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelviza.mobile.android.logon.LogonManager#determineLogonMode(int, java.lang.String, java.lang.String,
     * android.content.Context)
     */
    @Override
    public LogonMode determineLogonMode(int responseCode, String responseBody, String urlString, Context context) {

        FeatureFlags.getInstance();

        LogonMode logonstatus = LogonMode.UNKNOWN;

        log("About to determine server logon mode based on response code of: " + responseCode);

        // Any response code other than 200 leaves the mode UNKNOWN.
        if (responseCode == 200) {

            log("Got a 200, will check if XML logon info present...");

            // Look for the Logon element and return if present
            LogonResponse logonBean = LogonResponse.parseLogonWithAuthType(context, responseBody);

            if (logonBean != null) {
                // authType is used as an ordinal, so the order of the LogonMode constants must
                // match the server's values. An out-of-range value throws
                // ArrayIndexOutOfBoundsException.
                logonstatus = LogonMode.values()[logonBean.authType];
                log("Found valid logon XML, with a mode value of " + logonstatus);

            } else {
                log("Did not find Logon XML in the response.");

                // A 200 with an empty body is taken to mean native logon.
                if (isNullOrEmpty(responseBody)) {
                    logonstatus = LogonMode.NATIVE;
                    log("The response was empty so assuming native login");
                }
                // If we can pretty much assume the user typed the URL incorrectly, let them know.
                else if (isPossibleUserError(responseBody, urlString)) {
                    logonstatus = LogonMode.POSSIBLE_USER_ERROR;

                } else {
                    logonstatus = LogonMode.EXTERNAL;
                    log("Found some text in the response, but I don't recognize it.  Thus I will assume the logon URL is EXTERNAL");
                    // The log is capped at the first 500 characters of the body, followed by a
                    // marker.
                    String firstKb = (responseBody.length() > 500) ? responseBody.substring(0, 500)
                            + "[********* TRUNCATED ********]" : responseBody;
                    log("Here are the first 500 bytes of the response:\n" + firstKb);
                }
            }

        }

        return logonstatus;
    }

    /**
     * Answer a best guess as to whether the URL for a non-answer is invalid. This is assumed when the server sent
     * back a Kronos page and the URL ends with /logon.
     *
     * @return true if the URL looks invalid, false if not
     */
    private boolean isPossibleUserError(String responseBody, String urlString) {
        boolean isKronosPage = (!isNullOrEmpty(responseBody)) ? isKronosPage(responseBody) : false;

        // Does the URL end with something that looks like the logon URL?
        boolean matchesPattern = (!isNullOrEmpty(urlString)) ? urlString.endsWith("/logon") : false;

        // Both conditions are needed: a Kronos page at a URL that does not end in "/logon" is
        // still treated as EXTERNAL.
        boolean looksInvalid = isKronosPage && matchesPattern;

        log("Attempting to determine if URL might have been entered incorrectly: [isKronosPage=" + isKronosPage
                + "], [matchesPatter=" + matchesPattern + "] ---> [possible_user_error=" + looksInvalid + "]");

        return looksInvalid;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelviza.mobile.android.logon.LogonManager#getLogonUrlPath(android.content.Context)
     */
    @Override
    public String getLogonUrlPath(Context context) {

        return "/" + getLastUrlSegment(getLogonUrl(context));
    }

    @Override
    public String getServerUrlPath(Context context) {

        return "/" + getLastUrlSegment(getServerUrl(context));
    }

    /**
     * Answer assuming <code>s</code> is a URL with a slash on the end, answer the last segment of the URL path without
     * the slash.
     * 
     * @param s
     *            - a URL string
     * @return the last path segment, or null if there is none
     */
    @Override
    public String getLastUrlSegment(String s) {
        String[] urlSplit = s.split("\\?");
        // ignore the query string if present
        String withoutQuery = urlSplit[0];
        // determine whether URL ends with a slash
        boolean trailingSlashPresent = withoutQuery.endsWith("/");
        String path = withoutQuery;
        if (trailingSlashPresent) {
            // remove any trailing slash
            path = withoutQuery.substring(0, withoutQuery.length() - 1);

        }
        String[] split = path.split("/");
        return (split.length > 0) ? split[split.length - 1] : null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.pelviza.mobile.android.logon.LogonManager#removeLogonMode(java.lang.String)
     */
    @Override
    public void removeLogonMode(String urlString) {

        logonModes.remove(urlString);
    }

    /*
     * (non-Javadoc)
     *
     *
     * @see com.pelviza.mobile.android.logon.LogonManager#getLogonMode(java.lang.String)
     */
    @Override
    public LogonMode getLogonMode(String urlString) {

        LogonMode logonMode = logonModes.get(urlString);
        // A URL with no entry reads as UNKNOWN, so an unset mode cannot be told apart from a
        // stored UNKNOWN.
        return logonMode == null ? LogonMode.UNKNOWN : logonMode;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.pelviza.mobile.android.logon.LogonManager#setLogonMode(java.lang.String,
     * com.pelviza.mobile.android.logon.LogonMode)
     */
    @Override
    public void setLogonMode(String urlString, LogonMode mode) {

        log("Setting logon mode to " + mode);

        logonModes.put(urlString, mode);
    }

    public void setServerStore(LogonStore store) {
        serverStore = store;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelviza.mobile.android.logon.LogonManager#extractLogonXml(java.lang.String)
     */
    @Override
    public String extractLogonXml(String responseBody) {
        // this method returns null if the response body does not contain Logon
        // XML

        if (responseBody == null) {
            // A null body is handled like an empty one, so the result is null.
            responseBody = "";
        }

        String logonXml = null;

        int start = responseBody.indexOf(logonStartTag);
        int end = responseBody.indexOf(logonEndTag);

        // Both indexes are first occurrences. If the first end tag comes before the first start
        // tag, nothing is extracted.
        if ((start != -1) && (end != -1) && (end > start)) {
            logonXml = responseBody.substring(start, end + logonEndTag.length());
        }

        return isInvalidLogonXml(responseBody, logonXml) ? null : logonXml;
    }

    private boolean isInvalidLogonXml(String responseBody, String logonXml) {

        // The XML is rejected when the Logon element is the whole body with nothing around it, or
        // when it lacks accessControlPoints. For example, a body that is exactly "<Logon
        // ...>...</Logon>" gives null.
        return logonXml == null || (logonXml.length() == responseBody.length())
                || !logonXml.contains(logonStartTag) || !logonXml.contains(logonEndTag)
                || !logonXml.contains(accessControlPointsKey);
    }

    @Override
    public void markWfcManaged(Context context, String urlString, boolean wfcManagedLogon) {

        ServerLogonInfo info = serverStore.loadLogon(context, urlString);
        if (info == null) {
            // A server seen here for the first time is recorded as not yet contacted.
            info = new ServerLogonInfo(urlString, null, wfcManagedLogon, false);
        }
        log("Server: [" + urlString + "] is a WFC-managed logon.");
        info.setWfcManagedLogon(wfcManagedLogon);
        serverStore.saveLogon(context, info);

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.pelviza.mobile.android.logon.LogonManager#saveServerInfo(android.content.Context,
     * com.pelviza.mobile.android.logon.ServerLogonInfo)
     */
    @Override
    public void saveServerInfo(Context context, ServerLogonInfo info) {
        serverStore.saveLogon(context, info);

    }

    @Override
    public boolean isContacted(Context context, String urlString) {

        ServerLogonInfo info = serverStore.loadLogon(context, urlString);
        // A server with no stored record counts as not contacted and, below, as not WFC-managed.
        return info == null ? false : info.isContacted();

    }

    @Override
    public boolean isWfcManagedLogon(Context context, String urlString) {

        ServerLogonInfo info = serverStore.loadLogon(context, urlString);
        return info == null ? false : info.isWfcManagedLogon();
    }

    @Override
    public boolean isKronosLogonPage(String responseBody) {
        if (isNullOrEmpty(responseBody))
            return false;

        // Is <body id="kronos" AND content="wpk/html/kronos-logonbody.jsp" in the response body?
        String firstSignatureElement = "<body id=\"kronos\"";
        String secondSignatureElement = "content=\"wpk/html/kronos-logonbody.jsp\"";

        // This is stricter than isKronosPage: the logon body JSP marker must appear as well as the
        // body id.
        return (responseBody.contains(firstSignatureElement) && (responseBody.contains(secondSignatureElement)));
    }
}
