/*
 * Lists HyperFind items in an adapter view, pulling rows from the HyperFinds configuration loader
 * and handing them back typed as HyperFindItem.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.HyperFindItem;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyHyperFindsLoader;

public class HyperFindsAdapter extends CodeListAdapter {
	
	/**
	 * initialize() runs only after the superclass has received the adapter view and the
	 * HyperFindItem prototype.
	 */
	public HyperFindsAdapter(AdapterView<? extends Adapter> adapterView) {
		super(adapterView, new HyperFindItem());	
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
