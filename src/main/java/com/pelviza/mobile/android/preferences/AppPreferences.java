/*
 * Reads and writes the app's settings across three SharedPreferences stores: the private file
 * named by PREFS_FILE_NAME, the default preferences (server URL, username, nickname, display
 * server, offline flag and the multiserver switch), and a separate file for permission requests.
 * It also uses per-server records through DataAccess and the offline state kept by OfflinePrefs.
 * Parsed logon responses are cached in two static fields; setServerUrl, setLogonSettings and
 * setDemoLogon reset them, and the getters refill them from stored text. Setting a different
 * server URL wipes the private file first, so the URL must be set before anything tied to that
 * server is stored.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.RecordDetails;
import com.pelviza.mobile.android.bean.adapter.LocationItem;
import com.pelviza.mobile.android.bean.adapter.LocationItem.LocationType;
import com.pelviza.mobile.android.common.data.DataAccess;
import com.pelviza.mobile.android.common.webview.WebViewCookies;
import com.pelviza.mobile.android.http.rest.CookieDomains;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.offline.OfflinePrefs;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.restlet.data.Method;
import org.restlet.data.Protocol;

/**
 * Access application preferences through here
 */
public abstract class AppPreferences {
	/**
	 * The string values are the stored key names, so changing one leaves data already saved under
	 * the old name unreadable.
	 */
	private static final String CURRENT_WIDGET_LOC_PATH_KEY = "current_widget_loc_path_param";
	private static final String USE_ADMIN_APPLIED_SETTINGS_KEY = "use_admin_applied_settings";
	private static final String LOGON_QUESTIONS_IN_PROCESS_KEY = "logon_questions_in_process";
	/**
	 * Used as the name of its own preferences file, not as a key inside the private file, so
	 * clearAllPrefs and removeKeysWithPrefix never touch it.
	 */
	private static final String PERMISSION_REQUESTS_PREFS = "key_permission_requests";
	/**
	 * These are 'PRIVATE' preferences, not exposed to the user 
	 */
	public static final String PREFS_FILE_NAME = "_private_prefs_";
	private static final String SESSION_INVALID_KEY = "session_is_invald";
	private static final String API_VERSION_KEY = "apiversion";
	private static final String LOGON_KEY = "logon"; 
	private static final String DEMO_LOGON_KEY = "demo.logon"; 
	/**
	 * Capabilities are stored as this prefix plus the capability name; for example, key "x" is
	 * saved as "capability.x", and clearCapabilities removes every key starting with it.
	 */
	public static final String CAPABILITY_PREFIX = "capability.";
	/**
	 * License entries use the same prefix scheme; getLicense returns the string "false" for an
	 * absent entry, and clearLicenses deletes all of them.
	 */
	private static final String LICENSE_PREFIX = "license.";
    private static final String IS_DEMO_MODE_KEY = "is_in_demo_mode";
    private static final String LOGIN_SUCCESSFUL_KEY = "succesful_login";
    private static final String CURRENT_TOKEN_KEY = "current.token";
    private static final String CURRENT_DAYDETAILS_TOKEN_KEY = "current.daydetails.token";
    private static final String SAVED_LOCATION_ID_KEY = "saved.location.id";
    private static final String SAVED_LOCATION_TYPE_KEY = "saved.location.tyoe";
    private static final String SERVER_URL_CHANGED_KEY = "server.url.changed";
	private static final String DEMO_FILES_UNPACKED_KEY = "demo.files.unpacked";
	private static final String USER_AUTHENTICATED_KEY = "user.is.authenticated";
	private static final String LOGON_MODE_KEY = "logon.mode";
	private static final String TIMEOUT_MGR_ENABLED_KEY = "timeoutmgr.enabled";
	/**
	 * Stored as a long; getLastPingTime returns 0 until setLastPingTime writes a value.
	 */
	private static final String LAST_PING_TIME_KEY = "timeout.handler.lastpingtime";
	private static final String PLAY_SERVICE_AVAILABLE_KEY = "is_play_service_available";
	
	/**
	 * Cache of the parsed non-demo logon response; null means it has not been parsed yet, and
	 * getLogonSettings refills it on its next call. It is public, so code outside this class can
	 * read or replace it.
	 */
	public static LogonResponse currentLogonSettings;
	/**
	 * Demo-mode counterpart of currentLogonSettings, filled by setDemoLogon or lazily by
	 * getDemoLogonSettings from the DEMO_LOGON_KEY entry.
	 */
	private static LogonResponse demoLogonSettings;
	
	/*
	 * These record whether the logon was via SSO or Kronos.
	 */
	private static final String KRONOS_LOGON_KEY = "isKronosLogon";
	private static final String SSO_LOGON_KEY = "isSSOLogon";
	private static final String LOGON_TYPE_KEY = "logon.type";
	
	private static final String LAST_WIDGET_LOCATION_KEY = "last_widget_location_param";

	/**
	 * Saved by constant name through setLogonMode and read back by getLogonMode.
	 */
	public enum LogonMode {
		KRONOS, TOKEN, OTHER;

		/**
		 * Matches by exact, case-sensitive name; for example, "TOKEN" gives TOKEN while "token",
		 * null or an unknown string gives null.
		 */
		public static LogonMode fromString(String m) {
			for(LogonMode mode : LogonMode.values()) {
				if(mode.toString().equals(m)) {
					return mode;
				}
			}
			return null;
		}
	};
	/**
	 * Paths that isUnauthenticatedPath accepts for GET; every other method is checked against the
	 * POST set. Both are filled once by the static block below.
	 */
	private static Set<String> GET_UNAUTHENTICATED_PATHS=new HashSet<String>();
	private static Set<String> POST_UNAUTHENTICATED_PATHS=new HashSet<String>();


	static {
		// Matching is by exact string equality with the query included, so "/bridge/rest/logon"
		// without "?ShowMode=true" is not exempt.
		GET_UNAUTHENTICATED_PATHS.add("/bridge/rest/logon?ShowMode=true");
		GET_UNAUTHENTICATED_PATHS.add("");
		POST_UNAUTHENTICATED_PATHS.add("/bridge/rest/logon?ShowMode=true");
		POST_UNAUTHENTICATED_PATHS.add("");

	}

	
	// Private Prefs
	public static String getPrefString(Context context, String key, String defaultValue) {
	    // Reads the private file; mode 0 is the value of Context.MODE_PRIVATE used by the other
	    // accessors.
	    return context.getSharedPreferences(PREFS_FILE_NAME, 0).getString(key, defaultValue);
	}
	
	/**
	 * commit writes to disk before returning, so the flag persists even if the process ends right
	 * after.
	 */
	public static void setAuthenticated(Context context, boolean authenticated) {
        SharedPreferences.Editor editor = context.getSharedPreferences(AppPreferences.PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(USER_AUTHENTICATED_KEY, authenticated);
        editor.commit();
    }

	/**
	 * Uses the Context from KronosMobile.getInstance() instead of a caller's, so it can run
	 * without one; it reads the same private file as getPrefString.
	 */
	public static String getStoredString(String key) {
		SharedPreferences pref = KronosMobile.getInstance().getSharedPreferences(PREFS_FILE_NAME,
				Context.MODE_PRIVATE);
		//We will be saving a string; the default is an empty string.
		//If the prefs saved it will return the string else empty will be returned
		return pref.getString(key, "");
	}

	/**
	 * The primitive flag boxes to a non-null Boolean, so putBooleanOrRemove always writes the key
	 * and never removes it.
	 */
	public static void setLogonQuestionsInProcess(Context context, boolean flag) {
		putBooleanOrRemove(context, LOGON_QUESTIONS_IN_PROCESS_KEY, flag);
	}
	
	/**
	 * Same source as getStoredString but with the caller's default; getGlobalCapabilityBoolean and
	 * getGlobalCapabilityString build on it.
	 */
	public static String getStoredStringWithDefault(String key,String def) {
		SharedPreferences pref = KronosMobile.getInstance().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, def);
	}
	
	public static void setServerUrl(Context context, String url) {
		if(url == null) { return; }
		url = normalizeServerUrl(url);
		String previousUrl = AppPreferences.getServerUrl(context); 
		// With nothing stored, getServerUrl gives "", which differs from any non-empty URL, so the
		// first URL ever set also clears the private file.
		if(previousUrl != null) {
			if(previousUrl.equalsIgnoreCase(url)) {
				return;
			}
			// remove preferences if server url is changing
			clearAllPrefs();
			// Nulling the caches makes the next getLogonSettings or getDemoLogonSettings call
			// reparse from storage instead of returning the old server's response.
			currentLogonSettings = null;
			demoLogonSettings = null;
		}
		
		// The URL lives in the default preferences, not the private file, so the clear above does
		// not erase the value being written.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(getResourceString(context, R.string.preferences_server_key), url);
		editor.commit();
	}
	
	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
	    return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}
	
	/**
	 * logon must be non-null. Each authToken="..." attribute is removed separately because the
	 * match is non-greedy; for example, 'a authToken="x" b' becomes 'a  b'. In demo mode the text
	 * goes only to the demo entry. Otherwise it is saved to DataAccess under the server URL and to
	 * the private file, then parsed into the cache.
	 */
	public static void setLogonSettings(Context context, String logon) {
		String cleanedLogon = logon.replaceAll("authToken=\".*?\"", "");//strip the authToken attribute
		if(isDemoMode(context)){
			setDemoLogon(context, cleanedLogon);
			return;
		}
		//reset the logon settings to null; the logon settings will be set to non-null in the getLogonSettings
		currentLogonSettings = null;
			
		storeLogonForServer(cleanedLogon,context);
		
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		if(cleanedLogon != null) {
		    editor.putString(LOGON_KEY, cleanedLogon);
		}
        editor.commit();
		// Empty text, as passed by resetSession, is stored but not parsed, so the cache stays null
		// until getLogonSettings next parses the stored entry.
		if(cleanedLogon.length() > 0){
			currentLogonSettings = LogonResponse.parseLogon(context, cleanedLogon);
		}
        
	}

	
	/**
	 * Chooses from the logon's hourDurationsInColonFormat flag and falls back to HOURS_MINUTES
	 * with no logon, unlike getDefaultTimeFormat, which falls back to HOURS_DECIMAL.
	 */
	public static TimeDisplayMode getTimeFormat(Context context) {
		LogonResponse logonSettings = AppPreferences.getLogonSettings(context);
		TimeDisplayMode timeFormat;
		if (logonSettings != null)
			timeFormat = logonSettings.hourDurationsInColonFormat ? TimeDisplayMode.HOURS_MINUTES : TimeDisplayMode.HOURS_DECIMAL;
		else
			timeFormat = TimeDisplayMode.HOURS_MINUTES;

		return timeFormat;
	}

	/*-------------------------------------------------------------
	 * Stores the logon info for the current server URL
	 * (skipped when running under Robolectric).
	 * Parms
	 *   logonResponse - logon info.
	 *-----------------------------------------------------------
	 */

	public static void storeLogonForServer(String logonResponse, Context ctx) {

		// Skipped when KronosMobile.isRobolectric() is true. The record is keyed by getServerUrl,
		// so the server URL must already be set for getLogonSettings to find this record in
		// multiserver mode.
		if (!KronosMobile.isRobolectric())
			DataAccess.getInstance().putRecord(AppPreferences.getServerUrl(ctx),
					logonResponse);
	}


	public static String getLastWidgetLocation(Context context)
	{
		// Null when never set or after setLastWidgetLocation(null) removed it.
		return getPrefString(context, LAST_WIDGET_LOCATION_KEY, null);
	}

	/**
	 * flag must be non-null because putBoolean unboxes it.
	 */
	public static void setLoginSuccessful(Context context, Boolean flag){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(LOGIN_SUCCESSFUL_KEY, flag);
        editor.commit();
	}

	
	/**
	 * Returns the raw stored string; isWorkforceSchedulerEmployee parses it with
	 * Boolean.parseBoolean, so only "true" in any letter case counts as licensed.
	 */
	public static String getLicense(Context context, String name) {
		return getPrefString(context, LICENSE_PREFIX + name, "false");
	}


	/**
	 * mode must be non-null because toString is called on it; getLogonMode maps the stored name
	 * back through fromString.
	 */
	public static void setLogonMode(Context ctx, LogonMode mode) {
		putStringOrRemove(ctx, LOGON_MODE_KEY, mode.toString());
	}
	
	/**
	 * Returns "" when unset; values written through setServerUrl are already normalized.
	 */
	public static String getServerUrl(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				getResourceString(context, R.string.preferences_server_key), "");
	}

	/**
	 * A null key or value writes nothing, but commit still runs; unlike putStringOrRemove, this
	 * method never removes an entry.
	 */
	public static void putString(Context ctx, String key, String val){
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		if(key != null && val != null){
			editor.putString(key, val);
		}
		editor.commit();
	}
	
	/**
	 * Demo mode delegates to getDemoLogonSettings. Otherwise it returns the cached response if
	 * present. If not, it parses either the DataAccess record for the current server URL
	 * (multiserver switch on) or the private file's LOGON_KEY entry (switch off).
	 */
	public static LogonResponse getLogonSettings(Context context) {
		if(isDemoMode(context)){
			return getDemoLogonSettings(context);
		}

		Boolean isMultiServerEnabled = AppPreferences.isMultiserverEnabled(context);
		String logMessage = "Trying to get Logon Settings when Multiserver status is" + isMultiServerEnabled;
		AppLog.info("UKGMobile", logMessage);
		//If user logged in from multiple servers, then there will be a difference log on setting for each server.

		if(currentLogonSettings == null) {
			if (isMultiServerEnabled == true) {
				logMessage = "Getting Multi server Logon Setting for URL = "  + AppPreferences.getServerUrl(context);
				AppLog.info("UKGMobile", logMessage);
				currentLogonSettings = LogonResponse.parseLogon(context, DataAccess.getInstance().findOtherValue(AppPreferences.getServerUrl(context)));

				// sessionInfo is replaced only when a shared time frame exists and offline mode is
				// off; otherwise the parsed value is kept.
				if (currentLogonSettings != null && ModuleContext.sharedTimeFrame != null && !AppPreferences.isOfflineEnabled(context)) {
					currentLogonSettings.sessionInfo = ModuleContext.sharedTimeFrame;
				}
			} else {
				currentLogonSettings = LogonResponse.parseLogon(context, context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getString(LOGON_KEY, ""));
			}
		}
		return currentLogonSettings;
	}
	
	
	/**
	 * Writes through OfflinePrefs, which isOfflineEnabled reads; this is separate from
	 * setOfflineFlag, which writes the default preferences.
	 */
	public static void setOfflineEnabled(Context context, boolean value) {
		OfflinePrefs offlineSettings = new OfflinePrefs(context);
		offlineSettings.setIsOffline(value);
		offlineSettings.write();
	}
	
	/**
	 * Returns the stored text without parsing or touching the cache, or "" if none is stored.
	 */
	public static String getRawLogonSettings(Context context) {

		AppLog.info("UKGMobile", "User has turned the Multiserver settings to ON and getting the current Logon settings from Prefs");
		return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getString(LOGON_KEY, "");
	}
	
	/**
	 * null removes the key, so getOfflineFlag reports FALSE; true or false is stored as given.
	 */
	public static void setOfflineFlag(Context context, Boolean value){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if(value != null){
        	editor.putBoolean(getResourceString(context, R.string.preferences_offline_key),value);
        } else {
        	editor.remove(getResourceString(context, R.string.preferences_offline_key));
        }
        editor.commit();
	}
	

	public static String getStoredValue(Context context, String key) {
	    return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

	/**
	 * Trims the value before storing it; null leaves any existing password in place.
	 */
	public static void setPassword(Context context, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value != null) {
		    editor.putString(getResourceString(context, R.string.preferences_password_key), value.trim());
		}
		editor.commit();
	}
	
	/**
	 * False until the switch is saved; getLogonSettings and getUsername pick their data source
	 * from this flag.
	 */
	public static boolean isMultiserverEnabled(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).
				getBoolean(getResourceString(context, 
											 R.string.preferences_feature_switch_multiserver_settings_key),
											 false);

	}

	/**
	 * Uses apply, so the disk write is asynchronous, unlike the commit calls elsewhere in this
	 * class.
	 */
	public static void setPermissionRequested(Context context, String key, boolean granted) {
		context.getSharedPreferences(PERMISSION_REQUESTS_PREFS, Context.MODE_PRIVATE).edit().putBoolean(key,granted).
				apply();
	}

	/**
	 * Switches to the application Context first and returns Boolean.FALSE, never null, when no
	 * flag is stored, so callers can unbox the result directly.
	 */
	public static Boolean getOfflineFlag( Context context){
		context = context.getApplicationContext();
		String offlineKey = getResourceString(context, R.string.preferences_offline_key);
		if(!PreferenceManager.getDefaultSharedPreferences(context).contains(offlineKey)){
			return Boolean.FALSE;
		} else {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(offlineKey, false);
		}
	}
	

	public static void setSavedLocationId(Context context, String id) {
		putStringOrRemove(context, SAVED_LOCATION_ID_KEY, id);
	}
	
	public static String getPassword(Context context) {
		return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getString(
				getResourceString(context, R.string.preferences_password_key), "");
	}
	
	/**
	 * Saved by enum name; null removes the entry, so getSavedLocationType falls back to
	 * TYPE_ALL_HOME.
	 */
	public static void setSavedLocationType(Context context,
			LocationType t) {
		putStringOrRemove(context, SAVED_LOCATION_TYPE_KEY, t == null ? null : t.name());
	}
	
	public static String getSavedLocationId(Context context) {
		return getPrefString(context, SAVED_LOCATION_ID_KEY, null);
	}
	
	/**
	 * Kept in the default preferences, so clearAllPrefs leaves it in place.
	 */
	public static void setServerNickname(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(getResourceString(context, R.string.preferences_server_nickname_key), value);
		editor.commit();
	}

	
	/**
	 * valueOf needs the stored string to match a constant name exactly, which holds for values
	 * written by setSavedLocationType.
	 */
	public static LocationType getSavedLocationType(Context context) {
		String s = getPrefString(context, SAVED_LOCATION_TYPE_KEY, null);
		LocationType t = LocationType.TYPE_ALL_HOME;
		if(s != null) {
			t = LocationItem.LocationType.valueOf(s);
		}
		return t;
	}
	
	public static void setServerUrlChanged(Context ctx, boolean flag){
		putBooleanOrRemove(ctx, SERVER_URL_CHANGED_KEY, flag);
	}
	
	public static String getServerNickname(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				getResourceString(context, R.string.preferences_server_nickname_key), "");
	
	}
	
	/**
	 * resetSession sets this flag to true after clearing the session values.
	 */
	public static void setSessionInvalid(Context ctx, boolean flag){
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(SESSION_INVALID_KEY, flag);
		editor.commit();
	}

	public static long getLastPingTime(Context context) {
		return getLong(context, LAST_PING_TIME_KEY, 0L);
	}

	public static void setLastPingTime(Context context, long lastTime) {
		putLong(context, LAST_PING_TIME_KEY, lastTime);
	}

	public static String getDayDetailsToken(Context context) {
		return getPrefString(context, CURRENT_DAYDETAILS_TOKEN_KEY, null);
	}
	
	public static void setTimeoutMgrEnabled(Context context, boolean isTimeoutMgrEnabled) {
		putBooleanOrRemove(context, TIMEOUT_MGR_ENABLED_KEY, isTimeoutMgrEnabled);
	}
	
	/**
	 * With the multiserver switch on, the name is the description of the DataAccess record for the
	 * current server URL, and both lookups use the Context from KronosMobile.getInstance(). With
	 * the switch off, the given Context reads the default preferences. A missing record or a null
	 * description yields "".
	 */
	public static String getUsername(Context context) {
		String result="";
		Boolean isMultiServerEnabled = AppPreferences.isMultiserverEnabled(KronosMobile.getInstance());
		if(isMultiServerEnabled) {
			RecordDetails recordDetails = DataAccess.getInstance().findBean(AppPreferences.getServerUrl(KronosMobile.getInstance()));
			if(recordDetails != null) {
				result = recordDetails.getDescription();
			}
		} else {
			result = PreferenceManager.getDefaultSharedPreferences(context).getString(
					getResourceString(context, R.string.preferences_username_key), "");
		}
		return result != null ? result : "";
		
	}
	
	public static void setDayDetailsToken(Context context,String token){
	    putStringOrRemove(context, CURRENT_DAYDETAILS_TOKEN_KEY, token);
	}

	/**
	 * Defaults to true until setPlayServiceAvailable stores a value.
	 */
	@SuppressWarnings("ContextCompatMethod")
	public static boolean isPlayServiceAvailable(Context context) {
		return getPrefBoolean(context, PLAY_SERVICE_AVAILABLE_KEY, true);
	}
	public static void setUseAdminAppliedSettings(Context context, boolean flag) {
		putBooleanOrRemove(context, USE_ADMIN_APPLIED_SETTINGS_KEY, flag);
	}
	

	/**
	 * Read on every call rather than cached, so setDemoMode takes effect immediately for
	 * getLogonSettings, setLogonSettings and getApiUrl.
	 */
	public static boolean isDemoMode(Context context){
		return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(IS_DEMO_MODE_KEY, false);
	}
	
	/**
	 * Updates the DataAccess record for the current server URL if one exists, whatever the
	 * multiserver switch, then stores the name in the default preferences. The record receives
	 * value as given, while the preferences get it trimmed; a null value sets the record's
	 * description and leaves the preferences unchanged.
	 */
	public static void setUsername(Context context, String value) {
		
		RecordDetails recordDetails = DataAccess.getInstance().
				findBean(AppPreferences.getServerUrl(KronosMobile.getInstance()));
		
		if(recordDetails != null) {
			recordDetails.setDescription(value);
			DataAccess.getInstance().updateBean(recordDetails);
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (value != null) {
		    editor.putString(getResourceString(context, R.string.preferences_username_key), value.trim());
		}
		editor.commit();
	}
	
	/**
	 * Checks presence only, so a capability stored as "false" still returns true here;
	 * getCapabilityBoolean reads its value.
	 */
	public static boolean hasCapability(Context context, String key) {
		return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).contains(CAPABILITY_PREFIX+key);
	}
	
	/**
	 * Determines whether or not this is a path users can access without being authenticated
	 * @return true if path can be accessed without authentication for the given method
	 * @param path
	 * @param method
	 */
	private static boolean isUnauthenticatedPath(String path, final Method method) {
		// With no method the path is never exempt, so getCapability, which passes null, always
		// builds on the post-logon URL.
		if(method == null) {
			return false;
		}
		// Any method other than GET, such as PUT or DELETE, is checked against the POST set.
		Set<String> unAuthPaths = method.equals(Method.GET) ? GET_UNAUTHENTICATED_PATHS : POST_UNAUTHENTICATED_PATHS;
		return unAuthPaths.contains(path);		
	}
	
	public static boolean isKronosLogon(Context context){
		return getPrefBoolean(context, KRONOS_LOGON_KEY , false);	
	}

	public static boolean isUseAdminAppliedSettings(Context context) {
		return getPrefBoolean(context, USE_ADMIN_APPLIED_SETTINGS_KEY, false);
	}

	public static boolean isUserAuthenticated(Context context) {
	    return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(USER_AUTHENTICATED_KEY, false);
	}

	public static boolean isLogonQuestionsInProcess(Context context) {
		return getPrefBoolean(context, LOGON_QUESTIONS_IN_PROCESS_KEY, false);
	}

	public static boolean isDemoFilesUnpacked(Context context)
	{
		return context.getSharedPreferences(
				PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(
				DEMO_FILES_UNPACKED_KEY, false);
	}
	/**
	 * @return true if the app is in offline mode
	 */
	public static boolean isOfflineEnabled(Context context) {
		// Builds a new OfflinePrefs on each call; no state is cached in this class.
		OfflinePrefs settings = new OfflinePrefs(context);
		return settings.getIsOffline();
	}

	/**
	 * Returns a normalized server Url; all the server URLs should start with the server protocol http/https
	 * @param serverUrl
	 * @return
	 */
	 static String normalizeServerUrl(String serverUrl) {
			
			//trim any spaces before = after
			serverUrl = serverUrl.trim();			
			
			if(serverUrl.length() > 0){
				String httpPrefix = Protocol.HTTP.getSchemeName() + "://";
				String httpsPrefix = Protocol.HTTPS.getSchemeName() + "://";

				if (!(serverUrl.startsWith(httpPrefix) || serverUrl.startsWith(httpsPrefix))) {
					// assume a https prefix
					serverUrl = httpsPrefix + serverUrl;
				}
			}
				return serverUrl;
		}	
		
	/**
	 * Defaults to true for any key never recorded by setPermissionRequested.
	 */
	public static boolean isPermissionGranted(Context context, String key) {
		return context.getSharedPreferences(PERMISSION_REQUESTS_PREFS, Context.MODE_PRIVATE).getBoolean(key,true);
	}
		
		
	/**
	 * Returns a URL from getApiUrl that uses key as the resource path and a null method; it does
	 * not read the stored capability entries.
	 */
	public static String getCapability(Context context, String key) {
		return getApiUrl(context, key, null);
	}
	
	public static boolean isSsoLogon(Context context){
		return getPrefBoolean(context, SSO_LOGON_KEY , false);
	}
	
	/**
	 * Returns resource unchanged when context is null or url is empty, and url unchanged when
	 * resource is empty. Otherwise the first "{apiversion}" placeholder is replaced with the
	 * stored API version. A resource not starting with "/" is returned as an absolute URL, and
	 * only a leading "/" path is joined onto url by CookieDomains.joinUrl.
	 */
	static String buildUrl(Context context, String url, String resource) {
	    if(context == null) {
	        return resource;
	    }
	    if(url == null || url.length() == 0) {
			return resource;
		}
	    if(resource == null || resource.length() == 0) {
			return url;
		}
	    // For example, with version "1.0", "/api/{apiversion}/x" becomes "/api/1.0/x" before
	    // joining; only the first placeholder is replaced.
	    resource = resource.replaceFirst("\\{apiversion\\}", getApiVersion(context));
	    char c = resource.charAt(0);
        if(c != '/') {
	        return resource; // absolute url be here
	    }
	    
		return CookieDomains.joinUrl(url, resource);
		
	}

	public static boolean isServerUrlChanged(Context ctx){
		return getPrefBoolean(ctx, SERVER_URL_CHANGED_KEY, false);
	}
	
	/**
	 * Picks the base URL in order: the post-logon URL of the stored logon for the server URL, then
	 * the plain server URL if api and method are in an unauthenticated set, then the local demo
	 * URL in demo mode, which overrides both. The logon is loaded on every call even when a later
	 * step replaces its URL.
	 */
	public static String getApiUrl(Context context, String api, final Method method)
	{
		LogonStore deserializer = new SharedLogonInfoStore();
		String serverUrl = getServerUrl(context);
		String startPath = deserializer.loadLogon(context, serverUrl).getPostLogonUrl();
		if (isUnauthenticatedPath(api, method)) {
			startPath = serverUrl;
		}
		if (isDemoMode(context))
			startPath = getLocalWfcUrl();
		
		return buildUrl(context, startPath, api);
	}

	/**
	 * @return the local path of the WFC webapp.
	 */
	private static String getLocalWfcUrl()
	{
		// A fixed base used only by getApiUrl in demo mode; it is not read from preferences.
		return "http://localhost/wfc";
	}


	public static boolean isLoginSuccessful(Context context) {
		return getPrefBoolean(context, LOGIN_SUCCESSFUL_KEY, false);
	}
	
	
	/**
	 * setServerUrl("") runs first and, when a URL was stored, clears the private file (including
	 * the demo flag) and both caches. The later calls then write fresh values into the emptied
	 * file. This order also means setLogonSettings("") takes the non-demo path, and setUsername
	 * looks up the DataAccess record for the now-empty server URL.
	 */
	public static void resetSession(Context context) {
		AppPreferences.setServerUrl(context, "");
		AppPreferences.setUsername(context, "");
		AppPreferences.setPassword(context, "");
		AppPreferences.setApiVersion(context, "{apiversion}");
        AppPreferences.setSavedLocationId(context, null);
        AppPreferences.setSavedLocationType(context, null);
        AppPreferences.setCurrentToken(context, null);
        AppPreferences.setLogonSettings(context, "");
        AppPreferences.setSessionInvalid(context, true);
		WebViewCookies.clearSessionCookies();

	}
	
	public static boolean isTimeoutMgrEnabled(Context context) {
		return getPrefBoolean(context, TIMEOUT_MGR_ENABLED_KEY, false);
	}
	
	/**
	 * Removes every key beginning with CAPABILITY_PREFIX from the private file and leaves all
	 * other keys.
	 */
	public static void clearCapabilities(Context context) {
		removeKeysWithPrefix(context, CAPABILITY_PREFIX);
	}
	
	public static boolean isWorkforceSchedulerEmployee(Context context){
		return Boolean.parseBoolean(getLicense(context, "Workforce_Scheduler_Employee"));
	}

	/**
	 * Matching is case-sensitive. Keys are gathered into a separate list before any removal, and
	 * all removals go out in one commit; when the file is empty, nothing is committed.
	 */
	public static void removeKeysWithPrefix(Context context, String prefix) {
		SharedPreferences privatePrefs = context.getSharedPreferences(PREFS_FILE_NAME,
				Context.MODE_PRIVATE);
		Set<String> allKeys=null;
		if(privatePrefs.getAll() != null) {
			allKeys = privatePrefs.getAll().keySet();
		}
		if(allKeys != null && !allKeys.isEmpty()) {
			List<String> matchingKeys = new ArrayList<String>();
			for(String key : allKeys) {
				if(key.startsWith(prefix)) {
					matchingKeys.add(key);
				}
			}
			SharedPreferences.Editor edit = privatePrefs.edit();
			for(String key : matchingKeys) {
				edit.remove(key);
			}
			edit.commit();
		}
	}

    @SuppressWarnings("ContextCompatMethod")
    private static String getResourceString(Context context, final int resID) {
    	return context.getString(resID);
    }

	public static void clearLicenses(Context context) {
		removeKeysWithPrefix(context, LICENSE_PREFIX);
	}

	/**
	 * null leaves the stored version unchanged; getApiVersion returns "1.0" when none is stored.
	 */
	public static void setApiVersion(Context context, String string) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        if(string != null) {
        	editor.putString(API_VERSION_KEY, string);
        }
        editor.commit();
	}

	/**
	 * Empties only the private file through the KronosMobile.getInstance() Context; the default
	 * preferences and the permission file are kept, and the static caches are not touched.
	 */
	public static void clearAllPrefs() {
		SharedPreferences.Editor editor = KronosMobile.getInstance().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Stores the boolean as the string "true" or "false", which getCapabilityBoolean parses back.
	 */
	public static void setCapabilityBoolean(Context context, String key, boolean capability) {
		String value = Boolean.toString(capability);
		putStringOrRemove(context, CAPABILITY_PREFIX + key, value);
	}

	public static String getApiVersion(Context context){
		return context.getSharedPreferences(AppPreferences.PREFS_FILE_NAME, Context.MODE_PRIVATE).getString(API_VERSION_KEY, "1.0");
	}
	public static void setCapability(Context context, String key, String capability) {
		putStringOrRemove(context, CAPABILITY_PREFIX + key, capability);
	}

	public static String getAppVersion() {
		Context appContext = KronosMobile.getInstance();
		return getVersionName(appContext);
	}

	public static void setCurrentToken(Context context, String token) {
		putStringOrRemove(context, CURRENT_TOKEN_KEY, token);
	}

	/**
	 * Returns "" when the package lookup throws NameNotFoundException, otherwise the versionName
	 * reported by the package manager.
	 */
	public static String getVersionName(Context context) {
		String version = "";
		try {
			
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			// Do nothing
		}
		return version;
	}
	
	public static void setWidgetLocationParam(Context context, String param)
	{
		putStringOrRemove(context, CURRENT_WIDGET_LOC_PATH_KEY, param);
	}


	/**
	 * Returns the same value as getServerUrl, using the given Context as is.
	 */
	public static String getServerUrlAlias(Context context) {
		Context appContext = context;
		return AppPreferences.getServerUrl(appContext);
	}
	
	public static void setDemoFilesUnpacked(Context context, boolean flag) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(DEMO_FILES_UNPACKED_KEY, flag);
        editor.commit();
	}
	
	/**
	 * The default goes through its string form, so an absent key yields defaultValue, but any
	 * stored value other than "true" in any case yields false; for example, "yes" gives false even
	 * with a default of true.
	 */
	public static boolean getCapabilityBoolean(Context context, String key, boolean defaultValue) {
		String d = Boolean.toString(defaultValue);
		return Boolean.parseBoolean(getPrefString(context, CAPABILITY_PREFIX + key, d));
	}
	
    /**
     * Stores the text under DEMO_LOGON_KEY (skipped for null), then parses it straight into
     * demoLogonSettings regardless of length. Unlike setLogonSettings, it strips no authToken
     * attributes itself.
     */
    public static void setDemoLogon(Context context, String logonResponse) {
        demoLogonSettings = null;
        
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        if(logonResponse != null) {
            editor.putString(DEMO_LOGON_KEY, logonResponse);
        }
        editor.commit();
        demoLogonSettings = LogonResponse.parseLogon(context, logonResponse);        
    }

	/**
	 * Parses the same way as getCapabilityBoolean, but reads through KronosMobile.getInstance()
	 * instead of a caller's Context.
	 */
	public static boolean getGlobalCapabilityBoolean(String key, boolean defaultValue) {
		String d = Boolean.toString(defaultValue);
		return Boolean.parseBoolean(getStoredStringWithDefault(CAPABILITY_PREFIX + key, d));
	}

	/**
	 * Sets only the flag and clears neither cache; getLogonSettings chooses the demo or normal
	 * source on its next call.
	 */
	public static void setDemoMode(Context context, boolean mode) {
		SharedPreferences.Editor editor = context.getSharedPreferences(AppPreferences.PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(IS_DEMO_MODE_KEY, mode);
		editor.commit();
	}

	public static String getCapabilityString(Context context, String key, String defaultValue) {
		return getPrefString(context, CAPABILITY_PREFIX+key, defaultValue);
	}
	
	public static void setDisplayServer(Context context, String displayServer) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(getResourceString(context, R.string.preferences_display_server_key), displayServer);
		editor.commit();
	}
	
	public static String getGlobalCapabilityString(String key, String defaultValue) {
		return getStoredStringWithDefault(CAPABILITY_PREFIX + key, defaultValue);
	}

    public static void putLong(Context ctx, String key, long val) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, val);
        editor.commit();
    }
    
    /**
     * Returns null when nothing is stored or the stored name matches no constant.
     */
    public static LogonMode getLogonMode(Context ctx) {
    	String modeString = getPrefString(ctx, LOGON_MODE_KEY, null);
    	return LogonMode.fromString(modeString);
    }

    /**
     * null removes the key so the boolean getters return their defaults; each caller in this class
     * passes a primitive, which boxes to non-null.
     */
    public static void putBooleanOrRemove(Context context, String key, Boolean val) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		if(val != null){
			editor.putBoolean(key, val);
		} else {
			editor.remove(key);
		}
		editor.commit();
    }
    
    public static String getCurrentToken(Context ctx) {
    	return getPrefString(ctx, CURRENT_TOKEN_KEY, null);
    }
    
	/**
	 * null removes the key, which is how setCurrentToken(null), setSavedLocationId(null) and
	 * similar calls clear entries.
	 */
	public static void putStringOrRemove(Context context, String key, String val) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		if(val != null){
			editor.putString(key, val);
		} else {
			editor.remove(key);
		}
		editor.commit();
    }

	public static String getWidgetLocationParam(Context context) {
		return getPrefString(context, CURRENT_WIDGET_LOC_PATH_KEY, null);
	}
   
	/**
	 * Writes to the private file with no null check; under SharedPreferences rules, a null value
	 * removes the key.
	 */
	public static void putGlobalString(String key, String value) {
		SharedPreferences pref = KronosMobile.getInstance().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Chooses from the logon's dayDurationsInColonFormat flag and falls back to HOURS_DECIMAL when
	 * no logon settings can be loaded.
	 */
	public static TimeDisplayMode getDefaultTimeFormat(Context context) {
		LogonResponse logon = AppPreferences.getLogonSettings(context);
		TimeDisplayMode timeSettings;
		if (logon != null)
			timeSettings = logon.dayDurationsInColonFormat ? TimeDisplayMode.HOURS_MINUTES : TimeDisplayMode.HOURS_DECIMAL;
		else
			timeSettings = TimeDisplayMode.HOURS_DECIMAL;

		return timeSettings;
	}

	/**
	 * Stores whether play services are available.
	 * @param context
	 * @param isAvailable true if play services are available
	 */
	@SuppressWarnings("ContextCompatMethod")
	public static void setPlayServiceAvailable(Context context, Boolean isAvailable) {
		// isAvailable must be non-null because putBoolean unboxes it.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(PLAY_SERVICE_AVAILABLE_KEY, isAvailable);
		editor.commit();

	}

	public static void setKronosLogon(Context context, boolean flag){
		putBooleanOrRemove(context, KRONOS_LOGON_KEY, flag);
	}

    /**
     * Parses the stored demo text, or "" when none is stored, and caches only a non-null result,
     * so a null parse is retried on each call.
     */
    public static LogonResponse getDemoLogonSettings(Context context) {
        if (demoLogonSettings == null) {
            demoLogonSettings = LogonResponse.parseLogon(context, context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getString(DEMO_LOGON_KEY, ""));
        }
        return demoLogonSettings;
    }

	public static void setSsoLogon(Context context, boolean flag){
		putBooleanOrRemove(context, SSO_LOGON_KEY, flag);
	}

	public static String getDisplayServer(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				getResourceString(context, R.string.preferences_display_server_key), "");
	}
	
	public static void setLastWidgetLocation(Context context, String location)
	{
		putStringOrRemove(context, LAST_WIDGET_LOCATION_KEY, location);
	}

	/**
	 * Reads the private file; returns defaultVal when the key is absent.
	 */
	public static long getLong(Context ctx, String key, long defaultVal) {
		return ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getLong(key, defaultVal);
	}
	
	/**
	 * Stored as LICENSE_PREFIX plus key; null removes the entry, so getLicense falls back to
	 * "false".
	 */
	public static void setLicense(Context context, String key, String value) {
		putStringOrRemove(context, LICENSE_PREFIX + key, value);
	}

}
