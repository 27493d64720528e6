/*
 * Specializes the map selector node adapter for staffing locations, adding a select button drawn
 * as a checkbox from each item's icon state. Tapping that button tells every registered observer
 * the list, button, position and id. Adapters made through create share this adapter's observer
 * list, so registering on any of them reaches all that share it.
 */
package com.pelviza.mobile.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.adapter.MapSelectorNodeItem;
import com.pelviza.mobile.android.bean.adapter.SimpleCodeListAdapter;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.bean.xml.mapselector.MapType;

import java.util.ArrayList;
import java.util.List;

public class StaffingLocationSelectorAdapter extends MapSelectorNodesAdapter {

	public interface LocationSelectionObserver {
		public void locationSelected(AdapterView<?> list, View v, int position, long id);
	}
	
	/**
	 * Replaced by the creating adapter's list in create, so one list serves a whole chain of
	 * adapters.
	 */
	private List<LocationSelectionObserver> observers = new ArrayList<LocationSelectionObserver>();
	
	public StaffingLocationSelectorAdapter(AdapterView<? extends Adapter> list, MapType map, boolean selectableNodes, List<MapSelectorNodeItem> staticItems, Role role) {
		super(list, map, selectableNodes, staticItems, role);
	}
	
	public StaffingLocationSelectorAdapter(AdapterView<? extends Adapter> list, MapType map, List<MapSelectorNodeItem> path, int level, boolean selectableNodes, List<MapSelectorNodeItem> staticItems, Role role) {
		super(list, map, path, level, selectableNodes, staticItems, role); 
	}
	
	@Override
	protected MapSelectorNodesAdapter create(AdapterView<? extends Adapter> list, MapType map, 	List<MapSelectorNodeItem> path, int level, boolean selectable, List<MapSelectorNodeItem> staticItems, Role role) {
		StaffingLocationSelectorAdapter newA = new StaffingLocationSelectorAdapter(list, map, path, level, selectable, staticItems, role);
		// Shares the list object rather than copying it, so later registrations on either adapter
		// reach both.
		newA.observers = observers;
		return newA;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// set the select button click
		ImageView select = (ImageView) view.findViewById(R.id.selectBtn);
		// A fresh listener per bind replaces the one on a recycled button, so it reports the
		// current position; parent must be an AdapterView.
		select.setOnClickListener(new ImageClickListener((AdapterView<?>) parent, select, position, this.getItemId(position)));
		
		return view;
	}
	

	@Override
	protected void adjustSelectionIconForState(ImageView icon, SimpleCodeListAdapter.ItemWithIcon item) {
		// True icon state shows the checked box, false the unchecked one.
		boolean isSelected = item.getIconState();
		int newResId = R.drawable.checkbox_unchecked;
		if (isSelected) {
			newResId = R.drawable.checkbox_checked;
		}
		icon.setImageResource(newResId);
	}


	@Override
	protected void showItemSelection(SimpleCodeListAdapter.ItemWithIcon itemUnderFinger, View view) {
		// Same icon rule as adjustSelectionIconForState, applied to the row's select button.
		ImageView select = (ImageView) view.findViewById(R.id.selectBtn);
		int newResId = R.drawable.checkbox_unchecked;
		if (itemUnderFinger.getIconState()) {
			newResId = R.drawable.checkbox_checked;
		}
		select.setImageResource(newResId);
	}
	
	public void addSelectionObserver(LocationSelectionObserver obs) {
		// Duplicates are kept, so one observer added twice is told twice.
		observers.add(obs);
	}
	
	@Override
	protected int getViewResourceId() {
		// This layout must contain selectBtn, or getView throws when it looks it up.
		return R.layout.staffing_location_item;	
	};
	
	class ImageClickListener implements View.OnClickListener {
		
		private AdapterView<?> list;
		private View view;
		private int position;
		private long id;
		ImageClickListener(AdapterView<?> list, View view, int position, long id) {
			this.list = list;
			this.view = view;
			this.position = position;
			this.id = id;
		}
		

		@Override
		public void onClick(View v) {
			// Observers are told in the order added, with the position and id captured at bind
			// time.
			for (LocationSelectionObserver o : observers) {
				o.locationSelected(list, view, position, id);
			}
		}
		
	}
}
