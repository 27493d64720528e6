/*
 * Holds one link of a link list, a URL plus its readable text, parcelled as a two-element string
 * array.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents one link in a list of links on a mobile appliance page
 */
public class LinkItem implements Parcelable {
	private String url;
	private String text;
	
	/** URL of a link */
	public String getUrl() {
		return url;
	}
	
	/** User readable link text */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public LinkItem() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(new Object[] {
				url, text
		});
	}
	
	/**
	 * Reads the array that writeToParcel wrote, so index 0 is the url and index 1 the text; adding
	 * a field means appending it at the same index on both sides.
	 */
	public LinkItem(Parcel in) {
		Object[] stuff = in.readArray(getClass().getClassLoader());
		url = (String) stuff[0];
		text = (String) stuff[1];
	}
	
	public static final Parcelable.Creator<LinkItem> CREATOR = new Parcelable.Creator<LinkItem>() {
        public LinkItem createFromParcel(Parcel in) {
            return new LinkItem(in);
        }

        public LinkItem[] newArray(int size) {
            return new LinkItem[size];
        }
    };
}
