/*
 * Shows role-specific labor levels from the labor level loader and styles each row by two facts:
 * whether it is a leaf (no id or no id value) and whether it has a definition entry name. It also
 * drives the Done menu state when any non-leaf exists and the Clear state when any definition is
 * set, and it can wipe all definitions in place.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.LaborLevelItem;
import com.pelviza.mobile.android.bean.adapter.SimpleCodeListAdapter;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyLaborLevelLoader;

import java.util.Iterator;
import java.util.List;

/**
 * This class is used for displaying the labor levels. Based on whether an item
 * is a leaf and whether it has a definition entry, it makes appropriate style
 * changes to each list item of the list.
 *
 */
public class LaborLevelAdapter extends SimpleCodeListAdapter {

	private Role role;
	private Context context;
	
	public LaborLevelAdapter(Context context,
			AdapterView<? extends Adapter> adapterView, Role role) {
		super(adapterView, new LaborLevelItem(),true);
		// role and context are assigned before initialize() so they already hold values when the
		// loader is requested.
		this.role = role;
		this.context = context;
		initialize();		
	}

	@Override
	protected LazyConfigDataLoader<? extends CodeListAdapter.Item> getLoader() {
		return LazyLaborLevelLoader.get(context, role);
	}
	
	@Override
	public LaborLevelItem getItem(int position) {
		return (LaborLevelItem) super.getItem(position);	// Override SimpleCodeListAdapter getItem() method
	}

	/**
	 * An item is a leaf when its id or id.value is null, which is the same test that getView and
	 * isDoneMenuItemState use.
	 */
	public boolean isLeaf(int position) {
		LaborLevelItem item = getItem(position);
		return item.id == null || item.id.value == null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = super.getView(position, convertView, parent);		
		LaborLevelItem li = (LaborLevelItem) getItemAtPosition(position);
		TextView tv = (TextView) v.findViewById(R.id.item_text);
		boolean isLeaf = li.id == null || li.id.value == null;
		String definationText = null;

		// Leaf rows get a disabled text view and the leaf color, but the loading spinner row,
		// which also counts as a leaf here, keeps the default color.
		tv.setEnabled(!isLeaf);
		if(isLeaf && li != LOADING_SPINNER_ITEM) {
			tv.setTextColor(context.getResources().getColor(R.color.listitem_leaf));
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.listitem_default));
		}
		
		TextView defTV = (TextView)v.findViewById(R.id.item_detail);
		// With a definition, the detail shows the name alone or the name plus the description,
		// e.g. name 100 and description Main give "100 - Main".
		if(isDefinationNotNull(li)) {
			definationText = li.getDefinitionEntryDescription() == null ? li.getDefinitionEntryName() 
							: li.getDefinitionEntryName() +" - "+li.getDefinitionEntryDescription();
		}
		
		
		// A definition overrides the leaf or default color with blue. The else branch clears and
		// hides the detail so a recycled row does not keep an old definition.
		if(definationText != null) {
			tv.setTextColor(context.getResources().getColor(R.color.listitem_nonleaf_blue));
			defTV.setText(definationText);
			defTV.setVisibility(View.VISIBLE);
		} else {
			defTV.setText(null);
			defTV.setVisibility(View.GONE);
		}
		return v;

	}
	

	@Override	
	public boolean isDoneMenuItemState() {
		List<CodeListAdapter.Item> items = getItems(false);
		if (items != null && items.size() > 0) {
			for (CodeListAdapter.Item item : items) {
				LaborLevelItem levelItem = (LaborLevelItem) item;
				if (levelItem.id != null && levelItem.id.value != null) {
					return true;
				}
			}
		} 
		return false;
	}
	
	/**
	 * Returns true as soon as any item has a definition entry name; a description alone does not
	 * count.
	 */
	public boolean isClearMenuItemState() {
		List<CodeListAdapter.Item> items = getItems(false);
		if (items != null && items.size() > 0) {
			for (CodeListAdapter.Item item : items) {
				if ( isDefinationNotNull((LaborLevelItem)item) )
					return true;
			}
		} 
		return false;
	}
	
	/**
	 * Checks if definition name is not null.
	 */
	private boolean isDefinationNotNull(LaborLevelItem item){
		return  item.getDefinitionEntryName() != null;
	}
	
	/**
	 * Clears the name and description on every loaded item in place, so later getView calls draw
	 * those rows without a detail line.
	 */
	public void clearAllLaborLevelDefination() {
		List<CodeListAdapter.Item> items = getItems(false);
		if (items != null && items.size() > 0) 
			for (int i = 0; i < items.size(); i++) {
				LaborLevelItem item = (LaborLevelItem)items.get(i);
				item.setDefinitionEntryDescription(null);
				item.setDefinitionEntryName(null);
			}
	}

	@Override
	protected void refetchSelectionState() {
		// do nothing
		// there is no selection model
	}
}
