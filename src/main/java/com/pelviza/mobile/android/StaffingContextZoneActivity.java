/*
 * Builds the zone context list from the StaffingSpan passed in the intent: a fixed All Day entry
 * first, then zone spans sorted by label, then shift spans in their given order. The activity
 * serves as its own Comparator for the zone sort.
 */
package com.pelviza.mobile.android;

import com.pelviza.mobile.android.adapter.ContextListAdapter.ContextListItem;
import com.pelviza.mobile.android.bean.xml.TimeSpanRecord;
import com.pelviza.mobile.android.staffing.StaffingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Allows the user to specify a zone context
 */
public class StaffingContextZoneActivity 
extends StaffingContextListActivity
implements Comparator<ContextListItem> {

    @Override
    protected int getTitleResId() {
        return R.string.staffing_context_activity_context_zone;
    }

    private List<ContextListItem> buildSpanItems(List<TimeSpanRecord> spanList, String spanKeyString) {
        List<ContextListItem> result = new ArrayList<ContextListItem>();
        for (TimeSpanRecord tsr : spanList) {
            ContextListItem item = new ContextListItem();
            // Zone and shift keys are built with different prefixes, "z" and "s", for the same
            // kind of record.
            item.value = StaffingHelper.buildSpanKey(tsr, spanKeyString);
            item.label = StaffingHelper.spanDisplayName(tsr);
            result.add(item);
        }
        return result;
    }
    @Override
    protected List<ContextListItem> buildContextItems() {
        List<ContextListItem> result = new ArrayList<ContextListItem>();

        ContextListItem allDay = new ContextListItem();
        // Fixed value returned to the caller when the All Day row is chosen.
        allDay.value = "com.pelviza.wfc.ngui.staffing.AllDay";
        allDay.label = getResources().
        getString(R.string.staffing_activity_contextbar_zone_allday);
        result.add(allDay);

        // With no context the list holds only the All Day entry.
        if (contextData.context != null) {
            List<ContextListItem> zoneItems = buildSpanItems(contextData.context.zoneSpanList, "z");
            List<ContextListItem> shiftItems = buildSpanItems(contextData.context.shiftSpanList, "s");
            // Only zones are sorted; zones labelled North and East come out as All Day, East,
            // North, then the shifts unchanged.
            Collections.sort(zoneItems,this);
            result.addAll(zoneItems);
            result.addAll(shiftItems);
        }
        return result;
    }
    @Override
    public int compare(ContextListItem object1, ContextListItem object2) {
        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"; labels must not be
        // null.
        return object1.label.compareTo(object2.label);
    }
}
