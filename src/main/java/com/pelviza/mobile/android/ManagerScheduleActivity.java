package com.pelviza.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import com.pelviza.mobile.android.adapter.ScheduleAdapter;
import com.pelviza.mobile.android.adapter.ScheduleListAdapter;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Schedule;
import com.pelviza.mobile.android.bean.Timecard;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.schedule.ScheduleLauncher;
import com.pelviza.mobile.android.schedule.ScheduleSortPreferences;
import com.pelviza.mobile.android.test.ActivityContextWrapperFactory;
import org.joda.time.LocalDate;

/**
 * The manager's schedule: the shifts of the employees in the selected context, sorted as the
 * stored sort preference says. OpenShiftsActivity narrows it to the unassigned shifts. The context
 * menu chooses the hyperfind or location; each change, date and week asks ScheduleLauncher again,
 * whose reply comes back to this screen (single top).
 */
public class ManagerScheduleActivity extends BaseScheduleActivity
{
   ContextPopupBar moduleContext;

   /** The reply carries a schedule as the employee's does. */
   public static class BeanInfo extends MyScheduleActivity.BeanInfo
   {
   }

   /** The date the schedule opens on in demo mode, where the demo data lies. */
   public static LocalDate getDefaultStartDate()
   {
      return DEMO_DATE;
   }

   @Override
   public void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );
      // Hyperfind and location, no time frame: the dates are the screen's own.
      moduleContext = new ContextPopupBar( this, true, false );
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      moduleContext.refreshBean();
   }

   /** The list shows one day (ScheduleListAdapter), so the arrows move a day at a time. */
   @Override
   protected int getDayCount()
   {
      return 1;
   }

   /** The schedule of the chosen context from the start date, through ScheduleLauncher. */
   @Override
   protected void requestSchedule( LocalDate startDate, LocalDate endDate )
   {
      RestRequest2 request = new ScheduleLauncher( this, startDate ).launch( null, ManagerScheduleActivity.class,
            R.string.content_type_schedulemanager );
      if (request != null)
      {
         registerForAutoCancellation( request );
      }
   }

   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data )
   {
      super.onActivityResult( requestCode, resultCode, data );
      // A hyperfind or location chosen from the context menu shows that context's schedule.
      if (requestCode == ContextPopupBar.ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK)
      {
         onRefresh();
      }
   }

   @Override
   public boolean onOptionsItemSelected( MenuItem item )
   {
      if (item.getItemId() == R.id.app_menu_app_context)
      {
         // The context loaded since the screen showed (its loader tells only the first handler).
         moduleContext.refreshBean();
         moduleContext.refresh();
         return true;
      }
      return super.onOptionsItemSelected( item );
   }

   @Override
   protected ScheduleAdapter createAdapter( Context context, Schedule schedule, LocalDate start )
   {
      return new ScheduleListAdapter(this, schedule, start, new ScheduleSortPreferences(context).getSortOrder());
   }

   @Override
   protected String getScreenTitle()
   {
      return ModuleList.SCHEDULE_MANAGER_PACKAGE;
   }

   /** Content type of the replies this screen shows; shift details open under the same type. */
   protected int getContentType()
   {
      return R.string.content_type_schedulemanager;
   }

   @Override
   protected void onScheduleItemClick( AdapterView<?> parent, View view, int position, long id )
   {
      // The open-shift summary row (ScheduleListAdapter.createOpenShiftGroup) opens the day's open shifts.
      Object item = scheduleAdapter.getItem( position );
      if (item instanceof Timecard && ((Timecard) item).editable)
      {
         Intent openShifts = RestRequestFactory2.createRestIntent( this, R.string.content_type_openshifts, 0 );
         openShifts.putExtra( RESPONSE_EXTRA, scheduleAdapter.getSchedule() );
         openShifts.putExtra( SCHEDULE_DATE_EXTRA, DateTimeFormatHelper.formatDateIso( scheduleDate ) );
         startActivityForResult( openShifts, 0 );
         return;
      }
      Intent intent = RestRequestFactory2.createRestIntent( this, getContentType(), R.string.action_view_shift );
      Schedule schedule = new Schedule();
      schedule.scheduleVersion = position;
      schedule.items = scheduleAdapter.getItems();
      intent.putExtra( BaseShiftSegmentsActivity.RESPONSE_EXTRA, schedule );
      ActivityContextWrapperFactory.create( this ).startActivity( intent );
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      boolean shown = super.onCreateOptionsMenu(menu);
      menu.add(Menu.NONE, R.id.app_menu_app_context, Menu.NONE, R.string.schedule_context_menu_title);
      moduleContext.onMenuItemSelected(menu.findItem(R.id.app_menu_app_context));
      configureMenu(menu);
      return shown;
   }

   /** Lets a subclass change the menu once it is built. */
   protected void configureMenu(Menu menu)
   {
   }
}
