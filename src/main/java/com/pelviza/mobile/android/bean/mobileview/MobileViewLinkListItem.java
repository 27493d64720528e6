/*
 * Holds a link's title and URL and parcels them as a two-entry Object array that the Parcel
 * constructor reads back by position.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileViewLinkListItem implements Parcelable{
	private String title;
	private String url;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
		
	//Parcelable methods
	@Override
	public int describeContents() {
		return 0;
	}

	public MobileViewLinkListItem() {}
	
	public MobileViewLinkListItem(Parcel in) {	
		Object[] objs = in.readArray(getClass().getClassLoader());
		// URL sits at index 0 and title at index 1, the reverse of the field declarations;
		// writeToParcel uses the same order.
		url = (String)objs[0];
		title = (String)objs[1]; 
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {	
		// Keep this order in step with the Parcel constructor.
		dest.writeArray(new Object[]{url, title});
		
	}
	
	public static final Parcelable.Creator<MobileViewLinkListItem> CREATOR = new Parcelable.Creator<MobileViewLinkListItem>() {

        public MobileViewLinkListItem createFromParcel(Parcel in) {

            return new MobileViewLinkListItem(in);
        }

        public MobileViewLinkListItem[] newArray(int size) {

            return new MobileViewLinkListItem[size];
        }
    };

}
