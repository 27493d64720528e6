/*
 * Builds the "My Shifts" list from the schedule's common list. init sorts that list in place,
 * copies it, and inserts a header item wherever the start date changes. populateHeaderView fills a
 * header row with the formatted date and shows the today markers when that date equals today.
 * Every row, header or shift, uses the same layout.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.View;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.MySchedule;
import com.pelviza.mobile.android.bean.ScheduleItem;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/*
 * Adapter for the "My Shifts" view. Uses MySchedule data
 */
public class MyScheduleShiftsAdapter extends BaseScheduleShiftsAdapter 
{
	
	public MyScheduleShiftsAdapter(Context context, MySchedule mySchedule) 
	{
		super(context, mySchedule);
	}

	@Override
	public void init() 
	{
		// Sorts the schedule's own list in place, so the caller's list order changes too.
		Collections.sort(schedule.commonList);			
		
		this.scheduleItemList = new ArrayList<ScheduleItem>();				
	
		int i = 0;				
				
		for (i = 0; i < schedule.commonList.size(); i++)
		{
			scheduleItemList.add(schedule.commonList.get(i));	
		}

		LocalDate currentDate = null;
		
		// Example: items on Mon, Mon, Tue become [H(Mon), Mon, Mon, H(Tue), Tue]; an empty list
		// gets no headers.
		for (i = 0; i < scheduleItemList.size(); i++)
		{
			LocalDateTime itemDateTime = scheduleItemList.get(i).startDateTime;
			LocalDate itemDate = itemDateTime.toLocalDate();				
			
			//if date has changed, put date header in list
			if (currentDate == null || !currentDate.equals(itemDate))
			{
				ScheduleItem timehead = new ScheduleItem();
				timehead.isHeader = true;
				// The header takes the date-time of the first item of its day.
				timehead.startDateTime = itemDateTime;
				scheduleItemList.add(i, timehead);			
				// After the insert, i points at the shifted item again; this skip and the loop's
				// own increment move past it.
				i++;			
				currentDate = itemDate;
			}
		}
	}
	
	@Override
	protected void populateHeaderView(View view, ScheduleItem timeHeader) 
	{		
		LocalDate localDate = timeHeader.startDateTime.toLocalDate();		
		long dateTime = Formatting.toMillis(localDate);
		view.setEnabled(true);		
		// The holder is read from the view's tag, so the view must already carry a FieldsHolder.
		FieldsHolder holder = (FieldsHolder)view.getTag();
		holder.headerText.setText(Formatting.toClientDateWeekDayAndNumeric(context, dateTime));
		holder.headerText.setTextColor(holder.headerTextColor);
		if (today.equals(localDate))
		{			
			holder.today.setVisibility(View.VISIBLE);
			holder.nowIcon.setVisibility(View.VISIBLE);					
		}
		else
		{
			holder.headerText.setTextColor(holder.headerTextColor);
			holder.today.setVisibility(View.GONE);
			// INVISIBLE keeps the icon's space in the layout, unlike GONE.
			holder.nowIcon.setVisibility(View.INVISIBLE);						
		}			
	}
	
	@Override
	protected int getRowLayout(ScheduleItem item)
	{
		return R.layout.schedule_list_item;
	}
}
