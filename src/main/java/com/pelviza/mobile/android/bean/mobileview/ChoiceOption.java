/*
 * Holds one selectable choice of a form field, a code paired with display text. It travels across
 * Android Parcels by writing both strings as one array and reading them back in the same order.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents option in the list of choices in {@link MobileViewField}
 */
public class ChoiceOption implements Parcelable {
	private String code;
	private String description;
	
	/**
	 *  Code representing selection
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 *  Description for user
	 */
	public String getDescription() {
		return description;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(new Object[] {
				code, description
		});
	}
	
	public ChoiceOption() {
		
	}
	
	/**
	 * Rebuilds from a parcel written by writeToParcel: index 0 must be the code and index 1 the
	 * description, so any change to the write order has to be mirrored here.
	 */
	public ChoiceOption(Parcel in) {
		Object[] stuff = in.readArray(getClass().getClassLoader());
		code = (String) stuff[0];
		description = (String) stuff[1];
	}
	
	public static final Parcelable.Creator<ChoiceOption> CREATOR = new Parcelable.Creator<ChoiceOption>() {
        public ChoiceOption createFromParcel(Parcel in) {
            return new ChoiceOption(in);
        }

        public ChoiceOption[] newArray(int size) {
            return new ChoiceOption[size];
        }
    };

}
