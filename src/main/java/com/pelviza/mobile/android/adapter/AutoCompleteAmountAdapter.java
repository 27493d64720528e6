/*
 * Backs an AutoCompleteTextView with saved location entries. createSource hands the
 * SavedLocationsConfig instance to the superclass as the item source, and the constructor passes a
 * LocationItem prototype before calling reattach. getItem narrows each inherited item to
 * LocationItem.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.adapter.LocationItem;
import com.pelviza.mobile.android.bean.adapter.SavedLocationsConfig;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;

/**
 * Adapter for {@link AutoCompleteTextView} pre-filled with saved entries based
 * on {@link SavedLocationsConfig}
 */
public class AutoCompleteAmountAdapter extends AutoCompleteAdapter {
    public AutoCompleteAmountAdapter(AutoCompleteTextView textView, AdapterView<? extends Adapter> parentView) {
        super(textView, parentView, new LocationItem());
        // Runs only after the superclass constructor has finished, so this subclass is fully built
        // before reattach.
        reattach();
    }
    
    @Override
    public LocationItem getItem(int position) {
        // The cast holds only while the source yields LocationItem entries.
        return (LocationItem)super.getItem(position);
    }

    @Override
    protected AbstractListCache<? extends SpinnerItem> createSource() {
        return SavedLocationsConfig.getInstance(context);
    }
    

}
