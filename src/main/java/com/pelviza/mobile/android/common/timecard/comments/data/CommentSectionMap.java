/*
 * An ordered map from string keys to comment sections. It crosses a Parcel as a count followed by
 * one key and section pair per entry. Both sides use LinkedHashMap, so insertion order survives
 * the round trip.
 */
package com.pelviza.mobile.android.common.timecard.comments.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

public class CommentSectionMap implements Parcelable {
	public LinkedHashMap<String, CommentSection> sections;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// sections must be set before writing, because the no-argument constructor leaves it null.
		out.writeInt(sections.size());
		for (String key: sections.keySet()) {
			out.writeString(key);
			out.writeParcelable(sections.get(key), flags);
		}
	}
	
	private CommentSectionMap(Parcel in) {
		sections = new LinkedHashMap<String, CommentSection>();
		// The count drives the read loop, so it must match the number of pairs written; a count of
		// 2 reads exactly two key and section pairs.
		int numSections = in.readInt();
		for (int i = 0; i < numSections; i++) {
			String key = in.readString();
			CommentSection section = in.readParcelable(CommentSection.class.getClassLoader());
			sections.put(key, section);
		}
	}
	
	public CommentSectionMap() {
	}
		
	public static final Parcelable.Creator<CommentSectionMap> CREATOR = new Parcelable.Creator<CommentSectionMap>() {
        public CommentSectionMap createFromParcel(Parcel in) {
            return new CommentSectionMap(in);
        }

        public CommentSectionMap[] newArray(int size) {
            return new CommentSectionMap[size];
        }
        
    };

}
