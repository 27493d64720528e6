/*
 * Implements the helper by building a fresh KronosEMMPreferences on every call. Nothing is cached
 * between calls, so each getter returns the stored value at that moment.
 */
package com.pelviza.mobile.android.emm;

import android.content.Context;

public class KronosEMMPreferenceHelper implements IKronosEMMPreferenceHelper {
   @Override
   public void setServerURLGovernedByEMM(Context context, boolean emmGovernedServerURL) {
      // The new object loads all three stored values first, so write() saves the changed one and
      // rewrites the other two unchanged; without write() storage is left untouched.
      KronosEMMPreferences kronosEMMPreferences = new KronosEMMPreferences(context);
      kronosEMMPreferences.setServerURLGovernedByEMM(emmGovernedServerURL);
      kronosEMMPreferences.write();
   }

   @Override
   public boolean isServerURLGovernedByEMM(Context context) {
      return new KronosEMMPreferences(context).isServerURLGovernedByEMM();
   }

   @Override
   public void setEMMAFWCompatible(Context context, boolean isEmmAFWCompatible) {
      KronosEMMPreferences kronosEMMPreferences = new KronosEMMPreferences(context);
      kronosEMMPreferences.setEMMAFWCompatible(isEmmAFWCompatible);
      kronosEMMPreferences.write();
   }

   @Override
   public boolean isEMMAFWCompatible(Context context) {
      return new KronosEMMPreferences(context).isEMMAFWCompatible();
   }
   
   @Override
   public void setDeviceType(Context context, String deviceType){
      KronosEMMPreferences kronosEMMPreferences = new KronosEMMPreferences(context);
      kronosEMMPreferences.setDeviceType(deviceType);
      kronosEMMPreferences.write();
   }

   @Override
   public String getDeviceType(Context context) {
      return new KronosEMMPreferences(context).getDeviceType();
   }
}
