/*
 * Adapts a MapSelector node into a selectable list row that carries an on/off icon flag, using
 * nodeId as its id and name as its label. The flag is written to a Parcel after the MapSelector
 * fields, so the Parcel constructor and writeToParcel must read and write in the same order.
 */
package com.pelviza.mobile.android.bean.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectableItem;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;

public class IconSelectableItem extends MapSelector implements SelectableItem,Parcelable  {
	
	/**
	 * Whether the select icon is shown; new items start with it off.
	 */
	boolean isIconEnabled = false;
    
    public IconSelectableItem()
    {
      super();
    }
    
    public IconSelectableItem(Parcel in) {
      super(in);
      // Reads the one-element array that writeToParcel writes after the MapSelector fields read by
      // super.
      Object[] jobIn = in.readArray(getClass().getClassLoader());
      isIconEnabled = (Boolean)jobIn[0];
    }

    public SelectableItem createItem(String value, String label)
    {
	    IconSelectableItem i = new IconSelectableItem();
	    i.nodeId = value;
	    i.name = label;
	    return i;
    }
    
    public void setIconEnabled(boolean isIconEnabled)
    {
      this.isIconEnabled = isIconEnabled;
    }
    
    public String getLabel() {
      return name;
    }
    
    public boolean isIconEnabled() {
      return isIconEnabled;
    }
    
    public boolean equals(Object other) {
      // Equality rests only on nodeId, so an item whose nodeId is null equals nothing, not even
      // itself.
      return (nodeId != null && other != null && nodeId.equals(((MapSelector)other).nodeId));
    }
    
    public String getId()
    {
      return nodeId;
    }

    public static final Parcelable.Creator<IconSelectableItem> CREATOR = new Parcelable.Creator<IconSelectableItem>() {
	    public IconSelectableItem createFromParcel(Parcel in) {
		    return new IconSelectableItem(in);
	    }

	    public IconSelectableItem[] newArray(int size) {
		    return new IconSelectableItem[size];
	    }
    };
    
    public int hashCode()
    {
    	return super.hashCode();
    }
    
    public void setName(String newName)
    {
    	name = newName;
    }
   
    public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		Object[] justOut = { isIconEnabled }; 
	    out.writeArray(justOut);
    }
    
  }
