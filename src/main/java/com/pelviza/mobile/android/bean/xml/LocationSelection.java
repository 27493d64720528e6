/*
 * Binds and writes a location choice made of an all-home-locations flag, a selected Location2 and
 * a saved OrgNodeSet, and moves it through a Parcel. bindLocation binds the flag, then
 * bindLocations hooks the two location children. Their callbacks write into records.head(), so the
 * selection being parsed must be at index 0 when they end. writeLocation wraps everything in a
 * caller-chosen tag.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import org.xmlpull.v1.XmlSerializer;

public class LocationSelection extends XmlBean implements Parcelable {

	
	static final String IS_ALL_HOME_LOCATIONS_TAG = "isAllHomeLocations";
	static final String SELECTED_LOCATION_TAG = "selectedLocations";
	static final String SAVED_LOCATION_TAG = "savedLocation";
	public boolean isAllHomeLocations;
	public Location2 selectedLocation;
	public OrgNodeSet savedLocation;
	
	private static void bindLocations(Element parentElement,final BeanList<LocationSelection> records) {

			Element selectedLocationElement = parentElement.getChild(SELECTED_LOCATION_TAG);
		    Location2.bindLocation(selectedLocationElement, new ElementCallback<Location2>() {
				public void onParsed(Location2 location2) {
					records.head().selectedLocation = location2;
				}
			});

		    Element savedLocationElement = parentElement.getChild(SAVED_LOCATION_TAG);
		    OrgNodeSet.parseOrgNodeSet(savedLocationElement, new ElementCallback<OrgNodeSet>() {
				public void onParsed(OrgNodeSet orgNodeSet) {
					records.head().savedLocation = orgNodeSet;
				}
			});
			
		
	}
	
	public static BeanList<LocationSelection> bindLocation(
			Element parentElement, ElementCallback<LocationSelection> callback) {
		
		BeanList<LocationSelection> locations = bindBean(LocationSelection.class, parentElement, callback);
		
		// The flag comes from the isAllHomeLocations child through the inherited bindBoolean
		// helper.
		bindBoolean(parentElement, IS_ALL_HOME_LOCATIONS_TAG, locations, "isAllHomeLocations");
		
		bindLocations(parentElement,locations);
		
		return locations;
	}
	
	
	public void writeLocation(XmlSerializer xmlSerializer, String locTag) throws Exception {
		xmlSerializer.startTag(null,locTag);
		
		// The flag is always written, as true or false, while the two location children appear
		// only when set.
		xmlSerializer.startTag(null, IS_ALL_HOME_LOCATIONS_TAG);
		xmlSerializer.text(Boolean.toString(this.isAllHomeLocations));
		xmlSerializer.endTag(null, IS_ALL_HOME_LOCATIONS_TAG);
		
		if(this.selectedLocation != null) {
			this.selectedLocation.serializeTo(xmlSerializer,SELECTED_LOCATION_TAG);
		}
		if(this.savedLocation != null) {
			this.savedLocation.writeXml(xmlSerializer, SAVED_LOCATION_TAG);
		}
		
		xmlSerializer.endTag(null, locTag);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel order is flag, saved, selected, which differs from the field order; the
		// constructor reads back in this same order.
		dest.writeArray(new Object[] {isAllHomeLocations,savedLocation,selectedLocation});
	}

	public LocationSelection(Parcel p) {
		Object[] data = p.readArray(getClass().getClassLoader());
		int i = 0;
		// writeArray stored the boolean boxed as a Boolean, so the cast unboxes it.
		isAllHomeLocations = (Boolean) data[i++];
		savedLocation = (OrgNodeSet) data[i++];
		selectedLocation = (Location2) data[i++];
	}

	public LocationSelection() {
	}

	public static final Creator<LocationSelection> CREATOR = new Creator<LocationSelection>() {

		@Override
		public LocationSelection createFromParcel(Parcel source) {
			return new LocationSelection(source);
		}

		@Override
		public LocationSelection[] newArray(int size) {
			return new LocationSelection[size];
		}
	};

}
