/*
 * Open-shift variant of the manager schedule: the list uses an unassigned-item adapter ordered by
 * the saved sort preference, the title and content type are switched to open shifts, and the
 * manager/employee toggle is hidden. On Back, the schedule date the screen was started with is
 * handed back as the result.
 */
package com.pelviza.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.pelviza.mobile.android.adapter.ScheduleAdapter;
import com.pelviza.mobile.android.adapter.ScheduleListAdapter.SortMode;
import com.pelviza.mobile.android.adapter.UnassignedItemAdapter;
import com.pelviza.mobile.android.bean.Schedule;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.schedule.ScheduleSortPreferences;

import org.joda.time.LocalDate;

public class OpenShiftsActivity extends ManagerScheduleActivity
{
   
   public static class BeanInfo extends ManagerScheduleActivity.BeanInfo
   {
      
      @Override
      public boolean onAssignResponseToIntent( Intent intent, RESTResponse response )
      {
         return super.onAssignResponseToIntent( intent, response );
      }
   }
   
   @Override
   protected ScheduleAdapter createAdapter( Context context, Schedule schedule, LocalDate today )
   {
      // Sort order is read from preferences each time an adapter is built, so a changed preference
      // applies at the next rebuild.
      SortMode sortMode = new ScheduleSortPreferences(context).getSortOrder();
      return new UnassignedItemAdapter(this, schedule, today, sortMode);
   }
   
   // Pass the schedule date back to the calling activity
   @Override
   public void onBackPressed()
   {
      Intent intent = getIntent();
      String scheduleDateKey = BaseScheduleActivity.SCHEDULE_DATE_EXTRA;
      // setResult must run before super.onBackPressed finishes the activity; without the date
      // extra no result is set and the caller gets the default result.
      if (intent.hasExtra(scheduleDateKey))
      {
         Intent resultIntent = new Intent();
         resultIntent.putExtra(scheduleDateKey, getIntent().getStringExtra(scheduleDateKey));
         setResult(Activity.RESULT_OK, resultIntent);
      }
      
      super.onBackPressed();
   }
   
   @Override
   public void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );
      
      setTitle( R.string.sched_open_shifts );
   }

   @Override
   protected int getContentType()
   {
      return R.string.content_type_openshifts;
   }
   
   @Override
   protected void configureMenu(Menu menu)
   {
      //supress the manager/employee toggle
      menu.findItem(R.id.app_menu_app_context).setVisible(false);
   }
}
