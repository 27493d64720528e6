/*
 * Punch-transfer adapter for timecards, reusing the parent's behaviour but drawing its items from
 * the timecard punch-transfer loader for the given role.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyTimecardPunchTransferLoader;

public class TimecardPunchTransferAdapter extends PunchTransferAdapter {

    public TimecardPunchTransferAdapter(AdapterView<? extends Adapter> view, Role role) {
        super(view, role);
    }

    @Override
    protected LazyConfigDataLoader<? extends CodeListAdapter.Item> getLoader() {
        // The role inherited from the parent selects which role's timecard transfers are loaded.
        return LazyTimecardPunchTransferLoader.get(context, role);
    }
}
