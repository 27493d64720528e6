/*
 * Operations that track, per server URL, how logon works: the logon URL and path, whether the
 * server was contacted, the logon mode, whether it is markWfcManaged, and saved ServerLogonInfo.
 * WebLogonActivity uses getLogonUrl, getServerInfo, saveServerInfo, extractLogonXml and the
 * logon-page check on loaded page content. Extending Observer lets an implementation receive
 * Observable notifications.
 */
package com.pelviza.mobile.android.logon;

import android.content.Context;

import java.util.Observer;

public interface LogonManager extends Observer
{
	String CONTACTED_KEY_PREFIX = "server.contacted.";

    final String MOBILE_LOGON_PATH ="/mobile/logon";

	String getLogonUrl(Context context);
	String getServerUrl(Context context);
	void onServerContacted(Context context, String serverUrl, boolean contacted);
	ServerLogonInfo getServerInfo(Context context, String serverUrl);
	LogonMode getLogonMode(String serverUrl);
	void setLogonMode(String serverUrl, LogonMode mode);
	void removeLogonMode(String serverUrl);
	String extractLogonXml(String content);
	LogonMode determineLogonMode(int status, String content, String serverUrl, Context context);
	void markWfcManaged(Context context, String serverUrl, boolean wfcManagedLogon);
	void saveServerInfo(Context context, ServerLogonInfo info);
	boolean isContacted(Context context, String serverUrl);
	boolean isWfcManagedLogon(Context context, String serverUrl);
	boolean isKronosLogonPage(String content);
	String getLogonUrlPath(Context context);
	String getServerUrlPath(Context context);
	String getLastUrlSegment(String url);
}
