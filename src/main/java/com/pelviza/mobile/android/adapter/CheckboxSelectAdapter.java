/*
 * Renders a hierarchy list with a checkbox image per row and routes taps on that image to
 * registered callbacks. Each item's icon-enabled flag decides whether the checked or unchecked
 * image is shown. getView puts a fresh CheckClickListener on each row's select image, capturing
 * that row's position and id, and a tap then calls every registered ItemClickCallback in the order
 * it was added. withLevels builds the adapter for another level and hands it this adapter's own
 * listener list, so callbacks added to either adapter reach both.
 */
package com.pelviza.mobile.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.adapter.IconSelectableItem;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectableItem;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.mapselector.NodeSelectorKind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckboxSelectAdapter extends HierarchyAdapter {
	
	/**
	 * Called when a row's checkbox image is tapped; v is that image view, not the whole row.
	 */
	public interface ItemClickCallback {
		void onItemClick(AdapterView<?> parent, View v, int selectedItem, long selectedId);
	}

    public CheckboxSelectAdapter(AdapterView<? extends Adapter> adapterView, NodeSelectorKind selector, List<IconSelectableItem> levels, int levelIndex, boolean allowSelectAll, List<IconSelectableItem> fixedItems, UserRole config) {
        super(adapterView, selector, levels, levelIndex, allowSelectAll, fixedItems, config);
    }

    public CheckboxSelectAdapter(AdapterView<? extends Adapter> adapterView,
            NodeSelectorKind selectorKind, boolean allowSelectAll,
            List<IconSelectableItem> fixedItems, UserRole userRole) {
		super(adapterView, selectorKind, allowSelectAll, fixedItems, userRole);
	}

	/**
	 * Holds the parent, image view, position and id captured when the row was bound. getView sets
	 * a new listener on every bind, so these values always match the row currently shown.
	 */
	class CheckClickListener implements View.OnClickListener {

        private AdapterView<?> parent;
        private View view;
        private int position;
        private long itemId;

        CheckClickListener(AdapterView<?> parent, View view, int position, long itemId) {
            this.parent = parent;
            this.view = view;
            this.position = position;
            this.itemId = itemId;
        }

        @Override
        public void onClick(View v) {
            // Walks the list shared with any clones made by withLevels, calling each callback with
            // the captured row values.
            for (Iterator<ItemClickCallback> iterator = listeners.iterator(); iterator.hasNext();) {
				ItemClickCallback callback = iterator.next();
				callback.onItemClick(parent, view, position, itemId);
			}
        }
    }
    
    /**
     * Reassigned in withLevels so that a clone shares this exact list object.
     */
    private List<ItemClickCallback> listeners = new ArrayList<ItemClickCallback>();

    @Override
    protected void updateSelectVisibility(ImageView select, SelectableItem item) {
        // Same icon-enabled to image mapping as bindSelectButton, applied to an image view the
        // caller passes in.
        select.setImageResource(item.isIconEnabled() ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
    }

    @Override
    protected int getSpinnerLayoutId() {
        return R.layout.staffing_location_item;
    }
    
    @Override
    protected void bindSelectButton(SelectableItem item, View view) {
    	// Looks up the select image by id within the row view and sets checked or unchecked from
    	// the item's flag.
    	ImageView iv = (ImageView) view.findViewById(R.id.selectBtn);
    	iv.setImageResource(item.isIconEnabled() ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
    }

    @Override
    protected HierarchyAdapter withLevels(AdapterView<? extends Adapter> adapterView, NodeSelectorKind selector, List<IconSelectableItem> levels, int levelIndex, boolean allowSelectAll, List<IconSelectableItem> fixedItems, UserRole config) {
        CheckboxSelectAdapter clone = new CheckboxSelectAdapter(adapterView, selector, levels, levelIndex, allowSelectAll, fixedItems, config);
        // Hands over the same list, not a copy, so a listener added later through either adapter
        // fires from both.
        clone.listeners = listeners;
        return clone;
    }
    
    public void addListener(ItemClickCallback listener) {
    	listeners.add(listener);
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		ImageView iv = (ImageView)view.findViewById(R.id.selectBtn);
        // A new listener replaces any left on a recycled view, so a tap never reports the position
        // of the row that view showed earlier.
        iv.setOnClickListener(new CheckClickListener((AdapterView<?>)parent, iv, position, getItemId(position)));
        
        return view;
	}
}
