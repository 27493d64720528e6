/*
 * Holds one eagerly created factory that picks a restriction reader by inspecting the current
 * application restrictions.
 */
package com.pelviza.mobile.android.emm;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

public class AFWRestrictionReaderFactory {

   private static AFWRestrictionReaderFactory instance = new AFWRestrictionReaderFactory();
   
   /**
    * Protected rather than private, so subclasses can still be created.
    */
   protected AFWRestrictionReaderFactory() {
      
   }
   
   public static AFWRestrictionReaderFactory getInstance(){
      return instance;
   }
   
   public IEMMConfigReader getEmmConfigReader(Context context) {
      Bundle appRestrictions = getApplicationRestrictions(context);
      // Any one of the three percent-wrapped keys selects the reader that renames them; a null
      // Bundle, or one with none of these keys, gets the base reader.
      if(null != appRestrictions && (appRestrictions.containsKey("%KronosServerURL%") || appRestrictions.containsKey("%ServerURLMask%")
            || appRestrictions.containsKey("%DeviceType%"))) {
         return new AFWMaas360SupportedRestrictionReader();
      }
      return new AFWRestrictionReader();
   }

   Bundle getApplicationRestrictions(Context context) {
      return ((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).getApplicationRestrictions();
   }
}
