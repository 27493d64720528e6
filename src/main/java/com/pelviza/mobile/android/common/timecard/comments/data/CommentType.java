/*
 * A parcelable comment category that pairs a code with a description. It writes code and then
 * description, and reads them back in that same order.
 */
package com.pelviza.mobile.android.common.timecard.comments.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentType implements Parcelable {
	public String code;
	public String description;

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString() {
		// Anything that displays this type through toString shows only the description, which is
		// null if it was never set.
		return description;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(code);
		out.writeString(description);
	}
	
	private CommentType(Parcel in) {
		code = in.readString();
		description = in.readString();
	}
	
	public CommentType() {
	}
		
	public static final Parcelable.Creator<CommentType> CREATOR = new Parcelable.Creator<CommentType>() {
        public CommentType createFromParcel(Parcel in) {
            return new CommentType(in);
        }

        public CommentType[] newArray(int size) {
            return new CommentType[size];
        }
        
    };
}
