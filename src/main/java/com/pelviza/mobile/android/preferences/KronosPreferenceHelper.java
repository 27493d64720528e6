package com.pelviza.mobile.android.preferences;

import android.content.Context;

import com.pelviza.mobile.android.bean.Logon;

/**
 * Implementation of the IKronosPreferenceHelper interface
 */
public class KronosPreferenceHelper implements IKronosPreferenceHelper {

	/**
	 * Returns the Logon Server name
	 */
	@Override
	public String getLogonServerName(Context applicationContext) {
		// Holds no state: each method forwards to the matching static KronosMobilePreferences
		// call, so callers can depend on the interface.
		return KronosMobilePreferences.getLogonServerName(applicationContext);
	}

	/**
	 * Returns the Display Logon Server name
	 */
	@Override
	public String getDisplayServerName(Context applicationContext) {
		// Logon and display server names are separate values; setting one here does not change the
		// other.
		return KronosMobilePreferences.getDisplayServerName(applicationContext);
	}

	/**
	 * Returns the logged on username
	 */
	@Override
	public String getUsername(Context applicationContext) {
		return KronosMobilePreferences.getUsername(applicationContext);
	}

	/**
	 * Sets the Logon server name
	 */
	@Override
	public void setLogonServerName(Context applicationContext, String logonServerName) {
		KronosMobilePreferences.setLogonServerName(applicationContext, logonServerName);
	}

	/**
	 * Sets the logged on username
	 */
	@Override
	public void setUsername(Context applicationContext, String username) {
		KronosMobilePreferences.setUsername(applicationContext, username);
	}

	/**
	 * Sets the Display server name
	 */
	@Override
	public void setDisplayLogonServerName(Context applicationContext, String displayLogonServerName) {
		KronosMobilePreferences.setDisplayLogonServerName(applicationContext, displayLogonServerName);
	}

	/**
	 * Returns the logged on API version
	 */
	@Override
	public String getApiversion(Context applicationContext) {
		return KronosMobilePreferences.getApiversion(applicationContext);
	}

	/**
	 * Returns the Logon object
	 */
	@Override
	public Logon getLogonSettings(Context applicationContext) {
		// Logon settings are stored as a serialized String (see setLogonSettings); turning that
		// into a Logon happens in KronosMobilePreferences, not here.
		return KronosMobilePreferences.getLogonSettings(applicationContext);
	}

	/**
	 * Sets the API version
	 */
	@Override
	public void setApiversion(Context applicationContext, String apiversion) {
		KronosMobilePreferences.setApiversion(applicationContext, apiversion);
	}

	/**
	 * Sets the Logon settings with a serialized String
	 */
	@Override
	public void setLogonSettings(Context applicationContext, String logonSettings) {
		KronosMobilePreferences.setLogonSettings(applicationContext, logonSettings);
	}

	/**
	 * Returns true or false if in Demo mode
	 */
	@Override
	public boolean isInDemoMode(Context applicationContext) {
		return KronosMobilePreferences.isInDemoMode(applicationContext);
	}

	/**
	 * Enable or disable the demo mode
	 */
	@Override
	public void setDemoMode(Context applicationContext, boolean demoMode) {
		KronosMobilePreferences.setDemoMode(applicationContext, demoMode);
	}

	/**
	 * Set a boolean flag as logged on
	 */
	@Override
	public void setLoggedIn(Context applicationContext, boolean logged) {
		KronosMobilePreferences.setLoggedIn(applicationContext, logged);
	}

	/**
	 * Returns a boolean flag of if the user is logged on
	 */
	@Override
	public boolean isLoggedIn(Context applicationContext) {
		return KronosMobilePreferences.isLoggedIn(applicationContext);
	}

	/**
	 * Returns a boolean value for the requested capability
	 */
	@Override
	public boolean getBooleanCapability(Context applicationContext, String capabilitiesName, boolean defaultValue) {
		// defaultValue is passed through unchanged; this class adds no fallback of its own.
		return KronosMobilePreferences.getBooleanCapability(applicationContext, capabilitiesName, defaultValue);
	}

	/**
	 * Unlike the other methods, this takes no Context, so it can be called where none is at hand;
	 * all clearing is done by KronosMobilePreferences.
	 */
	@Override
	public void clearPrivatePreferences() {
		KronosMobilePreferences.clearPrivatePreferences();
	}
}
