package com.pelviza.mobile.android.preferences;

import android.content.Context;

import com.pelviza.mobile.android.bean.LogonResponse;

/**
 * Contract for the app's stored settings and logon results. Most methods take the Context to read
 * from or write to. clearCredentials takes none.
 */
public interface PreferenceStore {
	/**
	 * Retrieve the base server URL.
	 */
	public String getServerUrl(Context context);

	/**
	 * @param context
	 *            the active global application context
	 * @param serverUrl
	 *            The full URL (host, port, etc) to the server
	 */
	public void setServerUrl(Context context, String serverUrl);
	
	/**
	 * Set the user name if stored in PreferenceStore
	 * @param username
	 */
	void setUsername(Context context, String username);
	
	/**
	 * Set if user name storage is enabled
	 * @param storeUsername
	 */
	void setRememberUsername(Context context, boolean storeUsername);
	
	/**
	 * Get the user name if stored in PreferenceStore
	 */
	public String getUsername(Context context);

	/**
	 * Return the auto logon preference
	 * @return true if auto logon is enabled
	 */
	boolean isAutoLogon(Context context);	
	
	/**
	 * Disable auto logon and clear username and password in preference store
	 */
	public void clearCredentials();
	
	/**
	 * The password is stored alongside the username. clearCredentials is documented to clear both.
	 */
	public String getPassword(Context context);
	
	public void setPassword(Context context, String password);

	/**
	 * Return the enable_fingerprint preference
	 * @return true if fingerprint auth is enabled
	 */
	 boolean isFingerprintEnabled(Context context);

	/**
	 * Set if auto logon is enabled
	 * @param autoLogon
	 */
	void setAutoLogon(Context context, boolean autoLogon);
	/**
	 * Return one of the boolean settings
	 * @return the specified settings value
	 */
	boolean getBooleanSetting(Context context, String key, boolean def);
	
	/**
	 * @param context the active global application context
	 * @param maskedServerUrl the text shown in place of the server URL
	 */

	void setMaskedServerUrl(Context context, String maskedServerUrl);

	/**
	 * @param context the active global application context
	 * @param token the token returned in the log on result
	 */
	void setSessionToken(Context context, String token);

	/**
	 * Return the text shown in place of the server URL
	 * @return masked server URL
	 */
	String getMaskedServerUrl(Context context);

	/**
	 * Return the session token returned from log on
	 * @return session token
	 */
	String getSessionToken(Context context);
	
	/**
	 * Company info is returned in the LogonResponse bean shape.
	 */
	public LogonResponse getCompanyInfo(Context context);
	
	/**
	 * Stores the company code used with the company info above.
	 */
	void setCompanyCode(Context context, String companyCode);
}
