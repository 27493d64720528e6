/*
 * Tracks per-server logon state and reacts to app lifecycle messages. Logon modes live only in an
 * in-memory map that an app-launch message clears, while contacted and managed-logon flags are
 * stored as ServerInfo through a static preference helper shared by every instance.
 * determineLogonModeFromServerResponse classifies a probe response. handleLogonSuccessfulResponse
 * parses a logon reply and broadcasts an online-login message; handling that message here stores
 * the auth token keyed by person and post-logon server, and a later logoff message deletes that
 * same key.
 */
package com.pelviza.mobile.android.logon;

import android.content.Context;
import android.webkit.WebView;

import com.pelviza.mobile.android.Installation;
import com.pelviza.mobile.android.KMMessage;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.common.data.DataHelper;
import com.pelviza.mobile.android.common.webview.CookieHelper;
import com.pelviza.mobile.android.feature.FeatureMgr;
import com.pelviza.mobile.android.http.HttpUtils;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.IKronosPreferenceHelper;
import com.pelviza.mobile.android.preferences.IPreferenceHelper;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.KronosPreferenceHelper;
import com.pelviza.mobile.android.preferences.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.restlet.data.Status;

/**
 * An implementation of {@link ILogonMgr}
 * 
 * 
 */
public class LogonMgr implements ILogonMgr {

    /**
     * Used only to read the logon server name; ServerInfo reads and writes go through the static
     * prefHelper instead.
     */
    private IKronosPreferenceHelper kronosPrefHelper = new KronosPreferenceHelper();
    /**
     * Markers used by getLogonXML; ACP_ATTRIBUTE must also appear in the cut text for it to count
     * as logon XML.
     */
    final static String LOGON_START_TAG = "<Logon ";
	final static String LOGON_END_TAG = "</Logon>";
	final static String ACP_ATTRIBUTE = "accessControlPoints";

    /**
     * Not persisted: a mode lasts until clearLogonMode or the next APP_LAUNCH message, and a
     * server that was never set reads back as UNKNOWN.
     */
    private Map<String, LogonMode> modeMap = new HashMap<String,LogonMode>();

	@Override
	public void setLogonMode(String server, LogonMode logonMode) {
		log("Setting logon mode to " + logonMode);
		modeMap.put(server, logonMode);
		
	}

	@Override
	public LogonMode getLogonMode(String server) {
		LogonMode result = modeMap.get(server);
		if (result == null) {
			result = LogonMode.UNKNOWN;
		}
		return result;
	}

	@Override
	public void clearLogonMode(String server) {
		modeMap.remove(server);
	}

	@Override
	public ServerInfo getServerInfo(Context context, String logonServer) {
        return prefHelper.readServerInfo(context, logonServer);
	}

	@Override
	public void saveServerInfo(Context context, ServerInfo info) {
        prefHelper.writeServerInfo(context, info);
	}

    @Override
	public String getLogonServer(Context context) {
		return kronosPrefHelper.getLogonServerName(context);
	}

	@Override
	public String getPostLogonServer(Context context) {
		// Looks up the stored ServerInfo for the logon server; in demo mode the returned URL is
		// the fixed local one from ServerInfo.
		final String logonServer = getLogonServer(context);
		final ServerInfo serverInfo = prefHelper.readServerInfo(context, logonServer);
		return serverInfo.getPostLogonURL();
	}

	@Override
	public String getServerInstancePath(Context context) {
		final String postLogonServer = getPostLogonServer(context);
		return "/" + parseServerURLForInstancePath(postLogonServer);
	}

	@Override
	public String getServerInstancePathFromLogonURL(Context context) {
		final String logonServer = getLogonServer(context);
		return "/" + parseServerURLForInstancePath(logonServer);
	}

	@Override
	public String parseServerURLForInstancePath(String url) {
		// Drops any query, trims one trailing slash and returns the last path segment:
		// "a/rest/gw/?x=1" becomes "a/rest/gw", giving "gw". Input "//" trims to "/", which splits
		// to no tokens, so null is returned.
		String restOfURL = url.split("\\?")[0];
		if (restOfURL.endsWith("/")) {
			restOfURL = restOfURL.substring(0, restOfURL.length() - "/".length());
		}

		final String[] tokens = restOfURL.split("/");
		if (tokens.length > 0) {
			return tokens[tokens.length - 1];
		}
		return null;
	}

	@Override
    // Lots of logging here - it may seem excessive, but it is valuable for debugging logon problems, help support logon when diagnosing
    // user issues by simply asking them for a log file.
	public LogonMode determineLogonModeFromServerResponse(int responseCode, String htmlResponse, String logonUrl, Context context) {
	    FeatureMgr.getInstance();
	    LogonMode mode = LogonMode.UNKNOWN;

        log("About to determine server logon mode based on response code of: " + responseCode);
        // Only a 200 is examined; any other code, including redirects and errors, yields UNKNOWN.
        if (responseCode == 200) {
            log("Got a 200, will check if XML logon info present...");
            Logon lite = Logon.createLightWeightBean(context, htmlResponse);
            if (lite != null) {
                // A non-null bean means logon XML was found, and its numeric mode is used as an
                // ordinal into LogonMode, so the enum order must match the server's values.
                mode = LogonMode.values()[lite.logonModeVal];
                log("Found valid logon XML, with a mode value of " + mode);
            } else {
                log("Did not find Logon XML in the response.");
                // Order matters: an empty body means native logon, an error page plus a URL ending
                // in /logon hints at a mistyped URL, and any other text is taken as an external
                // logon page.
                if ( isEmpty(htmlResponse) ) {
                    mode = LogonMode.NATIVE;
                    log("The response was empty so assuming native login");
                } else if (mightBeUserError(htmlResponse, logonUrl)) {
                    mode = LogonMode.POSSIBLE_USER_ERROR;
                } else {
                    mode = LogonMode.EXTERNAL;
                    
                    log("Found some text in the response, but I don't recognize it.  Thus I will assume the logon URL is EXTERNAL");
                    // Only the first 500 characters are logged, so a large page does not flood the
                    // log.
                    log("Here are the first 500 bytes of the response:\n" + (htmlResponse.length() > 500 ? 
                            htmlResponse.substring(0,500) + "[********* TRUNCATED ********]" : htmlResponse));
                }
            }
        }

        return mode;
	}

	private boolean isEmpty(String string) {
	    return string == null || string.length() == 0;
	}

    // When logon URL has been entered incorrectly, logon response can be the standard Kronos HTML
    // code we get from the Bridge for requests that have been redirected.  
	private boolean mightBeUserError(String htmlResponse, String logonUrl) {

        // Both conditions must hold; a URL ending in /logon alone, or the page marker alone, is
        // not enough.
        final boolean isKronosPage = !isEmpty(htmlResponse) && isKronosPage(htmlResponse);
        final boolean urlEndsWithLogon = !isEmpty(logonUrl) && logonUrl.endsWith("/logon");
        final boolean retval = isKronosPage && urlEndsWithLogon;

        log("Attempting to determine if URL might have been entered incorrectly: " +
                    "[isKronosPage=" + isKronosPage + "], " +
                    "[matchesPatter=" + urlEndsWithLogon + "] " + 
                    "---> [possible_user_error=" + retval + "]");
        
        return retval;
	}

	private boolean isKronosPage(String htmlResponse) {
		return !isEmpty(htmlResponse) ? htmlResponse.contains("<body id=\"kronos\"") : false;
	}

    @Override
    public boolean isKronosLogonPage(String html) {
        return !isEmpty(html) && html.contains("<body id=\"kronos\"") &&
               html.contains("content=\"wpk/html/kronos-logonbody.jsp\"");
    }

	@Override
	public String getLogonXML(String response) {

		// A null response is treated as empty so indexOf cannot throw; it then yields null.
		if (response == null) {
			response = "";
		}

		final int startIndex = response.indexOf(LOGON_START_TAG);
		final int endIndex = response.indexOf(LOGON_END_TAG);
		String logonXML = null;
		// Uses the first start tag and the first end tag; the end must come after the start,
		// otherwise no XML is taken.
		if (startIndex != -1 && endIndex != -1 && endIndex > startIndex) {
			logonXML = response.substring(startIndex, endIndex + LOGON_END_TAG.length());
		}

		// Rejects the cut when it equals the whole response (no surrounding HTML), or when it
		// lacks the start tag, the end tag or the accessControlPoints attribute.
		return xmlExtractionFailed(response, logonXML) ? null : logonXML;
	}

	private boolean xmlExtractionFailed(String response, String xmlResponse) {
		return xmlResponse == null || xmlResponse.length() == response.length() || ! xmlResponse.contains(LOGON_START_TAG)
				|| ! xmlResponse.contains(LOGON_END_TAG) || ! xmlResponse.contains(ACP_ATTRIBUTE);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof KMMessage) {
			handleAppMessage((KMMessage)data);
		}
	}

	private void handleAppMessage(KMMessage message) {
		KronosMobile context = KronosMobile.getInstance();
		switch (message.getType()) {

			case APP_LAUNCH:{

				//if we have been in the middle of logon questions process
				//and user gets the application notified and then back into the process
				//we need to clear the session cookies to have another round of questions
				if (KronosMobilePreferences.isLogonQuestionsInProcess(context)) {
					//since we have been closed and opened once again, we need to finish logon questions
					HttpUtils.clearAppSessionCookies(context);
				}

				// Logon modes are relearned after every launch.
				modeMap.clear();

				break;
			}
			case PRE_LOGON: {
				// we have to create inner web view for flushing cookies
				new WebView(KronosMobile.getInstance());

				CookieHelper.clearSessionCookies();

				final KronosMobilePreferences.LogonType type = KronosMobilePreferences.LogonType.OTHER;
				KronosMobilePreferences.setLogonType(context, type);

				break;
			}
			case ONLINE_LOGIN: {
				// we are ready to persist auth token here
				final Logon logon = (Logon)message.getData("LogonBean");
				// ServerName here is the post-logon URL set by handleLogonSuccessfulResponse, the
				// same key LOGOFF uses to delete the token.
				final String server = (String)message.getData("ServerName");
				handleOnlineLogin(logon, server);

				break;
			}
			case LOGOFF:
				String serverName = KronosMobilePreferences.getLogonServerName(context);
				// Resolves the same post-logon server key used when the token was stored, so the
				// delete hits that entry.
				String postLogonServer = prefHelper.readServerInfo(context, serverName).getPostLogonURL();
				handleLogoff(context, postLogonServer);
				break;
			case LOGON_QUESTIONS_START:
				// This flag is read on APP_LAUNCH to decide whether session cookies must be
				// cleared.
				KronosMobilePreferences.setLogonQuestionsInProcess(context, true);

				break;
			case LOGON_QUESTIONS_END:
				KronosMobilePreferences.setLogonQuestionsInProcess(context, false);

				break;
		}
	}

	private void handleLogoff(final Context context, final String server) {
		final DataHelper helper = DataHelper.getInstance();
		// The person id comes from the stored logon settings, so this relies on them still holding
		// the current user.
		final String personId = KronosMobilePreferences.getLogonSettings(context).personId;

		// logoff procedure should not affect other user's authentications
		// therefore we need to delete only current user's auth token
		log("Logoff - deleting auth token for user: " + personId);
		helper.deleteAuthToken(personId, server);
	}

	private void handleOnlineLogin(final Logon logon, String server) {
		final DataHelper helper = DataHelper.getInstance();
		final String token = logon.authToken;

		// persist auth token, if any
		log("Online login for user: " + logon.personId );
		if (token != null) {
			log("Auth token found in the logon response.  Will persist it.");
			DataHelper.TokenInfo info = helper.getAuthToken(logon.personId, server);

			// The sequence is one more than the stored token's, starting at 1: a stored sequence
			// of 4 gives 5, and no stored token gives 1.
			final long sequence = 1 + (info != null ? info.getSequence() :	0);
            helper.addOrUpdateAuthToken(logon.personId, server, Installation.getId(), token, sequence);
		}
	}


    ////// Methods used only for Kronos-managed environments with multiple URLs.
    @Override
    public void setContactedServer(Context context, String serverName, boolean contacted) {
        ServerInfo si = prefHelper.readServerInfo(context, serverName);
        if (si == null) {
            // A server not yet stored gets a new entry with no post-logon URL and the
            // managed-logon flag true, the same default fromJSON applies.
            si = new ServerInfo(serverName, null, true, contacted);
        }

        log("Made contact with server: [" + serverName + "]");

        si.setContacted(contacted);
        prefHelper.writeServerInfo(context, si);
    }

    @Override
    public boolean hasContactedServer(Context context, String serverName) {
        final ServerInfo si = prefHelper.readServerInfo(context, serverName);
        return si == null ? false : si.isContacted();
    }

    @Override
    public void setWfcManagedLogon(Context context, String serverName, boolean wfcManagedLogon) {
        ServerInfo si = prefHelper.readServerInfo(context, serverName);
        if (si == null) {
            si = new ServerInfo(serverName, null, wfcManagedLogon, false);
        }

        log("Server: [" + serverName + "] is a WFC-managed logon.");

        si.setWfcManagedLogon(wfcManagedLogon);
        prefHelper.writeServerInfo(context, si);
    }

    @Override
    public boolean getWfcManagedLogon(Context context, String serverName) {
        final ServerInfo si = prefHelper.readServerInfo(context, serverName);
        // Returns false for a server with no stored entry, unlike the true default used when
        // creating one.
        return si == null ? false : si.isWfcManagedLogon();
    }
    ////// End Kronos Mode Methods


	public static boolean isOfflineStatusCode(int code) {
		// Uses Restlet's Status to spot its connector-error codes, which signal a failed
		// connection rather than an HTTP reply; 503 is also treated as offline.
		Status rs = new Status(code);
		return rs.isConnectorError() || code == 503;
	}

    /**
     * Static, so setPrefHelper on any instance swaps the helper for all instances and for
     * handleLogonSuccessfulResponse.
     */
    private static IPreferenceHelper prefHelper = new PreferenceHelper();
    public void setPrefHelper(IPreferenceHelper helper) {
        prefHelper = helper;
    }


    ////////////// Native Logon
    public static Logon handleLogonSuccessfulResponse(Context context, String jsonResponse, String userName, String password)
    {
        Logon logon = null;

        try
        {
            // A null parse result returns before any message is sent or any preference is written.
            logon = Logon.create(context, jsonResponse);
            if ( logon == null )
            {
                return logon;
            }

            String serverName = KronosMobilePreferences.getLogonServerName(context);
            String postLogonServer = prefHelper.readServerInfo(context, serverName).getPostLogonURL();

            // Observers are notified before the settings below are saved; this class's handler
            // takes the token from the bean in the message.
            KMMessage message = new KMMessage(KMMessage.Type.ONLINE_LOGIN);
            message.addData("UserName", userName);
            message.addData("ServerName", postLogonServer);
            message.addData("LogonBean", logon);

            KronosMobile.getInstance().notifyObservers(message);

            KronosMobilePreferences.setLogonSettings(context, jsonResponse);
            KronosMobilePreferences.setApiversion(context, logon.apiversion);
            KronosMobilePreferences.setLoggedIn(context, true);

            // A password is kept only when the logon reply allows it; otherwise any saved one is
            // overwritten with an empty string.
            if (logon.rememberpassword) {
                KronosMobilePreferences.setPassword(context, password);
            }
            else {
                KronosMobilePreferences.setPassword(context, "");
            }

            if (! KronosMobilePreferences.isInDemoMode(context)) {
                KronosMobilePreferences.setLogonSuccessfulOnce(context, true);
            }

            //feature tokens
            String personId = logon.personId;
            // Existing feature tokens for the person are removed before the new ones from this
            // reply are saved.
            FeatureTokenHelper.featureTokenRemoval(personId);
            FeatureTokenHelper.saveFeatureTokens(personId, jsonResponse);

            return logon;
        } catch ( Exception e )
        {
            // Any failure is logged and null is returned, though the preferences and the
            // notification already done before it stay in effect.
            AppLog.errorWithCause("KronosMobile", "Logon Error.", e);
        }

        return null;
    }

	private static void log(String message) {
		AppLog.info("KronosMobile", "LogonMgr:: " + message);
	}

}
