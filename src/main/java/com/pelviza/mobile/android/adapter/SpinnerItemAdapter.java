/*
 * Builds the short spinner that shows the active time frame, hyperfind and location choices for a
 * module. buildItems decides once, at construction, which entry types appear and in what order.
 * getItem maps each position to its type and renders that type's current text from the module
 * context and saved preferences. getView shows a loading label whenever that text is null.
 */
package com.pelviza.mobile.android.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.MobileContext;
import com.pelviza.mobile.android.bean.adapter.SavedLocationsConfig;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection.PayPeriod;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.preferences.ModuleContext;

import java.util.ArrayList;

/**
 * Adapter for the view that allows the user to choose the timeframe in use. This is only applicable when
 * returning contextual data. If returning non contextual, it just displays the single fixed time frame to the user.
 */
public final class SpinnerItemAdapter extends BaseAdapter {

	/**
	 * These values are also returned as item ids, so callers can tell the entry type from the id.
	 */
	public static final int TYPE_DEFAULT = 1000;
	public static final int TYPE_HYPERFIND = 1001;
	public static final int TYPE_LOCATION = 1002;
	
	private final KMActivity activity;
	/**
	 * The list holds one entry per visible row, in the fixed order default, hyperfind, location.
	 * With default disabled and the other two allowed, position 0 is hyperfind and position 1 is
	 * location.
	 */
	private ArrayList<Integer> itemTypes;
	private boolean locationEnabled;
	private boolean defaultEnabled;
	private boolean hyperfindEnabled;

	private final ModuleContext preferences;
	
	public SpinnerItemAdapter(KMActivity currentActivity, ModuleContext preferences, boolean isLocationEnabled,
			boolean isDefaultEnabled, boolean isHyperfindEnabled) {
		super();
		this.activity = currentActivity;
		this.preferences = preferences;
		this.locationEnabled = isLocationEnabled;
		this.defaultEnabled = isDefaultEnabled;
		this.hyperfindEnabled = isHyperfindEnabled;
		buildItems();
	}
	
	private void buildItems() {
		this.itemTypes = new ArrayList<Integer>();
		LogonResponse user = AppPreferences.getLogonSettings(activity);
		// Hyperfind also needs the manager license, and location also needs the device's location
		// capabilities. Outside a context, only the default time frame can appear, so the list has
		// at most one entry.
		if (preferences.isInContext()) {
			if (defaultEnabled) {
				itemTypes.add(Integer.valueOf(TYPE_DEFAULT));
			}
			if (hyperfindEnabled  & user.licenses.contains(LogonResponse.Role.Workforce_Mobile_Manager.name())) {
				itemTypes.add(Integer.valueOf(TYPE_HYPERFIND));
			}
			if (locationEnabled && LocationContextParameters.hasLocationCapabilities(activity)) {
				itemTypes.add(Integer.valueOf(TYPE_LOCATION));
			}
		} else {
			if (defaultEnabled) {
				itemTypes.add(Integer.valueOf(TYPE_DEFAULT));
			}
		}
	}
	
	@Override
	public int getCount() {
		return itemTypes.size();
	}

	@Override
	public Object getItem(int position) {
		MobileContext timeFrame = preferences.getTimeFrame();
		if (preferences.isInContext()) {
			// With no time frame yet, every in-context row returns null, and getView shows the
			// loading text.
			if(timeFrame != null){
				// A hyperfind counts as chosen when the device has location capabilities and the
				// default entry is disabled. In that case a saved location name takes priority
				// over the hyperfind name.
				boolean isHyperfindChosen = LocationContextParameters.hasLocationCapabilities(activity) & !defaultEnabled;
				String locationName = null;
				if (locationEnabled && LocationContextParameters.hasLocationCapabilities(activity)) {
					String locationId = AppPreferences.getSavedLocationId(activity);
					if (locationId != null) {
						locationName = SavedLocationsConfig.findNameById(activity, locationId);
					}
				}
				switch (itemTypes.get(position).intValue()) {
				case TYPE_DEFAULT:
					return PayPeriod.getDisplayText(PayPeriod.fromCode(timeFrame.getTimeFrame().getEffectiveValue()), activity, 
							timeFrame.getTimeFrame().displayName);
				case TYPE_HYPERFIND: {
					String hyperfindText = timeFrame.getHyperFind().displayName;
					// The hyperfind's own name shows when it exists and either no hyperfind is
					// chosen or no location name was found. Otherwise the generic hyperfind label
					// shows.
					return ((hyperfindText != null) && (!isHyperfindChosen 
									|| (locationName == null))) ? hyperfindText : activity.getString(R.string.hyperfind_label);
				}
				case TYPE_LOCATION:
					return (locationName == null) ? activity.getString(R.string.location_label) : locationName;
				default:
					return null;
				}
			}
			return null;
		} else {
			// Outside a context, the pay period text gets an empty fallback name instead of the
			// time frame's display name.
			return PayPeriod.getDisplayText(PayPeriod.fromCode(timeFrame.getTimeFrame().getEffectiveValue()), activity, "");
		}
	}

	@Override
	public long getItemId(int position) {
		return itemTypes.get(position); 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View spinnerView = convertView;
		TextView spinnerText;
		if (spinnerView == null) {
			// Height, bold type and end ellipsis are set only when the row is created. Recycled
			// rows keep them.
			spinnerView = activity.getKMLayoutInflater().inflate(R.layout.spinner_dropdown_item, null);
			spinnerView.setMinimumHeight(activity.getResources().getDimensionPixelOffset(R.dimen.list_item_min_height));
			spinnerText = (TextView) spinnerView.findViewById(R.id.item_text);
			spinnerText.setTypeface(Typeface.DEFAULT_BOLD);
			spinnerText.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			spinnerText = (TextView) spinnerView.findViewById(R.id.item_text);
		}
		
		String value = (String) getItem(position);
		if (value == null) {
			value = activity.getString(R.string.loading_spinner_selection);
		}
		spinnerText.setText(value);
		
		return spinnerView;
	}
}
