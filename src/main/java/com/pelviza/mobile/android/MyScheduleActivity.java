/*
 * Employee's own schedule screen: the REST response is parsed into a Schedule and carried in the
 * intent, the items are listed under date headers, and tapping an item opens the shift view with
 * the whole item list. A Today menu entry either scrolls to the top or requests a fresh range
 * starting today.
 */
package com.pelviza.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.pelviza.mobile.android.adapter.DateHeaderAdapter;
import com.pelviza.mobile.android.adapter.ScheduleAdapter;
import com.pelviza.mobile.android.bean.Schedule;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.test.ActivityContextWrapperFactory;

import org.joda.time.LocalDate;

public class MyScheduleActivity extends BaseScheduleActivity
{
   public static class BeanInfo extends KMActivity.BeanInfo
   {

      @Override
      public boolean onAssignResponseToIntent(Intent intent, RESTResponse response )
      {
         // A null parse result returns false, so no schedule extra is added to the intent.
         Schedule schedule = Schedule.parse(context, response.getRepresentation());
         if (schedule == null) {
            return false;
         }
         intent.putExtra(BaseScheduleActivity.RESPONSE_EXTRA, schedule);
         return true;
      }
   }
   
   @Override
   protected ScheduleAdapter createAdapter( Context context, Schedule schedule, LocalDate date )
   {
      // The context and date arguments are not used; the adapter is built from this activity and
      // the schedule.
      return new DateHeaderAdapter( this, schedule );
   }
   
   @Override
   protected String getScreenTitle()
   {
      return "com.pelviza.wfc.mobile.scheduleemployee";
   }
   
   @Override
   protected void onScheduleItemClick( AdapterView<?> parent, View view, int position, long id )
   {
      Intent intent = RestRequestFactory2.createRestIntent( this, R.string.content_type_schedule, R.string.action_view_shift );
      Schedule schedule = new Schedule();
      // The clicked position is carried in scheduleVersion, alongside every adapter item, under
      // the shift-segments response key.
      schedule.scheduleVersion = position;
      schedule.items = scheduleAdapter.getItems();
      intent.putExtra( BaseShiftSegmentsActivity.RESPONSE_EXTRA, schedule );
      ActivityContextWrapperFactory.create( this ).startActivity( intent );
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.my_schedule_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }
   
   @Override
   public boolean onOptionsItemSelected( MenuItem item )
   {     
      switch (item.getItemId()) 
      {
      case R.id.app_menu_today:
         goToToday();
         return true;

      default:
         return super.onOptionsItemSelected(item);
      }
   }
   
   private void goToToday() 
   {
      int dayCount = getDayCount();
      // When today's schedule is already loaded, the list only scrolls to the first row; otherwise
      // dayCount days starting today are requested, e.g. a count of 7 asks for today through today
      // plus 6, and the screen is marked busy.
      if (today.equals(scheduleDate)) 
      {
         scheduleItemList.setSelection(0);
      }
      else 
      {
         requestSchedule(today, today.plusDays(dayCount-1));
         setBusy();
      }
   }
}
