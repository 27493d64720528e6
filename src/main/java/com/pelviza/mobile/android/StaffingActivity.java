/*
 * Lists the staffing entries of one span, read from a parcelable extra, through an adapter that
 * can be sorted by location or unit and shown as counts or variance. A context bar shows the
 * current day, span and location taken from staffing preferences; a long press or a menu item
 * opens the context screen. When that screen returns OK, or on refresh, a staffing launcher
 * reloads the data and the list is disabled while busy. Each arriving intent runs handleIntent
 * again, which either creates the adapter or refills the existing one and then shows any server
 * error passed along.
 */
package com.pelviza.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.mobile.android.adapter.StaffingListAdapter;
import com.pelviza.mobile.android.bean.StaffingSpan;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.xml.WidgetPreference;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.staffing.StaffingAdapterProvider;
import com.pelviza.mobile.android.staffing.StaffingCoverageDialog;
import com.pelviza.mobile.android.staffing.StaffingHelper;
import com.pelviza.mobile.android.staffing.StaffingLauncher;
import com.pelviza.mobile.android.staffing.StaffingNewIntentLauncher;
import com.pelviza.mobile.android.staffing.StaffingPreferences;
import com.pelviza.mobile.android.staffing.StaffingSelection;
import com.pelviza.mobile.android.staffing.StaffingSortDialog;
import com.pelviza.mobile.android.utils.ActionBarUtils;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;

/**
 * List view implementation of a single staffing context
 */
public class StaffingActivity extends KMActivity {
	
	/**
	 * Extra holding the StaffingSpan; it is also handed to the base onCreate and forwarded to the
	 * context screen.
	 */
	public static final String STAFFING_INFO_EXTRA = StaffingActivity.class.getName() + ".StaffingInfo";
	/**
	 * Optional error text that handleIntent shows once the list has been refreshed.
	 */
	public static final String STAFFING_ERROR_EXTRA = StaffingActivity.class.getName() + ".StaffingError";
	protected StaffingSpan staffingInfo;
	protected ListView staffingList;
	protected StaffingListAdapter adapter;
	protected View contextBarContainer;
	/**
	 * Request code that onActivityResult matches for results from the context screen.
	 */
	private static final int CONTEXT_REQUEST_CODE = 0;
	private TextView dayText;
	private TextView spanText;
	private TextView locationText;
	private MenuItem sortMenuItem;
	private WidgetPreference widgetPref;

	/**
	 * Used as the sort mode value: LOCATION or UNIT.
	 */
	public enum OnStaffingChangedListener {
		LOCATION,
		UNIT
	}
	
	/**
	 * Used as the coverage display mode value: VARIANCE or COUNTS.
	 */
	public enum OnStaffingSelectedListener {
		VARIANCE,
		COUNTS
	}
	
	/**
	 * Sorting is disabled when the span has no staffings. The menu item may not exist yet when
	 * handleIntent runs, so onCreateOptionsMenu calls this again.
	 */
	protected void updateSortMenuState() {
		if (sortMenuItem != null)
			ActionBarUtils.setMenuItemEnabled(sortMenuItem, staffingInfo.span.staffings.size() > 0);
	}
	
	/**
	 * Called from handleIntent, so the bar is re-bound and its labels refreshed for every
	 * delivered intent.
	 */
	private void setupContextBar() {
		contextBarContainer = findViewById(R.id.staffing_context_bar_container);
		contextBarContainer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				openContextScreen();
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		
		dayText = (TextView)findViewById(R.id.staffing_context_day_text);
		spanText = (TextView)findViewById(R.id.staffing_context_span_text);
		locationText = (TextView)findViewById(R.id.staffing_context_location_text);
		
		// get current preferences
		StaffingPreferences preferences = new StaffingPreferences(this);
		
		// set text for day label
		String displayText = StaffingHelper.getDayLabel(this, preferences.getDay());
		dayText.setText(displayText);
		
		// set text for span label
		displayText = StaffingHelper.getSpanDisplayText(preferences.getZone(), staffingInfo.context, this);		
		spanText.setText(displayText);
		
		// set text for location label
		displayText = preferences.getLocation();
		locationText.setText(displayText);
	}
	
	/**
	 * Forwards the current span and the launching intent's WidgetPref so the context screen can
	 * build its options.
	 */
	private void openContextScreen() {
		Intent intent = new Intent(this, StaffingContextActivity.class);
		intent.putExtra(STAFFING_INFO_EXTRA, staffingInfo);
		widgetPref = (WidgetPreference)getIntent().getParcelableExtra("WidgetPref");
		intent.putExtra("WidgetPref", widgetPref);
		startActivityForResult(intent, CONTEXT_REQUEST_CODE);
		overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left);
	}
	
	/**
	 * With forceInitialize the launcher gets no staffing context and is told to initialize again;
	 * otherwise it reuses the current span's context. The selection comes from the context screen,
	 * or is null on refresh.
	 */
	private void reloadStaffing(boolean forceInitialize, StaffingSelection staffingSelection){
		StaffingLauncher staffingLauncher = new StaffingNewIntentLauncher(this, staffingSelection);
		staffingLauncher.setToken(AppPreferences.getCurrentToken(this));
		if (forceInitialize) {
		    staffingLauncher.setForceInit(true);
			staffingLauncher.setStaffingContext(null);
		} else {
			staffingLauncher.setForceInit(false);
			staffingLauncher.setStaffingContext(staffingInfo.context);
		}
		staffingLauncher.start();
		
		// marking activity as busy for UI visual
		setBusy();
	}
	
	private void showCoverageDialog() {
		RadioSelectionDialog.RadioSelectionCallback listener = new RadioSelectionDialog.RadioSelectionCallback() {
			
			@Override
			public void onSelected(String selected) {
				// COUNTS is the fallback for any value other than VARIANCE's name.
				OnStaffingSelectedListener displayMode = OnStaffingSelectedListener.COUNTS;
				
				if (selected.equals(OnStaffingSelectedListener.VARIANCE.name())) {
					displayMode = OnStaffingSelectedListener.VARIANCE;
				} else if (selected.equals(OnStaffingSelectedListener.COUNTS.name())) {
					// COUNTS is already the default
				}
					
				// Only the display changes, so notifying the list is enough here; sorting below
				// also needs rebuild.
				adapter.setDisplayMode(displayMode);		
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCancel() {
			}
		};
		StaffingCoverageDialog dialog = new StaffingCoverageDialog(this, listener);
		dialog.show();
	}
	
	private void showSortDialog() {
		RadioSelectionDialog.RadioSelectionCallback listener = new RadioSelectionDialog.RadioSelectionCallback() {
			
			@Override
			public void onSelected(String selected) {
				// LOCATION is used unless the choice is UNIT's name.
				OnStaffingChangedListener sortBy = OnStaffingChangedListener.LOCATION;
				
				if (selected.equals(OnStaffingChangedListener.UNIT.name()))
					sortBy = OnStaffingChangedListener.UNIT;
				
				// rebuild re-orders the data before the list is notified.
				adapter.setSortMode(sortBy);
				adapter.rebuild();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCancel() {
			}
		};
		StaffingSortDialog dialog = new StaffingSortDialog(this, listener);
		dialog.show();
	}
	
	@Override
	protected void handleIntent(Timestamped ts) {
		// Re-read on every call, so a new intent replaces both the span and the widget preference.
		staffingInfo = (StaffingSpan) getIntent().getParcelableExtra(STAFFING_INFO_EXTRA);
		
		widgetPref = (WidgetPreference) getIntent().getParcelableExtra("WidgetPref");
		
		StaffingPreferences preferences = new StaffingPreferences(this);
		preferences.getDisplayMode();
		OnStaffingSelectedListener displayMode = preferences.getDisplayMode();
		
		StaffingAdapterProvider adapterProvider = StaffingAdapterProvider.getInstance();
		OnStaffingChangedListener sortMode = preferences.getSortBy();
		
		// On the first call the list has no adapter and one is created with the stored modes;
		// later calls keep the adapter and its current modes and swap in the new summaries.
		adapter = (StaffingListAdapter) staffingList.getAdapter();
		if (adapter == null) {
			adapter = adapterProvider.createAdapter(this, staffingInfo.span.staffings, displayMode, sortMode);
			staffingList.setAdapter(adapter);
		}
		else{
			adapter.setSummaries(staffingInfo.span.staffings);
			adapter.rebuild();
			adapter.notifyDataSetChanged();
		}
		
		updateSortMenuState();
		setupContextBar();	
		// Lets the base class decide whether the screen is still busy after a reload.
		checkBusy();
		
		// show error message in case an issue happens with the data refresh
		final String error = getIntent().getStringExtra(STAFFING_ERROR_EXTRA);
		// Shown after the UI is rebuilt, so the error appears over the refreshed list.
		if ( error != null ) handleServerError( error );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, from any request, only shows a debug toast.
		if (resultCode != RESULT_OK) {
			KronosMobile.showDebugToast(this, "CANCELLED"); 
			return;
		}

		if (requestCode == CONTEXT_REQUEST_CODE) {
			// A changed location type forces a full reinitialize; the pending selection is passed
			// either way.
			boolean locationTypeChanged = data.getBooleanExtra(StaffingContextActivity.LOCATION_TYPE_CHANGED_EXTRA, false);
			StaffingSelection context = (StaffingSelection) data.getParcelableExtra(StaffingContextActivity.PENDING_CONTEXT_EXTRA);
			reloadStaffing(locationTypeChanged, context);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate also receives the extra key holding the span.
		super.onCreate(savedInstanceState, STAFFING_INFO_EXTRA);
		setContentView(R.layout.staffing_list);

		// apply the name of the configured Staffing App as the activity's title
		String moduleTitle = MapStore.getInstance().getModuleTitle("com.pelviza.wfc.mobile.staffing");
		setTitle(moduleTitle);
		
		// The list must be bound before handleIntent, which reads and sets its adapter.
		staffingList = (ListView)findViewById(R.id.staffing_list);
		handleIntent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.staffing_screen_menu, menu);
		sortMenuItem = menu.findItem(R.id.app_menu_sort_settings);
		updateSortMenuState();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replays the list's layout animation when a reload arrives as a new intent.
		staffingList.startLayoutAnimation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc;
		
		switch (item.getItemId()) {
		case R.id.app_menu_refresh:
			onRefresh();
			rc = true;
			break;
		case R.id.app_menu_app_context:
			openContextScreen();
			rc = true;
			break;
		case R.id.app_menu_coverage_settings:
			showCoverageDialog();
			rc = true;
			break;
		case R.id.app_menu_sort_settings:
			showSortDialog();
			rc = true;
			break;
		default:
			rc = super.onOptionsItemSelected(item);
			break;
		}
		return rc;
	}

	@Override
	protected int getRefreshButtonId() {
		// Tells the base class which menu item acts as the refresh button.
		return R.id.app_menu_refresh;
	}

	@Override
	protected void onRefresh() {
		// Reloads with the current context and no new selection.
		reloadStaffing(false, null);
	}
	
	// disable the list while busy
	@Override
	protected void setBusy() {
		staffingList.setEnabled(false);
		super.setBusy();
	}
	  		
	@Override
	protected void setIdle() {
		staffingList.setEnabled(true);
		super.setIdle();
	}
	 	
}
