/*
 * Code list adapter for saved locations: the base class handles loading through the loader
 * returned by getLoader, and a blank SavedLocationItem is handed to it as the item type.
 */
package com.pelviza.mobile.android.bean.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;

public class SavedLocationAdapter extends CodeListAdapter
{

	public SavedLocationAdapter(AdapterView<? extends Adapter> view)
	{
		super(view, new SavedLocationItem());
		initialize();
	}

	@Override
	protected LazyConfigDataLoader<? extends CodeListAdapter.Item> getLoader()
	{
		return LazySavedLocationsLoader.get(context);
	}

	@Override
	public SavedLocationItem getItem(int position)
	{
		// Narrows the return type; the cast succeeds only while the base list holds
		// SavedLocationItem instances.
		return (SavedLocationItem) super.getItem(position);
	}
}
