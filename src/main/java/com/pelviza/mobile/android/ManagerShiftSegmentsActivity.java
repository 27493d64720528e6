/*
 * Shift segment screen for the manager flow: it shows the employee name label and decides which
 * rows can be selected, leaving list handling to BaseShiftSegmentsActivity, and its response hook
 * parses nothing.
 */
package com.pelviza.mobile.android;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelviza.mobile.android.bean.AbstractTimeRecord;
import com.pelviza.mobile.android.bean.Timecard;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

public class ManagerShiftSegmentsActivity extends BaseShiftSegmentsActivity
{
   /**
    * Extra keys are prefixed with the class name so they stay distinct from keys defined by other
    * classes.
    */
   public static final String SORTED_SHIFTS_EXTRA = ManagerShiftSegmentsActivity.class.getName() + ".sorted.shifts";
   public static final String SHIFT_BEAN_EXTRA = ManagerShiftSegmentsActivity.class.getName() + ".shift.bean";
   
   protected Timecard shift;
   
   public static class BeanInfo extends KMActivity.BeanInfo
   {
      @Override
      public boolean onAssignResponseToIntent( Intent intent, RESTResponse response )
      {
         return false;
      }
   }
   
   @Override
   protected void setEmployeeLabel(TextView tv, String name) {
      tv.setText(name);
      tv.setVisibility(View.VISIBLE);
   }
   
   @Override
   protected boolean isSelectable( int position )
   {
      // Timecard rows are selectable only when they are not editable; any other record type is
      // always selectable.
      AbstractTimeRecord obj = segments.get( position );
      if( obj instanceof Timecard )
      {
         Timecard item = (Timecard) obj;
         return !item.editable;
      }
      return true;
   }

}
