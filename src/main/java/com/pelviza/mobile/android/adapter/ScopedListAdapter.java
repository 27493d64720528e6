/*
 * Lists labor level items in a selectable list whose data comes from a
 * LaborLevelEntryConfiguration. That source is picked by the given user role and filter string,
 * and entries are handed back as LaborLevelItem.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.LaborLevelItem;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.LaborLevelEntryConfiguration;

public class ScopedListAdapter extends SelectableListAdapter{

    /**
     * Both config and filter are passed straight to LaborLevelEntryConfiguration.getInstance each
     * time createSource runs.
     */
    private UserRole config;
    private String filter;

    public ScopedListAdapter(AdapterView<? extends Adapter> adapterView,
            UserRole config, String filter)
    {
        super(adapterView, new LaborLevelItem(), false);
        this.config = config;
        this.filter = filter;
        // Must come after the field assignments, because createSource reads config and filter.
        reattach();
    }

    @Override
    protected AbstractListCache<? extends SpinnerItem> createSource() {
        // Keyed by context, role and filter together, so a different filter asks for a different
        // source.
        return LaborLevelEntryConfiguration.getInstance(context, config, filter);
    }

    @Override
    public LaborLevelItem getItem(int position) {
        // The cast holds only while the source yields LaborLevelItem entries.
        return (LaborLevelItem)super.getItem(position);
    }
}
