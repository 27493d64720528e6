/*
 * Shows the same HyperFind list as the plain adapter, but builds on the search adapter so it also
 * takes an AutoCompleteTextView; rows come from the HyperFinds configuration loader and getItem
 * returns them cast to HyperFindItem.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.HyperFindItem;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyHyperFindsLoader;

public class HyperFindsSearchAdapter extends CodeListSearchAdapter {
	
	/**
	 * Both views and the item prototype reach the superclass before initialize() runs.
	 */
	public HyperFindsSearchAdapter(AutoCompleteTextView textView, AdapterView<? extends Adapter> adapterView) {
		super(textView, adapterView, new HyperFindItem());	
		initialize();
	}
	
	@Override
	protected LazyConfigDataLoader<? extends CodeListAdapter.Item> getLoader() {		
		return LazyHyperFindsLoader.get(context);
	}
	
	@Override
	public HyperFindItem getItem(int position) {
		return (HyperFindItem) super.getItem(position);
	}

}
