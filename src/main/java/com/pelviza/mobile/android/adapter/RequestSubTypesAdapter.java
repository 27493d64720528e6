/*
 * Fills a list with request subtypes and chooses the item kind and the data source from one flag.
 * With hasGlobalTimeOffCapabilities set, it uses a GTORRequestSubTypeItem and the
 * REQUEST_GTOR_SUBTYPES loader from LazyConfigDataLoaderFactory. Otherwise it uses
 * RequestSubTypeItem and REQUEST_SUBTYPES. Rows use the selectable code list layout.
 * getPositionOfFirstLoadedItem returns 0, where the transfer adapters return 1.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.GTORRequestSubTypeItem;
import com.pelviza.mobile.android.bean.adapter.RequestSubTypeItem;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoaderFactory;

public class RequestSubTypesAdapter extends CodeListAdapter
{
    private boolean hasGlobalTimeOffCapabilities;

    public RequestSubTypesAdapter(AdapterView<? extends Adapter> adapterView, boolean hasGlobalTimeOffCapabilities)
    {
        // Builds a non-selectable list.
        this(adapterView, false, hasGlobalTimeOffCapabilities);
    }

    public RequestSubTypesAdapter(AdapterView<? extends Adapter> adapterView, boolean isSelectable, boolean hasGlobalTimeOffCapabilities)
    {
        super(adapterView, (hasGlobalTimeOffCapabilities
                                                       ? new GTORRequestSubTypeItem()
                                                       : new RequestSubTypeItem()),
                        isSelectable);
        // Stored before initialize() because getLoader() reads it to pick the loader type, which
        // then matches the item kind passed to super.
        this.hasGlobalTimeOffCapabilities = hasGlobalTimeOffCapabilities;
        initialize();
    }

    @Override
    protected int getViewResourceId()
    {
        return R.layout.selectable_code_list_item;
    }

    @Override
    public LazyConfigDataLoader<? extends Item> getLoader()
    {
        return LazyConfigDataLoaderFactory.get(context, hasGlobalTimeOffCapabilities
                                                                        ? LazyConfigDataLoaderFactory.Type.REQUEST_GTOR_SUBTYPES
                                                                        : LazyConfigDataLoaderFactory.Type.REQUEST_SUBTYPES);
    }

    @Override
    protected int getPositionOfFirstLoadedItem()
    {
        return 0;
    }
}
