/*
 * Shift segment screen for the employee's own shifts; its response hook adds nothing to the intent
 * and returns false, so everything comes from BaseShiftSegmentsActivity.
 */
package com.pelviza.mobile.android;

import android.content.Intent;

import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

public class MyShiftSegmentsActivity extends BaseShiftSegmentsActivity
{
   public static class BeanInfo extends KMActivity.BeanInfo
   {
      @Override
      public boolean onAssignResponseToIntent( Intent intent, RESTResponse response )
      {
         // there is no bean to parse
         return false;
      }
   }
}
