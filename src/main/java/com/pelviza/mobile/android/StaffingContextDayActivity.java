/*
 * Fills the base context list with one entry per RelativeDay constant, in declaration order, each
 * labelled through StaffingHelper.getDayLabel.
 */
package com.pelviza.mobile.android;

import com.pelviza.mobile.android.adapter.ContextListAdapter.ContextListItem;
import com.pelviza.mobile.android.bean.StaffingContext.RelativeDay;
import com.pelviza.mobile.android.staffing.StaffingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows the user to specify the staffing day context
 */
public class StaffingContextDayActivity
extends StaffingContextListActivity {

    @Override
    protected int getTitleResId() {
        return R.string.staffing_context_activity_context_timeperiod;
    }

    @Override
    protected List<ContextListItem> buildContextItems() {
        List<ContextListItem> result = new ArrayList<ContextListItem>();
        for (RelativeDay day : RelativeDay.values()) {
            ContextListItem item = new ContextListItem();
            // The item value is the constant's ordinal, so the first constant yields 0; reordering
            // the RelativeDay constants changes the values returned to the caller.
            item.value = day.ordinal();
            item.label = StaffingHelper.getDayLabel(this, day);
            result.add(item);
        }
        return result;
    }
}
