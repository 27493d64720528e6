package com.pelviza.mobile.android.preferences;

import android.content.Context;

import com.pelviza.mobile.android.bean.LogonResponse;

/**
 * A PreferenceStore that forwards every call unchanged to AppPreferences. Values written here are
 * the same ones the static AppPreferences reads see, for example setServerUrl here and
 * AppPreferences.getServerUrl in onMultiServerEnabled. Another PreferenceStore would redirect the
 * fragment's own reads and writes only.
 */
public class DefaultSettingsStore implements PreferenceStore {
   @Override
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

   @Override
   public void setDemoMode(Context context, boolean value) {
      AppPreferences.setDemoMode(context, value);
   }

   @Override
   public String getServerUrl(Context context) {
      return AppPreferences.getServerUrl(context);
   }

   @Override
   public void setAuthenticated(Context context, boolean value) {
      AppPreferences.setAuthenticated(context, value);
   }

   @Override
   public void clearAllPrefs() {
      AppPreferences.clearAllPrefs();
   }

   @Override
   public boolean isDemoMode(Context context) {
      return AppPreferences.isDemoMode(context);
   }

   @Override
   public String getApiVersion(Context context) {
      return AppPreferences.getApiVersion(context);
   }

   @Override
   public void setApiVersion(Context context, String value) {
      AppPreferences.setApiVersion(context, value);
   }

   @Override
   public boolean getCapabilityBoolean(Context context, String name, boolean defaultValue) {
      return AppPreferences.getCapabilityBoolean(context, name, defaultValue);
   }

   @Override
   public boolean isUserAuthenticated(Context context) {
      return AppPreferences.isUserAuthenticated(context);
   }

   @Override
   public void setServerNickname(Context context, String value) {
      AppPreferences.setServerNickname(context, value);
   }

   @Override
   public void setUsername(Context context, String value) {
      AppPreferences.setUsername(context, value);
   }

   @Override
   public String getDisplayServer(Context context) {
      return AppPreferences.getDisplayServer(context);
   }

   @Override
   public String getServerNickname(Context context) {
      return AppPreferences.getServerNickname(context);
   }

   @Override
   public LogonResponse getLogonSettings(Context context) {
      return AppPreferences.getLogonSettings(context);
   }

   @Override
   public void setLogonSettings(Context context, String value) {
      AppPreferences.setLogonSettings(context, value);
   }
}
