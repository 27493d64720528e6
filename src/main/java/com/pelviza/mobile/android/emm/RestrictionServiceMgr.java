/*
 * Applies AFW managed restrictions to the app's server settings. The constructor records whether
 * AFW is usable on this device. handleAFWRestrictionChange then reads the server URL, masked URL
 * and device type from a restriction table. It saves the server names when they changed or were
 * not yet EMM-governed, and finally stores the governed flag and device type. The KronosMobile
 * instance serves as the Context for most storage calls.
 */
package com.pelviza.mobile.android.emm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.inject.Singleton;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.IKronosPreferenceHelper;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.KronosPreferenceHelper;

import java.util.Hashtable;

@Singleton
public class RestrictionServiceMgr {

   private IKronosPreferenceHelper iKronosPreferenceHelper = new KronosPreferenceHelper();
   private IKronosEMMPreferenceHelper iKronosEMMPreferenceHelper = new KronosEMMPreferenceHelper();

   public RestrictionServiceMgr() {
      // Runs on each construction, so the stored compatibility flag reflects the current device.
      determineAndroidForWorkAPIPresence(KronosMobile.getInstance());
   }

   private void determineAndroidForWorkAPIPresence(Context context) {
      // AFW needs both Google Play services and API 21 or higher; if either is missing, false is
      // stored.
      boolean isAFWSupported = KronosMobilePreferences.isGooglePlayServicesAvailable(context)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
      iKronosEMMPreferenceHelper.setEMMAFWCompatible(context, isAFWSupported);
   }

   /**
    * Returns "" for a null table or an absent key rather than null; a non-String value raises
    * ClassCastException.
    */
   public String getRestrictionFromTable(Hashtable restrictionTable, String key) {
      if (restrictionTable != null && restrictionTable.containsKey(key)) {
         return (String) (restrictionTable.get(key));
      }
      return "";
   }

   public boolean checkForConfigurationChange(String newLogonServerName, String newDisplayServerName) {
      String currentLogonServerName = iKronosPreferenceHelper.getLogonServerName(KronosMobile.getInstance());
      String currentDisplayServerName = iKronosPreferenceHelper.getDisplayServerName(KronosMobile.getInstance());

      // True when the URL is not yet EMM-governed or either name differs. For example, a governed
      // URL with stored "a"/"b" and new "a"/"b" gives false, so nothing is saved.
      return (!iKronosEMMPreferenceHelper.isServerURLGovernedByEMM(KronosMobile.getInstance())
            || !currentLogonServerName.equals(newLogonServerName) || !currentDisplayServerName
            .equals(newDisplayServerName));
   }

   public void saveRestrictionToPref(String newLogonServerName, String newDisplayServerName) {
      if (!TextUtils.isEmpty(newLogonServerName)) {
         log("Restriction saving to preference " + newLogonServerName);
         iKronosPreferenceHelper.setLogonServerName(KronosMobile.getInstance(), newLogonServerName);
         // An empty display name falls back to the logon name just saved; new "a" and "" store "a"
         // for both.
         if (!TextUtils.isEmpty(newDisplayServerName)) {
            iKronosPreferenceHelper.setDisplayLogonServerName(KronosMobile.getInstance(), newDisplayServerName);
         } else {
            String logonServerName = iKronosPreferenceHelper.getLogonServerName(KronosMobile.getInstance());
            iKronosPreferenceHelper.setDisplayLogonServerName(KronosMobile.getInstance(), logonServerName);
         }
      } else {
         // With no new logon name the stored logon name is kept, and the display name is reset to
         // it.
         String logonServerName = iKronosPreferenceHelper.getLogonServerName(KronosMobile.getInstance());
         iKronosPreferenceHelper.setDisplayLogonServerName(KronosMobile.getInstance(), logonServerName);
      }

   }

   public boolean isAndroidForWorkRequired() {
      return iKronosEMMPreferenceHelper.isEMMAFWCompatible(KronosMobile.getInstance());
   }

   public void updateServerURLEMMGovernedPref(Context context, boolean isRequired) {
      iKronosEMMPreferenceHelper.setServerURLGovernedByEMM(context, isRequired);
   }
   
   public void updateDeviceType(Context context, String deviceTypeEMM){
      String deviceTypePrefValue = iKronosEMMPreferenceHelper.getDeviceType(context);
      // A difference only in case does not trigger a write; an absent restriction arrives as ""
      // and clears a stored type.
      if(!deviceTypePrefValue.equalsIgnoreCase(deviceTypeEMM))
         iKronosEMMPreferenceHelper.setDeviceType(context,deviceTypeEMM);
   }

   public void handleAFWRestrictionChange(Hashtable restrictionTable) {
      
      String newLogonServerName = getRestrictionFromTable(restrictionTable, "Server_URL_Configuration");
      String newDisplayServerName = getRestrictionFromTable(restrictionTable, "Masked_URL_Configuration");
      String deviceTypePrefValue = getRestrictionFromTable(restrictionTable, "DeviceType");

      // Runs before the governed flag is updated below, so the first table after governance begins
      // always goes through saveRestrictionToPref.
      boolean isNewConfigurationPushed = checkForConfigurationChange(newLogonServerName, newDisplayServerName);

      log("Is new configuration pushed ? " + isNewConfigurationPushed);
      if (isNewConfigurationPushed) {
         saveRestrictionToPref(newLogonServerName, newDisplayServerName);
      }

      // The URL counts as governed only when a non-empty server URL was pushed.
      updateServerURLEMMGovernedPref(KronosMobile.getInstance(), !TextUtils.isEmpty(newLogonServerName));
      updateDeviceType(KronosMobile.getInstance(), deviceTypePrefValue);
   }

   private static void log(String message) {
      AppLog.info("KronosMobile", "RestrictionServiceMgr::" + message);
   }
}
