/*
 * Backs a spinner with the HyperFind configuration list through LazySpinnerAdapter, handing its
 * entries back as IdNameItem.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.IdNameItem;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.HyperFindConfiguration;

public class PreferenceAdapter extends LazySpinnerAdapter {

    public PreferenceAdapter(AdapterView<? extends Adapter> adapterView){
        super(adapterView, new IdNameItem());
        // Runs after the superclass constructor, so createSource is reached from a fully built
        // adapter.
        reattach();
    }

    @Override
    protected AbstractListCache<? extends SpinnerItem> createSource() {
        return HyperFindConfiguration.getInstance(context);
    }

    @Override
    public IdNameItem getItem(int position) {
        // The cast holds only while the source yields IdNameItem entries; any other type throws
        // ClassCastException.
        return (IdNameItem)super.getItem(position);
    }
}
