package com.pelviza.mobile.android.adapter;

import android.content.Context;

import com.pelviza.mobile.android.bean.TimecardBean2;
import com.pelviza.mobile.android.bean.TimecardEntry;
import com.pelviza.mobile.android.bean.TimecardEntry.SortField;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Adaptor for filtered exception summary lists where only items on a certain
 * date and with one of the given ids will display.
 * 
 */
public class DateFilteredSummaryAdapter extends ScheduleSummaryAdapter {
    private LocalDate date = null;
    /**
     * Ids come from a ";"-separated string, so "3;7" gives {"3", "7"}; null gives an empty set,
     * and then no entry passes.
     */
    private Set<String> amountIds;

    public DateFilteredSummaryAdapter(Context context, TimecardBean2 timecard, SortField sortMode, LocalDate date, String amountIds) {
        super(context, timecard, sortMode);
        this.date = date;
        
        this.amountIds = new HashSet<String>();
        if (amountIds != null) {
        	for (String id : amountIds.split(";")) {
				this.amountIds.add(id);
			}
        }
    }

    @Override
    protected boolean accepts(TimecardEntry te) {
        // An entry shows only on the given date and when its subSequence, as a decimal string, is
        // among the ids. date must not be null.
        return this.date.equals(te.date) && amountIds.contains(Integer.toString(te.subSequence));
    }

}
