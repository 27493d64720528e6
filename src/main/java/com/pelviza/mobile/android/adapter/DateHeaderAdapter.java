package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.View;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AbstractTimeRecord;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Schedule;
import com.pelviza.mobile.android.bean.Timecard;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Adapter for displaying schedule items grouped under date headers
 */
public class DateHeaderAdapter extends ScheduleAdapter
	{
	public DateHeaderAdapter(Context context, Schedule schedule)
		{
		super(context, schedule);
		}
	
	/**
	 * Sorts schedule.items in place, then builds items with a header placed before the first entry
	 * of each distinct day. Example: Mon 9:00, Mon 13:00, Tue 8:00 become H(Mon), Mon 9:00, Mon
	 * 13:00, H(Tue), Tue 8:00.
	 */
	@Override
	public void refresh()
		{
		//first sort the list of schedule items
		Collections.sort(schedule.items);
		
		//construct a parallel list of combined schedule items AND date headers
		this.items = new ArrayList<>();
		
		for (int i = 0; i < schedule.items.size(); i++)
			{
			items.add(schedule.items.get(i));
			}
		
		//insert the date headers in the work model
		LocalDate lastDay = null;
		
		for (int i = 0; i < items.size(); i++)
			{
			AbstractTimeRecord header;
			LocalDateTime dateTime = items.get(i).date;
			LocalDate thisDay = dateTime.toLocalDate();
			
			if (lastDay == null || !lastDay.equals(thisDay))
				{
				header = new Timecard();  //use this temporarily to flag the header entries in the sorted list
				// Header rows are Timecard instances with paid set, carrying the date and time of
				// the first entry of their day.
				header.paid = true;
				header.date = dateTime;
				lastDay = thisDay;
				items.add(i, header);
				// After the insert the current entry sits at i + 1. Skipping it is safe because
				// its day now equals lastDay.
				i++;
				}
			}
		}
	
	@Override
	protected void bindScheduleItem(View rowView, Timecard task)
		{
		LocalDate start = task.date.toLocalDate();
		long millistart = DateTimeFormatHelper.startOfDayMillis(start);
		
		rowView.setEnabled(true);
		
		ViewHolder vh = (ViewHolder) rowView.getTag();
		
	
		vh.headerDate.setText(DateTimeFormatHelper.formatDateTimeShort(context, millistart));
		
		vh.headerDate.setTextColor(vh.headerTextColors);
		
		// Only today's header shows the today label and dot. Other days use INVISIBLE for the dot
		// so it still takes up space.
		if(today.equals(start))
			{
			vh.todayLabel.setVisibility(View.VISIBLE);	
			vh.nowDotIcon.setVisibility(View.VISIBLE);
			}
			else
			{
			vh.headerDate.setTextColor(vh.headerTextColors);
			vh.todayLabel.setVisibility (View.GONE);
			vh.nowDotIcon.setVisibility(View.INVISIBLE);
			}	
		}
	
	@Override
	protected int getItemLayout(Timecard task)
		{
		return R.layout.schedule_list_item;
		}
	
	}
