/*
 * Holds one entry of a MobileView link list (display name, url, offline text), parcels the three
 * strings in a fixed order, and orders links by name.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.BaseBean;

/**
 * MobileView link representation
 *
 */
public class MobileViewLink extends BaseBean implements Comparable<MobileViewLink> {
	/** Display name */
    public String displayName;
    /** MobileView url */
    public String url;
    /** Offline string representation */
    public String offlineRepresentation;

    public MobileViewLink() {

    }
	public MobileViewLink(Parcel in) {
		// Index order matches writeToParcel: display name, url, then offline representation.
		Object[] stuff = in.readArray(getClass().getClassLoader());
		displayName = (String) stuff[0];
		url = (String) stuff[1];
		offlineRepresentation = (String) stuff[2];
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(new Object[] {
				displayName, url, offlineRepresentation
		});
	}

	public static final Parcelable.Creator<MobileViewLink> CREATOR = new Parcelable.Creator<MobileViewLink>() {
        public MobileViewLink createFromParcel(Parcel in) {
            return new MobileViewLink(in);
        }

        public MobileViewLink[] newArray(int size) {
            return new MobileViewLink[size];
        }
    };

	/**
	 * Compares links
	 */
	public int compareTo(MobileViewLink other) {
		// Compares by display name ignoring case, so "apple" sorts before "Banana"; both display
		// names must be non-null.
		return displayName.compareToIgnoreCase(other.displayName);
	}
}
