package com.pelviza.mobile.android.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.bean.ModuleContext;
import com.pelviza.mobile.android.bean.adapter.LazySavedLocationsLoader;
import com.pelviza.mobile.android.bean.xml.TimeFrame;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.preferences.ModuleContextParameters;

import java.util.ArrayList;

/**
 * <code>ModuleContextControlAdapter</code> provides the display strings and values for
 * actual customization of the module context by the user.  TimeFrame, HyperFind, and Location
 * are currently supported as the drop down choices.
 */
public final class ModuleContextControlAdapter extends BaseAdapter {

	/** Item ids of the context choices. */
	public static final int LOCATION_ID=1002;
	/**
	 * Spinner positions follow the order in contextListIds: TimeFrame, HyperFind, Location, each
	 * present only if enabled.
	 */
	public static final int HYPERFIND_ID=1001;
	public static final int TIMEFRAME_ID=1000;
	
	private final KMActivity activity;
	private final ModuleContextParameters contextParams;
	private ArrayList<Integer> contextListIds;
	private boolean supportLocationParam;
	private boolean showTimeFrame;
	private boolean showHyperFind;
	
	public ModuleContextControlAdapter(KMActivity activity, ModuleContextParameters params, boolean supportLocationParam, boolean showTimeFrame, boolean showHyperFind) {
		this.activity = activity;
		this.contextParams = params;
		this.supportLocationParam = supportLocationParam;
		this.showTimeFrame = showTimeFrame;
		this.showHyperFind = showHyperFind;
		fillContextListIds();
	}
	
	/**
	 * Built once from the constructor. Later changes to licenses, capabilities or preferences are
	 * not picked up.
	 */
	private void fillContextListIds() {
		contextListIds = new ArrayList<Integer>();
		
		Logon logonSettings = KronosMobilePreferences.getLogonSettings(activity);
		if(contextParams.hasContextCapabilities()){
			if(showTimeFrame){
				contextListIds.add(TIMEFRAME_ID);
			}
			// HyperFind needs both the manager license and the showHyperFind flag.
			boolean canShowHyperFind = logonSettings.licenses.contains(Logon.License.Workforce_Mobile_Manager.name()) & showHyperFind;
			if(canShowHyperFind){
				contextListIds.add(HYPERFIND_ID);
			}
			if(this.supportLocationParam && LocationContextParameters.hasLocationCapabilities(activity)){
				contextListIds.add(LOCATION_ID);
			}
		}else{
			// Without context capabilities only TimeFrame can appear, so the list holds at most
			// that one entry.
			if(showTimeFrame){
				contextListIds.add(TIMEFRAME_ID);
			}
			
		}
		
	}

	/**
	 * Builds the spinner view showing the display string of the given item.
	 */
	@Override
	public View getView(int position, View target, ViewGroup parent) {
		
		TextView item;
		// A new view is inflated and styled once; a reused view only gets its text replaced.
		if (target == null) {
            target = activity.getKMLayoutInflater().inflate(R.layout.spinner_dropdown_item, null);
            target.setMinimumHeight(activity.getResources().getDimensionPixelOffset(R.dimen.list_item_min_height));
            item = (TextView)target.findViewById(R.id.item_text);
            item.setTypeface(Typeface.DEFAULT_BOLD);
            item.setEllipsize(TextUtils.TruncateAt.END);            
        }
        else {
            item = (TextView)target.findViewById(R.id.item_text);
        }
		String text = (String)getItem(position);
		// getItem returns null when no context is loaded or the id is not one of the three.
		if (text==null) text = activity.getString(R.string.loading_spinner_selection);
		item.setText(text);
		return target;
	}

	/**
	 * We have a set number of known and unique context values. (TimeFrame, HyperFind and Location)
	 * @return the context value id.
	 */
	@Override
	public long getItemId(int position) {
		// Returns the fixed id of the choice, not its position.
		return contextListIds.get(position);
	}

	/**
	 * The possible values for the drop down context controls.  The String values are displayed to the user 
	 * and should be formatted for visual display. 
	 * @return the string value to be displayed to the user
	 */
	@Override
	public Object getItem(int position) {
		ModuleContext context = contextParams.get();
		String userDisplay = null;
		
		if(contextParams.hasContextCapabilities()){
			if(context != null){
				String savedLocationName = null;
				
				// Location mapping without a time frame shown: the HyperFind name gives way to the generic label when a location is saved.
				Boolean omitLocationIds = LocationContextParameters.hasLocationCapabilities(activity) && !showTimeFrame;
				
				// A location name is looked up only when this adapter supports the location
				// parameter and a location is saved. Otherwise it stays null, so the HyperFind
				// name is shown and Location falls back to its generic label.
				if(this.supportLocationParam && LocationContextParameters.hasLocationCapabilities(activity)){
					String savedLocationId = KronosMobilePreferences.getSavedLocationId(activity);
					if(savedLocationId != null){
						savedLocationName = LazySavedLocationsLoader.getName(activity, savedLocationId);
					}
				}
				
				switch (contextListIds.get(position)) {
				case TIMEFRAME_ID:
					userDisplay = TimeFrame.RestID.getDisplayString(
							TimeFrame.RestID.getTimeFrameRestID(context.getTimeFrame().getEffectiveValue()), activity, context.getTimeFrame().displayName);
					break;
				case HYPERFIND_ID:
					String hyperfindName = context.getHyperFind().displayName;
					userDisplay = (hyperfindName != null && (!omitLocationIds || savedLocationName == null)) ? 
							hyperfindName : activity.getString(R.string.hyperfind_label);
					
					break;
				case LOCATION_ID:
					userDisplay = (savedLocationName == null) ? activity.getString(R.string.location_label) : savedLocationName;
					break;
				default:
					userDisplay = null;
					break;
				}
			}
		}else{
			// Reached only when the list holds nothing but TimeFrame, so the position is not
			// consulted.
			userDisplay = (context == null) ? null : TimeFrame.RestID.getDisplayString(
					TimeFrame.RestID.getTimeFrameRestID(context.getTimeFrame().getEffectiveValue()), activity, "");
		}
		return userDisplay;
	}
	
	@Override
	public int getCount() {
		return contextListIds.size();
	}

}
