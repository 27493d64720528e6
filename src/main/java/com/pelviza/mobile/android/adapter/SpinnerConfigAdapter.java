/*
 * Supplies a spinner with the punch-transfer options from the timecard transfer configuration. It
 * reuses its parent adapter's setup and replaces only the item source, using the inherited source
 * value.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.TimecardPunchTransferConfiguration;

public class SpinnerConfigAdapter extends TransferSpinnerAdapter2
{

    public SpinnerConfigAdapter(AdapterView<? extends Adapter> spinner, UserRole config)
    {
        super(spinner, config);
    }

    @Override
    protected AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem> createSource()
    {
        // source is the value the parent adapter keeps from its constructor arguments.
        return TimecardPunchTransferConfiguration.getPunchInstance(context, source);
    }
}
