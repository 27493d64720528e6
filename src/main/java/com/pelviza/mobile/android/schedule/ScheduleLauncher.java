/*
 * Starts the schedule screen for a start date, either straight from a cached schedule range or
 * after fetching the schedule init context from the server. The server path is a chain.
 * launchWithExtras requests a token, and the token listener hands it to onTokenReceived. That
 * method stores the token and calls requestSchedule, which POSTs an XML body covering DEFAULT_DAYS
 * days for the saved org nodes or the home org. Responses go to a success handler built by the
 * factory and to callback, which handles error statuses. One such error, a restricted location,
 * clears the auto location context and relaunches. The range and requestCode set by launch are
 * shared with that relaunch. callback's businessException carries state from the background step
 * to onSuccess.
 */
package com.pelviza.mobile.android.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelviza.mobile.android.BaseScheduleActivity;
import com.pelviza.mobile.android.ManagerScheduleActivity;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Schedule;
import com.pelviza.mobile.android.bean.ScheduleInitContextXml;
import com.pelviza.mobile.android.bean.adapter.LocationItem;
import com.pelviza.mobile.android.bean.adapter.SavedLocationsConfig;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.bean.xml.ErrorResponse;
import com.pelviza.mobile.android.bean.xml.PathEntry;
import com.pelviza.mobile.android.common.token.TokenRequest;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestResultHandlerFactory;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.preferences.ModuleContext;
import com.pelviza.mobile.android.RestResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

public class ScheduleLauncher
{
   // the number of days requested from the server
   private static final int DEFAULT_DAYS = 4; 
   // Restricted Schedule type key from server
   private static final String RESTRICTED_TYPE = "335";
   private KMActivity activity = null;
   private LocalDate startDate;
   /**
    * Cached schedule range from the last launch call; null forces a server request. The
    * restricted-type relaunch reuses it.
    */
   private Schedule range;
   /**
    * Passed to the success handler built in requestSchedule and reused by the relaunch.
    */
   private int requestCode;
   
   /**
    * businessException outlives a single call. onResponseInBackground sets it, and a later onSuccess reads it.
    * It is only replaced on the next onResponseInBackground.
    */
   RestResultHandler callback = new RestListenerAdapter()
   {
      BusinessException businessException = null;

      
      @Override
      public void onRequestCancelled(Context context, Class<? extends Context> activityClass, RestRequest request)
      {
         
      }


      // Claims only error statuses; success responses are left to the SUCCESS_OK handler listed
      // first in requestSchedule.
      @Override
      public boolean accepts(Status restletStatus)
      {
         // Only error statuses are accepted.
         return restletStatus.isError();
      }


      @Override
      public void onSuccess(Context context, Class<? extends Context> activityClass, RESTResponse result)
      {
         // Errors are reported on the topmost live activity of the requesting class, not on the
         // launcher's own activity.
         KMActivity act = (KMActivity) KMActivity.getTopActivity(activityClass);
         String errMsg = null;
         // check for failure cases.
         if (businessException != null)
         {
            // The restricted case was already handled in onResponseInBackground by resetting the location
            // mapping and relaunching, so no error is shown.
            if (RESTRICTED_TYPE.equals(businessException.type))
            {
               // do nothing and return
               return;
            }
            errMsg = businessException.reason;
         }
         else
         {
            // With no business exception, the message comes from a generic error bean. That
            // message may be null, and handleServerError then receives null.
            ErrorResponse errorResp = result.parseBean(context);
            errMsg = errorResp == null ? null : errorResp.errorMessage;
         }
         
         act.handleServerError(errMsg);
      }
   
      
      // Runs before onSuccess and sets businessException for it. A null result resets it to null.
      @Override
      public void onResponseInBackground(Context context, Class<? extends Context> activityClass, RESTResponse restResult)
      {
         // first, check for failure cases.
         businessException = (restResult == null) ? null :BusinessException.parseFromRepresentation(context, restResult.getRepresentation());
         if (businessException != null && RESTRICTED_TYPE.equals(businessException.type))
         {
            // The relaunch uses the range and requestCode saved by the last launch call.
            // launchWithExtras alone stores requestCode but not range.
            LocationContextParameters.clearAutoContext(context);
            // relaunch the schedule from the top.
            launch(range, ManagerScheduleActivity.class, requestCode);
         }
      }
   };

   public ScheduleLauncher(KMActivity activity, LocalDate startDate)
   {
      this.activity = activity;
      this.startDate = startDate;
   }

   /**
    * Falls back to the HyperFind value of the module's current time frame, used when there are no
    * saved org IDs.
    */
   private String getOrgIdentifier()
   {
      ModuleContext modCtx = new ModuleContext(activity);
      return modCtx.getTimeFrame().getHyperFind().value;
   }

   /**
    * Turns the saved location preference into org IDs. An all-home location yields its own saved
    * ID, and a saved location yields the ID of each node on its org path. No saved ID, an unknown
    * ID or any other type yields an empty list.
    */
   private List<String> getOrgIds()
   {
      List<String> retval = new ArrayList<String>();
      String locString = AppPreferences.getSavedLocationId(activity);
      if (locString != null)
      {
         LocationItem item = SavedLocationsConfig.findById(activity, locString);
         if (item != null)
         {
            switch (item.getLocationType())
            {
               case TYPE_ALL_HOME:
                  retval.add(locString);
                  break;
               case TYPE_SAVED_LOCATION:
                  List<PathEntry> entries = item.orgNodeList;
                  for (PathEntry entry : entries)
                  {
                     retval.add(entry.id.value);
                  }
               default:
                  ;
            }
         }
      }
      return retval;
   }

   /**
    * Get the list of Schedule Configuration from the server
    */
   private void requestSchedule(String token)
   {
      AppLog.info("ExampleApp", "token received");

      // Two handlers: the factory one, for 200 OK, carries requestCode, and callback handles error
      // statuses.
      List<RestResultHandler> callbackList = Arrays.asList(RestResultHandlerFactory.createHandler(Status.SUCCESS_OK, requestCode, 0, 0), callback);
      HashMap<String, Object> requestParameters = new HashMap<String, Object>();
      Bundle extraData = new Bundle();
      // The ISO start date goes into the extra data; with no start date the extra is left out.
      if (startDate != null)
      {
         String startDateStr = DateTimeFormatHelper.formatDateIso(startDate);
         extraData.putString(BaseScheduleActivity.SCHEDULE_DATE_EXTRA, startDateStr);
      }
      // Only the {token} placeholder is filled here; {apiversion} stays in the path string.
      String reqStr = "/bridge/schedulemanager/mobile/rest/{apiversion}/schedules/{token}/init".replaceFirst("\\{token\\}", token);
      Representation requestRep = buildRequestBody(startDate);
      RestRequest2 request = RestRequestFactory2.executeXml(activity, Method.POST, reqStr, requestRep,  null, requestParameters, callbackList, extraData);
      // Registering ties the request to the activity so it can be cancelled automatically with it.
      activity.registerForAutoCancellation(request);
   }


   /**
    * The request window is DEFAULT_DAYS days, inclusive, starting today when no date is given; for
    * example, start day 1 gives end day 4 through plusDays(3). orgIdentifier is sent only when
    * getOrgIds found nothing; otherwise it is null and the ID list is sent.
    */
   private Representation buildRequestBody(LocalDate from)
   {
      List<String> orgIds = getOrgIds();
      String orgIdentifier = null;
      if (orgIds.size() == 0)
      {
         // we want to look at the entire home org.
         orgIdentifier = getOrgIdentifier();
      }
      if (from == null)
      {
         from = new LocalDate();
      }
      LocalDate to = from.plusDays(DEFAULT_DAYS - 1);
      return ScheduleInitContextXml.buildRequest(orgIdentifier, orgIds, from, to, AppPreferences.isWorkforceSchedulerEmployee(activity));
   }


   /**
    * Last link of the token chain; it stores the token before the schedule request uses it.
    */
   public void onTokenReceived(String token, Context context)
   {
      AppPreferences.setCurrentToken(context, token);
      requestSchedule(token);
   }

   /**
    * Stores range and requestCode for the relaunch in onResponseInBackground. -1 is passed as the
    * activity request code, and a negative code means no result is returned.
    */
   public RestRequest2 launch(Schedule range, Class<? extends Activity> activityClass, int requestCode)
   {
      this.requestCode = requestCode;
      this.range = range;
      return launchWithExtras(range, activityClass, requestCode, null, -1);
   }

   /**
    * Returns the token request on the server path, and null in demo mode or when the cache is
    * used. It sets requestCode but not range, so after a direct call a relaunch reuses the range
    * of the last launch call.
    */
   public RestRequest2 launchWithExtras(Schedule range, Class<? extends Activity> activityClass, int requestCode, Long scheduleId, int activityRequestCode)
   {
      this.requestCode = requestCode;
      RestRequest2 request = null;
      if (AppPreferences.isDemoMode(activity))
      {
         // Demo mode skips the token request and feeds a fixed literal token straight into the
         // schedule request.
         onTokenReceived("token", activity);
         // don't bother processing the rest of the method if this is demo mode
         return request;
      }
      /* go to the server unless the start date falls within the cached range */
      boolean callRest = (range == null || startDate.isBefore(range.startDate) || startDate.isAfter(range.endDate));
      if (callRest)
      {
         /* Request the Schedule Context from the server */
         AppLog.info("ExampleApp", "ScheduleLauncher: going to server for schedule data.");
         RestResponseListener listener = new RestResponseListener()
         {

            @Override
            public void onSessionExpired(Context context)
            {
            }

            @Override
            public void showMessage(String message, Context context)
            {
               // The token arrives through showMessage, which continues the chain in
               // onTokenReceived; the other callbacks do nothing.
               onTokenReceived(message, context);
            }

            @Override
            public void onRestResponse(int statusCode, RESTResponse restResponse, int returnCode, Context context)
            {
            }

            @Override
            public void onRestError(int statusCode, RESTResponse restResponse, int returnCode, Context context)
            {
            }

         };
         TokenRequest req = new TokenRequest(listener, activity);
         request = req.requestToken();
         activity.registerForAutoCancellation(request);
      }
      else
      {
         // With no class given, the manager schedule screen is opened.
         if (activityClass == null)
            activityClass = ManagerScheduleActivity.class;
         AppLog.info("ExampleApp", "ScheduleLauncher: using cached schedule data.");
         Intent intent = new Intent(activity, activityClass);
         intent.putExtra(BaseScheduleActivity.EXTRA_SCHEDULE_LAUNCH, BaseScheduleActivity.EXTRA_SCHEDULE_LAUNCH);
         if (startDate != null)
         {
            String startDateStr = DateTimeFormatHelper.formatDateIso(startDate);
            intent.putExtra(BaseScheduleActivity.SCHEDULE_DATE_EXTRA, startDateStr);
         }
         if (scheduleId != null)
         {
            intent.putExtra(BaseScheduleActivity.EXTRA_SCHEDULE_ID, scheduleId);
         }
         // With the -1 passed from launch, no result comes back to the activity.
         activity.startActivityForResult(intent, activityRequestCode);
         
      }
      return request;
   }


}
