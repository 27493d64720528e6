/*
 * Feeds an adapter view with icon-and-label items drawn from the work-rules configuration for one
 * user role. The constructor hands the view to the base list adapter, keeps the role, then calls
 * reattach(). createSource supplies the item list through WorkRulesConfiguration for that role.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.IconLabelItem;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.WorkRulesConfiguration;

public class ItemConfigAdapter extends SelectableListAdapter
{

    private UserRole config;

    public ItemConfigAdapter(AdapterView<? extends Adapter> spinner, UserRole config)
    {
        super(spinner, new IconLabelItem(), true);
        // The role is stored before reattach() because createSource reads it.
        this.config = config;
        reattach();
    }

    @Override
    public IconLabelItem getItem(int position)
    {
        // The cast holds as long as the source yields IconLabelItem entries, matching the
        // prototype given to the base constructor.
        return (IconLabelItem) super.getItem(position);
    }

    @Override
    protected AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem> createSource()
    {
        return WorkRulesConfiguration.getInstance(context, config);
    }
}
