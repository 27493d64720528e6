package com.pelviza.mobile.android.logon;

import android.content.Context;

import java.util.Observer;

/**
 * Manages various aspects related to logon and notifies observers of certain
 * logon status changes.
 * 
 * 
 */
public interface ILogonMgr extends Observer {
	/**
	 * LogonMgr flags a possible user error only when the entered logon URL ends in "/logon".
	 */
	String MOBILE_LOGON_URL = "/mobile/logon";
	String SERVER_PREF_PREFIX = "server.contacted.";

	/**
	 * Sets the logon mode for the specified server
	 * 
	 * @param serverName
	 * @param logonMode
	 */
	void setLogonMode(String serverName, LogonMode logonMode);

	/**
	 * Gets the logon mode for the specified server
	 * 
	 * @param serverName
	 * @return
	 */
	LogonMode getLogonMode(String serverName);

	/**
	 * Clears the logon mode for the provided server
	 * 
	 * @param serverName
	 */
	void clearLogonMode(String serverName);

	/**
	 * Gets the contacted servers info from shared preferences.
	 * 
	 * @param context
	 * @param logonServer
	 * @return
	 */
	ServerInfo getServerInfo(Context context, String logonServer);

    /**
     * Saves the contacted servers info to shared preferences
     * @param context
     * @param info
     */
    void saveServerInfo(Context context, ServerInfo info);

	/**
	 * Get the server name that was used for logging on
	 * 
	 * @param context
	 * @return
	 */
	String getLogonServer(Context context);

	/**
	 * Gets the server name the post logon requests should go to. This returns
	 * the server name retrieved from the logon XML.
	 * 
	 * @param context
	 * @return
	 */
	String getPostLogonServer(Context context);

	/**
	 * A convenience method which gets the instance of the server from the user
	 * entered server name. This is used in post logon flows to build urls for
	 * webview or data source requests.
	 * 
	 * @param context
	 * @return
	 */
	String getServerInstancePath(Context context);

	/**
	 * Similar method as above, however this returns the instance path based on
	 * the logon server not the post logon server. Note that this method should
	 * only be used in post logon flows.
	 * 
	 * @param context
	 * @return
	 */
	String getServerInstancePathFromLogonURL(Context context);

	/**
	 * Use this method to parse out the server name from WFC logon.<br>
	 * <br>
	 * So if WFC sends back this:
	 * http://server.example/mobile/rest/mobile_gateway_default/ <br>
	 * then this will convert it to: mobile_gateway_default
	 * 
	 * @param serverURL
	 * @return
	 */
	String parseServerURLForInstancePath(String serverURL);

	/**
	 * Analyze the HTTP response from the mobile/logon call and determine the
	 * logon mode (UNKNOWN, NATIVE, EXTERNAL, POSSIBLE_USER_ERROR or the mode
	 * given in the logon XML)
	 * 
	 * @param responseCode
	 * @param htmlResponse
	 * @param logonUrl
	 * @param context 
	 */
    LogonMode determineLogonModeFromServerResponse(int responseCode, String htmlResponse, String logonUrl, Context context);

	/**
	 * Extracts the part of the HTML response that corresponds to the logon xml.
	 * 
	 * @param htmlResponse
	 * @return
	 */
	String getLogonXML(String htmlResponse);

	/**
	 * Determine if the given html is the standard Kronos logon page
	 * @param html
	 * @return
	 */
	boolean isKronosLogonPage(String html);

    /**
     * Returns false when nothing is stored for the server.
     */
    boolean hasContactedServer(Context context, String logonServer);

    /**
     * Creates and stores a record for the server if none exists yet.
     */
    void setContactedServer(Context context, String selectedEnv, boolean contacted);

    /**
     * Creates the record if missing. The new record starts as not contacted.
     */
    void setWfcManagedLogon(Context context, String serverName, boolean wfcManagedLogon);

    /**
     * Returns false when no record exists. ServerInfo.fromJSON instead defaults a missing flag in
     * a stored record to true.
     */
    boolean getWfcManagedLogon(Context context, String serverName);
}
