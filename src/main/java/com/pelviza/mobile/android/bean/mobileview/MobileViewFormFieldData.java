/*
 * Holds one code/description pair, used as a choice in a form field's formData list. It is
 * parcelled as a two-entry Object array with code at index 0 and description at index 1, and the
 * Parcel constructor reads the entries back in that order.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileViewFormFieldData implements Parcelable{
	

	private String code;
	private String description;
	
	public MobileViewFormFieldData () {
		
	}
	
	public MobileViewFormFieldData(Parcel in) {	
		Object[] objs = in.readArray(getClass().getClassLoader());
		code = (String)objs[0];
		description = (String)objs[1];
	}
	
	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}

	
	//Parcelable methods
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the constructor's indices.
		dest.writeArray(new Object[]{code, description});	
	}
	
	public static final Parcelable.Creator<MobileViewFormFieldData> CREATOR = new Parcelable.Creator<MobileViewFormFieldData>() {

        public MobileViewFormFieldData createFromParcel(Parcel in) {

            return new MobileViewFormFieldData(in);
        }

        public MobileViewFormFieldData[] newArray(int size) {

            return new MobileViewFormFieldData[size];
        }
    };
}
