package com.pelviza.mobile.android.adapter;

import android.content.Context;

import com.pelviza.mobile.android.bean.MySchedule;
import com.pelviza.mobile.android.bean.ScheduleAbstractItem;
import com.pelviza.mobile.android.bean.ScheduleItem;

import java.util.Comparator;

import org.joda.time.LocalDate;

/*
 * Adapter for the "Open Shifts" view.
 */
public class OpenShiftsAdapter extends ManagerScheduleShiftsAdapter implements Comparator<ScheduleAbstractItem>
							
{ 
	
	public OpenShiftsAdapter(Context context, MySchedule schedule, LocalDate currDate, ScheduleSort scheduleSort) 
	{
		super(context, schedule, currDate, scheduleSort);
	}		
	
	//Only show shift items (not headers) with no employee ID (open shifts)
	@Override
	protected boolean keepItem(ScheduleAbstractItem item)
	{
		// Only ScheduleItem shifts are kept. Headers, shifts that have an employee and any other
		// item type are dropped.
		boolean keep = false;
		
		if (item instanceof ScheduleItem)
		{
			ScheduleItem s = (ScheduleItem)item;
			if (!s.isHeader && s.employeeID == null)
			{
				keep = true;
			}
		}
		
		return keep;
	}

	@Override
	protected void summarizeOpenShifts() {
		//do nothing; this already is open shifts
		
	}

}
