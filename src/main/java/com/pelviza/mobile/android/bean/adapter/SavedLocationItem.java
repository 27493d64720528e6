/*
 * Wraps a saved location as a list item: id maps to the item id, name to the editable text, and an
 * extra locationType marks an entry as the all-home choice or a saved location.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.SavedLocation;

public class SavedLocationItem extends SavedLocation implements CodeListAdapter.Item, Comparable<SavedLocationItem>
{

	public static enum LocationType
	{
		TYPE_ALL_HOME, TYPE_SAVED_LOCATION
	}

	private LocationType locationType;
	
	@Override
	public int compareTo(SavedLocationItem t)
	{
		// Sorts by id ignoring case, not by the displayed name.
		return this.id.compareToIgnoreCase(t.id);
	}

	public String getId()
	{
		return this.id;
	}

	public String getText()
	{
		return this.name;
	}

	public void setText(String name)
	{
		this.name = name;

	}

	public void setLocationType(LocationType type)
	{
		locationType = type;
	}
	
	public LocationType getLocationType()
	{
		return locationType;
	}
	
	/**
	 * The new item's locationType stays null until setLocationType is called.
	 */
	public CodeListAdapter.Item create(String id, String name)
	{
		SavedLocationItem item = new SavedLocationItem();
		item.id = id;
		item.name = name;
		return item;
	}
}
