/*
 * Carries the parsed links of a link-list response; the parent MobileViewItem state is parcelled
 * first and the link list after it.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Represents a list of links in mobile appliance response.
 */
public class LinkListView extends MobileViewItem {
	/** 
	 * Link list
	 */
	public List<LinkItem> links;

	public LinkListView() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeArray(new Object[] {
				links
		});
	}

	/**
	 * super(in) has to run before readArray because the parcel holds the parent's data ahead of
	 * the links array written by writeToParcel.
	 */
	public LinkListView(Parcel in) {
		super(in);
		Object[] stuff = in.readArray(getClass().getClassLoader());
		links = (List<LinkItem>) stuff[0];
	}

	public static final Parcelable.Creator<LinkListView> CREATOR = new Parcelable.Creator<LinkListView>() {
        public LinkListView createFromParcel(Parcel in) {
            return new LinkListView(in);
        }

        public LinkListView[] newArray(int size) {
            return new LinkListView[size];
        }
    };
}
