/*
 * Feeds an auto-complete field from the HyperFind configuration list and hands each entry back as
 * an IdNameItem, with the item type set by the IdNameItem passed to the superclass.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.pelviza.mobile.android.bean.adapter.IdNameItem;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.HyperFindConfiguration;

public class AutoCompleteAdapter2 extends AutoCompleteAdapter {

    public AutoCompleteAdapter2(AutoCompleteTextView autoTextView, AdapterView<? extends Adapter> adapterView) {
        super(autoTextView, adapterView, new IdNameItem());
        // reattach runs only after the superclass constructor has finished, so createSource is
        // reached from a fully built adapter.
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
