/*
 * Holds a list view whose payload is a list of report summaries. The list is parcelled after the
 * shared title, subtitle and type of MobileViewItem.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MobileViewList extends MobileViewItem {

	public static final Parcelable.Creator<MobileViewList> CREATOR = new Creator<MobileViewList>() {

        @Override
		public MobileViewList createFromParcel(Parcel source) {
			return new MobileViewList(source);
		}

		@Override
        public MobileViewList[] newArray(int size) {
			return new MobileViewList[size];
		}
	};

    // json payload
    public List<ReportSummary> items;

    public MobileViewList() {
        super();
    }

    /*
     * Parcelable
     */

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeArray(
            new Object[] {
                items
            }
        );
	}

    // for Parcelable
    public MobileViewList(Parcel in) {
        super(in);

        Object[] value = in.readArray(getClass().getClassLoader());
        int index = 0;
        // super(in) has already read the shared part, so this array holds only the list. A null
        // list is written and read back as null.
        items = (List<ReportSummary>) value[index++];
    }
}
