/*
 * Shared base for time-off screens that fetch accrual balances: subclasses give the as-of date, a
 * validity check and the page size, and fetchAccruals turns them into a GET whose results go first
 * to an activity callback and then to the accruals handler. The accruals menu item is shown only
 * when the accruals component is registered in MapStore.
 */
package com.pelviza.mobile.android;

import android.os.Bundle;
import android.view.Menu;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.common.widget.MenuItemState;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestResultHandlerFactory;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;
import org.restlet.data.Status;

public abstract class RTOCommonActivity extends KMActivity
{
   protected abstract LocalDate getCurrentDate();
   
   protected boolean isDateValid(LocalDate currentDate)
   {
      return true;
   }
   
   protected void fetchAccruals()
   {
      Map<String, Object> pathParams = new HashMap<String, Object>();

      LocalDate currentDate = getCurrentDate();
      
      // An invalid date stops before any request is built, so the screen is not marked busy.
      if (!isDateValid(currentDate))
      {
         return;
      }
      
      String dateValue = DateTimeFormatHelper.formatDateIso(getCurrentDate());
      pathParams.put("asOfDate", dateValue);
      // These path parameters fill the URL template; the employee comes from the logon settings
      // and the widget instance from the component registered under the accruals key.
      pathParams.put("employeeId", AppPreferences.getLogonSettings(this).personId);
      pathParams.put( "widgetInstanceId", MapStore.getInstance().getComponent("com.pelviza.wfc.employeeaccruals") );
      RestResultHandler restHandler = RestResultHandlerFactory.createHandler(Status.SUCCESS_OK, R.string.content_type_accruals, 0, getPageSize());
      List<RestResultHandler> rhList = Arrays.asList(new RestResultHandler[] {new ActivityRestCallback(this, true), restHandler});
      
      Bundle extras = new Bundle();
      // The same ISO date string also goes into the extras under the accruals as-of-date key.
      extras.putString( AccrualBalancesActivity.EXTRA_AS_OF_DATE, dateValue );
      
      RestRequest2 rq = RestRequestFactory2.executeXml(this, Method.GET, "/bridge/accruals/rest/{apiversion}/accruals?{_queryParams_}", null, null, pathParams, rhList, extras);
      
      // Busy state and auto-cancellation are set only when a request was actually created.
      if (rq != null) {
         registerForAutoCancellation(rq);
         setBusy();
      }
   }

   protected abstract int getPageSize();
   
   // shows or hides the accruals menu item
   public void bindAccrualsMenu(MenuItemState item)
   {
      item.setVisible(MapStore.getInstance().hasComponent("com.pelviza.wfc.employeeaccruals"));
   }
   
   private MenuItemState accrualsMenuWidget;

   @Override
   protected void onCreate( Bundle savedInstanceState, String responseKey )
   {
      super.onCreate( savedInstanceState, responseKey );
      // Created in onCreate so it exists before onCreateOptionsMenu attaches the menu item to it.
      this.accrualsMenuWidget = new MenuItemState();
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) 
   {
      accrualsMenuWidget.attachMenuItem(menu.findItem(R.id.app_menu_go_to_my_accruals));
      bindAccrualsMenu(accrualsMenuWidget);
      return super.onCreateOptionsMenu(menu);
   }
}
