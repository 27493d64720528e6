/*
 * A variant of the latest-used-transfers cache that is kept per user role and sends the current
 * session token with the request. Parsing, list handling and maxSize are inherited unchanged; only
 * the request differs.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;

import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.Method;

public class TimecardPunchTransferConfiguration extends LatestUsedTransfersConfiguration {
   TimecardPunchTransferConfiguration(Context ctx) {
      super(ctx);
   }
   

   public static TimecardPunchTransferConfiguration getPunchInstance(Context ctx, UserRole role) {
      // The instance is looked up by both the TIMECARD_PUNCH_TRANSFER type and the role, and the
      // cast requires that entry to be this class.
      return (TimecardPunchTransferConfiguration)ConfigurationCache.getConfigurationForUser(ctx, ConfigurationCache.ConfigurationType.TIMECARD_PUNCH_TRANSFER, role);
   }

   @Override
   protected RestRequest2 buildRequest(Context context,
         List<RestResultHandler> handlers) {
      Map<String,Object> args = new HashMap<>();
      
      String token = AppPreferences.getCurrentToken(context);
      // If there is no current token, args stays empty and the request goes out without a token
      // argument.
      if (token != null) {
         args.put("token", token);
      }
      
      return RestRequestFactory2.executeXml(context, Method.GET,
            "/bridge/transfer/rest/{apiversion}/latestUsedTransfers?{_queryParams_}", null,
            null, args, handlers, null);
   }
}
