/*
 * Adds a list of link items to a MobileView. Parcelling writes the parent's state first, then a
 * one-entry array holding the list. The Parcel constructor reads in the same order, calling
 * super(in) before its own readArray.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MobileViewLinkList extends MobileView{
	
	public MobileViewLinkList() {}
	
	public List<MobileViewLinkListItem> linkList;
	
	public MobileViewLinkList(Parcel in) {	
		super(in);
		Object[] objs = in.readArray(getClass().getClassLoader());
		// The items come back as the parcelable type they were written as, rebuilt through the
		// class loader given to readArray.
		linkList = (List<MobileViewLinkListItem>)objs[0];	
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {	
		super.writeToParcel(dest, flags);
		dest.writeArray(new Object[]{linkList});	
	}
	
	public static final Parcelable.Creator<MobileViewLinkList> CREATOR = new Parcelable.Creator<MobileViewLinkList>() {

        public MobileViewLinkList createFromParcel(Parcel in) {

            return new MobileViewLinkList(in);
        }

        public MobileViewLinkList[] newArray(int size) {

            return new MobileViewLinkList[size];
        }
    };

}
