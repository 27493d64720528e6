/*
 * Implements PreferenceStore by forwarding every call to static AppPreferences methods, so the
 * class keeps no state of its own and each read or write goes straight to the shared preference
 * storage. Most members map to a dedicated AppPreferences accessor. Remember-username, auto-logon,
 * fingerprint and masked-server-URL instead go through generic key-based helpers using the
 * constants below. Company info and company code share the logon-settings entry, and
 * clearCredentials works on the application instance rather than a caller-supplied Context.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.LogonResponse;

public class DefaultSettingsStore implements PreferenceStore {
   /**
    * These keys are the strings actually written to storage, so changing a value makes settings
    * saved under the old string unreadable through this class.
    */
   private static final String REMEMBER_USERNAME_KEY = "remember.username";
   private static final String AUTO_LOGON_KEY = "auto.logon";
   private static final String FINGERPRINT_KEY = "enable_fingerprint";
   /**
    * URLs saved earlier stay under this key string, so changing it makes getMaskedServerUrl return
    * null for them.
    */
   private static final String MASKED_SERVER_URL_KEY = "device.id";

   public void setDisplayServer(Context context, String value) {
      AppPreferences.setDisplayServer(context, value);
   }

   @Override
   public String getUsername(Context context) {
      return AppPreferences.getUsername(context);
   }

   @Override
   public void setServerUrl(Context context, String value) {
      AppPreferences.setServerUrl(context, value);
   }

   public void setDemoMode(Context context, boolean value) {
      AppPreferences.setDemoMode(context, value);
   }

   @Override
   public String getServerUrl(Context context) {
      return AppPreferences.getServerUrl(context);
   }

   public void setAuthenticated(Context context, boolean value) {
      AppPreferences.setAuthenticated(context, value);
   }

   public void clearAllPrefs() {
      AppPreferences.clearAllPrefs();
   }

   public boolean isDemoMode(Context context) {
      return AppPreferences.isDemoMode(context);
   }

   public String getApiVersion(Context context) {
      return AppPreferences.getApiVersion(context);
   }

   public void setApiVersion(Context context, String value) {
      AppPreferences.setApiVersion(context, value);
   }

   public boolean getCapabilityBoolean(Context context, String name, boolean defaultValue) {
      return AppPreferences.getCapabilityBoolean(context, name, defaultValue);
   }

   public boolean isUserAuthenticated(Context context) {
      return AppPreferences.isUserAuthenticated(context);
   }

   public void setServerNickname(Context context, String value) {
      AppPreferences.setServerNickname(context, value);
   }

   @Override
   public void setUsername(Context context, String value) {
      AppPreferences.setUsername(context, value);
   }

   public String getDisplayServer(Context context) {
      return AppPreferences.getDisplayServer(context);
   }

   public String getServerNickname(Context context) {
      return AppPreferences.getServerNickname(context);
   }

   public LogonResponse getLogonSettings(Context context) {
      return AppPreferences.getLogonSettings(context);
   }

   public void setLogonSettings(Context context, String value) {
      AppPreferences.setLogonSettings(context, value);
   }

   @Override
   public String getPassword(Context context) {
      return AppPreferences.getPassword(context);
   }

   @Override
   public void setPassword(Context context, String value) {
      AppPreferences.setPassword(context, value);
   }

   @Override
   public void setRememberUsername(Context context, boolean value) {
      // Writes through the same helper as setAutoLogon, so both flags are handled the same way for
      // true and false.
      AppPreferences.putBooleanOrRemove(context, REMEMBER_USERNAME_KEY, value);
   }

   @Override
   public boolean isAutoLogon(Context context) {
      // Defaults to false, so a device that never stored the key does not log on automatically.
      return AppPreferences.getPrefBoolean(context, AUTO_LOGON_KEY, false);
   }

   @Override
   public void setAutoLogon(Context context, boolean value) {
      AppPreferences.putBooleanOrRemove(context, AUTO_LOGON_KEY, value);
   }

   @Override
   public void clearCredentials() {
      // The interface method takes no Context, so the application instance is used instead.
      Context context = KronosMobile.getInstance();
      // Auto-logon is switched off first. Username and password are then blanked with empty
      // strings, not removed.
      setAutoLogon(context, false);
      AppPreferences.setUsername(context, "");
      AppPreferences.setPassword(context, "");
   }

   @Override
   public boolean isFingerprintEnabled(Context context) {
      // Reads false when the key was never stored.
      return AppPreferences.getPrefBoolean(context, FINGERPRINT_KEY, false);
   }

   @Override
   public boolean getBooleanSetting(Context context, String key, boolean def) {
      // Lets callers read boolean keys that have no named method here, with their own default.
      return AppPreferences.getPrefBoolean(context, key, def);
   }

   @Override
   public void setMaskedServerUrl(Context context, String value) {
      // Pairs with the null default in getMaskedServerUrl: a value that is not stored reads back
      // as null.
      AppPreferences.putStringOrRemove(context, MASKED_SERVER_URL_KEY, value);
   }

   @Override
   public String getMaskedServerUrl(Context context) {
      return AppPreferences.getPrefString(context, MASKED_SERVER_URL_KEY, null);
   }

   @Override
   public void setSessionToken(Context context, String value) {
      // Stored as AppPreferences' current token, the same entry getSessionToken reads.
      AppPreferences.setCurrentToken(context, value);
   }

   @Override
   public String getSessionToken(Context context) {
      return AppPreferences.getCurrentToken(context);
   }

   /**
    * Reads the same entry as getLogonSettings, so this returns whatever logon settings or company
    * code was written last.
    */
   @Override
   public LogonResponse getCompanyInfo(Context context) {
      return AppPreferences.getLogonSettings(context);
   }

   /**
    * The company code comes back as the logon response text, so it is kept as the logon settings
    * that getCompanyInfo reads.
    */
   @Override
   public void setCompanyCode(Context context, String value) {
      AppPreferences.setLogonSettings(context, value);
   }
}
