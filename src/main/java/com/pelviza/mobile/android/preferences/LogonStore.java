package com.pelviza.mobile.android.preferences;

import android.content.Context;

import com.pelviza.mobile.android.logon.ServerLogonInfo;

/**
 * Persists server logon info and loads it back by user name.
 */
public interface LogonStore {

	/**
	 * Process and save the given server info
	 */
	void saveLogon(Context context, ServerLogonInfo logonInfo);

	/**
	 * Load and process the given server log on info
	 */
	ServerLogonInfo loadLogon(Context context, String userName);
}
