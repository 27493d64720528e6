/*
 * Supplies saved locations as search suggestions for an AutoCompleteTextView, through
 * CodeListSearchAdapter with a SavedLocationItem as the item type. Data comes from
 * LazySavedLocationsLoader.get(context), and getItem narrows each result to SavedLocationItem.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.LazySavedLocationsLoader;
import com.pelviza.mobile.android.bean.adapter.SavedLocationItem;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;

public class SavedLocationsSearchAdapter extends CodeListSearchAdapter
{
    public SavedLocationsSearchAdapter(AutoCompleteTextView view, AdapterView<? extends Adapter> adapterView)
    {
        super(view, adapterView, new SavedLocationItem());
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
        return (SavedLocationItem)super.getItem(position);
    }
}
