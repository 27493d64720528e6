/*
 * Lists four staffing settings (time period, location, zone and location type), opens a sub-screen
 * for each, and collects the picks into a pending selection without applying them at once. Every
 * onResume rebuilds the list, showing pending values over the stored staffing preferences, and the
 * pending state survives recreation through the instance bundle. Done either writes the pending
 * values to local preferences and returns them, or, when the location type changed, first saves
 * that choice through a REST call and returns once onSuccess reports it. The OK result tells the
 * caller whether the location type changed and carries the pending selection.
 */
package com.pelviza.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.ContextItemAdapter;
import com.pelviza.mobile.android.bean.SelectionItem;
import com.pelviza.mobile.android.bean.StaffingContext;
import com.pelviza.mobile.android.bean.StaffingSpan;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.WidgetPreference;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.staffing.StaffingHelper;
import com.pelviza.mobile.android.staffing.StaffingPreferences;
import com.pelviza.mobile.android.staffing.StaffingSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * List of available staffing context options
 */
public class StaffingContextActivity extends KMActivity implements ResponseHandler {
	
	/**
	 * Transmission id for the REST save, matched in onSuccess; it shares the value 0 with
	 * REQUEST_TIME_PERIOD, but the two are read on different paths.
	 */
	private static final int REQUEST_SAVE = 0;
	
	/**
	 * Request codes for the sub-screens; each one is also stored as the option's type and used to
	 * launch it.
	 */
	private static final int REQUEST_TIME_PERIOD 		= 0;
	private static final int REQUEST_LOCATION 			= 1;
	private static final int REQUEST_ZONE 				= 2;
	private static final int REQUEST_LOCATION_TYPE 		= 3;
	
	/**
	 * Result extras read by StaffingActivity.onActivityResult.
	 */
	public static final String LOCATION_TYPE_CHANGED_EXTRA 	= "location.type.changed";
	public static final String PENDING_CONTEXT_EXTRA 		= "pending.staffing.context";
	
	/**
	 * Bundle keys for the pending state written in onSaveInstanceState and read in restoreState.
	 */
	private String LOCATION_TYPE_STATE_KEY = "pendingLocationType";
	private String PENDING_CONTEXT_STATE_KEY = "pendingStaffingContext";
	private String PENDING_CHANGES_STATE_KEY = "pendingChanges";

	private ListView optionsList;
	private ContextItemAdapter optionsAdapter;
	protected StaffingSpan staffingInfo;
	/**
	 * Holds the location path that is passed to the location selector; refreshOptions rebuilds its
	 * path each time.
	 */
	private SelectionItem staffingData;
	private WidgetPreference widgetPref;	
	protected Button doneButton;
	protected Button cancelButton;
	/**
	 * Null means the location type is unchanged; a non-null value sends Done down the remote-save
	 * path.
	 */
	String selectedLocationType;
	/**
	 * Pending edits: category is the day, note the zone, code the location names and label the
	 * location IDs. Null fields keep the stored preference.
	 */
	StaffingSelection pendingContext;
	private boolean hasPendingChanges;
	
	/**
	 * Slides out in the reverse direction of the opening transition.
	 */
	private void closeScreen() {
		finish();
		overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
	}
	
	/**
	 * A null bundle means a fresh start, and the defaults set in onCreate stand.
	 */
	private void restoreState(Bundle iciclebundle){
		if (iciclebundle != null) {
			selectedLocationType = iciclebundle.getString(LOCATION_TYPE_STATE_KEY);
			pendingContext = (StaffingSelection)iciclebundle.getParcelable(PENDING_CONTEXT_STATE_KEY);
			hasPendingChanges = iciclebundle.getBoolean(PENDING_CHANGES_STATE_KEY);
			AppLog.info("StaffMobile", "Restored activity state.");
		}
	}
	
	private void returnResult() {
		Intent data = new Intent();
		// True exactly when a location type was picked on this screen.
		data.putExtra(LOCATION_TYPE_CHANGED_EXTRA, Boolean.valueOf(selectedLocationType != null));
		data.putExtra(PENDING_CONTEXT_EXTRA, pendingContext);
		setResult(Activity.RESULT_OK, data);

		closeScreen();
	}
	
	/**
	 * Element 0 becomes the pending location and element 1 the pending location IDs in
	 * onActivityResult.
	 */
	private String[] resolveOrgJobPath(List<MapSelector> orgJobPath) {
		String[] result = StaffingHelper.buildPathStrings(orgJobPath);
		
		// a single "-5001" node uses its own name and id
		if (( orgJobPath.size() == 1 ) && orgJobPath.get(0).nodeId.equals("-5001")) {
			result[0] = orgJobPath.get(0).name;
			result[1] = orgJobPath.get(0).nodeId;
		}
		
		return result;
	}
	
	/**
	 * Runs on every onResume, which comes after onActivityResult, so the list shows values just
	 * picked on a sub-screen.
	 */
	private void refreshOptions() {
		optionsList = (ListView) findViewById(R.id.staffing_context_listview);
		doneButton = (Button) findViewById(R.id.staffing_context_done_button);
		cancelButton = (Button) findViewById(R.id.staffing_context_cancel_button);
		
		// Done is enabled only once some sub-screen has returned OK.
		doneButton.setEnabled(hasPendingChanges);
		setDoneEnabled(hasPendingChanges);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				closeScreen();
			}
		});
		
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitChanges();
			}
		});
		
		StaffingPreferences preferences = new StaffingPreferences(this);
		
		// Each shown value prefers the pending edit and falls back to the stored preference.
		StaffingContext.RelativeDay day = preferences.getDay();
		if (pendingContext.getCategory() != null)
			day = pendingContext.getCategory();
		String dayName = StaffingHelper.getDayLabel(this, day);
		
		String span = pendingContext.getNote() != null ? pendingContext.getNote() : preferences.getZone();
		String spanName = StaffingHelper.getSpanDisplayText(span, staffingInfo.context, this);
		
		String pendingLocation = pendingContext.getCode() != null ? pendingContext.getCode() : preferences.getLocation();
		String pendingLocationIDs = pendingContext.getLabel() != null ? pendingContext.getLabel() : preferences.getLocationIds();
				
		List<MapSelector> orgJobPath = StaffingHelper.buildLocationNodes(pendingLocation, pendingLocationIDs);		
		// Seeds the location selector with the path of the location now shown.
		staffingData.primaryAdapter.orgJobPath = orgJobPath;
		
		
		// Index 0 is the location type key and index 1 its display name; a value picked here
		// replaces both.
		String[] widgetPrefArray = StaffingHelper.findSelectedItem(widgetPref, "", "");
	    String locationType = widgetPrefArray[0];
	    String locationTypeName = widgetPrefArray[1];
	    
	    if (selectedLocationType != null){
	    	locationType = selectedLocationType;
	    	locationTypeName = widgetPref.getDisplayName(selectedLocationType);
	    }
	    
	    List<ContextItemAdapter.ContextItem> options = new ArrayList<ContextItemAdapter.ContextItem>();

	    addOption(options,
	    		StaffingContextDayActivity.class, null, null, REQUEST_TIME_PERIOD,
	    		R.string.staffing_context_activity_context_timeperiod, dayName, Integer.toString(day.ordinal()));
	    
	    addOption(options,
	    		StaffingLocationSelectorActivity.class, OrgNodeSelectorActivity.RESPONSE_EXTRA, staffingData, REQUEST_LOCATION,
				R.string.staffing_context_activity_context_location, pendingLocation, pendingLocationIDs);
		
		addOption(options, 
				StaffingContextZoneActivity.class, null, null, REQUEST_ZONE,
				R.string.staffing_context_activity_context_zone, spanName,span); 
		
		addOption(options,
				StaffingContextLocationTypeActivity.class, null, null, REQUEST_LOCATION_TYPE,
				R.string.staffing_context_activity_context_locationtype, locationTypeName, locationType);
		
		optionsAdapter = new ContextItemAdapter(this, options);
		optionsList.setAdapter(optionsAdapter);
		optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ContextItemAdapter.ContextItem item = optionsAdapter.getItem(position);
				Intent intent = new Intent(StaffingContextActivity.this, item.target);
				intent.putExtra(StaffingActivity.STAFFING_INFO_EXTRA, staffingInfo);
				
				// The option's current key goes out under the same extra name that sub-screens
				// return it in.
				intent.putExtra("StaffingContextListActivity.SelectedValue", item.key);
				intent.putExtra("WidgetPref", widgetPref);
				
				// Only the location option carries data, under
				// OrgNodeSelectorActivity.RESPONSE_EXTRA.
				if ( item.data != null ) {
						intent.putExtra(item.extraName, item.data);				
				}	
				
				// The option's type is the request code, so onActivityResult can tell which
				// setting came back.
				startActivityForResult(intent, item.type);
				overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left);
			}
		});
	}
	
	private void addOption(List<ContextItemAdapter.ContextItem> options, Class<? extends Activity> target, String extraName, Timestamped data, int type, int label, String name, String key ) {
		ContextItemAdapter.ContextItem item = new ContextItemAdapter.ContextItem();

		// The label is stored as a string resource id and resolved here.
		item.label  = getResources().getString(label);
		item.value = name;
		item.target = target;
		item.extraName = extraName;
		item.data = data;
		item.type = type;
		item.key = key;
		
		options.add(item);
	}
	
	@Override
	protected void handleIntent(Timestamped ts) {
		checkBusy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) return;
		
		// Any OK result marks changes as pending, even when no value comes back.
		hasPendingChanges = true;
		String selectedValue = data.getStringExtra("StaffingContextListActivity.SelectedValue");
		
		switch (requestCode) {
		case REQUEST_TIME_PERIOD:
			if(selectedValue != null){
				// Reverses the ordinal key: "2" selects values()[2].
				int val = Integer.parseInt(selectedValue);
				KronosMobile.showDebugToast(this, "selected="+selectedValue);
				pendingContext.setCategory(StaffingContext.RelativeDay.values()[val]);
			}
		    break;
		case REQUEST_LOCATION:	    	
			// Location extra data
	    	TransferRecord tRecord = (TransferRecord)data.getParcelableExtra(EmployeePunchAddNewTransferActivity.responseKey);
			List<MapSelector> orgJobPath = tRecord.orgJobPath;
			
	    	String[] orgJobPathStrings = resolveOrgJobPath(orgJobPath);
	    	// Logs the previous pending values before they are replaced.
	    	AppLog.debug("StaffMobile", "pending location: " + pendingContext.getCode());
			AppLog.debug("StaffMobile", "pending location IDs: " + pendingContext.getLabel());
			pendingContext.setCode(orgJobPathStrings[0]);
			pendingContext.setLabel(orgJobPathStrings[1]);
			
			break;
		case REQUEST_ZONE:
			pendingContext.setNote(selectedValue);
			break;
		case REQUEST_LOCATION_TYPE:
			selectedLocationType = selectedValue;
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Defaults are set before restoreState so saved values can replace them.
		selectedLocationType = null;
		pendingContext = new StaffingSelection();
		hasPendingChanges = false;
		staffingData = new SelectionItem();
		staffingData.primaryAdapter = new TransferRecord();
		
		restoreState(savedInstanceState);
		setContentView(R.layout.staffing_context);
		
		staffingInfo = (StaffingSpan) getIntent().getParcelableExtra(StaffingActivity.STAFFING_INFO_EXTRA);
		WidgetPreference tempPref = (WidgetPreference) getIntent().getParcelableExtra("WidgetPref");		
		// An empty WidgetPreference stands in when the intent carries none.
		widgetPref = tempPref == null ? new WidgetPreference() : tempPref;
		
		setTitle(R.string.app_menu_staffing_context);
		handleIntent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshOptions();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(LOCATION_TYPE_STATE_KEY, selectedLocationType);
		outState.putParcelable(PENDING_CONTEXT_STATE_KEY, pendingContext);
		outState.putBoolean(PENDING_CHANGES_STATE_KEY, hasPendingChanges);
		super.onSaveInstanceState(outState);
		
		AppLog.info("StaffMobile", "onSaveInstanceState: saved activity state.");
	}

	@Override
	public void onSuccessInBackground(int transmissionId, RESTResponse response, int statusCode, Context context) {
		
	}

	@Override
	public void onSuccess(int transmissionId, RESTResponse response, int statusCode, Context context) {
		switch ( transmissionId ) 
		{
			// The screen closes only after the remote save succeeds; other ids are ignored.
			case REQUEST_SAVE:
				returnResult();
				break;
		}
	}

	@Override
	public void onError(int transmissionId, RESTResponse response, int statusCode, Context context) {
		// On failure the screen stays open with its pending edits.
		handleStandardWebSvcFailure( response );
	}

	@Override
	public void onErrorInBackground(int transmissionId, RESTResponse response, int statusCode, Context context) {
		
	}
	
	void submitChanges(){
		// In the remote branch pending values are not written to preferences; they reach the
		// caller only through the result.
		if (selectedLocationType != null)
			saveStaffingRemote();
		else{
			StaffingPreferences preferences = new StaffingPreferences(this);
			// Only fields the user changed replace stored preferences, then the preferences are
			// saved before returning.
			if(pendingContext.getCategory() != null)
				preferences.setDay(pendingContext.getCategory());
			if(pendingContext.getNote() != null)
				preferences.setZone(pendingContext.getNote());
			if(pendingContext.getCode() != null)
				preferences.setLocation(pendingContext.getCode());
			if(pendingContext.getLabel() != null)
				preferences.setLocationIds(pendingContext.getLabel());
			
			preferences.save();
			returnResult();			
		}
	}
	
	protected void saveStaffingRemote() {
		// This activity is its own response handler, so the save's outcome arrives in onSuccess or
		// onError.
		StaffingHelper.saveLocationTypePreference(this, widgetPref, selectedLocationType, this, REQUEST_SAVE);
	}
	
	protected void setDoneEnabled(boolean enabled) {
		// Only the enabled case changes the background; a false value leaves it as it is.
		if(enabled){
		    doneButton.setBackgroundColor(getResources().getColor(R.color.blue_transfer_text));	
		}
			
	}
	
}
