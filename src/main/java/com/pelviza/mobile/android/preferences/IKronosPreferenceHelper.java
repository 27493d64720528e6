package com.pelviza.mobile.android.preferences;

import android.content.Context;

import com.pelviza.mobile.android.bean.Logon;

/**
 * Reads and writes logon, demo mode, login state and capability settings kept in
 * SharedPreferences. Every method takes the Context to use, except clearPrivatePreferences, so an
 * implementation of that one has to reach its preferences without one.
 */
public interface IKronosPreferenceHelper {
	/**
	 * Returns the logon settings for the current logon server. The logon
	 * settings are not the current values of the logon dialog, those are in the
	 * UI dialog. They are the last values that were successfully entered for a
	 * logon
	 * 
	 * @return Logon settings
	 */
	public abstract Logon getLogonSettings(Context context);

	/**
	 * Set the new logon settings into the logon shared preferences.
	 * 
	 * @param newSettings
	 *            New settings to set into the shared preferences.
	 */
	public abstract void setLogonSettings(Context context, String newSettings);

	/**
	 * Returns the name of the logon server set in the SharedPreferences
	 * 
	 * @return Logon server name from preferences
	 */
	public abstract String getLogonServerName(Context context);

	/**
	 * Returns the name of the display logon server set in the SharePreferences
	 * 
	 * @return Logon server display name from preferences
	 */
	public abstract String getDisplayServerName(Context context);

	/**
	 * Sets the logon server name in the SharedPref.
	 * 
	 * @param serverName
	 *            Name of the logon server
	 */
	public abstract void setLogonServerName(Context context, String serverName);

	/**
	 * Sets the display logon server name in the SharedPref.
	 * 
	 * @param displayName
	 *            Display name of the logon server
	 */
	public abstract void setDisplayLogonServerName(Context context,
			String displayName);

	/**
	 * Clears preferences that are sensitive to keep private such as
	 * logged-in status, api version, etc... and which can be reconstructed by
	 * logging back in.
	 */
	public abstract void clearPrivatePreferences();

	/**
	 * Checks to see if the device is logged in.
	 * 
	 * @return true if currently logged in
	 */
	public abstract boolean isLoggedIn(Context context);

	/**
	 * Change if the app as a whole is demo oriented.
	 * 
	 * @param isRunningInDemoMode
	 *            Enter into demo mode?
	 */
	public abstract void setDemoMode(Context context,
			boolean isRunningInDemoMode);

	/**
	 * Check if the app as a whole is demo oriented.
	 */
	public abstract boolean isInDemoMode(Context context);

	/**
	 * Change if the app is now logged in or not.
	 * 
	 * @param loggedIn
	 */
	public abstract void setLoggedIn(Context context, boolean loggedIn);

	/**
	 * Stores the username that getUsername later returns.
	 */
	public abstract void setUsername(Context context, String username);

	/**
	 * Return the username that is logged in.
	 * 
	 * @return Return the username that is logged on.
	 */
	public abstract String getUsername(Context context);

	/**
	 * Stores the API version that getApiversion returns. clearPrivatePreferences removes it as
	 * private data, and logging back in restores it.
	 */
	public abstract void setApiversion(Context context, String apiVersion);

	/**
	 * Looks up a boolean capability.
	 * 
	 * @param context
	 * @param capability
	 * @param defaultValue
	 *            - return value when not found
	 */
	public abstract boolean getBooleanCapability(Context context,
			String capability, boolean defaultValue);

	/**
	 * Return the API version that is being used.
	 */
	public abstract String getApiversion(Context context);

}
