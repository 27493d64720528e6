/*
 * Lists the employees that have timecard exceptions for the exceptions module and opens one
 * employee's timecard when a row is tapped. The base class delivers a parsed TimecardBean2 to
 * handleIntent(Timestamped), which fills or refills the adapter. A tap sends a GET for that
 * person's timecard, and its success handler starts the matching activity with
 * ACTION_REQUEST_CODE; a RESULT_OK reply makes onRefresh reload the module. Location tracking runs
 * from onStart to onStop. The context popup bar is parcelled across recreation under
 * MODULE_CONTEXT_KEY.
 */
package com.pelviza.mobile.android;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.EmployeeExceptionAdapter;
import com.pelviza.mobile.android.bean.ModuleList.ExceptionsModule;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.TimecardBean2;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.common.widget.ImHereMenuItem;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestResultHandlerFactory;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.preferences.Refreshable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.Method;
import org.restlet.data.Status;

public class ExceptionsEmployeesActivity extends KMActivity
{
  /**
   * Intent key under which BeanInfo stores the parsed exceptions bean; onCreate also passes it to
   * the base class.
   */
  public static final String RESPONSE_EXTRA = ExceptionsEmployeesActivity.class.getName() + ".response";
  public static final String SORT_ORDER_EXTRA = ExceptionsEmployeesActivity.class.getSimpleName() + ".sortorder";

  /**
   * Bundle key that carries the parcelled ContextPopupBar across recreation, written in
   * onSaveInstanceState and read in onCreate.
   */
  private static final String MODULE_CONTEXT_KEY = "ModuleContextParamKey";
  /**
   * Given to the success handler of the employee GET, so the activity it starts reports back here;
   * onActivityResult refreshes on RESULT_OK for this code.
   */
  private static final int ACTION_REQUEST_CODE = 11;

  ListView listView;
  EmployeeExceptionAdapter adapter;
  ExceptionsModule exceptionsData;
  ContextPopupBar moduleContext;
  ImHereMenuItem locationMenu;

  private ServiceConnection locationConnection;
  private LocationContextParameters locationContext;

  // A fix reaching this screen is matched against the known places; the I'm Here item then shows
  // the matched place, or that none was found.
  private final KronosLocationService.LocationCallback locationCallback = new KronosLocationService.LocationCallback()
  {
    @Override
    public void onLocationUpdate( boolean highAccuracy )
    {
      locationContext.updateLocationContext();
    }
  };

  @Override
  public void onCreate( Bundle savedState )
  {
    // Preload exception type display names
    ExceptionType.loadDisplayNames( this );

    // Load state
    super.onCreate( savedState, RESPONSE_EXTRA );

    if ( savedState != null )
    {
      // A bar restored from the bundle has no activity yet, so attachActivity binds it to this
      // instance before the menu or onResume use it.
      moduleContext = savedState.getParcelable( MODULE_CONTEXT_KEY );
      moduleContext.attachActivity( this );
    }
    else
    {
      moduleContext = new ContextPopupBar( this );
    }

    locationMenu = null;

    // Set layout
    setContentView( R.layout.exceptions_employees );
    // The module id passed here is also the intent extra key read in handleIntent for the
    // ExceptionsModule.
    setTitle( MapStore.getInstance().getModuleTitle( "com.pelviza.wfc.exceptions" ) );

    // Must run before handleIntent, because handleIntent sets the adapter on listView, which is
    // created here.
    initViews();

    // Load data
    handleIntent();
  }

  /**
   * Called from onStart and undone by stopLocationTracking in onStop. The listener is added only
   * when location capabilities exist, but the service is bound in every case.
   */
  private void startLocationTracking()
  {
    // With location mapping, the known places load now, before the first fix is matched.
    if ( LocationContextParameters.hasLocationCapabilities( this ) )
    {
      LocationContextParameters.getKnownPlaces();
      KronosLocationService.addListener( locationCallback );
    }
    this.locationConnection = KronosLocationService.bindService( this );
  }

  private RestResultHandler createRestCallback()
  {
    // Builds a new callback for each request rather than sharing one instance.
    return new ActivityRestCallback( this, true );
  }

  private void initViews()
  {
    listView = (ListView) findViewById( R.id.exceptions_employees_list );
    listView.setOnItemClickListener( new EmployeeItemClickListener() );
    setEmptyListView( listView, 0, 0 );

    locationMenu = new ImHereMenuItem( this );
    // locationContext must exist before onStart registers locationCallback, since that callback
    // calls updateLocationContext on it.
    locationContext = new LocationContextParameters( this );
    locationContext.setListener( new Refreshable()
    {
      @Override
      public void onRefresh()
      {
        locationMenu.refresh();
      }
    } );
  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    getMenuInflater().inflate( R.menu.timecards_exceptions_menu, menu );
    
    // Hands the app-context menu item to the popup bar.
    moduleContext.onMenuItemSelected( menu.findItem( R.id.app_menu_app_context ) );
    
    locationMenu.attachMenuItem( menu.findItem( R.id.app_menu_location_context ) );


    return super.onCreateOptionsMenu( menu );
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    // Stays true when one of the three items is handled here; any other item is left to the base
    // class.
    boolean navigatedNext = false;

    switch ( item.getItemId() )
    {
      case R.id.app_menu_app_context:
        moduleContext.refresh();
        navigatedNext = true;
        break;
      
      case R.id.app_menu_location_context:
        this.locationMenu.launchImHere();
        navigatedNext = true;
        break;
        
      case R.id.app_menu_refresh:
        onRefresh();
        navigatedNext = true;
        break;

      default:
        navigatedNext = super.onOptionsItemSelected( item );
        break;
    }

    return navigatedNext;
  }

  @Override
  public void onNewIntent( Intent intent )
  {
    super.onNewIntent( intent );

    listView.startLayoutAnimation();
  }

  @Override
  protected void setBusy()
  {
    // A disabled list stops a second employee tap from firing while a request is running; setIdle
    // enables it again.
    listView.setEnabled( false );

    super.setBusy();
  }

  @Override
  protected void setIdle()
  {
    listView.setEnabled( true );

    super.setIdle();
  }

  @Override
  protected void handleIntent( Timestamped stamped )
  {
    // The base class supplies the bean that BeanInfo placed under RESPONSE_EXTRA.
    TimecardBean2 bean = (TimecardBean2) stamped;
    exceptionsData = (ExceptionsModule) getIntent().getParcelableExtra( "com.pelviza.wfc.exceptions" );

    // The first delivery creates the adapter; later deliveries repopulate the same adapter and
    // notify the list so the scroll position and listener stay as they are.
    if ( adapter == null )
    {
      adapter = new EmployeeExceptionAdapter( this, bean );
      listView.setAdapter( adapter );
    }
    else
    {
      adapter.populate( bean );
      adapter.notifyDataSetChanged();
    }

    checkBusy();
  }

  @Override
  public void handleStartActivityOnDefaultRESTResponseFailed( RESTResponse response, Intent intent )
  {
    // When the default activity cannot be started from a REST response, the list is enabled again.
    setIdle();
  }

  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    // Runs for every request code, since each path that started an activity for a result first
    // called setBusy.
    setIdle();
    switch (requestCode)
    {
      case ACTION_REQUEST_CODE:
      {
        if(resultCode == RESULT_OK)
        {
          onRefresh();
        }
        break;
      }
      case 1000:
        // Intentionally not passed to the base class
        break;

      default:
        super.onActivityResult( requestCode, resultCode, data );
        break;
    }
  }

  private class EmployeeItemClickListener implements AdapterView.OnItemClickListener
  {
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
      // Converts a list position into an adapter index: with one header view, a tap at position 3
      // reads item 2.
      EmployeeExceptionAdapter.EmployeeItem employee = adapter.getItem( position - listView.getHeaderViewsCount() );
      // Rows with no employee id cannot be opened.
      if ( employee.employeeId == null )
      {
        return;
      }

      Map<String, Object> params = new HashMap<String, Object>();

      params.put( "timeFrameId", ContextPopupBar.getTimeframeType( ExceptionsEmployeesActivity.this ) );
      params.put( "personId", employee.employeeId );
      params.put( "widgetInstanceId", exceptionsData.widgetInstanceId );
      params.put( "alertInstanceId", exceptionsData.alertInstanceId );

      // On 200 OK the first handler starts the activity registered for the timecards content type
      // and the view-exceptions action, using ACTION_REQUEST_CODE; the second is the generic
      // activity callback.
      List<RestResultHandler> restHandlers = Arrays.asList( new RestResultHandler[] {
          RestResultHandlerFactory.createHandler( Status.SUCCESS_OK, R.string.content_type_timecards,
              R.string.action_view_exceptions, ACTION_REQUEST_CODE ), createRestCallback() } );

      Bundle extras = new Bundle();
      // The module travels as an extra keyed by its own moduleId.
      extras.putParcelable( exceptionsData.moduleId, exceptionsData );

      RestRequest2 request = RestRequestFactory2.executeXml( ExceptionsEmployeesActivity.this, Method.GET,
          "/bridge/timecard/rest/{apiversion}/timecard?{_queryParams_}", null, null, params, restHandlers, extras );

      // Busy is set only when a request was actually created.
      if ( request != null )
      {
        registerForAutoCancellation( request );
        setBusy();
      }
    }
  }

  @Override
  protected void onRefresh()
  {
    // Reopens the module from its first entry with a fresh callback; the response comes back
    // through handleIntent.
    registerForAutoCancellation( exceptionsData.open( this, 0, createRestCallback() ) );
    setBusy();
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Reloads only when the popup bar reports that its bean needs refreshing.
    if ( moduleContext.refreshBean() )
    {
      onRefresh();
    }

    // Refresh menu
    this.locationMenu.refresh();
  }

  @Override
  public void onSaveInstanceState( Bundle savedState )
  {
    super.onSaveInstanceState( savedState );

    savedState.putParcelable( MODULE_CONTEXT_KEY, moduleContext );
  }

  private void stopLocationTracking()
  {
    KronosLocationService.removeListener( locationCallback );
    KronosLocationService.unbindService( this, this.locationConnection );
  }

  /**
   * Turns a REST response into intent extras. A response that does not parse as exceptions returns
   * false and leaves the intent unchanged.
   */
  public static class BeanInfo extends KMActivity.BeanInfo
  {
    @Override
    public boolean onAssignResponseToIntent( Intent intent, RESTResponse response )
    {
      TimecardBean2 bean = TimecardBean2.loadExceptions( context, response.getRepresentation() );
      if ( bean == null )
      {
        return false;
      }

      intent.putExtra( RESPONSE_EXTRA, bean );
      return true;
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    startLocationTracking();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    stopLocationTracking();
  }
}
