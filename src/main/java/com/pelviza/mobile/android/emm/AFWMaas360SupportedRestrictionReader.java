/*
 * Reads application restrictions from RestrictionsManager and renames three keys wrapped in
 * percent signs to their plain forms before returning them, so callers see only the plain key
 * names.
 */
package com.pelviza.mobile.android.emm;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;

import com.pelviza.mobile.android.logging.AppLog;

public class AFWMaas360SupportedRestrictionReader extends AFWRestrictionReader {

   @Override
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   protected Bundle getAppRestrictions(Context context) {
      // RestrictionsManager exists from API 21, hence the TargetApi annotation.
      Bundle appRestrictions = ((RestrictionsManager)context.getSystemService(Context.RESTRICTIONS_SERVICE)).getApplicationRestrictions();
      return checkForMaas360KeysAndUpdate(appRestrictions);
   }
   
   /**
    * Mutates and returns the same Bundle, and a null Bundle is returned as null. For example,
    * {"%DeviceType%": "tablet"} becomes {"DeviceType": "tablet"}, and a plain key already present
    * is overwritten by the percent-wrapped value.
    */
   Bundle checkForMaas360KeysAndUpdate(Bundle appRestrictions){
      if (null != appRestrictions && appRestrictions.containsKey("%KronosServerURL%")) {
         appRestrictions.putString("KronosServerURL", appRestrictions.getString("%KronosServerURL%"));
         appRestrictions.remove("%KronosServerURL%");
      }

      if (null != appRestrictions && appRestrictions.containsKey("%ServerURLMask%")) {
         appRestrictions.putString("ServerURLMask", appRestrictions.getString("%ServerURLMask%"));
         appRestrictions.remove("%ServerURLMask%");
      }

      if (null != appRestrictions && appRestrictions.containsKey("%DeviceType%")) {
         appRestrictions.putString("DeviceType", appRestrictions.getString("%DeviceType%"));
         appRestrictions.remove("%DeviceType%");
      }

      return appRestrictions;
   }
   
   @Override
   protected void log (String message) {
      AppLog.info("KronosMobile", "AFWMaas360SupportedRestrictionReader::" + message);
   }
}
