/*
 * Holds a staffing context's location choice: an all-home-locations flag, plus an optional
 * selected Location and an optional SavedLocationBean. writeXml serializes it under a
 * caller-chosen tag. pullXml wires android.sax listeners so that parsing fills the same fields,
 * and the Parcel constructor and writeToParcel carry it between Android components.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import org.xmlpull.v1.XmlSerializer;

public class StaffingContextLocations extends XmlBean implements Parcelable {

	/**
	 * Tag names shared by writeXml and pullXml; changing one changes both the element written and
	 * the element accepted on parse.
	 */
	static final String IS_ALL_HOME_LOCATIONS_TAG = "isAllHomeLocations";
	static final String SELECTED_LOCATION_TAG = "selectedLocations";
	static final String SAVED_LOCATION_TAG = "savedLocation";

	public boolean isAllHomeLocations;
	public Location selectedLocation;
	public SavedLocationBean savedLocation;

	public void writeXml(XmlSerializer serializer, String tagName)
			throws Exception {
		serializer.startTag(null, tagName);

		// The flag is always written, as "true" or "false". The two nested beans are written only
		// when non-null, so a parsed copy keeps null for any absent child.
		serializer.startTag(null, IS_ALL_HOME_LOCATIONS_TAG);
		serializer.text(Boolean.toString(isAllHomeLocations));
		serializer.endTag(null, IS_ALL_HOME_LOCATIONS_TAG);

		if (selectedLocation != null) {
			selectedLocation.writeXml(serializer, SELECTED_LOCATION_TAG);
		}

		if (savedLocation != null) {
			savedLocation.writeXml(serializer, SAVED_LOCATION_TAG);
		}

		serializer.endTag(null, tagName);
	}

	public static Context<StaffingContextLocations> pullXml(
			Element staffingContextLocationsElement,
			StartEndListener<StaffingContextLocations> listener) {
		final Context<StaffingContextLocations> context = createContext(
				StaffingContextLocations.class, staffingContextLocationsElement,
				listener);

		bindBoolean(staffingContextLocationsElement, IS_ALL_HOME_LOCATIONS_TAG, context,
				"isAllHomeLocations");
		
		pullLocationXml(staffingContextLocationsElement, context);
		
		return context;
	}

	private static void pullLocationXml(
			Element staffingContextLocationsElement,
			final Context<StaffingContextLocations> context) {
		// Each child's end listener stores the finished bean on whatever instance
		// context.currentContext() returns at that moment, so nested elements land on the
		// enclosing bean being parsed.
		Element selectedLocationElement = staffingContextLocationsElement
				.getChild(SELECTED_LOCATION_TAG);
		Location.pullXml(selectedLocationElement,
				new StartEndListener<Location>() {

					@Override
					public void end(Location bean) {
						context.currentContext().selectedLocation = bean;

					}

				});

		Element savedLocationElement = staffingContextLocationsElement
				.getChild(SAVED_LOCATION_TAG);
		SavedLocationBean.pullXML(savedLocationElement,
				new StartEndListener<SavedLocationBean>() {

					@Override
					public void end(SavedLocationBean bean) {
						context.currentContext().savedLocation = bean;

					}

				});
	}

	/************ parcelable methods **************/

	public StaffingContextLocations() {
	}

	public StaffingContextLocations(Parcel in) {
		// Reads back the array that writeToParcel wrote, and the class loader lets the nested
		// beans be re-created. Indices must follow the write order of flag, saved, then selected,
		// which differs from the XML order.
		Object[] array = in.readArray(getClass().getClassLoader());
		int index = 0;

		isAllHomeLocations = ((Boolean) array[index++]).booleanValue();
		savedLocation = (SavedLocationBean) array[index++];
		selectedLocation = (Location) array[index++];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Object[] array = new Object[] { (Boolean) isAllHomeLocations,
				savedLocation, selectedLocation };
		dest.writeArray(array);
	}

	public static final Parcelable.Creator<StaffingContextLocations> CREATOR = new Parcelable.Creator<StaffingContextLocations>() {
		public StaffingContextLocations createFromParcel(Parcel in) {
			return new StaffingContextLocations(in);
		}

		public StaffingContextLocations[] newArray(int size) {
			return new StaffingContextLocations[size];
		}
	};
}
