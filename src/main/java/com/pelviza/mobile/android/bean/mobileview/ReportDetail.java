package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents one row of data in the list of details of an accordian report summary
 */
public class ReportDetail implements Parcelable {
	/**
	 * A name/value pair; the parser takes both from required "name" and "value" keys, so parsed
	 * rows always have both set.
	 */
	private String name;
	private String value;
	
	/** Short name of this row */
	public String getName() {
		return name;
	}
	
	/** Data for this row */
	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Writes name then value; the Parcel constructor reads index 0 as name and index 1 as
		// value.
		dest.writeArray(new Object[] {
				name, value
		});
	}

	
	public ReportDetail() {
		
	}
	public ReportDetail(Parcel in) {
		Object[] stuff = in.readArray(getClass().getClassLoader());
		name = (String) stuff[0];
		value = (String) stuff[1];
	}
	
	public static final Parcelable.Creator<ReportDetail> CREATOR = new Parcelable.Creator<ReportDetail>() {
        public ReportDetail createFromParcel(Parcel in) {
            return new ReportDetail(in);
        }

        public ReportDetail[] newArray(int size) {
            return new ReportDetail[size];
        }
    };

}
