/*
 * Mirrors three values of the private "EMMPreference" SharedPreferences file in fields. The
 * constructor loads them, the setters change only the fields, and write() stores all three at
 * once.
 */
package com.pelviza.mobile.android.emm;

import android.content.Context;
import android.content.SharedPreferences;

public class KronosEMMPreferences {

   private static final String EMM_PREFERENCE = "EMMPreference";
   private static final String IS_SERVER_URL_GOVERNED_BY_EMM = "isServerUrlGovernedByEmm";
   /**
    * Holds the isEMMAFWCompatible flag despite its key name; changing the string would stop values
    * already stored from being read.
    */
   private static final String IS_GOOGLE_DEVICE_AND_OS5_ABOVE = "is_Google_support_available";
   private static final String DEVICE_TYPE = "DeviceType";
   private final Context context;

   private boolean isServerURLGovernedByEMM;
   private boolean isEMMAFWCompatible;
   private String deviceType = "";

   public KronosEMMPreferences(Context context) {

      this.context = context;
      // Missing entries default to false, false and an empty device type.
      SharedPreferences pref = context.getSharedPreferences(EMM_PREFERENCE, Context.MODE_PRIVATE);
      this.isEMMAFWCompatible = pref.getBoolean(IS_GOOGLE_DEVICE_AND_OS5_ABOVE, false);
      this.isServerURLGovernedByEMM = pref.getBoolean(IS_SERVER_URL_GOVERNED_BY_EMM, false);
      this.deviceType = pref.getString(DEVICE_TYPE, "");
   }

   public boolean isServerURLGovernedByEMM() {
      return isServerURLGovernedByEMM;
   }

   public void setServerURLGovernedByEMM(boolean isServerURLGovernedByEMM) {
      this.isServerURLGovernedByEMM = isServerURLGovernedByEMM;
   }

   public void setEMMAFWCompatible(boolean isEMMAFWCompatible) {
      this.isEMMAFWCompatible = isEMMAFWCompatible;
   }
   
   public void setDeviceType(String deviceType) {
      this.deviceType = deviceType;
   }
   
   public String getDeviceType() {
      return this.deviceType;
   }

   public void write() {
      // Puts all three fields into one editor; commit() stores them synchronously before
      // returning.
      SharedPreferences.Editor edit = context.getSharedPreferences(EMM_PREFERENCE, Context.MODE_PRIVATE).edit();
      edit.putBoolean(IS_GOOGLE_DEVICE_AND_OS5_ABOVE, isEMMAFWCompatible);
      edit.putBoolean(IS_SERVER_URL_GOVERNED_BY_EMM, isServerURLGovernedByEMM);
      edit.putString(DEVICE_TYPE, deviceType);
      edit.commit();
   }

   public boolean isEMMAFWCompatible() {
      return isEMMAFWCompatible;
   }
}
