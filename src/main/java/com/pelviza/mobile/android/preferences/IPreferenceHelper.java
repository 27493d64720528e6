/*
 * Declares reading ServerInfo for a server name and writing one back, each through a Context.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;

import com.pelviza.mobile.android.logon.ServerInfo;

public interface IPreferenceHelper {
	public ServerInfo readServerInfo(Context ctx, String serverName);
	public void writeServerInfo(Context ctx, ServerInfo serverInfo);
}
