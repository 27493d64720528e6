package com.pelviza.mobile.android.logon;

import android.content.Context;

import java.util.Observer;

/**
 * Extends Observer, so implementations receive update calls from the Observables they are
 * registered with.
 */
public interface LogonManager extends Observer
{
	String CONTACTED_KEY_PREFIX = "server.contacted.";

    final String MOBILE_LOGON_PATH ="/mobile/logon";

    String getStoredUsername(Context context);
	void setContacted(Context context, String serverUrl, boolean contacted);
	ServerLogonInfo getServerLogonInfo(Context context, String serverUrl);
	LogonMode getLogonMode(String serverUrl);
	void setLogonMode(String serverUrl, LogonMode mode);
	/**
	 * WebLogonActivity treats a null result as no logon response on the page.
	 */
	String getLogonResponse(String content);
	LogonMode findLogonMode(int status, String location, String originUrl, Context context);
    void clearServerSettings(String serverUrl);
	void setLogonSuccessful(Context context, String serverUrl, boolean success);
	void saveServerLogonInfo(Context context, ServerLogonInfo info);
	boolean isServerContacted(Context context, String serverUrl);
	boolean hasServerLogon(Context context, String serverUrl);
	boolean isKronosLogonPage(String content);
    String getActiveServerUrl(Context context);

    public String extractServerUrl(String locationUrl);

    String getDefaultUrl(Context context);

    public String getStoredServerUrl(Context context);
}
