/*
 * Shows one employee's timecard entries with exceptions and lets the user resolve them and save.
 * Rows open a resolve activity, and a changed entry that comes back is selected. The context menu
 * can instead mark a row reviewed or as scheduled, or reverse it. A button panel slides in while
 * any row is selected. Save POSTs only the dirty rows: with EXIT_ON_SAVE_EXTRA a RestRequest3
 * posts them and the screen finishes on success, otherwise the reply reloads the timecard through
 * BeanInfo. Status and result extras go through one lazily created result Intent, so every call
 * adds to the same extras.
 */
package com.pelviza.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelviza.mobile.android.adapter.DateFilteredSummaryAdapter;
import com.pelviza.mobile.android.adapter.ScheduleSummaryAdapter;
import com.pelviza.mobile.android.bean.ModuleList.ExceptionsModule;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.TimecardBean2;
import com.pelviza.mobile.android.bean.TimecardEntry;
import com.pelviza.mobile.android.bean.TimecardSummary;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection;
import com.pelviza.mobile.android.bean.xml.TreeContentHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestResultHandlerFactory;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.PermissionSet;
import com.pelviza.mobile.android.test.ActivityContextWrapperFactory;
import com.pelviza.mobile.android.timecard.TCReadOnlyActivity;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;
import org.restlet.data.Status;

public class ExceptionsSummaryActivity extends KMActivity
{
  public static final String DAY_TO_DISPLAY_EXTRA = "DayToDisplay";
  public static final String TYPE_TO_DISPLAY_EXTRA = "TypeToDisplay";
  /**
   * When true, saving posts through sendSaveRequest and finishes on success, instead of staying on
   * the screen with the reloaded data.
   */
  public static final String EXIT_ON_SAVE_EXTRA = "ExitOnSave";
  public static final String ERROR_MESSAGE_EXTRA = "ErrorMessage";
  private static final int ACTION_REQUEST_CODE = 11;
  /**
   * Used both as the saved-state key and as a result extra, so the parent learns the exception
   * status changed even after this activity is recreated.
   */
  public static final String STATUS_CHANGED_EXTRA = "TimecardExceptionsStatusChanged";
  public static final String RESPONSE_EXTRA = ExceptionsSummaryActivity.class.getName() + ".response";
  public static final String SORT_ORDER_EXTRA = ExceptionsSummaryActivity.class.getSimpleName() + ".sortorder";

  ListView listView;
  ViewGroup buttonPanel;
  boolean buttonPanelVisible;
  Button saveButton;
  ScheduleSummaryAdapter adapter;
  ExceptionsModule exceptionsData;
  Animation slideInAnimation;
  Animation slideOutAnimation;
  private VisibilityAnimationListener showPanelListener;
  private VisibilityAnimationListener hidePanelListener;
  SummaryClickListener clickListener;
  /**
   * Set from the SA_PUNCH_EDITS permission in handleIntent; the context menu offers "as scheduled"
   * only when this is true and the entry is within its window.
   */
  boolean punchEditsEnabled;
  private boolean statusChanged;
  private Intent resultIntent = null;

  private TimecardBean2 timecardData;

  public void onCreate( Bundle bundle )
  {
    // Preload exception type display names
    ExceptionType.loadDisplayNames( this );

    // Load state
    super.onCreate( bundle, RESPONSE_EXTRA );

    // Set layout
    setContentView( R.layout.exceptions_summary );

    initViews();

    // Load data
    handleIntent();
  }

  protected void onRestoreInstanceState( Bundle bundle )
  {
    super.onRestoreInstanceState( bundle );
    if ( bundle.containsKey( STATUS_CHANGED_EXTRA ) )
    {
      statusChanged = bundle.getBoolean( STATUS_CHANGED_EXTRA );
      // Puts the saved status back into the result Intent after recreation, so the parent still
      // receives STATUS_CHANGED_EXTRA.
      if ( statusChanged )
      {
        // Set result so that we return to parent activity with updated status.
        Intent intent = getResultIntent();
        intent.putExtra( STATUS_CHANGED_EXTRA, statusChanged );
        setResult( RESULT_OK, intent );
      }
    }
  }

  @Override
  protected void onSaveInstanceState( Bundle outState )
  {
    outState.putBoolean( STATUS_CHANGED_EXTRA, statusChanged );
    super.onSaveInstanceState( outState );
  }

  private RestRequest2 saveExceptions( Collection<TimecardEntry> exceptions, boolean post )
  {
    // On the stay-on-screen path the changed status goes into the result before the request is
    // sent. On the exit path the result is reset here and filled in again only when the save
    // succeeds.
    if ( !post )
    {
      statusChanged = true;
      Intent intent = getResultIntent();
      intent.putExtra( STATUS_CHANGED_EXTRA, statusChanged );
      setResult( RESULT_OK, intent );
    }
    else
    {
      setResult( RESULT_OK, null );
    }

    // Builds the request document from only the dirty rows among the selected entries.
    TreeContentHandler.DocumentRoot doc = timecardData.filterDirtyRows( exceptions );
    return sendExceptionsRequest( Method.POST, doc.toRepresentation(), post );
  }

  /**
   * Shared by save and refresh. When post is true the request goes through sendSaveRequest and
   * this returns null, so callers skip their own setBusy; otherwise it returns the executeXml
   * request, which may itself be null.
   */
  private RestRequest2 sendExceptionsRequest( Method method, Object representation, boolean post )
  {
    Map<String, Object> params = new HashMap<String, Object>();
    PayPeriodSelection.PayPeriod type = ContextPopupBar.getTimeframeType( this );
    params.put( "timeFrameId", type );
    if ( PayPeriodSelection.PayPeriod.DATERANGE.equals( type ) )
    {
      // Expects the date-range profile name in a "start,end" form: "A,B" gives startDate A and
      // endDate B.
      String[] names = ContextPopupBar.getProfileName( this ).split( "," );
      params.put( "startDate", names[ 0 ] );
      params.put( "endDate", names[ 1 ] );
    }
    // Only the first person id is sent, since the screen shows one employee.
    params.put( "personId", timecardData.personIds.get( 0 ) );

    RestRequest2 request = null;
    Bundle extras = null;

    // Without the module, the widget and alert ids are left out and no extras travel with the
    // request.
    if ( exceptionsData != null )
    {
      params.put( "widgetInstanceId", exceptionsData.widgetInstanceId );
      params.put( "alertInstanceId", exceptionsData.alertInstanceId );

      extras = new Bundle();
      extras.putParcelable( exceptionsData.moduleId, exceptionsData );
      // The current bean also goes under RESPONSE_EXTRA, the key BeanInfo reads back when a
      // reloaded response reports an error.
      extras.putParcelable( RESPONSE_EXTRA, timecardData );
    }

    if ( post )
    {
      sendSaveRequest( params, representation );
    }
    else
    {
      request = RestRequestFactory2.executeXml( this,
          method,
          "/bridge/timecard/rest/{apiversion}/timecard?{_queryParams_}",
          representation,
          null,
          params,
          Arrays.asList( new RestResultHandler[] {
              RestResultHandlerFactory.createHandler( Status.SUCCESS_OK,
                  R.string.content_type_timecards,
                  R.string.action_view_exceptions,
                  0 ),
              new ActivityRestCallback( this, true )
          } ),
          extras );
    }

    return request;
  }

  /**
   * Maps TYPE_TO_DISPLAY_EXTRA to the filter string for DateFilteredSummaryAdapter: "IN" gives
   * "1;3", "OUT" gives "2;4", and anything else, or no extra, gives null.
   */
  private String getTypeFilter()
  {
    String typeFilter = null;
    String typeToDisplay = getIntent().getStringExtra( TYPE_TO_DISPLAY_EXTRA );
    if ( typeToDisplay != null )
    {
      if ( typeToDisplay.equals( "IN" ) )
      {
        typeFilter = "1;3";
      }
      else if ( typeToDisplay.equals( "OUT" ) )
      {
        typeFilter = "2;4";
      }
    }
    return typeFilter;
  }

  private void sendSaveRequest( Map<String, Object> params, Object representation )
  {
    // A 200 response can still carry an error in its body. That error is recorded in the
    // background so onSuccess can take the failure path.
    ResponseHandler handler = new ResponseHandler()
    {

      // onSuccessInBackground stores any error message found in the response body. onSuccess then treats that
      // response as a failure.
      String serverError = null;

      @Override
      public void onSuccessInBackground( int requestId, RESTResponse response, int statusCode, Context context )
      {

        // A body that does not parse leaves serverError null, so onSuccess treats the save as
        // successful.
        TimecardSummary summaryResponse = TimecardSummary.parse( context, response.getRepresentation() );

        if ( summaryResponse != null )
        {
          String errorMsg = summaryResponse.mErrorMessage;
          if ( errorMsg != null )
          {
            serverError = errorMsg;
          }
        }
      }

      @Override
      public void onSuccess( int requestId, RESTResponse response, int statusCode, Context context )
      {
        if ( serverError == null )
        {
          Intent data = getResultIntent();
          Intent intent = getIntent();
          // Passes the launcher's TCReadOnlyActivity result extra back unchanged alongside any
          // status extra already in the result Intent.
          data.putExtra( TCReadOnlyActivity.RESULT_EXTRA, intent.getStringExtra( TCReadOnlyActivity.RESULT_EXTRA ) );
          setResult( RESULT_OK, data );
          ViewUtils.slideBackward( ExceptionsSummaryActivity.this );
          finish();
        }
        else
        {
          // Busy is cleared before the error is shown, so the list and save button are enabled
          // again.
          setBusyState( false );
          handleServerError( serverError );
        }
      }

      @Override
      public void onErrorInBackground( int requestId, RESTResponse response, int statusCode, Context context )
      {

      }

      @Override
      public void onError( int requestId, RESTResponse response, int statusCode, Context context )
      {
        setBusyState( false );
        handleServerError();
      }
    };

    // Uses request id 0. This request is not registered for auto-cancellation, unlike the refresh
    // request.
    RestRequest3 request = new RestRequest3( Method.POST,
        "/bridge/timecard/rest/{apiversion}/timecard?{_queryParams_}",
        params,
        representation,
        handler,
        0,
        this );
    request.execute();
    setBusy();
  }

  private void initViews()
  {
    listView = (ListView) findViewById( R.id.exceptions_summary_list );
    buttonPanel = (ViewGroup) findViewById( R.id.exceptions_summary_button_panel );
    // The panel's starting visibility comes from the layout, so updateButtonPanel animates only on
    // a real change.
    buttonPanelVisible = buttonPanel.getVisibility() == View.VISIBLE;
    saveButton = (Button) findViewById( R.id.exceptions_summary_button_save );

    clickListener = new SummaryClickListener();
    listView.setOnItemClickListener( clickListener );
    listView.setOnCreateContextMenuListener( new View.OnCreateContextMenuListener()
    {
      public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
      {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ScheduleSummaryAdapter.SummaryRow row = (ScheduleSummaryAdapter.SummaryRow) adapter.getItem( info.position - listView.getHeaderViewsCount() );
        // Header rows get no context menu.
        if ( row.isHeader )
        {
          return;
        }

        boolean hasAltTime = row.timecardEntry.hasAltTime();
        boolean scheduleEnabled = punchEditsEnabled && row.timecardEntry.isWithinWindow();
        boolean hasChanges = row.timecardEntry.hasChanges();

        // A menu is created only when at least one item would be visible. Example: no changes, an
        // alternate time, and punch edits off leaves only "reviewed" visible.
        if ( !hasChanges && !hasAltTime && !scheduleEnabled )
        {
          return;
        }

        MenuInflater inflater = new MenuInflater( ExceptionsSummaryActivity.this );
        inflater.inflate( R.menu.exceptions_summary_context_menu, menu );

        // The three actions are exclusive by hasChanges: a changed entry can only be reversed, and
        // an unchanged one can be reviewed or set as scheduled.
        menu.findItem( R.id.exceptions_summary_menu_item_reviewed ).setVisible( !hasChanges && hasAltTime );
        menu.findItem( R.id.exceptions_summary_menu_item_asscheduled ).setVisible( !hasChanges && scheduleEnabled );
        menu.findItem( R.id.exceptions_summary_menu_item_reverse ).setVisible( hasChanges );
      }
    } );
    setEmptyListView( listView, 0, 0 );

    saveButton.setOnClickListener( clickListener );

    // Configure slide in animation
    slideInAnimation = AnimationUtils.loadAnimation( this, R.anim.slide_in_from_bottom );
    // After the panel has slid in, the list is re-anchored above the panel holder so no row is
    // hidden behind the panel.
    showPanelListener = new VisibilityAnimationListener( slideInAnimation, buttonPanel, View.VISIBLE )
    {
      @Override
      public void onAnimationEnd( Animation animation )
      {
        super.onAnimationEnd( animation );

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // A rule value of 0 removes ALIGN_PARENT_BOTTOM before ABOVE is added.
        params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 0 );
        params.addRule( RelativeLayout.ABOVE, R.id.exceptions_summary_button_panel_holder );
        listView.setLayoutParams( params );
        listView.getParent().requestLayout();
      }
    };

    // Configure slide out animation
    slideOutAnimation = AnimationUtils.loadAnimation( this, R.anim.slide_out_to_bottom );
    // The list stretches back to the parent bottom as soon as the slide-out starts, so no gap
    // shows while the panel leaves.
    hidePanelListener = new VisibilityAnimationListener( slideOutAnimation, buttonPanel, View.GONE )
    {
      @Override
      public void onAnimationStart( Animation animation )
      {
        super.onAnimationStart( animation );

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
        params.addRule( RelativeLayout.ABOVE, 0 );
        listView.setLayoutParams( params );
        listView.getParent().requestLayout();
      }
    };
  }

  /**
   * Animates only on a change between none selected and some selected. Going from 2 selected to 1
   * does nothing, and going from 1 to 0 hides the panel.
   */
  private void updateButtonPanel()
  {
    int numSelected = adapter.countSelected();
    if ( numSelected > 0 && buttonPanelVisible == false )
    {
      buttonPanelVisible = true;
      showPanelListener.startAnimation( !active );
    }
    else if ( numSelected == 0 && buttonPanelVisible == true )
    {
      buttonPanelVisible = false;
      hidePanelListener.startAnimation( !active );
    }
  }

  private class SummaryClickListener implements AdapterView.OnItemClickListener, View.OnClickListener
  {

    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
      ScheduleSummaryAdapter.SummaryRow row = (ScheduleSummaryAdapter.SummaryRow) adapter.getItem( position - listView.getHeaderViewsCount() );
      // Rows without a timecard entry do nothing when tapped.
      if ( row.timecardEntry == null )
      {
        return;
      }

      Intent resolveIntent = RestRequestFactory2.createRestIntent( ExceptionsSummaryActivity.this,
          R.string.content_type_timecards,
          R.string.action_resolve_exception );
      resolveIntent.putExtra( TimecardEntry.EXTRA, row.timecardEntry );
      // The result comes back to onActivityResult with ACTION_REQUEST_CODE, where a changed entry
      // is selected.
      ActivityContextWrapperFactory.create( ExceptionsSummaryActivity.this )
          .startActivityForResult( resolveIntent, ACTION_REQUEST_CODE );
      ViewUtils.slideForward( ExceptionsSummaryActivity.this );
    }

    public void onClick( View v )
    {
      if ( v.getId() == R.id.exceptions_summary_button_save )
      {
        Collection<TimecardEntry> exceptions = adapter.getSelectedItems();
        // With nothing selected, a save press does nothing.
        if ( exceptions.isEmpty() )
        {
          return;
        }

        boolean exitOnSave = getIntent().getBooleanExtra( EXIT_ON_SAVE_EXTRA, false );
        RestRequest2 request = saveExceptions( exceptions, exitOnSave );
        if ( request != null )
        {
          setBusy();
        }
      }
    }
  }

  public Intent getResultIntent()
  {
    // Created once and reused, so STATUS_CHANGED_EXTRA and the TCReadOnlyActivity extra end up in
    // the same Intent.
    if ( resultIntent == null )
    {
      resultIntent = new Intent();
    }
    return resultIntent;
  }

  protected void handleIntent( Timestamped stamped )
  {
    timecardData = (TimecardBean2) stamped;
    exceptionsData =
        (ExceptionsModule) getIntent().getParcelableExtra( "com.pelviza.wfc.exceptions" );

    PermissionSet perms = new PermissionSet( this );
    punchEditsEnabled = perms.hasFlag( PermissionSet.AccessFlag.SA_PUNCH_EDITS );

    setTitle( timecardData.personNames.get( 0 ) );

    String dayToDisplay = getIntent().getStringExtra( DAY_TO_DISPLAY_EXTRA );
    // With a day given, the list is limited to that date and to the type filter; without one,
    // every entry is listed, sorted by date.
    if ( dayToDisplay != null )
    {
      LocalDate displayDate = TimecardUtils.parseIsoDate( dayToDisplay );
      String typeFilter = getTypeFilter();
      adapter = new DateFilteredSummaryAdapter( this, timecardData, TimecardEntry.SortField.DATE,
          displayDate, typeFilter );
    }
    else
    {
      adapter = new ScheduleSummaryAdapter( this, timecardData, TimecardEntry.SortField.DATE );
    }
    adapter.refresh();
    listView.setAdapter( adapter );

    // Runs after the new adapter is set, so the panel matches the selection in the new data.
    updateButtonPanel();
    checkBusy();

    Intent intent = getIntent();
    String errorMsg = intent.getStringExtra( ERROR_MESSAGE_EXTRA );

    // A save error that BeanInfo moved into the intent is shown once. It is then cleared from the
    // bean and the intent, so a later handleIntent does not show it again.
    if ( errorMsg != null )
    {
      handleServerError( errorMsg );
      timecardData.errorMessage = null;
      intent.removeExtra( ERROR_MESSAGE_EXTRA );
    }
  }

  @Override
  public void handleStartActivityOnDefaultRESTResponseFailed( RESTResponse response, Intent intent )
  {
    setIdle();
  }

  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    setIdle();
    switch (requestCode)
    {
      case ACTION_REQUEST_CODE:
      {
        // Only an entry that comes back with changes is selected; a cancelled or unchanged resolve
        // leaves the selection as it was.
        if ( resultCode == RESULT_OK && data != null )
        {
          TimecardEntry entry = (TimecardEntry) data.getParcelableExtra( TimecardEntry.EXTRA );
          if ( entry != null && entry.hasChanges() )
          {
            List<TimecardEntry> entries = Arrays.asList( new TimecardEntry[] { entry } );
            adapter.setSelected( entries, true );
            updateButtonPanel();
          }
        }
        break;
      }
      default:
        super.onActivityResult( requestCode, resultCode, data );
        break;
    }
  }

  @Override
  protected void onBusyStateChanged()
  {
    super.onBusyStateChanged();

    // While busy, both the list and the save button are disabled.
    boolean enable = !isBusy();
    listView.setEnabled( enable );
    saveButton.setEnabled( enable );
  }

  public boolean onContextItemSelected( MenuItem item )
  {
    TimecardEntry entry = null;

    switch (item.getItemId())
    {
      case R.id.exceptions_summary_menu_item_reviewed:
      {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ScheduleSummaryAdapter.SummaryRow row = (ScheduleSummaryAdapter.SummaryRow) adapter.getItem( info.position - listView.getHeaderViewsCount() );
        entry = row.timecardEntry;
        // "Reviewed" marks the entry punched and flags it.
        entry.setPunched();
        entry.flagged = true;
        break;
      }
      case R.id.exceptions_summary_menu_item_asscheduled:
      {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ScheduleSummaryAdapter.SummaryRow row = (ScheduleSummaryAdapter.SummaryRow) adapter.getItem( info.position - listView.getHeaderViewsCount() );
        entry = row.timecardEntry;
        entry.setOverrideTime();
        entry.flagged = true;
        break;
      }
      case R.id.exceptions_summary_menu_item_reverse:
      {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ScheduleSummaryAdapter.SummaryRow row = (ScheduleSummaryAdapter.SummaryRow) adapter.getItem( info.position - listView.getHeaderViewsCount() );
        entry = row.timecardEntry;
        // "Reverse" clears the punch, override time, flag and exception code.
        entry.punched = false;
        entry.overrideTime = null;
        entry.flagged = false;
        entry.exceptionCode = null;
        break;
      }
      default:
        // no action needed
        break;
    }

    // The rows are redrawn and the panel is rechecked only when one of the three actions changed
    // an entry.
    if ( entry != null )
    {
      adapter.notifyDataSetChanged();
      updateButtonPanel();
    }

    return super.onContextItemSelected( item );
  }

  @Override
  protected void onRefresh()
  {
    // Reloads with a GET of the same timecard URL with no body; the response comes back through
    // BeanInfo and handleIntent.
    RestRequest2 request = sendExceptionsRequest( Method.GET, null, false );
    if ( request != null )
    {
      registerForAutoCancellation( request );
      setBusy();
    }
  }

  public static class BeanInfo extends KMActivity.BeanInfo
  {
    @Override
    public boolean onAssignResponseToIntent( Intent intent, RESTResponse response )
    {
      TimecardBean2 bean = TimecardBean2.loadTimecards( context, response.getRepresentation() );
      if ( bean == null )
      {
        return false;
      }

      String errorMessage = bean.errorMessage;
      if ( errorMessage != null )
      {
        bean = (TimecardBean2) intent.getParcelableExtra( RESPONSE_EXTRA );
        if ( bean != null )
        {
          bean.errorMessage = errorMessage;
        }
        intent.putExtra( ERROR_MESSAGE_EXTRA, errorMessage );
      }
      intent.putExtra( RESPONSE_EXTRA, bean );

      return true;
    }
  }

  @Override
  protected void onDestroy()
  {
    // The parsed entries and parse result are cleared only when the activity is finishing, not
    // when it is recreated for a configuration change.
    if ( this.timecardData != null && isFinishing() )
    {
      this.timecardData.entries.clear();
      this.timecardData.parseResult = null;
    }

    super.onDestroy();
  }
}
