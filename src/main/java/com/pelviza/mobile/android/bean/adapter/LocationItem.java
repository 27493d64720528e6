/*
 * Saved location shown in a spinner, labelled by name and identified by id, plus a LocationType
 * tag that this class only stores and returns.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.xml.SavedLocation;

/**
 * Location item bean for Saved Location Spinner
 *
 */
public class LocationItem extends SavedLocation implements SpinnerItem, Comparable<LocationItem> {
	    private LocationType locationType;


	    @Override
	    public int compareTo(LocationItem rhs) {
	        // Sorts by id without regard to case, so ids "abc" and "ABC" compare equal.
	        return id.compareToIgnoreCase(rhs.id);
	    }

	    /**
	     * @return the locationType
	     */
	    public LocationType getLocationType() {
	        return locationType;
	    }

	    /**
	     * @param locationType the locationType to set
	     */
	    public void setLocationType(LocationType locationType) {
	        this.locationType = locationType;
	    }

	    @Override
	    public String getLabel() {
	        return name;
	    }

	    @Override
	    public String getId() {
	        return id;
	    }


	    @Override
	    public void setName(String newName) {
	        name = newName;
	    }

	    /**
	     * Kinds of entry a LocationItem can be tagged with through setLocationType.
	     */
	    public enum LocationType{
	        TYPE_ALL_HOME,
	        TYPE_SAVED_LOCATION
	    }

	    @Override
	    public SpinnerItem createItem(String id, String name) {
	        // The built item is an IdNameItem, not a LocationItem, so it carries only id and name
	        // and no LocationType.
	        IdNameItem item = new IdNameItem();
	        item.id=id;
	        item.name=name;
	        return item;
	    }
}
