/*
 * A parcelable group of comment entries under one CommentType. The type is written as a nested
 * parcelable and the entries as a list. The private constructor reads them back in the same order,
 * using each class's own class loader.
 */
package com.pelviza.mobile.android.common.timecard.comments.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CommentSection implements Parcelable {

	public CommentType type;
	public List<CommentEntry> entries;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(type, flags);
		out.writeList(entries);
	}
	
	private CommentSection(Parcel in) {
		type = in.readParcelable(CommentType.class.getClassLoader());
		// readArrayList rebuilds the list written by writeList, so entries comes back as an
		// ArrayList of CommentEntry.
		entries = in.readArrayList(CommentEntry.class.getClassLoader());
	}
	
	public CommentSection() {
	}
		
	public static final Parcelable.Creator<CommentSection> CREATOR = new Parcelable.Creator<CommentSection>() {
        public CommentSection createFromParcel(Parcel in) {
            return new CommentSection(in);
        }

        public CommentSection[] newArray(int size) {
            return new CommentSection[size];
        }
        
    };


}
