/*
 * Spinner adapter listing saved locations: it passes a LocationItem as its empty template, loads
 * from the SavedLocationsConfig cache for its context, and reattaches at once on construction.
 */
package com.pelviza.mobile.android.bean.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;

public class LocationAdapter extends LazySpinnerAdapter
{
	public LocationAdapter(AdapterView<? extends Adapter> spinner)
	{
		super(spinner, new LocationItem());
		reattach();
	}

	@Override
	protected AbstractListCache<? extends SpinnerItem> createSource()
	{
		return SavedLocationsConfig.getInstance(context);
	}

	@Override
	public LocationItem getItem(int position)
	{
		return (LocationItem) super.getItem(position);
	}
}
