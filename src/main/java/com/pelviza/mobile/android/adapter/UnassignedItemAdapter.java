/*
 * Lists only the time records that are unpaid timecards with no details2 value, reusing the
 * schedule list grouping from ScheduleListAdapter.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;

import com.pelviza.mobile.android.bean.AbstractTimeRecord;
import com.pelviza.mobile.android.bean.Schedule;
import com.pelviza.mobile.android.bean.Timecard;

import java.util.Comparator;

import org.joda.time.LocalDate;

public class UnassignedItemAdapter extends ScheduleListAdapter implements Comparator<AbstractTimeRecord>{
    
    public UnassignedItemAdapter(Context context, Schedule schedule,
            LocalDate selDate, SortMode sortMode) {
        super(context, schedule, selDate, sortMode);
    }


    @Override
    protected boolean accepts(final AbstractTimeRecord rec) {
        // Any record that is not a Timecard is rejected before either cast runs.
        return rec instanceof Timecard
                && ((Timecard) rec).paid == false
                && ((Timecard) rec).details2 == null;
    }


    /**
     * Left empty, so this adapter removes no groups itself.
     */
    @Override
    protected void removeEmptyGroups() {
    }



}
