/*
 * Lists labor level definition entries for a user role, using a LaborLevelDefinitionConfiguration
 * as the source. Rows whose id has no value are leaves, drawn disabled and greyed unless selected.
 * Rows whose item has an entry name get a subtitle line and blue text. clearSelections wipes the
 * name and description of every item, and hasAnyDetail reports whether any item still has a name.
 * hasSelectedItem is overridden to mean that some item's id holds a value.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.adapter.DefinitionEntryItem;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.LaborLevelDefinitionConfiguration;

import java.util.Iterator;
import java.util.List;

public class StaffingSelectAdapter extends SelectableListAdapter {

    private UserRole config;
    /**
     * Holds the context for createSource and the colour lookups in getView; it is assigned before
     * reattach, which reaches createSource.
     */
    private Context context2;
	
    public StaffingSelectAdapter(Context context, AdapterView<? extends Adapter> adapterView, UserRole config) {
    	super(adapterView, new DefinitionEntryItem(), true);
    	this.config = config;
    	this.context2 = context;
        reattach();
    }

    @Override
    protected AbstractListCache<? extends SpinnerItem> createSource() {
        return LaborLevelDefinitionConfiguration.getInstance(context2, config);
    }

    private boolean hasSubtitle(DefinitionEntryItem detail) {
        // Only the entry name counts; an item with a description but no name has no subtitle.
        return detail.getDefinitionEntryName() != null;
    }
    
    public void clearSelections() {
    	// Clears name and description on each item in place; no redraw is requested here.
    	List<SpinnerItem> items = this.getItems(false);
    	if(items != null && items.size() > 0) {
    		for(int i=0; i<items.size(); i++) {
    			DefinitionEntryItem item = (DefinitionEntryItem)items.get(i);
    			item.setDefinitionEntryDescription(null);
    			item.setDefinitionEntryName(null);
    		}
    	}
    }
    
    @Override
    public DefinitionEntryItem getItem(int position) {
        return (DefinitionEntryItem)super.getItem(position);
    }
    
    public boolean hasAnyDetail() {
    	boolean hasDetail = false;
    	List<SpinnerItem> items = this.getItems(false);
    	if(items != null && items.size() > 0) {
    		Iterator<SpinnerItem> it = items.iterator();
			// Stops at the first item whose entry name is set.
			while(it.hasNext() && !hasDetail) {
				DefinitionEntryItem item = (DefinitionEntryItem)it.next(); 
				hasDetail = this.hasSubtitle(item);
			}
    	}
    	
    	return hasDetail;
    }

    @Override
    protected void initSelection() {
        // No initial selection is made here.
    }
    
    public boolean isLeaf(int position) {
        // A row is a leaf when its id is null or the id's value is null.
        IdValue val = getItem(position).id;
        return val == null || val.value == null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        DefinitionEntryItem detail = (DefinitionEntryItem)getItemAt(position);
        TextView itemText = (TextView) view.findViewById(R.id.item_text);

        IdValue val = detail.id;
        // Same leaf test as isLeaf, applied to the item fetched through getItemAt.
        boolean leaf = val == null || val.value == null;
        
        itemText.setEnabled(!leaf);

        // Leaves are grey except the selected item, which is matched by object identity and keeps
        // the default colour.
        itemText.setTextColor(leaf && detail != getSelectedItem() ?
        		context2.getResources().getColor(R.color.listitem_leaf) :
        			context2.getResources().getColor(R.color.listitem_default));
        
        TextView itemDetail = (TextView) view.findViewById(R.id.item_detail);
        
        String detailText = null;
        
        // With name "N" and no description the subtitle is "N"; with description "D" as well it
        // becomes "N - D".
        if(hasSubtitle(detail)) {
        	if(detail.getDefinitionEntryDescription() == null) {
        		detailText = detail.getDefinitionEntryName();
        	} else {
        		detailText = detail.getDefinitionEntryName() + " - " + detail.getDefinitionEntryDescription();
        	}
        }

        if(detailText != null) {
        	// Any row with a subtitle turns blue, overriding the leaf or default colour set above.
        	itemText.setTextColor(context2.getResources().getColor(R.color.listitem_nonleaf_blue));
        	itemDetail.setText(detailText);
        	itemDetail.setVisibility(View.VISIBLE);
        } else {
        	// Cleared and hidden so a recycled view does not keep another row's subtitle.
        	itemDetail.setText(null);
        	itemDetail.setVisibility(View.GONE);
        }
        
        return view;
    }

	@Override
	public boolean hasSelectedItem() {
		List<SpinnerItem> items = this.getItems(false);
		boolean hasSelection = false;
		if(items != null && items.size() > 0) {
			Iterator<SpinnerItem> it = items.iterator();
			while(it.hasNext() && !hasSelection) {
				DefinitionEntryItem item = (DefinitionEntryItem)it.next();
				// Stops at the first item whose id carries a value; all-leaf lists report no
				// selection.
				if(item.id != null && item.id.value != null) {
					hasSelection = true;
				}
			}
		}
		return hasSelection;
	}
}
