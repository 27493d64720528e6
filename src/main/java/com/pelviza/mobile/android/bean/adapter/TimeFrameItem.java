/*
 * Presents a time frame as a list item, using its id as the key and its label as the displayed,
 * editable text.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.TimeFrame;

public class TimeFrameItem extends TimeFrame implements CodeListAdapter.Item, Comparable<TimeFrameItem>
{

	/**
	 * Compares ids case-insensitively, so ids that differ only in case are treated as equal.
	 */
	public int compareTo(TimeFrameItem t)
	{
		return this.id.compareToIgnoreCase(t.id);
	}

	@Override
	public String getId()
	{
		return this.id;
	}

	@Override
	public String getText()
	{
		return this.label;
	}

	@Override
	public void setText(String value)
	{
		this.label = value;
	}

	/**
	 * Builds a fresh item from the given id and label and leaves this one unchanged.
	 */
	public CodeListAdapter.Item create(String id, String label)
	{
		TimeFrameItem item = new TimeFrameItem();
		item.id = id;
		item.label = label;
		return item;
	}
}
