/*
 * Shows a picker for one kind of code value (pay period, date-range timeframe, hyperfind or
 * location), chosen by an int extra, and lets the user pick one from the list or from the
 * autocomplete search box. onCreate reads the mode and warning flags, initViews binds the
 * listeners, and handleIntent builds the adapter through setupAdapter and restores the previous
 * selection. A click sets selectedId and calls finishSelection. In return mode the id goes back to
 * the caller; in confirm mode the choice passes through the unsaved-data check and is then applied
 * to the module context. Picking the date-range entry first opens SelectDateRangeActivity, and the
 * flow resumes in onActivityResult. selectedId is mirrored into the config-change state map, and
 * the dialog flag and range value are kept in the saved instance state.
 */
package com.pelviza.mobile.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.mobile.android.adapter.AutoCompleteAdapter;
import com.pelviza.mobile.android.adapter.AutoCompleteAdapter2;
import com.pelviza.mobile.android.adapter.AutoCompleteAmountAdapter;
import com.pelviza.mobile.android.adapter.FilteredSelectAdapter;
import com.pelviza.mobile.android.bean.MobileContext;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection.PayPeriod;
import com.pelviza.mobile.android.bean.xml.autocontext.LocationMapping;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.preferences.ModuleContext;
import com.pelviza.mobile.android.widget.CustomAlertBuilder;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Picker behaviour is fixed once per intent by pickerType and listMode; the click listeners,
 * tracker button and submit path all branch on these two fields.
 */
public class CodeListSearchActivity extends KMActivity {

   /*
    * Various picker types. 
    */
   public static final int PICKER_PAY_PERIOD = 1;
   /**
    * These values are read from EXTRA_CL_NAME in setupAdapter. Any other value, including the
    * default 0 when the extra is absent, leaves listAdapter unassigned, so handleIntent finishes
    * the activity.
    */
   public static final int PICKER_HYPERFIND = 2;
   public static final int PICKER_LOCATION = 3;
   public static final int PICKER_DATE_RANGE = 4;
   
   /*
    * Intent parameters to get/set mode (confirm in context module, return value and allow reselection)
    */
   public static final int MODE_CONFIRM = 10;
   /**
    * onCreate falls back to MODE_CONFIRM when EXTRA_MODE is missing. Any value other than these
    * two makes finishSelection do nothing, leaving the screen open.
    */
   public static final int MODE_RETURN = 20;
   
   /**
    * Result extra that carries the chosen id in MODE_RETURN; location picks in confirm mode return
    * without it.
    */
   public static final String EXTRA_ITEM_ID = "item.id";
   
   /**
    * Module name passed to ModuleContext.create, so each submit and unsaved-data check reads and
    * writes that module's context.
    */
   public static final String EXTRA_TARGET_MODULE = "parameter.target_module";
   
   /**
    * When true, confirm-mode selections that differ from the stored context raise a
    * keep-or-discard dialog before being applied.
    */
   public static final String WARN_UNSAVED_DATA_EXTRA = "WarnUserAboutUnsavedData"; //$NON-NLS-1$
   
   /*
    * Intent parameters (incoming).
    */
   // mode
   public static final String EXTRA_MODE = CodeListSearchActivity.class.getName() + ".clmode"; // $NON-NLS-1$
   // picker type - 1=timeframe, 2=hyperfind, 3=location, 4=date range
   public static final String EXTRA_CL_NAME = CodeListSearchActivity.class.getName() + ".clname"; // $NON-NLS-1$
   // id of currently selected item
   public static final String EXTRA_SELECTED_ITEM_ID = CodeListSearchActivity.class.getName() + ".clselitemid"; // $NON-NLS-1$
   // screen title
   public static final String EXTRA_TITLE = CodeListSearchActivity.class.getName() + ".cltitle"; // $NON-NLS-1$
   
   /**
    * Handed to the base class in onCreate as its key for a stored REST response.
    */
   private static final String EXTRA_RESPONSE = CodeListSearchActivity.class.getName() + ".response"; // $NON-NLS-1$
   /**
    * Keys used only by onSaveInstanceState and onCreate to carry the dialog flag and the chosen
    * range across recreation.
    */
   private static final String DIALOG_SHOWING_KEY = "usd.dialog.is.showing";
   private static final String DATE_RANGE_VALUE_KEY = "usd.date.range.value";
  
   // default auto-location id
   private String defaultId = ""; // $NON-NLS-1$
   private AutoCompleteTextView searchBox;
   private ListView resultList;
   private ImageButton trackerButton;
   
   /**
    * Id of the entry the user picked. It is also written to the config-change map under
    * EXTRA_SELECTED_ITEM_ID so restoreSelection prefers it over the intent value.
    */
   private String selectedId;
   
   // This is the picker type - 1=timeframe, 2=hyperfind, 3=location, 4=date range
   private int pickerType;
   
   private int listMode;

   private boolean warnUnsavedData;
   
   /**
    * Set after the dialog is shown and cleared by either of its buttons. It is persisted so a
    * recreated activity shows the dialog again.
    */
   private boolean unsavedDialogShowing = false;

   /*
    * The target module.
    */
   protected String targetModule;
   /*
    * Context preferences.
    */
   private ModuleContext preferences;
   
   /*
    * Value of date range (only applicable to date range chooser).
    */
   private String dateRangeValue;
   
   /*
    *  Request code for intent receiver.
    */
   protected static final int DATE_RANGE_REQUEST = 3108;

   /**
    * Stays null until setupAdapter assigns it, so handleIntent must succeed before any listener
    * touches it.
    */
   protected AutoCompleteAdapter listAdapter;
   
   /**
    * Common end point for list clicks, tracker clicks and a returned date range; listMode decides
    * whether to apply the choice or hand it back.
    */
   private void finishSelection() {
      switch (listMode) {
         case MODE_CONFIRM:
            checkUnsavedBeforeSubmit();
            break;
         case MODE_RETURN:
            // Return the selection to the caller
            Intent intent = getIntent();
            
            // If the intent came from another app, remove its URI permission flags before returning it
            AppLog.error("UKGMobile", "CodeListSearch: Remove intent flags if needed");
            // Done before putting the result on the reused launch intent, so permission flags from
            // a foreign caller are not echoed back.
            intent = stripRedirectFlags(intent);
            
            // put the selected id in the intent
            intent.putExtra(EXTRA_ITEM_ID, selectedId);
            // The original intent, extras included, is returned with the selected id added.
            setResult(RESULT_OK, intent);
            finish();
            ViewUtils.slideBackward(this);
            break;
      }
   }
   
   /**
    * Does nothing while the button is hidden. Example: defaultId "A" and selectedId "a" match
    * case-insensitively, so the associated icon shows and the button is not clickable, because the
    * default is already chosen.
    */
   private void updateTrackerButton() {
      if (trackerButton.getVisibility() == View.VISIBLE) {
         boolean isCurrentLocation = (selectedId != null && selectedId.equalsIgnoreCase(defaultId));
         trackerButton.setImageResource((isCurrentLocation) ? R.drawable.android_auto_location_associated : R.drawable.android_auto_location_not_associated);
         trackerButton.setClickable((defaultId != null && !isCurrentLocation));
      }
   }
   
   /*
    * Associated the adapter and datamodel with the UI widgets.
    */
   private boolean setupAdapter (Intent intent) {
      // Missing extra yields 0, which matches no case below.
      pickerType = intent.getIntExtra(EXTRA_CL_NAME, 0);
      LocationMapping mapping = LocationContextParameters.getAutoContext(this);
      // Hidden by default; only the hyperfind and location pickers show it, and only when an
      // auto-context mapping exists and location is allowed.
      trackerButton.setVisibility(View.GONE);
      switch (pickerType) {
         case PICKER_PAY_PERIOD:
            List<String> payperiods = Arrays.asList(
                  PayPeriod.PASTPAY.code,
                  PayPeriod.CURRENTPAY.code
                  );
            searchBox.setVisibility(View.GONE);
            listAdapter = new FilteredSelectAdapter(resultList, payperiods);
            break;
         case PICKER_HYPERFIND:
            searchBox.setVisibility(View.VISIBLE);
            listAdapter = new AutoCompleteAdapter2(searchBox, resultList);
            // Without a mapping the button stays hidden and defaultId keeps its previous value.
            if (mapping != null) {
               trackerButton.setVisibility(isLocationEnabled() ? View.VISIBLE : View.GONE);
               defaultId = mapping.hyperfind;
            }
            break;
         case PICKER_LOCATION:
            searchBox.setVisibility(View.VISIBLE);
            listAdapter = new AutoCompleteAmountAdapter(searchBox, resultList);
            if (mapping != null) {
               trackerButton.setVisibility(isLocationEnabled() ? View.VISIBLE : View.GONE);
               defaultId = mapping.savedLocation;
            }
            break;
         case PICKER_DATE_RANGE:
            List<String> timeframes = Arrays.asList(
                  PayPeriod.PASTPAY.code,
                  PayPeriod.CURRENTPAY.code,
                  PayPeriod.TODAY.code,
                  PayPeriod.YESTERDAY.code,
                  PayPeriod.DATERANGE.code
                  );
            searchBox.setVisibility(View.GONE);
            listAdapter = new FilteredSelectAdapter(resultList, timeframes);
            break;
      }
      // True when one of the four cases created an adapter.
      return (listAdapter != null ? true : false);
   }
   /*
    * Called after the user has (re)confirmed the selection.
    */
   private void submitSearchRequest() {
      MobileContext context;
      // Recreated on each submit so the request is based on the context as currently stored for
      // the target module.
      preferences = ModuleContext.create(CodeListSearchActivity.this, targetModule);

      context = new MobileContext(preferences.getTimeFrame());
      
      // Set the various parameters here.
      switch (pickerType) {
         case PICKER_PAY_PERIOD:
            context.setTimeFrameValue(selectedId);
            break;
         case PICKER_DATE_RANGE:
            // If date range value is "DATERANGE" then we need to send a dateRange value as well.
            String val = (PayPeriod.DATERANGE.code.equals(selectedId)) ? (selectedId + " " + dateRangeValue) : selectedId;
            context.setTimeFrameValue(val);
            context.setContextLabel(targetModule);
            break;
         case PICKER_HYPERFIND:
            // The timeframe is cleared so the applied context changes only the hyperfind.
            context.setTimeFrameValue(null);
            context.setHyperFindValue(selectedId);
            break;
         case PICKER_LOCATION:
            // Locations skip requestOrApply: the choice is stored by returnSelection and the
            // activity closes at once.
            returnSelection(selectedId);
            return;
      }
      // A non-null result means a request is in flight. setBusy then triggers onBusyStateChanged,
      // which disables the inputs until handleStartActivityOnDefaultRESTResponseFailed or the base
      // class makes the activity idle again.
      if (preferences.requestOrApply(context, true, false) != null) {
         setBusy();
      }
   }
   
   /**
    * Linear, case-insensitive search over the adapter's items. It returns false for a null or
    * empty list.
    */
   private boolean containsItem(String id){
      boolean retval = false;
      List<SpinnerItem> items =   listAdapter.getAllItems();
      if (items != null && items.size()>0){
         for(SpinnerItem item : items){
            if(item.getId().equalsIgnoreCase(id)){
               retval = true;
               break;
            }
         }
      }
      return retval;
   }

   /**
    * Helper method to check if location is enabled in the APP
    * @return true if location is allowed
    */
   private boolean isLocationEnabled() {
      return DefaultLocationFeatureGate.getInstance().isLocationAllowed();
   }

   /**
    * Remove the URI permission flags from the intent if it was redirected from another app
    * @param intent
    * @return intent after removing the redirect flags
    */
   private Intent stripRedirectFlags(Intent intent) {
      // Applies only when the caller is known (the activity was started for a result), belongs to
      // a different package, and the device runs API 26 or later.
      if(getCallingActivity()!=null && !"com.pelviza.mobile.android".equals(getCallingActivity().getPackageName())
            && Build.VERSION.SDK_INT >=Build.VERSION_CODES.O ) {
         AppLog.error("UKGMobile", "CodeListSearch: Removing intent flags as redirected from other source");
         intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
         intent.removeFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
         intent.removeFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
      }
      return intent;
   }
   
   /**
    * Either shows the keep-or-discard dialog or submits at once. The "yes" label sits on the
    * negative button and submits; the "no" label sits on the positive button and closes without
    * applying.
    */
   private void checkUnsavedBeforeSubmit(){
      if (warnUnsavedData && hasUnsavedChanges()){
         String switchTitle = getResources().getString(R.string.context_unsaved_data_warning_title);
         String switchMessage = getResources().getString(R.string.context_unsaved_data_warning_message);
         CustomAlertBuilder builder = new CustomAlertBuilder(this);
         builder.setTitle(switchTitle).setMessage(switchMessage).setIcon(null);
         builder.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               submitSearchRequest();
               unsavedDialogShowing = false;
            }
         });
         
         builder.setPositiveButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ViewUtils.slideBackward(CodeListSearchActivity.this);
               unsavedDialogShowing = false;
               finish();
            }
         });
         
         // Non-cancelable, so the dialog can only end through a button, which keeps
         // unsavedDialogShowing consistent.
         builder.setCancelable(false);
         
         builder.show();
         // The flag is saved in onSaveInstanceState so onCreate can rebuild the dialog after
         // recreation.
         unsavedDialogShowing = true;
      } else {
         submitSearchRequest();
      }
   }
   
   /**
    * Called on creation to get the selected item from the intent extras and restore previous state (takes priority)
    * @param intent
    */
   private void restoreSelection(Intent intent){
      // Restore the selected Id from previous config changes if present
      HashMap<String, Object> prevState = getStateForConfigChanges();
      // A value saved by an earlier click survives a configuration change and takes priority over
      // the launch extra.
      selectedId = (String)prevState.get(EXTRA_SELECTED_ITEM_ID);
      if(selectedId==null){
         // set the current selected id from the itent extra
         selectedId = intent.getStringExtra(CodeListSearchActivity.EXTRA_SELECTED_ITEM_ID);
      }
      // The adapter marks this id as selected once its data is available; a null id is passed
      // through unchanged.
      listAdapter.setPendingSelection(selectedId);
      listAdapter.notifyDataSetChanged();
   }
   
   
   /**
    * One listener serves both the search-box dropdown and the result list, so both paths update
    * state the same way.
    */
   private void bindItemClickListeners(){
      AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
            SpinnerItem item = listAdapter.getItem(position);
            if (item != null) {
               selectedId = item.getId();
                  // Cover specific upstream case where item has no action other than pop up date range dialog.
                  if (PayPeriod.DATERANGE.code.equals(selectedId)){
                     // Redirect to dialog to select date range first.
                     Intent intent = new Intent(CodeListSearchActivity.this, SelectDateRangeActivity.class);
                     // preferences is only set by a submit or an unsaved check, so a first click
                     // may find it still null.
                     if(preferences==null){
                        preferences = ModuleContext.create(CodeListSearchActivity.this, targetModule);
                     }
                     intent.putExtra("daterange.date_range_value", preferences.getTimeFrame().getDateRange().value);
                     // Start (sub) activity. (This finishes when the range is selected).
                     startActivityForResult(intent, DATE_RANGE_REQUEST);
                     ViewUtils.slideForward(CodeListSearchActivity.this);
                     return;
                  }
                  // set state and update indicator
                  getStateForConfigChanges().put(EXTRA_SELECTED_ITEM_ID, selectedId);
                  listAdapter.setPendingSelection(selectedId);   
                  // The list view's id tells a list click apart from a dropdown suggestion.
                  if(parent.getId() == R.id.code_search_list){
                     // Result list was clicked so force list change notification
                     ((BaseAdapter)parent.getAdapter()).notifyDataSetChanged(); 
                  } else {
                     // Search box suggestion was clicked so just update the adapter model
                     listAdapter.notifyDataSetChanged();
                  }
                  // hide drop down and update tracking button (could be location)
                  searchBox.dismissDropDown();
                  updateTrackerButton();
                  ViewUtils.hideKeyboard(resultList);
                  // Runs after the UI is updated, so the marker and tracker icon already reflect
                  // the pick when the dialog or result follows.
                  finishSelection();
               };
            }
      };
      // The search box and result list have the same behaviour so use the same listener.
      searchBox.setOnItemClickListener(itemClickListener);
      resultList.setOnItemClickListener(itemClickListener);
    }
   
   private void bindEditorActionListener(){
      searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener(){
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returns false in every case so the widget's default editor handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
               searchBox.dismissDropDown();
               ViewUtils.hideKeyboard(v);
            }
            return false;
         }
      });
   }
   private void bindTrackerClickListener(){
      // quick select of location
      trackerButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Acts only when the auto-context default exists, differs from the current pick and is
            // present in the loaded items; otherwise the tap is ignored.
            if (defaultId != null && !defaultId.equals(selectedId) 
                  && containsItem(defaultId)) {
               selectedId = defaultId;
               getStateForConfigChanges().put(EXTRA_SELECTED_ITEM_ID, selectedId);
               listAdapter.setPendingSelection(selectedId);
               listAdapter.notifyDataSetChanged();
               // Clears any typed filter so the search box does not keep narrowing the list after
               // the quick pick.
               searchBox.setText("");
               searchBox.dismissDropDown();
               updateTrackerButton();
               finishSelection();
            }
         }
      });
   }
   private void initViews() {
      searchBox = (AutoCompleteTextView) findViewById(R.id.searchBox);
      resultList = (ListView) findViewById(R.id.code_search_list);
      trackerButton = (ImageButton) findViewById(R.id.code_list_search_tracker_button);
      // The layout may lack the result list, so the empty-view setup is guarded; later busy
      // handling checks it too.
      if (resultList != null) {
         setEmptyListView(resultList, 0, 0);
      }
      
      // Listeners are bound before handleIntent runs, but they depend on listAdapter, which
      // setupAdapter fills in afterwards.
      bindItemClickListeners();
      bindEditorActionListener();
      bindTrackerClickListener();
   }

   /**
    * Unlike MODE_RETURN, no EXTRA_ITEM_ID is added; the choice is persisted via applySavedLocation
    * instead.
    */
   private void returnSelection(String selected) {
      LocationContextParameters.applySavedLocation(this, selected);
      Intent intent = getIntent();
      // If the intent came from another app, remove its URI permission flags before returning it
      AppLog.error("UKGMobile", "CodeListSearch: Remove intent flags if needed");
      intent = stripRedirectFlags(intent);
      setResult(RESULT_OK, intent);
      finish();
      ViewUtils.slideBackward(this);
   }

   /*
    * Returns whether the selection differs from the value in the current context.
    */
   private boolean hasUnsavedChanges() {
      // Compares selectedId with the value stored for the target module. For the date-range entry
      // it compares the chosen range instead. Example: for the location picker neither current
      // value is set, so selectedId.equals(null) is false and the method reports a change.
      String currentTimeFrameValue = null;
      String currentDateRangeValue = null;
      String currentHyperFindValue = null;

      preferences = ModuleContext.create(CodeListSearchActivity.this, targetModule);
      MobileContext context = new MobileContext(preferences.getTimeFrame());
      switch (pickerType) {
         case PICKER_PAY_PERIOD:
            currentTimeFrameValue = context.getTimeFrame().value;
            break;
         case PICKER_DATE_RANGE:
            currentTimeFrameValue = context.getTimeFrame().value;
            currentDateRangeValue = context.getDateRange().value;
            break;
         case PICKER_HYPERFIND:
            currentHyperFindValue = context.getHyperFind().value;
            break;
      }
      boolean retval;
      if (PayPeriod.DATERANGE.code.equals(selectedId)){
         retval = (dateRangeValue != null && !dateRangeValue.equals(currentDateRangeValue));
      } else {
         retval = !selectedId.equals(pickerType == PICKER_HYPERFIND ? currentHyperFindValue : currentTimeFrameValue);
      }
      return retval;
   }
   
   @Override
   protected void handleIntent(Timestamped timestamped) {
      // Cancel is set as the default result, so leaving by Back or Home without a pick reports
      // RESULT_CANCELED.
      setResult(RESULT_CANCELED);
      
      Intent intent = getIntent();
      setTitle(intent.getStringExtra(EXTRA_TITLE));
      
      // An unknown picker type closes the screen before the selection is restored, which would
      // need the adapter.
      boolean hasData = setupAdapter(intent);
      if (!hasData) {
         finish();
         ViewUtils.slideBackward(this);
         return;
      }
      restoreSelection(intent);
      // Read after restoreSelection; nothing before this point in handleIntent uses it.
      targetModule = intent.getStringExtra(EXTRA_TARGET_MODULE);
      
      updateTrackerButton();
      checkBusy();
   }
   @Override
   public void handleStartActivityOnDefaultRESTResponseFailed (RESTResponse response, Intent intent) {
      // A failed request re-enables the search box and list through onBusyStateChanged so the user
      // can pick again.
      setIdle();
   }
   
   @Override
   protected void onActivityResult (int requestCode, int resultCode, Intent data) {
       // On OK from the range picker: store the range, record the pick, refresh the marker only if
       // the range changed, then continue through finishSelection. Any other result just redraws
       // the list, so the marker returns to the previous pick.
       if (resultCode == RESULT_OK) {
           switch (requestCode) {
               case DATE_RANGE_REQUEST:
                  dateRangeValue = data.getExtras().getString("daterange.date_range_value");
                  getStateForConfigChanges().put(EXTRA_SELECTED_ITEM_ID, selectedId);
                  if (data.getExtras().getBoolean("daterange.user_made_changes")){
                     listAdapter.setPendingSelection(selectedId);
                     listAdapter.notifyDataSetChanged();
                  }
                  finishSelection();
                  break;
           }
       } else {
          listAdapter.notifyDataSetChanged();
       }
   }
   
   @Override
   protected void onBusyStateChanged(){
      super.onBusyStateChanged();
      // Inputs are disabled while a context request runs so a second selection cannot start
      // another one.
      boolean isIdle = !isBusy();
      searchBox.setEnabled(isIdle);
      if (resultList != null){
         resultList.setEnabled(isIdle);
      }
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState, EXTRA_RESPONSE);
      setContentView(R.layout.code_list_search);
      // Mode and warning flag are read before handleIntent, and listeners consult them on every
      // selection.
      listMode = getIntent().getIntExtra(EXTRA_MODE, MODE_CONFIRM);
      warnUnsavedData = getIntent().getBooleanExtra(WARN_UNSAVED_DATA_EXTRA, false);
      initViews();
      handleIntent();
      // Restored after handleIntent, so a rebuilt dialog compares against the saved range and the
      // selection restored from the state map.
      if (savedInstanceState != null) {
         unsavedDialogShowing = savedInstanceState.getBoolean(DIALOG_SHOWING_KEY, false);
         dateRangeValue = savedInstanceState.getString(DATE_RANGE_VALUE_KEY);
         if (unsavedDialogShowing && warnUnsavedData){
            checkUnsavedBeforeSubmit();
         }
      }
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Home finishes with the cancel result set in handleIntent; the call still falls through to
      // the base class.
      switch (item.getItemId()) {
         case android.R.id.home:
            finish();
      }
      return super.onOptionsItemSelected(item);
   }
   
   @Override
   public void onSaveInstanceState(Bundle instanceState){
      // Both values are saved alongside the base-class state so onCreate can rebuild a pending
      // dialog and a chosen range.
      instanceState.putBoolean(DIALOG_SHOWING_KEY, unsavedDialogShowing);
      instanceState.putString(DATE_RANGE_VALUE_KEY, dateRangeValue);
      super.onSaveInstanceState(instanceState);
   }
}
