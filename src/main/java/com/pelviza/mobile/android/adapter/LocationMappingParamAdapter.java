/*
 * Backs a two-row list of location mapping parameters, with a HyperFind row at index 0 and a
 * location row at index 1, each showing a label and a current value. createLocationMappingParams
 * builds the rows and must run before the list asks for them, since the list starts null and
 * getCount reads it directly. The setters then update rows in place. Each row's background
 * drawable level marks its place in the list.
 */
package com.pelviza.mobile.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

public class LocationMappingParamAdapter extends BaseAdapter 
{
	
	public static final int ITEM_INDEX_HYPERFIND = 0;
	public static final int ITEM_INDEX_LOCATION = 1;
	
	private List<LocationMappingParamItem> params;
	private Activity activity;
	
	/** Construct this Adapter with the Activity that will host the ListView
	*/
	public LocationMappingParamAdapter(Activity activity) {	
		this.activity = activity;
	}
	
	/**
	 * Create the list of items in the listview
	 */
	public void createLocationMappingParams(String hyperFindCurrentVal, String hyperFoundId, String savedLocationCurrentValue, String savedLocationId) {
		params = new ArrayList<LocationMappingParamItem>();
		LocationMappingParamItem hyperFindItem = new LocationMappingParamItem();
		hyperFindItem.label = activity.getString(R.string.hyperfind_label);
		hyperFindItem.currentValue = hyperFindCurrentVal;
		hyperFindItem.id = hyperFoundId;
		params.add(hyperFindItem);
		LocationMappingParamItem locationItem = new LocationMappingParamItem();
		locationItem.label = activity.getString(R.string.location_label);
		locationItem.currentValue = savedLocationCurrentValue;
		locationItem.id = savedLocationId;
		params.add(locationItem);
	}
	
	public void setHyperFindCurrentValue(String id, String currentValue) 
	{
		// The size checks keep the setters harmless when called before the rows exist; the
		// location setter needs at least two rows.
		if (params != null && params.size() > 0) {
			params.get(ITEM_INDEX_HYPERFIND).id = id;
			params.get(ITEM_INDEX_HYPERFIND).currentValue  = currentValue;
		}
	}

	public void setSavedLocationCurrentValue(String id, String currentValue) 
	{
		if (params != null && params.size() > 1) {
			params.get(ITEM_INDEX_LOCATION).id = id;
			params.get(ITEM_INDEX_LOCATION).currentValue = currentValue;
		}
	}
	
	/**
	 * Get how many items in the list
	 */
	public int getCount() {
		return params.size();
	}
	
	/**
	 * Get item at the given index
	 */
	public LocationMappingParamItem getItem(int position) {
		// Positions map straight onto list indexes, so ITEM_INDEX_HYPERFIND and
		// ITEM_INDEX_LOCATION work here as well.
		return params.get(position);
	}
	
	/**
	 * Get item id given its index
	 */
	public long getItemId(int position) {
		return position;
	}


    
    private static class FieldsHolder
    {
    	TextView paramLabel;
    	TextView currentValue;
    }
    
    class LocationMappingParamItem
    {
		public String label;
		public String currentValue;
		public String id;
	}
    
    /**
     * Ordinals become drawable levels (MID 0, FIRST 1, LAST 2, SINGLE 3), so reordering the
     * constants changes which background each row gets.
     */
    private enum ItemLevel {
    	MID_ITEM,
    	FIRST_ITEM,
    	LAST_ITEM,
    	SINGLE_ITEM
    }
    
	public View getView(int position, View convertView, ViewGroup parent) {        

		FieldsHolder holder;
		
        if (convertView == null) {
        	convertView = LayoutInflater.from(activity).inflate(R.layout.im_here_list_item, null);
        	holder = new FieldsHolder();
        	holder.paramLabel = (TextView)convertView.findViewById(R.id.im_here_label);
        	holder.currentValue = (TextView)convertView.findViewById(R.id.im_here_param_value);
        	convertView.setTag(holder);
        }

    	// The holder is attached only on fresh inflation, so a recycled view already carries one.
    	holder = (FieldsHolder) convertView.getTag();

		LocationMappingParamItem param = getItem(position);
		holder.paramLabel.setText(param.label);
			
		// The current value can be null
		holder.currentValue.setText(param.currentValue == null ? "" : param.currentValue);
		
		// With the usual two rows, position 0 gets FIRST (level 1) and position 1 gets LAST (level
		// 2). A single row gets SINGLE, and any row between the ends stays MID.
		ItemLevel level = ItemLevel.MID_ITEM;
		// set the background according to the position
		int numberOfItems = getCount();
		if (numberOfItems == 1) {
			level = ItemLevel.SINGLE_ITEM;
		} else if (position == 0) {
			level = ItemLevel.FIRST_ITEM;
		} else if (position == numberOfItems - 1) {
			level = ItemLevel.LAST_ITEM;
		}
		
		convertView.getBackground().setLevel(level.ordinal());
        
        return convertView;
    }

}
