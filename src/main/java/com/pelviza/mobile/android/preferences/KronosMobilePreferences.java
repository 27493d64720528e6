/*
 * Central static store for the app's settings, spread over three SharedPreferences files: the
 * default preferences (logon server, display server, username, offline visibility), the private
 * file named by PRIVATE_PREF_NAME (password, tokens, API version, logon settings, licenses,
 * capabilities and flags), and a separate file for permission-request flags. Most accessors open
 * the file on each call and write with commit(), so those writes finish before the method returns.
 * Parsed logon settings are cached in two static fields that the logon setters reset. checkUri
 * builds absolute request URLs by choosing the logon server, the post-logon server or the local
 * demo authority, and by filling in the stored API version. Switching to a different logon server
 * wipes the whole private file.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.bean.adapter.SavedLocationItem;
import com.pelviza.mobile.android.common.webview.CookieHelper;
import com.pelviza.mobile.android.http.rest.CookieDomains;
import com.pelviza.mobile.android.offline.OfflinePrefs;
import com.pelviza.mobile.android.timecard.DurationDisplay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.restlet.data.Method;
import org.restlet.data.Protocol;

/**
 * Every member is static and the class is abstract, so it is used only through its static methods
 * and never instantiated.
 */
public abstract class KronosMobilePreferences {

    /**
     * Public so other classes can open the same private file; clearPrivatePreferences empties
     * everything stored under this name at once.
     */
    public static final String PRIVATE_PREF_NAME = "_private_prefs_";

    /**
     * Relative URIs that must be sent to the logon server instead of the post-logon URL, kept as
     * one set per HTTP method and matched by exact string equality, query string included.
     */
    private static Set<String> logonGetURIs = new HashSet<String>();
    private static Set<String> logonPostURIs = new HashSet<String>();
    static {
        logonGetURIs.add("/bridge/rest/logon?ShowMode=true");
        logonGetURIs.add(""); // This covers the situation when no relative URI
                              // is specified.

        logonPostURIs.add("/bridge/rest/logon?ShowMode=true");
        logonPostURIs.add("");
    }
    /**
     * These strings are the keys actually written to disk, so renaming any of them makes values
     * saved under the old name unreadable.
     */
    private static final String LOGON = "logon";
    private static final String DEMO_LOGON = "demo.logon";

    private static final String APIVERSION = "apiversion";
    private static final String KEY_TOKEN = "current.token";
    private static final String KEY_TOKEN_DAY_DETAILS_APPROVAL = "current.daydetails.token";
    /**
     * Licenses and capabilities are stored as prefix + name, which lets clearCategory drop a whole
     * group by prefix.
     */
    private static final String LICENSE_PREFIX = "license.";
    public static final String CAPABILITY_PREFIX = "capability.";
    private static final String KEY_SAVED_LOC_ID = "saved.location.id";
    private static final String KEY_LAST_WIDGET_LOC_PARAM = "last_widget_location_param";
    private static final String KEY_CURRENT_WIDGET_PATH_PARAM = "current_widget_loc_path_param";
    private static final String KEY_SAVED_LOC_TYPE = "saved.location.tyoe";
    private static final String IS_PLAY_SERVICE_AVAILABLE = "is_play_service_available";
    private static final String IS_SUCCESSFUL_LOGIN_ONCE = "succesful_login";

    private static final String KEY_TIMEOUT_MGR_ENABLED = "timeoutmgr.enabled";
    private static final String KEY_TIMEOUT_HANDLER_LASTPINGTIME = "timeout.handler.lastpingtime";
    private static final String KEY_USE_ADMIN_APPLIED_LOC_SETTINGS = "use_admin_applied_settings";
    private static final String LOGON_QUESTIONS_IN_PROCESS = "logon_questions_in_process";
    private static final String IS_IN_DEMO_MODE = "is_in_demo_mode";
    private static final String KEY_DEMO_FILES_UNPKACKED = "demo.files.unpacked";
    private static final String KEY_LOGON_MODE = "logon.mode";
    private static final String SESSION_IS_INVALD ="session_is_invald";
    private static final String KEY_USER_IS_AUTHENTICATED = "user.is.authenticated";

    private static final String SERVER_URL_CHANGED = "server.url.changed";
    private static final String KEY_LOGON_TYPE = "logon.type";
    private static final String KEY_IS_SSO_LOGON = "isSSOLogon";
    private static final String KEY_IS_KRONOS_LOGON = "isKronosLogon";

    /**
     * Used as the name of a separate preferences file rather than as a key, so these flags survive
     * clearPrivatePreferences.
     */
    private static final String KEY_PERMISSION_REQUESTS = "key_permission_requests";

    /**
     * With no method given, uriIsForLogonServer returns false, so the URI is resolved against the
     * post-logon URL unless demo mode is on.
     */
    public static String checkUri(Context context, String uri) {
        return checkUri(context, uri, (Method) null);
    }

    /**
     * Three-way choice of base: demo mode wins over everything; otherwise a URI found in the set
     * for its method goes to the logon server, and any other URI goes to the post-logon URL read
     * from the stored server info. For example, GET "/bridge/rest/logon?ShowMode=true" uses the
     * logon server name, while GET on any other path uses the post-logon URL.
     */
    public static String checkUri(Context context, String uri, Method method) {
        IPreferenceHelper prefHelper = new PreferenceHelper();
        //Use the actual LOGON server name. The Displayed server name can be different.
        String logonServerName = KronosMobilePreferences.getLogonServerName(context);
        // Server info is looked up by the logon server name, not the display name, because that
        // name is the key it was stored under.
        String postLogonUrl = prefHelper.readServerInfo(context, logonServerName).getPostLogonURL();
        String serverName = uriIsForLogonServer(uri, method) ? logonServerName : postLogonUrl;
        // In demo mode every request is pointed at the local demo authority, whatever server was
        // chosen above.
        String effectiveServerName = (isInDemoMode(context)) ? getDemoAuthority() : serverName;
        uri = checkUri(context, effectiveServerName, uri);
        return uri;
    }


    /**
     * A null method always means not a logon URI. Only GET uses the GET set; every other method,
     * including PUT or DELETE, is checked against the POST set.
     */
    private static boolean uriIsForLogonServer(String uri, Method method) {
        if (method == null) {
            return false;
        }
        Set<String> urisToCheck = method.equals(Method.GET) ? logonGetURIs : logonPostURIs;
        return urisToCheck.contains(uri);
    }

    /**
     * The server name is reset first: when a non-empty, different server was stored, that call
     * wipes the private file, and the setters below then write fresh defaults into it. The API
     * version becomes the literal placeholder "{apiversion}", so checkUri replaces the placeholder
     * with that same text until a real version is stored.
     */
    public static void clearAll(Context context) {
        setLogonServerName(context, "");
        setUsername(context, "");
        setPassword(context, "");
        setApiversion(context, "{apiversion}");
        setSavedLocationId(context, null);
        setSavedLocationType(context, null);
        setCurrentToken(context, null);
        setLogonSettings(context, "");
        // Stores true under the session key, then drops session cookies so no cookie from the
        // previous user is sent.
        setSessionValidity(context,true);
        CookieHelper.clearSessionCookies();
    }

    /**
     * Returns the name already normalized by checkServerName, or "" when no server has been set.
     */
    public static String getLogonServerName(Context context) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key(context, R.string.preferences_server_key), "");
    }

    /**
     * Kept apart from the logon server name; it is stored as given, without normalization, and is
     * not used for building request URLs.
     */
    public static String getDisplayServerName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
           return prefs.getString(key(context, R.string.preferences_display_server_key), "");
    }

    /**
     * Same value as getLogonServerName.
     */
    public static String getAuthority(Context context) {
        return getLogonServerName(context);
    }

    public static String getUsername(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key(context, R.string.preferences_username_key), "");
    }
	
    /**
     * The key is used as given, with no category prefix added.
     */
    public static String getManagePreferences(Context context, String managePref) {
		// An absent key reads as "".
		String manageprefs = context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE)
				.getString(managePref, "");
		
		return manageprefs;
	}

	/**
	 * A null key or value skips the put, but commit still runs, so the call then writes nothing.
	 */
	public static void setManagePreferences(Context context, String key,
			String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).edit();
		
		if (key!= null && value != null) {
			editor.putString(key, value);
		}
		editor.commit();
	}
	
    /**
     * Reads through the application context; a missing key yields false, so the result is never
     * null.
     */
    public static Boolean getOfflineVisibility(Context context) {
    	Boolean offlineVisibility = false;
		context = context.getApplicationContext();
		String offlineVisiblePreference = key(context, R.string.preferences_offline_key);
        SharedPreferences deviceSpecificPrefs =  PreferenceManager.getDefaultSharedPreferences(context);
		
		if (deviceSpecificPrefs.contains(offlineVisiblePreference)) {
			offlineVisibility = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(offlineVisiblePreference, false);
		}
		return offlineVisibility;
	}
	
    /**
     * Null is ignored. The name is normalized before comparing, so a bare host name gains the
     * https prefix and is not seen as a change when it matches the stored one, ignoring case. Only
     * a change from a non-empty stored name clears the private file; the first assignment keeps
     * it.
     */
    public static void setLogonServerName(Context context, String serverName) {

        if (serverName == null) {
            return;
        }
        
        serverName = checkServerName(serverName);
        
        String oldServerName = KronosMobilePreferences.getLogonServerName(context);
        if (oldServerName != null && oldServerName.length() > 0) {
            if (oldServerName.equalsIgnoreCase(serverName)) {
                return;
            } else {
               // Wipes password, tokens, logon settings, capabilities and licenses, since all of
               // them belong to the previous server.
               clearPrivatePreferences();
            } 
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key(context, R.string.preferences_server_key), serverName);
        editor.commit();
    }

    /**
     * Stored exactly as passed, with no trimming and no scheme added.
     */
    public static void setDisplayLogonServerName(Context context, String serverName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key(context, R.string.preferences_display_server_key), serverName);
        editor.commit();
    }

    /**
     * The username is trimmed before storing; null leaves the stored username unchanged.
     */
    public static void setUsername(Context context, String username) {
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (username != null) {
            editor.putString(key(context, R.string.preferences_username_key), username.trim());
        }
        editor.commit();
    }

	/**
	 * Null removes the key instead of storing false, and getOfflineVisibility then falls back to
	 * false through its contains check.
	 */
	public static void setOfflineVisibility(Context context, Boolean offlineVisibility) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		if (offlineVisibility!= null) {
			editor.putBoolean(key(context, R.string.preferences_offline_key), offlineVisibility);
	    } else {
	    	editor.remove(key(context, R.string.preferences_offline_key));
	    }
	    editor.commit();
    }

    /**
     * The password lives in the private file, so it is erased together with everything else by
     * clearPrivatePreferences.
     */
    public static String getPassword(Context context) {
		String password = context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getString(key(context, R.string.preferences_password_key), "");
		return password;
	}
    
  /**
   * Returns null when no token is stored; setCurrentToken(null) removes the key.
   */
  public static String getCurrentToken(Context context) {
        return getHiddenPreference(context, KEY_TOKEN, null);
    }

    public static String getTokenForDayDetailsApproval(Context context) {
        return getHiddenPreference(context, KEY_TOKEN_DAY_DETAILS_APPROVAL, null);
    }

    public static String getSavedLocationId(Context context) {
        return getHiddenPreference(context, KEY_SAVED_LOC_ID, null);
    }

    public static String getLastWidgetLocationParameter(Context context) {
        return getHiddenPreference(context, KEY_LAST_WIDGET_LOC_PARAM, null);
    }
    
    public static void setLastWidgetLocationParam(Context context, String locationParam){
        setHiddenPreference(context, KEY_LAST_WIDGET_LOC_PARAM, locationParam);
    }
    
    public static String getCurrentWidgetPathParam(Context context) {
        return getHiddenPreference(context, KEY_CURRENT_WIDGET_PATH_PARAM, null);
    }

    public static void setCurrentWidgetPathParam(Context context, String pathParamFromServer){
        setHiddenPreference(context, KEY_CURRENT_WIDGET_PATH_PARAM, pathParamFromServer);
    }
    
    /**
     * Defaults to false when the flag has never been written.
     */
    public static boolean useAdminAppliedLocSettings(Context context) {
        return getHiddenPreference(context, KEY_USE_ADMIN_APPLIED_LOC_SETTINGS, false);
    }
    
    public static void setUseAdminAppliedLocSettings(Context context, boolean useAdminAppliedLocSettings){
        setHiddenPreference(context, KEY_USE_ADMIN_APPLIED_LOC_SETTINGS, useAdminAppliedLocSettings);
    }

    public static boolean isLogonQuestionsInProcess(Context context) {
        return getHiddenPreference(context, LOGON_QUESTIONS_IN_PROCESS, false);
    }

    public static void setLogonQuestionsInProcess(Context context, boolean logonQuestionsInProcess){
        setHiddenPreference(context, LOGON_QUESTIONS_IN_PROCESS, logonQuestionsInProcess);
    }

    /**
     * Stored as the enum constant's name. TYPE_ALL_HOME is returned when nothing is stored, and
     * Enum.valueOf throws IllegalArgumentException for a stored string that is not a constant
     * name.
     */
    public static SavedLocationItem.LocationType getSavedLocationType(Context context) 
    {
        String locType = getHiddenPreference(context, KEY_SAVED_LOC_TYPE, null);
        SavedLocationItem.LocationType locationType = SavedLocationItem.LocationType.TYPE_ALL_HOME;
        if (locType != null) 
        {
            locationType = SavedLocationItem.LocationType.valueOf(locType);
        }
        return locationType;
    }

    /**
     * Returns "1.0" until setApiversion stores a value.
     */
    public static String getApiversion(Context context) {
    	String apiversion = context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getString(APIVERSION, "1.0");
		return apiversion;
    }

    /**
     * String, long and boolean overloads read from the same file; SharedPreferences throws
     * ClassCastException when a key is read with a type other than the one it was written with.
     */
    public static String getHiddenPreference(Context context, String key, String deflt) {
    	String settings = context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getString(key, deflt);
    		return settings;
    }

    public static long getHiddenPreference(Context context, String key, long deflt) {
    	return context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getLong(key, deflt);
    }

    /**
     * The context-less variants use the application-wide context from KronosMobile.getInstance().
     */
    public static String getHiddenPreference(String key, String deflt) {
    	return KronosMobile.getInstance().getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getString(key, deflt);
    }

    /**
     * The capability name gets CAPABILITY_PREFIX, so "x" is read from "capability.x".
     */
    public static String getCapability(Context context, String capability, String deflt) {
		return getHiddenPreference(context, CAPABILITY_PREFIX + capability, deflt);
    }

    public static String getCapability(String capability, String deflt) {
        return getHiddenPreference(CAPABILITY_PREFIX + capability, deflt);
    }

    /**
     * Capabilities are stored as strings. The default is turned into "true" or "false", and
     * Boolean.parseBoolean yields true only for "true" in any case, so a stored "TRUE" gives true
     * and "yes" gives false.
     */
    public static boolean getBooleanCapability(Context context, String capability, boolean deflt) {
        String defaultString = Boolean.toString(deflt);
        return Boolean.parseBoolean(getHiddenPreference(context, CAPABILITY_PREFIX + capability, defaultString));
    }

    public static boolean getBooleanCapability(String capability, boolean deflt) {
        String defaultString = Boolean.toString(deflt);
        return Boolean.parseBoolean(getHiddenPreference(CAPABILITY_PREFIX + capability, defaultString));
    }

    /**
     * Stored as the string "true" or "false" so that the string getter getCapability reads the
     * same value.
     */
    public static void setBooleanCapability(Context context, String capability, boolean value) {
        String valueString = Boolean.toString(value);
        setHiddenPreference(context, CAPABILITY_PREFIX + capability, valueString);
    }

    public static boolean getHiddenPreference(Context context, String key, boolean deflt) {
    	return context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, deflt);
    }

    /**
     * Static caches of the parsed logon settings. They are null until first read and are shared by
     * every caller, whatever context it passes.
     */
    private static Logon CURRENTLY_LOGGED_ON_USER = null;
    private static Logon DEMO_USER = null;

    /**
     * In demo mode the demo cache is used. Otherwise the cache is returned, or it is filled by
     * parsing the stored logon string ("" when absent) and assigning inside the expression. If
     * parsing yields null, the cache stays null and the next call parses again.
     */
    public static Logon getLogonSettings(Context context) {
        return isInDemoMode(context) ? getDemoLogonSettings(context)
                : 
                (CURRENTLY_LOGGED_ON_USER != null) ? CURRENTLY_LOGGED_ON_USER
                : (CURRENTLY_LOGGED_ON_USER = Logon.create(context, context
						.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getString(LOGON, "")));
    }

    /**
     * Works the same way, reading the separate demo logon key.
     */
    public static Logon getDemoLogonSettings(Context context) {
		return (DEMO_USER != null) ? DEMO_USER : (DEMO_USER = Logon.create(context, context
				.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getString(DEMO_LOGON, "")));
    }

    public static boolean isSuccessfulLogonOnce(Context context) {
        return getHiddenPreference(context, IS_SUCCESSFUL_LOGIN_ONCE, false);
    }

    public static boolean isServerURLChanged(Context context) {
        return getHiddenPreference(context, SERVER_URL_CHANGED, false); 
    }
    
    public static void setServerURLChanged(Context context, boolean serverUrlChanged) {
        setHiddenPreference(context, SERVER_URL_CHANGED, serverUrlChanged); 
    }
    
    /**
     * Defaults to true when no result has been stored yet.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) { 
    	return getHiddenPreference(context, IS_PLAY_SERVICE_AVAILABLE, true);
    }
    /**
     * Trimmed before storing; null leaves the stored password as it is.
     */
    public static void setPassword(Context context, String password) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME,
				Context.MODE_PRIVATE).edit();
        if (password != null) {
            editor.putString(key(context, R.string.preferences_password_key), password.trim());
        }
        editor.commit();
    }
   
    /**
     * The value is stored under SESSION_IS_INVALD exactly as passed.
     */
    public static void setSessionValidity(Context context, boolean val) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME,
				Context.MODE_PRIVATE).edit();
        editor.putBoolean(SESSION_IS_INVALD, val);
        editor.commit();
    }


    /**
     * Null keeps the previous version.
     */
    public static void setApiversion(Context context, String apiversion) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME,
				Context.MODE_PRIVATE).edit();
        if (apiversion != null) {
            editor.putString(APIVERSION, apiversion);
        }
        editor.commit();

    }

    /**
     * The regex is non-greedy, so each authToken="..." attribute is removed on its own and the
     * rest of the text is kept. In demo mode only the demo slot is written.
     */
    public static void setLogonSettings(Context context, String logon) {
        // The auth token is stripped before the logon settings are stored.
        logon = logon.replaceAll("authToken=\".*?\"", "");
        if (isInDemoMode(context))
            setDemoLogonSettings(context, logon);
        else{
        	// The cache is cleared before the write, so readers never see the old user after new
        	// settings are stored.
        	CURRENTLY_LOGGED_ON_USER = null;
    		SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME,
    				Context.MODE_PRIVATE).edit();

            if (logon != null) {
                editor.putString(LOGON, logon);
            }
            editor.commit();
            // For an empty string the cache stays null, and getLogonSettings later parses the
            // stored "" lazily.
            if (logon.length() > 0)      
            	CURRENTLY_LOGGED_ON_USER = Logon.create(context, logon);
        }
    }

    public static void setDemoLogonSettings(Context context, String logon) {
        // Unlike the normal path, the demo cache is rebuilt from the string even when it is empty.
        DEMO_USER = null;
        SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME,
				Context.MODE_PRIVATE).edit();

        if (logon != null) {
            editor.putString(DEMO_LOGON, logon);
        }
        editor.commit();
        DEMO_USER  = Logon.create(context, logon);
    }

    public static void setLogonSuccessfulOnce(Context context, Boolean isLogonSuccessful) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME,
				Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_SUCCESSFUL_LOGIN_ONCE, isLogonSuccessful);
        editor.commit();
    }

    public static void setIsGooglePlayServicesAvailable(Context context, Boolean isGooglePlayServicesAvailable) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME,
				Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_PLAY_SERVICE_AVAILABLE, isGooglePlayServicesAvailable);
        editor.commit();
    }

    /**
     * A null token removes the key rather than storing a value.
     */
    public static void setCurrentToken(Context context, String currentToken) {
        setHiddenPreference(context, KEY_TOKEN, currentToken);
    }

    public static boolean isTimeoutMgrEnabled(Context context) {
        return getHiddenPreference(context, KEY_TIMEOUT_MGR_ENABLED, false);
    }

    public static void setTimeoutMgrEnabled(Context context, boolean timeoutMgrEnabled) {
        setHiddenPreference(context, KEY_TIMEOUT_MGR_ENABLED, timeoutMgrEnabled);
    }

    /**
     * Stored as a long; returns 0 when no ping has been recorded.
     */
    public static long getTimeoutHandlerLastPingTime(Context context) {
        return getHiddenPreference(context, KEY_TIMEOUT_HANDLER_LASTPINGTIME, 0l);
    }

    public static void setTimeoutHandlerLastPingTime(Context context, long lastPingTime) {
        setHiddenPreference(context, KEY_TIMEOUT_HANDLER_LASTPINGTIME, lastPingTime);
    }
    
    public static void setTokenForDayDetailsApproval(Context context, String currentToken) {
        setHiddenPreference(context, KEY_TOKEN_DAY_DETAILS_APPROVAL, currentToken);
    }

    public static void setSavedLocationId(Context context, String locId) {
        setHiddenPreference(context, KEY_SAVED_LOC_ID, locId);
    }

    /**
     * Stores the constant's name, which getSavedLocationType turns back with valueOf; null removes
     * the key.
     */
    public static void setSavedLocationType(Context context, SavedLocationItem.LocationType locType) {
        setHiddenPreference(context, KEY_SAVED_LOC_TYPE, locType == null ? null : locType.name());
    }

    /**
     * A null value removes the key, so the typed getters fall back to their defaults.
     */
    public static void setHiddenPreference(Context context, String key, String value) {
    	SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).edit();
        if (value != null) {
            editor.putString(key, value);
        } else {
            editor.remove(key);
        }
        editor.commit();
    
    }

    public static void setHiddenPreference(Context context, String key, long value) {
    	SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).edit();
      	editor.putLong(key, value);
        editor.commit();
    }

    public static void setLicense(Context context, String licenseName, String value) {
        setHiddenPreference(context, LICENSE_PREFIX + licenseName, value);
    }

    /**
     * Defaults to the string "false", so a license that was never stored reads as not granted.
     */
    public static String getLicense(Context context, String licenseName) {
        return getHiddenPreference(context, LICENSE_PREFIX + licenseName, "false");
    }

    /**
     * True only when the stored license value parses as true.
     */
    public static boolean isWfsLicensed(Context context) {
        return Boolean.parseBoolean(getLicense(context, "Workforce_Scheduler_Employee"));
    }

    public static void clearLicensePrefs(Context context) {
        clearCategory(context, LICENSE_PREFIX);
    }

    public static void setCapability(Context context, String capabilityName, String value) {
        setHiddenPreference(context, CAPABILITY_PREFIX + capabilityName, value);
    }
    
    public static void clearCapabilities(Context context) {
        clearCategory(context, CAPABILITY_PREFIX);
    }
    
    /**
     * Matching keys are collected first and then removed through a single editor and a single
     * commit. The prefix match is case-sensitive, and an empty prefix would match every key in the
     * private file.
     */
    public static void clearCategory(Context context, String categoryPrefix) {
    	
    	SharedPreferences deviceSpecificPrefs = context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE);

        Set<String> keys = deviceSpecificPrefs.getAll() != null ?  deviceSpecificPrefs.getAll().keySet(): null;
        if (keys == null || keys.isEmpty()) {
        return;
        }

        List<String> keysToRemove = new ArrayList<String>();
        for (String key : keys) {
            if (key.startsWith(categoryPrefix)) {
                keysToRemove.add(key);
            }
        }
        
        SharedPreferences.Editor editor = deviceSpecificPrefs.edit();
        for (String key : keysToRemove) {
            editor.remove(key);
        }
        editor.commit();
    }
    
    /**
     * Uses the application singleton as the context.
     */
    public static String getAppVersion() {
        return getAppVersion(KronosMobile.getInstance());
    }

    /**
     * Returns the manifest versionName, or "" when the package lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Callers passing a primitive boolean end up here through autoboxing, because no primitive
     * boolean overload exists; null removes the key.
     */
    public static void setHiddenPreference(Context context, String key, Boolean value) {
    	SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).edit();
        if (value != null) {
            editor.putBoolean(key, value);
        } else {
            editor.remove(key);
        }
        editor.commit();
    }
    
    /**
     * Writes through the application singleton and has no null branch, unlike the context-taking
     * string overload.
     */
    public static void setHiddenPreference(String key, String value) {
    	SharedPreferences.Editor editor = KronosMobile.getInstance().getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).edit();
    	 editor.putString(key, value);
         editor.commit();
    }

    /**
     * Returns "" instead of null for a missing key.
     */
    public static String getHiddenPreference(String key) {
    	return KronosMobile.getInstance().getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }


    /**
     * Checks run in order: a null context or an empty server name returns the URI unchanged, and
     * an empty URI returns the server name itself. Only the first "{apiversion}" is replaced, and
     * only a URI starting with '/' is joined to the server, so absolute URLs pass through. For
     * example, "/api/{apiversion}/x" with version "1.0" becomes "/api/1.0/x" and is then joined to
     * the server name.
     */
    static String checkUri(Context context, String serverName, String uri) {
        if (context == null) {
            return uri;
        }
        if (serverName == null || serverName.length() == 0) {
            return uri;
        }
        if (uri == null || uri.length() == 0) {
            return serverName;
        }
        uri = uri.replaceFirst("\\{apiversion\\}", KronosMobilePreferences.getApiversion(context));
        if (uri.charAt(0) == '/') {
            uri = CookieDomains.joinUrl(serverName, uri);
        }
        return uri;
    }

    static String checkServerName(String serverName) {
		// Prepend the https scheme when the server name has no URL scheme
		serverName = serverName.trim();
		int nLen = serverName.length();
		if (nLen > 0) {
			String prefixHTTP = Protocol.HTTP.getSchemeName() + "://";
			String prefixHTTPS = Protocol.HTTPS.getSchemeName() + "://";

			if (!serverName.startsWith(prefixHTTP)
					&& !serverName.startsWith(prefixHTTPS)) {
				serverName = prefixHTTPS + serverName;
			}
		}
		return serverName;
	}

    /**
     * Keys for the default preferences come from string resources, so both the settings UI and
     * this class use the same resolved names.
     */
    private static String key(Context context, int keyId) {
      return context.getString(keyId);
    }

    /**
     * The flag lives in the private file, so clearPrivatePreferences turns demo mode off.
     */
    public static boolean isInDemoMode(Context context) {
    	return context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getBoolean(IS_IN_DEMO_MODE, false);
    }

    public static void setDemoMode(Context context, boolean isInDemoMode) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME,
				Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_IN_DEMO_MODE, isInDemoMode);
        editor.commit();
    }

    public static boolean areDemoFilesUnpacked(Context context) {
    	return context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_DEMO_FILES_UNPKACKED, false);
    }

    public static void setDemoFilesUnpacked(Context context, boolean areDemoFilesUnpacked) {
    	SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME,
				Context.MODE_PRIVATE).edit();
       	editor.putBoolean(KEY_DEMO_FILES_UNPKACKED, areDemoFilesUnpacked);
        editor.commit();
    }

    /**
     * A new OfflinePrefs is created on each call, and write() is what persists the flag.
     */
    public static void setOfflineMode(Context context, boolean offlineEnabled) {
        OfflinePrefs prefs  = new OfflinePrefs(context);
        prefs.setIsOffline(offlineEnabled);
        prefs.write();
    }
    public static boolean isOfflineMode(Context context) {
        OfflinePrefs prefs  = new OfflinePrefs(context);
        return prefs.getIsOffline();
    }
    
    /**
     * Stores the authenticated flag in the private file, so it is reset to false by
     * clearPrivatePreferences.
     */
    public static void setLoggedIn(Context context, boolean checkAuthenticated) {
  		SharedPreferences.Editor editor = context.getSharedPreferences(PRIVATE_PREF_NAME,
  				Context.MODE_PRIVATE).edit();
    	   editor.putBoolean(KEY_USER_IS_AUTHENTICATED, checkAuthenticated);
           editor.commit();
     }
    
    public static boolean isLoggedIn(Context context) {
    	return context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_USER_IS_AUTHENTICATED, false);
    }
    /**
     * Takes the bare capability name and checks only whether the prefixed key exists, whatever its
     * value.
     */
    public static boolean isKeyExist(Context context,String key){
    	return context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).contains(CAPABILITY_PREFIX+key);
    }

    /**
     * Defaults to HOURS_MINUTES when there are no logon settings; otherwise the colon-format flag
     * chooses HOURS_MINUTES or HOURS_DECIMAL.
     */
    public static DurationDisplay getHoursFormatPreference(Context context) {
        Logon logon = KronosMobilePreferences.getLogonSettings(context);
        DurationDisplay hoursFormatPreference = DurationDisplay.HOURS_MINUTES;
        if (logon != null) {
            hoursFormatPreference = logon.hourDurationsInColonFormat ? DurationDisplay.HOURS_MINUTES
                    : DurationDisplay.HOURS_DECIMAL;
        }
        
        return hoursFormatPreference;
    }
    
    /**
     * Same rule applied to day durations, but without logon settings the default is HOURS_DECIMAL.
     */
    public static DurationDisplay getDayFormatPreference(Context context) {
        Logon logon = KronosMobilePreferences.getLogonSettings(context);
        DurationDisplay dayFormatPreference = DurationDisplay.HOURS_DECIMAL;
        if (logon != null) {
            dayFormatPreference = logon.dayDurationsInColonFormat ? DurationDisplay.HOURS_MINUTES
                    : DurationDisplay.HOURS_DECIMAL;
        }
        
        return dayFormatPreference;
    }
    
    public static enum LogonType { 
        KRONOS, TOKEN, OTHER;
        
        /**
         * Matches the constant name exactly and case-sensitively; null or an unknown string
         * returns null.
         */
        public static LogonType fromString(String s) {
            for (LogonType t : LogonType.values()) {
                if (t.toString().equals(s)) {
                    return t; 
                }
            }
            return null;
        }
    }
    
    public static void setIsKronosLogon(Context context, boolean isKronosLogon) {
        setHiddenPreference(context, KEY_IS_KRONOS_LOGON, isKronosLogon);
    }
    
    public static boolean isKronosLogon(Context context) {
        return getHiddenPreference(context, KEY_IS_KRONOS_LOGON, false);
    }
    
    public static void setIsSSOLogon(Context context, boolean isSsoLogon) {
        setHiddenPreference(context, KEY_IS_SSO_LOGON, isSsoLogon);
    }
    
    public static boolean isSSOLogon(Context context) {
        return getHiddenPreference(context, KEY_IS_SSO_LOGON, false);
    }
    
    /**
     * Stored under KEY_LOGON_MODE, the same key getCurrentLogonType reads.
     */
    public static void setLogonType(Context context, LogonType type) {
        setHiddenPreference(context, KEY_LOGON_MODE, type.toString());
    }
    
    public static LogonType getCurrentLogonType(Context context) {
        return LogonType.fromString(getHiddenPreference(context, KEY_LOGON_MODE, null));
    }

    /**
     * Written with apply(), so the value goes to disk in the background instead of before the
     * method returns.
     */
    public static void setPermissionRequestedFirstTime(Context context, String key, boolean isFirstRequest) {
        context.getSharedPreferences(KEY_PERMISSION_REQUESTS, Context.MODE_PRIVATE).edit().putBoolean(key, isFirstRequest).apply();
    }

    /**
     * Returns true for any key never recorded.
     */
    public static boolean isPermissionRequestedFirstTime(Context context, String key) {
        return context.getSharedPreferences(KEY_PERMISSION_REQUESTS, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    /**
     * Clears every entry in the private file, including the demo flag, logon string and password.
     * The static logon caches are not reset here.
     */
    public static void clearPrivatePreferences() {
        SharedPreferences.Editor editor = KronosMobile.getInstance().getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Fixed local authority that replaces every server while demo mode is on.
     */
    private static String getDemoAuthority() {
        return "http://localhost/wfc";
    }
}
