/*
 * Stores and reads three EMM settings: whether the server URL is governed by EMM, AFW
 * compatibility and device type. Each call takes the Context it uses to reach storage.
 */
package com.pelviza.mobile.android.emm;

import android.content.Context;

public interface IKronosEMMPreferenceHelper {

   void setServerURLGovernedByEMM(Context context, boolean emmGovernedServerURL);

   boolean isServerURLGovernedByEMM(Context context);

   void setEMMAFWCompatible(Context context, boolean isEmmAFWCompatible);

   boolean isEMMAFWCompatible(Context context);
   
   void setDeviceType(Context context, String deviceType);

   String getDeviceType(Context context);
}
